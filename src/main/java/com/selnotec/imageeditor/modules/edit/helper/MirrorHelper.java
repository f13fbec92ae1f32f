/*
 * Shows a mirror panel over the editor, previews each horizontal or vertical flip on the
 * OperateView and, on save, records the net flip as a FlipOperation. setOriginalBitmap and
 * setOperation must be called first. originalBitmap is kept for cancel and reset, while
 * currentBitmap is the latest flipped copy that the next flip starts from. Each flip tap starts a
 * FlipTask that draws a mirrored copy in the background, raises the matching counter and swaps
 * currentBitmap. Its onPostExecute recycles the copy it replaced, never the original, and shows
 * the new one. Cancel and reset bring back originalBitmap, and save turns the two counters into
 * parity flags.
 */
package com.selnotec.imageeditor.modules.edit.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.modules.edit.operate.FlipOperation;
import com.selnotec.imageeditor.modules.edit.operate.OperateView;

public class MirrorHelper implements EditHelper, View.OnClickListener {
    private Context context;
    private ViewGroup container;
    /**
     * True while rootView is attached to container, so show adds the panel only once; adding a
     * view that already has a parent throws.
     */
    private boolean isShowing;

    private LayoutInflater inflater;
    private View rootView;
    private RelativeLayout functionLayout;
    private ImageView cancelButton, saveButton;
    private TextView horizontalText, verticalText, resetText;
    private LinearLayout resetLayout, horizontalLayout, verticalLayout;
    private ImageView resetImage, horizontalImage, verticalImage;

    private OperateView operation;
    /**
     * Latest flipped copy, or originalBitmap when no flip has run since setOriginalBitmap or
     * reset; FlipTask reads and replaces it.
     */
    private Bitmap currentBitmap;
    /**
     * The recycle calls in onPostExecute and cancel each compare against this first, so this class
     * never recycles it.
     */
    private Bitmap originalBitmap;
    /**
     * Raw tap counts per axis, raised in FlipTask.doInBackground rather than in onClick and zeroed
     * by reset; only their parity is used on save.
     */
    private int horizontalFlipCount;
    private int verticalFlipCount;


    public MirrorHelper(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.fragment_mirror, this.container, false);
        functionLayout = rootView.findViewById(R.id.rl_fragment_mirror_function);
        cancelButton = rootView.findViewById(R.id.img_fragment_mirror_cancel);
        saveButton = rootView.findViewById(R.id.img_fragment_mirror_save);

        horizontalText = rootView.findViewById(R.id.tv_fragment_mirror_horizontal);
        verticalText = rootView.findViewById(R.id.tv_fragment_mirror_vertical);
        resetText = rootView.findViewById(R.id.tv_fragment_mirror_reset);

        resetLayout = rootView.findViewById(R.id.ll_fragment_mirror_reset);
        resetImage = rootView.findViewById(R.id.img_fragment_mirror_reset);
        horizontalLayout = rootView.findViewById(R.id.ll_fragment_mirror_horizontal);
        horizontalImage = rootView.findViewById(R.id.img_fragment_mirror_horizontal);
        verticalLayout = rootView.findViewById(R.id.ll_fragment_mirror_vertical);
        verticalImage = rootView.findViewById(R.id.img_fragment_mirror_vertical);

        // 拦截触摸事件进入当前布局,防止事件冒泡
        functionLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        cancelButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        resetLayout.setOnClickListener(this);
        horizontalLayout.setOnClickListener(this);
        verticalLayout.setOnClickListener(this);
    }

    /**
     * 更新TextView的样式
     *
     * @param textView 要更新样式的 TextView
     * @param isNormal 是否为正常样式，true 表示正常样式，false 表示高亮样式
     */
    private void updateTextStyle(TextView textView, boolean isNormal) {
        // Callers pass the label's current selected state, so each call switches the label between
        // the two styles.
        if (isNormal) {
            // 设置为正常样式
            textView.setTextSize(16);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            textView.setTextColor(Color.parseColor("#333333"));
            textView.setSelected(false);
        } else {
            // 设置为高亮样式
            textView.setTextSize(18);
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            textView.setTextColor(Color.parseColor("#FFBE00"));
            textView.setSelected(true);
        }
    }

    /**
     * Builds a flipped copy of currentBitmap off the UI thread. The tasks run one after another,
     * and each makes its copy the new currentBitmap before the next starts, so rapid taps flip the
     * result of the tap before.
     */
    public class FlipTask extends AsyncTask<Boolean, Void, Bitmap> {

        private Matrix matrix;
        private final Paint paint;
        /**
         * The bitmap this task replaced, kept so onPostExecute can recycle it once the new copy is
         * shown.
         */
        private Bitmap source;

        public FlipTask() {
            matrix = new Matrix();

            // 创建画笔并启用抗锯齿和位图过滤
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setFilterBitmap(true);
        }

        @Override
        public Bitmap doInBackground(Boolean... params) {
            // 检查当前图像是否可用
            if (currentBitmap == null || currentBitmap.isRecycled()) {
                // A null result makes onPostExecute return early, and since the counter is raised
                // only after this check, a skipped flip is not counted.
                return null;
            }

            // 创建一个新的位图，和当前图像有相同的宽度和高度
            Bitmap flippedBitmap = Bitmap.createBitmap(
                    currentBitmap.getWidth(),
                    currentBitmap.getHeight(),
                    currentBitmap.getConfig()
            );

            // 创建一个画布来绘制图像
            Canvas canvas = new Canvas(flippedBitmap);

            // 准备一个矩阵来定义翻转效果
            matrix.reset();
            if (params[0]) {
                // 更新水平翻转的次数
                horizontalFlipCount++;
                // 通过缩放矩阵来应用水平翻转
                matrix.setScale(-1, 1);  // 反转 x 轴
                // Scaling by -1 alone would send x to -x, off the canvas; adding the width maps x
                // to width - x, e.g. with width 100, column 0 lands at 100 and column 99 at 1.
                matrix.postTranslate(currentBitmap.getWidth(), 0);  // 调整图像的位置
            } else {
                // 更新垂直翻转的次数
                verticalFlipCount++;
                // 通过缩放矩阵来应用垂直翻转
                matrix.setScale(1, -1);  // 反转 y 轴
                // Same idea on the y axis: y maps to height - y.
                matrix.postTranslate(0, currentBitmap.getHeight());  // 调整图像的位置
            }

            // 将原始图像绘制到新位图上，应用翻转
            canvas.drawBitmap(currentBitmap, matrix, paint);
            // 保存画布的状态
            canvas.save();
            // currentBitmap is swapped here, not in onPostExecute, so the next queued task already
            // starts from this copy.
            source = currentBitmap;
            currentBitmap = flippedBitmap;

            // 返回新翻转的位图
            return flippedBitmap;
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // 如果翻转失败，什么也不做. A copy that cancel recycled before it arrived is not shown
            // either.
            if (bitmap == null || bitmap.isRecycled()) {
                return;
            }
            // 回收先前的当前位图以释放内存
            if (source != null && !source.isRecycled()) {
                // The original is skipped so that cancel and reset can still show it.
                if (source != originalBitmap) {
                    source.recycle();
                }
            }
            // 将翻转后的位图设置到操作视图中，以反映更改
            operation.setBitmap(bitmap);
        }
    }

    public void setOriginalBitmap(Bitmap originalBitmap) {
        // Both fields start as the same bitmap, so the first flip reads the original and the
        // recycle checks leave it alone.
        this.originalBitmap = originalBitmap;
        this.currentBitmap = originalBitmap;
    }

    public void setOperation(OperateView operation) {
        this.operation = operation;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_fragment_mirror_cancel: {
                if (currentBitmap != null) {
                    // Only a flipped copy is recycled, because the original is put back on the
                    // OperateView right after.
                    if (currentBitmap != originalBitmap) {
                        if (!currentBitmap.isRecycled()) {
                            currentBitmap.recycle();
                        }
                    }
                }
                operation.setBitmap(originalBitmap);
                hide();
                break;
            }
            case R.id.ll_fragment_mirror_reset: {
                // With both counters at zero, a save right after reset records no flip on either
                // axis.
                horizontalFlipCount = 0;
                verticalFlipCount = 0;
                updateTextStyle(horizontalText, true);
                updateTextStyle(verticalText, true);
                // 后续翻转从原图开始
                currentBitmap = originalBitmap;
                operation.setBitmap(originalBitmap);
                horizontalImage.setSelected(false);
                verticalImage.setSelected(false);
                break;
            }
            // Parity sets each flag. Three horizontal taps give 3 % 2 = 1, so true. Two taps give
            // 0, so no horizontal flip is recorded because they cancel out. The OperateView
            // already shows the flipped bitmap, so nothing is redrawn here.
            case R.id.img_fragment_mirror_save: {
                // 成功修改后将执行操作记录进入操作视图
                operation.addOperation(new FlipOperation(
                        horizontalFlipCount % 2 != 0,
                        verticalFlipCount % 2 != 0
                ));
                // 隐藏当前功能页面
                hide();
                break;
            }
            case R.id.ll_fragment_mirror_vertical: {
                // Passing the current selected state toggles the label. The icon's selected state
                // is toggled after the task is queued, and false selects the vertical branch in
                // doInBackground.
                updateTextStyle(verticalText, verticalText.isSelected());
                new FlipTask().execute(false);
                verticalImage.setSelected(!verticalImage.isSelected());
                break;
            }
            case R.id.ll_fragment_mirror_horizontal: {
                updateTextStyle(horizontalText, horizontalText.isSelected());
                // true selects the horizontal branch in doInBackground.
                new FlipTask().execute(true);
                horizontalImage.setSelected(!horizontalImage.isSelected());
                break;
            }
        }
    }

    @Override
    public void show() {
        if (!isShowing) {
            container.addView(rootView);
            isShowing = true;
        }
        if (operation != null) {
            // 显示操作视图
            operation.show();
        }
    }

    @Override
    public void hide() {
        if (isShowing) {
            container.removeView(rootView);
            isShowing = false;
        }
        // The OperateView is reset on every hide whenever it is set, including the hides at the
        // end of save and cancel.
        if (operation != null) {
            operation.reset();
        }
    }


}
