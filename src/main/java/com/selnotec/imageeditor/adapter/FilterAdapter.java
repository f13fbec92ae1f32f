/*
 * Shows a strip of filter previews, each cached as an image file under the app's external files
 * directory at filters/<name>.png. A file that already exists is loaded with Glide. A missing one
 * is rendered by a SaveBitmapTask from a placeholder bitmap on a static three-thread pool and
 * loaded when its save callback fires. Selection is the isSelected flag on the FilterEnum objects
 * in the array: a tap or selectFilter sets it on one entry, clears it on the rest and rebinds
 * every row.
 */
package com.selnotec.imageeditor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.modules.filter.FilterItemGenerator;
import com.selnotec.imageeditor.task.SaveBitmapTask;
import com.selnotec.imageeditor.util.BitmapUtils;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.FilterHolder> {

    private FilterItemGenerator.FilterEnum[] filters;
    private Context context;
    private LayoutInflater inflater;
    /**
     * One pool serves every adapter of this kind, so opening the screen again adds no threads.
     */
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Decoded once per adapter from the asset icon_filter.png and passed as the only input to each
     * preview task.
     */
    private Bitmap placeholder;

    public FilterAdapter(Context context, FilterItemGenerator.FilterEnum[] filters) {
        this.context = context;
        this.filters = filters;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        placeholder = BitmapUtils.decodeAssetBitmap(this.context, "icon_filter.png");
    }

    public interface OnFilterSelectedListener {
        void onFilterSelected(FilterItemGenerator.FilterEnum filter);
    }

    private OnFilterSelectedListener listener;

    @NonNull
    @Override
    public FilterHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FilterHolder(inflater.inflate(R.layout.item_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final FilterHolder holder, final int position) {
        final FilterItemGenerator.FilterEnum filterEnum = filters[position];
        holder.nameView.setText(filterEnum.getFilterName());
        // Both visibility states are set so that a reused holder does not keep the selection mark
        // of another filter.
        if (filterEnum.isSelected) {
            holder.selectedView.setVisibility(View.VISIBLE);
        } else {
            holder.selectedView.setVisibility(View.GONE);
        }
        // The file name comes from the filter name alone, so entries with equal names share one
        // cached file. A filter named Mono, for example, maps to <external files
        // dir>/filters/Mono.png.
        final String path = context.getExternalFilesDir("").getAbsolutePath() + "/filters/" + filterEnum.getFilterName() + ".png";
        File saveFile = new File(path);
        // An existing file is taken as a finished preview; rendering happens only when the file is
        // absent.
        if (saveFile.exists()) {
            Glide.with(context).load(path).into(holder.imageView);
        } else {
            // render the filter preview in the background and load it once saved
            SaveBitmapTask task = new SaveBitmapTask(filterEnum, path, saveFile);
            // Each missing preview gets its own task, so up to three render at once on the shared
            // pool while the rest wait in its queue.
            task.executeOnExecutor(executor, placeholder);
            // The callback is set only after the task is submitted. The result is loaded only if
            // the holder captured at bind time has not been recycled for another row by then.
            task.setCallback(new SaveBitmapTask.OnSaveListener() {
                @Override
                public void onSaved(String saveFilePath) {
                    if (holder.getLayoutPosition() == position) {
                        Glide.with(context).load(saveFilePath).into(holder.imageView);
                    }
                }
            });
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Compares references, so exactly the tapped entry becomes selected and every
                // other entry is cleared.
                for (FilterItemGenerator.FilterEnum filter : filters){
                    if (filter == filterEnum) {
                        filter.isSelected = true;
                    } else {
                        filter.isSelected = false;
                    }
                }
                notifyDataSetChanged();
                // Called after the flags are updated and a rebind is requested, so the listener
                // already sees the new selection.
                listener.onFilterSelected(filterEnum);
            }
        });
    }

    @Override
    public int getItemCount() {
        // only the first 12 filters are shown
        if (filters != null) {
            return 12;
        } else {
            return 0;
        }
    }

    public void setListener(OnFilterSelectedListener listener){
        this.listener = listener;
    }

    /**
     * Matches on getFilterIndex, not array position. If no entry matches, all become unselected;
     * if several match, all are selected.
     */
    public void selectFilter(int filterIndex){
        for (FilterItemGenerator.FilterEnum filterEnum : filters){
            if (filterEnum.getFilterIndex() == filterIndex) {
                filterEnum.isSelected = true;
            } else {
                filterEnum.isSelected = false;
            }
        }
        notifyDataSetChanged();
    }

    public class FilterHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private TextView nameView;
        private ImageView selectedView;

        public FilterHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img_item_filter);
            nameView = itemView.findViewById(R.id.tv_item_filter);
            selectedView = itemView.findViewById(R.id.img_item_filter_selected);
        }
    }
}
