/*
 * Popup window holding a vertical RecyclerView list inflated from a fixed layout; callers supply
 * the adapter and the size. It is focusable and touchable outside, so it takes input and is
 * dismissed by a touch outside it. The type parameter only ties down the adapter's view holder
 * type.
 */
package com.selnotec.imageeditor.popwin;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.imageeditor.R;

public class RecyclerPopupWindow<T extends RecyclerView.ViewHolder> extends PopupWindow {

    private Context context;
    private LayoutInflater inflater;
    private RecyclerView recyclerView;

    public RecyclerPopupWindow(Context context) {
        super(context);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setBackgroundDrawable(new BitmapDrawable());
        // With a null root, the layout's own root layout params are not applied, so the popup's
        // size comes only from setSize or the PopupWindow defaults.
        View contentView = inflater.inflate(R.layout.spinner_type, null, false);
        recyclerView = contentView.findViewById(R.id.recycler_spinnner_type);
        setContentView(contentView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.context));
        setOutsideTouchable(true);//设置外部可点击
        setFocusable(true);
    }

    public void setAdapter(RecyclerView.Adapter<T> adapter) {
        recyclerView.setAdapter(adapter);
    }

    /**
     * Takes effect the next time the popup is shown; values are in pixels or the LayoutParams size
     * constants.
     */
    public void setSize(int w, int h) {
        setWidth(w);
        setHeight(h);
    }
}
