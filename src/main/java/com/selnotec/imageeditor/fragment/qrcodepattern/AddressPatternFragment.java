/*
 * Collects an address as four free-text fields (province, city, area, detail) and hands their
 * plain concatenation to the shared listener when the confirm button passes its checks. initView
 * must run before getContent or isValid, because both read the EditText fields it looks up. The
 * click handler and isValid apply the same two rules.
 */
package com.selnotec.imageeditor.fragment.qrcodepattern;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.selnotec.imageeditor.R;

public class AddressPatternFragment extends BasePatternFragment {
    private EditText provinceEdit;
    private EditText cityEdit;
    private EditText areaEdit;
    private EditText detailEdit;

    private Button confirmButton;



    @Override
    public int getLayoutId() {
        return R.layout.fragment_address_pattern;
    }

    @Override
    public void loadData() {

    }

    @Override
    public void initView(View view) {
        provinceEdit = view.findViewById(R.id.edt_fragment_address_pattern_province);
        cityEdit = view.findViewById(R.id.edt_fragment_address_pattern_city);
        areaEdit = view.findViewById(R.id.edt_fragment_address_pattern_area);
        detailEdit = view.findViewById(R.id.edt_fragment_address_pattern_detail);
        confirmButton = view.findViewById(R.id.bt_fragment_address_pattern);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At least one of the four fields must be non-empty; a single filled field is
                // enough.
                if (hasAnyText(provinceEdit,cityEdit,areaEdit,detailEdit)) {
                    String content = getContent();
                    // The 300-character cap is measured on the joined string, so four 80-character
                    // fields (320 in total) are rejected even though each one is short.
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
        // Fields are joined with no separator in province, city, area, detail order, and empty
        // fields simply vanish: "A", "", "C", "D" gives "ACD".
        return provinceEdit.getText().toString() + cityEdit.getText().toString() + areaEdit.getText().toString() + detailEdit.getText().toString();
    }

    @Override
    public boolean isValid() {
        return hasAnyText(provinceEdit,cityEdit,areaEdit,detailEdit) && getContent().length() <= 300;
    }


}
