/*
 * Base for the app's dialogs. The constructor makes the window background transparent and sets the
 * subclass layout. It can then widen the window to full screen width and pin it to the bottom,
 * before calling initViews and then initData. A touch that goes down outside the focused EditText
 * hides the soft keyboard before normal dispatch.
 */
package com.selnotec.imageeditor.popwin;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public abstract class BaseDialog extends Dialog {

    protected Context context;

    /**
     * initViews and initData run inside this constructor, before subclass field initializers: a
     * subclass field with an initializer is reset after these hooks, while one without keeps what
     * they assign.
     */
    public BaseDialog(Context context) {
        super(context);
        this.context = context;
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(getLayoutId());
        if (isFullWidth()) {//要全屏宽度的话
            WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
            p.width = WindowManager.LayoutParams.MATCH_PARENT;
            p.height = WindowManager.LayoutParams.WRAP_CONTENT;
            //消除dialog在matchparent时的边缘间隙
            getWindow().getDecorView().setPadding(0, 0, 0, 0);
            getWindow().setAttributes(p);     //设置生效
        }
        if (isBottomAligned()) {
            WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
            //设置达到底部
            p.gravity = Gravity.BOTTOM;
            getWindow().setAttributes(p);     //设置生效
        }
        initViews();
        initData();
    }

    protected boolean isBottomAligned() {
        return false;
    }

    protected boolean isFullWidth() {
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                //将边框外的键盘隐藏
                InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputMethodManager != null) {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Events other than the first press go to the window's view tree first and fall back to
        // the dialog's onTouchEvent only if no view consumed them.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    /**
     * True only when v is an EditText and the event point lies outside its rectangle, taken from
     * its window location and size; the bounds are exclusive, so a touch exactly on the border
     * counts as outside. A null or non-EditText view gives false and leaves the keyboard alone.
     */
    public boolean isTouchOutsideEditText(View v, MotionEvent ev) {
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            //计算是否点击EditText外
            return !(ev.getX() > left && ev.getX() < right
                    && ev.getY() > top && ev.getY() < bottom);
        }
        return false;
    }

    protected abstract int getLayoutId();

    protected abstract void initViews();

    protected abstract void initData();

}
