/*
 * Checks that the before-change listener can veto a click: returning true keeps the old state,
 * returning false lets the toggle happen. A direct setChecked to the state the switch already has
 * does not ask the listener.
 */
package com.samsung.android.app.withtv.briefontv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToggleSwitchTest {
    @Test
    public void aTrueAnswerBeforeTheChangeKeepsTheState() {
        ToggleSwitch s = new ToggleSwitch(RuntimeEnvironment.getApplication());
        final List<Boolean> asked = new ArrayList<>();
        // A one-element array so the anonymous listener can read a value the test changes between
        // clicks.
        final boolean[] veto = { true };
        s.setOnBeforeCheckedChangeListener(new ToggleSwitch.OnBeforeCheckedChangeListener() {
            public boolean onBeforeCheckedChanged(ToggleSwitch toggleSwitch, boolean isChecked) {
                asked.add(isChecked);
                return veto[0];
            }
        });
        s.performClick();
        assertFalse(s.isChecked());
        veto[0] = false;
        s.performClick();
        assertTrue(s.isChecked());
        s.setChecked(true);
        // Both entries are true: the first click was vetoed, so the second click again asked to
        // turn the switch on, and setChecked(true) on a checked switch added nothing.
        assertEquals(Arrays.asList(true, true), asked);
    }
}
