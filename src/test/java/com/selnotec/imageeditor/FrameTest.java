/*
 * Robolectric tests of two app-wide pieces: ClickListener dropping a quick second click, and
 * EventTracker delivering a posted event only to activities still alive.
 */
package com.selnotec.imageeditor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.selnotec.imageeditor.activity.BaseAppActivity;
import com.selnotec.imageeditor.util.ClickListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import java.util.ArrayList;
import java.util.List;

import event.EventTracker;

@RunWith(RobolectricTestRunner.class)
public class FrameTest {

    /**
     * Records each delivered action instead of acting on it, so the test can see who received
     * what.
     */
    public static class RecordingActivity extends BaseAppActivity {
        final List<Integer> actions = new ArrayList<>();

        @Override
        public void handleEvent(int action, Object obj) {
            actions.add(action);
        }
    }

    @Test
    public void clickListenerPassesOneOfTwoQuickClicks() throws InterruptedException {
        // A one-element array lets the anonymous listener change the count.
        int[] clicks = {0};
        ClickListener listener = new ClickListener() {
            @Override
            protected void onThrottledClick(View v) {
                clicks[0]++;
            }
        };
        View view = new View(RuntimeEnvironment.getApplication());
        view.setOnClickListener(listener);
        view.performClick();
        // Comes straight after the first click, inside the throttle window, so it must be dropped.
        view.performClick();
        assertEquals(1, clicks[0]);
        // Real time, not looper time, since the throttle is judged by the clock; after 650 ms a
        // click must pass again.
        Thread.sleep(650);
        view.performClick();
        assertEquals(2, clicks[0]);
    }

    @Test
    public void postedEventReachesLiveActivitiesOnly() {
        ActivityController<RecordingActivity> live = Robolectric.buildActivity(RecordingActivity.class).setup();
        ActivityController<RecordingActivity> gone = Robolectric.buildActivity(RecordingActivity.class).setup();
        // Destroyed before the post, so it must be off the receiver list by the time delivery
        // runs.
        gone.pause().stop().destroy();
        EventTracker.post(1001, null);
        // post only queues work on the main looper; idling runs it before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(1001), live.get().actions);
        assertEquals(List.of(), gone.get().actions);
    }
}
