/*
 * Lets the user type any text into one field and passes it unchanged to the shared listener on
 * confirm, provided it is non-empty and at most 300 characters. isValid reports the same two
 * conditions without showing a toast.
 */
package com.selnotec.imageeditor.fragment.qrcodepattern;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.selnotec.imageeditor.R;

public class DefaultPatternFragment extends BasePatternFragment {
    private EditText editText;
    private Button confirmButton;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_default_pattern;
    }


    @Override
    public void loadData() {

    }


    @Override
    public void initView(View view) {
        editText = view.findViewById(R.id.edt_fragment_default_pattern);
        confirmButton = view.findViewById(R.id.bt_fragment_default_pattern);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptiness means zero length, so a field holding only spaces counts as content
                // and is passed on as typed.
                if (hasAnyText(editText)) {
                    String content = getContent();
                    if (content.length() > 300) {
                        Toast.makeText(activity, "当前输入内容过多，请进行调整", Toast.LENGTH_SHORT).show();
                    } else listener.onTextConfirmed(content);
                }else {
                    Toast.makeText(activity, "请填写内容", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    public String getContent() {
        // Returns the raw text with no trimming or changes.
        return editText.getText().toString();
    }

    @Override
    public boolean isValid() {
        return hasAnyText(editText) && getContent().length() <= 300;
    }


}
