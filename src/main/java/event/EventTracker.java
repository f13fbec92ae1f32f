/*
 * Keeps a static list of activities and delivers events to them on the main thread. post only
 * queues a task, and that task reaches the receivers listed when it runs, so an activity
 * unregistered before then gets nothing.
 */
package event;

import android.os.Handler;
import android.os.Looper;

import com.selnotec.imageeditor.activity.BaseAppActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Delivers app events (action 1001: a work was saved) to every live BaseAppActivity.
 */
public class EventTracker {

    private static final List<BaseAppActivity> receivers = new ArrayList<>();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void register(BaseAppActivity activity) {
        receivers.add(activity);
    }

    public static void unregister(BaseAppActivity activity) {
        receivers.remove(activity);
    }

    public static void post(int action, Object obj) {
        mainHandler.post(() -> {
            // Iterating a copy lets handleEvent register or unregister without a
            // ConcurrentModificationException.
            for (BaseAppActivity activity : new ArrayList<>(receivers)) {
                activity.handleEvent(action, obj);
            }
        });
    }
}
