package com.samsung.android.app.withtv.briefontv.alarm.package_m;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.android.app.withtv.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlertSlidingTabTest {
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void dragFromTheHandlePastTheTargetTriggersHandleOne() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the alert layout of the TouchWiz screens puts the slider at the bottom
        activity.setContentView(R.layout.m_alarm_alert);
        AlertSlidingTab tab = (AlertSlidingTab) activity.findViewById(R.id.tab_selector);
        tab.setOnTriggerListener(new AlertSlidingTab.OnAlertTriggerListener() {
            public void onTrigger(View v, int whichHandle) {
                events.add("trigger " + whichHandle);
            }

            public void onGrabbedStateChange(View v, int grabbedState) {
                events.add("grabbed " + grabbedState);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        View handle = tab.getChildAt(0);
        int[] at = new int[2];
        handle.getLocationOnScreen(at);
        float x = at[0] + handle.getWidth() / 2f;
        float y = at[1] + handle.getHeight() / 2f;

        // a touch beside the handle, and a short drag, do not trigger
        touch(MotionEvent.ACTION_DOWN, x + handle.getWidth() * 0.3f, y);
        touch(MotionEvent.ACTION_UP, x + handle.getWidth() * 0.3f, y);
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x + handle.getWidth() * 0.2f, y);
        touch(MotionEvent.ACTION_UP, x + handle.getWidth() * 0.2f, y);
        assertEquals(List.of("grabbed 1", "grabbed 0"), events);

        events.clear();
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, x, y - handle.getHeight() * 0.4f);
        assertEquals(List.of("grabbed 1", "trigger 1", "grabbed 0"), events);
    }
}
