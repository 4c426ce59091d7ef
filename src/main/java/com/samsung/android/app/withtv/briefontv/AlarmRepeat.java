/*
 * Lets the user choose the weekdays an alarm repeats on and returns them as a bit mask. The mask
 * comes in the launching intent's alarm_repeat extra. setCheckDay spreads it onto seven day
 * checkboxes, getCheckDay reads it back, and it is sent back under the same extra with RESULT_OK
 * on OK, back or home. Utils.USE_TWTIMEPICKER chooses between the activity's own content with an
 * action bar and an AlertDialog holding the same layout, and every view lookup follows that
 * choice. An all-days checkbox is kept in step with the seven days in both directions.
 */
package com.samsung.android.app.withtv.briefontv;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.secutil.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.CheckBox;

import com.samsung.android.app.withtv.R;

import java.util.Calendar;

public class AlarmRepeat extends Activity {
    private final String TAG = "BriefOnTV_AlarmRepeat";

    // Bit mask with every day of the week set
    private static final int REPEAT_EVERYDAY = AlarmConst.REPEAT_FLAG_ALLDAY;

    /**
     * Repeat mask read from the intent in onCreate; 0, the default when the extra is missing,
     * means no day is checked.
     */
    private int mAlarmRepeat;
    /**
     * Application context, used only to look up the localized long Sunday name.
     */
    private Context mContext = null;
    /**
     * The all-days checkbox. Both update methods read or write it, so it must be found before
     * setClickListener and updateRepeatFunc run.
     */
    private CheckBox mAlldays;

    /**
     * Inflated dialog body. It is set only when Utils.USE_TWTIMEPICKER is false, and in that mode
     * it replaces the activity window as the root for view lookups.
     */
    private View mbodyView;
    private CheckBox mDay0, mDay1, mDay2, mDay3, mDay4, mDay5, mDay6;
    /**
     * Seven slots indexed by screen position from the locale's first day of week, not by day
     * index. The onCreate loop assigns every slot the checkbox found by id, and getCheckDay skips
     * any slot that is null.
     */
    private CheckBox[] mRepeatCheckBox = new CheckBox[] { mDay0, mDay1, mDay2,
            mDay3, mDay4, mDay5, mDay6 };

    /**
     * Builds the screen in one of two modes, labels the seven day checkboxes, then applies the
     * incoming mask.
     */
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        if (Utils.USE_TWTIMEPICKER) {
            // On tablets the window is pinned to the bottom centre. It gets a fixed width and a
            // height equal to the display height minus a top margin.
            if (Utils.isTablet()) {
                Display display = getWindowManager().getDefaultDisplay();
                WindowManager.LayoutParams param = getWindow().getAttributes();
                param.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL ;
                param.width = getResources().getDimensionPixelSize(R.dimen.alarm_detail_width);
                param.height = display.getHeight() - getResources().getDimensionPixelSize(R.dimen.alarm_detail_margin_top);
                getWindow().setAttributes(param);
            }
            setContentView(R.layout.alarm_repeat);
            getActionBar().setDisplayOptions(
                    ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
            getActionBar().setTitle(R.string.repeat_title);
            mAlldays = (CheckBox) findViewById(R.id.repeat_alldays);
        } else {
            // In dialog mode the activity itself shows no title; the AlertDialog carries the
            // title, layout and buttons.
            getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .create();

            LayoutInflater inflater = getLayoutInflater();
            mbodyView = inflater.inflate(R.layout.alarm_repeat, null);
            if (mbodyView == null) {
                Log.d(TAG, "create dlg failed");
                // When inflation fails, nothing after this point runs, so mAlldays and the
                // checkbox slots stay unset.
                return;
            }

            alertDialog.setTitle(R.string.repeat_title);
            alertDialog.setView(mbodyView);
            // Cancel finishes without calling setResult, so the caller gets the default canceled
            // result and no mask.
            alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                    getString(R.string.alarm_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE,
                    getString(R.string.button_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            setResultDay();
                            finish();
                        }
                    });
            // Back inside the dialog saves the mask like OK rather than cancelling, then dismisses
            // the dialog and ends the activity.
            alertDialog
                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                        public boolean onKey(DialogInterface dialog, int keyCode,
                                KeyEvent event) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                setResultDay();
                                dialog.dismiss();
                                finish();
                                return true;
                            }
                            return false;
                        }
                    });
            alertDialog.show();
            mAlldays = (CheckBox) mbodyView.findViewById(R.id.repeat_alldays);
        }

        Intent intent = getIntent();
        mAlarmRepeat = intent.getIntExtra("alarm_repeat", 0);

        Log.d(TAG, "mAlarmRepeat = " + Integer.toHexString(mAlarmRepeat));

        int buttonID = R.id.alarm_repeat_item1;
        int stringID = R.string.alarmrepeatday0;

        // getFirstDayOfWeek returns 1 (Sunday) to 7, so startDay is 0 to 6; for a Monday-first
        // locale it is 1.
        int startDay = Calendar.getInstance().getFirstDayOfWeek() - 1;
        int weekLength = 12 % Calendar.DAY_OF_WEEK;

        mAlldays.setText(getResources().getString(R.string.every_day));

        // Calendar.DAY_OF_WEEK equals 7 and serves as the day count here. Slot nCount shows day
        // index i = (startDay + nCount) % 7. With startDay 1, slot 0 gets index 1 and slot 6 wraps
        // to index 0. The label is fetched at stringID + i, which relies on the seven day strings
        // having consecutive resource ids.
        for (int nCount = 0; nCount < Calendar.DAY_OF_WEEK; nCount++) {
            int i = (startDay + nCount) % Calendar.DAY_OF_WEEK;
            String dayString = getResources().getString(stringID + i);

            Log.d(TAG, "reepeat button dayOfWeek : " + i);
            Log.d(TAG, "reepeat button dayString : " + dayString);
            if (Utils.USE_TWTIMEPICKER) {
                // Day checkboxes sit at every second id from alarm_repeat_item1, so slot 3 is
                // alarm_repeat_item1 + 6.
                mRepeatCheckBox[nCount] = (CheckBox) findViewById(buttonID + (nCount * 2));
            } else {
                mRepeatCheckBox[nCount] = (CheckBox) mbodyView.findViewById(buttonID + (nCount * 2));
            }

            SpannableString spanDays = new SpannableString(dayString);
            // Only the label equal to the long Sunday name gets the highlight colour, wherever
            // Sunday falls in the order.
            if (dayString.equals(AlarmConst.getDayOfWeekString(mContext,
                    Calendar.SUNDAY, AlarmConst.LENGTH_LONG))){
                spanDays.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.alarm_list_item_time_color)), 0,
                        dayString.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            mRepeatCheckBox[nCount].setText(spanDays);
            mRepeatCheckBox[nCount].setContentDescription(dayString);
        }

        // Order matters: the loop above must fill every slot before setCheckDay ticks the boxes
        // and updateRepeatFunc derives the all-days state from them.
        setClickListener();

        setCheckDay(mAlarmRepeat);

        updateRepeatFunc();
    }

    /**
     * Ticks each slot whose day bits are all present in repeat and unticks the rest. It uses the
     * same slot-to-day mapping as onCreate, so bits line up with labels. For example, repeat 0
     * clears every slot and REPEAT_EVERYDAY ticks all seven, which is how the all-days row sets or
     * clears the week.
     */
    public void setCheckDay(int repeat) {
        Log.d(TAG, "setCheckDay : " + Integer.toHexString(repeat));
        int days[] = AlarmConst.REPEAT_DAYS;
        int startDay = Calendar.getInstance().getFirstDayOfWeek() - 1;

        for (int nCount = 0; nCount < Calendar.DAY_OF_WEEK; nCount++) {
            int i = (startDay + nCount) % Calendar.DAY_OF_WEEK;
            if ((days[i] & repeat) == days[i]) {
                mRepeatCheckBox[nCount].setChecked(true);
            } else {
                mRepeatCheckBox[nCount].setChecked(false);
            }
        }
    }

    /**
     * Turns click sounds off on all eight rows while accessibility is enabled and back on
     * otherwise. The check runs on each resume, so a setting changed while the screen was away
     * takes effect.
     */
    protected void onResume() {
        super.onResume();
        AccessibilityManager accessibilityManager = (AccessibilityManager) (getApplicationContext())
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Same root choice as the rest of the class: the window in activity mode, the dialog body
        // otherwise.
        View root = Utils.USE_TWTIMEPICKER ? getWindow().getDecorView() : mbodyView;

        if (accessibilityManager.isEnabled()) {
            root.findViewById(R.id.alarm_repeat_layout0)
                    .setSoundEffectsEnabled(false);
            root.findViewById(R.id.alarm_repeat_layout1)
                    .setSoundEffectsEnabled(false);
            root.findViewById(R.id.alarm_repeat_layout2)
                    .setSoundEffectsEnabled(false);
            root.findViewById(R.id.alarm_repeat_layout3)
                    .setSoundEffectsEnabled(false);
            root.findViewById(R.id.alarm_repeat_layout4)
                    .setSoundEffectsEnabled(false);
            root.findViewById(R.id.alarm_repeat_layout5)
                    .setSoundEffectsEnabled(false);
            root.findViewById(R.id.alarm_repeat_layout6)
                    .setSoundEffectsEnabled(false);
            root.findViewById(R.id.alarm_repeat_layout7)
                    .setSoundEffectsEnabled(false);
        } else {
            root.findViewById(R.id.alarm_repeat_layout0)
                    .setSoundEffectsEnabled(true);
            root.findViewById(R.id.alarm_repeat_layout1)
                    .setSoundEffectsEnabled(true);
            root.findViewById(R.id.alarm_repeat_layout2)
                    .setSoundEffectsEnabled(true);
            root.findViewById(R.id.alarm_repeat_layout3)
                    .setSoundEffectsEnabled(true);
            root.findViewById(R.id.alarm_repeat_layout4)
                    .setSoundEffectsEnabled(true);
            root.findViewById(R.id.alarm_repeat_layout5)
                    .setSoundEffectsEnabled(true);
            root.findViewById(R.id.alarm_repeat_layout6)
                    .setSoundEffectsEnabled(true);
            root.findViewById(R.id.alarm_repeat_layout7)
                    .setSoundEffectsEnabled(true);
        }

    }

    /**
     * Wires the eight rows: row 0 drives the all-days checkbox and rows 1 to 7 each toggle a day.
     * Each listener flips the CheckBox whose id is the clicked row's id plus one, so the layout
     * must keep each checkbox id directly after its row id.
     */
    private void setClickListener() {
        View.OnClickListener soundCL = new View.OnClickListener() {
            public void onClick(View v) {
                Log.secD(TAG, "onClick v = " + v);
                int viewID = v.getId();
                if (Utils.USE_TWTIMEPICKER) {
                    ((CheckBox) findViewById(viewID + 1)).setChecked(!((CheckBox) findViewById(viewID + 1)).isChecked());
                } else {
                    ((CheckBox) mbodyView.findViewById(viewID + 1)).setChecked(!((CheckBox) mbodyView.findViewById(viewID + 1)).isChecked());
                }
                // One day change can complete or break the full week, so the all-days box is
                // recomputed after it.
                updateRepeatFunc();
                Log.secD(TAG, "onClick() viewID = " + viewID);
            }
        };

        View.OnFocusChangeListener soundFL = new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
            }

        };

        View.OnClickListener nRepeatFuncCL = new View.OnClickListener() {
            public void onClick(View v) {
                Log.secD(TAG, "onClick nRepeatFuncCL v = " + v);
                int viewID = v.getId();

                Log.secD(TAG, "onClick() viewID = " + viewID);
                switch (viewID) {
                    case R.id.alarm_repeat_layout0: {
                        if (Utils.USE_TWTIMEPICKER){
                            ((CheckBox) findViewById(viewID + 1)).setChecked(!((CheckBox) findViewById(viewID + 1)).isChecked());
                        } else {
                          ((CheckBox) mbodyView.findViewById(viewID + 1)).setChecked(!((CheckBox) mbodyView.findViewById(viewID + 1)).isChecked());
                        }
                        // After the all-days box flips, its new state is pushed to all seven days.
                        updateRepeatAllDays();
                        break;
                    }
                }

            }
        };

        View layout0;
        View layout1;
        View layout2;
        View layout3;
        View layout4;
        View layout5;
        View layout6;
        View layout7;
        if (Utils.USE_TWTIMEPICKER) {
            layout0 = findViewById(R.id.alarm_repeat_layout0);
            layout1 = findViewById(R.id.alarm_repeat_layout1);
            layout2 = findViewById(R.id.alarm_repeat_layout2);
            layout3 = findViewById(R.id.alarm_repeat_layout3);
            layout4 = findViewById(R.id.alarm_repeat_layout4);
            layout5 = findViewById(R.id.alarm_repeat_layout5);
            layout6 = findViewById(R.id.alarm_repeat_layout6);
            layout7 = findViewById(R.id.alarm_repeat_layout7);
        } else {
            layout0 = mbodyView.findViewById(R.id.alarm_repeat_layout0);
            layout1 = mbodyView.findViewById(R.id.alarm_repeat_layout1);
            layout2 = mbodyView.findViewById(R.id.alarm_repeat_layout2);
            layout3 = mbodyView.findViewById(R.id.alarm_repeat_layout3);
            layout4 = mbodyView.findViewById(R.id.alarm_repeat_layout4);
            layout5 = mbodyView.findViewById(R.id.alarm_repeat_layout5);
            layout6 = mbodyView.findViewById(R.id.alarm_repeat_layout6);
            layout7 = mbodyView.findViewById(R.id.alarm_repeat_layout7);
        }

        // Rows not found in the layout are skipped rather than wired.
        if (layout0 != null) {
            layout0.setOnClickListener(nRepeatFuncCL);
            layout0.setOnFocusChangeListener(soundFL);
        }
        if (layout1 != null) {
            layout1.setOnClickListener(soundCL);
            layout1.setOnFocusChangeListener(soundFL);
        }
        if (layout2 != null) {
            layout2.setOnClickListener(soundCL);
            layout2.setOnFocusChangeListener(soundFL);
        }
        if (layout3 != null) {
            layout3.setOnClickListener(soundCL);
            layout3.setOnFocusChangeListener(soundFL);
        }
        if (layout4 != null) {
            layout4.setOnClickListener(soundCL);
            layout4.setOnFocusChangeListener(soundFL);
        }
        if (layout5 != null) {
            layout5.setOnClickListener(soundCL);
            layout5.setOnFocusChangeListener(soundFL);
        }
        if (layout6 != null) {
            layout6.setOnClickListener(soundCL);
            layout6.setOnFocusChangeListener(soundFL);
        }
        if (layout7 != null) {
            layout7.setOnClickListener(soundCL);
            layout7.setOnFocusChangeListener(soundFL);
        }
    }

    protected void onPause() {
        super.onPause();
    }

    public void onBackPressed() {
        Log.d(TAG, "back pressed");
        super.onBackPressed();
    }

    /**
     * Zoom keys are folded into volume keys. Volume and menu keys are consumed so they do nothing
     * here, and back saves the mask and closes like OK. All other keys get the default handling.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = false;
        Log.d(TAG, "..onKeyUp.. keyCode : " + keyCode);
        if (keyCode == KeyEvent.KEYCODE_ZOOM_IN) {
            keyCode = KeyEvent.KEYCODE_VOLUME_UP;
        } else if (keyCode == KeyEvent.KEYCODE_ZOOM_OUT) {
            keyCode = KeyEvent.KEYCODE_VOLUME_DOWN;
        }
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_MENU:
                handled = true;
                break;
            case KeyEvent.KEYCODE_BACK:
                setResultDay();
                finish();
                handled = true;
                break;
            default:
                handled = super.onKeyUp(keyCode, event);
                break;
        }
        return handled;
    }

    /**
     * Writes the mask into the launching intent itself and returns that intent with RESULT_OK; the
     * caller reads the alarm_repeat extra. It must run before finish so the result is in place
     * when the activity ends.
     */
    public void setResultDay() {
        Log.d(TAG, "save alarm repeat");
        Intent intent = getIntent();
        intent.putExtra("alarm_repeat", getCheckDay());
        setResult(Activity.RESULT_OK, intent);
    }

    /**
     * Inverse of setCheckDay: ORs REPEAT_DAYS[i] for each checked slot, with i mapped from the
     * slot through the first-day offset. In a Monday-first locale with only slot 0 checked, i is 1
     * and the result is REPEAT_DAYS[1]. Returns 0 when nothing is checked.
     */
    public int getCheckDay() {
        int ret = 0;
        int[] days = AlarmConst.REPEAT_DAYS;
        int startDay = Calendar.getInstance().getFirstDayOfWeek() - 1;

        for (int nCount = 0; nCount < Calendar.DAY_OF_WEEK; nCount++) {
            if (mRepeatCheckBox[nCount] != null
                    && mRepeatCheckBox[nCount].isChecked()) {

                int i = (startDay + nCount) % Calendar.DAY_OF_WEEK;
                ret |= days[i];
            }
        }
        Log.d(TAG, "getCheckDay : " + Integer.toHexString(ret));
        return ret;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            // The action bar up button saves the mask exactly as setResultDay does, then closes.
            case android.R.id.home:
                Log.d(TAG, "save alarm repeat");
                Intent intent = getIntent();
                intent.putExtra("alarm_repeat", getCheckDay());
                setResult(Activity.RESULT_OK, intent);
                finish();
                return true;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * Sets all seven days when the all-days box is checked and clears them all when it is not.
     */
    private void updateRepeatAllDays() {
        Log.secD(TAG, "updateRepeatAllDays");
        if (mAlldays.isChecked()) {
            setCheckDay(REPEAT_EVERYDAY);
        } else if (!mAlldays.isChecked()) {
            setCheckDay(0);
        }
    }

    /**
     * Checks the all-days box only when the mask equals REPEAT_EVERYDAY exactly, so any unticked
     * day unchecks it.
     */
    private void updateRepeatFunc() {
        Log.secD(TAG, "updateRepeatFunc");

        if (getCheckDay() == REPEAT_EVERYDAY) {
            mAlldays.setChecked(true);
        } else {
            mAlldays.setChecked(false);
        }
    }
}
