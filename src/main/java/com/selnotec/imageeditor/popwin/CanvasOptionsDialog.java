/*
 * Shows a dialog where the user picks a canvas size and background color, then reports the choice
 * to a listener. The size comes from two fixed presets or from editable width and height fields,
 * with typed values capped at 2000. The color comes from a horizontal list or from a separate
 * color picker dialog. The fields width, height and color hold the current choice; click handlers,
 * text watchers and color callbacks all write them. Confirm reads them, stores the color in a
 * ColorRecordStore, notifies the listener and dismisses.
 */
package com.selnotec.imageeditor.popwin;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.adapter.CanvasOptionsAdapter;
import com.selnotec.imageeditor.bean.ColorRecord;
import com.selnotec.imageeditor.views.ColorView;
import com.selnotec.imageeditor.widget.ColorDecoration;

import java.util.ArrayList;
import java.util.List;

import store.ColorRecordStore;

public class CanvasOptionsDialog extends BaseDialog implements View.OnClickListener{

    private TextView verticalButton;
    private TextView horizontalButton;
    private TextView customButton;
    private LinearLayout sizeLayout;
    private EditText widthEdit;
    private EditText heightEdit;
    private TextView cancelButton;
    private TextView confirmButton;
    private RecyclerView optionsRecycler;
    private TextView moreButton;
    private ConstraintLayout typeLayout;
    private ColorView colorPreview;

    /**
     * Holds the three size buttons so selectOption can mark exactly one of them as selected.
     */
    private List<View> optionViews;

    /**
     * width, height and color are the values passed to the listener on confirm, so every input
     * path has to keep them in sync with what the dialog shows.
     */
    private int width;
    private int height;
    private int color;
    private ColorRecordStore colorRecordManager;

    private OnCanvasConfirmListener listener;

    public CanvasOptionsDialog(Context context) {
        super(context);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.dialog_canvas_options;
    }

    @Override
    protected void initData() {
        colorRecordManager = new ColorRecordStore();
    }

    @Override
    protected void initViews() {
        typeLayout = findViewById(R.id.constraint_dialog_canvas_options_type);
        verticalButton = findViewById(R.id.tv_dialog_canvas_options_vertical);
        horizontalButton = findViewById(R.id.tv_dialog_canvas_options_horizontal);
        customButton = findViewById(R.id.tv_dialog_canvas_options_custom);
        sizeLayout = findViewById(R.id.ll_dialog_canvas_options_size);
        widthEdit = findViewById(R.id.edt_dialog_canvas_options_width);
        heightEdit = findViewById(R.id.edt_dialog_canvas_options_height);
        cancelButton = findViewById(R.id.tv_dialog_canvas_options_cancel);
        confirmButton = findViewById(R.id.tv_dialog_canvas_options_confirm);
        optionsRecycler = findViewById(R.id.recycler_dialog_canvas_options);
        moreButton = findViewById(R.id.tv_dialog_canvas_options_more);
        colorPreview = findViewById(R.id.color_dialog_canvas_options);

        optionViews = new ArrayList<>();
        optionViews.add(verticalButton);
        optionViews.add(horizontalButton);
        optionViews.add(customButton);

        verticalButton.setOnClickListener(this);
        horizontalButton.setOnClickListener(this);
        customButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);

        // Runs the vertical case of onClick, so the dialog opens at 200x300 with the size fields
        // locked. It must come after setOnClickListener, or performClick would have no listener to
        // run. The text watchers are not attached yet, so this setText does not reach them.
        verticalButton.performClick();

        initColorList();
        // The color field starts white, matching the preview, so confirming without touching the
        // list still sends a defined color.
        colorPreview.setBackgroundColor(Color.WHITE);
        color = Color.WHITE;

        // Width and height are capped at 2000
        widthEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString().trim();
                // An emptied field returns early and leaves width at its last parsed value. For
                // example, deleting "512" still confirms 512.
                if (TextUtils.isEmpty(input)){
                    return;
                }
                int w = Integer.parseInt(input);
                width = w;
                // Typing 2500 stores 2000 and rewrites the text. The resulting second call parses
                // "2000", which passes the check, so the rewrite does not loop.
                if (w > 2000){
                    width = 2000;
                    widthEdit.setText("2000");
                }

            }
        });

        // Same rules as the width watcher, applied to height.
        heightEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                String input = s.toString().trim();
                if (TextUtils.isEmpty(input)){
                    return;
                }
                int h = Integer.parseInt(input);
                height = h;
                if (h > 2000){
                    height = 2000;
                    heightEdit.setText("2000");
                }
            }
        });
    }

    @Override
    public boolean isBottomAligned() {
        return false;
    }

    /**
     * Compares views by identity. Passing a view that is not in optionViews deselects all three
     * buttons.
     */
    public void selectOption(View optionView){
        for (int i = 0; i < optionViews.size(); i++){
            View view = optionViews.get(i);
            if (view == optionView){
                view.setSelected(true);
            }else {
                view.setSelected(false);
            }
        }
    }

    /**
     * Lays out the color swatches in a horizontal row. Tapping one updates the color field and the
     * preview, just as the picker callback does, so the most recent choice from either source
     * wins.
     */
    private void initColorList(){
        CanvasOptionsAdapter optionsAdapter = new CanvasOptionsAdapter(context);
        optionsRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,false));
        optionsRecycler.addItemDecoration(new ColorDecoration());
        optionsRecycler.setAdapter(optionsAdapter);
        optionsAdapter.setListener(new CanvasOptionsAdapter.OnColorSelectedListener() {
            @Override
            public void onColorSelected(int color) {
                CanvasOptionsDialog.this.color = color;
                colorPreview.setBackgroundColor(color);
            }
        });
    }

    public void setOnConfirmListener(OnCanvasConfirmListener listener){
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Cancel dismisses without touching the store or the listener.
            case R.id.tv_dialog_canvas_options_cancel:{
                dismiss();
                break;
            }
            case R.id.tv_dialog_canvas_options_confirm:{
                // The chosen color is recorded in the store before the listener is called, whether
                // or not a listener is set.
                ColorRecord colorRecord = new ColorRecord();
                colorRecord.setColor(color);
                colorRecordManager.addRecord(colorRecord);
                if (listener != null){
                    listener.onConfirm(width, height, color);
                }
                dismiss();
                break;
            }
            case R.id.tv_dialog_canvas_options_vertical:{
                // The portrait preset is 200 by 300. Turning off focusable-in-touch-mode keeps the
                // user from typing over the preset values.
                width = 200;
                height = 300;
                selectOption(verticalButton);
                widthEdit.setFocusableInTouchMode(false);
                heightEdit.setFocusableInTouchMode(false);
                widthEdit.setText(width + "");
                heightEdit.setText(height + "");
                break;
            }
            case R.id.tv_dialog_canvas_options_horizontal:{
                // The landscape preset swaps the portrait numbers to 300 by 200.
                width = 300;
                height = 200;
                selectOption(horizontalButton);
                widthEdit.setFocusableInTouchMode(false);
                heightEdit.setFocusableInTouchMode(false);
                widthEdit.setText(width + "");
                heightEdit.setText(height + "");
                break;
            }
            case R.id.tv_dialog_canvas_options_custom:{
                // Custom mode unlocks both fields and starts them at 512 by 512. Later edits reach
                // width and height through the text watchers.
                width = 512;
                height = 512;
                selectOption(customButton);
                widthEdit.setFocusableInTouchMode(true);
                heightEdit.setFocusableInTouchMode(true);
                widthEdit.setText(width + "");
                heightEdit.setText(height + "");
                break;
            }
            case R.id.tv_dialog_canvas_options_more:{
                ColorPickerDialog colorPickerDialog = new ColorPickerDialog(context);
                // The picker is opened with type 0. The callback ignores the type and sets the
                // color exactly as a list tap does.
                colorPickerDialog.setCallback(0, new ColorPickerDialog.OnColorSelectedListener() {
                    @Override
                    public void onColorSelected(int type, int color) {
                        CanvasOptionsDialog.this.color = color;
                        colorPreview.setBackgroundColor(color);
                    }
                });

                colorPickerDialog.show();
                break;
            }
        }
    }

    /**
     * Receives the final width, height and color when the user confirms.
     */
    public interface OnCanvasConfirmListener{
        void onConfirm(int width, int height, int color);
    }
}
