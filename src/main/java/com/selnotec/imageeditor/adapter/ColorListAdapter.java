/*
 * Shows a fixed palette of twenty colors as circular swatches and reports each tap with both the
 * row position and its color. The palette is the public colors array, which is read at bind and
 * tap time. Code that replaces its entries therefore changes what later binds, taps and
 * getDefaultColor return.
 */
package com.selnotec.imageeditor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.views.CircleColorView;

public class ColorListAdapter extends RecyclerView.Adapter<ColorListAdapter.ColorListHolder> {

    /**
     * The first entry is what getDefaultColor returns, so reordering the array changes the
     * default.
     */
    public int[] colors = new int[]{Color.BLACK, Color.WHITE, -1025123, -2184053, -12302701, -12424526, -894100, -689887,
            -8293075, -8039775, -7964526, -1097418, -5413017, -5621954, -14772929, -10108267, -2500925, -3965440, -11263, -7386312};

    private LayoutInflater inflater;
    private Context context;
    private ColorListAdapter.OnColorClickListener listener;

    public interface OnColorClickListener{
        void onColorClick(int position, int color);
    }

    /**
     * Returns Color.BLACK unless colors[0] has been reassigned.
     */
    public int getDefaultColor(){
        return colors[0];
    }

    public ColorListAdapter(Context context){
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public ColorListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ColorListHolder(inflater.inflate(R.layout.item_color_list, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ColorListHolder holder, final int position) {
        holder.colorView.setCustomColor(colors[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The color is read from the array at tap time, not at bind time.
                    listener.onColorClick(position, colors[position]);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // colors is public and not final, so the null check covers it being set to null; otherwise
        // the row count is the array length.
        return colors == null ? 0 : colors.length;
    }

    public void setListener(ColorListAdapter.OnColorClickListener listener){
        this.listener = listener;
    }

    public class ColorListHolder extends RecyclerView.ViewHolder{

        private CircleColorView colorView;

        public ColorListHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.color_item_color_list);
        }
    }
}
