/*
 * Loads the image named by the image_path extra and hands it to PickColorView. Each colour the
 * picker reports is mirrored into a swatch view and a hex label. If the path is missing or
 * decoding returns null, a toast is shown and the screen closes before the listener is set or the
 * picker gets a bitmap. The picker's bitmaps are released in onDestroy, after the activity's own
 * teardown.
 */
package com.selnotec.imageeditor.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.util.BitmapUtils;
import com.selnotec.imageeditor.util.DisplayUtils;
import com.selnotec.imageeditor.views.ColorView;
import com.selnotec.imageeditor.views.PickColorView;

/**
 * Picks a colour from the photo at extra "image_path": dragging the indicator shows the colour
 * under it as a swatch and as its hex value.
 */
public class ColorPickerActivity extends BaseActivity {

    private PickColorView pickColorView;
    private ColorView colorView;
    private TextView hexText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_picker);
        pickColorView = findViewById(R.id.pick_activity_color_picker);
        colorView = findViewById(R.id.color_activity_color_picker);
        hexText = findViewById(R.id.tv_activity_color_picker);
        findViewById(R.id.tv_activity_color_picker_return).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        String path = getIntent().getStringExtra("image_path");
        // Decoding asks for the screen's width and height as the target size. A null path skips
        // decoding and falls into the failure branch below.
        Bitmap bitmap = path == null ? null
                : BitmapUtils.decodeSampledBitmap(path, DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight());
        if (bitmap == null) {
            Toast.makeText(this, "图片加载失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        pickColorView.setColorChangeListener(new PickColorView.OnColorChangeListener() {
            @Override
            public void onColorChanged(int color) {
                colorView.setBackgroundColor(color);
                // Masking with 0xFFFFFF drops the alpha byte, so exactly six hex digits print; an
                // opaque red 0xFFFF0000 shows as #FF0000.
                hexText.setText(String.format("#%06X", color & 0xFFFFFF));
            }
        });
        pickColorView.setBitmap(bitmap);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        pickColorView.releaseBitmaps();
    }
}
