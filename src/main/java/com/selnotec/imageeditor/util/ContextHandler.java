/*
 * Lazily creates one shared Handler that holds a weak reference to the application context. The
 * first caller's thread supplies its Looper, and later calls ignore their context argument.
 */
package com.selnotec.imageeditor.util;

import android.content.Context;
import android.os.Handler;

import java.lang.ref.WeakReference;

public class ContextHandler extends Handler {
    private static ContextHandler instance;
    WeakReference<Context> contextRef;

    ContextHandler(Context context) {
        contextRef = new WeakReference<>(context);
    }

    public static ContextHandler getInstance(Context context) {
        if (instance == null) {
            instance = new ContextHandler(context.getApplicationContext());
        }
        return instance;
    }


}
