/*
 * Confirmation dialog that shows a title and message read from its arguments, with cancel and
 * confirm buttons. Create it with newInstance and register a ConfirmCallback with setCallback.
 * Cancel dismisses the dialog, while confirm only calls the callback, which has to dismiss the
 * dialog itself if needed. The callback is held in a field rather than in the arguments, so a
 * recreated instance has none until setCallback is called again. onStart sizes the window after it
 * is shown.
 */
package com.selnotec.imageeditor.fragment;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.selnotec.imageeditor.R;
import com.selnotec.imageeditor.util.ClickListener;
import com.selnotec.imageeditor.util.StringUtils;

public class ConfirmDialog extends AttachDialogFragment {
    private TextView titleView;
    private TextView contentView;
    private TextView confirmButton;
    private TextView cancelButton;
    private ConfirmCallback callback;

    /**
     * Title and content go into the arguments so they are restored if the fragment is recreated.
     */
    public static ConfirmDialog newInstance(String title,String content){
        ConfirmDialog confirmDialog = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putString("title",title);
        args.putString("content",content);
        confirmDialog.setArguments(args);
        return confirmDialog;
    }

    public void onCancel() {
        dismiss();
    }

    /**
     * Does not dismiss, and does nothing when no callback was set.
     */
    public void onConfirm() {
        if (callback != null) {
            callback.success();
        }
    }
    public void setCallback(ConfirmCallback confirmCallback) {
        this.callback = confirmCallback;
    }

    public interface ConfirmCallback {
        void success();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.CustomDatePickerDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window settings are made before inflating because requestFeature has to be called before
        // the dialog's content is set.
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.gravity = Gravity.CENTER;
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setAttributes(params);
        View view = inflater.inflate(R.layout.dialog_comfirm,container);
        titleView = view.findViewById(R.id.tv_title);
        contentView = view.findViewById(R.id.tv_tips);
        // The built-in title applies only when there are no arguments. Example: newInstance(null,
        // "x") stores a null title, getString returns "", the blank check fails and the layout's
        // own title text stays.
        String title = "温馨提示";
        if (getArguments() != null){
            title = getArguments().getString("title","");
        }
        if (StringUtils.isNotBlank(title)){
            titleView.setText(title);
        }
        String content = "";
        if (getArguments() != null){
            content = getArguments().getString("content","");
        }
        // A blank message likewise leaves the layout's text in place.
        if (StringUtils.isNotBlank(content)){
            contentView.setText(content);
        }
        cancelButton = view.findViewById(R.id.bt_cancel);
        cancelButton.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View view) {
                onCancel();
            }
        });
        confirmButton = view.findViewById(R.id.bt_confirm);
        confirmButton.setOnClickListener(new ClickListener() {
            @Override
            public void onThrottledClick(View view) {
                onConfirm();
            }
        });
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The width is 80% of the screen, for example 864 px on a screen 1080 px wide; the height
        // wraps the content.
        getDialog().getWindow().setLayout((int) (displayMetrics.widthPixels * 0.8d), ViewGroup.LayoutParams.WRAP_CONTENT);
        // Touching outside the dialog cancels it without calling the callback.
        getDialog().setCanceledOnTouchOutside(true);
    }
}
