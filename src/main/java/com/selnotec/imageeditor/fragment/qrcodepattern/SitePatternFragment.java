/*
 * Edits a single web-address field, with shortcut views that fill in a scheme prefix, copy the
 * text to or paste it from the system clipboard, clear it, or confirm it. One onClick method
 * serves all six clickable views and dispatches on the view id. Any new clickable view must
 * therefore be both bound in bindClickListeners and given a case there. Confirmation passes the
 * raw text to the shared listener if it is non-empty and at most 300 characters.
 */
package com.selnotec.imageeditor.fragment.qrcodepattern;

import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotec.imageeditor.R;

public class SitePatternFragment extends BasePatternFragment implements View.OnClickListener {
    //通信协议种类
    private TextView httpView;
    private TextView httpsView;


    private LinearLayout ipLayout;
    private EditText ipEdit;

    //复制和粘贴
    private TextView copyView;
    private TextView pasteView;

    //确认按钮
    private Button confirmButton;

    //清楚输入按钮
    private ImageView clearView;


    //复制输入内容到剪切板
    private void copyToClipboard(){
        // Copying is skipped silently when the field is empty, so the clipboard keeps its previous
        // content and no toast appears.
        if (!TextUtils.isEmpty(ipEdit.getText().toString())){
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(ipEdit.getText().toString());
            Toast.makeText(activity, "已成功复制到剪贴板", Toast.LENGTH_SHORT).show();
        }

    }

    //从剪切板粘贴
    private void pasteFromClipboard(){
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // getText can return null when the clipboard holds no text; the field is then left
        // unchanged, otherwise its whole text is replaced.
        CharSequence text = clipboard.getText();
        if (text != null) ipEdit.setText(text.toString());
    }


    //绑定点击事件监听器
    private void bindClickListeners(){
        // Called from initView only after every view has been looked up, since each line here
        // dereferences one of those fields.
        httpView.setOnClickListener(this);
        httpsView.setOnClickListener(this);
        copyView.setOnClickListener(this);
        pasteView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        clearView.setOnClickListener(this);
    }

    //确认输出内容
    private void submit(){
        // Emptiness is tested on getContent directly rather than through hasAnyText; for a single
        // field the outcome is the same.
        String content = getContent();
        if (TextUtils.isEmpty(content)) Toast.makeText(activity,"请输入内容",Toast.LENGTH_SHORT).show();
        else if (content.length() > 300)
            Toast.makeText(activity, "当前输入内容过多，请进行调整", Toast.LENGTH_SHORT).show();
        else listener.onTextConfirmed(content);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_site_pattern;
    }

    @Override
    public void loadData() {

    }

    @Override
    public void initView(View v) {
        ipLayout = v.findViewById(R.id.ll_fragment_site_pattern_ip);
        ipEdit = v.findViewById(R.id.edt_fragment_address_pattern_ip);
        confirmButton = v.findViewById(R.id.bt_fragment_site_pattern);
        copyView = v.findViewById(R.id.tv_fragment_site_pattern_copy);
        pasteView = v.findViewById(R.id.tv_fragment_site_pattern_paste);
        httpView = v.findViewById(R.id.tv_fragment_site_pattern_http);
        httpsView = v.findViewById(R.id.tv_fragment_site_pattern_https);
        clearView = v.findViewById(R.id.img_fragment_site_pattern_clear);
        bindClickListeners();
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.tv_fragment_site_pattern_http:
                //将edittext文本内容置为http通信协议种类
                ipEdit.setText("http://");
                break;
            case R.id.tv_fragment_site_pattern_https:
                //将edittext文本内容置为https通信协议种类
                ipEdit.setText("https://");
                break;
            case R.id.tv_fragment_site_pattern_copy:
                copyToClipboard();
                break;
            case R.id.tv_fragment_site_pattern_paste:
                pasteFromClipboard();
                break;
            case R.id.bt_fragment_site_pattern:
                submit();
                break;
            case R.id.img_fragment_site_pattern_clear:
                ipEdit.setText("");
                break;
        }

    }

    @Override
    public String getContent() {
        return ipEdit.getText().toString();
    }

    @Override
    public boolean isValid() {
        String content = getContent();
        return (!TextUtils.isEmpty(content))&&content.length() <= 300;
    }
}
