/*
 * Converts dp and sp to pixels and reports screen size, using either a passed Context or the
 * static MainApplication.context, which must already be set.
 */
package com.selnotec.imageeditor.util;

import android.content.Context;

import com.selnotec.imageeditor.MainApplication;

public class DisplayUtils {

    //dp转px
    public static int dpToPx(int dps) {
        // Adding 0.5 before truncation rounds positive sizes to the nearest pixel, e.g. 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dps * MainApplication.context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dpToPxWithContext(Context ctx, int dps) {
        return (int) (dps * ctx.getResources().getDisplayMetrics().density + 0.5f);
    }


    //获得屏幕宽度
    public static int getScreenWidth() {
        return MainApplication.context.getResources().getDisplayMetrics().widthPixels;
    }

    //获得屏幕高度
    public static int getScreenHeight() {
        return MainApplication.context.getResources().getDisplayMetrics().heightPixels;
    }

    //sp/px
    public static int spToPx(int sp) {
        return (int) (sp * MainApplication.context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int spToPxWithContext(Context ctx, int sp) {
        return (int) (sp * ctx.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }


}
