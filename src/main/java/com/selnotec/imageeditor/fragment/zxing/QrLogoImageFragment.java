/*
 * Edits the logo part of the shared QR code config: the logo image, its width and its frame style.
 * initView binds the views and the choose link. loadData needs those views and an injected config;
 * it attaches the width watcher and the shape listener and selects the no-logo button. A logo is
 * picked through the photo picker (request 201) after whatever storage permission step the Android
 * release needs. handleLogoPick then stores the decoded bitmap, sets style 1 and checks the
 * original button, and every change ends with shapeCallback.onChanged.
 */
package com.selnotec.imageeditor.fragment.zxing;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.util.BitmapUtils;
import com.selnotec.imageeditor.util.ClickListener;
import com.selnotec.imageeditor.util.CommonUtils;
import com.selnotec.imageeditor.util.GlideImageLoader;
import com.cjs.easyphotos.models.album.entity.Photo;

import java.util.ArrayList;

import photopicker.PhotoPickerBuilder;

/**
 * 二维码：Logo图像参数
 */
public class QrLogoImageFragment extends BaseQrcodeFragment {

    private TextView styleLabel;
    private RadioGroup logoShapeGroup;
    private RadioButton nullLogoRadio;
    private RadioButton originalLogoRadio;
    private RadioButton borderRadio;
    private RadioButton cornerRadio;
    private EditText logoSizeEdit;
    private TextView chooseText;

    private AlertDialog permissionDialog;
    /**
     * Decoded logo image held by this fragment; it is recycled when a newly picked logo replaces
     * it.
     */
    private Bitmap pickedBitmap;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_qrcode_logo_image;
    }

    @Override
    public void loadData() {
        logoSizeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every keystroke: typing 48 first sets logoWidth to 4 and redraws, then
                // sets it to 48 and redraws again. An empty field is ignored, so clearing it keeps
                // the last width.
                String logoSize = s.toString().trim();
                if (TextUtils.isEmpty(logoSize)) return;

                // Text that is not a plain int, such as a value above 2147483647, makes parseInt
                // throw NumberFormatException.
                qrCodeConfig.mLogoOption.logoWidth = Integer.parseInt(logoSize);
                shapeCallback.onChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        logoShapeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Without a logo bitmap no shape may be chosen: the group is forced back to the
                // no-logo button and no redraw happens. That setChecked re-enters this listener,
                // which returns here again; checking an already checked button does not fire the
                // listener, so the re-entry stops.
                if (qrCodeConfig.mLogoOption.logoBitmap == null) {
                    nullLogoRadio.setChecked(true);
                    return;
                }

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

                switch (checkedId) {
                    case R.id.rb_fragment_qrcode_logo_null:
                        qrCodeConfig.mLogoOption.logoStyle = 0;
                        break;
                    case R.id.rb_fragment_qrcode_logo_original:
                        qrCodeConfig.mLogoOption.logoStyle = 1;
                        break;
                    case R.id.rb_fragment_qrcode_logo_border:
                        qrCodeConfig.mLogoOption.logoStyle = 2;
                        break;
                    case R.id.rb_fragment_qrcode_logo_corner:
                        qrCodeConfig.mLogoOption.logoStyle = 3;
                        break;

                }
                shapeCallback.onChanged();
            }
        });
        // Fires the listener above. With no logo yet, it only re-asserts the no-logo button, but
        // it dereferences qrCodeConfig, so the config must be injected before loadData runs.
        nullLogoRadio.setChecked(true);
    }

    @Override
    public void initView(View rootView) {
        styleLabel = rootView.findViewById(R.id.tv_fragment_qrcode_logo_style);
        logoShapeGroup = rootView.findViewById(R.id.rg_fragment_qrcode_logo_shape);
        nullLogoRadio = rootView.findViewById(R.id.rb_fragment_qrcode_logo_null);
        originalLogoRadio = rootView.findViewById(R.id.rb_fragment_qrcode_logo_original);
        borderRadio = rootView.findViewById(R.id.rb_fragment_qrcode_logo_border);
        cornerRadio = rootView.findViewById(R.id.rb_fragment_qrcode_logo_corner);
        chooseText = rootView.findViewById(R.id.tv_fragment_qrcode_choose);
        logoSizeEdit = rootView.findViewById(R.id.edt_fragment_qrcode_logo_size);

        chooseText.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View view) {
                pickLogoImage();
            }
        });
    }

    //选择Logo图片
    private void pickLogoImage() {
        // On Android R or later the picker needs all-files access, which is granted on a system
        // settings screen. From Marshmallow up to R a runtime request is used, and older releases
        // open the picker directly. Both permission routes use code 105: the settings screen
        // reports through onActivityResult and the runtime request through
        // onRequestPermissionsResult.
        if (CommonUtils.isAndroidROrLater()) {
            if (Environment.isExternalStorageManager()) {
                PhotoPickerBuilder.createAlbum(this, false, false, GlideImageLoader.getInstance())
                        .setFileProviderAuthority("com.example.imageeditor.fileprovider").setCount(1)
                        .setPuzzleMenu(false)
                        .setCleanMenu(false)
                        .start(201);
            } else {
                // The package URI opens the all-files-access page for this app specifically.
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                startActivityForResult(intent, 105);
            }
        } else if (CommonUtils.isMarshmallowOrLater()) {//6.0以上全选所需相关权限
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,}, 105);
            } else {//有权限，直接去选择图片
                PhotoPickerBuilder.createAlbum(this, false, false, GlideImageLoader.getInstance())
                        .setFileProviderAuthority("com.example.imageeditor.fileprovider").setCount(1)
                        .setPuzzleMenu(false)
                        .setCleanMenu(false)
                        .start(201);
            }
        } else {//没有动态权限申请，直接去选择图片
            PhotoPickerBuilder.createAlbum(this, false, false, GlideImageLoader.getInstance())
                    .setFileProviderAuthority("com.example.imageeditor.fileprovider").setCount(1)
                    .setPuzzleMenu(false)
                    .setCleanMenu(false)
                    .start(201);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For code 105 the result code is not checked. On R or later the grant is read again from
        // isExternalStorageManager; below R nothing happens here, since that route reports through
        // onRequestPermissionsResult.
        if (requestCode == 105) {//权限申请返回
            if (CommonUtils.isAndroidROrLater()) {
                if (Environment.isExternalStorageManager()) {
                    PhotoPickerBuilder.createAlbum(this, false, false, GlideImageLoader.getInstance())
                            .setFileProviderAuthority("com.example.imageeditor.fileprovider").setCount(1)
                            .setPuzzleMenu(false)
                            .setCleanMenu(false)
                            .start(201);
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.nedd_read_storage), Toast.LENGTH_LONG).show();
                }
            }
        } else if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == 201) {
            handleLogoPick(data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 105) {
            if (allPermissionsGranted(grantResults)) {
                PhotoPickerBuilder.createAlbum(this, false, false, GlideImageLoader.getInstance())
                        .setFileProviderAuthority("com.example.imageeditor.fileprovider").setCount(1)
                        .setPuzzleMenu(false)
                        .setCleanMenu(false)
                        .start(201);
            } else {
                Toast.makeText(getActivity(), getActivity().getString(R.string.nedd_read_storage), Toast.LENGTH_LONG).show();
            }
        }
    }

    //是否全部权限都已授予
    private boolean allPermissionsGranted(int[] grantResults) {
        // An interrupted request gives an empty result array, which is no grant.
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        // For example, [GRANTED, GRANTED] gives true, [GRANTED, DENIED] returns false inside the
        // loop, and [] skips the loop and gives false.
        return grantResults.length > 0;
    }

    private void handleLogoPick(Intent data) {
        ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
        // Reads the picker's result list under the photo library's result key. Only the first
        // photo is used, since the picker is limited to one.
        if (resultPhotos == null || resultPhotos.get(0) == null) {
            Toast.makeText(getActivity(), "请先选择图片", Toast.LENGTH_LONG).show();
            return;
        }

        Photo selectedPhoto = resultPhotos.get(0);
        // The previous logo is recycled before the next is decoded, so only one decoded logo is
        // held, and the config reference is replaced immediately after.
        if (pickedBitmap != null && !pickedBitmap.isRecycled()) {
            pickedBitmap.recycle();
        }
        pickedBitmap = BitmapUtils.decodeFileBitmap(selectedPhoto.path);
        qrCodeConfig.mLogoOption.logoBitmap = pickedBitmap;
        // Style 1 is set directly. Checking the original button then fires the shape listener,
        // which now passes the bitmap guard, sets style 1 again and redraws, and onChanged below
        // redraws once more.
        qrCodeConfig.mLogoOption.logoStyle = 1;
        originalLogoRadio.setChecked(true);
        shapeCallback.onChanged();
    }
}
