/*
 * Collects image compression settings (output format, quality and scaled pixel size) and returns
 * them to the caller. onCreate wires the views and listeners first, then initData builds the
 * format list and reads the source size from the launching intent. The quality bar, the size bar
 * and the format popup's callback all write into one shared compressBean. The generate button
 * returns that bean with RESULT_OK. compressBean must exist before any setProgress call, because
 * the seek bar listeners write into it.
 */
package com.selnotec.imageeditor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.adapter.BitmapCompressAdapter;
import com.selnotec.imageeditor.popwin.RecyclerPopupWindow;
import com.selnotec.imageeditor.util.BitmapUtils;
import com.selnotec.imageeditor.util.DisplayUtils;
import com.xinlan.imageeditlibrary.dragon.BitmapCompressBean;
import com.xinlan.imageeditlibrary.dragon.BitmapCompressTypeBean;

import java.util.ArrayList;
import java.util.List;

public class CompressParamsActivity extends BaseAppActivity implements View.OnClickListener {
    private SeekBar sizeSeekBar;
    private SeekBar qualitySeekBar;
    private TextView sizeText;
    private TextView formatText;
    private Button generateButton;
    private ImageView backButton;

    /**
     * Source size after the intent's ratios are applied; the size bar's percentage is taken of
     * these values.
     */
    private int width;
    private int height;
    /**
     * Last size accepted by the size bar, kept in step with sizeText and compressBean.
     */
    private int scaledWidth;
    private int scaledHeight;
    /**
     * Last accepted size percentage; it stays 0 until the size bar accepts a value.
     */
    private int sizeProgress;
    private List<BitmapCompressTypeBean> formatTypes ;
    private BitmapCompressTypeBean selectedType;

    private BitmapCompressAdapter adapter;
    /**
     * A new popup is built on each format click, and the adapter callback dismisses whichever was
     * built last.
     */
    private RecyclerPopupWindow<BitmapCompressAdapter.BitmapCompressHolder> popupWindow;
    private BitmapCompressBean compressBean;

    @Override
    public void initViews() {
        sizeSeekBar = findViewById(R.id.sb_image_size);
        qualitySeekBar = findViewById(R.id.sb_image_quality);
        sizeText = findViewById(R.id.tv_image_size_pixel);
        formatText = findViewById(R.id.tv_image_format_options);
        generateButton = findViewById(R.id.bt_image_generate);
        backButton = findViewById(R.id.img_activity_qrcode_return);

        backButton.setOnClickListener(this);
        generateButton.setOnClickListener(this);
        formatText.setOnClickListener(this);
        qualitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress goes straight into the bean as the quality value; the PNG label says
                // quality has no effect for that format.
                compressBean.setQuality(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        sizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The float division truncates only once, at the end: width 2000 at progress 30
                // gives 2000 / 100F * 30 = 600.
                int scaledWidth = (int) (width / 100F * progress);
                int scaledHeight = (int) (height / 100F * progress);
                // Sizes below 100px are rejected by restoring the last accepted progress
                if (scaledWidth < 100 || scaledHeight < 100) {
                    // A sizeProgress of 0 means no size has been accepted yet; the bar then goes to
                    // 100, the full size that the text and bean already hold.
                    // This call re-enters the listener with the last accepted progress, which then
                    // passes the 100px check and rewrites the same size.
                    sizeSeekBar.setProgress(sizeProgress == 0 ? 100 : sizeProgress);
                } else {
                    sizeProgress = progress;
                    CompressParamsActivity.this.scaledWidth = scaledWidth;
                    CompressParamsActivity.this.scaledHeight = scaledHeight;
                    sizeText.setText(CompressParamsActivity.this.scaledWidth + "X" + CompressParamsActivity.this.scaledHeight);
                    compressBean.setWidth(CompressParamsActivity.this.scaledWidth);
                    compressBean.setHeight(CompressParamsActivity.this.scaledHeight);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    @Override
    public void initData() {
        initFormats();
        initParams();
    }

    private void initFormats() {
        // Index 0 (jpg) is the default that initParams selects; the labels appear both in the
        // popup and in formatText.
        formatTypes  = new ArrayList<>();
        formatTypes.add(new BitmapCompressTypeBean("jpg", Bitmap.CompressFormat.JPEG, ".jpg"));
        formatTypes.add(new BitmapCompressTypeBean("png(保留透明，质量压缩无效)", Bitmap.CompressFormat.PNG, ".png"));
        formatTypes.add(new BitmapCompressTypeBean("webp", Bitmap.CompressFormat.WEBP, ".webp"));
        adapter = new BitmapCompressAdapter(this, formatTypes);
        adapter.setListener(new BitmapCompressAdapter.OnCompressTypeClickListener() {
            @Override
            public void onCompressTypeClick(int position) {
                // position indexes formatTypes, the same list the adapter was built from.
                formatText.setText(formatTypes.get(position).getType());
                popupWindow.dismiss();
                selectedType = formatTypes.get(position);
                compressBean.setBitmapCompressTypeBean(selectedType);
            }
        });
    }

    private void initParams() {
        Intent intent = getIntent();
        // For a local file, the size is read from the file at image_path; otherwise the width and
        // height extras are used, defaulting to 0. Both ratios default to 1.
        boolean isLocalFile = intent.getBooleanExtra("is_local_file", false);
        float widthRatio = intent.getFloatExtra("width_ratio", 1.00F);
        float heightRatio = intent.getFloatExtra("height_ratio", 1.00F);
        if (isLocalFile) {
            String filePath = intent.getStringExtra("image_path");
            int[] size = BitmapUtils.getImageSize(filePath);
            // A ratio scales the source side; for example, 4000 px with a ratio of 0.5 gives 2000.
            width = (int) (size[0] * widthRatio);
            height = (int) (size[1] * heightRatio);
        } else {
            int bitmapWidth = intent.getIntExtra("width", 0);
            int bitmapHeight = intent.getIntExtra("height", 0);
            width = (int) (bitmapWidth * widthRatio);
            height = (int) (bitmapHeight * heightRatio);
        }
        // The bean starts at full size, quality 100 and the first format, so pressing generate
        // right away returns these values.
        compressBean = new BitmapCompressBean();
        selectedType = formatTypes.get(0);
        compressBean.setBitmapCompressTypeBean(selectedType);
        compressBean.setQuality(100);
        sizeText.setText(width + "X" + height);
        compressBean.setWidth(width);
        compressBean.setHeight(height);
        // This also fires the quality listener, which writes 100 into the bean again.
        qualitySeekBar.setProgress(100);
        // If either side is under 100 px, no percentage can pass the size listener's check, so the
        // bar is disabled and the bean keeps the full size.
        if (width < 100 || height < 100) {
            sizeSeekBar.setEnabled(false);
        } else {
            // Start with a scale that keeps the longer side at most 1000px
            int suitableWidth = 1000;
            int progress = 100;
            if (width > height) {
                if (width > suitableWidth) {
                    // Example: a 2500x1200 source gives 1000 / 2500F * 100 = 40, so the start size
                    // is 1000x480. Landscape checks the width; square and portrait check the
                    // height.
                    progress = (int) (suitableWidth / (float)width * 100);
                }
            } else {
                if (height > suitableWidth) {
                    progress = (int) (suitableWidth / (float)height * 100);
                }
            }
            // This fires the size listener. For a 5000x150 source, progress 20 makes the height 30
            // px, which is rejected; because sizeProgress is still 0, the bar resets to 100 and
            // the full 5000x150 is accepted.
            sizeSeekBar.setProgress(progress);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_compress_params);
        // initViews must run before initData: initParams writes to the views, and its setProgress
        // calls rely on the listeners being attached.
        initViews();
        initData();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_activity_qrcode_return) {
            finish();
        } else if (id == R.id.bt_image_generate) {
            Intent data = new Intent();
            data.putExtra("compress_params", compressBean);
            setResult(RESULT_OK, data);
            finish();
        } else {
            popupWindow = new RecyclerPopupWindow<>(this);
            // The popup is 200x90 dp, converted to pixels for this screen, and opens anchored
            // below the format text.
            int popupWidth = DisplayUtils.dpToPxWithContext(this, 200);
            int popupHeight = DisplayUtils.dpToPxWithContext(this, 90);
            popupWindow.setSize(popupWidth, popupHeight);
            popupWindow.setAdapter(adapter);
            popupWindow.showAsDropDown(formatText);
        }
    }
}
