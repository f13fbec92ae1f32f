/*
 * DialogFragment base that stores the host Activity on attach and discards any exception thrown
 * while showing or dismissing.
 */
package com.selnotec.imageeditor.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class AttachDialogFragment extends DialogFragment {
    public Activity hostActivity;

    @Override
    public void dismiss() {
        // Dismisses without requiring the state to be unsaved; any other exception is swallowed,
        // so a failed dismiss leaves the dialog as it was.
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception e) {}
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.hostActivity = activity;
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // An exception here, such as showing after the state was saved, is ignored and the dialog
        // just doesn't appear.
        try {
            super.show(fragmentManager,tag);
        }catch (Exception e){

        }
    }

    /**
     * Stores the context only when it is an Activity; otherwise hostActivity keeps its earlier
     * value.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            this.hostActivity = (Activity) context;
        }
    }
}
