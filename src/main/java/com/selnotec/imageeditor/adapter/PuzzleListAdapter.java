/*
 * Shows every collage layout that PuzzleUtils provides for one puzzle type as a non-interactive
 * preview, all drawn with the accent line color. The layouts are fetched once in the constructor.
 * Each row's click reports the adapter's puzzle type together with the row position, which is
 * enough to look up the same layout again.
 */
package com.selnotec.imageeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.imageeditor.R;
import com.cjs.easyphotos.models.puzzle.PuzzleLayout;
import com.cjs.easyphotos.models.puzzle.PuzzleUtils;
import com.cjs.easyphotos.models.puzzle.SquarePuzzleView;

import java.util.List;

public class PuzzleListAdapter extends RecyclerView.Adapter<PuzzleListAdapter.PuzzleListHolder> {

    private List<PuzzleLayout> layouts;
    private Context context;
    private int puzzleType;
    private LayoutInflater inflater;
    private OnLayoutSelectListener listener;

    public PuzzleListAdapter(Context context, int puzzleType) {
        this.context = context;
        this.puzzleType = puzzleType;
        // The layout list is read once here, and the adapter never reloads it.
        this.layouts = PuzzleUtils.getPuzzleLayouts(puzzleType);
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public void onBindViewHolder(@NonNull PuzzleListHolder holder, int position) {
        PuzzleLayout layout = layouts.get(position);
        holder.puzzleView.setNeedDrawLine(true);
        holder.puzzleView.setLineColor(this.context.getResources().getColor(R.color.colorAccent));
        holder.puzzleView.setNeedDrawOuterLine(true);
        // Touch is turned off on the preview so that taps reach the row's click listener.
        holder.puzzleView.setTouchEnable(false);
        holder.puzzleView.setPuzzleLayout(layout);
        // A new listener is made on each bind, capturing this row's position.
        holder.itemView.setOnClickListener(new ItemClickListener(position));
    }

    @NonNull
    @Override
    public PuzzleListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PuzzleListHolder(inflater.inflate(R.layout.item_puzzle_list, parent, false));
    }

    public void setListener(OnLayoutSelectListener listener) {
        this.listener = listener;
    }

    public interface OnLayoutSelectListener {
        void onLayoutSelected(int puzzleType, int position);
    }

    public class PuzzleListHolder extends RecyclerView.ViewHolder {

        private SquarePuzzleView puzzleView;

        public PuzzleListHolder(@NonNull View itemView) {
            super(itemView);
            puzzleView = itemView.findViewById(R.id.puzzle_item_puzzle_list);
        }
    }

    /**
     * Holds one row's position, so a click reports the index the row was bound with.
     */
    class ItemClickListener implements View.OnClickListener {
        final int position;

        public ItemClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Reads the listener field without a null check, so setListener must be called before
            // any row is clicked.
            listener.onLayoutSelected(puzzleType, position);
        }
    }

    @Override
    public int getItemCount() {
        if (this.layouts == null) {
            return 0;
        }
        return this.layouts.size();
    }
}
