/*
 * Builds a WIFI: network string from a name, a password and a security type picked from a
 * drop-down list, and passes it to the shared listener on confirm. The protocol TextView both
 * shows the chosen type and toggles the popup. A click while the popup is showing closes it;
 * otherwise a new popup is built around one adapter that is created once and reused. Name and
 * password are escaped before the string is assembled, so length checks apply to the escaped text.
 */
package com.selnotec.imageeditor.fragment.qrcodepattern;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.adapter.WifiProtocolAdapter;
import com.selnotec.imageeditor.popwin.RecyclerPopupWindow;
import com.selnotec.imageeditor.util.DisplayUtils;

public class WifiPatternFragment extends BasePatternFragment {
    private EditText nameEdit;
    private EditText passwordEdit;

    private Button confirmButton;

    private TextView protocolView;
    private WifiProtocolAdapter protocolAdapter;
    private RecyclerPopupWindow<WifiProtocolAdapter.WifiProtocolHolder> protocolPopup;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_wifi_pattern;
    }

    @Override
    public void loadData() {

    }

    @Override
    public void initView(View view) {
        nameEdit = view.findViewById(R.id.edt_fragment_wifi_pattern_name);
        passwordEdit = view.findViewById(R.id.edt_fragment_wifi_pattern_pwd);
        confirmButton = view.findViewById(R.id.bt_fragment_wifi_pattern);
        protocolView = view.findViewById(R.id.tv_fragment_wifi_pattern_protocol);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v){
                // The protocol view's text counts toward the non-empty check, so a chosen security
                // type alone lets confirm proceed.
                if (hasAnyText(nameEdit,passwordEdit,protocolView)) {
                    String content = getContent();
                    if (content.length() > 300) {
                        Toast.makeText(activity, "当前输入内容过多，请进行调整", Toast.LENGTH_SHORT).show();
                    } else listener.onTextConfirmed(content);
                } else {
                    Toast.makeText(activity, "请填写内容", Toast.LENGTH_SHORT).show();
                }
            }
        });
        protocolView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second tap on the protocol view closes the open list instead of stacking
                // another popup.
                if (protocolPopup != null && protocolPopup.isShowing()){
                    protocolPopup.dismiss();
                    return;
                }

                // A new popup is created on each opening, but the adapter below is kept. Its
                // selection callback reads the protocolPopup field at call time, so it dismisses
                // whichever popup is current.
                protocolPopup = new RecyclerPopupWindow<>(activity);
                if (protocolAdapter == null) {
                    protocolAdapter = new WifiProtocolAdapter(activity);
                    protocolAdapter.setListener(new WifiProtocolAdapter.OnProtocolSelectedListener() {
                        @Override
                        public void onProtocolSelected(String protocol) {
                            protocolView.setText(protocol);
                            protocolPopup.dismiss();
                        }
                    });
                }
                protocolPopup.setAdapter(protocolAdapter);
                // The width follows the protocol view so the list lines up under it; the height is
                // fixed at 150 dp converted to pixels.
                protocolPopup.setSize(protocolView.getWidth(), DisplayUtils.dpToPx(150));
                protocolPopup.showAsDropDown(protocolView);
            }
        });

    }

    @Override
    public String getContent() {
        // Backslash, semicolon, comma, quote and colon in the name and password are escaped with
        // a backslash, as scanners read the WIFI: format.
        String name = nameEdit.getText().toString().replaceAll("[\\\\;,\":]", "\\\\$0");
        String password = passwordEdit.getText().toString().replaceAll("[\\\\;,\":]", "\\\\$0");
        // The protocol text is used exactly as shown, without escaping.
        String protocol = protocolView.getText().toString();
        protocol = "T:" + protocol + ";";
        password = "P:" + password + ";";
        name = "S:" + name + ";";
        // E.g. name Home, password 123, protocol WPA gives "WIFI:T:WPA;P:123;S:Home;".
        return "WIFI:" + protocol + password + name;
    }

    @Override
    public boolean isValid() {
        // Applies the same rules as the confirm handler, measured on the escaped length.
        return hasAnyText(nameEdit,passwordEdit,protocolView) && getContent().length() <= 300;
    }


}
