/*
 * Panel for skin smoothing and whitening over the editor's main view. show() zeroes both bars and
 * attaches the panel. Each bar change while showing starts a background render of a copy of the
 * source, and a counter lets only the newest render reach the main view. Save renders once more,
 * makes the result the new source, records the operation and hides. hide() puts the source back
 * into the main view and resets it. setListener and setBitmap must be called before show().
 */
package com.selnotec.imageeditor.modules.edit.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.modules.edit.operate.OperateView;
import com.selnotec.imageeditor.modules.edit.operate.SkinBeautyOperation;
import com.xinlan.imageeditlibrary.editimage.fliter.PhotoProcessing;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * Skin beauty: smooth and whiten bars (0..100). Each change renders a copy of the source in the
 * background and shows it; save records a SkinBeautyOperation, cancel and Back restore the source.
 */
public class BeautyHelper implements EditHelper, View.OnClickListener {

    private ViewGroup container;
    private View rootView;
    private SeekBar smoothBar;
    private SeekBar whiteBar;
    /**
     * Guards add and remove, so the panel is attached at most once, and bar changes made while
     * hidden start no render.
     */
    private boolean isShowing;

    private OperateView listener;
    private Bitmap source;
    /** Only the newest render is shown. */
    private int renderId;

    public BeautyHelper(Context context, ViewGroup container) {
        this.container = container;
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_beauty, container, false);
        smoothBar = rootView.findViewById(R.id.sb_fragment_beauty_smooth);
        whiteBar = rootView.findViewById(R.id.sb_fragment_beauty_white);
        rootView.findViewById(R.id.img_fragment_beauty_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.img_fragment_beauty_save).setOnClickListener(this);
        SeekBar.OnSeekBarChangeListener onChange = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (isShowing) render();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        smoothBar.setOnSeekBarChangeListener(onChange);
        whiteBar.setOnSeekBarChangeListener(onChange);
    }

    public void setListener(OperateView listener) {
        this.listener = listener;
    }

    public void setBitmap(Bitmap bitmap) {
        this.source = bitmap;
    }

    @Override
    public void show() {
        // The bars are reset before isShowing becomes true, so on a fresh show these calls trigger
        // no render.
        smoothBar.setProgress(0);
        whiteBar.setProgress(0);
        if (!isShowing) {
            container.addView(rootView);
            isShowing = true;
        }
        listener.show();
    }

    @Override
    public void hide() {
        if (isShowing) {
            container.removeView(rootView);
            isShowing = false;
            // Bumping renderId invalidates any render still in flight, so a late result cannot
            // overwrite the restored source after the panel closes.
            renderId++;
            listener.setBitmap(source);
        }
        listener.reset();
    }

    private void render() {
        render(new Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) {
                listener.setBitmap(bitmap);
            }
        });
    }

    /** Renders the bars' setting on a copy of the source; onResult gets it if nothing newer started. */
    private void render(final Consumer<Bitmap> onResult) {
        // Each render takes a new id, so one that finishes after a newer one started is dropped.
        // For example, moves to 10 and then 20 start ids 1 and 2; if id 1 returns last, it is
        // ignored.
        final int id = ++renderId;
        // The source and both bar values are captured on the main thread, so the io-thread work
        // sees fixed input even while the bars keep moving.
        final Bitmap input = source;
        final int smooth = smoothBar.getProgress();
        final int white = whiteBar.getProgress();
        Observable.fromCallable(new Callable<Bitmap>() {
                    @Override
                    public Bitmap call() {
                        // Works on a mutable ARGB_8888 copy so the source stays untouched for
                        // cancel; smoothing runs before whitening.
                        Bitmap copy = input.copy(Bitmap.Config.ARGB_8888, true);
                        PhotoProcessing.handleSmooth(copy, smooth);
                        PhotoProcessing.handleWhiteSkin(copy, white);
                        return copy;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap bitmap) throws Exception {
                        if (id == renderId) onResult.accept(bitmap);
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_fragment_beauty_cancel) {
            hide();
        } else if (id == R.id.img_fragment_beauty_save) {
            // The save result passes the same renderId check, so a bar change or hide() before it
            // arrives drops it and nothing is recorded.
            final int smooth = smoothBar.getProgress();
            final int white = whiteBar.getProgress();
            render(new Consumer<Bitmap>() {
                @Override
                public void accept(Bitmap bitmap) {
                    // The rendered copy becomes the new source before hide(), so hide() restores
                    // the beauty result rather than the old image.
                    source = bitmap;
                    listener.setBitmap(bitmap);
                    listener.addOperation(new SkinBeautyOperation(smooth, white));
                    hide();
                }
            });
        }
    }
}
