/*
 * Gives every RecyclerView item the same 5-pixel inset on each side, so neighbouring items sit 10
 * pixels apart.
 */
package com.selnotec.imageeditor.util;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class TextureDecoration extends RecyclerView.ItemDecoration {

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.Adapter adapter = parent.getAdapter();
        int count = adapter.getItemCount();
        int childAdapterPosition = parent.getChildAdapterPosition(view);
        // Values are raw pixels, not density-independent units.
        outRect.set(5,5,5,5);
    }

}
