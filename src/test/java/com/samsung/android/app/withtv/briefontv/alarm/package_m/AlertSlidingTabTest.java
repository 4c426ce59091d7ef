/*
 * Drives the alarm sliders with raw touch events sent through an activity's decor view, recording
 * each listener call as text. One test drags AlertSlidingTab's handle: an off-handle touch and a
 * short drag must not trigger, while an upward drag must trigger handle 1. The other test enables
 * tap mode and checks both slider classes: a tap on the handle triggers once, and a touch beside
 * it is not consumed.
 */
package com.samsung.android.app.withtv.briefontv.alarm.package_m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.android.app.withtv.R;
import com.samsung.android.app.withtv.briefontv.alarm.AlarmSlidingTab;
import com.samsung.android.app.withtv.briefontv.alarm.AlarmSlidingTabUpgrade;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlertSlidingTabTest {
    private final List<String> events = new ArrayList<>();
    private Activity activity;

    private boolean touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Returns whether the view tree consumed the event, which the tap test checks.
        return activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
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
        // In this layout the handle is the tab's first child.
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
        // Only the second sequence grabs: the first down, 0.3 handle widths from the centre,
        // records nothing, and the 0.2-width drag releases without triggering.
        assertEquals(List.of("grabbed 1", "grabbed 0"), events);

        events.clear();
        touch(MotionEvent.ACTION_DOWN, x, y);
        // Moving up by 0.4 handle heights triggers during the move itself, and the slider then
        // reports that it was released.
        touch(MotionEvent.ACTION_MOVE, x, y - handle.getHeight() * 0.4f);
        assertEquals(List.of("grabbed 1", "trigger 1", "grabbed 0"), events);
    }

    @Test
    public void inTapModeATapOnTheAlarmSliderTriggersOnceAndATouchBesideItIsLeftAlone() {
        // With this system setting at 1 the sliders act on taps instead of drags.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "easy_interaction", 1);
        // the slider of this host's alert, then the TouchWiz one
        for (int layout : new int[] {R.layout.alarm_alert_upgrade, R.layout.alarm_alert}) {
            events.clear();
            activity = Robolectric.buildActivity(Activity.class).setup().get();
            activity.setContentView(layout);
            ViewGroup tab = (ViewGroup) activity.findViewById(R.id.tab_selector);
            // The two layouts hold different slider classes, each with its own listener interface,
            // so the listener is chosen by type.
            if (tab instanceof AlarmSlidingTab) {
                ((AlarmSlidingTab) tab).setOnTriggerListener(new AlarmSlidingTab.OnTriggerListener() {
                    public void onGrabbedStateChange(View v, int grabbedHandle) {}

                    public void onTrigger(View v, int target) {
                        events.add("trigger " + target);
                    }
                });
            } else {
                ((AlarmSlidingTabUpgrade) tab).setOnTriggerListener(new AlarmSlidingTabUpgrade.OnUpgradeTriggerListener() {
                    public void onGrabbedStateChange(View v, int grabbedState) {}

                    public void onTrigger(View v, int whichHandle) {
                        events.add("trigger " + whichHandle);
                    }
                });
            }
            shadowOf(Looper.getMainLooper()).idle();
            // In these layouts the handle is the slider's last child.
            View handle = tab.getChildAt(tab.getChildCount() - 1);
            int[] at = new int[2];
            handle.getLocationOnScreen(at);
            float x = at[0] + handle.getWidth() / 2f;
            float y = at[1] + handle.getHeight() / 2f;

            // The down beside the handle is not consumed and records no event.
            assertFalse(touch(MotionEvent.ACTION_DOWN, x + handle.getWidth() * 0.3f, y));
            assertEquals(List.of(), events);
            touch(MotionEvent.ACTION_DOWN, x, y);
            touch(MotionEvent.ACTION_UP, x, y);
            // The down and up on the handle give exactly one trigger, for handle 1.
            assertEquals(List.of("trigger 1"), events);
        }
    }
}
