package com.selnotec.imageeditor.fragment.zxing;

import com.selnotec.imageeditor.base.BaseFragment;
import com.selnotec.imageeditor.fragment.QrcodeShapeFragment;
import com.selnotec.imageeditor.modules.zxing.QRCodeConfig;

/**
 * Base for the QR code option tabs; the host injects the shared config and the refresh callback,
 * and subclasses edit the config and then call onChanged.
 */
public abstract class BaseQrcodeFragment extends BaseFragment {

    protected QRCodeConfig qrCodeConfig;
    protected QrcodeShapeFragment.RefreshListener shapeCallback;

    public void setQrCodeConfig(QRCodeConfig qrCodeConfig) {
        this.qrCodeConfig = qrCodeConfig;
    }

    public void setShapeCallback(QrcodeShapeFragment.RefreshListener shapeCallback) {
        this.shapeCallback = shapeCallback;
    }

}
