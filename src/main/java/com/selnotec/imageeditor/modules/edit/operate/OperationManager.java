/*
 * Keeps an ordered list of ImageOperation steps and writes edited images to files on an RxJava io
 * thread, delivering the save result to the caller's Consumer on the Android main thread.
 * processAndSave decodes the source file, runs every step in the order it was added, stretches the
 * result to the size in BitmapCompressBean and saves it with that bean's format and quality.
 * saveBitmap does the last two of these for a bitmap already in memory. Both paths recycle the
 * bitmap they render from.
 */
package com.selnotec.imageeditor.modules.edit.operate;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import com.xinlan.imageeditlibrary.dragon.BitmapCompressBean;

import com.selnotec.imageeditor.util.BitmapUtils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

/**
 * 操作管理器：收集所有操作，离屏应用所有 ImageOperation，再渲染到目标输出画布。
 */
public class OperationManager {
    /**
     * Steps run in insertion order and each one's output is the next one's input, so a crop added
     * before a flip gives a different result from the reverse order.
     */
    private List<ImageOperation> operations = new ArrayList<>();

    public void addOperation(ImageOperation operation) {
        operations.add(operation);
    }

    public void clearOperations() {
        operations.clear();
    }

    /**
     * The passed bitmap is recycled by renderToSize, so the caller must not draw or reuse src once
     * this call starts.
     */
    public void saveBitmap(Bitmap src, String path, BitmapCompressBean mCompressBean, Consumer<Boolean> subscriber) {
        Observable
                .create(new ObservableOnSubscribe<Bitmap>() {
                    @Override
                    public void subscribe(ObservableEmitter<Bitmap> emitter) throws Exception {
                        emitter.onNext(src);
                    }
                })
                .map(new Function<Bitmap, Boolean>() {
                    @Override
                    public Boolean apply(Bitmap bitmap) throws Exception {
                        bitmap = renderToSize(bitmap, mCompressBean);
                        return saveToFile(bitmap, path, mCompressBean);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        e.printStackTrace();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public void processAndSave(String srcPath, String path, BitmapCompressBean mCompressBean, Consumer<Boolean> subscriber) {
        Observable
                .create(new ObservableOnSubscribe<String>() {
                    @Override
                    public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                        emitter.onNext(srcPath);
                    }
                })
                .map(new Function<String, Bitmap>() {

                    @Override
                    public Bitmap apply(String s) throws Exception {
                        Bitmap bitmap = BitmapUtils.decodeFileBitmap(srcPath);
                        // Each step may return a new bitmap or the same one, and steps such as
                        // CropOperation recycle the one they received, so only the latest value is
                        // kept.
                        for (ImageOperation operation : operations) {
                            bitmap = operation.process(bitmap);
                            if (bitmap == null || bitmap.isRecycled()) {
                                // A null or recycled result stops the chain: the exception skips
                                // the save and reaches doOnError, which prints its stack trace.
                                throw new Exception("bitmap==null|| bitmap.isRecycled()");
                            }
                        }
                        return bitmap;
                    }
                })
                .map(new Function<Bitmap, Boolean>() {
                    @Override
                    public Boolean apply(Bitmap bitmap) throws Exception {
                        bitmap = renderToSize(bitmap, mCompressBean);
                        return saveToFile(bitmap, path, mCompressBean);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        e.printStackTrace();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public int getOperationCount() {
        return operations.size();
    }

    /**
     * 保存到文件
     */
    public Boolean saveToFile(Bitmap bitmap, String path, BitmapCompressBean mCompressBean) {
        int quality = mCompressBean.getQuality();
        Bitmap.CompressFormat format = mCompressBean.getBitmapCompressTypeBean().getFormat();
        return BitmapUtils.saveBitmap(path, bitmap, format, quality);
    }

    /**
     * 将 bitmap 渲染到指定大小，并回收输入
     */
    public Bitmap renderToSize(Bitmap bitmap, BitmapCompressBean mCompressBean) {
        // The output has exactly the bean's width and height and the source is stretched to fill
        // it, so a 4000x3000 bitmap rendered to 1080x1080 loses its aspect ratio.
        Bitmap result = Bitmap.createBitmap(mCompressBean.getWidth(), mCompressBean.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        RectF dst = new RectF(0, 0, result.getWidth(), result.getHeight());
        if (bitmap != null && !bitmap.isRecycled()) {
            canvas.drawBitmap(bitmap, null, dst, null);
        }
        canvas.save();
        // The input is released here; only the returned bitmap is valid afterwards.
        bitmap.recycle();
        return result;
    }
}
