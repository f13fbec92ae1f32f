/*
 * Filter panel with two preview paths. setupFilterList fills the strip, and show() selects ORIGIN
 * and hides the intensity bar. Picking a GPU filter puts the unfiltered source back and hands the
 * filter to the callback, with the bar driving its adjuster. Picking any other filter renders it
 * on a copy of the source on an io thread and shows it if that filter is still current. Save
 * renders the current filter again, makes the result the new source and records a FilterOperation.
 * setCallback, setupFilterList and setSourceBitmap must run before show().
 */
package com.selnotec.imageeditor.modules.edit.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.activity.FilterListActivity;
import com.selnotec.imageeditor.adapter.FilterAdapter;
import com.selnotec.imageeditor.modules.edit.operate.FilterOperation;
import com.selnotec.imageeditor.modules.edit.operate.ImageOperation;
import com.selnotec.imageeditor.modules.filter.BaseFilter;
import com.selnotec.imageeditor.modules.filter.FilterItemGenerator;
import com.selnotec.imageeditor.modules.filter.GpuImageFilter;
import com.selnotec.imageeditor.util.GPUImageFilterTools;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Filter panel: a strip of the first filters plus "more" (the full list, request 4). A
 * PhotoProcessing filter is rendered on a copy in the background and shown in the main view; a
 * GPU filter is previewed by the GPU view with an intensity bar. Save records a FilterOperation.
 */
public class FilterEditHelper implements EditHelper, View.OnClickListener {

    /**
     * Calls into the editor. selectFilter pairs setAdjustable(true) with addFilter for GPU filters
     * and calls setAdjustable(false) otherwise; setBitmap replaces the main view's image.
     */
    public interface FilterCallback {
        void reset();
        void addFilter(GPUImageFilter filter);
        void addOperation(ImageOperation operation);
        void setProgress(int progress);
        void setBitmap(Bitmap bitmap);
        void setAdjustable(boolean adjustable);
        void show();
    }

    private Context context;
    private ViewGroup container;
    private View rootView;
    private RecyclerView filterList;
    private SeekBar intensityBar;
    private boolean isShowing;

    private FilterCallback callback;
    private FilterAdapter adapter;
    private FilterItemGenerator.FilterEnum[] filters;
    /**
     * Filter picked in this session. It is null while hidden, which also blocks save and drops
     * late preview renders.
     */
    private FilterItemGenerator.FilterEnum current;
    /**
     * Adjuster for the current GPU filter only; it is replaced on each GPU selection.
     */
    private GPUImageFilterTools.FilterAdjuster adjuster;
    /**
     * The last saved image: every render starts from it, and hide() restores it.
     */
    private Bitmap source;

    public FilterEditHelper(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
        rootView = LayoutInflater.from(context).inflate(R.layout.fragment_filter, container, false);
        filterList = rootView.findViewById(R.id.recycler_fragment_filter);
        intensityBar = rootView.findViewById(R.id.sb_fragment_filter);
        rootView.findViewById(R.id.img_fragment_filter_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.img_fragment_filter_save).setOnClickListener(this);
        rootView.findViewById(R.id.tv_fragment_filter_more).setOnClickListener(this);
        intensityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Bar moves are ignored unless a GPU filter is current. The intensity is stored on
                // the filter, so selecting it again later brings the bar back to that value.
                if (current == null || current.getType() != BaseFilter.TYPE_GPU) return;
                ((GpuImageFilter) current.getFilter()).setIntensity(progress);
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

    public void setCallback(FilterCallback callback) {
        this.callback = callback;
    }

    public void setupFilterList() {
        filters = FilterItemGenerator.getFilters(context);
        adapter = new FilterAdapter(context, filters);
        filterList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        filterList.setAdapter(adapter);
        adapter.setListener(new FilterAdapter.OnFilterSelectedListener() {
            @Override
            public void onFilterSelected(FilterItemGenerator.FilterEnum filter) {
                selectFilter(filter);
            }
        });
    }

    public void setSourceBitmap(Bitmap bitmap) {
        this.source = bitmap;
    }

    @Override
    public void show() {
        if (!isShowing) {
            container.addView(rootView);
            isShowing = true;
        }
        callback.show();
        current = FilterItemGenerator.FilterEnum.ORIGIN;
        // show() always starts from ORIGIN, so a new session never previews the filter the last
        // one ended on.
        adapter.selectFilter(current.getFilterIndex());
        intensityBar.setVisibility(View.GONE);
        callback.setAdjustable(false);
    }

    /** Back and cancel: the main view goes back to the last saved bitmap. */
    @Override
    public void hide() {
        if (isShowing) {
            container.removeView(rootView);
            isShowing = false;
            // The main view is reset to source only when the panel was showing. current is cleared
            // either way, so a pending preview render is dropped by its current check.
            callback.setBitmap(source);
        }
        current = null;
        callback.reset();
    }

    private void selectFilter(final FilterItemGenerator.FilterEnum filter) {
        current = filter;
        if (filter.getType() == BaseFilter.TYPE_GPU) {
            // The GPU view filters the unfiltered source, so the main bitmap is first put back to
            // source, which discards any earlier CPU-filtered preview.
            callback.setBitmap(source);
            GpuImageFilter gpuFilter = (GpuImageFilter) filter.getFilter();
            adjuster = new GPUImageFilterTools.FilterAdjuster(gpuFilter.getGpuFilter());
            intensityBar.setVisibility(adjuster.canAdjust() ? View.VISIBLE : View.GONE);
            // Restores the stored intensity. The listener may also see it with current already
            // set, but adjust is called directly because setProgress fires nothing when the value
            // is unchanged.
            intensityBar.setProgress(gpuFilter.getIntensity());
            adjuster.adjust(gpuFilter.getIntensity());
            callback.setAdjustable(true);
            callback.addFilter(gpuFilter.getGpuFilter());
        } else {
            intensityBar.setVisibility(View.GONE);
            callback.setAdjustable(false);
            render(filter, new Consumer<Bitmap>() {
                @Override
                public void accept(Bitmap bitmap) {
                    // A slower render for a filter the user has since moved away from is dropped
                    // by comparing it with current.
                    if (current == filter) callback.setBitmap(bitmap);
                }
            });
        }
    }

    private void render(final FilterItemGenerator.FilterEnum filter, Consumer<Bitmap> onResult) {
        final Bitmap input = source;
        Observable.fromCallable(new Callable<Bitmap>() {
                    @Override
                    public Bitmap call() {
                        // filterBitmap gets a mutable ARGB_8888 copy, so source itself is never
                        // passed in. On failure the error is logged and toasted, and onResult is
                        // not called.
                        return filter.filterBitmap(input.copy(Bitmap.Config.ARGB_8888, true));
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(onResult, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        e.printStackTrace();
                        Toast.makeText(context, "滤镜处理失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.img_fragment_filter_cancel) {
            hide();
        } else if (id == R.id.tv_fragment_filter_more) {
            ((Activity) context).startActivityForResult(new Intent(context, FilterListActivity.class), 4);
        } else if (id == R.id.img_fragment_filter_save && current != null) {
            // The filter is captured now. The result is applied only if the panel is still
            // showing, so cancelling during the render discards it.
            final FilterItemGenerator.FilterEnum filter = current;
            render(filter, new Consumer<Bitmap>() {
                @Override
                public void accept(Bitmap bitmap) {
                    if (!isShowing) return;
                    // Source becomes the filtered image before hide(), so hide() keeps it in the
                    // main view and the next filter starts from it.
                    source = bitmap;
                    callback.setBitmap(bitmap);
                    callback.addOperation(new FilterOperation(filter));
                    hide();
                }
            });
        }
    }

    /** The full list's choice (request 4): its index in FilterEnum. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A missing extra gives index 0, and an index with no filter returns without any change.
        // The strip selection is synced before the preview starts.
        int index = data.getIntExtra(FilterListActivity.EXTRA_INDEX, 0);
        FilterItemGenerator.FilterEnum filter = (FilterItemGenerator.FilterEnum) FilterItemGenerator.FilterEnum.getFilter(index);
        if (filter == null) return;
        adapter.selectFilter(filter.getFilterIndex());
        selectFilter(filter);
    }
}
