/*
 * Spaces RecyclerView items by a fixed gap on one side only: the right side in horizontal lists
 * and the bottom in vertical ones, with the adapter's last item getting no gap. The spacing is
 * given in dp and converted to pixels once when the decoration is built.
 */
package com.selnotec.imageeditor.widget;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.imageeditor.util.DisplayUtils;

/**
 * 用于横向或纵向长度为 xx dp间距
 */
public class CommonDecoration extends RecyclerView.ItemDecoration {
    private int orientation;
    private int spacing;// 单位为px

    /**
     * @param context 配置信息
     * @param orientation 排列方向
     * @param spacing 边距
     */
    public CommonDecoration(Context context, int orientation, int spacing) {
        // Any orientation other than the two RecyclerView constants is rejected at construction.
        if (orientation != RecyclerView.VERTICAL && orientation != RecyclerView.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        this.orientation = orientation;
        // Stored in px, so getItemOffsets needs no conversion per call.
        this.spacing = DisplayUtils.dpToPx(spacing);
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                               @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Only the last item gets no gap.
        int lastPosition = parent.getAdapter().getItemCount() - 1;
        int itemPosition = parent.getChildAdapterPosition(view);
        if (orientation == RecyclerView.HORIZONTAL) {
            // With 4 items, positions 0 to 2 get the gap and position 3 gets none.
            if (itemPosition < lastPosition) {
                outRect.set(0, 0, spacing, 0);
            } else {
                outRect.set(0, 0, 0, 0);
            }
        } else {
            if (itemPosition < lastPosition) {
                outRect.set(0, 0, 0, spacing);
            } else {
                outRect.set(0, 0, 0, 0);
            }
        }
    }
}
