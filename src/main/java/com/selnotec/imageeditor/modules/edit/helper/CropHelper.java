/*
 * Crop tool panel. The constructor builds six ratio items with the free one preselected, and each
 * picked ratio is forwarded to the listener's onCropRatio. setSource supplies the crop view and
 * the bitmap to cut. On save, the crop box, the view size and the view's matrix go into a
 * CropOperation, which is recorded, and its process() result becomes the main view's bitmap. Every
 * click, save or cancel, ends in hide().
 */
package com.selnotec.imageeditor.modules.edit.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.adapter.CropRatioAdapter;
import com.selnotec.imageeditor.modules.edit.operate.CropOperation;
import com.selnotec.imageeditor.modules.edit.operate.OperateView;
import com.xinlan.imageeditlibrary.editimage.view.CropImageView;

import crop.CropRatioItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Crop panel: a strip of ratios (the first is free) over the crop box; save crops the image to the
 * box and records a CropOperation.
 */
public class CropHelper implements EditHelper, View.OnClickListener {
    private ViewGroup parentView;
    private View rootView;
    private boolean isShowing;
    private List<CropRatioItem> ratios = new ArrayList<>();
    private CropRatioAdapter adapter;
    private CropListener listener;
    private CropImageView cropView;
    private Bitmap bitmap;

    public CropHelper(Context context, ViewGroup parentView) {
        this.parentView = parentView;
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_crop, parentView, false);
        ImageView cancelView = rootView.findViewById(R.id.img_fragment_crop_cancel);
        ImageView saveView = rootView.findViewById(R.id.img_fragment_crop_save);
        RecyclerView recyclerView = rootView.findViewById(R.id.recycler_fragment_crop);
        cancelView.setOnClickListener(this);
        saveView.setOnClickListener(this);
        // Ratios are width over height, so 3:4 gives 0.75. The first item carries -1 and is the
        // only one selected at construction.
        ratios.add(new CropRatioItem("自由", -1F, true));
        ratios.add(new CropRatioItem("1:1", 1F, false));
        ratios.add(new CropRatioItem("3:4", 3F / 4, false));
        ratios.add(new CropRatioItem("4:3", 4F / 3, false));
        ratios.add(new CropRatioItem("9:16", 9F / 16, false));
        ratios.add(new CropRatioItem("16:9", 16F / 9, false));
        adapter = new CropRatioAdapter(context, ratios);
        adapter.setListener(new CropRatioAdapter.OnRatioSelectedListener() {
            @Override
            public void onRatioSelected(CropRatioItem item) {
                // listener must be set before any ratio is tapped; the value goes straight
                // through, -1 included.
                listener.onCropRatio(item.getRatio());
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
    }

    public void setListener(CropListener listener) {
        this.listener = listener;
    }

    public void setSource(CropImageView cropView, Bitmap bitmap) {
        this.cropView = cropView;
        this.bitmap = bitmap;
    }

    @Override
    public void show() {
        if (!isShowing) {
            parentView.addView(rootView);
            isShowing = true;
        }
        // Each session starts free, as the crop box does.
        for (int i = 0; i < ratios.size(); i++) {
            // Only index 0 ends up selected, which clears whatever ratio the last session left
            // highlighted.
            ratios.get(i).setSelected(i == 0);
        }
        adapter.notifyDataSetChanged();
        if (listener != null) {
            listener.show();
        }
    }

    @Override
    public void hide() {
        if (isShowing) {
            parentView.removeView(rootView);
            isShowing = false;
        }
        if (listener != null) {
            listener.reset();
        }
    }

    @Override
    public void onClick(View v) {
        // Only save builds an operation; cancel skips to hide() and leaves the bitmap as it was.
        if (v.getId() == R.id.img_fragment_crop_save) {
            // The box is in the crop view's coordinates, which are the main view's; the matrix is
            // the main view's transform the editor put on the crop view.
            CropOperation operation = new CropOperation(cropView.getCropRect(), cropView.getWidth(),
                    cropView.getHeight(), cropView.getMatrix());
            listener.addOperation(operation);
            // process() runs on the bitmap given by setSource, not on the crop view's content, so
            // setSource must be refreshed whenever the edited image changes.
            listener.setBitmap(operation.process(bitmap));
        }
        hide();
    }

    /**
     * The editor's side of this panel: OperateView's show, reset, addOperation and setBitmap, plus
     * a hook that sets the crop box ratio.
     */
    public interface CropListener extends OperateView {
        void onCropRatio(float ratio);
    }
}
