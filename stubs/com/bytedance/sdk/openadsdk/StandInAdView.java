/* Stand-in for the CSJ (Pangle) ad SDK, com.bytedance.sdk.openadsdk: only the members the app calls. */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/** The placeholder ad of this stand-in: a solid orange view with the word "AD". */
final class StandInAdView {

    static TextView create(Context context, final Runnable onClick) {
        TextView view = new TextView(context);
        view.setText("AD");
        view.setTextSize(64);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(0xFFEF6C00);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.run();
            }
        });
        return view;
    }

    /** A full-screen window holding the placeholder; a tap closes it and runs onClose. */
    static Dialog showFullScreen(Activity activity, final Runnable onClose) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_DeviceDefault_NoActionBar_Fullscreen);
        dialog.setCancelable(false);
        dialog.setContentView(create(activity, new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                onClose.run();
            }
        }));
        dialog.show();
        return dialog;
    }
}
