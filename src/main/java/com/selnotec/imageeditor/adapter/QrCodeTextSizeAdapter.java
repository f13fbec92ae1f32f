/*
 * Lists integer text sizes as tappable labels and reports the tapped size to a listener. Each
 * label shows the number as plain text, and the callback receives the value from the list rather
 * than a position.
 */
package com.selnotec.imageeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.imageeditor.R;

import java.util.List;

public class QrCodeTextSizeAdapter extends RecyclerView.Adapter<QrCodeTextSizeAdapter.QrCodeTextSizeHolder> {

    private List<Integer> sizes;
    private Context context;
    private LayoutInflater inflater;
    private OnTextSizeSelectListener listener;

    public QrCodeTextSizeAdapter(List<Integer> sizes, Context context) {
        this.sizes = sizes;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onBindViewHolder(QrCodeTextSizeHolder holder, int position) {
        // Concatenating with an empty string turns the Integer into text; passing an int to
        // setText directly would be treated as a string resource id.
        holder.textView.setText("" + sizes.get(position));
        // The listener field is read at tap time with no null check, so setListener must be called
        // before the first tap.
        holder.textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the value itself: with sizes 12, 14 and 16, a tap at position 1 reports
                // 14.
                listener.onTextSizeSelected(sizes.get(position));
            }
        });
    }
    @Override
    public QrCodeTextSizeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QrCodeTextSizeHolder(inflater.inflate(R.layout.item_qrcode_text_size, parent, false));
    }

    public void setListener(OnTextSizeSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (this.sizes == null) {
            return 0;
        }
        return this.sizes.size();
    }

    public class QrCodeTextSizeHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        public QrCodeTextSizeHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv_item_qrcode_text_size);
        }
    }

    public interface OnTextSizeSelectListener {
        void onTextSizeSelected(int size);
    }
}
