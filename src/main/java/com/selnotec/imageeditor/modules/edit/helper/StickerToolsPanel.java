/*
 * Shows a tool bar for the sticker bound by bindSticker, which must be called before any control
 * is used, because the handlers use currentSticker without a check. The rotate and scale seek bars
 * drive the sticker, and the sticker's onTransform callback moves the bars back. Confirm deselects
 * the sticker, notifies the listener and hides the panel, and the lock button toggles the
 * sticker's locked flag. Edit on an image sticker opens EditActivity under request code 6, sharing
 * the bitmap through MainApplication under "sticker", and onActivityResult reads the edited one
 * back. Edit on any other type hands the sticker to the listener.
 */
package com.selnotec.imageeditor.modules.edit.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selnotec.imageeditor.MainApplication;
import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.activity.EditActivity;
import store.ActivityIdStore;

public class StickerToolsPanel implements View.OnClickListener, com.xinlan.imageeditlibrary.dragon.StickerItem.OnTransformListener {
    private Context context;
    private ViewGroup parent;
    private boolean shown;
    private LayoutInflater inflater;
    private View rootView;
    private ImageView confirmButton;
    private TextView rotateText;
    private TextView scaleText;
    private TextView editText;
    private SeekBar rotateSeekBar;
    private SeekBar scaleSeekBar;
    private RelativeLayout rootLayout;
    private ImageView lockButton;
    /**
     * Set by bindSticker; every control handler acts on it.
     */
    private com.xinlan.imageeditlibrary.dragon.StickerItem currentSticker;
    private StickerToolsListener listener;

    /**
     * onStickerAdded is also called after each user change of rotation or scale and after an
     * edited bitmap arrives, not only when a sticker is added.
     */
    public interface StickerToolsListener {
        void onConfirm();

        void onStickerAdded();

        void onEditSticker(com.xinlan.imageeditlibrary.dragon.StickerItem currentSticker);
    }

    public StickerToolsPanel(Context context, ViewGroup parent) {
        this.context = context;
        this.parent = parent;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.fragment_sticker_tools, this.parent, false);
        confirmButton = rootView.findViewById(R.id.img_fragment_sticker_tools_confirm);
        rotateText = rootView.findViewById(R.id.tv_fragment_sticker_tools_rotate);
        scaleText = rootView.findViewById(R.id.tv_fragment_sticker_tools_scale);
        editText = rootView.findViewById(R.id.tv_fragment_sticker_tools_edit);
        rotateSeekBar = rootView.findViewById(R.id.sb_fragment_sticker_tools_rotate);
        scaleSeekBar = rootView.findViewById(R.id.sb_fragment_sticker_tools_scale);
        rootLayout = rootView.findViewById(R.id.rl_fragment_sticker_tools);
        lockButton = rootView.findViewById(R.id.img_fragment_sticker_tools_locking);
        bindListeners();
    }

    private void bindListeners() {
        confirmButton.setOnClickListener(this);
        lockButton.setOnClickListener(this);
        editText.setOnClickListener(this);
        // Consuming every touch keeps taps on the tool bar from reaching views beneath it.
        rootLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        rotateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only changes made by the user are pushed to the sticker. Programmatic
                // setProgress calls from onTransform or bindSticker are skipped, which stops a feedback
                // loop.
                if (fromUser) {
                    currentSticker.setRotate(progress);
                    if (listener == null)
                        return;
                    listener.onStickerAdded();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        scaleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress is in hundredths of the scale factor, e.g. progress 150 gives 1.5
                    // and 100 gives 1.0.
                    float value = progress * 1.0f / 100;
                    currentSticker.setScale(value);
                    if (listener == null)
                        return;
                    listener.onStickerAdded();
                }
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
     * Rotation is folded into the range (0, 360] before it reaches the bar: -90 gives 270, 0 and
     * 720 both give 360. Scale is multiplied by 100 and truncated, so 1.257 gives 125. These
     * setProgress calls report fromUser false, so they are not written back to the sticker.
     */
    @Override
    public void onTransform(float scale, float rotate) {
        float fixdegree = rotate % 360f;
        if (fixdegree <= 0) {
            fixdegree = 360f + fixdegree;
        }
        scaleSeekBar.setProgress((int) (scale * 100));
        rotateSeekBar.setProgress((int) fixdegree);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            // Request code 6 matches the one used when the edit action starts EditActivity.
            if (requestCode == 6) {
                Bitmap bitmap = (Bitmap) MainApplication.get("sticker");
                if (bitmap != null) {
                    ((com.xinlan.imageeditlibrary.editimage.view.ImageStickerItem) currentSticker).setBitmap(bitmap);
                    // Only the bars return to 0 degrees and 100 (scale 1.0); because these are
                    // programmatic updates, the sticker's own rotation and scale are not changed
                    // here.
                    rotateSeekBar.setProgress(0);
                    scaleSeekBar.setProgress(100);
                    // listener is called without a null check, so setListener must have run before
                    // an edit result arrives.
                    listener.onStickerAdded();
                }
            }
        }
    }

    public void bindSticker(com.xinlan.imageeditlibrary.dragon.StickerItem stickerItem) {
        // Type 0 is labelled as an image sticker and every other type as text; the same test picks
        // the branch in the edit action.
        if (stickerItem.getType() == 0) {
            editText.setText("编辑贴图");
        } else {
            editText.setText("编辑文字");
        }
        if (stickerItem.isLocked()) {
            lockButton.setSelected(true);
        } else {
            lockButton.setSelected(false);
        }
        currentSticker = stickerItem;
        // Registering this panel as the transform listener lets later gestures on the sticker move
        // the seek bars through onTransform.
        stickerItem.setTransformListener(StickerToolsPanel.this);
        // Same folding into (0, 360] as onTransform, so the rotate bar shows identical values
        // whichever path sets it.
        float fixdegree = stickerItem.getRotate() % 360f;
        if (fixdegree <= 0) {
            fixdegree = 360f + fixdegree;
        }
        rotateSeekBar.setProgress((int) fixdegree);
        scaleSeekBar.setProgress((int) (stickerItem.getScale() * 100));
    }

    public boolean isShown() {
        return shown;
    }

    public void hide() {
        if (shown) {
            parent.removeView(rootView);
            shown = false;
        }
    }

    /**
     * Passing true hides the edit entry and false shows it.
     */
    public void setEditVisible(Boolean visible) {
        if (visible)
            editText.setVisibility(View.GONE);
        else editText.setVisibility(View.VISIBLE);

    }

    public void setListener(StickerToolsListener listener) {
        this.listener = listener;
    }

    public void show() {
        if (!shown) {
            parent.addView(rootView);
            shown = true;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_fragment_sticker_tools_confirm:
                currentSticker.setSelected(false);
                if (listener != null) {
                    listener.onConfirm();
                }
                hide();
                break;
            case R.id.img_fragment_sticker_tools_locking:
                // Toggles the lock and keeps the button's selected state matching the sticker's
                // locked flag.
                if (currentSticker.isLocked()) {
                    currentSticker.setLocked(false);
                    lockButton.setSelected(false);
                    break;
                }
                currentSticker.setLocked(true);
                lockButton.setSelected(true);
                break;
            case R.id.tv_fragment_sticker_tools_edit:
                // Starts EditActivity with type 1 and the stored ids under request code 6, and
                // stores the sticker's current bitmap under "sticker". Non-image stickers go to
                // listener.onEditSticker, which has no null check.
                if (currentSticker.getType() == 0) {
                    Intent intent = new Intent(context, EditActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("ids", ActivityIdStore.getIds());
                    Activity activity = (Activity) context;
                    activity.startActivityForResult(intent, 6);
                    MainApplication.put("sticker", ((com.xinlan.imageeditlibrary.editimage.view.ImageStickerItem) currentSticker).bitmap);
                }else {
                    listener.onEditSticker(currentSticker);
                }
                break;
        }
    }
}
