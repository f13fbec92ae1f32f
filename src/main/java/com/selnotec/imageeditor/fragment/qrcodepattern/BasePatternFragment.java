/*
 * Sets out what every pattern fragment shares: each subclass supplies getContent and isValid and
 * reports confirmed text through the listener held here.
 */
package com.selnotec.imageeditor.fragment.qrcodepattern;

import android.text.TextUtils;
import android.widget.TextView;

import com.selnotec.imageeditor.base.BaseFragment;

public abstract class BasePatternFragment extends BaseFragment {
    protected PatternTextListener listener;

    public abstract String getContent();

    public abstract boolean isValid();

    /**
     * Returns true if at least one view has non-empty text; every view is still checked, and
     * passing no views gives false.
     */
    public boolean hasAnyText (TextView... textviews){
        boolean result = false;
        for (TextView textView:textviews){
            if (!TextUtils.isEmpty(textView.getText().toString())) result = true;
        }
        return result;
    }
    public void setListener(PatternTextListener listener){
        this.listener = listener;
    }

    public interface PatternTextListener{
        void onTextConfirmed(String content);
    }


}
