/*
 * Panel for one of two GPU adjustments chosen by setFilterType: 3 builds a contrast filter, 4 a
 * sharpen filter, and the title is set to match. show() attaches the panel, sets the filter to 50
 * and installs it in the editor's GPU view; bar moves then adjust it live. Save hands the source,
 * type and bar value to GpuFilterUtils on an io thread. If the panel is still showing, the result
 * becomes the new source, an EffectOperation is recorded and the panel hides. setCallback,
 * setSourceBitmap and setFilterType must precede show().
 */
package com.selnotec.imageeditor.modules.edit.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.modules.edit.operate.EffectOperation;
import com.selnotec.imageeditor.modules.edit.operate.ImageOperation;
import com.selnotec.imageeditor.util.GPUImageFilterTools;
import com.selnotec.imageeditor.util.GpuFilterUtils;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;

/**
 * Contrast (type 3) and sharpen (type 4) of GpuFilterUtils: a 0..100 bar drives the GPU preview;
 * save renders the source through GpuFilterUtils.applyGpuFilter and records an EffectOperation.
 */
public class GpuImageEditHelper implements EditHelper, View.OnClickListener {

    public interface GpuImageCallback {
        void reset();
        void addFilter(GPUImageFilter filter);
        void setProgress(int progress);
        void addOperation(ImageOperation operation);
        void setBitmap(Bitmap bitmap);
        void show();
    }

    private Context context;
    private ViewGroup container;
    private View rootView;
    private TextView titleText;
    private SeekBar valueBar;
    private boolean isShowing;

    private GpuImageCallback callback;
    private GPUImageFilterTools.FilterAdjuster adjuster;
    private GPUImageFilter filter;
    private Bitmap source;
    /**
     * Kept so that save passes the same type code to GpuFilterUtils and to EffectOperation.
     */
    private int filterType;

    public GpuImageEditHelper(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_gpu_effect, container, false);
        titleText = rootView.findViewById(R.id.tv_fragment_gpu_effect);
        valueBar = rootView.findViewById(R.id.sb_fragment_gpu_effect);
        rootView.findViewById(R.id.img_fragment_gpu_effect_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.img_fragment_gpu_effect_save).setOnClickListener(this);
        valueBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Each move updates the GPU filter through the adjuster and passes the raw 0..100
                // value to the editor through setProgress.
                adjuster.adjust(progress);
                callback.setProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public void setCallback(GpuImageCallback callback) {
        this.callback = callback;
    }

    public void setSourceBitmap(Bitmap bitmap) {
        this.source = bitmap;
    }

    public void setFilterType(int type) {
        filterType = type;
        // Only 3 and 4 create a filter, and a fresh object is made on each call. The adjuster is
        // rebuilt every time to wrap whichever filter is now held.
        if (type == 3) {
            filter = new GPUImageContrastFilter();
            titleText.setText(R.string.edit_contrast);
        } else if (type == 4) {
            filter = new GPUImageSharpenFilter();
            titleText.setText(R.string.edit_sharpen);
        }
        adjuster = new GPUImageFilterTools.FilterAdjuster(filter);
    }

    /** The bar starts in the middle, which leaves the image as it is. */
    @Override
    public void show() {
        if (!isShowing) {
            container.addView(rootView);
            isShowing = true;
        }
        callback.show();
        // adjust(50) is called directly because setProgress fires no listener when the bar already
        // sits at 50. The filter therefore reaches addFilter already set.
        valueBar.setProgress(50);
        adjuster.adjust(50);
        callback.addFilter(filter);
    }

    @Override
    public void hide() {
        if (isShowing) {
            container.removeView(rootView);
            isShowing = false;
        }
        // Unlike the filter and beauty panels, hide() does not put the source back; it only calls
        // reset().
        callback.reset();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_fragment_gpu_effect_cancel) {
            hide();
        } else if (id == R.id.img_fragment_gpu_effect_save) {
            // Source, type and value are read on the main thread before the io work starts, so
            // later bar moves do not change what is saved. For example, saving at 80 with type 4
            // records EffectOperation(4, 80).
            final Bitmap input = source;
            final int type = filterType;
            final int value = valueBar.getProgress();
            Observable.fromCallable(new Callable<Bitmap>() {
                        @Override
                        public Bitmap call() {
                            return GpuFilterUtils.applyGpuFilter(input, type, value);
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Bitmap>() {
                        @Override
                        public void accept(Bitmap bitmap) {
                            // If cancel or Back hid the panel during the render, the result is
                            // dropped and no operation is recorded.
                            if (!isShowing) return;
                            // The rendered bitmap replaces source, so the next effect starts from
                            // it.
                            source = bitmap;
                            callback.setBitmap(bitmap);
                            callback.addOperation(new EffectOperation(type, value));
                            hide();
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable e) {
                            // On failure the panel stays open with its preview, and a toast
                            // reports the error.
                            e.printStackTrace();
                            Toast.makeText(context, "处理失败", Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }
}
