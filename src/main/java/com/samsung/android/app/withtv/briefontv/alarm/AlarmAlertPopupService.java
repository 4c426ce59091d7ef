/*
 * Runs a heads-up alarm popup as a service. Each start command reads an AlarmItem from the intent,
 * records the current call state, registers a broadcast receiver and a call-state listener, and
 * builds an AlarmPlayer whose play mode follows the ringer mode and whose volume comes from
 * mVolMap. A CountDownTimer calls player.Play() and ends the alert through pressStopBtn, the same
 * path the dismiss button and a swipe take. That path stops the player, may post an ongoing
 * notification and stops the service. Calls hide the popup and pause playback until the phone is
 * idle again, and clock ticks refresh the shown time.
 */
package com.samsung.android.app.withtv.briefontv.alarm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.samsung.android.app.withtv.R;
import com.samsung.android.app.withtv.briefontv.AlarmConst;
import com.samsung.android.app.withtv.briefontv.AlarmItem;
import com.samsung.android.app.withtv.briefontv.AlarmProvider;
import com.samsung.android.app.withtv.briefontv.Definition;
import com.samsung.android.app.withtv.briefontv.Session;
import com.samsung.android.app.withtv.briefontv.Utils;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

/**
 * Relies on the inherited popup hooks overridden below and on the inherited mContext and
 * mIsAnimationRunning fields.
 */
public class AlarmAlertPopupService extends HeadUpNotificationService implements Definition{
    protected static final String TAG = "BriefOnTV_AlarmAlertPopupService";

    /**
     * When this broadcast arrives, the receiver resumes playback at mCurVol.
     */
    public static final String ALARM_DONE_ACTION = "com.samsung.sec.android.clockpackage.alarm.ALARM_STOPPED_IN_ALERT";
    /**
     * A count in seconds; the timer multiplies it by 1000 to get milliseconds.
     */
    private static final int PLAYMAX_COUNT_10M = 598;
    private static final boolean STOPPED = false;
    public static final int TORCH_BRIGHTNESS_OFF = 0;
    private RelativeLayout mAlarmAlertPopup;

    private TextView mCurrentTime;
    private TextView mCurrentTime_ampm;
    private TextView mAlarmName;
    private LinearLayout mAlarm_alert_info;

    private View dismissBtn;

    /**
     * When this broadcast arrives, the receiver pauses this alert's playback.
     */
    public static final String ALARM_ALERT_ACTION = "com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT";

    private CountDownTimer mAlertTimer;
    /**
     * False while an alert is waiting for a call to end; the idle branch of the receiver starts
     * the timer once and sets this, so the timer is not started a second time.
     */
    private boolean mAlertTimerStarted = false;

    private AlarmItem mItem = null;
    /**
     * Holds one of the TelephonyManager EXTRA_STATE_* strings. It is set at start, by the
     * call-state listener and by the receiver, and is handed to the player.
     */
    private String mPhoneStateExtra = null;
    /**
     * Set when a call hid the popup, so the idle branch knows to show it again and resume the
     * player.
     */
    private boolean mDialog_phoneState = false;
    private boolean isPaused = false;    //is paused if phone state is ringing and off hook

    private MyReceiver mReceiver = null;

    private String mAMPM;
    private boolean m24HMode;

    private String[] mAmPmTexts;

    private AlarmPlayer player;
    private AudioManager mAudioManager;
    /**
     * Maps a system stream volume index to a volume string that is parsed with Float.parseFloat,
     * in groups of three indices; for example index 5 gives 0.4 and index 13 gives 1.0. The keys
     * are boxed Integers, so lookups must pass an int or an Integer.
     */
    public static HashMap mVolMap = new HashMap() {{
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
    }};
    private int mVolume;
    /**
     * The player volume last taken from mVolMap, applied again each time playback resumes.
     */
    private float mCurVol = 0.2f;

    @Override
    public void onCreate() {
        Log.d(TAG,"onCreate()");
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG,"onStartCommand()");
        // A sticky service can be restarted with a null intent; with no alarm to read, the service
        // stops at once.
        if (intent == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        mContext = this;
        // A new alert arrived while one is showing, so the popup is taken down and shown again
        // before the new item replaces the old one.
        if(mItem != null) {
            updateAlarmAlertPopup();
        }
        mItem = new AlarmItem();
        mItem.readFromIntent(intent);
        // Turns the int call state into the same EXTRA_STATE strings that
        // ACTION_PHONE_STATE_CHANGED broadcasts carry; any other value leaves the previous string
        // in place.
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        int state = tm.getCallState();
        if (state == TelephonyManager.CALL_STATE_IDLE) {
                mPhoneStateExtra = TelephonyManager.EXTRA_STATE_IDLE;
        } else if (state == TelephonyManager.CALL_STATE_RINGING) {
                mPhoneStateExtra = TelephonyManager.EXTRA_STATE_RINGING;
        } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                mPhoneStateExtra = TelephonyManager.EXTRA_STATE_OFFHOOK;
        }
        init();
        setRegisterReceiver();
        setTelephonyListener();

        // Creates the player and mAudioManager, so it must run before the player calls and
        // setAlarmStreamVolume below.
        setAlarmSound();
        if(player != null)
            player.onResume();
        isPaused = false;
        mDialog_phoneState = false;
        setAlarmStreamVolume();
        if(player != null) {
            Log.d(TAG,"player -> " + player);
            player.setVolume(mCurVol);
        }
        // Asks the system to restart the service after its process is killed; that restart is the
        // null-intent case handled above.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d(TAG,"onDestroy()");
        // Marks playback as paused before the player and timer are torn down.
        isPaused = true;

        if(player != null)
            player.onPause();
        removePlayer();
        removeInstance();
        unRegisterReceiver();
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // LISTEN_NONE stops call-state callbacks once the service is gone.
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        super.onDestroy();
    }

    /**
     * Expects the player to exist; it is reached from animateForHide.
     */
    private void pausePlaying() {
        player.Pause();
        isPaused = true;
    }

    private void setRegisterReceiver() {
        // Keeps one receiver instance for every start command of this service.
        if(mReceiver == null) {
            mReceiver = new MyReceiver();
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(ALARM_ALERT_ACTION);
        intentFilter.addAction(ALARM_DONE_ACTION);

        registerReceiver(mReceiver , intentFilter);
    }

    private void unRegisterReceiver() {
        if(mReceiver != null)
            unregisterReceiver(mReceiver);
    }

    /**
     * Creates a new AlarmPlayer for each alert. Its play mode follows the ringer mode, and any
     * other ringer mode leaves the player's default. Its volume comes from the STREAM_SYSTEM index
     * through mVolMap; for example, index 7 becomes "0.6f" and then 0.6.
     */
    private void setAlarmSound() {
        Log.d(TAG,"setAlarmSound()");
        mAudioManager = (AudioManager)this.getSystemService(Context.AUDIO_SERVICE);
        mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);

        player = new AlarmPlayer(this);
        player.setCallState(mPhoneStateExtra);

        // play modes: 1 = sound, 16 = vibrate, 32 = silent
        if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            player.setPlayMode(AlarmConst.PLAYMODE_SOUND);
        } else if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE) {
            player.setPlayMode(AlarmConst.PLAYMODE_VIB);
        } else if (mAudioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            player.setPlayMode(AlarmConst.PLAYMODE_SILENT);
        }
        // mVolume is autoboxed to an Integer, which matches the map's keys.
        mCurVol = Float.parseFloat((String) mVolMap.get(mVolume));

        player.setVolume(mCurVol);

        // Runs for 598 s in total (598 * 1000 ms), about ten minutes, and calls Play every 250 ms,
        // so Play is called repeatedly while the alert lasts. When the timer runs out, onFinish
        // stops the alarm the same way the dismiss button does. The timer of an earlier alert is
        // cancelled first, so it cannot end this one.
        if (mAlertTimer != null) {
            mAlertTimer.cancel();
        }
        mAlertTimer = new CountDownTimer(PLAYMAX_COUNT_10M * 1000L, 250L) {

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

        // While a call is active the timer is not started; the phone-state receiver starts it
        // when the phone becomes idle.
        mAlertTimerStarted = !Utils.isInCallState(mContext);
        if(mAlertTimerStarted) {
            mAlertTimer.start();
        }
    }

    @Override
    protected void onShowPopup() {
        Log.d(TAG,"onShowPopup");
        super.onShowPopup();
    }

    @Override
    public void animateForShow() {
        Log.d(TAG,"animateForShow");
        super.animateForShow();
    }

    @Override
    public void animateForHide() {
        Log.d(TAG,"animateForHide");
        super.animateForHide();
        // Playback pauses after the hide animation starts, which is how an incoming call silences
        // the alert.
        pausePlaying();
    }

    @Override
    public void animateForSlideOut(boolean isSwipeUp) {
        // A swipe stops the sound before the slide-out animation and then ends the alarm the same
        // way the dismiss button does.
        if(player != null)
            player.Stop();
        super.animateForSlideOut(isSwipeUp);

        pressStopBtn();
    }

    private void removePlayer() {
        Log.d(TAG,"removePlayer()");
        if(player != null){
            // Marks the player as finishing before stopping it, so the player can tell this stop
            // apart from a pause.
            player.setIsFinishing();
            player.Stop();
        }

        if (this.mAudioManager != null) {
            this.mAudioManager = null;
        }
    }

    /**
     * Cancelling the timer keeps onFinish from calling finishAlarm after the service has stopped.
     * Clearing mContext means setNotification can no longer run.
     */
    private void removeInstance() {
        Log.d(TAG,"removeInstance()");
        if(mAlertTimer != null) {
            mAlertTimer.cancel();
            mAlertTimer = null;
        }
        if(mContext != null) {
            mContext = null;
        }
    }

    /**
     * Shared end path for the dismiss button, a swipe and the timer's end. The notification is
     * posted unless the session status is STATUS_DEVICE_UNLOADED. stopSelf then leads to
     * onDestroy, which stops the player again and cancels the timer.
     */
    private void pressStopBtn() {
        Log.d(TAG,"pressStopBtn()");
        removePlayer();
        Session session = Session.getInstance();
        if(session.getStatus() != STATUS_DEVICE_UNLOADED) {
            setNotification();
        }
        stopSelf();
        return ;
    }

    private void finishAlarm(boolean killed) {
        // With no alarm item read yet there is nothing to stop, so nothing happens.
        if (mItem != null) {
            pressStopBtn();
        }
    }

    private void init() {
        Configuration config = getResources().getConfiguration();
        Log.d(TAG, "onCreate" + " orientation " + config.orientation);
    }


    /**
     * Uses 24-hour form such as "07:05". Otherwise a negative value from Utils.getAmPmHour picks
     * the first AM/PM string and is made positive, and any other value picks the second.
     * mAlarmName must already be set by onCreateCustomView.
     */
    private void updateTimeDisplay() {
        Calendar c = Calendar.getInstance();
        m24HMode = AlarmProvider.get24HourMode(mContext);
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);    
        if(mCurrentTime != null) {
            if (m24HMode) {
                    mCurrentTime.setText(String.format("%02d", hour) + ":" + String.format("%02d", min));
            } else {
                    hour = Utils.getAmPmHour(hour);
                    // DateFormatSymbols uses the default locale, and its first string is the AM
                    // text and its second the PM text.
                    mAmPmTexts = new DateFormatSymbols().getAmPmStrings();
                    if(hour < 0){
                        hour = hour * -1;
                        mAMPM = mAmPmTexts[0];
                    } else {
                        mAMPM = mAmPmTexts[1];
                    }
                    mCurrentTime_ampm.setVisibility(View.VISIBLE);
                mCurrentTime_ampm.setText(mAMPM);
                // Japanese locale shows twelve o'clock as 0
                if(Locale.getDefault().getLanguage().equals(Locale.JAPAN.getLanguage()) && (hour % 12 == 0)) {
                    hour = 0;
                }
                // In 12-hour form the hour is not padded but the minutes are, giving for example
                // "9:05".
                mCurrentTime.setText(String.format("%d",hour) + ":" +String.format("%02d", min));
            }
        }
        mAlarmName.setVisibility(View.VISIBLE);
        mAlarmName.setText(R.string.briefOnTV_title);
    }

    @Override
    protected void onCreateCustomView(ViewGroup container) {
        Log.d(TAG,"onCreateCustomView");
        // inflate with a non-null root attaches the layout and returns the root itself, so the
        // cast needs container to be a RelativeLayout.
        mAlarmAlertPopup = (RelativeLayout) LayoutInflater.from(getContext()).
                inflate(R.layout.alarm_alert_popup_view, container);

        int alert_bg = getResources().getColor(R.color.alert_bg);
        int alert_bottom_bg = getResources().getColor(R.color.alert_bottom_bg);
        String stringColor = String.format("#%06X",(0xFFFFFF & alert_bg));
        stringColor = String.format("#%06X",(0xFFFFFF & alert_bottom_bg));

        mAlarm_alert_info = (LinearLayout)mAlarmAlertPopup.findViewById(R.id.popup_alarm_alert_current_time_info);

        mCurrentTime = (TextView) mAlarmAlertPopup.findViewById(R.id.popup_alarm_alert_current_time);
        // The layout has two AM/PM labels, and Utils.isLeftAMPM picks which one this locale uses.
        if(Utils.isLeftAMPM()) {
            mCurrentTime_ampm = (TextView) mAlarmAlertPopup.findViewById(R.id.popup_alarm_alert_current_time_ampm_kor);
        } else {
            mCurrentTime_ampm = (TextView) mAlarmAlertPopup.findViewById(R.id.popup_alarm_alert_current_time_ampm);
        }
        mAlarmName = (TextView) mAlarmAlertPopup.findViewById(R.id.alarm_name_popup);
        dismissBtn = mAlarmAlertPopup.findViewById(R.id.popup_dismissBtn);
        dismissBtn.setOnClickListener(mClickListener);

        // Runs only after every view above has been found, because updateTimeDisplay writes to
        // them.
        updateTimeDisplay();

        setShowButtonBackground(dismissBtn);
    }

    /**
     * Clicks are ignored while a show or hide animation runs, so the dismiss button cannot
     * interrupt one.
     */
    private final View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            Log.d(TAG,"onClick(View " + v + ", id " + id + ")...");
            if(mIsAnimationRunning) {
                Log.d(TAG,"animation is running");
                return ;
            }
            switch (id) {
                case R.id.popup_dismissBtn:
                    finishAlarm(false);
                    break ;
            }
        }
    };

    private void setShowButtonBackground(View view) {
        int showButtonBackground;
        // The system setting defaults to 0 when it is absent; any positive value selects the first
        // drawable.
        showButtonBackground = Settings.System.getInt(getContentResolver(),
                "show_button_background", 0);

        if (showButtonBackground > 0) {
            view.setBackgroundResource(R.drawable.alarm_text_action_btn_material_light);
        } else {
            view.setBackgroundResource(R.drawable.options_add_text_background);
        }
    }

    /**
     * Removes the popup, stops the current player and shows the popup again; onStartCommand calls
     * it before it creates the next player.
     */
    private void updateAlarmAlertPopup(){
        removeHeadUpNotification();
        player.Stop();

        showHeadUpNotification();
    }

    private void setAlarmStreamVolume() {
        if(mAudioManager != null){
            // Writes the saved STREAM_SYSTEM index to STREAM_MUSIC, and flags 0 means no volume UI
            // is shown.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, 0);
        }
    }


    /**
     * Uses mContext, so it must run before removeInstance clears it; pressStopBtn calls it before
     * stopSelf for that reason. Which branch runs depends on Utils.HERO_CONCEPT.
     */
    public void setNotification() {
        Log.i(TAG, "setNotification() " + Session.getInstance().getMacAddress());
        PendingIntent pend;
        Notification noti = null;
        boolean show = true;
        Intent intent = new Intent();
        NotificationManager mNM = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Utils.HERO_CONCEPT) {
            intent.setAction(AlarmConst.BROADCAST_STOP);
            intent.putExtra("WIFI_MAC", Session.getInstance().getMacAddress());          

            Log.i(TAG, "setNotification() : hero concept");
            // FLAG_UPDATE_CURRENT keeps any existing PendingIntent and swaps in the new MAC extra.
            pend = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            show = false;
            // The notification is posted only when AlarmProvider still holds an alarm for the
            // session's MAC.
            AlarmItem item = new AlarmItem();
            // When no alarm is found for the MAC, show stays false and no notification is posted.
            item = AlarmProvider.getAlarm(mContext, Session.getInstance().getMacAddress());
		    if(item != null) {
		        show = true;
		    }

            if(show == true) {
                noti = new Notification.Builder(mContext)
                    .setContentTitle(mContext.getResources().getText(R.string.notification_briefingontv_title))
                    .setContentText(mContext.getResources().getText(R.string.notification_briefingontv_set))
                    .setSmallIcon(R.drawable.clock_alert_ic_alarm)
                    .setWhen(System.currentTimeMillis())
                    .setContentIntent(pend)
                    .setOngoing(true)
                    .setPriority(Notification.PRIORITY_MIN)
                    .build();
            }
        } else {
            // Tapping this notification opens an activity in another package with the device MAC.
            // The flags start it in a new task, and FLAG_CANCEL_CURRENT drops any earlier
            // PendingIntent so the new extras are used.
            intent.setClassName("com.samsung.android.sconnect", "com.samsung.android.sconnect.central.ui.SconnectDisplay");
            intent.putExtra("SMARTLY_CONNECTED_DEVICE_MAC", Session.getInstance().getMacAddress());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            pend = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);                                       
            noti = new Notification.Builder(mContext)
                .setContentTitle(mContext.getResources().getText(R.string.notification_title))
                .setContentText(Utils.getTimer(AlarmProvider.get24HourMode(mContext)))
                .setSmallIcon(R.drawable.clock_alert_ic_alarm)
                .setShowWhen(false)
                .setContentIntent(pend)
                .setOngoing(true)
                .setPriority(Notification.PRIORITY_MIN)
                .build();       
        }

        // Every post uses AlarmConst.NOTIFICATION_ID, so a new notification replaces the one
        // already shown.
        if (noti != null) {
            mNM.notify(AlarmConst.NOTIFICATION_ID, noti);
        }
    }

    /**
     * Only records the call state; pausing, hiding and resuming are handled by MyReceiver.
     */
    private final PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch(state){
                case TelephonyManager.CALL_STATE_IDLE:
                    mPhoneStateExtra = TelephonyManager.EXTRA_STATE_IDLE;
                    Log.i(TAG, "TeleListener - CALL_STATE_IDLE");
                    break ;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    Log.i(TAG, "TeleListener - CALL_STATE_OFFHOOK");
                    mPhoneStateExtra = TelephonyManager.EXTRA_STATE_OFFHOOK;
                    break ;
                case TelephonyManager.CALL_STATE_RINGING:
                    Log.i(TAG, "TeleListener - CALL_STATE_RINGING");
                    mPhoneStateExtra = TelephonyManager.EXTRA_STATE_RINGING;
                    break ;
                default:
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    /* Telephony Listener */
    private void setTelephonyListener() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

    }

    /**
     * Handles the four actions registered in setRegisterReceiver: call state, clock tick, another
     * alert starting and another alert ending.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action  = intent.getAction();
            Log.d(TAG, "receive action : " + action);
            if(action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                // The extra holds one of the same EXTRA_STATE strings that onStartCommand and the
                // listener store.
                mPhoneStateExtra = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

                if(player == null) {
                    Log.e(TAG, "player is null.");
                }else {
                    Log.d(TAG, "player -> " + player);
                    player.setCallState(mPhoneStateExtra);

                    // Ringing or off-hook hides the popup, which also pauses the player, and
                    // remembers that a call caused it.
                    if(mPhoneStateExtra.equals(TelephonyManager.EXTRA_STATE_OFFHOOK) ||
                            mPhoneStateExtra.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                        animateForHide();
                        mDialog_phoneState = true;
                    } else if(mPhoneStateExtra.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                        Log.e(TAG, "TelephonyManager.EXTRA_STATE_IDLE");
                        isPaused = false;
                        if(mDialog_phoneState && !isPaused){
                            mDialog_phoneState = false;
                            animateForShow();
                            // onResume comes before Resume, and the volume is applied again
                            // afterwards, the same order used in onStartCommand.
                            player.onResume();
                            player.Resume();
                            player.setVolume(mCurVol);
                        }
                        // an alert that came during a call starts once the call ends
                        if(!mAlertTimerStarted) {
                            mAlertTimerStarted = true;
                            mAlertTimer.start();
                        }
                    }
                }
            } else if(action.equals(Intent.ACTION_TIME_TICK)) {
                // ACTION_TIME_TICK arrives once a minute, which keeps the minute display current.
                updateTimeDisplay();
            } else if (action.equals(ALARM_ALERT_ACTION)) {
                // Another alert starting pauses this one; its done broadcast, handled below,
                // resumes it.
                if (player != null)
                    player.Pause();
            } else if (action.equals(ALARM_DONE_ACTION)) {
                if (player != null) {
                    player.onResume();
                    player.Resume();
                    player.setVolume(mCurVol);
                }
            }
        }
    }
}
