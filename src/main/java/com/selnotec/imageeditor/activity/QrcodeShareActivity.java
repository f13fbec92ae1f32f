/*
 * Shows the PNG whose path arrives in the "image_path" extra, with its path, pixel size and file
 * size, and closes if the path is empty or the file cannot be decoded. The save button checks
 * storage access for the running Android level before copying the file to the gallery. The share
 * button passes the path to ToastUtil.shareImage. A long press on the preview decodes the QR code
 * from the loaded bitmap and shows the text.
 */
package com.selnotec.imageeditor.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.modules.zxing.QrCodeDecoder;
import com.selnotec.imageeditor.util.BitmapUtils;
import com.selnotec.imageeditor.util.ClickListener;
import com.selnotec.imageeditor.util.CommonUtils;
import com.selnotec.imageeditor.util.FileUtils;
import com.selnotec.imageeditor.util.ToastUtil;

import java.io.File;

/**
 * 分享二维码
 */
public class QrcodeShareActivity extends BaseActivity {

    private ImageView returnImage;
    private TextView shareText;
    private ImageView imageView;
    private TextView pathText;
    private Bitmap bitmap;
    private String imagePath;
    private TextView sizeText;
    private TextView pxText;
    private Button saveButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_share);
        initViews();
        loadImage();

    }

    public void loadImage() {
        imagePath = getIntent().getStringExtra("image_path");
        // Both the empty-path case and the undecodable-file case below toast the same message and
        // finish before any view is filled.
        if (TextUtils.isEmpty(imagePath)) {
            Toast.makeText(this, "图片地址有误", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // A missing or undecodable file gives a null bitmap and is refused the same way.
        bitmap = BitmapUtils.decodeFileBitmap(imagePath);
        if (bitmap == null) {
            Toast.makeText(this, "图片地址有误", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        imageView.setImageBitmap(bitmap);
        pathText.setText(imagePath);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // A 500 by 500 image shows as "500x500px".
        pxText.setText(width + "x" + height + "px");
        // The file's length in bytes is formatted by FileUtils for display.
        long size = new File(imagePath).length();
        sizeText.setText(FileUtils.formatFileSize(this, size));
    }

    /**
     * 保存到相册前检查存储权限
     */
    private void checkPermissionAndSave() {
        // The first branch needs all-files access from Environment.isExternalStorageManager; if it
        // is missing the user only gets a toast, and no permission is requested.
        if (CommonUtils.isAndroidROrLater()) {
            if (Environment.isExternalStorageManager()) {
                saveToAlbum();
            } else {
                Toast.makeText(this, "未开启【读写手机存储】权限，无法保存到相册。", Toast.LENGTH_LONG).show();
            }
        } else {
            // From Marshmallow on, WRITE_EXTERNAL_STORAGE is checked at run time, and a missing
            // grant only shows a toast; before that, the permission is granted at install, so the
            // code saves directly.
            if (CommonUtils.isMarshmallowOrLater()) {
                // 检查权限
                if (ContextCompat.checkSelfPermission(QrcodeShareActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(this, "未开启【读写手机存储】权限，无法保存到相册。", Toast.LENGTH_LONG).show();
                } else {
                    saveToAlbum();
                }
            } else {
                saveToAlbum();
            }
        }
    }


    public void initViews() {
        returnImage = findViewById(R.id.img_activity_qrcode_share_return);
        shareText = findViewById(R.id.img_activity_qrcode_share_to);
        imageView = findViewById(R.id.img_activity_qrcode_share);
        pathText = findViewById(R.id.tv_activity_qrcode_share_address);
        sizeText = findViewById(R.id.tv_size);
        pxText = findViewById(R.id.tv_px);
        saveButton = findViewById(R.id.btn_save);
        saveButton.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View view) {
                // 存储到相册
                checkPermissionAndSave();
            }
        });
        returnImage.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View view) {
                finish();
            }
        });
        shareText.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View view) {
                ToastUtil.shareImage(QrcodeShareActivity.this, imagePath);
            }
        });
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The bitmap is null only when loadImage bailed out; returning false leaves the
                // long press unconsumed.
                if (bitmap == null) {
                    return false;
                }
                // Decoding runs on the UI thread against the full bitmap; a non-empty result is
                // shown as a toast, otherwise the user is told to adjust the QR style, and both
                // cases consume the press.
                String text = QrCodeDecoder.decodeQrCode(bitmap);
                if (!TextUtils.isEmpty(text)) {
                    Toast.makeText(QrcodeShareActivity.this, text, Toast.LENGTH_SHORT).show();
                    return true;
                }
                Toast.makeText(QrcodeShareActivity.this, "请调整二维码样式以方便识别", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
    }

    public void saveToAlbum() {
        // The gallery copy is made from the file at imagePath, not from the bitmap in memory.
        boolean saveResult = FileUtils.saveImageToGallery(this, imagePath);
        if (saveResult) {
            Toast.makeText(this, "保存到相册成功", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "保存到相册失败", Toast.LENGTH_SHORT).show();
        }
    }
}
