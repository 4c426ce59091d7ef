/*
 * Shows a full-screen alarm alert with the current time and date, and drives an AlarmPlayer until
 * the alert is dismissed or times out. onCreate records the call state, builds the view, creates
 * the player, registers a phone-state and time-tick receiver and takes a wake lock. A
 * CountDownTimer then calls Play every 250 ms, and the receiver pauses and resumes playback around
 * calls. Dismissal comes from the sliding tab, the listed hardware keys or the timer's end, and
 * all three go through finishAlarm. That path stops the player, posts an ongoing notification and
 * finishes the activity, after which onDestroy releases the lock, cancels the timer and
 * unregisters everything.
 */
package com.samsung.android.app.withtv.briefontv.alarm;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.StatusBarManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.os.ServiceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.secutil.Log;
import android.view.IWindowManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.samsung.android.app.withtv.R;
import com.samsung.android.app.withtv.briefontv.AlarmConst;
import com.samsung.android.app.withtv.briefontv.AlarmItem;
import com.samsung.android.app.withtv.briefontv.AlarmProvider;
import com.samsung.android.app.withtv.briefontv.Definition;
import com.samsung.android.app.withtv.briefontv.Session;
import com.samsung.android.app.withtv.briefontv.Utils;
import com.samsung.android.app.withtv.briefontv.alarm.package_m.AlertSlidingTab;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * The activity's fields are read and written on the main thread by the lifecycle callbacks, the
 * broadcast receiver, the phone-state listener and the timer, so they share one set of playback
 * state.
 */
@SuppressLint("ServiceCast")
public class AlarmAlert extends ClockActivity implements Definition {

    // maximum alert duration in seconds
    private static final int PLAYMAX_COUNT_10M = 598;

    /**
     * Created once and not replaced anywhere in this class, so the non-null checks on it in
     * finishAlarm and updateTimeDisplay always pass.
     */
    private AlarmItem mItem = new AlarmItem();

    /**
     * Created in setAlarmSound during onCreate; the lifecycle callbacks and the receiver
     * null-check it before use.
     */
    private AlarmPlayer player;

    private MyReceiver mReceiver = null;

    private String mAMPM;
    private TextView mAlarmName;
    private TextView mAlarmTime;
    private String mId;
    private TextView mAlarmTime_ampm;
    private TextView mCurrentTime;
    private TextView mCurrentDate;
    private TextView mCurrentTime_ampm;
    private boolean m24HMode;

    /**
     * Holds one of the TelephonyManager EXTRA_STATE strings, the same format the phone-state
     * broadcast carries, and is handed to the player through setCallState.
     */
    private String mPhoneStateExtra = null;
    private boolean isPaused = false;
    /**
     * Set when a call paused playback, so that the idle branch of the receiver resumes the player
     * only after such an interruption.
     */
    private boolean mDialog_phoneState = false;

    /**
     * Starts at 0.2 and is replaced by the mVolMap value in setAlarmSound; onResume and the idle
     * branch re-apply it to the player.
     */
    private float mCurVol = (float) 0.2;

    private Context mContext = null;

    private CountDownTimer mAlertTimer;
    /**
     * Keeps the timer from being started twice: either setAlarmSound starts it when no call is
     * active, or the receiver starts it on the first idle state.
     */
    private boolean mAlertTimerStarted = false;

    /**
     * Index of the system stream volume, used as the key into mVolMap.
     */
    private int mVolume;
    private AudioManager mAudioManager;
    private static final String TAG = "BriefOnTV_AlarmAlert";

    public AlarmAlert() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate() ");

        mContext = getApplicationContext();

        // The int call state is turned into the matching EXTRA_STATE string so it matches what the
        // receiver later reads from broadcasts; any other value leaves the field null.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        int state = telephonyManager.getCallState();

        if (state == TelephonyManager.CALL_STATE_IDLE) {
            mPhoneStateExtra = TelephonyManager.EXTRA_STATE_IDLE;
        } else if (state == TelephonyManager.CALL_STATE_RINGING) {
            mPhoneStateExtra = TelephonyManager.EXTRA_STATE_RINGING;
        } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
            mPhoneStateExtra = TelephonyManager.EXTRA_STATE_OFFHOOK;
        }

        // The order matters: the layout must exist before initContentView looks up views, and
        // mPhoneStateExtra must be set before setAlarmSound passes it to the new player. The
        // receiver is registered after the player exists, so phone-state broadcasts find a
        // non-null player.
        setupContentView();

        initContentView();

        setWindowOnTop();

        setAlarmSound();

        setRegisterReceiver();

        WakeLock.acquire(this);

        // Both flag values stay 0 when the reflective lookup fails, and the window attributes are
        // then left untouched.
        int PRV_FLAG_DISABLE_MULTI_WT_BAR = 0;
        int popup_flag = 0;

        // multi window flags only exist on some platform builds
        try {
            // The fields are static, so the object passed to getInt is ignored by reflection.
            Field field = WindowManager.LayoutParams.class.getField("PRIVATE_FLAG_DISABLE_MULTI_WINDOW_TRAY_BAR");
            Field popup_field = WindowManager.LayoutParams.class.getField("MULTIWINDOW_FLAG_FORCE_HIDE_POPUP_WINDOW");

            if (field != null)
                PRV_FLAG_DISABLE_MULTI_WT_BAR = field.getInt(field);
            if (popup_field != null)
                popup_flag = popup_field.getInt(popup_field);
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "Exception : " + e.toString());
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Exception : " + e.toString());
        }

        if (PRV_FLAG_DISABLE_MULTI_WT_BAR != 0 && popup_flag != 0) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            getWindow().setAttributes(lp);
        }
    }

    /**
     * Picks one of three layouts with HERO_CONCEPT checked first and then USE_TWTIMEPICKER.
     * setSlidingView and removeInstance test the flags in the same order, so the tab class they
     * cast to matches the inflated layout.
     */
    void setupContentView() {
        if (Utils.HERO_CONCEPT) {
            Log.d(TAG, "setContentView() M");

            setContentView(R.layout.m_alarm_alert);
        } else if (Utils.USE_TWTIMEPICKER) {
            setContentView(R.layout.alarm_alert);
            Log.d(TAG, "setContentView() ");
        } else {
            setContentView(R.layout.alarm_alert_upgrade);
            Log.d(TAG, "setContentView()_T ");
        }
    }

    @Override
    protected void onResume() {
        Log.d(TAG, "onResume()");

        cleanupResouces();

        isPaused = false;
        mDialog_phoneState = false;

        // The home, power and end-call keys are requested while the alert is in front, and onPause
        // gives back each one that isSystemKeyEventRequested reports as held.
        requestSystemKeyEvent(KeyEvent.KEYCODE_HOME, true);
        requestSystemKeyEvent(KeyEvent.KEYCODE_POWER, true);
        requestSystemKeyEvent(KeyEvent.KEYCODE_ENDCALL, true);


        // Each resume inflates the layout again and finds the views anew; setSlidingView detaches
        // the previous tab's listener before binding the new one.
        setupContentView();

        setWindowOnTop();

        initContentView();

        setTelephonyListener();

        // onPause paused the player, so it is resumed here and the saved volume is applied again.
        if (player != null) {
            Log.d(TAG, "player -> " + player);
            player.onResume();
            player.setVolume(mCurVol);
        }

        if (!Utils.HERO_CONCEPT) {
            if (Utils.USE_TWTIMEPICKER) {
                if (mSelector != null)
                    mSelector.activeHandle();
            } else {
                if (mUpSelector != null)
                    mUpSelector.activeHandle();
            }
        }

        // Status bar expansion is blocked only while the alert is visible; onPause sets it back to
        // DISABLE_NONE.
        StatusBarManager statusBar = (StatusBarManager) getSystemService(Context.STATUS_BAR_SERVICE);
        if (statusBar != null) {
            statusBar.disable(StatusBarManager.DISABLE_EXPAND);
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.d(TAG, "..onPause..");

        // Marks the activity as in the background; the receiver's idle branch clears this again.
        isPaused = true;

        if (isSystemKeyEventRequested(KeyEvent.KEYCODE_HOME))
            requestSystemKeyEvent(KeyEvent.KEYCODE_HOME, false);
        if (isSystemKeyEventRequested(KeyEvent.KEYCODE_POWER))
            requestSystemKeyEvent(KeyEvent.KEYCODE_POWER, false);
        if (isSystemKeyEventRequested(KeyEvent.KEYCODE_ENDCALL))
            requestSystemKeyEvent(KeyEvent.KEYCODE_ENDCALL, false);

        StatusBarManager statusBar = (StatusBarManager) getSystemService(Context.STATUS_BAR_SERVICE);
        if (statusBar != null) {
            statusBar.disable(StatusBarManager.DISABLE_NONE);
        }

        if (player != null) {
            player.onPause();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy()");

        // The wake lock goes first, then the sound, then the timer and tab listeners, then the
        // receiver. Finally the call-state listener registered in onResume is removed.
        WakeLock.release();

        removePlayer();

        removeInstance();

        unRegisterReceiver();

        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

        super.onDestroy();
    }

    /**
     * Binds the dismiss action to the tab class that matches the current layout. In the HERO
     * layout only DISMISS_HANDLE dismisses; in the other two layouts any trigger does.
     */
    private void setSlidingView() {
        Log.d(TAG, "setSlidingView()");

        if (Utils.HERO_CONCEPT) {
            mAlertSelector = (AlertSlidingTab) findViewById(R.id.tab_selector);
            mAlertSelector.setOnTriggerListener(new AlertSlidingTab.OnAlertTriggerListener() {

                public void onGrabbedStateChange(View v, int grabbedState) {
                    Log.secD(TAG, "onGrabbedStateChange : " + grabbedState);
                }

                public void onTrigger(View v, int whichHandle) {
                    Log.secD(TAG, "onTrigger arg1 = " + whichHandle);

                    // handle 1 is the dismiss handle
                    if (AlertSlidingTab.DISMISS_HANDLE == whichHandle) {
                        Log.secD(TAG, "DISMISS_HANDLE is over");
                        finishAlarm(false);
                    }
                }
            });

            AlertSlidingTab.setType(0);
            mAlertSelector.setVisibility(View.VISIBLE);
        } else if (Utils.USE_TWTIMEPICKER) {
            if (mSelector != null) {
                // The old tab's listener and context are cleared before the view is looked up
                // again, so a tab from an earlier inflation cannot still call finishAlarm.
                mSelector.setOnTriggerListener(null);
                mSelector.resetContext();
                mSelector = null;
            }

            mSelector = (AlarmSlidingTab) findViewById(R.id.tab_selector);
            mSelector.setOnTriggerListener(new AlarmSlidingTab.OnTriggerListener() {

                public void onGrabbedStateChange(View v, int grabbedState) {
                    Log.d(TAG, "onGrabbedStateChange");
                }

                public void onTrigger(View v, int whichHandle) {

                    Log.d(TAG, "DISMISS_HANDLE is over");

                    finishAlarm(false);

                }
            });

            mSelector.setVisibility(View.VISIBLE);
        } else {
            if (mUpSelector != null) {
                mUpSelector.setOnTriggerListener(null);
                mUpSelector.resetContext();
                mUpSelector = null;
            }

            mUpSelector = (AlarmSlidingTabUpgrade) findViewById(R.id.tab_selector);
            mUpSelector.setOnTriggerListener(new AlarmSlidingTabUpgrade.OnUpgradeTriggerListener() {

                public void onGrabbedStateChange(View v, int grabbedState) {
                    Log.d(TAG, "onGrabbedStateChange");
                }

                public void onTrigger(View v, int whichHandle) {

                    Log.d(TAG, "DISMISS_HANDLE is over");

                    finishAlarm(false);

                }
            });

            mUpSelector.setVisibility(View.VISIBLE);
        }
    }

    private void setAlarmSound() {
        Log.d(TAG, "setAlarmSound()");

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // The system stream volume is read once here, so later volume changes do not reach
        // mCurVol.
        mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
        player = new AlarmPlayer(this);
        player.setCallState(mPhoneStateExtra);

        // Maps the ringer mode onto a play mode. Any other ringer mode leaves the player's default
        // mode unchanged.
        if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            player.setPlayMode(AlarmConst.PLAYMODE_SOUND);
        } else if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
            player.setPlayMode(AlarmConst.PLAYMODE_VIB);
        } else if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            player.setPlayMode(AlarmConst.PLAYMODE_SILENT);
        }

        // For example, a system volume of 5 gives "0.4f", which Float.parseFloat reads as 0.4
        // because it accepts the trailing f.
        mCurVol = Float.parseFloat((String) mVolMap.get(mVolume));
        player.setVolume(mCurVol);
        // Runs for 598 × 1000 = 598000 ms with a tick every 250 ms, so Play is called about four
        // times a second. When the time runs out, onFinish dismisses the alert just as the tab
        // does.
        mAlertTimer = new CountDownTimer(PLAYMAX_COUNT_10M * 1000L, 250) {

            @Override
            public void onTick(long millisUntilFinished) {
                player.Play();
            }

            @Override
            public void onFinish() {
                Log.d(TAG, "mAlertTimer onFinish()");
                finishAlarm(false);
            }
        };

        // The timer is started only when no call is in progress. If a call is active here, the
        // phone-state receiver starts it when the phone becomes idle.
        if (!Utils.isInCallState(mContext)) {
            mAlertTimer.start();
            mAlertTimerStarted = true;
        }

    }

    // maps the system stream volume level to the alarm player volume
    public static HashMap mVolMap = new HashMap() {
        {
            put(0, "0.0f");
            put(1, "0.2f");
            put(2, "0.2f");
            put(3, "0.2f");
            put(4, "0.4f");
            put(5, "0.4f");
            put(6, "0.4f");
            put(7, "0.6f");
            put(8, "0.6f");
            put(9, "0.6f");
            put(10, "0.8f");
            put(11, "0.8f");
            put(12, "0.8f");
            put(13, "1.0f");
            put(14, "1.0f");
            put(15, "1.0f");
        }
    };

    /**
     * Only the field for the tab class of the active layout is ever set.
     */
    private AlarmSlidingTab mSelector;
    private AlertSlidingTab mAlertSelector;
    private AlarmSlidingTabUpgrade mUpSelector;
    private final boolean STOPPED = false;

    /**
     * Registered on every resume and cleared in onDestroy with LISTEN_NONE.
     */
    private void setTelephonyListener() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Only updates mPhoneStateExtra; pausing and resuming the player is left to MyReceiver.
     */
    private PhoneStateListener phoneStateListener
            = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    mPhoneStateExtra = TelephonyManager.EXTRA_STATE_IDLE;
                    Log.secI(TAG, "TeleListener - CALL_STATE_IDLE");
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.secI(TAG, "TeleListener - CALL_STATE_OFFHOOK");
                    mPhoneStateExtra = TelephonyManager.EXTRA_STATE_OFFHOOK;
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.secI(TAG, "TeleListener - CALL_STATE_RINGING");
                    mPhoneStateExtra = TelephonyManager.EXTRA_STATE_RINGING;
                    break;
                default:
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
            return;
        }
    };

    // receiver for phone state changes and time tick updates
    private void setRegisterReceiver() {
        // The receiver object is reused if one already exists; it is registered in onCreate and
        // unregistered in onDestroy.
        if (mReceiver == null) {
            mReceiver = new MyReceiver();
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);

        registerReceiver(mReceiver, filter);
    }

    private void unRegisterReceiver() {
        if (mReceiver != null) unregisterReceiver(mReceiver);
    }

    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            Log.d(TAG, "receive action : " + action);

            if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {

                // The new state replaces the stored one and is passed to the player before the
                // branch below decides whether to pause or resume.
                mPhoneStateExtra = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
                if (player == null) {
                    Log.e(TAG, "player is null.");
                } else {
                    Log.d(TAG, "player -> " + player);
                    player.setCallState(mPhoneStateExtra);
                    // Ringing and off-hook both pause the sound and record that a call interrupted
                    // it.
                    if (mPhoneStateExtra.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)
                            || mPhoneStateExtra.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                        player.Pause();
                        mDialog_phoneState = true;
                    } else if (mPhoneStateExtra.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                        Log.e(TAG, "TelephonyManager.EXTRA_STATE_IDLE");
                        // isPaused is cleared just before the test, so the resume depends only on
                        // mDialog_phoneState.
                        isPaused = false;
                        if (mDialog_phoneState && !isPaused) {
                            mDialog_phoneState = false;
                            player.onResume();
                            // The player is resumed with onResume and Resume, and the volume is
                            // set again afterwards.
                            player.Resume();
                            player.setVolume(mCurVol);
                        }
                        // an alert that came during a call starts once the call ends
                        if (!mAlertTimerStarted) {
                            mAlertTimer.start();
                            mAlertTimerStarted = true;
                        }
                    }
                }
            } else if (action.equals(Intent.ACTION_TIME_TICK)) {
                // ACTION_TIME_TICK arrives once a minute, so the clock and date shown are
                // refreshed at that rate.
                updateTimeDisplay();
            }
        }
    }

    /**
     * A single static wake lock shared across instances, taken in onCreate and released in
     * onDestroy.
     */
    private static class WakeLock {
        private static PowerManager.WakeLock sWakeLock;

        private static void acquire(Context context) {

            // Any lock still held from an earlier alert is released first, so at most one is held
            // at a time.
            if (sWakeLock != null) {
                sWakeLock.release();
                sWakeLock = null;
            }

            PowerManager pm = (PowerManager) context.getSystemService(
                    Context.POWER_SERVICE);

            // only wake the device when the screen is off
            if (!pm.isScreenOn()) {
                // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is taken, and
                // ON_AFTER_RELEASE keeps it on briefly after the release.
                sWakeLock = pm.newWakeLock(
                        PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                                | PowerManager.ON_AFTER_RELEASE, "AlarmAlert");
                sWakeLock.acquire();
            } else {
                Log.e("AlarmLAert", "pow acquir fail pm.isScreenOn() = " + pm.isScreenOn());
            }
        }

        /**
         * Does nothing when no lock is held, so it can be called when acquire skipped locking
         * because the screen was already on.
         */
        private static void release() {
            if (sWakeLock != null) {
                sWakeLock.release();
                sWakeLock = null;
            }
        }
    }

    /**
     * Runs from pressStopBtn and again from onDestroy, so Stop can be called twice on the same
     * player.
     */
    private void removePlayer() {
        Log.d(TAG, "removePlayer()");
        if (player != null) {
            player.setIsFinishing();
            player.Stop();
        }

        if (mAudioManager != null) {
            mAudioManager = null;
        }

    }

    /**
     * Cancelling the timer stops further Play ticks and an onFinish after the activity is gone.
     * Only the tab that matches the active layout flags is detached.
     */
    private void removeInstance() {

        Log.d(TAG, "removeInstance()");

        if (mAlertTimer != null) {
            mAlertTimer.cancel();
            mAlertTimer = null;
        }

        if (Utils.HERO_CONCEPT) {
            if (mAlertSelector != null) {
                mAlertSelector.setOnTriggerListener(null);
                mAlertSelector.resetContext();
                mAlertSelector = null;
            }
        } else if (Utils.USE_TWTIMEPICKER) {
            if (mSelector != null) {
                mSelector.setOnTriggerListener(null);
                mSelector.resetContext();
                mSelector = null;
            }
        } else {
            if (mUpSelector != null) {
                mUpSelector.setOnTriggerListener(null);
                mUpSelector.resetContext();
                mUpSelector = null;
            }
        }

        if (mContext != null) {
            mContext = null;
        }

    }

    /**
     * Stops the sound, then posts the ongoing notification unless the session status is
     * STATUS_DEVICE_UNLOADED, then finishes the activity, which later leads to onPause and
     * onDestroy.
     */
    private void pressStopBtn() {
        Log.d(TAG, "pressStopBtn()");

        removePlayer();

        if (Session.getInstance().getStatus() != STATUS_DEVICE_UNLOADED) {
            setNotification();
        }

        finish();
    }

    /**
     * The shared exit for the tab, the hardware keys and the timer's end. After pressStopBtn has
     * requested finish, the active tab's child views are removed.
     */
    private void finishAlarm(boolean stopBtn) {

        if (mItem != null) {
            pressStopBtn();
            if (Utils.HERO_CONCEPT) {
                if (mAlertSelector != null) {
                    mAlertSelector.removeAllViews();
                }
            } else if (Utils.USE_TWTIMEPICKER) {
                if (mSelector != null) {
                    mSelector.removeAllViews();
                }
            } else if (mUpSelector != null) {
                mUpSelector.removeAllViews();
            }
        }
    }

    /**
     * Makes the window fill the screen and adds the lock-screen and screen-on flags. It runs on
     * create and again on every resume.
     */
    private void setWindowOnTop() {

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(lp);

        // show over the lock screen and turn the screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_ALLOW_LOCK_WHILE_SCREEN_ON);
    }

    private void initContentView() {
        Log.d(TAG, "initContentView()");

        mContext = getApplicationContext();

        mCurrentTime = (TextView) findViewById(R.id.alarm_alert_current_time);

        mAlarmTime = (TextView) findViewById(R.id.alarm_alert_alarm_time);

        mAlarmName = (TextView) findViewById(R.id.alarm_alert_name1);
        mCurrentDate = (TextView) findViewById(R.id.current_date);

        // isLeftAMPM chooses between two sets of AM/PM views, the _kor ids or the plain ones, for
        // both the current time and the alarm time.
        if (Utils.isLeftAMPM()) {
            mCurrentTime_ampm = (TextView) findViewById(R.id.alarm_alert_current_time_ampm_kor);
            mAlarmTime_ampm = (TextView) findViewById(R.id.alarm_alert_alarm_time_ampm_kor);
        } else {
            mCurrentTime_ampm = (TextView) findViewById(R.id.alarm_alert_current_time_ampm);
            mAlarmTime_ampm = (TextView) findViewById(R.id.alarm_alert_alarm_time_ampm);
        }

        mAlarmName.setVisibility(View.VISIBLE);

        // The clock is filled in before the tab is bound, so the alert shows the time as soon as
        // the view appears.
        updateTimeDisplay();

        setSlidingView();
    }

    /**
     * In 24-hour mode both fields are padded: 7:05 shows as "07:05" and the AM/PM view is hidden.
     * Otherwise the sign of the value from Utils.getAmPmHour picks AM or PM: for example −7 gives
     * AM and "7:05".
     */
    private void updateTimeDisplay() {

        Calendar c = Calendar.getInstance();

        // The 24-hour setting is read again on every update, so a change shows up at the next time
        // tick.
        m24HMode = AlarmProvider.get24HourMode(this);

        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);

        if (mCurrentTime != null) {
            if (m24HMode) {

                mCurrentTime_ampm.setVisibility(View.GONE);
                mCurrentTime.setText(
                        String.format("%02d", hour) + ":" + String.format("%02d", min)
                );

            } else {
                // a negative hour means AM
                hour = Utils.getAmPmHour(hour);

                if (hour < 0) {
                    mAMPM = getResources().getString(R.string.am);
                    hour = hour * -1;
                } else {
                    mAMPM = getResources().getString(R.string.pm);
                }

                mCurrentTime_ampm.setText(mAMPM);

                // In a Japanese locale a value that is a multiple of 12 is shown as 0, so 12
                // becomes "0:05" rather than "12:05".
                if (Locale.getDefault().getLanguage().equals(Locale.JAPAN.getLanguage()) && hour % 12 == 0) {
                    hour = 0;
                }

                mCurrentTime.setText(
                        String.format("%d", hour) + ":"
                                + String.format("%02d", min)
                );

            }
        }

        if (mItem != null) {
            int alarm_hour = mItem.alarmTime / 100;
            int alarm_min = mItem.alarmTime % 100;
        }

        // The date line is refreshed on every call, whatever the 24-hour setting is.
        mCurrentDate.setText(Utils.getDateAndDayofweek(mContext, c));
    }

    /**
     * Sets alarm notification.
     */
    public void setNotification() {

        // Both branches build an ongoing notification at minimum priority under the same
        // NOTIFICATION_ID, so a newer one replaces an older one. The HERO branch wraps a broadcast
        // carrying the MAC address and posts only if AlarmProvider has an alarm for that address.
        // The other branch opens another package's activity with the MAC address.
        Log.i(TAG, "setNotification() " + Session.getInstance().getMacAddress());

        Intent newIntent = new Intent();

        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent pendingIntent;

        Notification noti = null;

        if (Utils.HERO_CONCEPT) {
            newIntent.setAction(AlarmConst.BROADCAST_STOP);
            newIntent.putExtra("WIFI_MAC", Session.getInstance().getMacAddress());
            Log.i(TAG, "setNotification() : hero concept");
            // FLAG_UPDATE_CURRENT keeps any existing matching PendingIntent and replaces its
            // extras with those of newIntent.
            pendingIntent = PendingIntent.getBroadcast(mContext, 0,
                    newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmItem item = new AlarmItem();
            item = AlarmProvider.getAlarm(mContext, Session.getInstance().getMacAddress());

            if (item != null) {
                noti = new Notification.Builder(mContext)
                        .setContentTitle(mContext.getResources().getText(R.string.notification_briefingontv_title))
                        .setContentText(mContext.getResources().getText(R.string.notification_briefingontv_set))
                        .setSmallIcon(R.drawable.clock_alert_ic_alarm)
                        .setWhen(System.currentTimeMillis())
                        .setContentIntent(pendingIntent)
                        .setOngoing(true)
                        .setPriority(Notification.PRIORITY_MIN)
                        .build();
            } else {
                noti = null;
            }
        } else {
            newIntent.setClassName("com.samsung.android.sconnect", "com.samsung.android.sconnect.central.ui.SconnectDisplay");
            newIntent.putExtra("SMARTLY_CONNECTED_DEVICE_MAC", Session.getInstance().getMacAddress());
            newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent before creating a
            // new one.
            pendingIntent = PendingIntent.getActivity(mContext, 0, newIntent, PendingIntent.FLAG_CANCEL_CURRENT);
            noti = new Notification.Builder(mContext)
                    .setContentTitle(mContext.getResources().getText(R.string.notification_title))
                    .setContentText(Utils.getTimer(AlarmProvider.get24HourMode(mContext)))
                    .setSmallIcon(R.drawable.clock_alert_ic_alarm)
                    .setShowWhen(false)
                    .setContentIntent(pendingIntent)
                    .setOngoing(true)
                    .setPriority(Notification.PRIORITY_MIN)
                    .build();
        }

        // noti is null only when the HERO branch found no stored alarm, and in that case nothing
        // is posted.
        if (noti != null) {
            notificationManager.notify(AlarmConst.NOTIFICATION_ID, noti);
        }
    }

    private boolean requestSystemKeyEvent(int keyCode, boolean request) {

        // The window manager binder is reached through hidden platform interfaces, and the key
        // request methods exist only on the maker's platform. Any exception is logged and reported
        // as false.
        IWindowManager windowmanager = IWindowManager.Stub.asInterface(ServiceManager.getService(Context.WINDOW_SERVICE));
        boolean ret = false;
        try {
            ret = (Boolean) IWindowManager.class.getMethod("requestSystemKeyEvent", int.class, ComponentName.class, boolean.class)
                    .invoke(windowmanager, keyCode, getComponentName(), request);
        } catch (Exception e) {
            Log.e(TAG, "Exception : " + e.toString());
            ret = false;
        }
        return ret;
    }

    /**
     * Uses the same reflective lookup as requestSystemKeyEvent. Any failure returns false, so
     * onPause then skips releasing that key.
     */
    private boolean isSystemKeyEventRequested(int keyCode) {

        IWindowManager windowmanager = IWindowManager.Stub.asInterface(ServiceManager.getService(Context.WINDOW_SERVICE));
        boolean ret = false;
        try {
            ret = (Boolean) IWindowManager.class.getMethod("isSystemKeyEventRequested", int.class, ComponentName.class)
                    .invoke(windowmanager, keyCode, getComponentName());
        } catch (Exception e) {
            Log.e(TAG, "isSystemKeyEventRequested - " + e);
            ret = false;
        }

        return ret;
    }

    /**
     * The listed keys dismiss the alert on both key-down and key-up, so one press can call
     * finishAlarm twice. Back is swallowed by returning true, and every other key goes to the
     * default dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = true;

        Log.d(TAG, "dispatchKeyEvent() = " + event.getAction());

        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_HOME:
            case KeyEvent.KEYCODE_ENDCALL:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_POWER:
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_ZOOM_IN:
            case KeyEvent.KEYCODE_ZOOM_OUT:
                finishAlarm(false);
                break;
            case KeyEvent.KEYCODE_BACK:
                // back key is consumed without dismissing the alarm
                Log.d(TAG, "Back key was clicked in alarmAler");
                break;
            default:
                ret = super.dispatchKeyEvent(event);
                break;
        }
        return ret;
    }
}
