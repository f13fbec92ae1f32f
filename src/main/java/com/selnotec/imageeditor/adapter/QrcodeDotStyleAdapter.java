/*
 * Lists the dot-style swatches found in the qrcodedots asset folder and reports the chosen one as
 * a bitmap. Asset names are listed once in the constructor, and each bind decodes its swatch from
 * the assets. A tap hands that decoded bitmap to the listener, or null for the first entry.
 */
package com.selnotec.imageeditor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.util.BitmapUtils;

import java.io.IOException;

public class QrcodeDotStyleAdapter extends RecyclerView.Adapter<QrcodeDotStyleAdapter.QrcodeDotStyleHolder> {

    private OnDotStyleSelectListener listener;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Asset names in the order AssetManager lists them; the array stays null if listing fails,
     * which gives zero rows.
     */
    private String[] dotNames;

    public QrcodeDotStyleAdapter(Context context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        try {
            this.dotNames = this.context.getAssets().list("qrcodedots");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(QrcodeDotStyleHolder holder, int position) {
        // The path joins the folder name with the listed name, so rows follow the listing order
        // and position 0 is whichever name comes first.
        String fileName = "qrcodedots/" + dotNames[position];
        // Decoded again on every bind; the same bitmap object is both shown in the row and passed
        // to the listener.
        Bitmap swatch = BitmapUtils.decodeAssetBitmap(this.context, fileName);
        holder.imageView.setImageBitmap(swatch);
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // the first entry stands for "no dot style"
                if (position == 0) {
                    // For the first entry the swatch is displayed but never delivered; the
                    // listener receives null instead.
                    listener.onDotStyleSelected(null);
                } else {
                    listener.onDotStyleSelected(swatch);
                }
            }
        });
    }

    @Override
    public QrcodeDotStyleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QrcodeDotStyleHolder(inflater.inflate(R.layout.item_qrcode_dot_style, parent, false));
    }

    /**
     * The listener is read at tap time with no null check, so it must be set before any tap.
     */
    public void setListener(OnDotStyleSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (this.dotNames == null) {
            return 0;
        }
        return this.dotNames.length;
    }

    public class QrcodeDotStyleHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public QrcodeDotStyleHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_item_qrcode_dot_style);
        }
    }

    public interface OnDotStyleSelectListener {
        void onDotStyleSelected(Bitmap overlay);
    }
}
