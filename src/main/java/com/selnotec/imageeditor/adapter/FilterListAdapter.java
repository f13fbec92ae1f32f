/*
 * Shows every filter with its name and a rounded preview thumbnail, and reports taps by position.
 * Previews are cached as PNG files under filters/<name>.png in the app's external files directory.
 * Missing ones are rendered from a placeholder bitmap by a SaveBitmapTask on a static three-thread
 * pool and loaded once saved. Unlike FilterAdapter, it keeps no selection state, and the row count
 * is the full array length.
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
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.selnotec.imageeditor.MainApplication;
import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.modules.filter.FilterItemGenerator;
import com.selnotec.imageeditor.task.SaveBitmapTask;
import com.selnotec.imageeditor.util.BitmapUtils;
import com.selnotec.imageeditor.util.DisplayUtils;
import com.selnotec.imageeditor.util.RoundedCornersTransformation;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FilterListAdapter extends RecyclerView.Adapter<FilterListAdapter.FilterListHolder> {

    private FilterItemGenerator.FilterEnum[] filters;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Decoded once per adapter from the asset icon_filter.png and used as the input for every
     * preview task this adapter starts.
     */
    private Bitmap placeholder;
    // Shared by every adapter of this kind, so opening the screen again adds no threads.
    private static final ExecutorService executor = Executors.newFixedThreadPool(3);

    public FilterListAdapter(Context context, FilterItemGenerator.FilterEnum[] filters){
        this.context = context;
        this.filters = filters;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        placeholder = BitmapUtils.decodeAssetBitmap(this.context,"icon_filter.png");
    }

    public interface OnFilterItemClickListener{
        void onFilterItemClick(int position);
    }

    private OnFilterItemClickListener listener;

    @NonNull
    @Override
    public FilterListHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new FilterListHolder(inflater.inflate(R.layout.item_all_filter, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final FilterListHolder holder, final int position) {
        final FilterItemGenerator.FilterEnum filterEnum = filters[position];
        holder.nameView.setText(filterEnum.getFilterName());
        // Uses the same path scheme as FilterAdapter, so a preview saved by either adapter is
        // found by the other.
        String path = context.getExternalFilesDir("").getAbsolutePath() + "/filters/" + filterEnum.getFilterName() + ".png";
        File saveFile = new File(path);
        // A preview is rendered only when its file is absent; an existing file is used as it is.
        if (!saveFile.exists()) {
            // render the filter preview in the background and load it once saved
            SaveBitmapTask task = new SaveBitmapTask(filterEnum, path, saveFile);
            // Each missing preview gets its own task on the shared pool, with the placeholder as
            // its only argument, and its callback is attached after submission.
            task.executeOnExecutor(executor, placeholder);
            task.setCallback(new SaveBitmapTask.OnSaveListener() {
                @Override
                public void onSaved(String saveFilePath) {
                    // The freshly saved result uses the application context and a RoundedCorners
                    // of 3 dp, while cached files use a different transformation; the two can look
                    // slightly different. A holder recycled for another row meanwhile is left alone.
                    if (holder.getLayoutPosition() == position) {
                        Glide.with(MainApplication.context).load(saveFilePath)
                                .apply(RequestOptions.bitmapTransform(new RoundedCorners(DisplayUtils.dpToPx(3))))
                                .into(holder.imageView);
                    }
                }
            });
        } else {
            // Cached files are drawn with RoundedCornersTransformation built from this adapter's
            // context and the value 4.
            Glide.with(context).load(path)
                    .apply(new RequestOptions().transform(new RoundedCornersTransformation(context, 4)))
                    .into(holder.imageView);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Expects setListener to have been called first. Only the position is passed, so
                // the caller indexes its own filter array.
                listener.onFilterItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null array yields zero rows; otherwise every entry of filters gets a row.
        return filters == null ? 0 : filters.length;
    }

    public void setListener(OnFilterItemClickListener listener){
        this.listener = listener;
    }

    public class FilterListHolder extends RecyclerView.ViewHolder{

        private TextView nameView;
        private ImageView imageView;

        public FilterListHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_item_all_filter);
            imageView = itemView.findViewById(R.id.img_item_all_filter);
        }
    }
}
