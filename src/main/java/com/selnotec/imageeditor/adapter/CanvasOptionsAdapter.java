/*
 * Builds a row of color swatches for canvas options. Colors recorded in a ColorRecordStore come
 * first, in the store's order, followed by the presets. The colors list is filled once in the
 * constructor, so later changes to the store show up only in a new adapter. Tapping a swatch
 * passes its color value to the OnColorSelectedListener, if one is set.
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
import com.selnotec.imageeditor.bean.ColorRecord;
import com.selnotec.imageeditor.views.ColorView;

import store.ColorRecordStore;

import java.util.ArrayList;
import java.util.List;

public class CanvasOptionsAdapter extends RecyclerView.Adapter<CanvasOptionsAdapter.CanvasOptionsHolder> {

    private List<Integer> colors = new ArrayList<>();
    /**
     * Twelve preset color ints, appended after the recorded colors in this order.
     */
    private int[] presetColors = new int[]{-113819, -221798, -406099, -3618647, -8147045, -14423110, -2811359, -2239604, -10120374, -14238507, -27018, -4594727};
    private final ColorRecordStore colorRecordStore;
    private LayoutInflater inflater;
    private Context context;

    public CanvasOptionsAdapter(Context context){
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        colorRecordStore = new ColorRecordStore();
        // recorded colors first, then the presets not already listed
        List<ColorRecord> colorRecords = colorRecordStore.getRecords();
        // A null or empty record list leaves only the presets in colors.
        if (colorRecords != null && colorRecords.size() != 0) {
            for (ColorRecord record : colorRecords) {
                colors.add(record.getColor());
            }
        }
        for (int color : presetColors) {
            // contains uses Integer equality, so a preset equal to a recorded color is skipped:
            // with one record equal to the first preset, colors ends up with that record and then
            // the other 11 presets, 12 entries in all.
            if (!colors.contains(color)) {
                colors.add(color);
            }
        }
    }

    public interface OnColorSelectedListener{
        void onColorSelected(int color);
    }
    private OnColorSelectedListener listener;

    @NonNull
    @Override
    public CanvasOptionsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CanvasOptionsHolder(inflater.inflate(R.layout.item_canvas_options_color, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CanvasOptionsHolder holder, final int position) {
        // Position indexes colors directly, so row order is records first and then presets.
        holder.colorView.setBackgroundColor(colors.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps made before setListener is called are ignored.
                if (listener != null) {
                    listener.onColorSelected(colors.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    public void setListener(OnColorSelectedListener listener){
        this.listener = listener;
    }

    public class CanvasOptionsHolder extends RecyclerView.ViewHolder{

        private ColorView colorView;
        private ImageView borderView;

        public CanvasOptionsHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.img_item_canvas_options_color);
            borderView = itemView.findViewById(R.id.img_item_canvas_options_color_border);
        }
    }
}
