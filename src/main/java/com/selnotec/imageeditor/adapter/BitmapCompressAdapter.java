/*
 * Shows a list of compression choices, one text row per BitmapCompressTypeBean, and reports a
 * tapped row by its adapter position to the OnCompressTypeClickListener given to setListener. The
 * caller owns the list and the adapter only reads it, so the row count follows the list's current
 * size each time the view asks.
 */
package com.selnotec.imageeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.imageeditor.R;
import com.xinlan.imageeditlibrary.dragon.BitmapCompressTypeBean;

import java.util.List;

public class BitmapCompressAdapter extends RecyclerView.Adapter<BitmapCompressAdapter.BitmapCompressHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<BitmapCompressTypeBean> compressTypes;
    /**
     * Receives only the position of the tapped row, so the caller must look the bean up in its own
     * list.
     */
    public interface OnCompressTypeClickListener{
        void onCompressTypeClick(int position);
    }
    private OnCompressTypeClickListener listener;

    public BitmapCompressAdapter (Context context, List<BitmapCompressTypeBean> compressTypes){
        this.context = context;
        this.compressTypes = compressTypes;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public BitmapCompressHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BitmapCompressHolder(inflater.inflate(R.layout.item_image_compress_type, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull BitmapCompressHolder holder, int position) {
        // The text is read from getType() at bind time, so a row shows changed text only after it
        // is bound again.
        holder.typeText.setText(compressTypes.get(position).getType());
        holder.typeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expects setListener to have been called before any row can be tapped.
                listener.onCompressTypeClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return compressTypes.size();
    }

    public void setListener(OnCompressTypeClickListener listener) {
        this.listener = listener;
    }

    public class BitmapCompressHolder extends RecyclerView.ViewHolder{

        private TextView typeText;

        public BitmapCompressHolder(View itemView) {
            super(itemView);
            // The layout item_image_compress_type must contain a TextView with this id.
            typeText = itemView.findViewById(R.id.tv_item_image_compress_type);
        }
    }
}
