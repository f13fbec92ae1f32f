/*
 * Hosts the image editor screen: it gets a working bitmap, shows it in freedomView with a mixView
 * sticker layer above it, and lets the user open one tool at a time from the function bar. Each
 * tool helper is built on its first use and given a listener. Its show() records the helper as
 * currentOperation and sets mode, and its reset() returns mode to STATE_NORMAL. Its setBitmap()
 * replaces the shared bitmap field, and its addOperation() records edits in operateManager. The
 * "type" extra picks the flow: load a file, edit a copy of the shared "sticker" bitmap, load a
 * file and pass it on, or start from a blank canvas. Saving either returns a result, starts a
 * follow-up editor, or goes through the compression screen and then writes a file.
 */
package com.selnotec.imageeditor.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.selnotec.imageeditor.MainApplication;
import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.adapter.TextureAdapter;
import com.selnotec.imageeditor.modules.edit.helper.BeautyHelper;
import com.selnotec.imageeditor.modules.edit.helper.CropHelper;
import com.selnotec.imageeditor.modules.edit.helper.CutoutPanel;
import com.selnotec.imageeditor.modules.edit.helper.EditHelper;
import com.selnotec.imageeditor.modules.edit.helper.FilterEditHelper;
import com.selnotec.imageeditor.modules.edit.helper.GpuImageEditHelper;
import com.selnotec.imageeditor.modules.edit.helper.IncreaseHelper;
import com.selnotec.imageeditor.modules.edit.helper.MirrorHelper;
import com.selnotec.imageeditor.modules.edit.helper.MosaicHelper;
import com.selnotec.imageeditor.modules.edit.helper.PaintPanel;
import com.selnotec.imageeditor.modules.edit.helper.ReplaceHelper;
import com.selnotec.imageeditor.modules.edit.helper.RotatePanel;
import com.selnotec.imageeditor.modules.edit.helper.StickerToolsPanel;
import com.selnotec.imageeditor.modules.edit.helper.TextStickerDialog;
import com.selnotec.imageeditor.modules.edit.helper.TextureEditHelper;
import com.selnotec.imageeditor.modules.edit.operate.ImageOperation;
import com.selnotec.imageeditor.modules.edit.operate.OperateView;
import com.selnotec.imageeditor.modules.edit.operate.OperationManager;
import com.selnotec.imageeditor.modules.edit.operate.OverlayOperation;
import com.selnotec.imageeditor.util.AppDirectory;
import com.selnotec.imageeditor.util.BitmapUtils;
import com.selnotec.imageeditor.views.FreedomView;
import com.xinlan.imageeditlibrary.dragon.BitmapCompressBean;
import com.xinlan.imageeditlibrary.dragon.MixView;
import com.xinlan.imageeditlibrary.dragon.StickerItem;
import com.xinlan.imageeditlibrary.dragon.TextStickerOptions;
import com.xinlan.imageeditlibrary.editimage.view.CropImageView;
import com.xinlan.imageeditlibrary.editimage.view.RotateImageView;
import com.xinlan.imageeditlibrary.editimage.view.TextStickerItem;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import repository.ImageRepository;
import event.EventTracker;
import store.ActivityIdStore;

import java.io.File;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Activity that is also the single click listener for the cancel and save texts and every tool
 * tile. It keeps the working bitmap, the current mode and the open tool in fields that all the
 * tool callbacks read and write.
 */
public class EditActivity extends BaseAppActivity implements View.OnClickListener{
    /**
     * Values for the mode field. onClick ignores taps unless mode is STATE_NORMAL, and
     * onBackPressed uses it to decide what to close. The sharpen tile has no value of its own and
     * runs under STATE_CONTRAST.
     */
    public static final int STATE_NORMAL = 0;// 普通状态
    public static final int STATE_TEXTURE = 1;// 贴图
    public static final int STATE_STICKER = 2;// 贴纸
    public static final int STATE_PAINT = 3;// 涂鸦
    public static final int STATE_ROTATE = 4;// 旋转
    public static final int STATE_CROP = 5;// 裁切
    public static final int STATE_BEAUTY = 6;// 美颜
    public static final int STATE_FILTER = 7;// 滤镜
    public static final int STATE_CONTRAST = 8;// 对比度
    public static final int STATE_MOSAIC = 9;// 马塞克
    public static final int STATE_INCREASE = 10;// 增强
    public static final int STATE_CUTOUT = 11;// 抠图
    public static final int STATE_REPLACE = 12;// 替换
    public static final int STATE_MIRROR = 13;// 镜像
    private TextView cancelText;
    private TextView saveText;
    /**
     * Working image shown in freedomView. Tool setBitmap callbacks replace it, and several recycle
     * the previous bitmap first, so no other holder should keep using an old reference after a
     * tool applies.
     */
    private Bitmap bitmap;
    private RelativeLayout functionBar;
    public ConstraintLayout rootLayout;
    /**
     * Non-empty only when the working image was decoded from a file. Saving then hands this path
     * to operateManager.processAndSave instead of the in-memory bitmap. onReplaced sets it back to
     * null.
     */
    private String imagePath;
    /**
     * Size of the bitmap when it was loaded, replaced or created. It is not updated by crop or
     * rotate, so openCompressPage can compute how far the current bitmap has been resized from it.
     */
    private int imageWidth;
    private int imageHeight;
    /**
     * Launch type read from the intent in initData. 0 is a file edit, 1 edits the shared sticker,
     * 2 loads a file and passes it to a type 3 editor, and 3 is a blank canvas.
     */
    private int type;
    private int mode;
    private RelativeLayout blankLayout;
    private FrameLayout frameLayout;
    private FreedomView freedomView;
    private MixView mixView;
    private RotateImageView rotateImageView;
    private CropImageView cropImageView;
    private GPUImageView gpuImageView;
    /**
     * Tool panel that is currently open, set by each listener's show(). onBackPressed hides it and
     * then clears it to null.
     */
    private EditHelper currentOperation;
    /**
     * Records the ImageOperations added by the tools. It is used at save time, and confirmExit
     * uses its count to warn about unsaved work.
     */
    private OperationManager operateManager;
    private RelativeLayout replaceLayout;
    private RelativeLayout rotateLayout;
    private RelativeLayout cropLayout;
    private RelativeLayout mirrorLayout;
    private RelativeLayout filterLayout;
    private RelativeLayout beautyLayout;
    private RelativeLayout contrastLayout;
    private RelativeLayout sharpenLayout;
    private RelativeLayout mosaicLayout;
    private RelativeLayout increaseLayout;
    private RelativeLayout textureLayout;
    private RelativeLayout textLayout;
    private RelativeLayout paintLayout;
    private RelativeLayout cutoutLayout;
    private ReplaceHelper replaceHelper;
    private TextureEditHelper textureHelper;
    private RotatePanel rotateHelper;
    private CutoutPanel cutoutHelper;
    private GpuImageEditHelper contrastHelper;
    private FilterEditHelper filterHelper;
    private BeautyHelper beautyHelper;
    private CropHelper cropHelper;
    private IncreaseHelper increaseHelper;
    private MirrorHelper mirrorHelper;
    private MosaicHelper mosaicHelper;
    private PaintPanel paintHelper;
    private TextStickerDialog textHelper;
    private StickerToolsPanel stickerHelper;

    /**
     * initViews must run before initData, because initData already uses saveText, freedomView,
     * frameLayout and gpuImageView.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        initViews();
        initData();
    }

    /**
     * Frees the sticker layer and the bitmaps this screen owns. The shared "sticker" bitmap is
     * kept for types 1 and 2, since for those flows it carries the result to the next screen.
     */
    @Override public void onDestroy() {
        super.onDestroy();

        if (mixView != null) mixView.release();

        // For type 1, onSaveClicked may have put this very object into the "sticker" slot, because
        // applyStickers returns its input when there are no stickers. Recycling it here would
        // break the caller, so type 1 skips it.
        if (bitmap != null && !bitmap.isRecycled() && type != 1) {
            bitmap.recycle();// 除了贴纸
        }
        // For types 0 and 3 the shared sticker was only used as input (type 3 shows it as the mix
        // bitmap), so it is recycled here. For types 1 and 2 it is the output handed to the next
        // screen.
        Bitmap sticker = (Bitmap) MainApplication.get("sticker");
        if (sticker != null && !sticker.isRecycled() && type != 1 && type != 2) {
            sticker.recycle();
        }
    }

    /**
     * Routes results by request code. Codes 1 to 4, 6 and 7 go to the helper that started the
     * request, and only when that helper exists and the result is RESULT_OK. Code 5 is the
     * compression screen started by openCompressPage.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && replaceHelper != null && requestCode == 1) {
            replaceHelper.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == RESULT_OK && textureHelper != null && requestCode == 2) {
            textureHelper.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == RESULT_OK && mosaicHelper != null && requestCode == 3) {
            mosaicHelper.onPhotoPicked(requestCode, resultCode, data);
        }
        if (resultCode == RESULT_OK && filterHelper != null && requestCode == 4) {
            filterHelper.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == RESULT_OK && requestCode == 5) {
            // The compression screen must return compress_params. Its type bean supplies the file
            // suffix, and the whole bean is passed on to the save call.
            BitmapCompressBean params =
                    (BitmapCompressBean) data.getSerializableExtra("compress_params");
            OverlayOperation operation = null;
            List<StickerItem> bank = mixView.getBank();
            // The file name is the current time in milliseconds plus the chosen suffix, placed in
            // the app photo directory.
            String savePath = AppDirectory.getInstance().getPhotoDir()
                    + File.separator
                    + System.currentTimeMillis()
                    + params.getBitmapCompressTypeBean().getSuffix();
            ProgressDialog processDialog = new ProgressDialog(this);
            processDialog.setMessage("正在处理中..");
            processDialog.show();
            // When mixView holds stickers, they are flattened into one OverlayOperation. It uses
            // freedomView's size and matrix, so the stickers map from screen space onto the image,
            // and it is appended to the recorded operations.
            if (bank != null && bank.size() > 0) {
                operation = new OverlayOperation(mixView.getMixStickerBitmap(), freedomView.getWidth(),
                        freedomView.getHeight(), freedomView.getMatrix());
                operateManager.addOperation(operation);
            }
            // A file-backed image is saved by passing the source path and the recorded operations
            // to processAndSave. An in-memory image (replaced or blank) is saved directly, with
            // the sticker overlay applied here first when one was built.
            if (!TextUtils.isEmpty(imagePath)) {
                operateManager.processAndSave(imagePath, savePath, params,
                        new SaveResultListener(processDialog, savePath));
            } else if (operation != null) {
                operateManager.saveBitmap(operation.process(bitmap), savePath, params,
                        new SaveResultListener(processDialog, savePath));
            } else {
                operateManager.saveBitmap(bitmap, savePath, params,
                        new SaveResultListener(processDialog, savePath));
            }
        }
        if (resultCode == RESULT_OK && stickerHelper != null && requestCode == 6) {
            stickerHelper.onActivityResult(requestCode, resultCode, data);
        }
        if (resultCode == RESULT_OK && textHelper != null && requestCode == 7) {
            textHelper.handleActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Closing order: an open sticker tools panel closes first in texture or text mode. Otherwise
     * any open tool is hidden and currentOperation is cleared. Only in normal mode does back lead
     * to the exit check.
     */
    @Override public void onBackPressed() {
        if (mode == STATE_TEXTURE && stickerHelper != null && stickerHelper.isShown()) {
            stickerHelper.hide();
        } else if (mode == STATE_STICKER && stickerHelper != null && stickerHelper.isShown()) {
            stickerHelper.hide();
        } else if (mode != STATE_NORMAL) {
            currentOperation.hide();
            currentOperation = null;
        } else {
            confirmExit();
        }
    }

    /**
     * Returns at once while a tool is open, so only one tool can be active at a time. Each tool
     * case creates its helper once, hands it the current bitmap or view, and shows it. The bitmap
     * is passed on every open because earlier tools may have replaced it.
     */
    @Override public void onClick(View v) {
        if (mode != STATE_NORMAL) return;
        switch (v.getId()) {
            case R.id.tv_activity_edit_cancel:
                confirmExit();
                break;
            case R.id.tv_activity_edit_save:
                onSaveClicked();
                break;
            case R.id.rl_activity_edit_beauty: {
                if (beautyHelper == null) initBeautyHelper();
                beautyHelper.setBitmap(bitmap);
                beautyHelper.show();
                break;
            }
            case R.id.rl_activity_edit_increase: {
                if (increaseHelper == null) initIncreaseHelper();
                increaseHelper.setBitmap(bitmap);
                increaseHelper.show();
                break;
            }
            case R.id.rl_activity_edit_contrast: {
                if (contrastHelper == null) initContrastHelper();
                contrastHelper.setSourceBitmap(bitmap);
                // Contrast and sharpen share one GpuImageEditHelper and its callbacks. The two
                // tiles differ only in the filter type set before show.
                contrastHelper.setFilterType(3);
                contrastHelper.show();
                break;
            }
            case R.id.rl_activity_edit_sharpen: {
                if (contrastHelper == null) initContrastHelper();
                contrastHelper.setSourceBitmap(bitmap);
                contrastHelper.setFilterType(4);
                contrastHelper.show();
                break;
            }
            case R.id.rl_activity_edit_mosaic:
                if (mosaicHelper == null) initMosaicHelper();
                mosaicHelper.bindFreedomView(freedomView);
                mosaicHelper.show();
                break;
            case R.id.rl_activity_edit_cutout:
                if (cutoutHelper == null) initCutoutHelper();
                cutoutHelper.attach(freedomView);
                cutoutHelper.show();
                break;
            case R.id.rl_activity_edit_filter:
                if (filterHelper == null) initFilterHelper();
                filterHelper.setSourceBitmap(bitmap);
                filterHelper.show();
                break;
            case R.id.rl_activity_edit_crop:
                if (cropHelper == null) initCropHelper();
                cropHelper.setSource(cropImageView, bitmap);
                cropHelper.show();
                break;
            case R.id.rl_activity_edit_mirror:
                // Unlike the other tools, the mirror helper and its listener are rebuilt on every
                // click instead of being reused.
                initMirrorHelper();
                mirrorHelper.setOriginalBitmap(bitmap);
                mirrorHelper.show();
                break;
            case R.id.rl_activity_edit_text:
                if (textHelper == null) initTextHelper();
                // The text dialog is reset before it is shown here, for a new sticker. Editing an
                // existing text sticker goes through onEditSticker, which binds that sticker's
                // options instead.
                textHelper.reset();
                textHelper.show();
                break;
            case R.id.rl_activity_edit_texture:
                if (textureHelper == null) initTextureHelper();
                textureHelper.setBitmap(bitmap);
                textureHelper.show();
                break;
            case R.id.rl_activity_edit_paint:
                if (paintHelper == null) initPaintHelper();
                paintHelper.setFreedomView(freedomView);
                paintHelper.show();
                break;
            case R.id.rl_activity_edit_replace:
                if (replaceHelper == null) initReplaceHelper();
                replaceHelper.setBitmap(bitmap);
                replaceHelper.show();
                break;
            case R.id.rl_activity_edit_rotate:
                if (rotateHelper == null) initRotateHelper();
                rotateHelper.setImage(rotateImageView, bitmap);
                rotateHelper.show();
                break;
            default:
                break;
        }
    }

    /**
     * Replacement arrives in one of two forms. A picked file path starts a fresh id set, drops
     * recorded operations and reloads the image; div2 chooses between a sampled and a full decode.
     * A ready bitmap in onReplaced becomes the working image directly.
     */
    private void initReplaceHelper() {
        replaceHelper = new ReplaceHelper(this, rootLayout);
        replaceHelper.setListener(new ReplaceHelper.ReplaceListener() {
            @Override public void onImagePicked(String path, boolean div2) {
                // An empty path is ignored, leaving the current image and the recorded operations
                // as they were.
                if (!TextUtils.isEmpty(path)) {
                    int[] ids = ActivityIdStore.createIds();
                    ActivityIdStore.save(EditActivity.this,ids);
                    operateManager.clearOperations();
                    imagePath = path;
                    loadImage(imagePath,div2);
                }
            }
            @Override public void onReplaced(Bitmap newBitmap) {
                // Clearing imagePath makes a later save use the in-memory bitmap, because the
                // recorded operations no longer match any file.
                imagePath = null;
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                operateManager.clearOperations();
                int[] ids = ActivityIdStore.getIds();
                ActivityIdStore.save(EditActivity.this,ids);
                bitmap = newBitmap;
                // setReset(true) before setBitmap is also used after crop, rotate and file loads.
                // Each of those changes the image size, not just its pixels.
                freedomView.setReset(true);
                freedomView.setBitmap(bitmap);
                imageWidth = bitmap.getWidth();
                imageHeight = bitmap.getHeight();
            }
            @Override public void onCancel() {
                mode = STATE_NORMAL;
                setOperating(false);
            }
            @Override public void show() {
                currentOperation = replaceHelper;
                mode = STATE_REPLACE;
                setOperating(true);
            }
        });
    }

    /**
     * Beauty hides the sticker layer while it is open and shows it again in reset. Its setBitmap
     * swaps in the result without recycling the previous bitmap.
     */
    private void initBeautyHelper() {
        beautyHelper = new BeautyHelper(this, rootLayout);
        beautyHelper.setListener(new OperateView() {
            @Override
            public void reset() {
                mode = STATE_NORMAL;
                setOperating(false);
                mixView.setVisibility(View.VISIBLE);
            }

            @Override
            public void addOperation(ImageOperation operation) {
                operateManager.addOperation(operation);
            }

            @Override
            public void setBitmap(Bitmap newBitmap) {
                bitmap = newBitmap;
                freedomView.setBitmap(bitmap);
            }

            @Override
            public void show() {
                currentOperation = beautyHelper;
                mode = STATE_BEAUTY;
                setOperating(true);
                mixView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Crop overlays cropImageView on the image using freedomView's display rect and matrix, so the
     * crop frame lines up with what is shown. freedomView stops taking touches so that drags reach
     * the crop view.
     */
    private void initCropHelper() {
        cropHelper = new CropHelper(this, rootLayout);
        cropHelper.setListener(new CropHelper.CropListener() {
            @Override public void reset() {
                freedomView.setCanTouch(true);
                cropImageView.setVisibility(View.GONE);
                mode = STATE_NORMAL;
                setOperating(false);
                mixView.setVisibility(View.VISIBLE);
            }

            @Override public void addOperation(ImageOperation operation) {
                operateManager.addOperation(operation);
            }

            // The cropped result usually has a new size, so the old bitmap is recycled and
            // freedomView is told to reset before it gets the new one.
            @Override public void setBitmap(Bitmap newBitmap) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmap = newBitmap;
                freedomView.setReset(true);
                freedomView.setBitmap(bitmap);
            }

            // A ratio choice rebuilds the crop rect inside the current image rect. The rect is
            // read again from freedomView each time.
            @Override public void onCropRatio(float ratio) {
                cropImageView.setCropRatio(freedomView.getRectF(), ratio);
            }

            @Override public void show() {
                currentOperation = cropHelper;
                cropImageView.setVisibility(View.VISIBLE);
                mode = STATE_CROP;
                setOperating(true);
                freedomView.setCanTouch(false);
                cropImageView.setCropRect(freedomView.getRectF());
                cropImageView.setMatrix(freedomView.getMatrix());
                mixView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Cutout hides both the image and the sticker layer while it runs and shows them again in
     * reset. Neither callback calls setOperating.
     */
    private void initCutoutHelper() {
        cutoutHelper = new CutoutPanel(this, rootLayout);
        cutoutHelper.setOperator(new OperateView() {
            @Override
            public void reset() {
                mixView.setVisibility(View.VISIBLE);
                freedomView.setVisibility(View.VISIBLE);
                mode = STATE_NORMAL;
            }

            @Override
            public void addOperation(ImageOperation operation) {
                operateManager.addOperation(operation);
            }

            @Override
            public void setBitmap(Bitmap newBitmap) {
                bitmap = newBitmap;
                freedomView.setBitmap(bitmap);
            }

            @Override
            public void show() {
                currentOperation = cutoutHelper;
                mode = STATE_CUTOUT;
                mixView.setVisibility(View.GONE);
                freedomView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Filter previews run on gpuImageView. show() loads the current bitmap into it with
     * CENTER_INSIDE, and setAdjustable shows or hides the preview. setProgress ignores its value
     * and just re-renders with the filter already set.
     */
    private void initFilterHelper() {
        filterHelper = new FilterEditHelper(this, rootLayout);
        filterHelper.setCallback(new FilterEditHelper.FilterCallback() {
            @Override public void reset() {
                mode = STATE_NORMAL;
                setOperating(false);
                mixView.setVisibility(View.VISIBLE);
                gpuImageView.setVisibility(View.GONE);
            }

            @Override public void addFilter(GPUImageFilter filter) {
                gpuImageView.setFilter(filter);
            }

            @Override public void addOperation(ImageOperation operation) {
                operateManager.addOperation(operation);
            }

            @Override public void setProgress(int progress) {
                gpuImageView.requestRender();
            }

            @Override public void setBitmap(Bitmap newBitmap) {
                bitmap = newBitmap;
                freedomView.setBitmap(newBitmap);
            }

            @Override public void setAdjustable(boolean adjustable) {
                if (adjustable) {
                    gpuImageView.setVisibility(View.VISIBLE);
                } else {
                    gpuImageView.setVisibility(View.GONE);
                }
            }

            @Override public void show() {
                currentOperation = filterHelper;
                mode = STATE_FILTER;
                setOperating(true);
                mixView.setVisibility(View.GONE);
                gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
                gpuImageView.setImage(bitmap);
            }
        });
        // The filter list is set up only after the callback is attached, and only once, because
        // the helper itself is created once.
        filterHelper.setupFilterList();
    }

    /**
     * Contrast and sharpen preview on gpuImageView. Unlike the filter tool, it is made visible as
     * soon as the panel opens. The sticker layer stays visible here.
     */
    private void initContrastHelper() {
        contrastHelper = new GpuImageEditHelper(this, rootLayout);
        contrastHelper.setCallback(new GpuImageEditHelper.GpuImageCallback() {
            @Override public void reset() {
                mode = STATE_NORMAL;
                setOperating(false);
                gpuImageView.setVisibility(View.GONE);
            }

            @Override public void addFilter(GPUImageFilter filter) {
                gpuImageView.setFilter(filter);
            }

            @Override public void setProgress(int progress) {
                gpuImageView.requestRender();
            }

            @Override public void addOperation(ImageOperation operation) {
                operateManager.addOperation(operation);
            }

            @Override public void setBitmap(Bitmap newBitmap) {
                // Recycles the old bitmap before taking the filtered result, so the filter's
                // source must not be used after this call.
                bitmap.recycle();
                bitmap = newBitmap;
                freedomView.setBitmap(bitmap);
            }

            @Override public void show() {
                currentOperation = contrastHelper;
                gpuImageView.setVisibility(View.VISIBLE);
                gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
                gpuImageView.setImage(bitmap);
                mode = STATE_CONTRAST;
                setOperating(true);
            }
        });
    }

    /**
     * Textures do not change the working bitmap. A selected texture is set as mixView's mix
     * bitmap, so the operation and bitmap callbacks are left empty on purpose.
     */
    private void initTextureHelper() {
        textureHelper = new TextureEditHelper(this, rootLayout);
        textureHelper.setOperation(new OperateView() {
            @Override
            public void reset() {
                setOperating(false);
                mode = STATE_NORMAL;
            }

            @Override
            public void addOperation(ImageOperation operation) {

            }

            @Override
            public void setBitmap(Bitmap newBitmap) {

            }

            @Override
            public void show() {
                currentOperation = textureHelper;
                mode = STATE_TEXTURE;
                setOperating(true);
            }
        });
        textureHelper.setListener(new TextureAdapter.OnTextureSelectedListener() {
            @Override
            public void onBitmapSelected(Bitmap texture) {
                mixView.setMixBitmap(texture);
            }
        });
    }

    /**
     * Mirror hides the sticker layer while open but does not call setOperating, so the function
     * bar is not swapped out.
     */
    private void initMirrorHelper() {
        mirrorHelper = new MirrorHelper(this, rootLayout);
        mirrorHelper.setOperation(new OperateView() {
            @Override
            public void reset() {
                mode = STATE_NORMAL;
                mixView.setVisibility(View.VISIBLE);
            }

            @Override
            public void addOperation(ImageOperation operation) {
                operateManager.addOperation(operation);
            }

            @Override
            public void setBitmap(Bitmap newBitmap) {
                bitmap = newBitmap;
                freedomView.setBitmap(bitmap);
            }

            @Override
            public void show() {
                mixView.setVisibility(View.GONE);
                currentOperation = mirrorHelper;
                mode = STATE_MIRROR;
            }
        });
    }

    /**
     * Mosaic draws over freedomView, so that view stops handling touches from show() until reset.
     */
    private void initMosaicHelper() {
        mosaicHelper = new MosaicHelper(this, rootLayout);
        mosaicHelper.setEditOperation(new OperateView() {
            @Override
            public void reset() {
                mode = STATE_NORMAL;
                setOperating(false);
                freedomView.setCanTouch(true);
            }

            @Override
            public void addOperation(ImageOperation operation) {
                operateManager.addOperation(operation);
            }

            @Override
            public void setBitmap(Bitmap newBitmap) {
                // A null result leaves the current bitmap untouched. Otherwise the old bitmap is
                // recycled before it is replaced.
                if (newBitmap == null) return;
                bitmap.recycle();
                bitmap = newBitmap;
                freedomView.setBitmap(bitmap);
            }

            @Override
            public void show() {
                currentOperation = mosaicHelper;
                mode = STATE_MOSAIC;
                setOperating(true);
                freedomView.setCanTouch(false);
            }
        });
    }

    /**
     * Painting also draws over freedomView with its touches turned off. The old bitmap is recycled
     * only if it is still live.
     */
    private void initPaintHelper() {
        paintHelper = new PaintPanel(this, rootLayout);
        paintHelper.setListener(new PaintPanel.PaintPanelListener() {
            @Override public void reset() {
                mixView.setVisibility(View.VISIBLE);
                mode = STATE_NORMAL;
                freedomView.setCanTouch(true);
            }

            @Override public void addOperation(ImageOperation operation) {
                operateManager.addOperation(operation);
            }

            @Override public void setBitmap(Bitmap newBitmap) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmap = newBitmap;
                freedomView.setBitmap(bitmap);
            }

            @Override
            public void show() {
                mixView.setVisibility(View.GONE);
                currentOperation = paintHelper;
                mode = STATE_PAINT;
                freedomView.setCanTouch(false);
            }
        });
    }

    /**
     * Rotation is previewed on rotateImageView in place of freedomView. onRotate forwards each
     * angle to that view only, and the working bitmap changes only when setBitmap receives the
     * result.
     */
    private void initRotateHelper() {
        rotateHelper = new RotatePanel(this, rootLayout);
        rotateHelper.setListener(new RotatePanel.RotateListener() {
            @Override public void reset() {
                setOperating(false);
                mode = STATE_NORMAL;
                freedomView.setVisibility(View.VISIBLE);
                rotateImageView.setVisibility(View.GONE);
                mixView.setVisibility(View.VISIBLE);
            }

            @Override public void onRotate(int rotate) {
                rotateImageView.rotate(rotate);
            }

            @Override public void addOperation(ImageOperation operation) {
                operateManager.addOperation(operation);
            }

            // After applying the rotated bitmap, the listener resets the panel's rotation and
            // hides the panel itself. Hiding closes the tool without a separate cancel.
            @Override public void setBitmap(Bitmap newBitmap) {
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                bitmap = newBitmap;
                freedomView.setReset(true);
                freedomView.setBitmap(bitmap);
                rotateHelper.resetRotation();
                rotateHelper.hide();
            }

            @Override public void show() {
                setOperating(true);
                currentOperation = rotateHelper;
                mode = STATE_ROTATE;
                rotateImageView.setVisibility(View.VISIBLE);
                rotateImageView.setSource(bitmap, freedomView.getRectF());
                freedomView.setVisibility(View.GONE);
                mixView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Text stickers are not drawn into the bitmap here. onSave adds them to mixView and update
     * redraws it, and they are flattened with the other stickers at save time, so the operation
     * and bitmap callbacks do nothing.
     */
    private void initTextHelper() {
        textHelper = new TextStickerDialog(this, rootLayout);
        textHelper.setListener(new TextStickerDialog.TextStickerEditListener() {
            @Override public void reset() {
                mode = STATE_NORMAL;
                setOperating(false);
                mixView.setVisibility(View.VISIBLE);
            }

            @Override public void addOperation(ImageOperation operation) {
            }

            @Override public void setBitmap(Bitmap newBitmap) {
            }

            @Override public void show() {
                currentOperation = textHelper;
                mode = STATE_STICKER;
                setOperating(true);
                mixView.setVisibility(View.GONE);
            }

            @Override public void update() {
                mixView.invalidate();
            }

            @Override public void onSave(TextStickerOptions option) {
                mixView.addTextSticker(option);
            }
        });
    }

    /**
     * Increase hides both freedomView and mixView while its panel is open and shows them again in
     * reset.
     */
    private void initIncreaseHelper() {
        increaseHelper = new IncreaseHelper(this, rootLayout);
        increaseHelper.setOperation(new OperateView() {
            @Override public void reset() {
                mode = STATE_NORMAL;
                setOperating(false);
                freedomView.setVisibility(View.VISIBLE);
                mixView.setVisibility(View.VISIBLE);
            }

            @Override public void addOperation(ImageOperation operation) {
                operateManager.addOperation(operation);
            }

            @Override public void setBitmap(Bitmap newBitmap) {
                bitmap = newBitmap;
                freedomView.setBitmap(bitmap);
            }

            @Override public void show() {
                currentOperation = increaseHelper;
                mode = STATE_INCREASE;
                setOperating(true);
                freedomView.setVisibility(View.GONE);
                mixView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Passes either the source file path or the in-memory size to the compression screen, plus the
     * ratio of the current bitmap to its loaded size. For example, 1000x800 cropped to 500x400
     * gives width_ratio 0.5 and height_ratio 0.5. The result comes back as request code 5.
     */
    private void openCompressPage() {
        Intent intent = new Intent(this, CompressParamsActivity.class);
        if (!TextUtils.isEmpty(imagePath)) {
            intent.putExtra("is_local_file", true);
            intent.putExtra("image_path", imagePath);
        } else {
            intent.putExtra("is_local_file", false);
            intent.putExtra("width", bitmap.getWidth());
            intent.putExtra("height", bitmap.getHeight());
        }
        intent.putExtra("width_ratio", bitmap.getWidth() * 1.0f / imageWidth);
        intent.putExtra("height_ratio", bitmap.getHeight() * 1.0f / imageHeight);
        startActivityForResult(intent, 5);
    }

    /**
     * Types 0 and 3 save through the compression screen. Type 1 flattens its stickers into the
     * shared slot and returns RESULT_OK to the caller. Type 2 hands the current bitmap through the
     * slot to a new type 3 editor with the same ids.
     */
    private void onSaveClicked() {
        if (type == 0 || type == 3) {
            openCompressPage();
        } else if (type == 1) {
            Bitmap newBitmap = applyStickers(bitmap);
            MainApplication.put("sticker", newBitmap);
            setResult(RESULT_OK, getIntent());
            finish();
        } else {
            MainApplication.put("sticker", bitmap);
            // Nulling the field stops onDestroy from recycling the bitmap that the type 3 screen
            // will read from the shared slot.
            bitmap = null;
            Intent intent = new Intent(this, EditActivity.class);
            intent.putExtra("type", 3);
            intent.putExtra("ids", ActivityIdStore.getIds());
            startActivity(intent);
            finish();
        }
    }

    /**
     * Returns the input unchanged when mixView has no stickers. Otherwise it returns a new bitmap
     * with the stickers drawn on, mapped through freedomView's size and matrix.
     */
    public Bitmap applyStickers(Bitmap bitmap) {
        List<StickerItem> bank = mixView.getBank();
        if (bank != null && bank.size() > 0) {
            bitmap = new OverlayOperation(mixView.getMixStickerBitmap(), freedomView.getWidth(),
                    freedomView.getHeight(), freedomView.getMatrix()).process(bitmap);
        }
        return bitmap;
    }

    /**
     * A sticker left in the shared slot by a type 2 screen is shown as the mix bitmap over the new
     * canvas. The canvas bitmap is built on an io thread and set on the main thread, and its size
     * also becomes imageWidth and imageHeight.
     */
    public void createBlankCanvas(final int width, final int height, final int color) {
        Bitmap lastSticker = (Bitmap) MainApplication.get("sticker");
        if (lastSticker != null && !lastSticker.isRecycled()) {
            mixView.setMixBitmap(lastSticker);
        }
        Observable.just(0)
                .map(new Function<Object, Bitmap>() {
                    @Override
                    public Bitmap apply(Object o) throws Exception {
                        Bitmap canvasBitmap = null;
                        // A positive size gives a canvas of that size filled with the colour.
                        // Otherwise it uses half of frameLayout, for example a 1080x1600 frame
                        // gives 540x800, and the colour is not drawn. frameLayout must already be
                        // laid out, which is why initData posts this call.
                        if (width > 0 && height > 0) {
                            canvasBitmap = Bitmap.createBitmap(
                                    width, height, Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(canvasBitmap);
                            canvas.drawColor(color);
                            canvas.save();
                        } else {
                            canvasBitmap = Bitmap.createBitmap(frameLayout.getWidth() / 2,
                                    frameLayout.getHeight() / 2,
                                    Bitmap.Config.ARGB_8888);
                        }
                        return canvasBitmap;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap newBitmap) throws Exception {
                        bitmap = newBitmap;
                        freedomView.setBitmap(newBitmap);
                        imageWidth = bitmap.getWidth();
                        imageHeight = bitmap.getHeight();
                    }
                });
    }

    /**
     * Reads the launch type and ids and starts loading the image for that type. File loads are
     * asynchronous, so bitmap stays null until loadImage delivers.
     */
    public void initData() {
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        Intent intent = getIntent();
        type = intent.getIntExtra("type", 0);
        ActivityIdStore.save(this, intent.getIntArrayExtra("ids"));
        if (type == 0) {
            imagePath = intent.getStringExtra("image_path");
            loadImage(imagePath, true);
        } else if (type == 1) {
            // Type 1 edits a copy of the bitmap in the shared "sticker" slot, which must already be
            // set when the screen opens; a cancel leaves the caller's sticker as it was.
            bitmap = ((Bitmap) MainApplication.get("sticker")).copy(Bitmap.Config.ARGB_8888, true);
            freedomView.setBitmap(bitmap);
            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();
        } else if (type == 2) {
            saveText.setText("下一步");
            imagePath = intent.getStringExtra("image_path");
            loadImage(imagePath, true);
        } else if (type == 3) {
            // Posted so that frameLayout has its measured size when createBlankCanvas may fall
            // back to it.
            frameLayout.post(new Runnable() {
                @Override
                public void run() {
                    int width = intent.getIntExtra("width", 0);
                    int height = intent.getIntExtra("height", 0);
                    int color = intent.getIntExtra("color", 0);
                    createBlankCanvas(width, height, color);
                }
            });
        }
        operateManager = new OperationManager();
        // The GPU preview stays hidden until the filter, contrast or sharpen tool shows it.
        gpuImageView.setVisibility(View.GONE);
    }

    /**
     * Looks up every view and routes all tool tiles to onClick. A tap on a sticker opens a single
     * StickerToolsPanel, created once and then rebound to the tapped sticker, with a fresh
     * listener each time.
     */
    public void initViews() {
        rootLayout = findViewById(R.id.root_activity_edit);
        functionBar = findViewById(R.id.rl_activity_edit_function);
        freedomView = findViewById(R.id.img_activity_edit);
        cancelText = findViewById(R.id.tv_activity_edit_cancel);
        saveText = findViewById(R.id.tv_activity_edit_save);
        mixView = findViewById(R.id.mix_activity_edit);
        blankLayout = findViewById(R.id.rl_activity_edit_blank);
        rotateImageView = findViewById(R.id.rotate_activity_edit);
        cropImageView = findViewById(R.id.crop_activity_edit);
        gpuImageView = findViewById(R.id.gpu_activity_edit);
        frameLayout = findViewById(R.id.frameLayout);

        replaceLayout = findViewById(R.id.rl_activity_edit_replace);
        rotateLayout = findViewById(R.id.rl_activity_edit_rotate);
        cropLayout = findViewById(R.id.rl_activity_edit_crop);
        mirrorLayout = findViewById(R.id.rl_activity_edit_mirror);
        filterLayout = findViewById(R.id.rl_activity_edit_filter);
        textureLayout = findViewById(R.id.rl_activity_edit_texture);
        textLayout = findViewById(R.id.rl_activity_edit_text);
        paintLayout = findViewById(R.id.rl_activity_edit_paint);
        mosaicLayout = findViewById(R.id.rl_activity_edit_mosaic);
        beautyLayout = findViewById(R.id.rl_activity_edit_beauty);
        increaseLayout = findViewById(R.id.rl_activity_edit_increase);
        contrastLayout = findViewById(R.id.rl_activity_edit_contrast);
        sharpenLayout = findViewById(R.id.rl_activity_edit_sharpen);
        cutoutLayout = findViewById(R.id.rl_activity_edit_cutout);

        cancelText.setOnClickListener(this);
        saveText.setOnClickListener(this);
        replaceLayout.setOnClickListener(this);
        textureLayout.setOnClickListener(this);
        paintLayout.setOnClickListener(this);
        textLayout.setOnClickListener(this);
        rotateLayout.setOnClickListener(this);
        cropLayout.setOnClickListener(this);
        beautyLayout.setOnClickListener(this);
        filterLayout.setOnClickListener(this);
        increaseLayout.setOnClickListener(this);
        contrastLayout.setOnClickListener(this);
        sharpenLayout.setOnClickListener(this);
        mosaicLayout.setOnClickListener(this);
        cutoutLayout.setOnClickListener(this);
        mirrorLayout.setOnClickListener(this);

        mixView.setOnItemClick(new MixView.OnItemClickListener() {
            @Override
            public void onItemClick(StickerItem sticker) {
                if (stickerHelper == null) {
                    stickerHelper = new StickerToolsPanel(EditActivity.this, rootLayout);
                }
                stickerHelper.bindSticker(sticker);
                // text stickers are only editable when editing a sticker image
                boolean editable = (sticker.getType() == 0 && type == 1);
                stickerHelper.setEditVisible(editable);
                stickerHelper.setListener(new StickerToolsPanel.StickerToolsListener() {
                    @Override
                    public void onStickerAdded() {
                        mixView.invalidate();
                    }

                    @Override
                    public void onConfirm() {
                        mixView.invalidate();
                    }

                    @Override public void onEditSticker(StickerItem sticker) {
                        // The tapped sticker is cast to TextStickerItem, and its options are
                        // loaded into the text dialog for editing. This relies on textHelper
                        // having been created earlier through the text tile.
                        textHelper.bindOptionBean(((TextStickerItem)sticker).getOptions());
                        textHelper.show();
                    }
                });
                stickerHelper.show();
            }

            @Override
            public void onBlankClick() {
                // A tap on empty space closes the sticker tools panel if it was ever created.
                if (stickerHelper != null) stickerHelper.hide();
            }
        });
    }

    /**
     * Emits the sampled flag, decodes on an io thread and handles the result on the main thread. A
     * sampled decode targets half the screen size, for example 540x1170 on a 1080x2340 display,
     * while the unsampled path decodes the full file.
     */
    public void loadImage(final String path, final boolean sampled) {
        Observable.create(new ObservableOnSubscribe<Boolean>() {
            @Override public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                emitter.onNext(sampled);
            }
        })
                .map(new Function<Boolean, Bitmap>() {
                    @Override
                    public Bitmap apply(Boolean isSampled) throws Exception {
                        if (isSampled) {
                            DisplayMetrics metrics = getResources().getDisplayMetrics();
                            return BitmapUtils.decodeSampledBitmap(path, metrics.widthPixels / 2,
                                    metrics.heightPixels / 2);
                        } else {
                            return BitmapUtils.decodeFileBitmap(path);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer<Bitmap>() {
                    @Override public void accept(Bitmap newBitmap) throws Exception {
                        // A null decode and a thrown error both end the screen, each with its own
                        // toast message.
                        if (newBitmap == null) {
                            Toast.makeText(EditActivity.this, "图片地址出错", Toast.LENGTH_SHORT).show();
                            finish();
                            return;
                        }
                        if (bitmap != null && !bitmap.isRecycled()) {
                            bitmap.recycle();
                        }
                        bitmap = newBitmap;
                        // Posted so that freedomView is laid out before it gets the bitmap. The
                        // size fields below are set at once from the bitmap, before the post runs.
                        freedomView.post(new Runnable() {
                            @Override public void run() {
                                freedomView.setReset(true);
                                freedomView.setBitmap(bitmap);
                                // A type 2 launch opens cutout automatically. The click is posted
                                // again so it runs after the image is set, and it goes through
                                // onClick, so it only works while mode is still normal.
                                if (type == 2) {
                                    cutoutLayout.post(new Runnable() {
                                        @Override public void run() {
                                            cutoutLayout.performClick();
                                        }
                                    });
                                }
                            }
                        });
                        imageWidth = bitmap.getWidth();
                        imageHeight = bitmap.getHeight();
                    }
                }, new Consumer<Throwable>() {
                    @Override public void accept(Throwable throwable) throws Exception {
                        Toast.makeText(EditActivity.this, "文件损坏", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
    }

    /**
     * Swaps the function bar for the blank layout while a tool is open, and back again when it
     * closes.
     */
    public void setOperating(boolean operating) {
        if (operating) {
            functionBar.setVisibility(View.GONE);
            blankLayout.setVisibility(View.VISIBLE);
        } else {
            functionBar.setVisibility(View.VISIBLE);
            blankLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for confirmation only if mixView holds stickers or operations are recorded. Otherwise
     * it finishes straight away.
     */
    public void confirmExit() {
        List<StickerItem> bank = mixView.getBank();
        if ((bank != null && bank.size() > 0) || operateManager.getOperationCount() > 0) {
            AlertDialog dialog = new AlertDialog.Builder(EditActivity.this).setTitle("退出")
                    .setMessage("编辑尚未保存，确定要离开吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create();
            dialog.show();
        } else {
            finish();
        }
    }

    /**
     * Receives the result of the save that was started for request code 5. On success it registers
     * the file, opens the viewer screen and closes the editor. On failure it only dismisses the
     * progress dialog, so the user stays on this screen.
     */
    class SaveResultListener implements Consumer<Boolean> {
        ProgressDialog progressDialog;
        String savedPath;

        SaveResultListener(ProgressDialog dialog, String path) {
            progressDialog = dialog;
            savedPath = path;
        }

        @Override public void accept(Boolean result) throws Exception {
            progressDialog.dismiss();
            if (result) {
                // The id returned for the newly inserted path is passed to CommonImageActivity
                // together with the path itself.
                int imageId = new ImageRepository().insertImage(savedPath, 0);
                EventTracker.post(1001, null);
                Intent intent = new Intent(EditActivity.this, CommonImageActivity.class);
                intent.putExtra("image_id", imageId);
                intent.putExtra("image_path", savedPath);
                startActivity(intent);
                mixView.release();
                finish();
            }
        }
    }
}
