/*
 * Shows seven toggle buttons for the days of the week, ordered from the locale's first day, plus
 * "every day" and "weekdays" toggles and a close text that stands in for the button row.
 * setContext must be called first: it inflates the layout and wires the buttons. setCheckDay turns
 * a repeat bit mask into checked buttons and a summary string, and getCheckDay turns the checked
 * buttons back into a mask. Both map a button position to a day (0 = Sunday) with (firstDay - 1 +
 * position) % 7, so the button order and the mask stay in step.
 */
package com.samsung.android.app.withtv.briefontv.alarm.package_m;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.text.SpannableString;
import android.util.AttributeSet;
import android.util.secutil.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.samsung.android.app.withtv.R;
import com.samsung.android.app.withtv.briefontv.AlarmConst;
import com.samsung.android.app.withtv.briefontv.Utils;

import java.util.Calendar;
import java.util.Locale;

public class AlarmRepeatButton extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = "BriefonTV_AlarmRepeatButton";
    private final static String STATE_ALARM_REPEAT = "BriefonTV_alarm_repeat";
    private Context mContext;
    /**
     * Keyed by button position. Being static, it is shared by every instance and replaced with an
     * empty array each time init runs.
     */
    private static SparseBooleanArray mRepeatSelectItems = null;
    /**
     * Checked state per button position, not per day; setCheckDay fills it from the mask before
     * copying it to the buttons.
     */
    private final boolean[] checkedRepeatItems = new boolean[7];
    /**
     * Summary text built by setRepeatText; it is empty when no day is selected.
     */
    public String mAlarmRepeatString;
    private FrameLayout mRepeatBtnBoxFrameLayout;
    private LinearLayout mRepeatBtnLayout;
    private ToggleButton[] repeatBtn;
    private TextView repeatCloseText;

    private ToggleButton everyBtn, weekBtn;

    private AlertDialog mAlertDialog;
    /**
     * Created on the thread that builds the view, so the delayed swap in setRepeatBtnClose runs on
     * that thread.
     */
    private final Handler mHandler = new Handler();
    private static final String ACTION_ALARM_REPEAT_CHANGED = "com.sec.android.app.clockpackage.alarm.ALARM_REPEAT_CHANGED";

    public AlarmRepeatButton(Context context) {
        super(context);
    }

    public AlarmRepeatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlarmRepeatButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The constructors inflate nothing, so this must run before any other public method that
     * touches the buttons or layouts.
     */
    public void setContext(Context context) {
        this.mContext = context;
        init();
    }

    private void init() {
        // Inflated without attaching and then added as the single child, so the findViewById calls
        // in inflateRepeatBtn search its tree.
        View v = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.m_alarm_repeat_button, this, false);

        this.addView(v);
        inflateRepeatBtn();
        mRepeatSelectItems = new SparseBooleanArray();
    }

    private void inflateRepeatBtn() {
        repeatBtn = new ToggleButton[7];
        // Relies on repeat_0 to repeat_6 having consecutive ids, since each next button is found
        // by adding one.
        int startId = R.id.repeat_0;
        for (int i = 0; i < 7; ++i) {
            repeatBtn[i] = (ToggleButton) findViewById(startId);
            repeatBtn[i].setTag(i);
            repeatBtn[i].setOnClickListener(this);
            repeatBtn[i].setChecked(false);
            ++startId;
            checkedRepeatItems[i] = false;
        }

        // Buttons are ordered starting from the locale's first day of the week
        int startDay = Calendar.getInstance().getFirstDayOfWeek() - 1;
        int[] stringID = new int[]{R.string.sun1, R.string.mon1, R.string.tue1, R.string.wed1, R.string.thu1,
                R.string.fri1, R.string.sat1};
        int[] stringDescriptionID = new int[]{R.string.sunday, R.string.monday, R.string.tuesday, R.string.wednesday,
                R.string.thursday, R.string.friday, R.string.saturday};
        String dayString;
        SpannableString spanDays;
        for (int nCount = 0; nCount < 7; nCount++) {
            // With Monday as first day, startDay is 1: button 0 gets day 1 (Monday) and button 6
            // gets (1 + 6) % 7 = 0 (Sunday).
            int dayOfWeek = (startDay + nCount) % 7;
            dayString = getResources().getString(stringID[dayOfWeek]);
            Log.secD(TAG, "repeat button dayOfWeek : " + dayOfWeek);
            Log.secD(TAG, "repeat button dayString : " + dayString);
            spanDays = new SpannableString(dayString);
            repeatBtn[nCount].setText(dayString);
            repeatBtn[nCount].setTextOn(spanDays);
            repeatBtn[nCount].setTextOff(spanDays);
            repeatBtn[nCount].setContentDescription(getResources().getString(stringDescriptionID[dayOfWeek]));
        }

        mRepeatBtnBoxFrameLayout = (FrameLayout) findViewById(R.id.repeat_btn_box);
        mRepeatBtnLayout = (LinearLayout) findViewById(R.id.repeat_btn_group);
        repeatCloseText = (TextView) findViewById(R.id.repeat_close_text);
        everyBtn = (ToggleButton) findViewById(R.id.repeat_everyday);
        weekBtn = (ToggleButton) findViewById(R.id.repeat_weekdays);
        everyBtn.setOnClickListener(this);
        weekBtn.setOnClickListener(this);
        repeatCloseText.setOnClickListener(this);
        mRepeatBtnBoxFrameLayout.setOnClickListener(this);
        // The box starts disabled and unfocusable; setRepeatBtnAndCloseTextEnable(true) turns it
        // on.
        mRepeatBtnBoxFrameLayout.setEnabled(false);
        mRepeatBtnBoxFrameLayout.setFocusable(false);
    }

    /**
     * Dismisses the dialog if one exists and drops the reference, so a second call does nothing.
     */
    public void removeInstance() {
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    /**
     * Before setContext the button array is null and the result is 0. Otherwise each checked
     * button adds its day's flag to the mask with OR.
     */
    public int getCheckDay() {
        int ret = 0;
        int[] repeatDays = AlarmConst.REPEAT_DAYS;
        int startDay = Calendar.getInstance().getFirstDayOfWeek() - 1;
        for (int nCount = 0; nCount < 7; nCount++) {
            if (repeatBtn != null) {
                if (repeatBtn[nCount].isChecked()) {
                    int dayOfWeek = (startDay + nCount) % 7;
                    ret |= repeatDays[dayOfWeek];
                }
            }
        }
        Log.d(TAG, "getCheckDay : " + ret);
        return ret;
    }

    /**
     * Requires setContext first, since both the buttons and mRepeatSelectItems are created there.
     */
    public void setCheckDay(int repeat) {
        Log.secD(TAG, "setCheckDay : " + repeat);

        int[] repeatDays = AlarmConst.REPEAT_DAYS;
        int startDay = Calendar.getInstance().getFirstDayOfWeek() - 1;

        for (int nCount = 0; nCount < 7; nCount++) {
            int dayOfWeek = (startDay + nCount) % 7;
            // A day counts as checked only when every bit of its flag is present in repeat; for
            // example, repeat 0 clears all seven.
            checkedRepeatItems[nCount] = (repeatDays[dayOfWeek] & repeat) == repeatDays[dayOfWeek];
        }

        for (int i = 0; i < 7; i++) {
            if (checkedRepeatItems[i]) {
                mRepeatSelectItems.put(i, true);
                repeatBtn[i].setChecked(true);
            } else {
                mRepeatSelectItems.put(i, false);
                repeatBtn[i].setChecked(false);
            }
        }

        setRepeatText();
    }

    /**
     * Output: an empty string when nothing is selected, the every_day string for all seven days,
     * the full day name for a single day on a tablet, and otherwise a comma-joined list of medium
     * names in button order.
     */
    private void setRepeatText() {
        int size = mRepeatSelectItems.size();
        int tempForFullRepeatString = 0;
        if (size == 0) {
            mAlarmRepeatString = "";
        } else {
            StringBuilder stringBuilder = new StringBuilder();
            int checkCnt = 0;
            int startDay = Calendar.getInstance().getFirstDayOfWeek() - 1;

            for (int i = 0; i < 7; i++) {
                if (mRepeatSelectItems.get(i) == true) {
                    if (checkCnt > 0) {
                        if (Locale.getDefault().getLanguage().equalsIgnoreCase("ar")) {
                            // Arabic locales get the Arabic comma as the separator.
                            stringBuilder.append("، ");
                        } else {
                            stringBuilder.append(", ");
                        }
                    }

                    int StringLength = AlarmConst.LENGTH_MEDIUM;
                    // Persian locales use the shortest day names.
                    if (Locale.getDefault().getLanguage().equalsIgnoreCase("fa")) {
                        StringLength = AlarmConst.LENGTH_SHORTEST;
                    }

                    int dayOfWeek = (startDay + i) % 7;
                    // Passes dayOfWeek + 1, so Sunday is 1. A null name is skipped, although its
                    // separator has already been added.
                    String dayString = AlarmConst.getDayOfWeekString(mContext, dayOfWeek + 1, StringLength);
                    if (dayString != null) {
                        stringBuilder.append(dayString);
                    }

                    // Records the first checked day, which the single-day tablet case uses.
                    if (++checkCnt == 1) {
                        tempForFullRepeatString = dayOfWeek;
                    }
                }
            }
            Log.secD(TAG, "setRepeatSubText() - size = " + size + ", checkCnt = " + checkCnt);
            if (checkCnt == 0) {
                mAlarmRepeatString = "";
            } else if (checkCnt == 7) {
                mAlarmRepeatString = mContext.getResources().getString(R.string.every_day);
            } else if (Utils.isTablet() && checkCnt == 1) {
                mAlarmRepeatString = AlarmConst.getDayOfWeekString(mContext, (tempForFullRepeatString + 1), AlarmConst.LENGTH_FULL);
            } else {
                mAlarmRepeatString = stringBuilder.toString();
            }
        }
    }

    /**
     * true hides the button row and shows the close text at once; false reverses this after a
     * delay.
     */
    public void setRepeatBtnClose(boolean isClose) {
        Log.secD(TAG, "isClose = " + isClose);
        if (isClose) {
            mRepeatBtnLayout.setVisibility(View.GONE);
            repeatCloseText.setVisibility(View.VISIBLE);
            // The close text takes focus and clicks only while it is visible, and loses them
            // before the delayed swap. A swap still pending from an earlier open is dropped.
            mHandler.removeCallbacksAndMessages(null);
            repeatCloseText.setFocusable(true);
            repeatCloseText.setEnabled(true);
        } else {
            repeatCloseText.setFocusable(false);
            repeatCloseText.setEnabled(false);
            // Hiding the close text at once but showing the buttons only after 300 ms; closing
            // the layout again in between cancels the runnable.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mRepeatBtnLayout.setVisibility(View.VISIBLE);
                    repeatCloseText.setVisibility(View.GONE);
                }
            }, 300L);
        }
    }

    /**
     * Shows or hides the whole box and its clickability together with the close text's enabled
     * state.
     */
    public void setRepeatBtnAndCloseTextEnable(boolean isEnable) {
        mRepeatBtnBoxFrameLayout.setVisibility(isEnable ? View.VISIBLE : View.GONE);
        mRepeatBtnBoxFrameLayout.setEnabled(isEnable);
        mRepeatBtnBoxFrameLayout.setFocusable(isEnable);
        repeatCloseText.setEnabled(isEnable);
    }

    /**
     * Day toggles and the box frame reach the last branch; a ToggleButton flips its own state, so
     * only a log line is needed there.
     */
    @Override
    public void onClick(View v) {
        if (v == everyBtn) {
            Log.secD(TAG, "onClick everyday");
            checkAllRepeatBtn();
        } else if (v == weekBtn) {
            Log.secD(TAG, "onClick weekdays");
            checkWeeksRepeatBtn();
        } else if (v == repeatCloseText) {
            Log.secD(TAG, "onClick repeatCloseText");
            showContinueDialog();
        } else {
            Log.secD(TAG, "onClick V = " + v.getId());
        }
    }

    /**
     * Copies everyBtn's new state to all seven buttons. Only the buttons change; the mask is read
     * from them later by getCheckDay.
     */
    private void checkAllRepeatBtn() {
        for (int i = 0; i < 7; i++) {
            repeatBtn[i].setChecked(everyBtn.isChecked());
        }
    }

    private void checkWeeksRepeatBtn() {
        // Sets the buttons of days 1 to 5 (0 = Sunday), Monday to Friday, at the positions that
        // the locale's first day of the week gives them.
        int startDay = Calendar.getInstance().getFirstDayOfWeek() - 1;
        for (int i = 1; i < 6; i++) {
            repeatBtn[(i - startDay + 7) % 7].setChecked(weekBtn.isChecked());
        }
    }

    /**
     * Reopens the button row through the delayed swap. The mask from getCheckDay is computed but
     * only logged.
     */
    private void showContinueDialog() {
        setRepeatBtnClose(false);
        getCheckDay();
    }

    /**
     * Acts only while a dialog exists and is showing.
     */
    public void hideDialog() {
        if (mAlertDialog != null && mAlertDialog.isShowing())
            mAlertDialog.hide();
    }

    public void showDialog() {
        if (mAlertDialog != null && mAlertDialog.isShowing())
            mAlertDialog.show();
    }

    /**
     * Sets all seven day buttons without changing the everyday or weekdays toggles or the summary
     * string.
     */
    protected void setAllRepeatBtn(boolean isAllchecked) {
        for (int i = 0; i < 7; i++)
            repeatBtn[i].setChecked(isAllchecked);
    }
}
