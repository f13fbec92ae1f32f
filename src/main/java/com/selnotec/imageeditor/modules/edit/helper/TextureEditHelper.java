/*
 * Shows a texture panel whose horizontal list is filled once, at construction, from the asset
 * folder. Its album button starts a one-photo pick under request code 2. Both routes end at the
 * same OnTextureSelectedListener: setListener hands it to the adapter for list taps and keeps it
 * for the album result, so it must be set before either is used. Showing and hiding the panel also
 * show and reset the attached OperateView. setBitmap must supply the edited image before an album
 * result arrives, because that image's size bounds the decode.
 */
package com.selnotec.imageeditor.modules.edit.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cjs.easyphotos.models.album.entity.Photo;
import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.adapter.TextureAdapter;
import com.selnotec.imageeditor.modules.edit.operate.OperateView;
import com.selnotec.imageeditor.util.BitmapUtils;
import com.selnotec.imageeditor.util.GlideImageLoader;
import com.selnotec.imageeditor.util.TextureDecoration;

import model.TextureItem;
import photopicker.PhotoPickerBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Texture panel: lists the texture images in assets/textures, or takes one from the album
 * (request 2); the chosen bitmap goes to the listener, which puts it on the sticker layer.
 */
public class TextureEditHelper implements EditHelper, View.OnClickListener {
    private static final String TEXTURE_DIR = "textures";
    private Context context;
    private ViewGroup parentView;
    private View rootView;
    private boolean isShowing;
    private OperateView operation;
    private TextureAdapter adapter;
    private TextureAdapter.OnTextureSelectedListener listener;
    private Bitmap bitmap;

    public TextureEditHelper(Context context, ViewGroup parentView) {
        this.context = context;
        this.parentView = parentView;
        // Inflated once and reused; show and hide only attach and detach it.
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_texture, parentView, false);
        rootView.findViewById(R.id.img_fragment_texture_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.tv_fragment_texture_album).setOnClickListener(this);
        RecyclerView textureList = rootView.findViewById(R.id.recycler_fragment_texture);
        textureList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        textureList.addItemDecoration(new TextureDecoration());
        // The asset list is read only here, so the list shows what the folder held when this
        // helper was built.
        adapter = new TextureAdapter(loadTextures(), context);
        textureList.setAdapter(adapter);
    }

    private List<TextureItem> loadTextures() {
        List<TextureItem> textures = new ArrayList<>();
        try {
            // Entries become paths relative to the assets root, e.g. a file a.png becomes
            // textures/a.png; a listing error is logged and leaves the list empty.
            String[] names = context.getAssets().list(TEXTURE_DIR);
            if (names != null) {
                for (String name : names) textures.add(new TextureItem(TEXTURE_DIR + "/" + name));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return textures;
    }

    public void setOperation(OperateView operation) {
        this.operation = operation;
    }

    public void setListener(TextureAdapter.OnTextureSelectedListener listener) {
        this.listener = listener;
        adapter.setListener(listener);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    @Override
    public void show() {
        // The guard keeps the view from being added twice, while operation.show runs on every
        // call.
        if (!isShowing) {
            parentView.addView(rootView);
            isShowing = true;
        }
        if (operation != null) operation.show();
    }

    @Override
    public void hide() {
        if (isShowing) {
            parentView.removeView(rootView);
            isShowing = false;
        }
        // Whichever route closed the panel, the OperateView gets reset.
        if (operation != null) operation.reset();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_fragment_texture_album) {
            // Needs an Activity context; request code 2 keeps this result apart from the replace
            // panel's request 1.
            PhotoPickerBuilder.createAlbum((Activity) context, false, false, GlideImageLoader.getInstance())
                    .setFileProviderAuthority("com.selnotec.imageeditor.fileprovider")
                    .setCount(1)
                    .setPuzzleMenu(false)
                    .setCleanMenu(false)
                    .start(2);
        } else {
            hide();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == 2) {
            ArrayList<Photo> photos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
            if (photos != null && !photos.isEmpty() && photos.get(0) != null) {
                // Decoded no larger than the edited image, since it is shown over it.
                Bitmap picked = BitmapUtils.decodeSampledBitmap(photos.get(0).path,
                        bitmap.getWidth(), bitmap.getHeight());
                // A failed decode gives null and is dropped without telling the listener; the
                // panel stays open after a pick.
                if (picked != null) listener.onBitmapSelected(picked);
            }
        }
    }
}
