// Stand-in for EasyPhotos' PuzzleLayout (com.huantansheng.easyphotos.models.puzzle.PuzzleLayout):
// the areas of one collage template, as quadrilaterals in unit coordinates (0..1 on both axes).
package com.cjs.easyphotos.models.puzzle;

import java.util.ArrayList;
import java.util.List;

public class PuzzleLayout {

    private final List<float[]> areas = new ArrayList<>();

    /**
     * spec[0] is 1 when the rows are turned into columns; the rest is the piece count of each row.
     * slant 0 gives straight dividers; a positive slant tilts them, alternately one way and the other.
     */
    protected PuzzleLayout(int[] spec, float slant) {
        int rowCount = spec.length - 1;
        for (int r = 0; r < rowCount; r++) {
            int cells = spec[r + 1];
            float k0 = r == 0 ? 0 : slantOf(r, slant / rowCount);
            float k1 = r == rowCount - 1 ? 0 : slantOf(r + 1, slant / rowCount);
            float y0 = (float) r / rowCount, y1 = (float) (r + 1) / rowCount, yc = (y0 + y1) / 2;
            for (int c = 0; c < cells; c++) {
                float m0 = c == 0 ? 0 : slantOf(c + r, slant * rowCount / cells);
                float m1 = c == cells - 1 ? 0 : slantOf(c + 1 + r, slant * rowCount / cells);
                float x0 = (float) c / cells, x1 = (float) (c + 1) / cells;
                float[] q = new float[8];
                cross(q, 0, x0, m0, yc, y0, k0);
                cross(q, 2, x1, m1, yc, y0, k0);
                cross(q, 4, x1, m1, yc, y1, k1);
                cross(q, 6, x0, m0, yc, y1, k1);
                if (spec[0] == 1) {
                    for (int i = 0; i < 8; i += 2) {
                        float t = q[i];
                        q[i] = q[i + 1];
                        q[i + 1] = t;
                    }
                }
                areas.add(q);
            }
        }
    }

    private static float slantOf(int index, float amount) {
        return index % 2 == 0 ? amount : -amount;
    }

    /** Where the divider x = x0 + m(y - yc) meets the line y = y0 + k(x - 0.5). */
    private static void cross(float[] out, int at, float x0, float m, float yc, float y0, float k) {
        float x = (x0 + m * (y0 - 0.5f * k - yc)) / (1 - m * k);
        out[at] = x;
        out[at + 1] = y0 + k * (x - 0.5f);
    }

    public int getAreaCount() {
        return areas.size();
    }

    /** Corners of area i (x0,y0 .. x3,y3) in unit coordinates. */
    public float[] getArea(int i) {
        return areas.get(i);
    }
}
