/*
 * Handles alarm broadcasts for a scheduled briefing that is pushed to a TV. When an alarm fires on
 * time, the receiver reschedules it, builds device and calendar data, and starts a session scan.
 * It then shows the alarm UI at once, or, during a phone call, beeps and waits for the call to
 * end. Session progress arrives through a status callback that moves from finding to found to
 * connected to ready; at ready the gathered data is sent as XML and the paired state is saved and
 * broadcast. Other actions toggle, delete or reschedule alarm rows in the alarm provider after
 * time, time zone or locale changes.
 */
package com.samsung.android.app.withtv.briefontv;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.media.AudioManager;
import android.os.IVoIPInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.samsung.android.app.withtv.R;
import com.samsung.android.app.withtv.briefontv.alarm.AlarmAlert;
import com.samsung.android.app.withtv.briefontv.alarm.AlarmAlertPopupService;
import com.samsung.android.app.withtv.briefontv.alarm.AlarmPlayer;
import com.samsung.android.feature.FloatingFeature;
import com.samsung.android.telephony.MultiSimManager;
import com.samsung.multiscreen.Client;
import com.samsung.multiscreen.Message;

import java.util.Calendar;
import java.util.HashMap;

/**
 * The fields mContext, mSession, mDataMining and the call listeners are shared by onReceive, the
 * session callback, the channel listener and the call listeners, so those later callbacks read
 * whatever onReceive and init stored on this instance.
 */
public class BriefOnTVReceiver extends BroadcastReceiver implements Definition {
    protected static final String TAG = "BriefOnTV_AlarmReceiver";
    private static final String NAME = "BriefingOnTV";
    /**
     * True only when the floating feature string equals "TRUE" exactly; read once when the class
     * loads, it gates the survey broadcast in insertLog.
     */
    private static final boolean LOGGING = "TRUE".equals(FloatingFeature.getInstance().getString("SEC_FLOATING_FEATURE_CONTEXTSERVICE_ENABLE_SURVEY_MODE"));
    /**
     * Grace window in milliseconds: an alarm is shown only while the current time is less than
     * this far past its alert time.
     */
    private static final long ONE_MINUTE = 60 * 1000;

    /**
     * Values for CallListener's pending-event field; PENDING_ALARM marks a listener that still
     * owes an alarm launch when the call ends.
     */
    private final int PENDING_EVENT_NONE = 0;
    private final int PENDING_ALARM = 1;
    /**
     * Call-state listeners registered by waitForCallEnd; the second one is created only on
     * dual-SIM devices whose country code is CHINA, bound to slot 1.
     */
    private CallListener mCallPendingAlarmListener;
    private CallListener mCallPendingAlarmListener2;
    private AudioManager mAudioManager;
    private AlarmPlayer player;
    private BriefOnTVSession mSession;
    private DataMining mDataMining;
	/**
	 * Data sources keyed by name that feed mDataMining; refilled in init and again when the TV app
	 * is ready, and cleared after each send.
	 */
	public HashMap<String, BaseData> dataMap = new HashMap<String, BaseData>();
	private Context mContext;
	/**
	 * Last XML payload sent to the TV.
	 */
	private String mData = null;
    /**
     * Id of the alarm being handled, copied from the alarm item id.
     */
    private String mMacAddress = null;

	@Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // Must be set before updateAndEnableNextAlarm, insertLog and init run, because they use
        // this field rather than the context parameter.
        mContext = context;

        Log.i(TAG, "onReceive() : action = " + action);

        if (action != null) {
            if (action.equals(AlarmConst.BROADCAST_ALARM)) {
                Log.d(TAG, "receiver start the service");

                AlarmItem item = new AlarmItem();
                item.readFromIntent(intent);
                Log.d(TAG, "received alarm. " + item.toString());

                Calendar c = Calendar.getInstance();
                long currentMillis = c.getTimeInMillis();

                // A late alarm, e.g. alert time 07:00:00 received at 07:01:30, is past the
                // one-minute window and is skipped, but it is still moved to its next occurrence
                // so the schedule keeps running.
                if (currentMillis > item.alarmAlertTime + ONE_MINUTE) {
                    Log.e(TAG, "alarm aler time is passed and skip current alarm " + currentMillis
                            + " " + item.alarmAlertTime);
                    updateAndEnableNextAlarm(item);
                } else {
                    // The row is rescheduled before the briefing starts, so the next occurrence is
                    // stored whatever happens to this one.
                    updateAndEnableNextAlarm(item);
                    mMacAddress =  item.id;
                    insertLog();
                    // Data gathering and the TV scan start regardless of call state; only the
                    // alarm UI waits for a call to end.
                    init(context, item.id);
                    if (Utils.isInCallState(context)) {
                        // Cleared here so the call listener launches the alarm when the call ends,
                        // unless IsStopBtn is set again before then.
                        AlarmConst.IsStopBtn = false;
                        beepSound(context);
                        waitForCallEnd(context, intent, PENDING_ALARM);
                    } else {
                        launchAlarm(item);
                    }
                }
            } else if (action.equals(AlarmConst.BROADCAST_STOP)) {
                Log.d(TAG, "receiver stop the service");
                // Stop requests name the TV by the WIFI_MAC extra; going through the callback runs
                // the same teardown as a TV-side disconnect, but with a normal end condition, so
                // no toast is shown.
                String alarmId = intent.getStringExtra("WIFI_MAC");
                Session.getInstance().setMacAddress(alarmId);
                Session.getInstance().setEndCondition(END_CONNECTION_NORMAL);
                callback.onSatusChanged(STATUS_DEVICE_UNLOADED);
            } else if (action.equals(AlarmConst.ALARM_UPDATE)
                    || action.equals(AlarmConst.ALARM_UPDATE_QUICK)) {
                Log.d(TAG, "receiver alarm update");
                String alarmId = intent.getStringExtra("WIFI_MAC");
                // Both flags default to true, so an intent without extras keeps the alarm
                // registered and active.
                boolean isActive = intent.getBooleanExtra("ALARM_ACTIVE", true);
                boolean isRegister = intent.getBooleanExtra("REGISTER", true);
                setAlarmActive(alarmId, isActive);
                // Deregistration deletes the provider row whose _id equals the given id and tears
                // down the session for it.
                if (!isRegister) {
                    mContext.getContentResolver().delete(AlarmProvider.CONTENT_URI, "_id = ?",
                            new String[] { alarmId });
                    Log.d(TAG, "deregister TV " + alarmId);
                    Session.getInstance().setMacAddress(alarmId);
                    Session.getInstance().setEndCondition(END_CONNECTION_NORMAL);
                    callback.onSatusChanged(STATUS_DEVICE_UNLOADED);
                }
                // Reschedules the next alert after every update, delete or skipped change.
                AlarmProvider.enableNextAlert(mContext);
            } else if (action.equals(Intent.ACTION_TIME_CHANGED)) {
                // Time and zone changes share one path: recompute every active alarm's alert time,
                // then reschedule the next one; a locale change only reschedules.
                int update = updateAlarmAsNewTime(context);
                Log.d(TAG, "ACTION_TIME_CHANGED:: updateAlarmAsNewTime returns "
                        + update);
                AlarmProvider.enableNextAlert(context);
            } else if (action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {
                int update = updateAlarmAsNewTime(context);
                Log.d(TAG, "ACTION_TIMEZONE_CHANGED:: updateAlarmAsNewTime returns "
                        + update);
                AlarmProvider.enableNextAlert(context);
            } else if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
                AlarmProvider.enableNextAlert(context);
            }
        }

    }

    /**
     * Resets the data sources and registers device-info and calendar data with a fresh DataMining.
     * It then marks the session for id as finding and starts a scan on the shared BriefOnTVSession
     * with this receiver's callback. The status is set directly, not through the callback, so the
     * callback's finding branch does not run from here.
     */
    public void init(Context context, String id) {
        Log.i(TAG, "init");
        mDataMining = new DataMining();
		dataMap.clear();
		mDataMining.clearData();
		dataMap.put("DeviceName", new DeviceInfo(mContext, mDataMining.getDocument()));
		dataMap.put("ScheduleList", new CalendarInfo(mContext, mDataMining.getDocument()));

        for (BaseData base : dataMap.values()) {
            mDataMining.addData(base);
        }
        // The session's MAC selects which TV the scan and the later callbacks refer to.
        Session.getInstance().setMacAddress(id);
		Session.getInstance().setStatus(STATUS_DEVICE_FINDING);
        mSession = BriefOnTVSession.getInstance(context);
        mSession.setOnSessionCallback(callback);
        mSession.startScan();
    }

    /**
     * In survey mode only, sends a feature-usage record as a ContentValues extra to the context
     * provider package; otherwise does nothing.
     */
    private void insertLog() {
        if (LOGGING) {
            Log.d(TAG, "insertLog");

            ContentValues cv = new ContentValues();
            cv.put("app_id", "com.samsung.android.app.withtv.briefontv");
            cv.put("feature", "WB01");
    
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.samsung.android.providers.context.log.action.USE_APP_FEATURE_SURVEY");
            broadcastIntent.putExtra("data", cv);
            broadcastIntent.setPackage("com.samsung.android.providers.context");
            mContext.sendBroadcast(broadcastIntent);
        }
    }

    /**
     * Advances item to its next alert time and turns a today-only repeat type into tomorrow. It
     * writes the row back by _id, then reschedules the next alert and asks views to refresh.
     */
    private void updateAndEnableNextAlarm(AlarmItem item) {
        Log.d(TAG, "updateAndEnableNextAlarm alarm(" + item.alarmTime + ") with id : " + item.id);
        item.calculateNextAlertTime();

        // The low nibble holds the repeat kind and the bits above it hold the day flags; only the
        // kind is replaced, so the day bits survive.
        if ((item.repeatType & 0xf) == AlarmConst.ALARM_AT_TODAY) {
            int day = item.repeatType & ~0xf;
            item.repeatType = day | AlarmConst.ALARM_AT_TOMORROW;
        }

        Log.d(TAG, "updateAndEnableNextAlarm updated alarm(" + item.alarmTime + ") with id : "
                + item.id);

        mContext.getContentResolver()
                .update(AlarmProvider.CONTENT_URI, item.getContentValues(),
                        "_id = ?", new String[] { item.id });

        // Pauses 100 ms between writing the row and scheduling the next alert from the provider's
        // rows.
        SystemClock.sleep(100);
        AlarmProvider.enableNextAlert(mContext);

        Intent viewUpdateintent = new Intent(AlarmConst.BROADCAST_UPDATEVIEW);
        mContext.sendBroadcast(viewUpdateintent);
    }

    /**
     * Switches an alarm between active and inactive and stores it. A null id, a missing row, or a
     * request that matches the current state leaves the row untouched. Any activate value other
     * than ALARM_INACTIVE counts as active, and activation recomputes the alert times.
     */
    private void setAlarmActive(String alarmId, boolean active) {
        Log.d(TAG, "setAlarmActive alarmId[" + alarmId + "] active : " + active);
        if (alarmId != null) {
            AlarmItem item = AlarmProvider.getAlarm(mContext, alarmId);
            
            if (item != null) {
                int current = item.activate;
                Log.d(TAG, "current = " + current + " , item.activate = " + item.activate);
                
                boolean currentActive = true;
    
                if (current == AlarmConst.ALARM_INACTIVE)
                    currentActive = false;
    
                if (currentActive != active) {
    
                    if (active == true) {
                        item.activate = AlarmConst.ALARM_ACTIVE;
    
                        // Non-weekly alarms get a single day flag: today if the HHMM alarm time is
                        // still ahead, otherwise tomorrow.
                        if ((item.repeatType & 0x000f) != AlarmConst.ALARM_AT_WEEKLY) {
                            long oldCreationTime;
                            Calendar c = Calendar.getInstance();
                            // Hour and minute are compared as HHMM, e.g. 09:30 becomes 930, the
                            // same encoding alarmTime uses.
                            int curHour = c.get(Calendar.HOUR_OF_DAY);
                            int curMinute = c.get(Calendar.MINUTE);
                            int curDay = c.get(Calendar.DAY_OF_WEEK);
    
                            // once today's alarm time has passed, the alarm day moves to tomorrow
                            if (curHour * 100 + curMinute >= item.alarmTime) {
                                Log.d(TAG, "saveAlarmRepeat() - (curHour * 100 + (mHour * 100 + mMin) )");
                                c.add(Calendar.DAY_OF_YEAR, 1);
                                curDay = c.get(Calendar.DAY_OF_WEEK);
                                Log.d(TAG, "curDay = " + curDay);
                            }
    
                            int checkDay = curDay;
                            // Only the low repeat-kind nibble is kept, so earlier day flags are
                            // dropped. The shift puts DAY_OF_WEEK d at bit (8 - d) * 4: Sunday (1)
                            // gives 0x10000000, Monday (2) gives 0x01000000, Saturday (7) gives
                            // 0x10. Example: on Wednesday at 09:30 with alarm 0800, the day rolls
                            // to Thursday (5), giving 0x1000.
                            int day = item.repeatType & 0x000f;
    
                            // one nibble per weekday above the low repeat-type nibble
                            day |= (1 << (7 - checkDay + 1) * 4) & ~0xf;
                            item.repeatType = day;
    
                            day = item.repeatType >> 4;
    
                            Log.d(TAG,
                                    "saveAlarmRepeat() : checkDay = 0x" + Integer.toHexString(day));
    
                            // Shifting right, then left, then masking keeps only the day flags;
                            // the kind nibble is then set to ALARM_AT_TOMORROW, so the Thursday
                            // example ends as 0x1000 | ALARM_AT_TOMORROW.
                            checkDay = 0;
                            checkDay |= (day << 4) & ~0xf;
                            Log.d(TAG, "result = 0x" + Integer.toHexString(checkDay));
    
                            checkDay |= AlarmConst.ALARM_AT_TOMORROW;
                            item.repeatType = checkDay;
                            Log.d(TAG,
                                    "mItem.repeatType = 0x" + Integer.toHexString(item.repeatType));
    
                            // createTime is swapped to now only while both alert times are
                            // recalculated, and the stored creation time is put back afterwards.
                            oldCreationTime = item.createTime;
                            item.createTime = Calendar.getInstance().getTimeInMillis();
                            item.calculateOriginalAlertTime();
                            item.calculateFirstAlertTime();
                            item.createTime = oldCreationTime;
                        } else {
                            // Weekly alarms keep their day flags and only get new alert times.
                            long oldCreationTime = item.createTime;
                            item.createTime = Calendar.getInstance().getTimeInMillis();
                            item.calculateOriginalAlertTime();
                            item.calculateFirstAlertTime();
                            item.createTime = oldCreationTime;
                        }
    
                    } else {
                        // Deactivation changes only the flag; the alert times stay as stored.
                        item.activate = AlarmConst.ALARM_INACTIVE;
                    }
    
                    Log.d(TAG, "setAlarmActive to " + active);
                    mContext.getContentResolver().update(AlarmProvider.CONTENT_URI,
                            item.getContentValues(), "_id = ?", new String[] { item.id });
                    
                } else {
                    Log.d(TAG, "Skip setAlarmActive!!");
                }
            }
        }
    }

    /**
     * Recomputes the alert time of every active row after a clock or zone change. Returns the
     * total number of rows the provider reports updated, or 0 when the query gives null or no
     * rows. A non-null cursor is closed on both branches.
     */
    private int updateAlarmAsNewTime(Context context) {
        int updateCount = 0;
        ContentResolver cr = context.getContentResolver();
        Cursor c = cr.query(AlarmProvider.CONTENT_URI, null,
                null, null, null);

        if (c != null) {
            int alarmCount = c.getCount();
            Log.d(TAG, "updateAlarmAsNewTime queried " + alarmCount + " items");

            if (alarmCount <= 0)
                c.close();
            else {
                Calendar calendar = Calendar.getInstance();
                long currentTimeMillies = calendar.getTimeInMillis();
                StringBuilder sb = new StringBuilder();

                c.moveToFirst();
                for (int i = 0; i < alarmCount; i++) {
                    AlarmItem item = AlarmItem.createItemFromCursor(c);
                    Log.d(TAG, "Item befor update : " + item.toString());

                    // Rows with activate 0 or below are left alone; any positive value is
                    // normalised to ALARM_ACTIVE.
                    if (item.activate > 0) {
                        long createTimeBackup;

                        item.activate = AlarmConst.ALARM_ACTIVE;
                        // alarmTime is HHMM, so 730 gives hour 7 and minute 30 on today's date in
                        // the current zone. calculateFirstAlertTime then runs with createTime set
                        // to now for the duration of the call.
                        calendar.set(Calendar.HOUR_OF_DAY, item.alarmTime
                                / 100);
                        calendar.set(Calendar.MINUTE, item.alarmTime % 100);
                        calendar.set(Calendar.SECOND, 0);
                        item.alarmAlertTime = calendar.getTimeInMillis();
                        createTimeBackup = item.createTime;
                        item.createTime = currentTimeMillies;
                        item.calculateFirstAlertTime();
                        item.createTime = createTimeBackup;
                        Log.d(TAG, "Item after update : " + item.toString());
                        updateCount += cr.update(
                                AlarmProvider.CONTENT_URI,
                                item.getContentValues(),
                                "_id = ?", new String[] { item.id });
                    }
                    // Advances even for skipped rows, so each of the alarmCount rows is read once.
                    c.moveToNext();
                }
                c.close();
            }
        }

        return updateCount;
    }

    /**
     * Shows the alarm as a full-screen activity or through the popup service, as
     * Utils.needToShowAsFullScreen chooses. The popup service receives the item's marshalled
     * parcel bytes under ALARM_DATA.
     */
    public void launchAlarm(AlarmItem item) {
        Log.d(TAG, "launchAlarm Start");

        Parcel out = Parcel.obtain();
        item.writeToParcel(out);
        out.setDataPosition(0);

        if (Utils.needToShowAsFullScreen(mContext)) {
            Intent alertIntent = new Intent();
            alertIntent.setClass(mContext, AlarmAlert.class);
            // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's context,
            // which is not an activity.
            alertIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
            mContext.startActivity(alertIntent);
        } else {
            Intent alertIntent = new Intent();
            alertIntent.setClass(mContext, AlarmAlertPopupService.class);
            alertIntent.putExtra(AlarmConst.ALARM_DATA, out.marshall());
            mContext.startService(alertIntent);
        }

        // marshall returned its own byte array, already put in the intent, so the parcel can be
        // recycled here.
        out.recycle();
        Log.d(TAG, "launchAlarm End");
    }

    /**
     * Stores the paired flag under the current session's MAC in the BriefingOnTV preference file;
     * commit writes synchronously.
     */
    public void savePreferences(boolean status) {
        Log.d(TAG, "savePreferences " + Session.getInstance().getMacAddress() + " " + status);
        SharedPreferences pref = mContext.getSharedPreferences(NAME, Context.MODE_WORLD_READABLE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean(Session.getInstance().getMacAddress(), status);
        editor.commit();
        
    }
    
    /**
     * Announces the paired state for the session's MAC, using the same WIFI_MAC key as the stop
     * and update intents.
     */
    public void sendBroadCastForStatus(boolean status) {
        Log.i(TAG, "sendBroadCastForStatus " + status);
        Intent intent = new Intent();
        intent.setAction(AlarmConst.BROADCAST_STATUS);
        intent.putExtra("WIFI_MAC", Session.getInstance().getMacAddress());
        intent.putExtra("STATUS", status);
        mContext.sendBroadcast(intent);
    }

    /**
     * Status state machine driven by BriefOnTVSession, the channel listener and this receiver.
     * Each status is stored in Session before its branch runs; a status without a case is only
     * stored.
     */
    BriefOnTVSession.OnSessionCallback callback = new BriefOnTVSession.OnSessionCallback() {

        @Override
        public void onSatusChanged(int status) {
            Session.getInstance().setStatus(status);

            switch (status) {
                // Teardown: removes the notification, cleans up the shared session, and marks the
                // TV unpaired in preferences and by broadcast. A toast appears only when the TV or
                // an error ended the session; a normal end, as set by stop and deregister, is
                // silent.
                case STATUS_DEVICE_UNLOADED :
                    Log.d(TAG, "STATUS::Unloaded " + Session.getInstance().getEndCondition());
                    NotificationManager nm = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
                    nm.cancel(AlarmConst.NOTIFICATION_ID);
                    // Fetched again because teardown can arrive without init having run on this
                    // instance, as on a stop or deregister broadcast.
                    mSession = BriefOnTVSession.getInstance(mContext);
                    mSession.cleanup();
                    savePreferences(false);
                    sendBroadCastForStatus(false);
                    
                    if (Session.getInstance().getEndCondition() == END_CONNECTION_WITH_ERROR) {
                        Toast.makeText(mContext, R.string.end_connection_with_error,
                                Toast.LENGTH_LONG).show();
                    } else if (Session.getInstance().getEndCondition() == END_CONNECTION_BY_TV) {
                        Toast.makeText(mContext, R.string.end_connection_by_tv,
                                Toast.LENGTH_LONG).show();
                    }

                    break;
                case STATUS_DEVICE_FINDING :
                    Log.d(TAG, "STATUS::Finding");
                    // Uses the session stored by init.
                    mSession.getServiceByURI();
                    break;
                case STATUS_DEVICE_FOUND :
                    Log.d(TAG, "STATUS::Found");
                    // connect a channel and launch App.
                    mSession.connectAndLaunch(channelListner);
                    break;
                case STATUS_APPLICATION_CONNECTED :
                    Log.d(TAG, "STATUS::App Connected wait for onReady");
                    break;
                // Data is gathered again here, so the XML reflects device and calendar state when
                // the TV app is ready, not when the alarm fired.
                case STATUS_APPLICATION_READY :
                    // When TV Responds OK, Send Data to TV
                    Log.d(TAG, "STATUS::App Ready");
                    mDataMining = new DataMining();
                    dataMap.put("DeviceName", new DeviceInfo(mContext, mDataMining.getDocument()));
                    dataMap.put("ScheduleList", new CalendarInfo(mContext, mDataMining.getDocument()));
                    for (BaseData base : dataMap.values()) {
                        mDataMining.addData(base);
                    }
                    mData = mDataMining.getXML();
                    mSession.sendMsg(mData);
                    // Sources are cleared after sending so the next run starts from an empty set.
                    mDataMining.clearData();
                    dataMap.clear();
                    //save a paired variable in preference
                    savePreferences(true);
                    sendBroadCastForStatus(true);
                    // The keep-alive timer starts only after the data has been sent.
                    BriefOnTVSession.setKeepAliveTimer();
                    break;
            }
        }
    };


	/**
	 * Receives channel events from the TV app. Each message is parsed as XML into a command; only
	 * DeActivated ends the session, and onReady moves the state machine to sending data.
	 */
	ChannelListener channelListner = new ChannelListener() {

        @Override
        public void onMessage(Message message) {
            Log.i(TAG, "onMessage() " + message.getData().toString());

            String command = mDataMining.parseXML(message.getData().toString());
            
            if (command.equalsIgnoreCase("Activated")) {
                Log.i(TAG, "Activated");
            } else if (command.equalsIgnoreCase("DeActivated")) {
                Log.i(TAG, "DeActivated");
                // Marks a TV-side end so the teardown shows the matching toast.
                Session.getInstance().setEndCondition(END_CONNECTION_BY_TV);
                callback.onSatusChanged(STATUS_DEVICE_UNLOADED);
            } else if (command.equalsIgnoreCase("TVPowerOff")) {
                Log.i(TAG, "TVPowerOff");
                
            } else {
                Log.i(TAG, "None");
            }
        }

        @Override
        public void onConnect(Client client) {
            Log.i(TAG, "Successfully connect to a channel");
        }

        @Override
        public void onDisconnect(Client client) {
            Log.i(TAG, "Successfully disconnect to a channel");
        }

        @Override
        public void onClientConnect(Client client) {
            Log.i(TAG, "onClientConnected() " + client.getId());
        }

        @Override
        public void onClientDisconnect(Client client) {
            Log.i(TAG, "onClientDisconnected() " + client.getId());
        }

        @Override
        public void onReady() {
            Log.i(TAG, "onReady() ");
            callback.onSatusChanged(STATUS_APPLICATION_READY);
        }
    };

    /**
     * Gives a short in-call cue for an alarm that has to wait. With no VoIP call active, the
     * alert-on-call setting (default 1) picks a beep for 1, a 1.5 s vibration for 3, and nothing
     * for any other value. During a VoIP call a sound plays only if the VoIP in-call alert is on.
     */
    private void beepSound(Context context) {
        Log.i(TAG, "beepSound");
        mAudioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        mAudioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        int vol = mAudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
        int alertMode = Settings.System.getInt(context.getContentResolver(),
                AlarmConst.ALERTONCALL_VALUE, 1);
        boolean isInVoIPCall = false;
        boolean voipMode = false;

        try {
            // If the VoIP service throws RemoteException, both VoIP flags stay false and the
            // alert-mode path is taken.
            IVoIPInterface voipInterfaceService = IVoIPInterface.Stub.asInterface(ServiceManager
                    .checkService("voip"));

            if (voipInterfaceService.isVoIPDialing() || voipInterfaceService.isVoIPActivated()) {
                isInVoIPCall = true;
                Log.d(TAG, "isInVoIPCall = " + isInVoIPCall);
            }

            voipMode = voipInterfaceService.getVoIPInCallAlert();
            Log.d(TAG, "voipMode = " + voipMode);
        } catch (RemoteException e) {
            Log.e(TAG, "Exception : " +  e.toString() );
        }

        // The alarm-stream volume is set to 1 for beep mode or VoIP alert; otherwise it is matched
        // to the system stream volume.
        if (alertMode == 1 || voipMode) {
            mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, 1, 0);
        } else {
            mAudioManager.setStreamVolume(AudioManager.STREAM_ALARM, vol, 0);
        }

        if (isInVoIPCall == false) {
            switch (alertMode) {
                case 1 :
                    player = new AlarmPlayer(mContext);
                    player.setPlayMode(AlarmConst.PLAYMODE_BEEP);
                    player.setPlayResource(AlarmConst.BEEP_SOUND);
                    player.Play();
                    break;
                case 3 :
                    Vibrator vb = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
                    vb.vibrate(1500L);
                    break;
                default :
                    break;
            }
        } else {
            if (voipMode){
                player = new AlarmPlayer(mContext);
                player.setPlayMode(AlarmConst.PLAYMODE_SOUND);
                player.setPlayResource(AlarmConst.BEEP_SOUND);
                player.Play();
            }
        }

        Log.d(TAG, "..alertMode.. : " + alertMode);
    }

    /**
     * Registers call-state listeners that launch the pending alarm once the line is idle; only
     * PENDING_ALARM is handled. Dual-SIM CHINA builds register two listeners bound to slots 0 and
     * 1, and other builds register one default listener.
     */
    private void waitForCallEnd(Context context, Intent intent, int pendingEvent) {
		Log.i(TAG, "waitForCallEnd");
        int simslotcount = SystemProperties.getInt("ro.multisim.simslotcount", 1);
        String country_code = SystemProperties.get("ro.csc.country_code");

        if (pendingEvent == PENDING_ALARM) {
            if (simslotcount == 2 && "CHINA".equalsIgnoreCase(country_code)) {
                // Both are recreated if either is missing, so the pair always stays bound to slots
                // 0 and 1.
                if(mCallPendingAlarmListener2 == null || mCallPendingAlarmListener == null) {
                    mCallPendingAlarmListener = new CallListener(0);
                    mCallPendingAlarmListener2 = new CallListener(1);
                }
        
                mCallPendingAlarmListener2.mPendingEvent = pendingEvent;
                mCallPendingAlarmListener2.mIntent = intent;
                mCallPendingAlarmListener2.mContext = context;
        
                getTelephonyManager(context).listen(mCallPendingAlarmListener2,
                        PhoneStateListener.LISTEN_CALL_STATE);
            } else {
                if(mCallPendingAlarmListener == null) {
                    mCallPendingAlarmListener = new CallListener();
                }
            }
    
            // Runs on both paths, registering the slot 0 listener or the single default one.
            mCallPendingAlarmListener.mPendingEvent = pendingEvent;
            mCallPendingAlarmListener.mIntent = intent;
            mCallPendingAlarmListener.mContext = context;
    
            getTelephonyManager(context).listen(mCallPendingAlarmListener,
                        PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

	private TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
    }

	/**
	 * Unregisters the pending-alarm listeners and drops their intent and context. The second
	 * listener is unregistered only under the same dual-SIM CHINA check, but both fields are
	 * nulled every time.
	 */
	private void destroyListener(int pendingEvent) {
        Log.i(TAG, "destroyListener");

        int simslotcount = SystemProperties.getInt("ro.multisim.simslotcount", 1);
        String country_code = SystemProperties.get("ro.csc.country_code");

        if (pendingEvent == PENDING_ALARM) {
            if(mCallPendingAlarmListener != null) {
                getTelephonyManager(mCallPendingAlarmListener.mContext).listen(mCallPendingAlarmListener,
                        PhoneStateListener.LISTEN_NONE);
                mCallPendingAlarmListener.mIntent = null;
                mCallPendingAlarmListener.mContext = null;
            }
            mCallPendingAlarmListener = null;

            if(mCallPendingAlarmListener2 != null && simslotcount == 2 && "CHINA".equalsIgnoreCase(country_code)) {
                getTelephonyManager(mCallPendingAlarmListener2.mContext).listen(mCallPendingAlarmListener2,
                        PhoneStateListener.LISTEN_NONE);
                mCallPendingAlarmListener2.mIntent = null;
                mCallPendingAlarmListener2.mContext = null;
            }
            mCallPendingAlarmListener2 = null;
        }
    }

	/**
	 * Phone-state listener that holds the alarm intent and context until the line goes idle.
	 */
	private class CallListener extends PhoneStateListener {
        private Intent mIntent;
        private Context mContext;
        private int mPendingEvent = PENDING_EVENT_NONE;

        public CallListener() {
        }

        public CallListener(int soltId) {
            super(soltId);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.d(TAG, "onCallStateChanged state " + state);
            
            int simslotcount = SystemProperties.getInt("ro.multisim.simslotcount", 1);
            String country_code = SystemProperties.get("ro.csc.country_code");
            
            // On dual-SIM CHINA builds the reported state is merged with both slots: idle only
            // when all three are idle, else ringing if any is ringing, else offhook if any is
            // offhook. A NullPointerException from MultiSimManager leaves both slot states idle.
            if (simslotcount == 2 && "CHINA".equalsIgnoreCase(country_code)) {
                int firstSimState = TelephonyManager.CALL_STATE_IDLE;
                int secondSimState = TelephonyManager.CALL_STATE_IDLE;
                
                try {
                    firstSimState = MultiSimManager.getCallState(0);
                    secondSimState = MultiSimManager.getCallState(1);
                } catch(NullPointerException e) {
                    Log.e(TAG, "Exception : " +  e.toString() );
                }
                
                if(state == TelephonyManager.CALL_STATE_IDLE &&
                        firstSimState == TelephonyManager.CALL_STATE_IDLE &&
                        secondSimState == TelephonyManager.CALL_STATE_IDLE) {
                    state = TelephonyManager.CALL_STATE_IDLE;  
                } else if(state == TelephonyManager.CALL_STATE_RINGING ||
                        firstSimState == TelephonyManager.CALL_STATE_RINGING ||
                        secondSimState == TelephonyManager.CALL_STATE_RINGING) {
                    state = TelephonyManager.CALL_STATE_RINGING;
                } else if(state == TelephonyManager.CALL_STATE_OFFHOOK ||
                        firstSimState == TelephonyManager.CALL_STATE_OFFHOOK ||
                        secondSimState == TelephonyManager.CALL_STATE_OFFHOOK) {
                    state = TelephonyManager.CALL_STATE_OFFHOOK;
                }
            }
            
            if (state == TelephonyManager.CALL_STATE_IDLE) {
                if (mPendingEvent == PENDING_ALARM) {
                    // Cleared first, so a repeated idle report on this listener cannot launch the
                    // alarm twice.
                    mPendingEvent = PENDING_EVENT_NONE;

                    AlarmItem item = new AlarmItem();
                    item.readFromIntent(mIntent);
                    Calendar calendar = Calendar.getInstance();
                    long currentTimeMillies = calendar.getTimeInMillis();
                    
                    // Launches only if stop was not pressed and the current time is within one
                    // minute after the alert time. Example: with alert time 07:00:00, a call
                    // ending at 07:00:45 launches the alarm and one ending at 07:01:10 does not.
                    // The listeners are removed either way.
                    if(!AlarmConst.IsStopBtn && item.alarmAlertTime + ONE_MINUTE > currentTimeMillies &&
                            item.alarmAlertTime <= currentTimeMillies) {
                            launchAlarm(item);
                    }
                    destroyListener(PENDING_ALARM);
                }
            }
        }
    }
}
