/*
 * Sets the QR module style, a bitmap dot style and the inner and outer detect shapes, writing each
 * choice into qrCodeConfig and calling shapeCallback.onChanged() after it. The style radio group
 * sets mQRCodeOption.qrStyle to 0, 1 or 2; the image button instead opens a dot grid whose picks
 * set qrStyle 3 with a bitmap, or 0 with none. loadData fills the two horizontal shape lists,
 * which write mDetectOption. The dot grid is built lazily on first use and hidden again on pause
 * or after a pick.
 */
package com.selnotec.imageeditor.fragment.zxing;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.adapter.QrcodeDetectShapeAdapter;
import com.selnotec.imageeditor.adapter.QrcodeDotStyleAdapter;

public class QrStyleFragment extends BaseQrcodeFragment {

    private TextView shapeLabel;
    private RadioGroup styleGroup;
    private RadioButton rectRadio;
    private RadioButton ovalRadio;
    private RadioButton liquidRadio;
    private RadioButton imageRadio;
    private TextView gradientStyleLabel;
    private RecyclerView dotStyleList;
    private RecyclerView innerShapeList;
    private RecyclerView outerShapeList;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_qrcode_style;
    }

    /**
     * Each call builds new adapters and listeners for both shape lists.
     */
    @Override
    public void loadData() {
        initOuterShapeList();
        initInnerShapeList();
    }

    @Override
    public void initView(View rootView) {
        shapeLabel = rootView.findViewById(R.id.tv_fragment_qrcode_shape);
        styleGroup = rootView.findViewById(R.id.rg_fragment_qrcode_codestyle);
        rectRadio = rootView.findViewById(R.id.rb_fragment_qrcode_rect);
        ovalRadio = rootView.findViewById(R.id.rb_fragment_qrcode_oval);
        liquidRadio = rootView.findViewById(R.id.rb_fragment_qrcode_liquid);
        imageRadio = rootView.findViewById(R.id.rb_fragment_qrcode_image);
        gradientStyleLabel = rootView.findViewById(R.id.tv_fragment_qrcode_gradient_style);
        dotStyleList = rootView.findViewById(R.id.recycler_fragment_qrcode_dot_style);
        innerShapeList = rootView.findViewById(R.id.recycler_fragment_qrcode_detect_inner_style);
        outerShapeList = rootView.findViewById(R.id.recycler_fragment_qrcode_detect_outer_style);
        styleGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // 同时改变选择的样式,字体加粗，未选择的改为正常
                for (int i = 0; i < group.getChildCount(); i++) {
                    // Every child of the group must be a RadioButton, or this cast fails.
                    RadioButton radioButton = (RadioButton) group.getChildAt(i);
                    if (radioButton.getId() == checkedId){
                        radioButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    } else {
                        radioButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                }

                // 设置二维码样式
                switch (checkedId){
                    // The image button has no case, so checking it keeps the previous qrStyle;
                    // style 3 is set only when a dot bitmap is picked.
                    case R.id.rb_fragment_qrcode_rect:
                        qrCodeConfig.mQRCodeOption.qrStyle = 0;
                        break;
                    case R.id.rb_fragment_qrcode_oval:
                        qrCodeConfig.mQRCodeOption.qrStyle = 1;
                        break;
                    case R.id.rb_fragment_qrcode_liquid:
                        qrCodeConfig.mQRCodeOption.qrStyle = 2;
                        break;

                }
                shapeCallback.onChanged();
            }
        });
        // Checked after the listener is attached, so setup writes qrStyle 0 and requests a redraw.
        rectRadio.setChecked(true);
        // This click listener is separate from the group listener, so each tap on the image button
        // opens the dot grid, even when the button is already checked.
        imageRadio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dotStyleList.setVisibility(View.VISIBLE);
                initDotStyleList();
            }
        });
    }

    @Override
    public void onFragmentPause() {
        super.onFragmentPause();
        // Hides the dot grid so it is closed when the tab is shown again.
        dotStyleList.setVisibility(View.GONE);
    }

    /**
     * Null until the image button is first tapped; once it is set, initDotStyleList returns
     * without work, so the grid is built and bound only once.
     */
    private QrcodeDotStyleAdapter dotStyleAdapter;

    public void initDotStyleList(){
        if (dotStyleAdapter == null){
            dotStyleList.setLayoutManager(new GridLayoutManager(activity, 6));
            dotStyleAdapter = new QrcodeDotStyleAdapter(activity);
            dotStyleAdapter.setListener(new QrcodeDotStyleAdapter.OnDotStyleSelectListener() {
                @Override
                public void onDotStyleSelected(Bitmap dotBitmap) {
                    // A null bitmap goes back to style 0 and drops any saved bitmap; otherwise
                    // style 3 carries the picked bitmap. Either way the grid closes afterwards.
                    if (dotBitmap == null){ // 选中正方形
                        qrCodeConfig.mQRCodeOption.qrStyle = 0;
                        qrCodeConfig.mQRCodeOption.mQRBitmap = null;
                    } else {
                        qrCodeConfig.mQRCodeOption.qrStyle = 3;
                        qrCodeConfig.mQRCodeOption.mQRBitmap = dotBitmap;
                    }
                    shapeCallback.onChanged();
                    dotStyleList.setVisibility(View.GONE);
                }
            });
            dotStyleList.setAdapter(dotStyleAdapter);
        }
    }

    private void initInnerShapeList(){
        // The inner list's adapter is built with true and the outer's with false; each listener
        // writes only its own field of mDetectOption.
        QrcodeDetectShapeAdapter adapter = new QrcodeDetectShapeAdapter(activity, true);
        innerShapeList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        adapter.setListener(new QrcodeDetectShapeAdapter.OnDetectShapeSelectListener() {
            @Override
            public void onDetectShapeSelected(int shape) {
                qrCodeConfig.mDetectOption.detectInnerShape = shape;
                shapeCallback.onChanged();
            }
        });
        innerShapeList.setAdapter(adapter);
    }

    private void initOuterShapeList(){
        QrcodeDetectShapeAdapter adapter = new QrcodeDetectShapeAdapter(activity, false);
        outerShapeList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        adapter.setListener(new QrcodeDetectShapeAdapter.OnDetectShapeSelectListener() {
            @Override
            public void onDetectShapeSelected(int shape) {
                qrCodeConfig.mDetectOption.detectOuterShape = shape;
                shapeCallback.onChanged();
            }
        });
        outerShapeList.setAdapter(adapter);
    }
}
