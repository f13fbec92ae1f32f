/*
 * Offers shape images for the QR code detection patterns, taken from one of two asset folders
 * chosen by the inner flag. The row count is the number of entries listed in that folder. Each row
 * loads its image by a file name built from the row position, and a tap reports that position to
 * the listener.
 */
package com.selnotec.imageeditor.adapter;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.imageeditor.R;

import java.io.IOException;
import java.io.InputStream;

public class QrcodeDetectShapeAdapter extends RecyclerView.Adapter<QrcodeDetectShapeAdapter.QrCodeDetectStyleHolder> {
    private Context context;
    private LayoutInflater inflater;
    private String[] names;
    private OnDetectShapeSelectListener listener;
    /**
     * Folder used to build each asset path; it is set only when listing the folder succeeds.
     */
    private String folder;

    public QrcodeDetectShapeAdapter(Context context, boolean inner) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The two branches differ only in the folder name. If the listing throws, names stays null
        // and the list shows no rows.
        if (inner) {
            try {
                names = this.context.getAssets().list("detect-inner");
                folder = "detect-inner";
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            try {
                names = this.context.getAssets().list("detect-outer");
                folder = "detect-outer";
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBindViewHolder(QrCodeDetectStyleHolder holder, int position) {
        try {
            AssetManager assets = this.context.getAssets();
            // Expects the folder to hold files named detect-0.png up to detect-(n-1).png for n
            // listed entries; for example, row 2 in the inner folder opens
            // detect-inner/detect-2.png.
            InputStream in = assets.open(folder + "/detect-" + position + ".png");
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // The stream is closed right after decoding, since the decoded bitmap no longer needs
            // it.
            in.close();
            holder.imageView.setImageBitmap(bitmap);
            // The click listener is attached only after the image loads, so a row whose asset
            // fails to open gets neither a new image nor a new click listener from this bind.
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onDetectShapeSelected(position);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public QrCodeDetectStyleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QrCodeDetectStyleHolder(inflater.inflate(R.layout.item_qrcode_detect_style, parent, false));
    }

    public void setListener(OnDetectShapeSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (this.names == null) {
            return 0;
        }
        return this.names.length;
    }

    public class QrCodeDetectStyleHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        public QrCodeDetectStyleHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_item_qrcode_detect_style);
        }
    }

    public interface OnDetectShapeSelectListener {
        void onDetectShapeSelected(int position);
    }
}
