/*
 * Gives each RecyclerView item a 10dp right-side gap except the adapter's last item, which gets no
 * offset, so no gap trails the final item.
 */
package com.selnotec.imageeditor.widget;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.imageeditor.util.DisplayUtils;

/**
 * 除最后一项外，每项右侧留出10dp间距
 */
public class ColorDecoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        //获取当前View的position
        int position = parent.getChildAdapterPosition(view);
        // With 5 items only position 4 matches count minus one; the others get the gap.
        if (position == parent.getAdapter().getItemCount() - 1) {
            //最后一个item
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.set(0, 0, DisplayUtils.dpToPx(10), 0);
        }
    }
}
