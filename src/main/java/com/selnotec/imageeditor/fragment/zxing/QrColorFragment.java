/*
 * Edits the colour settings of a shared QR code config: foreground, background colour or
 * background image, gradient colour and style, and the inner and outer detect colours. Row taps go
 * through onClick either to a ColorPickerDialog, whose choice comes back through onColorSelected
 * tagged with an int type, or to the photo picker, whose result arrives in onActivityResult under
 * request code 200. Each handler writes the new value into qrCodeConfig, repaints the matching
 * swatch and calls shapeCallback.onChanged so the host can redraw. The config and callback must be
 * injected through the base setters before the user taps anything.
 */
package com.selnotec.imageeditor.fragment.zxing;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.permissionx.guolindev.PermissionX;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.popwin.ColorPickerDialog;
import com.selnotec.imageeditor.util.BitmapUtils;
import com.selnotec.imageeditor.util.CommonUtils;
import com.selnotec.imageeditor.util.GlideImageLoader;
import com.selnotec.imageeditor.views.ColorView;
import com.cjs.easyphotos.models.album.entity.Photo;

import com.permissionx.guolindev.callback.RequestCallback;

import java.util.ArrayList;
import java.util.List;

import photopicker.PhotoPickerBuilder;

/**
 * 二维码：颜色参数
 */
public class QrColorFragment extends BaseQrcodeFragment implements View.OnClickListener, ColorPickerDialog.OnColorSelectedListener {

    /**
     * Swatches showing each setting's colour; only this fragment's handlers repaint them, and
     * nothing copies the config's colours into them when the view is created.
     */
    private ColorView precolorView;//渲染前景色
    private ColorView bgColorView;//背景色
    private ColorView gradientView;//渐变色
    private ColorView detectOuterView;//识别外边颜色
    private ColorView detectInnerView;//识别内框颜色

    private RelativeLayout precolorLayout;
    private RelativeLayout gradientLayout;
    private RelativeLayout detectOuterLayout;
    private RelativeLayout bgColorLayout;
    private RelativeLayout bgImageLayout;
    private RelativeLayout detectInnerLayout;

    private RadioGroup gradientGroup;
    private RadioButton nullGradientRadio;
    private RadioButton ovalGradientRadio;

    /**
     * Bitmap decoded from the last picked background image, kept so that it can be recycled when a
     * new image replaces it.
     */
    private Bitmap pickedBitmap;
    private AlertDialog permissionDialog;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_qrcode_color;
    }

    @Override
    public void loadData() {

    }

    @Override
    public void initView(View rootView) {
        precolorView = rootView.findViewById(R.id.view_fragment_qrcode_style_precolor);
        bgColorView = rootView.findViewById(R.id.view_fragment_qrcode_style_bgcolor);
        gradientView = rootView.findViewById(R.id.view_fragment_qrcode_style_gradient);
        detectOuterView = rootView.findViewById(R.id.view_fragment_qrcode_style_detect_outer);
        detectInnerView = rootView.findViewById(R.id.view_fragment_qrcode_style_detect_inner);

        precolorLayout = rootView.findViewById(R.id.rl_qrcode_color_precolor);
        gradientLayout = rootView.findViewById(R.id.rl_qrcode_color_gradient);
        detectOuterLayout = rootView.findViewById(R.id.rl_qrcode_color_detect_outer);
        bgColorLayout = rootView.findViewById(R.id.rl_qrcode_color_bgcolor);
        bgImageLayout = rootView.findViewById(R.id.rl_qrcode_color_bgimage);
        detectInnerLayout = rootView.findViewById(R.id.rl_qrcode_color_detect_inner);

        gradientGroup = rootView.findViewById(R.id.rg_fragment_qrcode_gradient);
        nullGradientRadio = rootView.findViewById(R.id.rb_fragment_qrcode_gradient_null);
        ovalGradientRadio = rootView.findViewById(R.id.rb_fragment_qrcode_gradient_oval);

        precolorLayout.setOnClickListener(this);
        gradientLayout.setOnClickListener(this);
        detectOuterLayout.setOnClickListener(this);
        bgColorLayout.setOnClickListener(this);
        bgImageLayout.setOnClickListener(this);
        detectInnerLayout.setOnClickListener(this);

        gradientGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Walks every child of the group and casts it, so the gradient group may only
                // contain RadioButton children.
                for (int i = 0; i < group.getChildCount(); i++) {
                    RadioButton radioButton = (RadioButton) group.getChildAt(i);
                    if (radioButton.getId() == checkedId) {
                        //修改字体样式
                        radioButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    } else {
                        //修改字体样式
                        radioButton.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    }
                }

                // Until the host injects both config and callback, only the label styling runs.
                // This is the path taken if the initial setChecked below fires before injection.
                if (shapeCallback == null || qrCodeConfig == null) return;
                switch (checkedId) {
                    // Choosing no gradient also resets the gradient colour and its swatch to
                    // black, so a later switch to a gradient style starts from black rather than
                    // the last picked colour.
                    case R.id.rb_fragment_qrcode_gradient_null:
                        qrCodeConfig.mQRCodeOption.gradientStyle = 0;
                        qrCodeConfig.mQRCodeOption.gradientColor = Color.BLACK;
                        gradientView.setBackgroundColor(Color.BLACK);
                        break;
                    case R.id.rb_fragment_qrcode_gradient_oval:
                        qrCodeConfig.mQRCodeOption.gradientStyle = 1;
                        break;
                    case R.id.rb_fragment_qrcode_gradient_horizontal:
                        qrCodeConfig.mQRCodeOption.gradientStyle = 2;
                        break;
                    case R.id.rb_fragment_qrcode_gradient_vertical:
                        qrCodeConfig.mQRCodeOption.gradientStyle = 3;
                        break;
                    // Positive maps to 5 and negetive to 4, the reverse of the order in which the
                    // cases appear.
                    case R.id.rb_fragment_qrcode_gradient_positive:
                        qrCodeConfig.mQRCodeOption.gradientStyle = 5;
                        break;
                    case R.id.rb_fragment_qrcode_gradient_negetive:
                        qrCodeConfig.mQRCodeOption.gradientStyle = 4;
                        break;
                }
                shapeCallback.onChanged();
            }
        });
        // Checking the no-gradient button fires the listener above. With the config already
        // injected, this resets gradientStyle to 0 and the colour to black and triggers a redraw;
        // otherwise only the bold label is set.
        nullGradientRadio.setChecked(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only confirmed results of the background picker started with code 200 are handled, so a
        // cancelled pick leaves the config untouched.
        if (requestCode != 200 || resultCode != Activity.RESULT_OK) return;

        ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
        if (resultPhotos == null || resultPhotos.get(0) == null) {
            Toast.makeText(getActivity(), "请先选择图片", Toast.LENGTH_LONG).show();
            return;
        }

        Photo selectedPhoto = resultPhotos.get(0);
        // The old bitmap is recycled before the new decode, and the config's bgBitmap reference to
        // it is replaced right after.
        if (pickedBitmap != null && !pickedBitmap.isRecycled()) {
            pickedBitmap.recycle();
        }
        pickedBitmap = BitmapUtils.decodeFileBitmap(selectedPhoto.path);
        qrCodeConfig.mQRCodeOption.bgBitmap = pickedBitmap;
        shapeCallback.onChanged();
    }

    @Override
    public void onClick(View view) {
        // Each branch seeds the picker from qrCodeConfig, so the config must be injected before
        // any tap. The first argument is the type code that onColorSelected switches on: 0
        // foreground, 1 background, 2 inner detect colour, 3 outer detect colour, 4 gradient.
        switch (view.getId()) {
            case R.id.rl_qrcode_color_precolor:
                showColorPicker(0, qrCodeConfig.mQRCodeOption.qrColor);
                break;
            case R.id.rl_qrcode_color_bgcolor:
                showColorPicker(1, qrCodeConfig.mQRCodeOption.bgColor);
                break;
            case R.id.rl_qrcode_color_gradient:
                showColorPicker(4, qrCodeConfig.mQRCodeOption.gradientColor);
                break;
            case R.id.rl_qrcode_color_detect_outer:
                showColorPicker(3, qrCodeConfig.mDetectOption.detectOuterColor);
                break;
            case R.id.rl_qrcode_color_bgimage:
                pickBackgroundImage();
                break;
            case R.id.rl_qrcode_color_detect_inner:
                showColorPicker(2, qrCodeConfig.mDetectOption.detectInnerColor);
                break;
        }
    }

    //选择背景图片
    private void pickBackgroundImage() {
        // Every path ends in the same picker call. On Marshmallow or later without write
        // permission, a non-cancelable explanation dialog comes first, and its button starts the
        // permission request.
        if (CommonUtils.isMarshmallowOrLater()) {//6.0以上全选所需相关权限
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                permissionDialog = new AlertDialog.Builder(getActivity())
                        .setTitle("温馨提示")
                        .setMessage("需要允许读写手机存储权限(读写设备上的照片及文件)").setCancelable(false)
                        .setPositiveButton(getActivity().getString(R.string.iknow), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // PermissionX asks for both read and write storage, while the
                                // check above looks only at write. The picker opens only when the
                                // callback's granted flag is true.
                                PermissionX.init(QrColorFragment.this)
                                        .permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        .request(new RequestCallback() {
                                            @Override
                                            public void onResult(boolean granted, List<String> grantedList, List<String> deniedList) {
                                                if (granted) {
                                                    // All three picker launches use one photo, no puzzle
                                                    // or clean menu, and request code 200, which
                                                    // onActivityResult filters on, so change them
                                                    // together.
                                                    PhotoPickerBuilder.createAlbum(QrColorFragment.this, false, false, GlideImageLoader.getInstance())
                                                            .setFileProviderAuthority("com.example.imageeditor.fileprovider").setCount(1)
                                                            .setPuzzleMenu(false)
                                                            .setCleanMenu(false)
                                                            .start(200);
                                                } else {
                                                    Toast.makeText(getActivity(), getActivity().getString(R.string.nedd_read_storage), Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        });
                            }
                        }).show();
                // The dialog's buttons exist only after show(), so the positive button can only be
                // styled after that call.
                permissionDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(18);
                permissionDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(getActivity(), R.color.dialogSureBg));
            } else {//有权限，直接去选择图片
                PhotoPickerBuilder.createAlbum(this, false, false, GlideImageLoader.getInstance())
                        .setFileProviderAuthority("com.example.imageeditor.fileprovider").setCount(1)
                        .setPuzzleMenu(false)
                        .setCleanMenu(false)
                        .start(200);
            }
        } else {//没有动态权限申请，直接去选择图片
            PhotoPickerBuilder.createAlbum(QrColorFragment.this, false, false, GlideImageLoader.getInstance())
                    .setFileProviderAuthority("com.example.imageeditor.fileprovider").setCount(1)
                    .setPuzzleMenu(false)
                    .setCleanMenu(false)
                    .start(200);
        }
    }

    //选择颜色
    private void showColorPicker(int type, int color) {
        // A new dialog is built per tap, seeded with the setting's current colour. The type given
        // to setCallback comes back unchanged in onColorSelected, so one listener serves all five
        // settings.
        ColorPickerDialog picker = new ColorPickerDialog(activity);
        picker.setSelectedColor(color);
        picker.setCallback(type, QrColorFragment.this);
        picker.show();
    }

    @Override
    public void onColorSelected(int type, int color) {
        switch (type) {
            case 0://渲染前景色
                qrCodeConfig.mQRCodeOption.qrColor = color;
                precolorView.setBackgroundColor(color);
                break;
            case 1://背景色
                qrCodeConfig.mQRCodeOption.bgColor = color;
                // Picking a plain background colour drops the background image from the config.
                // pickedBitmap is still held and is recycled only when another image is picked.
                qrCodeConfig.mQRCodeOption.bgBitmap = null;
                bgColorView.setBackgroundColor(color);

                break;
            case 2://定位符内框颜色
                qrCodeConfig.mDetectOption.detectInnerColor = color;
                detectInnerView.setBackgroundColor(color);
                break;
            case 3://定位符外框颜色
                qrCodeConfig.mDetectOption.detectOuterColor = color;
                detectOuterView.setBackgroundColor(color);
                break;
            case 4://渐变色
                qrCodeConfig.mQRCodeOption.gradientColor = color;
                // A picked gradient colour also forces style 1. Checking the oval button then
                // fires the group listener, which sets style 1 again and calls onChanged, so the
                // redraw below runs a second time when oval was not already checked.
                qrCodeConfig.mQRCodeOption.gradientStyle = 1;

                gradientView.setBackgroundColor(color);
                ovalGradientRadio.setChecked(true);
                break;
            default:
                // Only the five type codes that onClick passes to showColorPicker reach here; any
                // other value is rejected.
                throw new IllegalStateException("Unexpected value: " + type);
        }
        shapeCallback.onChanged();
    }
}
