package com.selnotec.imageeditor.fragment;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Fragment that keeps its host activity, the fragment twin of AttachDialogFragment.
 */
public class AttachFragment extends Fragment {
    public Activity hostActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stays null when the context is not an Activity. Nothing here clears it on detach.
        if (context instanceof Activity) {
            this.hostActivity = (Activity) context;
        }
    }
}
