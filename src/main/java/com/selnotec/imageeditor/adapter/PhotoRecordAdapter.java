/*
 * Shows saved image records as a grid of rounded thumbnails in one of two modes: in normal mode
 * tapping a row opens the image in CommonImageActivity, and in edit mode each row has a check box
 * for multi-selection. The selection flag is stored on each ImageTable object, so it survives view
 * recycling and is what getSelectedCount and deleteSelected read back. setEditMode, selectAll and
 * deleteSelected change that shared state and then refresh every row. deleteSelected removes rows
 * from the same list object passed to the constructor, so the caller's list shrinks too.
 */
package com.selnotec.imageeditor.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.activity.CommonImageActivity;
import com.selnotec.imageeditor.bean.ImageTable;
import com.selnotec.imageeditor.util.RoundedCornersTransformation;

import repository.ImageRepository;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public class PhotoRecordAdapter extends RecyclerView.Adapter<PhotoRecordAdapter.PhotoRecordHolder> {

    private Context context;
    /**
     * The caller's list, held without copying; deleteSelected removes entries from it directly.
     */
    private List<ImageTable> images;
    private LayoutInflater inflater;
    private boolean editMode;

    public PhotoRecordAdapter(Context context, List<ImageTable> images) {
        this.context = context;
        this.images = images;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Leaving edit mode clears every selection flag, so old choices do not reappear the next time
     * edit mode is entered. The full refresh then shows or hides every check box.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        if (!editMode) {
            for (ImageTable image : this.images) {
                image.setIsSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    /**
     * For each selected record, deletes its database row by id, also deletes the image file when
     * deleteOriginal is true and the file exists, then drops the record from the list. Removal
     * goes through the iterator because removing from the list inside a for-each loop would throw
     * ConcurrentModificationException. Example: with 5 records and 2 selected, 2 rows are deleted
     * and the list ends with 3.
     */
    public void deleteSelected(boolean deleteOriginal) {
        ImageRepository repository = new ImageRepository();
        Iterator<ImageTable> iterator = images.iterator();
        while (iterator.hasNext()) {
            ImageTable image = iterator.next();
            if (image.getIsSelected()) {
                repository.deleteById(image.getId());
                if (deleteOriginal) {
                    File file = new File(image.getImagePath());
                    if (file.exists()) {
                        file.delete();
                    }
                }
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Counts the records whose flag is set: with 2 of 5 checked it returns 2, and an empty list
     * gives 0.
     */
    public int getSelectedCount() {
        int count = 0;
        for (ImageTable image : this.images) {
            if (image.getIsSelected()) {
                count++;
            }
        }
        return count;
    }
    @Override
    public void onBindViewHolder(PhotoRecordHolder holder, int position) {
        ImageTable image = images.get(position);
        Glide.with(context)
                .load(image.getImagePath())
                .apply(new RequestOptions()
                        .centerCrop()
                        .transform(new RoundedCornersTransformation(context, 5))   )
                .into(holder.image);
        // Rows are recycled, so each branch sets both the check box visibility and a fresh row
        // click listener, replacing whatever an earlier bind left.
        if (editMode) {
            holder.checkBox.setChecked(image.getIsSelected());
            holder.checkBox.setVisibility(View.VISIBLE);
            // Keeps the record's flag in step with a direct tap on the check box.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.checkBox.isChecked()) {
                        image.setIsSelected(true);
                    } else {
                        image.setIsSelected(false);
                    }
                }
            });
            // A tap anywhere else on the row toggles the check box and the flag together.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.checkBox.isChecked()) {
                        holder.checkBox.setChecked(false);
                        image.setIsSelected(false);
                    } else {
                        holder.checkBox.setChecked(true);
                        image.setIsSelected(true);
                    }
                }
            });
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the record's file no longer exists, the tap only shows a short toast and
                    // opens nothing.
                    File file = new File(image.getImagePath());
                    if (!file.exists()) {
                        Toast.makeText(context, "文件已损坏", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The viewer receives both the record id and the file path as extras.
                    Intent intent = new Intent(context, CommonImageActivity.class);
                    intent.putExtra("image_id", image.getId());
                    intent.putExtra("image_path", image.getImagePath());
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public PhotoRecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PhotoRecordHolder(inflater.inflate(R.layout.item_photo_record, parent, false));
    }

    public class PhotoRecordHolder extends RecyclerView.ViewHolder {

        private ImageView image;
        private CheckBox checkBox;
        public PhotoRecordHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.img_item_photo_record);
            checkBox = itemView.findViewById(R.id.cb_select);
        }
    }

    /**
     * Sets every record's flag to isSelect and redraws all rows.
     */
    public void selectAll(boolean isSelect) {
        if (isSelect) {
            for (ImageTable image : this.images) {
                image.setIsSelected(true);
            }
        } else {
            for (ImageTable image : this.images) {
                image.setIsSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (this.images == null) {
            return 0;
        }
        return this.images.size();
    }
}
