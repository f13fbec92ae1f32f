/*
 * Single-choice color grid for a picker dialog. Each ColorItem holds a color and a selected flag,
 * and rows whose flag is set show a check mark. A tap clears the flag on every item in the
 * caller's list, sets it on the tapped item, reports position and color, and then rebinds all rows
 * so the check marks follow the flags. The adapter changes the caller's items in place, so the
 * caller's list reflects the choice.
 */
package com.selnotec.imageeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.views.ColorView;

import java.util.List;

public class ColorPickerAdapter extends RecyclerView.Adapter<ColorPickerAdapter.ColorPickerHolder> {

    private List<ColorItem> items;
    private Context context;
    private LayoutInflater inflater;

    /**
     * Mutable row model. Only selected drives the check mark, and after any tap exactly one item
     * in the list has it set.
     */
    public static class ColorItem{
        public int color;
        public boolean selected;

        public ColorItem() {
        }

        public ColorItem(int color, boolean selected) {
            this.color = color;
            this.selected = selected;
        }
    }

    public ColorPickerAdapter(List<ColorItem> items, Context context){
        this.items = items;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public interface OnColorPickedListener{
        void onColorPicked(int position, int color);
    }
    private OnColorPickedListener listener;

    @NonNull
    @Override
    public ColorPickerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ColorPickerHolder(inflater.inflate(R.layout.item_dialog_color_picker, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ColorPickerHolder holder, final int position) {
        final ColorItem item = items.get(position);
        // Both branches set visibility because holders are reused; without GONE, a recycled row
        // would keep the check mark of its earlier item.
        if (item.selected) {
            holder.checkView.setVisibility(View.VISIBLE);
        } else {
            holder.checkView.setVisibility(View.GONE);
        }
        holder.colorView.setBackgroundColor(item.color);
        holder.colorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing every flag before setting the tapped one keeps the choice single: with
                // two items and the second tapped, the flags become false then true.
                for (ColorItem other : items){
                    other.selected = false;
                }
                item.selected = true;
                // Expects setListener to have been called before any swatch can be tapped.
                listener.onColorPicked(position, item.color);
                // Rebinding every row removes the check mark from the previously selected swatch.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setListener(OnColorPickedListener listener){
        this.listener = listener;
    }

    public class ColorPickerHolder extends RecyclerView.ViewHolder{

        private ColorView colorView;
        private ImageView checkView;

        public ColorPickerHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.view_item_dialog_color_picker);
            checkView = itemView.findViewById(R.id.img_item_dialog_color_picker);
        }
    }
}
