/*
 * Shows color swatches for picking a segmentation background and tracks which one is chosen. The
 * choice lives in the selected flag of each shared ColorItem. onBindViewHolder only reflects that
 * flag. A tap rewrites the flags for the whole list, asks for a full redraw and then passes the
 * tapped color to the listener.
 */
package com.selnotec.imageeditor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.adapter.ColorPickerAdapter.ColorItem;
import com.selnotec.imageeditor.views.ColorView;

import java.util.List;

// 抠图选色板列表 Adapter
public class SegementationColorAdapter extends RecyclerView.Adapter<SegementationColorAdapter.SegementationColorHolder> {
    /**
     * Held by reference, not copied, so flag changes made here are visible to whoever passed the
     * list in; a null list shows no rows.
     */
    private List<ColorItem> colors;
    private LayoutInflater inflater;
    private Context context;
    private OnColorClickListener listener;

    public SegementationColorAdapter(Context context, List<ColorItem> colors) {
        this.context = context;
        this.colors = colors;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public SegementationColorAdapter.SegementationColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_segementation_color, parent, false);
        return new SegementationColorHolder(view);
    }

    /**
     * The listener may stay null; the click handler checks before calling it.
     */
    public void setListener(OnColorClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final SegementationColorHolder holder, int position) {
        // Captured as final so the click handler changes the same ColorItem object that was bound
        // here.
        final ColorItem item = colors.get(position);
        // 判断是否选中
        if (item.selected) {
            // 显示选中样式
            holder.imageView.setVisibility(View.VISIBLE);
        } else {
            // 隐藏选中样式
            holder.imageView.setVisibility(View.GONE);
        }
        // Each swatch's background is the raw int color stored in its ColorItem.
        holder.colorView.setBackgroundColor(item.color);
        // 点击颜色
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing every flag first means that after a tap only the tapped item is marked,
                // even if several were flagged before.
                for (ColorItem ci : colors) {
                    ci.selected = false;
                }
                item.selected = true; // 选中当前项

                // 刷新ui，因为是多个项一起改变，直接notifyDataSetChanged，重新绘制
                notifyDataSetChanged();

                if (listener != null) {
                    // Called after the redraw is requested, with the tapped item's int color
                    // value.
                    listener.onColorClick(item.color);
                }
            }
        });
    }


    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of failing.
        return colors == null ? 0 : colors.size();
    }

    /**
     * 图片抠图选中背景颜色 ViewHolder
     */
    public class SegementationColorHolder extends RecyclerView.ViewHolder {
        private ImageView imageView; // 选中图片
        private ColorView colorView; // 颜色view

        public SegementationColorHolder(View itemView) {
            super(itemView);
            colorView = itemView.findViewById(R.id.color_item_segementation_color);
            imageView = itemView.findViewById(R.id.img_item_segementation_color);
        }
    }

    /**
     * 背景色选择回调接口
     */
    public interface OnColorClickListener {
        /**
         * 点击选择某个颜色
         */
        void onColorClick(int color);
    }
}
