/*
 * Lists collage layouts as non-interactive previews and tracks one selected index, drawing the
 * selected preview's lines in one color and all others in another. A tap on an unselected preview
 * derives a layout type and theme from the layout's class, stores the new index and reports type
 * and theme to the listener, then redraws. setSelectedIndexAndRefresh lets the caller move the
 * highlight without a tap.
 */
package com.selnotec.imageeditor.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.imageeditor.R;
import com.cjs.easyphotos.models.puzzle.PuzzleLayout;
import com.cjs.easyphotos.models.puzzle.SquarePuzzleView;
import com.cjs.easyphotos.models.puzzle.template.slant.NumberSlantLayout;
import com.cjs.easyphotos.models.puzzle.template.straight.NumberStraightLayout;

import java.util.ArrayList;
import java.util.List;

public class PuzzleAdapter extends RecyclerView.Adapter<PuzzleAdapter.PuzzleViewHolder> {

    /**
     * Starts empty so that getItemCount works before setLayouts is called.
     */
    private List<PuzzleLayout> layouts = new ArrayList<>();
    /**
     * Index of the highlighted preview; at 0 the first preview is highlighted until something
     * changes it.
     */
    private int selectedIndex = 0;
    private OnPuzzleSelectListener listener;

    /**
     * Replaces the list and redraws everything; the selected index keeps its old value.
     */
    public void setLayouts(List<PuzzleLayout> layouts) {
        this.layouts = layouts;
        notifyDataSetChanged();
    }

    public void setListener(OnPuzzleSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(PuzzleViewHolder holder, int position) {
        PuzzleLayout puzzleLayout = layouts.get(position);
        // Both branches hide the selector view, so the line color alone marks the selection.
        if (selectedIndex == position) {
            holder.selector.setVisibility(View.GONE);
            holder.puzzleView.setLineColor(Color.parseColor("#F5C539"));
        } else {
            holder.selector.setVisibility(View.GONE);
            holder.puzzleView.setLineColor(Color.parseColor("#999999"));
        }
        holder.puzzleView.setNeedDrawLine(true);
        holder.puzzleView.setNeedDrawOuterLine(true);
        // Previews ignore touches so that the tap reaches the row's click listener.
        holder.puzzleView.setTouchEnable(false);
        holder.puzzleView.setPuzzleLayout(puzzleLayout);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the preview that is already selected, or any tap while no listener is
                // set, changes nothing.
                if (selectedIndex != position) {
                    if (listener != null) {
                        // type 0 is a slant layout, 1 a straight layout
                        int type = 0;
                        int theme = 0;
                        if (puzzleLayout instanceof NumberSlantLayout) {
                            theme = ((NumberSlantLayout) puzzleLayout).getTheme();
                            type = 0;
                        } else if (puzzleLayout instanceof NumberStraightLayout) {
                            theme = ((NumberStraightLayout) puzzleLayout).getTheme();
                            type = 1;
                        }
                        // The index is stored before the callback, and the full refresh redraws
                        // every row, so the old highlight clears and the new one appears.
                        selectedIndex = position;
                        listener.onPuzzleSelected(type, theme);
                        notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Override
    public PuzzleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PuzzleViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_puzzle_easy_photos, parent, false));
    }

    @Override
    public int getItemCount() {
        if (this.layouts == null) {
            return 0;
        }
        return this.layouts.size();
    }

    /**
     * Moves the highlight directly without calling the listener.
     */
    public void setSelectedIndexAndRefresh(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        notifyDataSetChanged();
    }

    public static class PuzzleViewHolder extends RecyclerView.ViewHolder {

        SquarePuzzleView puzzleView;
        View selector;

        public PuzzleViewHolder(View itemView) {
            super(itemView);
            puzzleView = itemView.findViewById(R.id.puzzle);
            selector = itemView.findViewById(R.id.m_selector);
        }
    }

    public interface OnPuzzleSelectListener {
        void onPuzzleSelected(int type, int layoutTheme);
    }
}
