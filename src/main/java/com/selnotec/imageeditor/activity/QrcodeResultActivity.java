/*
 * Shows the text passed in the "data" extra in an editable field, with a return button and a
 * button that copies the text to the clipboard.
 */
package com.selnotec.imageeditor.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.selnotec.imageeditor.R;

public class QrcodeResultActivity extends BaseActivity implements View.OnClickListener {

    private ImageView returnImage;
    private EditText resultEdit;
    private Button copyButton;
    /**
     * The text as received; copying uses this value, not the field, so edits typed into the field
     * are not copied.
     */
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode_result);
        initViews();
        loadContent();
    }

    public void loadContent() {
        // A missing extra gives null, which leaves the field empty.
        content = getIntent().getStringExtra("data");
        resultEdit.setText(content);
    }

    public void initViews() {
        returnImage = findViewById(R.id.img_activity_qrcode_return);
        resultEdit = findViewById(R.id.edt_activity_qrcode_result);
        copyButton = findViewById(R.id.bt_activity_qrcode_result);
        copyButton.setOnClickListener(this);
        returnImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_activity_qrcode_return:
                finish();
                break;
            case R.id.bt_activity_qrcode_result:
                // 复制到剪贴板
                ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The clip is plain text with the label "qrcode", replacing whatever the clipboard
                // held.
                clip.setPrimaryClip(ClipData.newPlainText("qrcode", content));
                Toast.makeText(this, "已成功复制到剪贴板", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
    }
}
