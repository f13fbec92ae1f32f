/*
 * Keeps one inflated replace panel and adds it to or removes it from the parent view on show and
 * hide. It also starts a one-photo album pick, whose result the hosting activity has to pass into
 * onActivityResult. A successful pick reaches the listener as onImagePicked with div2 true and is
 * then followed by hide, so the listener also receives onCancel. The isShowing flag stops addView
 * and removeView from running twice.
 */
package com.selnotec.imageeditor.modules.edit.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cjs.easyphotos.models.album.entity.Photo;
import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.util.GlideImageLoader;

import photopicker.PhotoPickerBuilder;

import java.util.ArrayList;

/**
 * Replace panel: picks another photo from the album (request 1) and hands it to the editor, which
 * starts a new session on it. Hiding the panel cancels.
 */
public class ReplaceHelper implements EditHelper, View.OnClickListener {
    private Context context;
    private ViewGroup parentView;
    private View rootView;
    private boolean isShowing;
    private ReplaceListener listener;
    private Bitmap bitmap;

    public ReplaceHelper(Context context, ViewGroup parentView) {
        this.context = context;
        this.parentView = parentView;
        // Inflated once with attachToRoot false, so the same view is reused for every show and
        // hide.
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_replace, parentView, false);
        rootView.findViewById(R.id.img_fragment_replace_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.tv_fragment_replace_album).setOnClickListener(this);
    }

    public void setListener(ReplaceListener listener) {
        this.listener = listener;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void show() {
        // Guarded because adding a view that already has a parent throws; the listener is still
        // told on every call.
        if (!isShowing) {
            parentView.addView(rootView);
            isShowing = true;
        }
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
            listener.onCancel();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_fragment_replace_album) {
            // The context is cast to Activity, so the helper must be built with one; request code
            // 1 is what onActivityResult checks, apart from the texture panel's 2.
            PhotoPickerBuilder.createAlbum((Activity) context, false, false, GlideImageLoader.getInstance())
                    .setFileProviderAuthority("com.selnotec.imageeditor.fileprovider")
                    .setCount(1)
                    .setPuzzleMenu(false)
                    .setCleanMenu(false)
                    .start(1);
        } else {
            hide();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            // Only the first photo is used, since the picker was limited to one.
            ArrayList<Photo> photos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
            if (photos != null && !photos.isEmpty() && photos.get(0) != null) {
                // The photo is shown sampled, like one opened from Home, and replayed at full size
                // from its file on save.
                listener.onImagePicked(photos.get(0).path, true);
                hide();
            }
        }
    }

    public interface ReplaceListener {
        void onImagePicked(String path, boolean div2);

        void onReplaced(Bitmap bitmap);

        void onCancel();

        void show();
    }
}
