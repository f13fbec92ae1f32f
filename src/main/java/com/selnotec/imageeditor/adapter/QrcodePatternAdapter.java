/*
 * Shows named QR code pattern choices, each with a drawable and a label, and keeps the selection
 * in the isSelected field of the PatternBean objects themselves. Binding mirrors that flag in the
 * selected state of the image and label and in the row background. A tap clears every flag,
 * reports the position, marks the tapped pattern and redraws all rows. Because the flags live in
 * the caller's array, the selection persists across binds and is visible to whoever owns the
 * array.
 */
package com.selnotec.imageeditor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.modules.zxing.PatternBean;

public class QrcodePatternAdapter extends RecyclerView.Adapter<QrcodePatternAdapter.QrcodePaternHolder> {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The caller's array, kept as passed in; selection state is written into its elements.
     */
    private PatternBean[] patterns;
    private OnPatternSelectListener listener;

    public QrcodePatternAdapter(Context context, PatternBean[] patterns) {
        this.context = context;
        this.patterns = patterns;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onBindViewHolder(QrcodePaternHolder holder, int position) {
        PatternBean pattern = patterns[position];
        holder.nameView.setText(pattern.name);
        holder.image.setBackgroundResource(pattern.drawableId);
        // Selected rows get the accent-color background and the selected state on image and label;
        // other rows get a fixed color parsed from a string.
        if (pattern.isSelected) {
            holder.image.setSelected(true);
            holder.nameView.setSelected(true);
            holder.root.setBackgroundColor(this.context.getResources().getColor(R.color.colorAccent));
        } else {
            holder.image.setSelected(false);
            holder.nameView.setSelected(false);
            holder.root.setBackgroundColor(Color.parseColor("#0fF5C539"));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing every flag first leaves exactly one pattern selected after the tap:
                // tapping row 3 after row 1 leaves only row 3 flagged.
                for (int i = 0; i < patterns.length; i++) {
                    patterns[i].isSelected = false;
                }
                // The listener runs before the tapped pattern is flagged, so during the callback
                // every pattern reads as unselected. It is called without a null check.
                listener.onPatternSelected(position);
                pattern.isSelected = true;
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public QrcodePaternHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QrcodePaternHolder(inflater.inflate(R.layout.item_activity_qrcode_patern, parent, false));
    }

    public void setListener(OnPatternSelectListener listener) {
        this.listener = listener;
    }

    public class QrcodePaternHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private RelativeLayout root;
        private ImageView image;

        public QrcodePaternHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_item_activity_qrcode_patern);
            root = itemView.findViewById(R.id.root_item_activity_qrcode_patern);
            image = itemView.findViewById(R.id.img_item_activity_qrcode_patern);
        }
    }

    @Override
    public int getItemCount() {
        // This method has no null check, so the array passed to the constructor must not be null.
        return this.patterns.length;
    }

    public interface OnPatternSelectListener {
        void onPatternSelected(int position);
    }
}
