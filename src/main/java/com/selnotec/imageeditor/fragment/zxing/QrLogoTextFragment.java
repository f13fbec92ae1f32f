/*
 * Builds the text-logo settings panel: initView seeds the controls (empty text, stroke width 4,
 * middle position, both stroke buttons off) and wires them, onClick dispatches on view id, and
 * colour results come back through onColorSelected. The text-size list lives in a popup that is
 * built lazily on the first size click and then reused. All values go into the qrCodeConfig object
 * inherited from the base fragment, so whatever reads that shared config sees these edits after
 * each onChanged call.
 */
package com.selnotec.imageeditor.fragment.zxing;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.adapter.QrCodeTextSizeAdapter;
import com.selnotec.imageeditor.modules.zxing.QRCodeConfig;
import com.selnotec.imageeditor.popwin.ColorPickerDialog;
import com.selnotec.imageeditor.popwin.RecyclerPopupWindow;
import com.selnotec.imageeditor.util.DisplayUtils;
import com.selnotec.imageeditor.views.ColorView;

import java.util.ArrayList;

/**
 * Text-logo settings tab. Every control writes into qrCodeConfig.mLogoOption and then calls
 * shapeCallback.onChanged() so the preview is redrawn.
 */
public class QrLogoTextFragment extends BaseQrcodeFragment implements View.OnClickListener, ColorPickerDialog.OnColorSelectedListener {

    private EditText logoTextInput;
    private ImageView clearButton;
    private TextView textSizeLabel;
    private TextView textSizeValueView;
    private TextView textColorLabel;
    private ColorView colorView;
    /**
     * Null until the first size click builds it in createTextSizePopup; after that the same popup
     * is only shown or dismissed.
     */
    private RecyclerPopupWindow<QrCodeTextSizeAdapter.QrCodeTextSizeHolder> textSizePopup;
    private TextView strokeWhiteView;
    private TextView strokeBlackView;
    private TextView topPositionView;
    private TextView middlePositionView;
    private TextView bottomPositionView;
    private SeekBar strokeSeekBar;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_qrcode_logo_text;
    }

    @Override
    public void loadData() {

    }

    @Override
    public void initView(View rootView) {
        logoTextInput = rootView.findViewById(R.id.edt_fragment_qrcode_logo_text);
        // The field is cleared before the watcher is attached, so this reset neither writes the
        // config nor fires onChanged.
        logoTextInput.setText("");
        logoTextInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String logoText = s.toString();
                // Clearing the field stores the empty string, so the config never keeps the
                // previous logo text.
                logoText = TextUtils.isEmpty(logoText) ? "" : logoText;
                qrCodeConfig.mLogoOption.logoText = logoText;
                shapeCallback.onChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        clearButton = rootView.findViewById(R.id.img_fragment_site_pattern_clear);
        textSizeLabel = rootView.findViewById(R.id.tv_fragment_qrcode_text_size);
        textSizeValueView = rootView.findViewById(R.id.tv_fragment_qrcode_text_size_value);
        textColorLabel = rootView.findViewById(R.id.tv_fragment_qrcode_text_color);
        colorView = rootView.findViewById(R.id.view_fragment_qrcode_text_color);
        strokeWhiteView = rootView.findViewById(R.id.tv_text_sticker_strokewhite);
        strokeBlackView = rootView.findViewById(R.id.tv_text_sticker_strokeblack);
        strokeSeekBar = rootView.findViewById(R.id.sb_text_sticker_stroke_width);
        // The bar is set to 4 before its listener exists, so no callback runs; the config is
        // written directly on the next line to keep bar and config in step.
        strokeSeekBar.setProgress(4);
        qrCodeConfig.mLogoOption.strokeWidth = 4;
        topPositionView = rootView.findViewById(R.id.tv_text_sticker_top);
        middlePositionView = rootView.findViewById(R.id.tv_text_sticker_middle);
        bottomPositionView = rootView.findViewById(R.id.tv_text_sticker_bottom);
        strokeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is stored unscaled, so the bar's range is exactly the range strokeWidth
                // can take.
                qrCodeConfig.mLogoOption.strokeWidth = progress;
                shapeCallback.onChanged();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Only the selected flags are set here; textStroke and postion in the config are not
        // written until one of these views is clicked.
        strokeWhiteView.setSelected(false);
        strokeBlackView.setSelected(false);
        strokeWhiteView.setOnClickListener(this);
        strokeBlackView.setOnClickListener(this);
        topPositionView.setSelected(false);
        middlePositionView.setSelected(true);
        bottomPositionView.setSelected(false);
        topPositionView.setOnClickListener(this);
        middlePositionView.setOnClickListener(this);
        bottomPositionView.setOnClickListener(this);
        textSizeLabel.setOnClickListener(this);
        textSizeValueView.setOnClickListener(this);
        textColorLabel.setOnClickListener(this);
        colorView.setOnClickListener(this);
        clearButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.img_fragment_site_pattern_clear){
            // setText("") also runs the text watcher, which writes "" and calls onChanged, so one
            // clear reaches onChanged twice.
            logoTextInput.setText("");
            qrCodeConfig.mLogoOption.logoText = "";
            shapeCallback.onChanged();
        } else if (viewId == R.id.view_fragment_qrcode_text_color || viewId == R.id.tv_fragment_qrcode_text_color) {
            // The picker opens preselected on opaque black each time and is registered with type
            // 1, the only type onColorSelected acts on.
            ColorPickerDialog picker = new ColorPickerDialog(activity);
            picker.setSelectedColor(Color.parseColor("#FF000000"));
            picker.setCallback(1, this);
            picker.show();
        } else if (viewId == R.id.tv_fragment_qrcode_text_size || viewId == R.id.tv_fragment_qrcode_text_size_value) {
            // The first click builds the popup and falls through to show it; a click while it is
            // showing only dismisses it; a click while it is hidden shows it again.
            if (textSizePopup == null){
                createTextSizePopup();
            } else if (textSizePopup.isShowing()){
                textSizePopup.dismiss();
                return;
            }
            // Anchored under the value text, whichever of the two size views was tapped.
            textSizePopup.showAsDropDown(textSizeValueView, 0, 0);
        } else {
            if (viewId == R.id.tv_text_sticker_strokewhite){ // 白描边
                // White and black form a toggle pair: selecting one clears the other. E.g. black
                // on, tap white gives white on, black off, STROKE_WHITE; tap white again gives
                // both off, STROKE_NO.
                strokeWhiteView.setSelected(!strokeWhiteView.isSelected());
                if (strokeWhiteView.isSelected()) {
                    strokeBlackView.setSelected(false);
                }
                qrCodeConfig.mLogoOption.textStroke = strokeWhiteView.isSelected() ? QRCodeConfig.STROKE_WHITE : QRCodeConfig.STROKE_NO;
                shapeCallback.onChanged();
            } else if (viewId == R.id.tv_text_sticker_strokeblack){ // 黑描边
                // Mirror of the white branch, with STROKE_BLACK when selected.
                strokeBlackView.setSelected(!strokeBlackView.isSelected());
                if (strokeBlackView.isSelected()) {
                    strokeWhiteView.setSelected(false);
                }
                qrCodeConfig.mLogoOption.textStroke = strokeBlackView.isSelected() ? QRCodeConfig.STROKE_BLACK : QRCodeConfig.STROKE_NO;
                shapeCallback.onChanged();
            }else if (viewId == R.id.tv_text_sticker_top){
                // The three position views act as a radio group: exactly one stays selected and
                // postion follows it.
                topPositionView.setSelected(true);
                middlePositionView.setSelected(false);
                bottomPositionView.setSelected(false);
                qrCodeConfig.mLogoOption.postion = QRCodeConfig.POSTION_TOP;
                shapeCallback.onChanged();
            }else if (viewId == R.id.tv_text_sticker_middle){
                middlePositionView.setSelected(true);
                topPositionView.setSelected(false);
                bottomPositionView.setSelected(false);
                qrCodeConfig.mLogoOption.postion = QRCodeConfig.POSTION_MIDDLE;
                shapeCallback.onChanged();
            }else if (viewId == R.id.tv_text_sticker_bottom){
                bottomPositionView.setSelected(true);
                topPositionView.setSelected(false);
                middlePositionView.setSelected(false);
                qrCodeConfig.mLogoOption.postion = QRCodeConfig.POSTION_BOTTOM;
                shapeCallback.onChanged();
            }
        }
    }

    private void createTextSizePopup(){
        textSizePopup = new RecyclerPopupWindow<>(activity);
        // The window is fixed at 50 dp wide and 150 dp tall, converted to pixels before it is
        // sized.
        textSizePopup.setSize(DisplayUtils.dpToPx(50), DisplayUtils.dpToPx(150));
        ArrayList<Integer> list = new ArrayList<>();
        // Builds the 21 sizes 12 to 32: i runs 0 to 20 inclusive and each entry is 12 + i.
        for (int i = 0; i <= 20; i++) {
            list.add(12+i);
        }
        QrCodeTextSizeAdapter adapter = new QrCodeTextSizeAdapter(list, activity);
        adapter.setListener(new QrCodeTextSizeAdapter.OnTextSizeSelectListener() {
            @Override
            public void onTextSizeSelected(int textSize) {
                // A pick stores the size, mirrors it in the value label, requests a redraw and
                // closes the popup, so the next size click takes the show path rather than the
                // dismiss one.
                qrCodeConfig.mLogoOption.textSize = textSize;
                textSizeValueView.setText(textSize + "");
                shapeCallback.onChanged();
                textSizePopup.dismiss();
            }
        });
        textSizePopup.setAdapter(adapter);
    }

    @Override
    public void onColorSelected(int type, int color) {
        // Only type 1, the id passed to the picker in onClick, is handled; any other type is
        // ignored.
        if (type == 1) {
            qrCodeConfig.mLogoOption.textColor = color;
            colorView.setBackgroundColor(color);
            shapeCallback.onChanged();
        }
    }
}
