/*
 * Shows a fixed array of colors as swatches for text stickers and reports the tapped one. It keeps
 * no selection state: each bound swatch's click forwards colors[position] to the listener set
 * through setListener.
 */
package com.selnotec.imageeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.views.ColorView;

// 编辑文字贴纸颜色板列表 adapter
public class TextStickerColorAdapter extends RecyclerView.Adapter<TextStickerColorAdapter.TextStickerColorHolder> {
    /**
     * Held by reference; a null array gives zero items in getItemCount.
     */
    private int[] colors;
    private LayoutInflater inflater;
    private OnStickerColorClickListener listener;
    private Context context;

    public TextStickerColorAdapter(int[] colors, Context context) {
        this.colors = colors;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public TextStickerColorAdapter.TextStickerColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_dialog_text_sticker_color, parent, false);
        return new TextStickerColorHolder(view);
    }

    public void setListener(OnStickerColorClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(TextStickerColorHolder holder, final int position) {
        // The swatch background is the raw int color at this position.
        holder.colorView.setBackgroundColor(colors[position]);

        // 点击颜色，设置选中颜色
        holder.colorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so setListener must run before any
                // swatch can be tapped.
                listener.onColorClick(colors[position]);
            }
        });
    }


    @Override
    public int getItemCount() {
        // Mirrors the null handling of the colors field: null means an empty list.
        return colors != null ? colors.length : 0;
    }

    /**
     * 文字贴纸颜色板 ViewHolder
     */
    public class TextStickerColorHolder extends RecyclerView.ViewHolder {
        private ColorView colorView;

        public TextStickerColorHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.view_item_text_sticker_color);
        }
    }

    /**
     * 颜色选择回调接口
     */
    public interface OnStickerColorClickListener {
        void onColorClick(int color);
    }
}
