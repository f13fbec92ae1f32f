/*
 * Spaces items of a GridLayoutManager list by giving each one half of each spacing on all four
 * sides, so neighbors end up a full spacing apart and the grid edges get half. It also offers
 * helpers that tell whether a position starts a row or falls in the last row.
 */
package com.selnotec.imageeditor.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.imageeditor.util.DisplayUtils;

public class GridDecoration extends RecyclerView.ItemDecoration {
    private int columnSpacing;// 纵向间距
    public int rowSpacing;// 横向间距

    /**
     * @param columnSpacing 纵向间距
     * @param rowSpacing 横向间距
     */
    public GridDecoration(int columnSpacing, int rowSpacing) {
        this.columnSpacing = DisplayUtils.dpToPx(columnSpacing);
        this.rowSpacing = DisplayUtils.dpToPx(rowSpacing);
    }

    /**
     * 是否是第一列
     */
    public boolean isFirstColumn(int spanCount, int itemCount, int pos) {
        // With 3 spans, positions 0, 3 and 6 are first in their rows.
        return pos % spanCount == 0;
    }

    /**
     * 是否是最后一行
     */
    public boolean isLastRow(int spanCount, int itemCount, int pos) {
        // A full grid counts a whole last row, for example 9 items with 3 spans gives 3.
        int remainder = itemCount % spanCount;
        int lastRowSize = (remainder == 0) ? spanCount : remainder;
        // With 10 items and 3 spans the remainder is 1, so only position 9 is in the last row.
        return pos >= (itemCount - lastRowSize);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        // Other layout managers keep the zero offsets set by the base call.
        if (layoutManager instanceof GridLayoutManager) {
            /* 间距 */
            int spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
            int itemCount = parent.getAdapter().getItemCount();
            int itemPosition = parent.getChildAdapterPosition(view);
            // Odd pixel spacing loses one pixel to division: 25px gives 12 per side and 24 between
            // neighbors.
            int v = columnSpacing / 2;
            int h = rowSpacing / 2;
            outRect.set(v, h, v, h);
        }
    }
}
