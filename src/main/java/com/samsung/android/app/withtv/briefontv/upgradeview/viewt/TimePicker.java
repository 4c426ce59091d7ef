/*
 * Builds an alarm time picker from an inflated layout: an hour and a minute NumberPicker, a colon,
 * a current-time text view and an AM/PM toggle whose placement depends on locale. init must run
 * first, because it inflates the children, looks them up and stores the TimeListener that every
 * other path calls. After that, typing or stepping either field, or tapping the AM/PM button,
 * calls the listener, rewrites the current-time text and, when accessibility is on, asks the
 * screen reader to announce it. The mAMPM field is the state they share: formatting, the
 * handwriting board's template and every listener call read it. The handwriting board exchanges
 * text of the form hour//minute//ampm with the two fields.
 */
package com.samsung.android.app.withtv.briefontv.upgradeview.viewt;

import android.content.Context;
import android.graphics.Typeface;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.secutil.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.android.app.withtv.R;
import com.samsung.android.app.withtv.briefontv.AlarmProvider;
import com.samsung.android.writingbuddy.WritingBuddyImpl;

import java.util.Calendar;
import java.util.Locale;

public class TimePicker extends FrameLayout {

    /**
     * Runs on every hour text change; when the hour picker reports isClicking and isTimeShift in
     * 12-hour mode, mAMPM is flipped and the button relabelled before the listener is called, so
     * onHourTimeChanged already receives the new half of the day.
     */
    private TextWatcher hourWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable arg0) {
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.d(TAG, "hourWatcher : onTextChanged"+" isTimeShift = "+(mHour.isTimeShift()));

            AccessibilityManager accessibilityManager = (AccessibilityManager) mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
            // A click-driven change ends any text editing in both fields, so the keyboard cursor
            // does not stay in a field whose value was just stepped.
            if(mHour.isClicking()) {
                if(mHour.isTimeShift() && mAMPM != TIME_24H) {

                    if(mAMPM == TIME_AM) {
                        mAMPM = TIME_PM;
                        setAMPMButton(mAMPM);
                    }else {
                        mAMPM = TIME_AM;
                        setAMPMButton(mAMPM);
                    }
                }
                mHour.clearFocusOnEdit();
                mMinute.clearFocusOnEdit();
            }else if(!accessibilityManager.isEnabled() && s.length() == 2 && mHour.isFocusedOnEdit()) {
                mMinute.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            mMinute.requestFocusOnEdit();
                        }catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
            // The listener is called only after any AM/PM flip above; the time text and its
            // announcement are refreshed after that.
            mListener.onHourTimeChanged(getTimeHour(), mAMPM);
            updateRemainAlarmTime();
            readAlarmTime();
        }
    };

    /**
     * Same flow as the hour watcher, but the minute field never flips AM/PM and never moves focus
     * on its own.
     */
    private TextWatcher minWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable arg0) {
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

        }

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            Log.d(TAG, "minWatcher : onTextChanged");
            if(mMinute.isClicking()) {
                mMinute.clearFocusOnEdit();
                mHour.clearFocusOnEdit();
            }
            mListener.onMinTimeChanged(getTimeMin(), mAMPM);
            updateRemainAlarmTime();
            readAlarmTime();
        }
    };

    /**
     * System settings key that init reads into timepickerSetting, defaulting to 0 when the key is
     * absent.
     */
    protected static final String KEY_SET_DIAL_TIMEPICKER = "set_dial_timepicker";

    /**
     * Values of mAMPM; the same ints are passed to TimeListener and accepted by initTime and
     * setAMPMButton.
     */
    private final int TIME_24H = 0;
    private final int TIME_AM = 1;
    private final int TIME_PM = 2;

    private TimeListener mListener = null;

    private NumberPicker mHour;
    private NumberPicker mMinute;
    private ClockEditText mHourText;
    private ClockEditText mMinuteText;

    private ImageView mTimeBg;
    private Button mAMPMButton;
    private Button mAMPMButton_Kor;
    private Button mAMPMButtontext;
    private Button mAMPMButtontext_Kor;
    private FrameLayout mAMPMBox_Kor;
    private FrameLayout mAMPMBox;
    private TextView mCurrentTimeView;
    private TextView mRemainTimeView;

    /**
     * One of TIME_24H, TIME_AM or TIME_PM. initTime sets it, and the AM/PM buttons and the hour
     * watcher flip it between AM and PM only.
     */
    private int mAMPM;
    private String mAMPMStr;

    private Context mContext = null;

    private static final String TAG = "BriefOnTV_TimePicker";

    private WritingBuddyImpl wbAlarmName;
    private WritingBuddyImpl wbTimePicker;
    private static int timepickerSetting = 0;

    public TimePicker(Context context) {
        super(context);
        mContext = context;
    }

    public TimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public TimePicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }
    /**
     * The order matters: the layout is inflated into this view before createTimePicker looks up
     * its children. The watchers are attached only after initTime, so the seeded 6:00 does not
     * reach the listener through them.
     */
    public void init(TimeListener listener) {
        Log.d(TAG, "init");
        mListener = listener;

        FrameLayout setconfig_layout = (FrameLayout) findViewById(R.id.setconfig_layout);

        LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Stored in a static field, so the value read here is shared by every TimePicker instance.
        timepickerSetting = Settings.System.getInt(mContext.getApplicationContext().getContentResolver(), KEY_SET_DIAL_TIMEPICKER, 0);

        layoutInflater.inflate(R.layout.timesetting_group, this, true);
        createTimePicker(mContext);
        // Seeds 6:00, shown as 06:00 in 24-hour mode or as 6 with the AM label otherwise.
        if(AlarmProvider.get24HourMode(mContext)){
            initTime(mContext, 6, 0, TIME_24H);
        }else{
            initTime(mContext, 6, 0, TIME_AM);
        }

        // Gives the hour picker's increment control the initial focus.
        mHour.findViewById(R.id.increment).requestFocus();
        mHour.addTextChangedListener(hourWatcher);
        mMinute.addTextChangedListener(minWatcher);

    }

    /**
     * Any value other than TIME_AM shows the PM label, so callers pass only TIME_AM or TIME_PM.
     * The label goes on whichever text button the current layout uses, and the content description
     * is set to match so screen readers speak AM or PM.
     */
    public void setAMPMButton(int nAmpm) {
        if(isLeftAMPM()) {
            if(nAmpm == TIME_AM){
                mAMPMStr = getResources().getString(R.string.am);
            }else{
                mAMPMStr = getResources().getString(R.string.pm);
            }
            mAMPMButtontext_Kor.setText(mAMPMStr);
            if(mAMPMButton_Kor != null){
                mAMPMButton_Kor.setContentDescription(mAMPMStr);
            }
        }else {
            if(nAmpm == TIME_AM){
                mAMPMStr = getResources().getString(R.string.am);
            }else{
                mAMPMStr = getResources().getString(R.string.pm);
            }
            mAMPMButtontext.setText(mAMPMStr);
            mAMPMButton.setContentDescription(mAMPMStr);
        }
    }

    /**
     * True for a Korean-language default locale or any right-to-left locale. It selects the _Kor
     * AM/PM views in createTimePicker, setAMPMButton, initTime and the handwriting callback.
     */
    private boolean isLeftAMPM() {
        return (Locale.getDefault().getLanguage().equals(Locale.KOREA.getLanguage()) ||
               TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == android.util.LayoutDirection.RTL);
    }

    /**
     * Looks up and configures the child views. If the hour or minute picker is missing, it logs
     * and returns early, leaving the minute field and the AM/PM buttons unconfigured. The minute
     * range is fixed at 0–59 with two digits here, while the hour range is set later by initTime
     * because it depends on mode and locale.
     */
    private void createTimePicker(Context context) {
        mTimeBg = (ImageView) findViewById(R.id.alarm_time_bg);
        TextView colonText = (TextView)findViewById(R.id.alarm_time_colon);
        colonText.setText(":");
        mCurrentTimeView = (TextView) findViewById(R.id.alarm_currenttime);

        mHour = (NumberPicker) findViewById(R.id.alarm_time_hour);
        if (mHour == null) {
            Log.e(TAG, "mHour is null.");
            return;
        }
        mHour.addImeOptions(EditorInfo.IME_ACTION_NEXT);
        mHour.setSpeedVariable(true);
        mHourText = mHour.getNumberEditText();
        // Touching the hour field clears the minute field's edit focus. Returning false lets the
        // touch carry on to the field's own handling.
        mHourText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mMinuteText.getEditTextFocused()) {
                    mMinuteText.clearEditTextFocused();
                }
                return false;
            }
        });

        mMinute = (NumberPicker) findViewById(R.id.alarm_time_minute);
        if (mMinute == null) {
            Log.e(TAG, "mMinute is null.");
            return;
        }
        mMinute.addImeOptions(EditorInfo.IME_ACTION_DONE);
        mMinute.setSpeedVariable(true);
        mMinute.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
        mMinute.setRange(0, 59);
        mMinuteText = mMinute.getNumberEditText();
        mMinuteText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(mHourText.getEditTextFocused()) {
                    mHourText.clearEditTextFocused();
                }
                return false;
            }
        });
        // When the current-time view gains focus, the soft keyboard opened for the number fields
        // is hidden.
        mCurrentTimeView.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(mCurrentTimeView.hasFocus()) {
                    InputMethodManager inputManager = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(findViewById(R.id.alarm_currenttime).getWindowToken(), 0);
                }
            }
        });

        Typeface tf = Typeface.create("samsung-neo-num3T", Typeface.NORMAL);
        mHour.getNumberEditText().setTypeface(tf);
        mMinute.getNumberEditText().setTypeface(tf);
        colonText.setTypeface(tf);

        // The standard button is wired only outside Korean and right-to-left locales. Its click
        // flips AM and PM and reconfigures the handwriting board. In 24-hour mode mAMPM stays
        // unchanged, but the listener is still called and the text refreshed.
        if(!isLeftAMPM()) {
            mAMPMButton = (Button) findViewById(R.id.alarm_ampm_button);
            mAMPMButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    Log.secD(TAG, "onClick");

                    if(mAMPM == TIME_AM){
                        mAMPM = TIME_PM;
                        setAMPMButton(mAMPM);
                        settingWritingBuddy();
                    } else if(mAMPM == TIME_PM) {
                        mAMPM = TIME_AM;
                        setAMPMButton(mAMPM);
                        settingWritingBuddy();
                    }
                    mListener.onAmPmChanged(mAMPM);
                    updateRemainAlarmTime();
                    readAlarmTime();
                }
            });
        }
        // Both AM/PM boxes are looked up in every locale, so initTime can show or hide either one.
        // The box that does not belong to the current locale is hidden here.
        mAMPMBox_Kor = (FrameLayout) findViewById(R.id.alarm_ampm_box_kor);
        mAMPMButtontext_Kor = (Button) findViewById(R.id.alarm_ampm_textbutton_kor);
        mAMPMBox = (FrameLayout)findViewById(R.id.alarm_ampm_box);
        mAMPMButtontext = (Button)findViewById(R.id.alarm_ampm_textbutton);
        if(isLeftAMPM()) {
            mAMPMButton_Kor = (Button) findViewById(R.id.alarm_ampm_button_kor);
            if (mAMPMBox != null) mAMPMBox.setVisibility(View.GONE);
            if (mAMPMBox_Kor != null) mAMPMBox_Kor.setVisibility(View.VISIBLE);
            if (mAMPMButton_Kor != null) {
                // Same toggle as the standard button, for the left-placed layout.
                mAMPMButton_Kor.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        Log.secD(TAG, "onClick");

                        if(mAMPM == TIME_AM){
                            mAMPM = TIME_PM;
                            setAMPMButton(mAMPM);
                            settingWritingBuddy();
                        } else if(mAMPM == TIME_PM) {
                            mAMPM = TIME_AM;
                            setAMPMButton(mAMPM);
                            settingWritingBuddy();
                        }
                        mListener.onAmPmChanged(mAMPM);
                        updateRemainAlarmTime();
                        readAlarmTime();
                    }
                });
            }
        }else{
            if (mAMPMBox_Kor != null) mAMPMBox_Kor.setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes the current-time text by delegating to updateAlarmTime.
     */
    private void updateRemainAlarmTime() {
        AccessibilityManager systemService = (AccessibilityManager) mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
        updateAlarmTime();
    }

    /**
     * Does nothing unless accessibility is enabled. The event moves accessibility focus to the
     * current-time view, so the updated time is read out after each change.
     */
    public void readAlarmTime() {
        AccessibilityManager accessibilityManager = (AccessibilityManager)mContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if(mCurrentTimeView != null && accessibilityManager.isEnabled()) {
            mCurrentTimeView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);
        }
    }

    /**
     * Falls back to 6:00 when a picker is missing. The text is 24-hour with two-digit hours, or
     * 12-hour with an unpadded hour and the AM/PM string before the time in Korean or after it
     * elsewhere. For example, 7 and 5 give "07:05 " in 24-hour mode, where the AM/PM string is
     * empty but the space is still added, and "7:05 " followed by the PM string in PM mode.
     */
    private void updateAlarmTime() {
        Log.secD(TAG, "updateAlarmTime");
        String strAmPm = "";
        int nHour = 6;
        int nMinute = 0;

        if(mHour != null) {
            nHour = mHour.getCurrent2();
        }
        if(mMinute != null) {
            nMinute = mMinute.getCurrent2();
        }
        if(mAMPM == TIME_AM){
            strAmPm = getResources().getString(R.string.am);
        }else if(mAMPM == TIME_PM){
            strAmPm = getResources().getString(R.string.pm);
        }
        String strNow ;
        if(mAMPM == TIME_24H) {
            strNow = String.format("%02d:%02d",nHour,nMinute);
        }else{
            strNow = String.format("%d:%02d",nHour,nMinute);
        }
        // Compares display-language names, using the configuration's locale on one side and the
        // default locale on the other.
        if(getResources().getConfiguration().locale.getDisplayLanguage().equals(Locale.KOREA.getDisplayLanguage())) {
            strNow = strAmPm + " " + strNow;
        }else {
            strNow = strNow + " " + strAmPm;
        }

        mCurrentTimeView.setText(strNow);
    }

    /**
     * Attaches a WritingBuddyImpl to the setconfig layout only when the reflective lookup finds
     * none. The board template is then chosen from mAMPM, 12 for 24-hour and 13 or 14 for AM or
     * PM, with 12 set first as the default. It is called after each AM/PM toggle, so the template
     * follows the current half of the day.
     */
    private void settingWritingBuddy(){
        Log.secD(TAG, "alarmtimepicker_WritingBuddy()");
        FrameLayout timepickerLayout = (FrameLayout) findViewById(R.id.setconfig_layout);
        if (timepickerLayout != null && getWritingBuddy(timepickerLayout) == null) {
            Log.secD(TAG, "timepickerLayout.getWritingBuddy(false), null");
            wbTimePicker = new WritingBuddyImpl(timepickerLayout);
        }
        if (wbTimePicker != null) {
            // default time
            wbTimePicker.setBoardTemplate(12);

            if(mAMPM == TIME_24H) {
                wbTimePicker.setBoardTemplate(12);
            }else {
                if(mAMPM == TIME_AM) {
                    Log.secD(TAG, "TEMPLATE_ALARM_AM");
                    wbTimePicker.setBoardTemplate(13);
                }
                else {
                    Log.secD(TAG, "TEMPLATE_ALARM_PM");
                    wbTimePicker.setBoardTemplate(14);
                }
            }

            // Gives the board the fields' current text joined by "//", for example "7//05". A
            // missing edit text leaves "00" in its place.
            wbTimePicker.setOnTextUpdateListener(new WritingBuddyImpl.OnTextUpdateListener() {
                @Override
                public CharSequence onTextUpdated(CharSequence text) {
                    Log.secD(TAG, "============onTextUpdated()");

                    String hour = "00";
                    String mins = "00";
                    String curtime = "";
                    EditText et = mHour.getNumberEditText();

                    if(et != null){
                        hour = et.getText().toString();
                    }
                    et = mMinute.getNumberEditText();
                    if(et != null){
                        mins = et.getText().toString();
                    }

                    curtime = hour+"//"+mins;
                    Log.secD(TAG, "wbTimePicker.setOnTextUpdateListener :"+curtime);
                    return curtime.trim();
                }
            });
            // Splits the handwriting result on "//" and ignores it unless there are at least two
            // parts. Part 0 sets the hour and part 1 the minute. An empty or non-numeric part
            // stays at -1 and is skipped, so that field keeps its value. Part 2, if present,
            // selects AM or PM.
            wbTimePicker.setOnTextWritingListener(new WritingBuddyImpl.OnTextWritingListener() {
                @Override
                public void onTextReceived(CharSequence text) {
                    Log.secD(TAG, "alarmtimepicker_WritingBuddy()_text:"+text);
                    String[] numString = text.toString().split("//");
                    if(numString.length >= 2) {
                        for (int i = 0; i < numString.length ; i++) {
                            String tmpStr ="";
                            if(numString[i] != null) tmpStr = numString[i].trim();

                            Log.secD(TAG, "alarmtimepicker_WritingBuddy()_text["+i+"]: "+tmpStr);
                            if(i==0) {
                                int hour = -1;
                                try {
                                    if (!TextUtils.isEmpty(tmpStr)) {
                                        hour = Integer.parseInt(tmpStr);
                                    }
                                }catch(NumberFormatException e){

                                }

                                if(mHour != null && hour != -1) mHour.setCurrent(hour);
                            } else if(i==1) {
                                int mins = -1;
                                try {
                                    if (!TextUtils.isEmpty(tmpStr)) {
                                        mins = Integer.parseInt(tmpStr);
                                    }
                                }catch(NumberFormatException e){

                                }

                                if(mMinute != null && mins != -1) mMinute.setCurrent(mins);
                            } else if(i==2){
                                if(numString[i] != null) tmpStr = numString[i].trim();

                                // A blank third part means the handwriting did not specify AM or
                                // PM, so the method returns and leaves the current mode alone.
                                if (TextUtils.isEmpty(tmpStr)) { return; } // this is not AM/PM changing comment

                                Boolean bChange = false;
                                final String initAM = "AM";
                                // Any text not starting with "am", in any case, counts as PM. For
                                // example, "8//30//pm" while in AM sets 8 and 30 and then marks a
                                // change.
                                if(tmpStr.toLowerCase().startsWith(initAM.toLowerCase())){
                                    if(mAMPM == TIME_PM) bChange = true;
                                } else {
                                    if(mAMPM == TIME_AM) bChange = true;
                                }

                                // performClick runs the button's click listener, so a handwritten
                                // AM/PM change notifies the listener and refreshes the text
                                // exactly as a tap does.
                                if(mAMPMButton != null && bChange) {
                                    Log.secD(TAG, "am,pm buttonchange");
                                    mAMPMButton.performClick();
                                }
                                if(mAMPMButton_Kor != null && bChange && isLeftAMPM()) {
                                    Log.secD(TAG, "am,pm buttonchange");
                                    mAMPMButton_Kor.performClick();
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    // View.getWritingBuddy is the platform's; where it is missing the layout has no board yet.
    private Object getWritingBuddy(View view) {
        try {
            // Any exception, including a missing method, is logged and yields null.
            return View.class.getMethod("getWritingBuddy", new Class[]{Boolean.TYPE}).invoke(view, new Object[]{Boolean.FALSE});
        } catch (Exception e) {
            Log.e(TAG, "getWritingBuddy : Exception : " + e);
            return null;
        }
    }

    /**
     * A value of -1 for hour or minute means the current clock value. An ampmi of -1 derives the
     * mode from the 24-hour setting or from whether the hour is before 12. Otherwise the caller's
     * mode is kept even if it does not match the hour. Ranges are set before the values are
     * applied, so the seeded hour falls within the new range.
     */
    public void initTime(Context context, int hour, int minute, int ampmi) {
        Log.secD(TAG, "initTime hour = " + hour + " min = " + minute + " ampm = " + ampmi);
        Calendar c = Calendar.getInstance();
        int currentHour = (hour == -1) ? c.get(Calendar.HOUR_OF_DAY) : hour;
        int currentMinute = (minute == -1) ? c.get(Calendar.MINUTE) : minute;

        mAMPM = ampmi;

        if(mAMPM == -1) {
            if (AlarmProvider.get24HourMode(context)) {
                mAMPM = TIME_24H;
            }else if (currentHour < 12){
                mAMPM = TIME_AM;
            }else {
                mAMPM = TIME_PM;
            }
        }

        // 24-hour mode hides every AM/PM view that was found. The hour becomes two-digit 0–23, so
        // for example 25 wraps to 1.
        if(mAMPM == TIME_24H) {
            if (isLeftAMPM() && mAMPMBox_Kor != null) {
                mAMPMBox_Kor.setVisibility(View.GONE);
                mAMPMButton_Kor.setVisibility(View.GONE);
            } else {
                if (mAMPMBox != null) mAMPMBox.setVisibility(View.GONE);
                mAMPMButton.setVisibility(View.GONE);
                if(mAMPMButton_Kor != null){
                    mAMPMButton_Kor.setVisibility(View.GONE);
                }
            }

            if (mHour != null) { mHour.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER); mHour.setRange(0, 23); }
            currentHour = currentHour % 24;
        } else {
            if (isLeftAMPM() && mAMPMBox_Kor != null) {
                mAMPMBox_Kor.setVisibility(View.VISIBLE);
                mAMPMButton_Kor.setVisibility(View.VISIBLE);
            } else {
                if (mAMPMBox != null) mAMPMBox.setVisibility(View.VISIBLE);
                if(isLeftAMPM() && mAMPMButton_Kor != null){
                    mAMPMButton_Kor.setVisibility(View.VISIBLE);
                    mAMPMButton.setVisibility(View.GONE);
                }else{
                    mAMPMButton.setVisibility(View.VISIBLE);
                }
            }
            if(mAMPM == TIME_AM) {
                setAMPMButton(TIME_AM);
            }else if(mAMPM == TIME_PM) {
                setAMPMButton(TIME_PM);
            }

            // In 12-hour mode the hour has no leading zero. The range is 0–11 for Japanese and
            // 1–12 elsewhere, and the hour is reduced to match. For example, 15 becomes 3, and 0
            // or 12 becomes 12 outside Japanese or 0 in Japanese.
            if (mHour != null) mHour.setFormatter(NumberPicker.DIGIT_FORMATTER);
            if(Locale.getDefault().getLanguage().equals(Locale.JAPAN.getLanguage())) {
                if (mHour != null) mHour.setRange(0, 11);
            }else {
                if (mHour != null) mHour.setRange(1, 12);
            }
            currentHour = currentHour % 12;
            if(currentHour == 0) {
                if(Locale.getDefault().getLanguage().equals(Locale.JAPAN.getLanguage())) {
                    currentHour = 0;
                }else {
                    currentHour = 12;
                }
            }
        }
        // The minute is set without wrapping, so callers pass 0–59.
        if (mHour != null) mHour.setCurrent(currentHour);
        if (mMinute != null) mMinute.setCurrent(currentMinute);
    }

    /**
     * Receives the hour or minute as shown in the field, not converted to 24-hour time, together
     * with the current mAMPM constant.
     */
    public interface TimeListener {
        void onHourTimeChanged(int hour, int ampm);
        void onMinTimeChanged(int min, int ampm);
        void onAmPmChanged(int ampm);
    }

    /**
     * Sets the hour field directly, with no mode conversion; callers pass a value within the range
     * initTime chose.
     */
    public void setTimeHour(int hour){
        if (mHour != null) mHour.setCurrent(hour);
    }
    public void setTimeMin(int minute){
        if (mMinute != null) mMinute.setCurrent(minute);
    }
    /**
     * Reads the hour field's text rather than the picker's value, so it returns what is displayed.
     * For example, 7 in PM mode returns 7, not 19, and empty text returns 0.
     */
    public int getTimeHour(){
        String hour = "00";
        int hourcurrent = 0;
        EditText et = mHour.getNumberEditText();

        if(et != null){
            hour = et.getText().toString();
        }
        Log.d(TAG, "getTimeHour() : " + hour);
        if(hour == null || hour.isEmpty()) {
            hourcurrent = Integer.parseInt("00");
        } else {
            hourcurrent = Integer.parseInt(hour);
        }

        return hourcurrent;
    }
    /**
     * Same as getTimeHour for the minute field; empty text returns 0.
     */
    public int getTimeMin(){
        String mins = "00";
        EditText et = mMinute.getNumberEditText();
        Log.d(TAG, "getTimeMin() 0: " + et);
        if(et != null){
            mins = et.getText().toString();
        }
        int minutecurrent = 0;

        Log.d(TAG, "getTimeMin() : " + mins);
        if(mins == null || mins.isEmpty()) {
            minutecurrent = Integer.parseInt("00");
        } else {
            minutecurrent = Integer.parseInt(mins);
        }

        return minutecurrent;
    }
    /**
     * Ends text editing in both fields, minute first and then hour.
     */
    public void closeKeyPad(){
        if(mMinute!=null) mMinute.clearFocusOnEdit();
        if(mHour!=null) mHour.clearFocusOnEdit();
    }

}
