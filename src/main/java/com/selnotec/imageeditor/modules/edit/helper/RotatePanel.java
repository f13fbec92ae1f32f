/*
 * Runs the rotate tool panel: a seek bar sets a coarse angle, a ScaleView adds a fine offset, and
 * four labels jump to preset angles. Each change is previewed through RotateListener.onRotate.
 * rotation holds the seek bar angle (progress minus 180) and pendingRotation the scale offset.
 * Save adds the two, records a RotateOperation and rotates the bitmap from setImage in RotateTask.
 * setListener must run before any interaction, since it attaches the seek bar listener and the
 * scale callback calls the listener directly.
 */
package com.selnotec.imageeditor.modules.edit.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.modules.edit.operate.OperateView;
import com.selnotec.imageeditor.modules.edit.operate.RotateOperation;
import com.selnotec.imageeditor.views.ScaleView;
import com.xinlan.imageeditlibrary.editimage.view.RotateImageView;

import java.util.ArrayList;
import java.util.List;

public class RotatePanel implements EditHelper, View.OnClickListener {

    private Context context;
    private ViewGroup parentView;
    private LayoutInflater inflater;
    private View rootView;
    private boolean isShowing;
    // view
    private ImageView cancelView;
    private ImageView saveView;
    private SeekBar angleSeekBar;
    private TextView originalView;
    private TextView firstView;
    private TextView secondView;
    private TextView thirdView;
    private TextView currentView;
    private ScaleView scaleView;
    //角度集合
    private List<TextView> angleLabels = new ArrayList<>();
    private RotateListener listener;
    //旋转角度
    private int rotation;
    /**
     * Fine offset from the ScaleView, added to rotation on preview and on save; cleared by
     * resetRotation and by user drags of the seek bar.
     */
    private int pendingRotation;
    private RotateImageView rotateImageView;
    private Bitmap bitmap;

    public RotatePanel(Context context, ViewGroup parentView) {
        this.context = context;
        this.parentView = parentView;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.fragment_rotate,this.parentView,false);
        cancelView = rootView.findViewById(R.id.img_fragment_rotate_cancel);
        saveView = rootView.findViewById(R.id.img_fragment_rotate_save);
        angleSeekBar = rootView.findViewById(R.id.sb_fragment_rotate);
        originalView = rootView.findViewById(R.id.tv_fragment_rotate_original);
        firstView = rootView.findViewById(R.id.tv_fragment_rotate_first);
        secondView = rootView.findViewById(R.id.tv_fragment_rotate_second);
        thirdView = rootView.findViewById(R.id.tv_fragment_rotate_third);
        currentView = rootView.findViewById(R.id.tv_fragment_rotate_current);
        scaleView = rootView.findViewById(R.id.scale_fragment_rotate);
        //init data
        angleLabels.add(originalView);
        angleLabels.add(firstView);
        angleLabels.add(secondView);
        angleLabels.add(thirdView);
        cancelView.setOnClickListener(this);
        saveView.setOnClickListener(this);
        originalView.setOnClickListener(this);
        firstView.setOnClickListener(this);
        secondView.setOnClickListener(this);
        thirdView.setOnClickListener(this);
        scaleView.setOnScaleChangeListener(new ScaleView.OnScaleChangeListener() {
            @Override
            public void onScaleChanged(int angle) {
                // For example, rotation -90 and angle 10 sum to -80, which is shown and previewed
                // as 280. A negative sum is wrapped by adding 360 once, and any preset highlight
                // is cleared.
                pendingRotation = angle;
                int temp = pendingRotation + rotation;
                temp = temp < 0 ? 360 + temp : temp;
                currentView.setText(temp + "°");
                listener.onRotate(temp);
                highlightSelected(null);
            }
        });
    }


    @Override
    public void show() {
        if (!isShowing) {
            parentView.addView(rootView);
            isShowing = true;
        }
        if (listener != null) {
            listener.show();
        }
    }

    @Override
    public void hide() {
        if (isShowing) {
            parentView.removeView(rootView);
            isShowing = false;
        }
        if (listener != null) {
            listener.reset();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_fragment_rotate_original: // 原始
                resetRotation();
                // highlightSelected comes after setProgress because the seek bar listener clears
                // every highlight when progress changes.
                highlightSelected(originalView);
                break;
            case R.id.tv_fragment_rotate_first:
                resetRotation();
                pendingRotation=0;
                // Progress 270 makes the seek bar listener set rotation to 90.
                angleSeekBar.setProgress(270);
                highlightSelected(firstView);
                break;
            case R.id.tv_fragment_rotate_second:
                resetRotation();
                // Set before setProgress, but progress 360 also yields rotation 180 through the
                // listener.
                rotation = 180;
                angleSeekBar.setProgress(180 + 180);
                highlightSelected(secondView);
                break;
            case R.id.tv_fragment_rotate_third:
                resetRotation();
                // Progress 90 yields rotation -90 through the listener, shown as 270°.
                rotation = -90;
                angleSeekBar.setProgress(180 - 90);
                highlightSelected(thirdView);
                break;
            case R.id.img_fragment_rotate_cancel:
                hide();
                // hide runs first, so listener.reset comes before resetRotation; if progress
                // wasn't 180, resetRotation then fires onRotate(0) through the seek bar listener.
                resetRotation();
                break;
            case R.id.img_fragment_rotate_save:
                // Folds the fine offset into rotation; for example, rotation 90 with pending -90
                // sums to 0, so the panel just hides and nothing is recorded.
                rotation = pendingRotation + rotation;
                if (rotation == 0) {
                    hide();
                    return;
                }
                // The operation is recorded before the task starts, and RotateTask copies rotation
                // when it is constructed.
                listener.addOperation(new RotateOperation(rotation));
                new RotateTask().execute(bitmap);
                break;
        }
    }

    /**
     * Progress 180 maps to angle 0. setProgress fires the seek bar listener only when the value
     * changes, and that call also resets rotation to 0 and previews it.
     */
    public void resetRotation(){
        angleSeekBar.setProgress(180);
        pendingRotation= 0;
        scaleView.resetScroll();
    }

    public void highlightSelected(TextView view) {
        for (TextView v : angleLabels) {
            if (v == view) {
                // The selected label grows to 18 sp in bold; passing null, or a view not in the
                // list, unselects all of them.
                v.setTextSize(18);
                v.setSelected(true);
                v.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            } else {
                v.setTextSize(16);
                v.setSelected(false);
                v.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            }
        }
    }

    public void setListener(RotateListener listener) {
        this.listener = listener;
        // Centres the bar before the listener is attached, so this initial move isn't previewed.
        angleSeekBar.setProgress(180);
        angleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A user drag discards any fine offset from the ScaleView; programmatic changes
                // from presets keep pendingRotation.
                if(fromUser){
                    pendingRotation=0;
                    scaleView.resetScroll();
                }
                // For example, progress 90 gives -90, shown as 270°, while onRotate receives the
                // raw -90.
                rotation = progress - 180;
                if (rotation < 0) {
                    currentView.setText(rotation + 360 + "°");
                } else {
                    currentView.setText(rotation + "°");
                }
                listener.onRotate(rotation);
                highlightSelected(null);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }


    public void setImage(RotateImageView rotateImageView, Bitmap bitmap) {
        this.rotateImageView = rotateImageView;
        this.bitmap = bitmap;
    }

    public class RotateTask extends AsyncTask<Bitmap, Void, Bitmap> {
        // Taken when save creates the task, the angle of the recorded operation.
        private final int degrees = rotation;

        @Override
        public Bitmap doInBackground(Bitmap... params) {

            Matrix matrix = new Matrix();
            // Rotates about the image centre; createBitmap sizes the output to the rotated bounds,
            // so a 400x300 image turned 90 degrees becomes 300x400, and filtering smooths other
            // angles.
            matrix.setRotate(degrees, bitmap.getWidth() / 2f, bitmap.getHeight() / 2f);
            return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                    bitmap.getHeight(), matrix, true);
        }

        @Override
        public void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            if (result == null) {
                return;
            }
            // The rotated bitmap reaches the listener on the UI thread.
            listener.setBitmap(result);
        }
    }

    /**
     * Adds onRotate for live previews to the OperateView callbacks this panel uses for show,
     * reset, addOperation and setBitmap.
     */
    public interface RotateListener extends OperateView{
          void onRotate(int rotation);
    }
}
