/*
 * RecyclerView item decoration that adds a 50 dp gap to the right of each item except the last.
 */
package com.selnotec.imageeditor.views;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.imageeditor.util.DisplayUtils;

public class SegementationDecoration extends RecyclerView.ItemDecoration {
      @Override
      public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            // A view with no adapter position gets -1 here, which is not the last index, so it
            // also gets the gap.
            int pos = parent.getChildAdapterPosition(view);
            // Expects the RecyclerView to have an adapter set.
            if (pos == parent.getAdapter().getItemCount() - 1) {
                  outRect.set(0, 0, 0, 0);
            } else {
                  outRect.set(0, 0, DisplayUtils.dpToPx(50), 0);

            }
      }
}
