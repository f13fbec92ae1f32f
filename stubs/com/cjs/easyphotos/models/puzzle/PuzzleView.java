// Stand-in for EasyPhotos' PuzzleView (com.huantansheng.easyphotos.models.puzzle.PuzzleView):
// draws a PuzzleLayout with one photo per area; a tap selects a piece, which can then be rotated,
// mirrored, flipped or replaced; corner radius and padding apply to every piece.
package com.cjs.easyphotos.models.puzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

public class PuzzleView extends View {

    public interface OnPieceSelectedListener {
        void onPieceSelected(PuzzlePiece piece, int position);
    }

    private PuzzleLayout puzzleLayout;
    private final List<PuzzlePiece> pieces = new ArrayList<>();
    private PuzzlePiece handlingPiece;
    private OnPieceSelectedListener onPieceSelectedListener;
    private float pieceRadian;
    private float piecePadding;
    private boolean needDrawLine;
    private boolean needDrawOuterLine;
    private boolean touchEnable = true;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint piecePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private float downX, downY;

    public PuzzleView(Context context) {
        this(context, null);
    }

    public PuzzleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PuzzleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
        linePaint.setColor(Color.WHITE);
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setStrokeWidth(3 * density);
        handlePaint.setColor(Color.parseColor("#F5C539"));
    }

    public void setPuzzleLayout(PuzzleLayout puzzleLayout) {
        this.puzzleLayout = puzzleLayout;
        pieces.clear();
        handlingPiece = null;
        invalidate();
    }

    /** Fills the empty areas, in order, with the given photos. */
    public void addPieces(List<Bitmap> bitmaps) {
        for (Bitmap bitmap : bitmaps) {
            if (puzzleLayout == null || pieces.size() >= puzzleLayout.getAreaCount()) {
                break;
            }
            pieces.add(new PuzzlePiece(bitmap));
        }
        invalidate();
    }

    public void setOnPieceSelectedListener(OnPieceSelectedListener listener) {
        this.onPieceSelectedListener = listener;
    }

    public void rotate(float degrees) {
        if (handlingPiece != null) {
            handlingPiece.rotation += degrees;
            invalidate();
        }
    }

    public void flipHorizontally() {
        if (handlingPiece != null) {
            handlingPiece.flipHorizontal = !handlingPiece.flipHorizontal;
            invalidate();
        }
    }

    public void flipVertically() {
        if (handlingPiece != null) {
            handlingPiece.flipVertical = !handlingPiece.flipVertical;
            invalidate();
        }
    }

    /** Puts a new photo in the selected piece, unrotated and unflipped. */
    public void replace(Bitmap bitmap) {
        if (handlingPiece != null) {
            handlingPiece.bitmap = bitmap;
            handlingPiece.rotation = 0;
            handlingPiece.flipHorizontal = false;
            handlingPiece.flipVertical = false;
            invalidate();
        }
    }

    public void setPieceRadian(float pieceRadian) {
        this.pieceRadian = pieceRadian;
        invalidate();
    }

    public float getPieceRadian() {
        return pieceRadian;
    }

    public void setPiecePadding(float piecePadding) {
        this.piecePadding = piecePadding;
        invalidate();
    }

    public float getPiecePadding() {
        return piecePadding;
    }

    /** Drops the selection; the pieces stay. */
    public void clearHandling() {
        handlingPiece = null;
    }

    /** Back to the resting state: no piece selected, the pieces and their edits stay. */
    public void reset() {
        handlingPiece = null;
        invalidate();
    }

    public void setLineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    public void setNeedDrawLine(boolean needDrawLine) {
        this.needDrawLine = needDrawLine;
        invalidate();
    }

    public void setNeedDrawOuterLine(boolean needDrawOuterLine) {
        this.needDrawOuterLine = needDrawOuterLine;
        invalidate();
    }

    public void setTouchEnable(boolean touchEnable) {
        this.touchEnable = touchEnable;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (puzzleLayout == null) {
            return;
        }
        CornerPathEffect corners = pieceRadian > 0 ? new CornerPathEffect(pieceRadian) : null;
        piecePaint.setPathEffect(corners);
        linePaint.setPathEffect(corners);
        handlePaint.setPathEffect(corners);
        for (int i = 0; i < puzzleLayout.getAreaCount(); i++) {
            float[] area = areaInView(i, piecePadding);
            Path path = toPath(area);
            if (i < pieces.size()) {
                drawPiece(canvas, pieces.get(i), path);
            }
            if (needDrawLine) {
                canvas.drawPath(path, linePaint);
            }
            if (pieces.indexOf(handlingPiece) == i) {
                canvas.drawPath(path, handlePaint);
            }
        }
        if (needDrawOuterLine) {
            float half = linePaint.getStrokeWidth() / 2;
            canvas.drawRect(half, half, getWidth() - half, getHeight() - half, linePaint);
        }
    }

    private void drawPiece(Canvas canvas, PuzzlePiece piece, Path path) {
        Bitmap bitmap = piece.bitmap;
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        // Scale so that the rotated photo still covers the whole area.
        double angle = Math.toRadians(piece.rotation);
        float cos = (float) Math.abs(Math.cos(angle)), sin = (float) Math.abs(Math.sin(angle));
        float halfW = bounds.width() / 2, halfH = bounds.height() / 2;
        float scale = Math.max((halfW * cos + halfH * sin) / (bitmap.getWidth() / 2f),
                (halfW * sin + halfH * cos) / (bitmap.getHeight() / 2f));
        Matrix matrix = new Matrix();
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postScale(piece.flipHorizontal ? -scale : scale, piece.flipVertical ? -scale : scale);
        matrix.postRotate(piece.rotation);
        matrix.postTranslate(bounds.centerX(), bounds.centerY());
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        piecePaint.setShader(shader);
        canvas.drawPath(path, piecePaint);
    }

    /** Corners of area i in view pixels, moved inwards by inset (capped so the area never vanishes). */
    private float[] areaInView(int i, float inset) {
        float[] unit = puzzleLayout.getArea(i);
        int n = unit.length / 2;
        float[] p = new float[unit.length];
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int k = 0; k < n; k++) {
            p[2 * k] = unit[2 * k] * getWidth();
            p[2 * k + 1] = unit[2 * k + 1] * getHeight();
            minX = Math.min(minX, p[2 * k]);
            maxX = Math.max(maxX, p[2 * k]);
            minY = Math.min(minY, p[2 * k + 1]);
            maxY = Math.max(maxY, p[2 * k + 1]);
        }
        float d = Math.min(inset, 0.4f * Math.min(maxX - minX, maxY - minY));
        if (d <= 0) {
            return p;
        }
        float area2 = 0;
        for (int k = 0; k < n; k++) {
            int j = (k + 1) % n;
            area2 += p[2 * k] * p[2 * j + 1] - p[2 * j] * p[2 * k + 1];
        }
        float side = area2 > 0 ? 1 : -1;
        // Each edge is moved along its inward normal; the new corners are where moved edges meet.
        float[][] lines = new float[n][4];
        for (int k = 0; k < n; k++) {
            int j = (k + 1) % n;
            float dx = p[2 * j] - p[2 * k], dy = p[2 * j + 1] - p[2 * k + 1];
            float len = (float) Math.hypot(dx, dy);
            dx /= len;
            dy /= len;
            lines[k] = new float[]{p[2 * k] - side * dy * d, p[2 * k + 1] + side * dx * d, dx, dy};
        }
        float[] out = new float[p.length];
        for (int k = 0; k < n; k++) {
            float[] a = lines[(k + n - 1) % n], b = lines[k];
            float t = ((b[0] - a[0]) * b[3] - (b[1] - a[1]) * b[2]) / (a[2] * b[3] - a[3] * b[2]);
            out[2 * k] = a[0] + t * a[2];
            out[2 * k + 1] = a[1] + t * a[3];
        }
        return out;
    }

    private static Path toPath(float[] p) {
        Path path = new Path();
        path.moveTo(p[0], p[1]);
        for (int k = 2; k < p.length; k += 2) {
            path.lineTo(p[k], p[k + 1]);
        }
        path.close();
        return path;
    }

    private static boolean contains(float[] p, float x, float y) {
        boolean inside = false;
        int n = p.length / 2;
        for (int k = 0, j = n - 1; k < n; j = k++) {
            float xk = p[2 * k], yk = p[2 * k + 1], xj = p[2 * j], yj = p[2 * j + 1];
            if ((yk > y) != (yj > y) && x < (xj - xk) * (y - yk) / (yj - yk) + xk) {
                inside = !inside;
            }
        }
        return inside;
    }

    /**
     * Only a tap is handled here, and it just selects a piece; the library's PuzzleView also lets
     * the user drag and zoom a piece and move the dividing lines.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnable || puzzleLayout == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (Math.abs(event.getX() - downX) <= slop && Math.abs(event.getY() - downY) <= slop) {
                    performClick();
                    selectAt(event.getX(), event.getY());
                }
                return true;
            default:
                return true;
        }
    }

    private void selectAt(float x, float y) {
        int position = -1;
        for (int i = 0; i < pieces.size(); i++) {
            if (contains(areaInView(i, 0), x, y)) {
                position = i;
                break;
            }
        }
        handlingPiece = position >= 0 ? pieces.get(position) : null;
        invalidate();
        if (onPieceSelectedListener != null) {
            onPieceSelectedListener.onPieceSelected(handlingPiece, position);
        }
    }
}
