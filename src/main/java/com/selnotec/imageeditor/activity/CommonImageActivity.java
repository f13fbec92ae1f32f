/*
 * Displays a saved image given by the image_path extra and lets the user copy it to the gallery or
 * share it. onCreate rejects an empty path with a toast and closes. Otherwise initViews wires the
 * title bar, the share text that reuses the bar's confirm slot, and the save button. It then
 * decodes the file and fills in the preview, path, pixel size and formatted file length. Every
 * action reads the same imagePath, which is set once in onCreate.
 */
package com.selnotec.imageeditor.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.util.BitmapUtils;
import com.selnotec.imageeditor.util.ClickListener;
import com.selnotec.imageeditor.util.FileUtils;
import com.selnotec.imageeditor.util.ToastUtil;

import java.io.File;

/**
 * Shows a saved work (extra image_path): the image, its path, pixel size and file size, with save
 * to gallery and share, like QrcodeShareActivity does for QR codes.
 */
public class CommonImageActivity extends BaseActivity {

    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_image);
        imagePath = getIntent().getStringExtra("image_path");
        // TextUtils.isEmpty covers both a missing extra (null) and an empty string; initViews
        // never runs in that case, so it can assume a non-empty path.
        if (TextUtils.isEmpty(imagePath)) {
            Toast.makeText(this, "图片地址有误", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        initViews();
    }

    private void initViews() {
        ((TextView) findViewById(R.id.tv_title)).setText(R.string.common_image_title);
        findViewById(R.id.img_return).setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View view) {
                finish();
            }
        });
        TextView shareText = findViewById(R.id.tv_certain);
        shareText.setText(R.string.common_image_share);
        shareText.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View view) {
                ToastUtil.shareImage(CommonImageActivity.this, imagePath);
            }
        });
        Button saveButton = findViewById(R.id.btn_activity_common_image_save);
        saveButton.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View view) {
                // The boolean from saveImageToGallery maps directly to a success or failure toast;
                // nothing is retried.
                boolean saved = FileUtils.saveImageToGallery(CommonImageActivity.this, imagePath);
                Toast.makeText(CommonImageActivity.this, saved ? "保存到相册成功" : "保存到相册失败", Toast.LENGTH_SHORT).show();
            }
        });

        Bitmap bitmap = BitmapUtils.decodeFileBitmap(imagePath);
        ((ImageView) findViewById(R.id.img_activity_common_image)).setImageBitmap(bitmap);
        ((TextView) findViewById(R.id.tv_activity_common_image_path)).setText(imagePath);
        // Decoding can return null, and then the pixel-size label keeps whatever the layout set
        // while path and size still show. For a missing file File.length() gives 0, so the size
        // label still renders.
        if (bitmap != null) {
            ((TextView) findViewById(R.id.tv_activity_common_image_px)).setText(bitmap.getWidth() + "x" + bitmap.getHeight() + "px");
        }
        ((TextView) findViewById(R.id.tv_activity_common_image_size)).setText(FileUtils.formatFileSize(this, new File(imagePath).length()));
    }
}
