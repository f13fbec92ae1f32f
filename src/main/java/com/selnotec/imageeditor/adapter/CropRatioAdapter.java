package com.selnotec.imageeditor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.views.CropRatioView;

import crop.CropRatioItem;

import java.util.List;

/**
 * Lists crop aspect ratios as a title plus a small ratio preview, with one item styled as
 * selected. Selection lives in each CropRatioItem's flag. A tap clears every flag, sets the tapped
 * item's flag, passes the item to the listener and rebinds all rows. The first row's preview is
 * always given ratio -1F instead of its item's ratio.
 */
public class CropRatioAdapter extends RecyclerView.Adapter<CropRatioAdapter.CropRatioHolder> {

    private List<CropRatioItem> ratios;
    private Context context;
    private LayoutInflater inflater;

    public CropRatioAdapter(Context context, List<CropRatioItem> ratios){
        this.context = context;
        this.ratios = ratios;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public interface OnRatioSelectedListener{
        void onRatioSelected(CropRatioItem item);
    }

    private OnRatioSelectedListener listener;

    @NonNull
    @Override
    public CropRatioHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CropRatioHolder(inflater.inflate(R.layout.item_fragment_crop_ratio, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull CropRatioHolder holder, int position) {
        final CropRatioItem item = ratios.get(position);
        // Selected rows get 18sp bold text, their own text color and a selected preview, while
        // other rows get 16sp regular text. Every property is set in both branches, so a reused
        // holder keeps no styling from its previous row.
        if (item.isSelected()) {
            holder.titleView.setTextSize(18F);
            holder.titleView.setTextColor(Color.parseColor("#333333"));
            holder.titleView.getPaint().setFakeBoldText(true);
            holder.clipView.setSelected(true);
        } else {
            holder.titleView.setTextColor(Color.parseColor("#999999"));
            holder.titleView.setTextSize(16F);
            holder.titleView.getPaint().setFakeBoldText(false);
            holder.clipView.setSelected(false);
        }
        // This tests the adapter position, not the item, so whatever item sits first gets -1F
        // regardless of its getRatio value.
        if (position == 0) {
            holder.clipView.setRatio(-1F);
        } else {
            holder.clipView.setRatio(item.getRatio());
        }
        holder.titleView.setText(item.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing all flags first leaves only the tapped item selected after the rebind
                // below.
                for (CropRatioItem ratio : ratios){
                    ratio.setSelected(false);
                }
                item.setSelected(true);
                // Expects setListener to have been called first. The listener receives the item
                // itself, already marked selected.
                listener.onRatioSelected(item);
                // Rebinds every row so that the old selection loses its bold, larger style.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemCount() {
        return ratios.size();
    }

    public void setListener(OnRatioSelectedListener listener){
        this.listener = listener;
    }

    public class CropRatioHolder extends RecyclerView.ViewHolder{

        private TextView titleView;
        private CropRatioView clipView;

        public CropRatioHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_item_frag_crop_ratio);
            clipView = itemView.findViewById(R.id.clip_item_frag_crop_ratio);
        }
    }
}
