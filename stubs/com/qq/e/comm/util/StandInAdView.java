/* Stand-in for the GDT (Tencent Youlianghui) ad SDK, com.qq.e: only the members the app calls. */
package com.qq.e.comm.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/** The placeholder ad of this stand-in: a solid teal view with the word "AD". */
public final class StandInAdView {

    public static TextView create(Context context, final Runnable onClick) {
        TextView view = new TextView(context);
        view.setText("AD");
        view.setTextSize(64);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(0xFF00897B);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.run();
            }
        });
        return view;
    }

    /** A full-screen window holding the placeholder; a tap closes it and runs onClose. */
    public static Dialog showFullScreen(Activity activity, final Runnable onClose) {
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
