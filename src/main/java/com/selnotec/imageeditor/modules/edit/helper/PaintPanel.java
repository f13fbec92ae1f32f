/*
 * Builds and runs the drawing tool panel: it inflates a layout into the given parent and wires a
 * free-hand pen, an arrow tool and an eraser to a HandPaintView. The back and forward buttons
 * mirror that view's undo/redo state. Color lists, color picker dialogs and size seek bars all
 * push settings into the HandPaintView, while penColor and arrowColor remember each tool's color
 * across mode switches. show() attaches the panel once and forces pen mode, and hide() detaches it
 * and asks the listener to reset. Saving builds an OverlayOperation off the UI thread in
 * SaveBitmapTask and hands the result to the listener, so setFreedomView and setListener must be
 * called first.
 */
package com.selnotec.imageeditor.modules.edit.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.adapter.TextStickerColorAdapter;
import com.selnotec.imageeditor.modules.edit.operate.OperateView;
import com.selnotec.imageeditor.modules.edit.operate.OverlayOperation;
import com.selnotec.imageeditor.modules.handpaint.HandPaintView;
import com.selnotec.imageeditor.popwin.ColorPickerDialog;
import com.selnotec.imageeditor.views.ColorView;
import com.selnotec.imageeditor.views.FreedomView;
import com.xinlan.imageeditlibrary.editimage.view.PaintModeView;

import com.selnotec.imageeditor.util.DisplayUtils;

public class PaintPanel implements EditHelper, View.OnClickListener, ColorPickerDialog.OnColorSelectedListener {
    /**
     * Palette shared by the pen and arrow color lists; each entry is an ARGB color int passed to a
     * TextStickerColorAdapter.
     */
    public int[] colors =  {Color.BLACK, Color.DKGRAY,
            Color.GRAY, Color.LTGRAY, Color.WHITE, Color.RED, Color.GREEN, Color.BLUE,
            Color.YELLOW, Color.CYAN, Color.MAGENTA};
    private Context context;
    private LayoutInflater inflater;
    private View rootView;
    private ViewGroup parentView;
    private boolean isShowing;
    private PaintPanelListener listener;

    /**
     * Last pen color; written back onto HandPaintView whenever pen mode is chosen, so arrow color
     * picks don't leak into pen strokes.
     */
    private int penColor = Color.RED;
    /**
     * Last arrow color; written back onto HandPaintView whenever arrow mode is chosen.
     */
    private int arrowColor = Color.RED;

    private FreedomView freedomView;
    /**
     * Source image captured in setFreedomView; it stays null until then, and both applyAndClear
     * and SaveBitmapTask read it.
     */
    private Bitmap bitmap;

    //各种View
    private SeekBar penSizeSeekBar;
    private RecyclerView penColorList;
    private PaintModeView paintModeView;
    private TextView penOption;
    private TextView eraserOption;
    private SeekBar eraserSizeSeekBar;
    private LinearLayout penOptionsLayout;
    private ConstraintLayout eraserOptionsLayout;
    private TextView backView;
    private TextView forwardView;
    private ImageView cancelView;
    private ImageView saveView;
    private TextView moreColorView;
    private RecyclerView arrowColorList;
    private TextView arrowMoreView;
    private ColorView arrowIndicator;
    private TextView arrowOption;
    private LinearLayout arrowOptionsLayout;

    private HandPaintView handPaintView;

    public PaintPanel(Context context, ViewGroup parentView ){
        this.context = context;
        this.parentView = parentView;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.fragment_paint,this.parentView,false);
        penSizeSeekBar = rootView.findViewById(R.id.sb_fragment_paint_size);
        penColorList = rootView.findViewById(R.id.recycler_fragment_paint_color);
        paintModeView = rootView.findViewById(R.id.pm_fragment_paint_size);
        penOption = rootView.findViewById(R.id.tv_paint_options_pen);
        eraserOption = rootView.findViewById(R.id.tv_paint_options_eraser);
        eraserSizeSeekBar = rootView.findViewById(R.id.sb_fragment_eraser_size);
        penOptionsLayout = rootView.findViewById(R.id.constraint_pen_options);
        eraserOptionsLayout = rootView.findViewById(R.id.constraint_eraser_options);
        backView = rootView.findViewById(R.id.tv_paint_back);
        forwardView = rootView.findViewById(R.id.tv_paint_forward);
        cancelView = rootView.findViewById(R.id.img_paint_options_cancel);
        saveView = rootView.findViewById(R.id.img_paint_options_save);
        moreColorView = rootView.findViewById(R.id.tv_fragment_paint_color_more);
        arrowColorList = rootView.findViewById(R.id.recycler_fragment_paint_arrow_color);
        arrowMoreView = rootView.findViewById(R.id.tv_fragment_paint_color_arrow_more);
        arrowIndicator = rootView.findViewById(R.id.tv_fragment_paint_arrow_indicator);
        arrowOption = rootView.findViewById(R.id.tv_paint_options_arrow);
        arrowOptionsLayout = rootView.findViewById(R.id.content_arrow_options);
        handPaintView = rootView.findViewById(R.id.paint_fragment_edit);
        // Pen is the initial tool; the selected flags give the option labels their highlighted
        // look.
        penOption.setSelected(true);
        eraserOption.setSelected(false);
        arrowOption.setSelected(false);
        // Keeps back/forward selection in step with HandPaintView's undo/redo availability;
        // onClick treats an unselected button as disabled.
        handPaintView.setOperateCallback(new HandPaintView.OperateCallback() {
            @Override
            public void onStateChanged(boolean canUndo, boolean canRedo) {
                backView.setSelected(canUndo);
                forwardView.setSelected(canRedo);
            }
        });
        //初始化相关设置
        initPenSettings();
        // Pen settings run first and set the eraser bar's max and progress before
        // initEraserSettings attaches its listener, so that initial value is not forwarded to
        // HandPaintView here.
        initEraserSettings();
        initArrowSettings();
        initBtnListener();


    }

    /**
     * 初始化箭头画笔
     */
    private void initArrowSettings(){
        // Horizontal arrow color list; a click updates the remembered arrow color and the
        // indicator swatch, and sets HandPaintView's color at once, whatever tool is active.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        arrowColorList.setLayoutManager(linearLayoutManager);
        arrowColorList.setHasFixedSize(false);
        TextStickerColorAdapter colorAdapter = new TextStickerColorAdapter(colors,context);
        colorAdapter.setListener(new TextStickerColorAdapter.OnStickerColorClickListener() {
            @Override
            public void onColorClick(int color) {
                arrowColor = color;
                arrowIndicator.setBackgroundColor(color);
                handPaintView.setColor(color);
            }
        });
        arrowColorList.setAdapter(colorAdapter);
        // Posted so the red default is applied after the indicator is laid out, matching
        // arrowColor's initial value.
        arrowIndicator.post(new Runnable() {
            @Override
            public void run() {
                arrowIndicator.setBackgroundColor(Color.RED);
                arrowColor = Color.RED;
            }
        });
    }

    /**
     * 初始化橡皮擦设置
     */
    private void initEraserSettings(){
        eraserSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is passed straight through as the eraser width, bounded by the max set
                // in initPenSettings and reset in show.
                handPaintView.setEraserWidth(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * 初始化笔相关设置
     */
    private void initPenSettings(){
        // Posted because getMeasuredWidth is only meaningful after layout. The pen bar's max
        // becomes the preview's width, so a 300 px preview allows widths 0 to 300, starting at 20.
        paintModeView.post(new Runnable() {
            @Override
            public void run() {
                paintModeView.setPaintStrokeColor(Color.RED);
                penSizeSeekBar.setMax(paintModeView.getMeasuredWidth());
                penSizeSeekBar.setProgress(20);
            }
        });
        //橡皮擦默认粗细
        eraserSizeSeekBar.setMax(DisplayUtils.dpToPxWithContext(context,30));
        eraserSizeSeekBar.setProgress(20);
        //初始化颜色面板
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        penColorList.setLayoutManager(linearLayoutManager);
        penColorList.setHasFixedSize(false);
        TextStickerColorAdapter colorAdapter = new TextStickerColorAdapter(colors,context);
        // A pen color click updates the remembered pen color, the preview stroke and HandPaintView
        // together.
        colorAdapter.setListener(new TextStickerColorAdapter.OnStickerColorClickListener() {
            @Override
            public void onColorClick(int color) {
                penColor = color;
                paintModeView.setPaintStrokeColor(color);
                handPaintView.setColor(color);
            }
        });
        penColorList.setAdapter(colorAdapter);
        //设置画笔大小监听器
        penSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The preview width is set from progress first, then HandPaintView reads it back
                // through getStokenWidth. The drawn width is therefore whatever the preview
                // derived, truncated to int.
                paintModeView.setPaintStrokeWidth(progress);
               handPaintView.setWidth((int) paintModeView.getStokenWidth());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * 按钮监听器
     */
    private void initBtnListener(){
        penOption.setOnClickListener(this);
        eraserOption.setOnClickListener(this);
        arrowOption.setOnClickListener(this);
        backView.setOnClickListener(this);
        forwardView.setOnClickListener(this);
        cancelView.setOnClickListener(this);
        saveView.setOnClickListener(this);
        moreColorView.setOnClickListener(this);
        arrowMoreView.setOnClickListener(this);
    }


    @Override
    public void show() {
        // isShowing guards against adding rootView twice, which Android rejects because a view can
        // have only one parent; listener.show still runs on every call.
        if(!isShowing){
            parentView.addView(rootView);
            isShowing = true;
        }
        if(listener!=null){
            listener.show();
        }
        // Every show starts in pen mode by running the pen branch of onClick.
        penOption.performClick();
        // Posted to run after layout so the pen bar's max uses the measured preview width; the
        // preview color and both sizes return to their defaults on each show.
        paintModeView.post(new Runnable() {
            @Override
            public void run() {
                paintModeView.setPaintStrokeColor(Color.RED);
                penSizeSeekBar.setMax(paintModeView.getMeasuredWidth());
                penSizeSeekBar.setProgress(20);
                //橡皮擦默认粗细
                eraserSizeSeekBar.setMax(DisplayUtils.dpToPxWithContext(context,30));
                eraserSizeSeekBar.setProgress(20);
            }
        });

    }

    @Override
    public void hide(){
        if(isShowing){
            parentView.removeView(rootView);
            isShowing = false;
        }
        // reset is sent even if the panel was already hidden.
        if(listener!=null){
            listener.reset();
        }
    }

    /**
     * Receives picks from the ColorPickerDialogs opened in onClick, which register target 1 from
     * moreColorView and 2 from arrowMoreView; any other target is ignored.
     */
    @Override
    public void onColorSelected(int target, int color) {
        // 1: pen color, 2: arrow color
        if(target==1){
            penColor = color;
            paintModeView.setPaintStrokeColor(color);
            handPaintView.setColor(color);
        }else if(target==2){
            arrowColor = color;
            arrowIndicator.setBackgroundColor(color);
            handPaintView.setColor(color);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_paint_options_cancel:
                hide();
                break;
            case R.id.img_paint_options_save:
                // The layer returned by applyAndClear for the source bitmap goes to
                // SaveBitmapTask, which hides the panel when it finishes.
                Bitmap drawBitmap = handPaintView.applyAndClear(bitmap);
                new SaveBitmapTask().execute(drawBitmap);
                break;
            case R.id.tv_fragment_paint_color_more://更多颜色
                ColorPickerDialog colorPickerDialog = new ColorPickerDialog(context);
                colorPickerDialog.setCallback(1,this);
                colorPickerDialog.show();
                break;
            case R.id.tv_fragment_paint_color_arrow_more:
                ColorPickerDialog arrowColorDialog = new ColorPickerDialog(context);
                arrowColorDialog.setCallback(2,this);
                arrowColorDialog.show();
                break;
            case R.id.tv_paint_back:
                // Selection mirrors canUndo, so taps do nothing when there is nothing to undo;
                // forward works the same way with canRedo.
                if(!backView.isSelected()){
                    return;
                }
                handPaintView.undo();
                break;
            case R.id.tv_paint_forward:
                if(!forwardView.isSelected()){
                    return;
                }
                handPaintView.redo();
                break;
            case R.id.tv_paint_options_eraser:
                // Only one tool label is selected and only its options layout is visible at a
                // time; eraser mode leaves HandPaintView's color as it is.
                penOption.setSelected(false);
                arrowOption.setSelected(false);
                eraserOption.setSelected(true);
                penOptionsLayout.setVisibility(View.GONE);
                arrowOptionsLayout.setVisibility(View.GONE);
                eraserOptionsLayout.setVisibility(View.VISIBLE);
                // eraser mode
                handPaintView.setMode(2);
                break;
            case R.id.tv_paint_options_pen:
                penOption.setSelected(true);
                arrowOption.setSelected(false);
                eraserOption.setSelected(false);
                penOptionsLayout.setVisibility(View.VISIBLE);
                eraserOptionsLayout.setVisibility(View.GONE);
                arrowOptionsLayout.setVisibility(View.GONE);
                // free-hand pen mode
                handPaintView.setMode(0);
                // Restores the pen's own color, since the arrow tool or its list may have changed
                // HandPaintView's color.
                handPaintView.setColor(penColor);
                break;
            case R.id.tv_paint_options_arrow:
                penOption.setSelected(false);
                arrowOption.setSelected(true);
                eraserOption.setSelected(false);
                penOptionsLayout.setVisibility(View.GONE);
                arrowOptionsLayout.setVisibility(View.VISIBLE);
                eraserOptionsLayout.setVisibility(View.GONE);
                // arrow mode
                handPaintView.setMode(1);
                // Restores the arrow's own color for the same reason.
                handPaintView.setColor(arrowColor);
                break;
        }
    }

    /**
     * Must run before saving: it captures the source bitmap now, and SaveBitmapTask later reads
     * freedomView's size and matrix.
     */
    public void setFreedomView(FreedomView freedomView) {
        this.freedomView = freedomView;
        this.bitmap = this.freedomView.getBitmap();
    }

    /**
     * Also sets HandPaintView's color to red, matching the defaults of penColor and arrowColor.
     */
    public void setListener(PaintPanelListener listener){
        this.listener = listener;
        handPaintView.setColor(Color.RED);
    }

    /**
     * Syncs the buttons from stack sizes as an alternative to the operate callback; for example,
     * undoSize 3 and redoSize 0 enable back and disable forward.
     */
    public void updateUndoRedo(int undoSize,int redoSize){
        if(redoSize>0){
            forwardView.setSelected(true);
        }else
            forwardView.setSelected(false);

        if(undoSize>0){
            backView.setSelected(true);
        }
        else
            backView.setSelected(false);
    }


    /**
     * Builds the overlay off the UI thread and reports back on it; operation is kept as a field so
     * onPostExecute records the same instance that produced the result.
     */
    public class SaveBitmapTask extends AsyncTask<Bitmap, Void, Bitmap> {

        private OverlayOperation operation;

        @Override
        public Bitmap doInBackground(Bitmap... layers) {
            // A null layer ends the task with null, so onPostExecute skips the listener and only
            // hides.
            if (layers[0] == null)
                return null;
            //保存当前指令
            operation = new OverlayOperation(layers[0], freedomView.getWidth(),
                    freedomView.getHeight(), freedomView.getMatrix());
            // The operation holds the drawn layer with freedomView's width, height and matrix, and
            // its process is applied to the panel's source bitmap.
            return operation.process(bitmap);

        }

        @Override
        public void onPostExecute(Bitmap result) {
            if (result != null) {
                listener.setBitmap(result);
                listener.addOperation(operation);
            }
            // Hides in every case, including a null result, which also triggers listener.reset.
            hide();
        }
    }

    /**
     * Adds nothing to OperateView; the panel uses it for show, reset, setBitmap and addOperation.
     */
    public interface PaintPanelListener extends OperateView{

    }

}
