/*
 * Shows texture previews that Glide loads from the app assets. On a tap it decodes the full
 * texture bitmap from the same asset path and hands it to the listener. The decoded bitmap is
 * cached on its TextureItem and reused until it is recycled, when it is decoded again.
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

import com.bumptech.glide.Glide;
import com.selnotec.imageeditor.R;

import model.TextureItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

// 纹理图片贴纸样式列表 adapter
public class TextureAdapter extends RecyclerView.Adapter<TextureAdapter.TextureHolder> {
    /**
     * getItemCount reads the size directly, so this list must not be null.
     */
    private List<TextureItem> textures;
    private Context context;
    private LayoutInflater inflater;
    private OnTextureSelectedListener listener;

    public TextureAdapter(List<TextureItem> textures, Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.textures = textures;
    }

    @Override
    public TextureAdapter.TextureHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_dialog_texture_sticker, parent, false);
        return new TextureHolder(view);
    }

    public void setListener(OnTextureSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(TextureHolder holder, int position) {
        holder.imageView.setImageBitmap(null); // 清除复用视图上的旧图

        // Captured as final so the click handler loads and caches the bitmap on the item bound
        // here.
        final TextureItem item = textures.get(position);
        // 使用glide加载asset中的纹理预览图
        Glide
                .with(context)
                .asBitmap()
                .load("file:///android_asset/" + item.assetPath)
                .into(holder.imageView);
        // 设置纹理图片贴纸样式
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A cached bitmap is passed on only while it is still usable; a recycled one falls
                // through to a fresh decode.
                if (item.bitmap != null && !item.bitmap.isRecycled()) {
                    listener.onBitmapSelected(item.bitmap);
                } else {
                    try {
                        // 从asset加载纹理图片
                        InputStream in = context.getAssets().open(item.assetPath, AssetManager.ACCESS_RANDOM);
                        // The decoded bitmap is stored on the item, so later taps skip the asset
                        // read.
                        item.bitmap = BitmapFactory.decodeStream(in);
                        in.close();
                        // The listener has no null check and must be set before a texture is
                        // tapped.
                        listener.onBitmapSelected(item.bitmap);
                    } catch (IOException e) {
                        // If the asset cannot be opened, the listener is not called and the item
                        // keeps its previous bitmap.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return textures.size();
    }

    /**
     * 设置纹理贴纸列表
     *
     * @param textures 纹理列表
     */
    public void setTextures(List<TextureItem> textures) {
        // Replaces the list reference and redraws every row; the new list must not be null, for
        // the same reason as the field.
        this.textures = textures;
        notifyDataSetChanged();
    }

    /**
     * 纹理图片贴纸样式列表 ViewHolder
     */
    public class TextureHolder extends RecyclerView.ViewHolder {
        private ImageView imageView; // 纹理视图

        public TextureHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_item_dialog_texture_sticker);
        }
    }

    /**
     * 纹理样式选择回调接口
     */
    public interface OnTextureSelectedListener {
        public void onBitmapSelected(Bitmap bitmap);
    }
}
