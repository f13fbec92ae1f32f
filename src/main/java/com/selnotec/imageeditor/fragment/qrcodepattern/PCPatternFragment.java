/*
 * Builds a contact-card style string from name, phone, work and address fields and passes it to
 * the shared listener on confirm. Each field is wrapped in a fixed label and a semicolon, so the
 * output always holds all four labels even when some fields are empty. The non-empty and
 * 300-character checks match isValid.
 */
package com.selnotec.imageeditor.fragment.qrcodepattern;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.selnotec.imageeditor.R;

public class PCPatternFragment extends BasePatternFragment {
    private EditText nameEdit;
    private EditText phoneEdit;
    private EditText workEdit;
    private EditText addressEdit;


    private Button confirmButton;


    @Override
    public int getLayoutId() {
        return R.layout.fragment_pc_pattern;
    }


    @Override
    public void loadData() {

    }


    @Override
    public void initView(View view) {
        nameEdit = view.findViewById(R.id.edt_fragment_pc_pattern_name);
        phoneEdit = view.findViewById(R.id.edt_fragment_pc_pattern_phone);
        workEdit = view.findViewById(R.id.edt_fragment_pc_pattern_work);
        addressEdit = view.findViewById(R.id.edt_fragment_pc_pattern_address);

        confirmButton = view.findViewById(R.id.bt_fragment_pc_pattern);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one of the four fields needs text; the others still appear in the output as
                // empty labelled entries.
                if (hasAnyText(addressEdit,nameEdit,phoneEdit,workEdit)) {
                    String content = getContent();
                    if (content.length() > 300) {
                        Toast.makeText(activity, "当前输入内容过多，请进行调整", Toast.LENGTH_SHORT).show();
                    } else listener.onTextConfirmed(content);
                } else {
                    Toast.makeText(activity, "请填写内容", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    public String getContent() {
        String name = nameEdit.getText().toString();
        String phone = phoneEdit.getText().toString();
        String work = workEdit.getText().toString();
        String address = addressEdit.getText().toString();
        // Each label with its colon and semicolon adds four characters, 16 in total. For example,
        // name Li and phone 123 with the rest empty gives "姓名:Li;电话:123;工作:;地址:;", which is 21
        // characters.
        name = "姓名:" + name + ";";
        phone = "电话:" + phone + ";";
        work = "工作:" + work + ";";
        address = "地址:" + address + ";";
        // Output order is name, phone, work, address, whatever order the fields are checked in.
        return name + phone + work + address;
    }

    @Override
    public boolean isValid() {
        // Because of the 16 label characters, the user's own text may total at most 284
        // characters.
        return hasAnyText(addressEdit,nameEdit,phoneEdit,workEdit) && getContent().length() <= 300;
    }


}
