/*
 * Colour picker dialog with two panels: a five-column grid of preset swatches and a free picker
 * with a hex readout. Preset taps, picker changes and setSelectedColor all write the single
 * selectedColor field. Save passes it, with the requestCode from setCallback, to the listener and
 * dismisses; cancel dismisses with no callback. Views are bound in initViews before initData
 * builds the preset list and adapter, both during the base constructor.
 */
package com.selnotec.imageeditor.popwin;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.adapter.ColorPickerAdapter;
import com.selnotec.imageeditor.views.ColorPickerView;

import java.util.ArrayList;

public class ColorPickerDialog extends BaseDialog implements View.OnClickListener {

    private OnColorSelectedListener listener;

    /**
     * Colours are signed ARGB ints.
     */
    public static final int[] PRESET_COLORS = new int[]{
            Color.WHITE, Color.BLACK,
            -1025123, -2184053,
            -12302701, -12424526,
            -894100, -689887,
            -8293075, -8039775,
            -7964526, -1097418,
            -5413017, -5621954,
            -14772929, -10108267,
            -2500925, -3965440,
            -11263, -7386312
    };

    private ArrayList<ColorPickerAdapter.ColorItem> items;
    private ColorPickerAdapter adapter;
    private ImageView cancelButton;
    private TextView customTab;
    private ImageView saveButton;
    private RelativeLayout presetPanel;
    private ColorPickerView colorPickerView;
    private RelativeLayout customPanel;
    private TextView presetTab;
    private TextView hexText;
    private RecyclerView colorList;
    private TextView titleText;
    /**
     * This initializer runs after the base constructor has called initViews and initData, so the
     * dialog starts on white until setSelectedColor or a pick changes it.
     */
    private int selectedColor = Color.WHITE;
    /**
     * Stays -1 unless setCallback is called; it is only handed back to the listener unchanged.
     */
    private int requestCode = -1;

    public ColorPickerDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_color_picker;
    }

    @Override
    protected void initData() {
        items = new ArrayList<>();
        for (int presetColor : PRESET_COLORS) {
            ColorPickerAdapter.ColorItem item = new ColorPickerAdapter.ColorItem();
            item.color = presetColor;
            items.add(item);
        }
        // Items start unselected; only setSelectedColor sets their selected flags.
        adapter = new ColorPickerAdapter(items, context);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 5);
        colorList.setLayoutManager(layoutManager);
        colorList.setAdapter(adapter);
        // The tapped position is ignored; only the colour is kept, until save reads it.
        adapter.setListener(new ColorPickerAdapter.OnColorPickedListener() {
            @Override
            public void onColorPicked(int position, int color) {
                selectedColor = color;
            }
        });
    }

    @Override
    protected void initViews() {
        titleText = findViewById(R.id.tv_dialog_color_picker_title);
        presetPanel = findViewById(R.id.rl_dialog_color_picker_list);
        colorList = findViewById(R.id.recycler_dialog_color_picker);
        customTab = findViewById(R.id.tv_dialog_color_picker_custom);
        customPanel = findViewById(R.id.rl_dialog_color_picker_custom);
        colorPickerView = findViewById(R.id.selector_dialog_color_picker);
        presetTab = findViewById(R.id.tv_dialog_color_picker_preset);
        hexText = findViewById(R.id.tv_dialog_color_picker);
        cancelButton = findViewById(R.id.img_dialog_color_picker_cancel);
        saveButton = findViewById(R.id.img_dialog_color_picker_save);
        customTab.setOnClickListener(this);
        presetTab.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        colorPickerView.setOnColorChangedListener(new ColorPickerView.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                selectedColor = color;
                // The hex text takes the last six digits, dropping alpha: opaque white gives
                // FFFFFFFF and shows #FFFFFF.
                String hex = String.format("%08X", selectedColor);
                String rgb = hex.substring(2, hex.length());
                hexText.setText("#" + rgb);
            }
        });
    }

    @Override
    protected boolean isBottomAligned() {
        return false;
    }

    /**
     * Must be called before the save button is tapped, since save calls the listener directly.
     */
    public void setCallback(int requestCode, OnColorSelectedListener listener) {
        this.requestCode = requestCode;
        this.listener = listener;
    }

    /**
     * Marks each preset equal to color as selected and clears the rest; a colour outside the list
     * marks no swatch but still becomes the value saved. The picker view is synced only when the
     * custom tab is opened.
     */
    public void setSelectedColor(int color) {
        selectedColor = color;
        for (ColorPickerAdapter.ColorItem item :
                items) {
            if (item.color == selectedColor) {
                item.selected = true;
            } else {
                item.selected = false;
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_dialog_color_picker_preset) {
            titleText.setText("选择颜色");
            customPanel.setVisibility(View.GONE);
            presetPanel.setVisibility(View.VISIBLE);
        } else if (id == R.id.tv_dialog_color_picker_custom) {
            titleText.setText("自定义颜色");
            customPanel.setVisibility(View.VISIBLE);
            presetPanel.setVisibility(View.GONE);
            // Seeds the picker and hex text from the current selection, so a preset chosen earlier
            // carries over into the custom panel.
            colorPickerView.setColor(selectedColor);
            String hex = String.format("%08X", selectedColor);
            String rgb = hex.substring(2, hex.length());
            hexText.setText("#" + rgb);
        } else if (id == R.id.img_dialog_color_picker_save) {
            // Sends the colour last written by any source, even if the user never switched panels.
            listener.onColorSelected(requestCode, selectedColor);
            dismiss();
        } else if (id == R.id.img_dialog_color_picker_cancel) {
            dismiss();
        }
    }

    public interface OnColorSelectedListener {
        void onColorSelected(int requestCode, int color);
    }
}
