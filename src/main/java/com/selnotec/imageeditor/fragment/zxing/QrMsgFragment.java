/*
 * Shows the QR code's message text and forwards taps on the modify button to an optional
 * ModifyListener. loadData fills the text from mQRCodeOption.msg and setMessage replaces it; both
 * use msgView, so initView must have run first.
 */
package com.selnotec.imageeditor.fragment.zxing;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnotec.imageeditor.R;

public class QrMsgFragment extends BaseQrcodeFragment implements View.OnClickListener {

    private TextView msgView;
    private ImageView modifyButton;
    private ModifyListener modifyListener;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_qrcode_msg;
    }

    @Override
    public void loadData() {
        msgView.setText(qrCodeConfig.mQRCodeOption.msg);
    }

    @Override
    public void initView(View rootView) {
        msgView = rootView.findViewById(R.id.tv_fragment_qrcode_msg);
        modifyButton = rootView.findViewById(R.id.img_fragment_qrcode_msg_modify);
        modifyButton.setOnClickListener(this);
    }

    @Override
    public boolean isLazyLoad() {
        return true;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.img_fragment_qrcode_msg_modify) {
            // With no listener set, the tap does nothing.
            if (modifyListener != null) {
                modifyListener.onModify();
            }
        }
    }

    public void setModifyListener(ModifyListener modifyListener) {
        this.modifyListener = modifyListener;
    }

    /**
     * Changes only the displayed text; the config message is not written here.
     */
    public void setMessage(String msg) {
        msgView.setText(msg);
    }

    public interface ModifyListener {
        void onModify();
    }
}
