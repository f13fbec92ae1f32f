/*
 * Runs the mosaic editing panel. It inflates the panel into a parent view and takes the current
 * bitmap and its on-screen rectangle from a FreedomView. It builds a base or glass mosaic texture
 * from a private copy on one background thread and hands that texture to DrawMosaicViewNew, where
 * the user paints, erases, undoes and redoes. A custom texture can come from the photo album after
 * a storage permission check. On save, an AsyncTask composites the painted result onto the source
 * bitmap and passes the image and its OverlayOperation to the OperateView. bindFreedomView must
 * run before any tool, save or album result is handled, since those paths read the bitmaps it
 * sets.
 */
package com.selnotec.imageeditor.modules.edit.helper;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.modules.edit.operate.OperateView;
import com.selnotec.imageeditor.modules.edit.operate.OverlayOperation;
import com.selnotec.imageeditor.modules.mosaic.DrawMosaicViewNew;
import com.selnotec.imageeditor.modules.mosaic.MosaicBitmapScaler;
import com.selnotec.imageeditor.modules.mosaic.MosaicUtil;
import com.selnotec.imageeditor.util.BitmapUtils;
import com.selnotec.imageeditor.util.CommonUtils;
import com.selnotec.imageeditor.util.GlideImageLoader;
import com.selnotec.imageeditor.views.FreedomView;
import com.cjs.easyphotos.models.album.entity.Photo;

import com.permissionx.guolindev.callback.RequestCallback;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import com.permissionx.guolindev.PermissionX;
import photopicker.PhotoPickerBuilder;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

// 马赛克模块：管理马赛克类型选择、撤销重做和最终合成
public class MosaicHelper implements EditHelper, View.OnClickListener {

    /**
     * Must be the hosting FragmentActivity, since the permission and album paths cast it to
     * FragmentActivity and Activity.
     */
    private Context context;
    private ViewGroup parent;
    private LayoutInflater inflater;
    private View rootView;
    private FreedomView freedomView;
    private DrawMosaicViewNew mosaicView;
    /**
     * Receives the composited bitmap and the recorded operation on save. It may stay null, as
     * every use is guarded; a save then only closes the panel.
     */
    private OperateView editOperation;

    /**
     * backButton and forwardButton use their selected state as an enabled flag. onClick ignores
     * taps while they are unselected, and both the state listener and each undo or redo keep that
     * state in step with the view's history.
     */
    private TextView backButton, forwardButton, freedomButton;
    private ImageView cancelButton, saveButton;

    // 马赛克类型按钮，用于统一处理选中状态
    private ImageView eraserButton, baseButton, glassButton;
    private List<ImageView> toolButtons = new ArrayList<>();
    private SeekBar brushSeekBar;
    /**
     * Bitmap taken from the FreedomView. Save composites onto it and the album path reads its
     * size. It is not recycled here; only the copy in mosaicBitmap is.
     */
    private Bitmap sourceBitmap;

    /**
     * Kept so its positive button can be restyled after show().
     */
    private AlertDialog permissionDialog;

    /**
     * Guards addView and removeView so repeated show or hide calls neither add the panel twice nor
     * remove it when it is absent.
     */
    private boolean attached = false;
    private int viewWidth, viewHeight;

    /**
     * Immutable ARGB_8888 copy of sourceBitmap that the mosaic textures are built from. hide
     * recycles it and sets it to null, so a fresh copy exists only after bindFreedomView runs
     * again.
     */
    private Bitmap mosaicBitmap;

    /**
     * Inflates and wires the panel at once but does not attach it; attaching waits for show.
     */
    public MosaicHelper(Context context, ViewGroup parent) {
        this.context = context;
        this.parent = parent;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initViews();
        setup();
    }

    private void initViews() {
        // Inflated with attachToRoot false so the parent's layout params apply, while show decides
        // when the view is added.
        rootView = inflater.inflate(R.layout.fragment_mosaic, parent, false);
        cancelButton = rootView.findViewById(R.id.img_fragment_mosaic_cancel);
        backButton = rootView.findViewById(R.id.tv_fragment_mosaic_back);
        forwardButton = rootView.findViewById(R.id.tv_fragment_mosaic_forward);
        saveButton = rootView.findViewById(R.id.img_fragment_mosaic_save);
        eraserButton = rootView.findViewById(R.id.img_fragment_mosaic_eraser);
        baseButton = rootView.findViewById(R.id.img_fragment_mosaic_base);
        glassButton = rootView.findViewById(R.id.img_fragment_mosaic_glass);
        freedomButton = rootView.findViewById(R.id.tv_fragment_mosaic_freedom);
        mosaicView = rootView.findViewById(R.id.mosaic_fragment_mosaic);
        brushSeekBar = rootView.findViewById(R.id.sb_fragment_mosaic);

        // Only the three mosaic type buttons join the group. The freedom button is left out, so
        // clearToolSelection never changes its state.
        toolButtons.add(eraserButton);
        toolButtons.add(baseButton);
        toolButtons.add(glassButton);

        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        eraserButton.setOnClickListener(this);
        baseButton.setOnClickListener(this);
        glassButton.setOnClickListener(this);
        freedomButton.setOnClickListener(this);

        brushSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress goes straight through as the brush width, so the seek bar's range is
                // the brush width range.
                mosaicView.setMosaicBrushWidth(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void setup() {
    }

    @Override
    public void show() {
        if (!attached) {
            parent.addView(rootView);
            attached = true;
        }
        // Shows the shared editing view along with the panel; hide resets it in turn.
        if (null != editOperation) {
            editOperation.show();
        }
        // 默认显示
        clearToolSelection();
        // Only the button state is set here. The base texture itself is built by bindFreedomView
        // or by a tap on the base button.
        baseButton.setSelected(true);
    }

    public void clearToolSelection() {
        // Unselects every type button so exactly one can be marked afterwards. The freedom path
        // calls it on its own, leaving none selected while an album texture is in use.
        for (ImageView button : toolButtons) {
            button.setSelected(false);
        }
    }

    @Override
    public void hide() {
        if (attached) {
            parent.removeView(rootView);
            attached = false;
        }
        if (null != editOperation) {
            editOperation.reset();
        }
        // The working copy is freed on every hide, including cancel and save, to release its
        // memory. It is freed on the thread that builds the textures, after any build still
        // reading it.
        if (null != mosaicBitmap && !mosaicBitmap.isRecycled()) {
            // The local reference lets the field be cleared right away while the queued task still
            // holds the bitmap.
            final Bitmap used = mosaicBitmap;
            Schedulers.single().scheduleDirect(new Runnable() {
                @Override
                public void run() {
                    used.recycle();
                }
            });
            mosaicBitmap = null;
        }
    }

    // 获取照片回调
    public void onPhotoPicked(int requestCode, int resultCode, Intent data) {
        // Request code 3 matches start(3) in requestStoragePermission. The host must forward its
        // activity result here.
        if (resultCode == Activity.RESULT_OK && requestCode == 3) {
            ArrayList<Photo> resultPhotos = data.getParcelableArrayListExtra("keyOfEasyPhotosResult");
            if (null != resultPhotos && null != resultPhotos.get(0)) {
                Photo photo = resultPhotos.get(0);
                // The picked image is scaled to the source bitmap's width and height so the
                // texture has the dimensions of the image being edited.
                int sourceWidth = sourceBitmap.getWidth();
                int sourceHeight = sourceBitmap.getHeight();
                Bitmap bitmap = BitmapUtils.decodeFileBitmap(photo.path);
                mosaicView.setMosaicResource(MosaicBitmapScaler.scale(bitmap, sourceWidth, sourceHeight));
            } else {
                Toast.makeText(context, "请选择图片", Toast.LENGTH_LONG).show();
            }
        }
    }

    // 绑定自由画布，取其当前 Bitmap 作为编辑图
    public void bindFreedomView(FreedomView view) {
        this.freedomView = view;
        // The bitmap and rectangle are read once here. Later changes to the FreedomView are not
        // seen until it is bound again.
        sourceBitmap = freedomView.getBitmap();
        RectF rectF = freedomView.getRectF();
        // Maps the bitmap's rectangle through the view matrix in place, so the mosaic view draws
        // the base image where it appears on screen.
        freedomView.getMatrix().mapRect(rectF);
        mosaicView.setBaseBitmap(sourceBitmap, rectF);
        // The copy is what hide recycles, so sourceBitmap stays usable for compositing.
        mosaicBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, false);
        // Mode 0 builds the base texture, which matches the base button selected below.
        applyMosaicAsync(mosaicBitmap, 0);
        mosaicView.setOnStateChangeListener(new DrawMosaicViewNew.OnStateChangeListener() {
            @Override
            public void onStateChanged(boolean canUndo, boolean canRedo) {
                backButton.setSelected(canUndo);
                forwardButton.setSelected(canRedo);
            }
        });
        // 设置初始大小
        int brushWidth = 30;
        // setProgress reaches setMosaicBrushWidth through the seek bar listener, but only when 30
        // differs from the current progress.
        brushSeekBar.setProgress(brushWidth);
        baseButton.setSelected(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_fragment_mosaic_cancel:
                // Cancel resets the mosaic view before closing, and nothing is composited or
                // recorded.
                mosaicView.reset();
                hide();
                break;
            case R.id.tv_fragment_mosaic_back:
                if (!backButton.isSelected()) {
                    return;
                }
                mosaicView.undo();
                // Both buttons are refreshed after each step, because an undo can make redo
                // possible and can empty the undo history.
                backButton.setSelected(mosaicView.canUndo());
                forwardButton.setSelected(mosaicView.canRedo());
                break;
            case R.id.tv_fragment_mosaic_forward:
                if (!forwardButton.isSelected()) {
                    return;
                }
                mosaicView.redo();
                backButton.setSelected(mosaicView.canUndo());
                forwardButton.setSelected(mosaicView.canRedo());
                break;
            case R.id.img_fragment_mosaic_eraser:
                clearToolSelection();
                eraserButton.setSelected(true);
                // The eraser changes only the drawing mode; the current texture is kept.
                mosaicView.setEraserMode();
                break;
            case R.id.img_fragment_mosaic_base:
                clearToolSelection();
                baseButton.setSelected(true);
                // Each tap rebuilds the texture from the working copy on the background thread.
                // The view keeps the old texture until the new one arrives.
                applyMosaicAsync(mosaicBitmap, 0);
                break;
            case R.id.img_fragment_mosaic_glass:
                clearToolSelection();
                glassButton.setSelected(true);
                applyMosaicAsync(mosaicBitmap, 1);
                break;
            case R.id.img_fragment_mosaic_save:
                // With no strokes painted, the panel closes without compositing, so no operation
                // is added to the history.
                if (mosaicView.getMosaicCount() == 0) {
                    hide();
                    return;
                }
                // Compositing runs off the main thread, and the task closes the panel when it
                // finishes.
                new MosaicSaveTask().execute();
                break;
            case R.id.tv_fragment_mosaic_freedom:
                clearToolSelection();
                // Leads to the album picker, whose result comes back through onPhotoPicked.
                requestStoragePermission();
                break;
        }
    }

    // 异步生成马赛克图：0 为基础马赛克，其余为毛玻璃
    private void applyMosaicAsync(final Bitmap bitmap, final int mode) {
        // The bitmap argument is captured now, so clearing mosaicBitmap in hide does not change a
        // build that is already queued.
        Observable.create(new ObservableOnSubscribe<Integer>() {
                    @Override
                    public void subscribe(ObservableEmitter<Integer> emitter) throws Exception {
                        emitter.onNext(mode);
                    }
                })
                .map(new Function<Integer, Bitmap>() {
                    @Override
                    public Bitmap apply(Integer mosaicMode) throws Exception {
                        //耗时操作
                        if (mosaicMode == 0) {
                            return MosaicUtil.createBaseMosaic(bitmap);
                        } else {
                            return MosaicUtil.createGlassMosaic(bitmap);
                        }
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.single())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) throws Exception {
                        //执行数据
                        mosaicView.setMosaicResource(bitmap);
                    }
                });


    }

    private void requestStoragePermission() {
        // Before Android 6.0 permissions are granted at install, so the picker opens directly.
        if (CommonUtils.isMarshmallowOrLater()) {
            // Only the write permission is checked. When it is missing, the dialog explains the
            // need before both read and write are requested.
            int granted = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (granted != PackageManager.PERMISSION_GRANTED) {
                permissionDialog = new AlertDialog.Builder(context)
                        .setTitle("温馨提示")
                        .setMessage("需要允许读写手机存储权限(读写设备上的照片及文件)")
                        .setCancelable(false)
                        .setPositiveButton(context.getString(R.string.iknow), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Casts context to FragmentActivity, which PermissionX needs to
                                // host the request.
                                PermissionX.init((FragmentActivity) context).permissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                        .request(new RequestCallback() {
                                            @Override
                                            public void onResult(boolean allGranted,
                                                                 List<String> grantedList,
                                                                 List<String> deniedList) {
                                                // The album opens only when every requested
                                                // permission is granted; otherwise a toast explains
                                                // the refusal.
                                                if (allGranted) {
                                                    // Opens a single-photo album with the puzzle and
                                                    // clean menus off. Request code 3 is what
                                                    // onPhotoPicked checks.
                                                    PhotoPickerBuilder.createAlbum((Activity) context,
                                                            false, false, GlideImageLoader.getInstance())
                                                            .setFileProviderAuthority("com.example.imageeditor.fileprovider")
                                                            .setCount(1)
                                                            .setPuzzleMenu(false)
                                                            .setCleanMenu(false)
                                                            .start(3);
                                                } else { // 权限没全开
                                                    Toast.makeText(context, context.getString(R.string.nedd_read_storage), Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        });
                            }
                        }).show();
                // Dialog buttons exist only after show(), so the styling follows the show call.
                permissionDialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextSize(18);
                permissionDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(ContextCompat.getColor(context, R.color.dialogSureBg));
            } else { // 权限已全部授权
                PhotoPickerBuilder.createAlbum((Activity) context,
                        false, false, GlideImageLoader.getInstance())
                        .setFileProviderAuthority("com.example.imageeditor.fileprovider")
                        .setCount(1)
                        .setPuzzleMenu(false)
                        .setCleanMenu(false)
                        .start(3);
            }
        } else {
            PhotoPickerBuilder.createAlbum((Activity) context,
                false, false, GlideImageLoader.getInstance())
                .setFileProviderAuthority("com.example.imageeditor.fileprovider")
                .setCount(1)
                .setPuzzleMenu(false)
                .setCleanMenu(false)
                .start(3);
        }
    }

    /**
     * Inner class, so it reads the helper's views and bitmaps directly.
     */
    public class MosaicSaveTask extends AsyncTask<Void, Void, Bitmap> {
        private Bitmap cacheBitmap;
        /**
         * Stored so onPostExecute can record the same operation that produced the result.
         */
        private OverlayOperation mosaicOperation;

        @Override
        public Bitmap doInBackground(Void... voids) {
            // OverlayOperation is built from the mosaic view's cache bitmap together with the
            // FreedomView size and matrix. It is then applied to sourceBitmap to produce the
            // composited image.
            cacheBitmap = mosaicView.getCacheBitmap();
            mosaicOperation = new OverlayOperation(cacheBitmap,
                freedomView.getWidth(),
                freedomView.getHeight(),
                freedomView.getMatrix());
            return mosaicOperation.process(sourceBitmap);
        }

        @Override
        public void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            // A null result or a missing editOperation skips the update, but the panel still
            // closes.
            if (null != result && null != editOperation) {
                editOperation.setBitmap(result);
                editOperation.addOperation(mosaicOperation); // 记录马赛克操作
            }
            // hide also recycles the working copy, after any texture build still queued.
            hide();
        }
    }

    /**
     * Optional; set it before show so the editing view is shown and reset along with the panel.
     */
    public void setEditOperation(OperateView editOperation) {
        this.editOperation = editOperation;
    }
}
