/*
 * Runs an overlay panel that cuts part of a FreedomView's image out, in one of two modes. In
 * manual mode the user draws a region in CutoutView, choosing its shape, whether it covers the
 * inside or the outside, and a paint color. In auto mode SegmentationApi produces a matted bitmap
 * that is previewed in autoButton. attach must be called with the FreedomView before use, and
 * setOperator before any save. On save, saveResult records a CutoutOperation or MattingOperation
 * on the OperateView and passes it the resulting bitmap. hide then removes the inflated root view,
 * resets the operator and clears the drawing.
 */
package com.selnotec.imageeditor.modules.edit.helper;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.adapter.SegementationColorAdapter;
import com.selnotec.imageeditor.modules.cutout.CutoutView;
import com.selnotec.imageeditor.modules.edit.operate.CutoutOperation;
import com.selnotec.imageeditor.modules.edit.operate.MattingOperation;
import com.selnotec.imageeditor.modules.edit.operate.OperateView;
import com.selnotec.imageeditor.modules.segmentation.SegmentationApi;
import com.selnotec.imageeditor.views.FreedomView;
import com.selnotec.imageeditor.views.SegementationDecoration;

import com.selnotec.imageeditor.adapter.ColorPickerAdapter.ColorItem;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class CutoutPanel implements EditHelper, View.OnClickListener {

    public static final int MODE_MANUAL = 1;
    public static final int MODE_AUTO = 2;
    /**
     * Guards show and hide so the root view is added to the parent at most once and removed only
     * when present.
     */
    private boolean shown;
    private Context context;
    private ViewGroup parent;
    private LayoutInflater inflater;
    private View rootView;
    private CutoutView cutoutView;
    private FreedomView freedomView;
    private RelativeLayout cutoutRoot;
    private ImageView cancelButton;
    private TextView autoText;
    private TextView manualText;
    private ImageView saveButton;
    private LinearLayout bottomLayout;
    private TextView rangeInsideText;
    private TextView rangeOutsideText;
    private TextView shapeRandomText;
    private TextView shapePolygonText;
    private TextView shapeRectText;
    private TextView shapeOvalText;
    private ImageView backButton;
    private ImageView forwardButton;
    private ImageView autoButton;
    private TextView resetText;
    private TextView segmentationText;
    private ConstraintLayout autoLayout;
    private RecyclerView colorRecycler;
    private ImageView generateButton;
    /**
     * Receives the recorded operation and bitmap on save; hide and attach check it for null but
     * saveResult does not, so setOperator has to run before a save.
     */
    private OperateView operator;
    /**
     * Source image taken from the FreedomView in attach; it is the input of both the manual cutout
     * and segmentation, and the reset action puts it back into the auto preview.
     */
    private Bitmap bitmap;
    /**
     * Three paint choices; the first (red) is flagged selected and its value seeds color.
     */
    private List<ColorItem> colors;
    /**
     * MODE_MANUAL means manual drawing and MODE_AUTO means automatic segmentation.
     * saveResult branches on this value.
     */
    private int mode = MODE_MANUAL;
    /**
     * Filled in bindListeners with the four shape options so selectShape can highlight exactly one
     * of them.
     */
    List<TextView> shapeTextViews = new ArrayList<>();
    /**
     * Current paint color; updated by the picker and pushed to cutoutView both on pick and again
     * in attach.
     */
    private int color;
    private CutoutView.OnStatusChangeListener statusListener;
    /**
     * Stays null until a segmentation succeeds, and attach sets it back to null so a result from a
     * previous image is never applied; saveResult in auto mode does nothing while it is null.
     */
    private Bitmap resultBitmap;

    /**
     * The layout is inflated with attachToRoot false, so the panel only joins the parent when show
     * adds it.
     */
    public CutoutPanel(Context context, ViewGroup parent) {
        this.context = context;
        this.parent = parent;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.fragment_cutout, this.parent, false);
        cutoutView = rootView.findViewById(R.id.cutour_fragment_cutout);
        cutoutRoot = rootView.findViewById(R.id.rl_fragment_cutout);
        cancelButton = rootView.findViewById(R.id.img_fragment_cutout_cancel);
        autoText = rootView.findViewById(R.id.tv_fragment_cutout_auto);
        manualText = rootView.findViewById(R.id.tv_fragment_cutout_manual);
        saveButton = rootView.findViewById(R.id.img_fragment_cutout_save);
        bottomLayout = rootView.findViewById(R.id.ll_fragment_cutout_bottom);
        rangeInsideText = rootView.findViewById(R.id.tv_fragment_cutout_range_inside);
        rangeOutsideText = rootView.findViewById(R.id.tv_fragment_cutout_range_outside);
        shapeRandomText = rootView.findViewById(R.id.tv_fragment_cutout_shape_random);
        shapePolygonText = rootView.findViewById(R.id.tv_fragment_cutout_shape_polygon);
        shapeRectText = rootView.findViewById(R.id.tv_fragment_cutout_shape_rect);
        shapeOvalText = rootView.findViewById(R.id.tv_fragment_cutout_shape_oval);
        backButton = rootView.findViewById(R.id.img_fragment_cutout_back);
        forwardButton = rootView.findViewById(R.id.img_fragment_cutout_forward);
        autoButton = rootView.findViewById(R.id.img_fragment_cutout_auto);
        resetText = rootView.findViewById(R.id.tv_fragment_cutout_reset);
        segmentationText = rootView.findViewById(R.id.tv_fragment_cutout_segmentation);
        autoLayout = rootView.findViewById(R.id.constraint_fragment_cutout_auto);
        colorRecycler = rootView.findViewById(R.id.recycler_fragment_cutout_color);
        generateButton = rootView.findViewById(R.id.img_fragment_cutout_generate);
        bindListeners();
        initColors();
    }

    /**
     * Bolds and selects the option whose id matches and clears every other one; an id not in
     * shapeTextViews leaves all four deselected.
     */
    private void selectShape(int id) {
        for (TextView textView :
                shapeTextViews) {
            if (textView.getId() == id) {
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                textView.setSelected(true);
            } else {
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                textView.setSelected(false);
            }
        }
    }

    /**
     * The dialog is dismissed in both the success and the error callback. The result is kept in
     * resultBitmap so that saving in auto mode can apply it.
     */
    private void runSegmentation() {
        // The dialog is a local captured by both callbacks, so each segmentation run owns and
        // dismisses its own dialog.
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("抠图中...");
        dialog.show();
        SegmentationApi.getInstance()
                .segment(bitmap, false)
                .subscribeOn(Schedulers.io())//指定在工作线程中运行
                .observeOn(AndroidSchedulers.mainThread())//指定在主线程回调
                .subscribe(new Consumer<Bitmap>() {
                    @Override
                    public void accept(Bitmap result) throws Exception {
                        resultBitmap = result;
                        autoButton.setImageBitmap(resultBitmap);
                        dialog.dismiss();
                    }
                }, new Consumer<Throwable>() {
                    // On failure the throwable is dropped and resultBitmap keeps its earlier
                    // value, so a later auto-mode save either applies an older result or returns
                    // without change.
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        dialog.dismiss();
                    }
                });
    }

    /**
     * Builds the three-color picker in a horizontal list and routes each pick to both the field
     * and cutoutView's paint.
     */
    private void initColors() {
        colors = new ArrayList<>();
        colors.add(new ColorItem(Color.RED, true));
        colors.add(new ColorItem(Color.parseColor("#FFCC00"), false));
        colors.add(new ColorItem(Color.parseColor("#008AFF"), false));
        color = colors.get(0).color;
        SegementationColorAdapter adapter = new SegementationColorAdapter(context,
                colors);
        colorRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL,
                false));
        //添加分割线
        colorRecycler.addItemDecoration(new SegementationDecoration());
        colorRecycler.setAdapter(adapter);
        adapter.setListener(new SegementationColorAdapter.OnColorClickListener() {
            @Override
            public void onColorClick(int pickedColor) {
                color = pickedColor;
                cutoutView.setPaintColor(color);
            }
        });
    }

    private void bindListeners() {
        // Returning true consumes every touch on the panel's root, so touches are not passed to
        // views underneath it in the parent.
        cutoutRoot.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        manualText.setOnClickListener(this);
        autoText.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        generateButton.setOnClickListener(this);
        rangeInsideText.setOnClickListener(this);
        rangeOutsideText.setOnClickListener(this);
        shapeRandomText.setOnClickListener(this);
        shapePolygonText.setOnClickListener(this);
        shapeRectText.setOnClickListener(this);
        shapeOvalText.setOnClickListener(this);
        resetText.setOnClickListener(this);
        segmentationText.setOnClickListener(this);
        shapeTextViews.add(shapeRandomText);
        shapeTextViews.add(shapePolygonText);
        shapeTextViews.add(shapeRectText);
        shapeTextViews.add(shapeOvalText);
        // Back and forward buttons mirror canUndo and canRedo through their selected state;
        // onClick reads that state to decide whether undo or redo may run.
        statusListener = new CutoutView.OnStatusChangeListener() {
            @Override
            public void onStatusChanged(boolean canUndo, boolean canRedo) {
                backButton.setSelected(canUndo);
                forwardButton.setSelected(canRedo);
            }
        };
        cutoutView.setOnStatuChangeListener(statusListener);
    }

    /**
     * Manual mode builds a CutoutOperation from the drawn cutout chain plus the FreedomView's
     * current width, height and matrix, applies it to bitmap, records it, and shows its output.
     * Auto mode records a MattingOperation and shows resultBitmap.
     */
    private void saveResult() {
        if (mode == MODE_MANUAL) {
            CutoutOperation operation = new CutoutOperation(cutoutView.getCutoutChain(),
                    freedomView.getWidth(), freedomView.getHeight(), freedomView.getMatrix());
            Bitmap result = operation.process(bitmap);
            operator.addOperation(operation);
            operator.setBitmap(result);
        } else {
            // Without a segmentation result nothing is recorded, yet onClick still calls hide, so
            // the panel closes with the image unchanged.
            if (resultBitmap == null) {
                return;
            }
            operator.addOperation(new MattingOperation());
            operator.setBitmap(resultBitmap);
        }

    }

    /**
     * mode must be MODE_AUTO here, otherwise a save would apply the manual cutout chain instead of
     * the segmentation result.
     */
    private void showAutoMode() {
        manualText.setTextSize(16);
        autoText.setTextSize(18);
        manualText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        autoText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        mode = MODE_AUTO;
        manualText.setSelected(false);
        autoText.setSelected(true);
        cutoutView.setVisibility(View.GONE);
        autoButton.setVisibility(View.VISIBLE);
        bottomLayout.setVisibility(View.GONE);
        autoLayout.setVisibility(View.VISIBLE);
        ((View) generateButton.getParent()).setVisibility(View.GONE);
    }

    /**
     * Mirror of showAutoMode: shows the drawing canvas, bottom tool row and the generate button's
     * container, and hides the auto preview and its controls.
     */
    private void showManualMode() {
        mode = MODE_MANUAL;
        manualText.setTextSize(18);
        autoText.setTextSize(16);
        manualText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        autoText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        manualText.setSelected(true);
        autoText.setSelected(false);
        cutoutView.setVisibility(View.VISIBLE);
        autoButton.setVisibility(View.GONE);
        bottomLayout.setVisibility(View.VISIBLE);
        autoLayout.setVisibility(View.GONE);
        ((View) generateButton.getParent()).setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏界面
     */
    @Override
    public void hide() {
        // Only the view removal depends on shown; the operator reset and cutoutView.clear run on
        // every call, even when the panel is already hidden.
        if (shown) {
            parent.removeView(rootView);
            shown = false;
        }
        if (operator != null) {
            operator.reset();
        }
        cutoutView.clear();
    }

    /**
     * 点击事件处理
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_fragment_cutout_cancel:
                // hide clears cutoutView again, so this first clear is repeated.
                cutoutView.clear();
                hide();
                break;
            case R.id.img_fragment_cutout_save:
                // saveResult must come before hide, because hide clears cutoutView and resets the
                // operator, which would discard the cutout chain that saveResult reads.
                saveResult();
                hide();
                break;
            case R.id.tv_fragment_cutout_manual:
                showManualMode();
                break;
            case R.id.tv_fragment_cutout_auto:
                showAutoMode();
                break;
            case R.id.img_fragment_cutout_back:
                // The selected flag comes from statusListener, so undo only runs when CutoutView
                // reported canUndo; otherwise the click is ignored.
                if (!backButton.isSelected()) {
                    return;
                }
                cutoutView.undo();
                break;
            case R.id.img_fragment_cutout_forward:
                if (!forwardButton.isSelected()) {
                    return;
                }
                cutoutView.redo();
                break;
            case R.id.img_fragment_cutout_generate:
                cutoutView.complete();
                break;
            // The inside and outside options are exclusive; setPaintMode receives true for inside
            // and false for outside.
            case R.id.tv_fragment_cutout_range_inside:
                rangeInsideText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                rangeOutsideText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                rangeInsideText.setSelected(true);
                rangeOutsideText.setSelected(false);
                cutoutView.setPaintMode(true);
                break;
            case R.id.tv_fragment_cutout_range_outside:
                rangeInsideText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                rangeOutsideText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                rangeInsideText.setSelected(false);
                rangeOutsideText.setSelected(true);
                cutoutView.setPaintMode(false);
                break;
            // Each shape option highlights itself through selectShape and switches CutoutView to
            // the matching drawing mode.
            case R.id.tv_fragment_cutout_shape_random:
                selectShape(R.id.tv_fragment_cutout_shape_random);
                cutoutView.setMode(CutoutView.MODE_LASSO);
                break;
            case R.id.tv_fragment_cutout_shape_polygon:
                selectShape(R.id.tv_fragment_cutout_shape_polygon);
                cutoutView.setMode(CutoutView.MODE_POLYGON);
                break;
            case R.id.tv_fragment_cutout_shape_rect:
                selectShape(R.id.tv_fragment_cutout_shape_rect);
                cutoutView.setMode(CutoutView.MODE_RECT);
                break;
            case R.id.tv_fragment_cutout_shape_oval:
                selectShape(R.id.tv_fragment_cutout_shape_oval);
                cutoutView.setMode(CutoutView.MODE_OVAL);
                break;
            case R.id.tv_fragment_cutout_reset:
                // Only the preview goes back to the original; resultBitmap is not cleared, so
                // saving in auto mode afterwards still applies the last segmentation.
                autoButton.setImageBitmap(bitmap);
                break;
            case R.id.tv_fragment_cutout_segmentation:
                runSegmentation();
                break;
        }
    }

    /**
     * 展示界面
     */
    @Override
    public void show() {
        // Repeated calls add the root view only once.
        if (!shown) {
            parent.addView(rootView);
            shown = true;
        }
    }

    /**
     * 初始化界面
     */
    public void attach(FreedomView freedomView) {
        // The bitmap, rect and matrix are read from the FreedomView now, while the view setup is
        // deferred to a Runnable posted on cutoutView.
        this.freedomView = freedomView;
        bitmap = freedomView.getBitmap();
        RectF rectF = this.freedomView.getRectF();
        Matrix matrix = this.freedomView.getMatrix();
        // Dropping the old result means a save in auto mode before a new segmentation makes no
        // change.
        resultBitmap = null;
        cutoutView.post(new Runnable() {
            @Override
            public void run() {
                cutoutView.setImage(bitmap, rectF, matrix);
                autoButton.setImageBitmap(bitmap);
                cutoutView.setPaintColor(color);
                if (operator != null)
                    operator.show();
                // The simulated clicks go through onClick, so each attach starts in auto mode with
                // the inside range and the lasso shape selected and highlighted.
                autoText.performClick();
                rangeInsideText.performClick();
                shapeRandomText.performClick();
            }
        });
    }

    /**
     * 设置操作生成器
     */
    public void setOperator(OperateView operator) {
        // Must be set before a save, because saveResult uses operator without a null check.
        this.operator = operator;
    }
}
