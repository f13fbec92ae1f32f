package com.selnotec.imageeditor;

import android.app.Application;
import android.content.Context;

import com.selnotec.imageeditor.util.AppVersionUtils;
import com.selnotec.imageeditor.util.CommonUtils;

import org.litepal.LitePal;

import java.util.HashMap;
import java.util.Map;

/**
 * The application: holds the app context, the channel and an in-memory slot for data handed
 * between screens (a sticker Bitmap under "sticker").
 */
public class MainApplication extends Application {

    public static Context context;
    public static String channel = "";

    /**
     * A plain HashMap with no locking. Entries stay until a put under the same key replaces them,
     * for as long as the process lives.
     */
    private static final Map<String, Object> data = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        channel = CommonUtils.trimToEmpty(AppVersionUtils.getChannel(this));
        // Set up in Application.onCreate, which runs before any activity, so screens find LitePal
        // ready.
        LitePal.initialize(this);
    }

    public static Object get(String key) {
        return data.get(key);
    }

    public static void put(String key, Object value) {
        data.put(key, value);
    }
}
