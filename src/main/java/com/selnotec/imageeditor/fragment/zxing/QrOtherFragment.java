/*
 * Edits padding, image size and error correction level, writing each into
 * qrCodeConfig.mQRCodeOption and calling shapeCallback.onChanged() after every change. The two
 * text inputs are parsed in afterTextChanged and clamped, and the field is rewritten when a value
 * is too large. The radio group maps its four buttons to ErrorCorrectionLevel H, Q, M and L;
 * setupListeners ends by checking the high button so H is written once the listener is in place.
 * onFragmentResume uses the static gradeIndexes table to re-check the button that matches the
 * level held in the config.
 */
package com.selnotec.imageeditor.fragment.zxing;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selnotec.imageeditor.R;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

public class QrOtherFragment extends BaseQrcodeFragment {

    // Maps each error correction level ordinal to its radio button index (1 = H ... 4 = L)
    public static int[] gradeIndexes;

    static {
        // Sized to the enum, so every ordinal has a slot and the lookup in onFragmentResume never
        // goes out of range.
        gradeIndexes = new int[ErrorCorrectionLevel.values().length];
        gradeIndexes[ErrorCorrectionLevel.H.ordinal()] = 1;
        gradeIndexes[ErrorCorrectionLevel.Q.ordinal()] = 2;
        gradeIndexes[ErrorCorrectionLevel.M.ordinal()] = 3;
        gradeIndexes[ErrorCorrectionLevel.L.ordinal()] = 4;
    }

    private EditText paddingInput;
    private TextView paddingLabel;
    private TextView imageSizeLabel;
    private EditText imageSizeInput;
    private TextView gradeLabel;
    private RadioGroup gradeGroup;
    private RadioButton highGradeRadio;
    private RadioButton middleGradeRadio;
    private RadioButton lowGradeRadio;
    private RadioButton lowestGradeRadio;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_qrcode_other;
    }

    @Override
    public void loadData() {

    }

    @Override
    public void initView(View rootView) {
        paddingLabel = rootView.findViewById(R.id.tv_fragment_qrcode_padding);
        paddingInput = rootView.findViewById(R.id.edt_fragment_qrcode_padding);
        imageSizeLabel = rootView.findViewById(R.id.tv_fragment_qrcode_imagesize);
        imageSizeInput = rootView.findViewById(R.id.edt_fragment_qrcode_imagesize);
        gradeLabel = rootView.findViewById(R.id.tv_fragment_qrcode_grade);
        gradeGroup = rootView.findViewById(R.id.rg_fragment_qrcode_grade);
        highGradeRadio = rootView.findViewById(R.id.rb_fragment_qrcode_grade_high);
        middleGradeRadio = rootView.findViewById(R.id.rb_fragment_qrcode_grade_middle);
        lowGradeRadio = rootView.findViewById(R.id.rb_fragment_qrcode_grade_low);
        lowestGradeRadio = rootView.findViewById(R.id.rb_fragment_qrcode_grade_lowest);
        setupListeners();
    }

    private void setupListeners() {
        paddingInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace is trimmed first; an empty field sets padding to 0 instead of keeping
                // the last value.
                String paddingStr = s.toString().trim();
                if (TextUtils.isEmpty(paddingStr)) {
                    qrCodeConfig.mQRCodeOption.padding = 0;
                    shapeCallback.onChanged();
                    return;
                }
                int padding = Integer.parseInt(paddingStr);
                // Over 50 the field is rewritten to "50" with the cursor moved to its end; setText
                // re-enters this watcher, which stores 50 and redraws, then this call stores 50
                // again. E.g. typing "75" gives padding 50 and two onChanged calls. There is no
                // lower clamp.
                if (padding > 50){
                    paddingInput.setText("50");
                    paddingInput.setSelection(paddingInput.getText().toString().length());
                    padding = 50;
                }
                qrCodeConfig.mQRCodeOption.padding = padding;
                shapeCallback.onChanged();
            }
        });

        imageSizeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String imgSizeStr = s.toString().trim();
                // An empty field falls back to 400 x 400.
                if (TextUtils.isEmpty(imgSizeStr)) {
                    qrCodeConfig.mQRCodeOption.w = 400;
                    qrCodeConfig.mQRCodeOption.h = 400;
                    shapeCallback.onChanged();
                    return;
                }

                int size = Integer.parseInt(imgSizeStr);
                // Above 1000 the field is rewritten the same way as padding, re-entering the
                // watcher with "1000".
                if (size > 1000) {
                    imageSizeInput.setText("1000");
                    imageSizeInput.setSelection(imageSizeInput.getText().toString().length());
                    size = 1000;
                }

                // Below 100 only the stored value is raised and the text is left as typed, so
                // entering "150" passes through "1" (stored as 100) without the field being
                // overwritten.
                if (size < 100) {
                    size = 100;
                }

                // Width and height always get the same value, so the image stays square.
                qrCodeConfig.mQRCodeOption.w = size;
                qrCodeConfig.mQRCodeOption.h = size;

                shapeCallback.onChanged();
            }
        });
        gradeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // 同时改变选择的样式,字体加粗，未选择的改为正常
                for (int i = 0; i < group.getChildCount(); i++) {
                    // Every child of the group must be a RadioButton, or this cast fails.
                    RadioButton radioButton = (RadioButton) group.getChildAt(i);
                    if (radioButton.getId() == checkedId) {
                        radioButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    } else {
                        radioButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                }

                // Each of the four ids maps to one level; any other id leaves errorGrade unchanged
                // but still triggers onChanged.
                switch (checkedId) {
                    case R.id.rb_fragment_qrcode_grade_high:
                        qrCodeConfig.mQRCodeOption.errorGrade = ErrorCorrectionLevel.H;
                        break;
                    case R.id.rb_fragment_qrcode_grade_middle:
                        qrCodeConfig.mQRCodeOption.errorGrade = ErrorCorrectionLevel.Q;
                        break;
                    case R.id.rb_fragment_qrcode_grade_low:
                        qrCodeConfig.mQRCodeOption.errorGrade = ErrorCorrectionLevel.M;
                        break;
                    case R.id.rb_fragment_qrcode_grade_lowest:
                        qrCodeConfig.mQRCodeOption.errorGrade = ErrorCorrectionLevel.L;
                        break;
                }
                shapeCallback.onChanged();
            }
        });
        // Checked after the listener is attached, so the listener runs once: H is written, the
        // button is bolded and a redraw is requested.
        highGradeRadio.setChecked(true);
     }

    @Override
    public void onFragmentResume() {
        super.onFragmentResume();
        // Looks up the button index for the stored level: H gives 1, Q 2, M 3, and L (4) falls to
        // default. Checking a button that is already checked changes no state, so the listener
        // runs only when the config differs from the shown choice.
        switch (gradeIndexes[qrCodeConfig.mQRCodeOption.errorGrade.ordinal()]) {
            case 1:
                highGradeRadio.setChecked(true);
                break;
            case 2:
                middleGradeRadio.setChecked(true);
                break;
            case 3:
                lowGradeRadio.setChecked(true);
                break;
            default:
                lowestGradeRadio.setChecked(true);
                break;
        }
    }

}
