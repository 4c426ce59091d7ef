/*
 * Edits the single briefing alarm row whose id is the Wi-Fi MAC address passed in the intent.
 * onCreate chooses a layout from two flags: a switch-based screen in HERO_CONCEPT mode, otherwise
 * a Save/Cancel action bar, with either a TwTimePicker or the local TimePicker. It then wires
 * listeners in init and initFlipTime, inserts a default 6:00 row if none exists, and lets
 * fillEditData load that row into the controls. Picker callbacks write the shared mHour, mMin and
 * mAMPM fields. saveDetailChange turns those fields and the selected days into mItem, writes the
 * row and enables the next alert, and showMsg toasts the time left until that alert.
 */
package com.samsung.android.app.withtv.briefontv;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Spannable;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.android.app.withtv.R;
import com.samsung.android.app.withtv.briefontv.alarm.package_m.AlarmRepeatButton;
import com.samsung.android.app.withtv.briefontv.upgradeview.viewt.TimePicker;
import com.sec.android.touchwiz.widget.TwNumberPicker;
import com.sec.android.touchwiz.widget.TwTimePicker;

import java.util.Calendar;
import java.util.Locale;

public class AlarmDetail extends Activity {

	private final static String TAG = "BriefOnTV_AlarmDetail";
	private Context mContext;
	private LinearLayout amPmTextView;
	/**
	 * Modes for mAMPM; TIME_24H means mHour already holds 0..23, while TIME_AM and TIME_PM mean
	 * mHour is a 1..12 clock hour that still needs converting.
	 */
	private final int TIME_24H = 0;
	private final int TIME_AM = 1;
	private final int TIME_PM = 2;
	private int mAMPM = TIME_24H;
	private String mWifiMacAddress;
	private View mAlarmRepeatType;
	/**
	 * Selection flags indexed by display position counted from the locale's first day of the week,
	 * not by Calendar day constants; setCheckDay and getCheckDay translate between the two.
	 */
	public boolean mSaveSelectItems[] = { false, false, false, false, false, false, false };
	private TextView mRepeatSubText;
	private SparseBooleanArray mRepeatSelectItems;
	/**
	 * Static, so every instance shares them; picker callbacks write them and saveAlarmRepeat and
	 * getContentValues read them, which makes call order matter.
	 */
	private static int mHour;
	private static int mMin;
	private AlarmItem mItem = new AlarmItem();
	/**
	 * Static so a new toast can cancel the one still pending from an earlier pause, even one from
	 * another instance.
	 */
	private static Toast mToast;
	int mTempHour = 0;
	int mTempMinute = 0;
	int mTempHourForAmPm = 0;
	private AlarmRepeatButton mAlarmRepeatButtonGroup;
	private android.widget.TextView mAmText;
	private android.widget.TextView mPmText;

	/**
	 * DELAY_EXIT is the message code handled by mTwHandler; DELAY_EXIT_TIME is the delay in
	 * milliseconds before finish().
	 */
	private static final int DELAY_EXIT = 400;
	private static final int DELAY_EXIT_TIME = 500;

	/**
	 * Set only when USE_TWTIMEPICKER is on, and cast to TwTimePicker at each use; every use first
	 * checks that flag.
	 */
	private Object mTwPicker;

	private TimePicker mlocalTimePicker;

	/**
	 * While true, onTimeChanged records 6:00 instead of the picker's value; the flip-animation end
	 * listener clears it.
	 */
	public boolean isFlipAnimationWorking = false;

	private LinearLayout mMain_OnView_Container;
	private LinearLayout mMain_OffView_Container;
	private LinearLayout mSwitchContainer;

	private ToggleSwitch mToggleSwitch;
	private TextView mSwitchText;
	private LinearLayout mKeyPadBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, "onCreate :" + Utils.USE_TWTIMEPICKER);

		mContext = getApplicationContext();
		// The extra selects the alarm row; every later lookup, insert and update is keyed on this
		// value.
		mWifiMacAddress = getIntent().getStringExtra("WIFI_MAC");

		// Without the extra, a fixed address is used so the provider lookups below still have a
		// key.
		if (mWifiMacAddress == null) {
			mWifiMacAddress = "24:fd:52:d4:c7:6b";
		}

		Log.d(TAG, "mWifiMacAddress=" + mWifiMacAddress);

		// On tablets the window is pinned to the bottom centre with a fixed width, and its height
		// is the display height minus a top margin.
		if (Utils.isTablet()) {
			Log.d(TAG, "tablet mode");
			Display display = getWindowManager().getDefaultDisplay();
			WindowManager.LayoutParams param = getWindow().getAttributes();
			param.gravity = Gravity.CENTER | Gravity.BOTTOM;
			param.width = getResources().getDimensionPixelSize(R.dimen.alarm_detail_width);
			param.height = display.getHeight() - getResources().getDimensionPixelSize(R.dimen.alarm_detail_margin_top);
			getWindow().setAttributes(param);
		}

		if (Utils.HERO_CONCEPT) {
			Log.d(TAG, "hero m_alarm_detail");
			// The theme is looked up by name and applied before setContentView, which is the point
			// at which it takes effect on the inflated views.
			int themeResId = getResources().getIdentifier("@android:style/Theme.DeviceDefault.Light", null, null);
			setTheme(themeResId);

			setContentView(R.layout.m_alarm_detail);
			ActionBar bar = getActionBar();
			bar.setTitle(R.string.briefOnTV_init_text);
			bar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);

			mToggleSwitch = (ToggleSwitch) findViewById(R.id.toggle_switch);
			mSwitchText = (TextView) findViewById(R.id.switch_text);
			mSwitchContainer = (LinearLayout) findViewById(R.id.switch_linearlayout);

			mMain_OffView_Container = (LinearLayout) findViewById(R.id.alarmdetail_offview);
			mMain_OnView_Container = (LinearLayout) findViewById(R.id.alarmdetail_onview);

			mAlarmRepeatButtonGroup = (AlarmRepeatButton) findViewById(R.id.custom_alarm_repeat_btn);
			mAlarmRepeatButtonGroup.setContext(mContext);

			AlarmItem item = new AlarmItem();
			// getAlarm can return null on the first launch because the default row is only
			// inserted further down; that case is treated the same as an inactive alarm.
			item = AlarmProvider.getAlarm(mContext, mWifiMacAddress);

			if (item != null) {
				if (item.activate == AlarmConst.ALARM_ACTIVE) {
					Log.d(TAG, "setChecked true");
					mToggleSwitch.setChecked(true);
					setMainViewChange(true);
				} else {
					Log.d(TAG, "setChecked false");
					mToggleSwitch.setChecked(false);
					setMainViewChange(false);
				}
			} else {
				Log.d(TAG, "setChecked false");
				mToggleSwitch.setChecked(false);
				setMainViewChange(false);
			}

		} else {
			Log.d(TAG, "L alarm_detail");
			if (Utils.USE_TWTIMEPICKER) {
				setContentView(R.layout.alarm_detail);
			} else {
				setContentView(R.layout.alarm_detail_upgrade);
			}
		}

		// Both calls look up views, so they must follow setContentView; initFlipTime sets the
		// picker to 6:00, which fillEditData then overwrites with the stored time.
		init();
		initFlipTime();

		// Inserting only when the row is missing keeps one row per address and guarantees that
		// fillEditData finds a row to load.
		if (!AlarmProvider.findAlarm(mContext, mWifiMacAddress)) {
			mContext.getContentResolver().insert(AlarmProvider.CONTENT_URI, getInitialContentValues());
		}
		fillEditData();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			// Outside HERO mode the home item is still consumed, because ret stays true, but
			// nothing happens.
			if (Utils.HERO_CONCEPT) {
				Log.d(TAG, "select action icon");
				finish();
			}
			break;
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v(TAG, "onResume");
		// The 24-hour setting is read again on every resume so the picker follows a change made
		// while paused, and the keypad edit mode is left.
		if (Utils.USE_TWTIMEPICKER && (mTwPicker != null)) {
			((TwTimePicker) mTwPicker).setIs24HourView(AlarmProvider.get24HourMode(getApplicationContext()));
			if (((TwTimePicker) mTwPicker).isEditMode()) {
				((TwTimePicker) mTwPicker).setEditMode(false);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// In HERO mode leaving the screen is the save: a checked switch writes the row and enables
		// the next alert, while an unchecked switch clears the alert and broadcasts ALARM_UPDATE
		// with ALARM_ACTIVE false. Outside HERO mode only the Save button writes.
		if (Utils.HERO_CONCEPT && (mToggleSwitch != null)) {
			boolean ret = mToggleSwitch.isChecked();
			if (ret == true) {
				Log.v(TAG, "onPause on alarm");
				saveDetailChange();
			} else {
				Log.v(TAG, "onPause off alarm");
				// Setting mItem inactive is what makes showMsg skip its toast; this branch issues
				// no provider update call.
				mItem.activate = AlarmConst.ALARM_INACTIVE;
				AlarmProvider.clearAlert(mContext);
				Intent intent = new Intent();
				intent.setAction(AlarmConst.ALARM_UPDATE);
				intent.putExtra("WIFI_MAC", mWifiMacAddress);
				intent.putExtra("ALARM_ACTIVE", false);
				intent.putExtra("REGISTER", true);
				sendBroadcast(intent);
			}
		} else {
			Log.v(TAG, "onPause");
		}

		showMsg();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "onDestroy");
	}

	/**
	 * Builds the default row: 6:00, alerting today if now is before 06:00 and tomorrow otherwise.
	 * At 07:30, 730 >= 600, so c moves one day ahead and repeatType becomes ALARM_AT_TOMORROW; at
	 * 05:59, 559 < 600 keeps ALARM_AT_TODAY.
	 */
	public ContentValues getInitialContentValues() {
		Log.v(TAG, "getInitialContentValues()");

		AlarmItem item = new AlarmItem();
		Calendar c = Calendar.getInstance();

		item.createTime = c.getTimeInMillis();

		c.set(Calendar.HOUR_OF_DAY, 6);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);

		int curDay = c.get(Calendar.DAY_OF_WEEK);
		// Times are stored as hour*100+minute: 6:00 is 600 and 18:45 is 1845.
		item.alarmTime = 6 * 100 + 0;

		Calendar c1 = Calendar.getInstance();

		int curHour = c1.get(Calendar.HOUR_OF_DAY);
		int curMinute = c1.get(Calendar.MINUTE);

		Log.d(TAG, "curDay = " + curDay + ", curHour = " + curHour + ", curMinute = " + curMinute);

		if (curHour * 100 + curMinute >= item.alarmTime) {
			c.add(Calendar.DAY_OF_YEAR, 1);
			curDay = c.get(Calendar.DAY_OF_WEEK);
			item.repeatType = AlarmConst.ALARM_AT_TOMORROW;
		} else {
			item.repeatType = AlarmConst.ALARM_AT_TODAY;
		}

		// Low nibble keeps the repeat type, the higher bits carry the day flag
		item.repeatType &= 0x000F;
		// The day bit sits at nibble (8 - DAY_OF_WEEK): Sunday (1) gives bit 28 and Saturday (7)
		// gives bit 4. On a Wednesday (4) the flag is 1<<16 = 0x10000.
		item.repeatType |= (1 << ((7 - curDay + 1) * 4)) & 0xFFFFFFF0;
		item.id = mWifiMacAddress;
		// The new row starts as ALARM_UNLOADED rather than active; saveAlarmRepeat sets
		// ALARM_ACTIVE once the user saves.
		item.activate = AlarmConst.ALARM_UNLOADED;
		item.alarmAlertTime = c.getTimeInMillis();

		return item.getContentValues();

	}

	/**
	 * HERO mode wires the switch and its row to swap the on/off views. Otherwise it installs the
	 * Save/Cancel action bar and the repeat row that opens AlarmRepeat.
	 */
	public void init() {
		Log.v(TAG, "init() ");

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (Utils.HERO_CONCEPT) {

			mToggleSwitch.setOnBeforeCheckedChangeListener(new ToggleSwitch.OnBeforeCheckedChangeListener() {

				@Override
				public boolean onBeforeCheckedChanged(ToggleSwitch toggleSwitch, boolean isChecked) {
					Log.v(TAG, "isChecked :" + isChecked);
					// The visible container is switched to the new state before the switch commits
					// the change.
					setMainViewChange(isChecked);
					return false;
				}
			});

			// Tapping anywhere on the row flips the switch; the views are swapped first, then
			// setChecked applies the new state.
			mSwitchContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mToggleSwitch.isChecked()) {
						setMainViewChange(false);
						mToggleSwitch.setChecked(false);
					} else {
						setMainViewChange(true);
						mToggleSwitch.setChecked(true);
					}
				}
			});
		} else {
			mAlarmRepeatType = findViewById(R.id.alarm_repeat);
			mRepeatSubText = (TextView) findViewById(R.id.repeat_subtext);
			mRepeatSelectItems = new SparseBooleanArray();
			View customActionBarView = inflater.inflate(R.layout.custom_action_buttonbar, null);
			customActionBarView.findViewById(R.id.Menu_Save).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Picker edit mode is left, or the keypad closed, before saveDetailChange
					// reads mHour and mMin; finish() then follows after DELAY_EXIT_TIME.
					if (Utils.USE_TWTIMEPICKER && (mTwPicker != null) && ((TwTimePicker) mTwPicker).isEditMode()) {
						((TwTimePicker) mTwPicker).setEditMode(false);
					} else if (mlocalTimePicker != null) {
						mlocalTimePicker.closeKeyPad();
					}
					saveDetailChange();
					if (mTwHandler != null) {
						mTwHandler.sendEmptyMessageDelayed(DELAY_EXIT, DELAY_EXIT_TIME);
					}
				}
			});
			customActionBarView.findViewById(R.id.Menu_Cancel).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Utils.USE_TWTIMEPICKER && (mTwPicker != null) && ((TwTimePicker) mTwPicker).isEditMode()) {
						((TwTimePicker) mTwPicker).setEditMode(false);
					} else if (mlocalTimePicker != null) {
						mlocalTimePicker.closeKeyPad();
					}
					// Cancel writes nothing; it only closes the input and finishes after the same
					// delay.
					if (mTwHandler != null) {
						mTwHandler.sendEmptyMessageDelayed(DELAY_EXIT, DELAY_EXIT_TIME);
					}
				}
			});
			ActionBar bar = getActionBar();
			bar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM
					| ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
			bar.setCustomView(customActionBarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
					ActionBar.LayoutParams.MATCH_PARENT));

			mAlarmRepeatType.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(AlarmDetail.this, AlarmRepeat.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// The current day mask goes to AlarmRepeat; its reply arrives in
					// onActivityResult under request code 0.
					intent.putExtra("alarm_repeat", getCheckDay());
					startActivityForResult(intent, 0);
				}
			});
		}
	}

	public void initFlipTime() {
		Log.v(TAG, "initFlipTimePicker():: " + AlarmProvider.get24HourMode(getApplicationContext()) + ":"
				+ Utils.USE_TWTIMEPICKER);

		if (Utils.USE_TWTIMEPICKER) {
			mTwPicker = (TwTimePicker) findViewById(R.id.tw_timepicker);
			((TwTimePicker) mTwPicker).setIs24HourView(AlarmProvider.get24HourMode(getApplicationContext()));

			((TwTimePicker) mTwPicker).setOnEditModeChangedListener(new TwTimePicker.OnEditModeChangedListener() {
				public void onEditModeChangd(TwTimePicker picker, boolean mode) {
					Log.d(TAG, "onEditModeChanged" + mode);

					// The keypad button is hidden while the picker is in edit mode and shown again
					// when edit mode ends; HERO mode has no such button.
					if (!Utils.HERO_CONCEPT) {

						if (mode) {
							mKeyPadBtn.setVisibility(View.INVISIBLE);

						} else {
							mKeyPadBtn.setVisibility(View.VISIBLE);
						}

					}
				}
			});

			if (!Utils.HERO_CONCEPT) {
				mKeyPadBtn = (LinearLayout) findViewById(R.id.brief_keypad);
				mKeyPadBtn.setVisibility(View.VISIBLE);
				mKeyPadBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.d(TAG, "mKeyPadBtn click");
						((TwTimePicker) mTwPicker).setEditMode(true);
					}
				});
			}
			((TwTimePicker) mTwPicker).setOnTimeChangedListener(new TwTimePicker.OnTimeChangedListener() {

				public void onTimeChanged(TwTimePicker view, int hourOfDay, int minute) {

					Log.d(TAG, "onTimeChanged - hour = " + hourOfDay + ", min = " + minute);

					// A change reported during a flip animation is recorded as 6:00, matching the
					// initial value set below.
					if (!isFlipAnimationWorking) {
						mHour = hourOfDay;
						mMin = minute;
					} else {
						mHour = 6;
						mMin = 0;
					}
				}
			});

			((TwTimePicker) mTwPicker).setCurrentHour(6);
			((TwTimePicker) mTwPicker).setCurrentMinute(0);
			((TwTimePicker) mTwPicker).setFlipAnimationEndListener(new TwNumberPicker.FlipAnimationEndListener() {
				public void onFlipAnimationEnd() {
					Log.d(TAG, "onFlipAnimationEnd()");
					isFlipAnimationWorking = false;
				}
			});
		} else {
			// The local picker reports hour, minute and AM/PM separately; each callback overwrites
			// the shared field it carries, along with mAMPM.
			mlocalTimePicker = (TimePicker) findViewById(R.id.tw_timepicker_t);
			mTimeListener = new TimePicker.TimeListener() {
				@Override
				public void onHourTimeChanged(int hour, int ampm) {
					mHour = hour;
					mAMPM = ampm;
					Log.d(TAG, "onHourTimeChanged() : " + hour + ":" + ampm);
				}

				@Override
				public void onMinTimeChanged(int min, int ampm) {
					mMin = min;
					mAMPM = ampm;
					Log.d(TAG, "onMinTimeChanged() : " + min + ":" + ampm);
				}

				@Override
				public void onAmPmChanged(int ampm) {
					mAMPM = ampm;
					Log.d(TAG, "onAmPmChanged() : " + ampm);

				}
			};

			mlocalTimePicker.init(mTimeListener);
		}

	}

	/**
	 * Created on the main thread, so finish() runs there; any message other than DELAY_EXIT is
	 * ignored.
	 */
	private Handler mTwHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d(TAG, "mHandler : " + msg.what);
			switch (msg.what) {
			case DELAY_EXIT:
				finish();
				break;
			default:
				break;
			}
		}
	};

	TimePicker.TimeListener mTimeListener;

	/**
	 * Clears the day flags, then splits the stored HHMM value. For 1845 it gives 18 and 45; in
	 * 12-hour mode that becomes 6 PM, and an hour of 0 becomes 12 AM.
	 */
	private void fillEditData() {
		Log.d(TAG, "fillEditData()");
		int nHour;
		int nMinute;
		int i;
		for (i = 0; i < 7; i++) {
			mSaveSelectItems[i] = false;
		}
		if (!Utils.HERO_CONCEPT) {
			mRepeatSubText.setText(R.string.never);
		}

		AlarmItem item = new AlarmItem();
		item = AlarmProvider.getAlarm(mContext, mWifiMacAddress);

		if (item != null) {
			nHour = item.alarmTime / 100;
			nMinute = item.alarmTime % 100;

			// Conversion happens only if a picker callback has already moved mAMPM off TIME_24H;
			// otherwise the 24-hour value goes to the picker unchanged.
			if (mAMPM != TIME_24H) {
				mAMPM = nHour < 12 ? TIME_AM : TIME_PM;
				nHour %= 12;
				if (nHour == 0) {
					nHour = 12;
				}
			}
			Log.d(TAG, "nHour = " + nHour + ", nMinute = " + nMinute);

			if (Utils.USE_TWTIMEPICKER) {
				((TwTimePicker) mTwPicker).setCurrentHour(nHour);
				((TwTimePicker) mTwPicker).setCurrentMinute(nMinute);
			} else {
				// The local picker receives the 24-hour hour taken directly from alarmTime, not
				// the converted nHour.
				mlocalTimePicker.initTime(mContext, item.alarmTime / 100, nMinute, -1);
			}

			mItem.repeatType = (item.repeatType);
			// A low nibble of ALARM_AT_WEEKLY means the upper bits are a day mask, shifted down by
			// 4 for the controls; any other type shows no days selected, which reads as never.
			if ((mItem.repeatType & 0x000F) == AlarmConst.ALARM_AT_WEEKLY) {
				if (Utils.HERO_CONCEPT) {
					mAlarmRepeatButtonGroup.setCheckDay(mItem.repeatType >> 4);
				} else {
					setCheckDay(mItem.repeatType >> 4);
				}
			} else {
				if (!Utils.HERO_CONCEPT) {
					for (i = 0; i < 7; i++) {
						mRepeatSelectItems.put(i, false);
					}
					setRepeatSubText();
				}
			}

			mItem.id = (item.id);
			Log.d(TAG, "fillEditData " + mItem.toString());
		}
	}

	/**
	 * Normalises mHour to 24-hour form: 12 AM gives 0, 12 PM gives 12 and 7 PM gives 19. Calling
	 * it again is harmless, because 19 % 12 + 12 is still 19. With no days selected it builds a
	 * one-shot today/tomorrow type the same way getInitialContentValues does; otherwise it builds
	 * a weekly mask.
	 */
	public void saveAlarmRepeat() {
		int checkDay = 0;
		if (Utils.HERO_CONCEPT) {
			checkDay = mAlarmRepeatButtonGroup.getCheckDay();
		} else {
			checkDay = getCheckDay();
		}
		Log.v(TAG, "saveAlarmRepeat() : checkDay = 0x" + Integer.toHexString(checkDay) + ":" + mAMPM);

		if (mAMPM != TIME_24H) {
			mHour = mHour % 12 + (mAMPM == TIME_PM ? 12 : 0);
		}

		Log.v(TAG, "saveAlarmRepeat()time : " + mHour + ":" + mMin);
		mItem.alarmTime = mHour * 100 + mMin;

		if (checkDay == 0) {
			Calendar c = Calendar.getInstance();
			int curHour = c.get(Calendar.HOUR_OF_DAY);
			int curMinute = c.get(Calendar.MINUTE);
			int curDay = c.get(Calendar.DAY_OF_WEEK);

			Log.d(TAG, "curDay = " + curDay + ", curHour = " + curHour + ", curMinute = " + curMinute);

			if (curHour * 100 + curMinute >= mItem.alarmTime) {
				c.add(Calendar.DAY_OF_YEAR, 1);
				curDay = c.get(Calendar.DAY_OF_WEEK);
				Log.d(TAG, "checkDay is 0, then set alarm for tomorrow::" + curDay);
				mItem.repeatType = AlarmConst.ALARM_AT_TOMORROW;
			} else {
				Log.d(TAG, "checkDay is 0, then set alarm for today::" + curDay);
				mItem.repeatType = AlarmConst.ALARM_AT_TODAY;
			}

			mItem.repeatType &= 0x000F;
			mItem.repeatType |= (1 << ((7 - curDay + 1) * 4)) & 0xFFFFFFF0;

		} else {
			int result = 0;
			// Day bits are shifted above the low nibble so that ALARM_AT_WEEKLY can occupy it; a
			// checkDay of 0x1 becomes 0x10 | ALARM_AT_WEEKLY.
			result |= (checkDay << 4) & 0xFFFFFFF0;
			Log.d(TAG, "result = 0x" + Integer.toHexString(result));
			result |= AlarmConst.ALARM_AT_WEEKLY;
			mItem.repeatType = result;
		}
		mItem.activate = AlarmConst.ALARM_ACTIVE;
		Log.d(TAG, "mItem.repeatType = 0x" + Integer.toHexString(mItem.repeatType));
	}

	/**
	 * Stamps createTime, sets alarmAlertTime to today at mHour:mMin with seconds cleared, and then
	 * lets calculateFirstAlertTime derive the first alert from it. It relies on mHour already
	 * being in 24-hour form.
	 */
	private ContentValues getContentValues() {
		Log.v(TAG, "getContentValues()");

		Calendar c = Calendar.getInstance();
		mItem.createTime = c.getTimeInMillis();
		Log.v(TAG, "getContentValues() : " + mHour + ":" + mMin);

		mItem.alarmTime = mHour * 100 + mMin;
		c.set(Calendar.HOUR_OF_DAY, mHour);
		c.set(Calendar.MINUTE, mMin);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		mItem.alarmAlertTime = c.getTimeInMillis();
		mItem.calculateFirstAlertTime();

		return mItem.getContentValues();
	}

	/**
	 * saveAlarmRepeat must run first, because getContentValues reads the normalised mHour; the row
	 * is updated by its id before the next alert is enabled.
	 */
	public synchronized void saveDetailChange() {
		Log.v(TAG, "saveDetailChange()");
		saveAlarmRepeat();
		Log.d(TAG, "update AlarmItem to Table(" + mItem.id + ") checkDay : " + mItem.repeatType);

		mContext.getContentResolver().update(AlarmProvider.CONTENT_URI, getContentValues(), "_id = ?",
				new String[] { String.valueOf(mItem.id) });
		SystemClock.sleep(100);
		AlarmProvider.enableNextAlert(this);
	}

	/**
	 * Maps a day mask onto display positions. If the week starts on Monday, startDay is 1:
	 * position 0 checks REPEAT_DAYS[1] and position 6 checks REPEAT_DAYS[0]. A day counts only
	 * when all of its bits are present.
	 */
	public void setCheckDay(int repeat) {
		Log.d(TAG, "setCheckDay : " + Integer.toHexString(repeat));
		int[] repeatDays = AlarmConst.REPEAT_DAYS;

		int nCount;
		int startDay = Calendar.getInstance().getFirstDayOfWeek() - 1;

		for (nCount = 0; nCount < 7; nCount++) {
			int dayOfWeek = (startDay + nCount) % 7;
			if ((repeatDays[dayOfWeek] & repeat) == repeatDays[dayOfWeek]) {
				mSaveSelectItems[nCount] = true;
			} else {
				mSaveSelectItems[nCount] = false;
			}
		}

		// Copies the flags into mRepeatSelectItems, which setRepeatSubText reads.
		for (int i = 0; i < 7; i++) {
			if (mSaveSelectItems[i]) {
				mRepeatSelectItems.put(i, true);
			} else {
				mRepeatSelectItems.put(i, false);
			}
		}
		if (!Utils.HERO_CONCEPT) {
			setRepeatSubText();
		}
	}

	/**
	 * The size is 0 only before any put; afterwards all seven positions exist, so the count of
	 * checked days decides between every day, never, and a space-separated list of day names.
	 */
	private void setRepeatSubText() {

		int size = mRepeatSelectItems.size();
		Log.d(TAG, "size = " + size);
		if (size == 0) {
			mRepeatSubText.setText(R.string.never);
		} else {
			int checkCnt = 0;
			StringBuilder dayNames = new StringBuilder();
			int startDay = Calendar.getInstance().getFirstDayOfWeek() - 1;
			for (int i = 0; i < 7; i++) {
				if (mRepeatSelectItems.get(i)) {
					if (checkCnt > 0) {
						dayNames.append(" ");
					}
					int dayOfWeek = (startDay + i) % 7;
					// Adding 1 turns the 0-based day back into a Calendar constant, where SUNDAY
					// is 1.
					String dayString = AlarmConst.getDayOfWeekString(mContext, dayOfWeek + 1, AlarmConst.LENGTH_MEDIUM);
					if (dayString != null) {
						dayNames.append(dayString);
					}
					mSaveSelectItems[i] = true;
					checkCnt++;
				} else {
					mSaveSelectItems[i] = false;
				}
			}
			if (checkCnt == 7) {
				mRepeatSubText.setText(R.string.every_day);
			} else if (checkCnt == 0) {
				mRepeatSubText.setText(R.string.never);
			} else {
				setTextviewcolorforSunday(mRepeatSubText, dayNames.toString(),
						AlarmConst.getDayOfWeekString(mContext, Calendar.SUNDAY, AlarmConst.LENGTH_MEDIUM),
						mContext.getResources().getColor(R.color.alarm_sun_repeat));
			}
		}
	}

	/**
	 * The text is set as SPANNABLE so getText can be cast; only the first occurrence of sub is
	 * coloured, and if sub is absent the text stays plain.
	 */
	private static void setTextviewcolorforSunday(TextView view, String full, String sub, int color) {
		view.setText(full, TextView.BufferType.SPANNABLE);
		Spannable spannable = (Spannable) view.getText();
		int index = full.indexOf(sub);
		if (index >= 0) {
			spannable.setSpan(new ForegroundColorSpan(color), index, index + sub.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return;
	}

	/**
	 * Inverse of setCheckDay: ORs the REPEAT_DAYS entries of the selected positions, and returns 0
	 * when none is selected, which saveAlarmRepeat treats as a one-shot alarm.
	 */
	public int getCheckDay() {
		int ret = 0x00000000;
		int[] repeatDays = AlarmConst.REPEAT_DAYS;
		int nCount;
		int startDay = Calendar.getInstance().getFirstDayOfWeek() - 1;

		for (nCount = 0; nCount < 7; nCount++) {
			if (mSaveSelectItems[nCount]) {
				int dayOfWeek = (startDay + nCount) % 7;
				ret = ret | repeatDays[dayOfWeek];
			}
		}
		Log.d(TAG, "getCheckDay : " + Integer.toHexString(ret));

		return ret;

	}

	/**
	 * Compares minutes since midnight and returns true when now is at or past the alarm; with an
	 * alarm at 07:00 and the time 07:00, 420 >= 420 gives true. It also overwrites mTempHour and
	 * mTempMinute.
	 */
	private boolean isTomorrow() {

		mTempHour = mHour;
		mTempMinute = mMin;

		if (mAMPM != TIME_24H) {
			mTempHour = mTempHour % 12 + (mAMPM == TIME_PM ? 12 : 0);
		}

		int tempAlarmTime = mTempHour * 60 + mTempMinute;
		Calendar c = Calendar.getInstance();
		int curHour = c.get(Calendar.HOUR_OF_DAY);
		int curMinute = c.get(Calendar.MINUTE);
		boolean result = false;

		if (curHour * 60 + curMinute >= tempAlarmTime) {
			result = true;
		} else {
			Log.d(TAG, "today !!");
			result = false;
		}

		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (!Utils.HERO_CONCEPT) {

				// Only the non-HERO screen uses the reply; if the extra is missing, the current
				// selection is kept.
				int alarmRepeat = data.getIntExtra("alarm_repeat", getCheckDay());
				Log.d(TAG, "onActivityResult : " + Integer.toHexString(alarmRepeat));
				setCheckDay(alarmRepeat);
			}
		}
	}

	public void setMainViewChange(boolean flag) {
		if (flag == true) {
			mSwitchText.setText(R.string.on_text);
			mMain_OnView_Container.setVisibility(View.VISIBLE);
			mMain_OffView_Container.setVisibility(View.GONE);
		} else {
			mSwitchText.setText(R.string.off_text);
			mMain_OffView_Container.setVisibility(View.VISIBLE);
			mMain_OnView_Container.setVisibility(View.GONE);
		}
	}

	/**
	 * Toasts the time left until mItem.alarmAlertTime, skipped when the alarm was just turned off.
	 * Now is truncated to the minute: at 10:15:40 with the alert at 06:00 the next day, delta is
	 * 19h45m, giving 0 days, 19 hours and 45 minutes.
	 */
	public void showMsg() {

		if (mItem.activate != AlarmConst.ALARM_INACTIVE) {

			String briefingOnTv_title = getString(R.string.briefOnTV_title);
			Resources r = getResources();

			Calendar c = Calendar.getInstance();

			long tempAlertMilis = mItem.alarmAlertTime;

			long delta = tempAlertMilis - c.getTimeInMillis() / DateUtils.MINUTE_IN_MILLIS * DateUtils.MINUTE_IN_MILLIS;
			long hours = delta / DateUtils.HOUR_IN_MILLIS;
			long minutes = (delta / DateUtils.MINUTE_IN_MILLIS) % 60;

			long days = hours / 24;

			Calendar nextCal = Calendar.getInstance();
			long nextCalMillis;
			// The reference point is now plus two years, with seconds zeroed, minus one second. If
			// the alert lies at or after it, the whole days up to that point are subtracted from
			// days; otherwise the same check is made at one year.
			nextCal.set(Calendar.YEAR, c.get(Calendar.YEAR) + 2);
			nextCal.set(Calendar.SECOND, 0);
			nextCalMillis = nextCal.getTimeInMillis() - DateUtils.SECOND_IN_MILLIS * 1;
			if (nextCalMillis <= tempAlertMilis) {

				long tempDay = (nextCalMillis - c.getTimeInMillis() / DateUtils.MINUTE_IN_MILLIS
						* DateUtils.MINUTE_IN_MILLIS)
						/ DateUtils.HOUR_IN_MILLIS / 24;
				days = days - tempDay;
			} else {

				nextCal.set(Calendar.YEAR, c.get(Calendar.YEAR) + 1);
				nextCal.set(Calendar.SECOND, 0);
				nextCalMillis = nextCal.getTimeInMillis() - DateUtils.SECOND_IN_MILLIS * 1;
				if (nextCalMillis <= tempAlertMilis) {

					long tempDay = (nextCalMillis - c.getTimeInMillis() / DateUtils.MINUTE_IN_MILLIS
							* DateUtils.MINUTE_IN_MILLIS)
							/ DateUtils.HOUR_IN_MILLIS / 24;
					days = days - tempDay;
				}

			}

			// Hours are reduced to the part within a day only after days has been taken from the
			// full count.
			hours = hours % 24;

			Log.d(TAG, "briefing on tv set for " + days + "days, " + hours + "hours, and  " + minutes + "minutes from now.");

			String daySeq;
			if (days == 0) {
				daySeq = "";
			} else if (days == 1) {
				daySeq = r.getString(R.string.day);
			} else {
				daySeq = r.getString(R.string.days, toDigitString((int) days));
			}

			String minSeq;
			if (minutes == 0) {
				minSeq = "";
			} else if (minutes == 1) {
				minSeq = r.getString(R.string.minute);
			} else {
				minSeq = r.getString(R.string.minutes, toDigitString((int) minutes));
			}
			String hourSeq;
			if (hours == 0) {
				hourSeq = "";
			} else if (hours == 1) {
				hourSeq = r.getString(R.string.hour);
			} else {
				hourSeq = r.getString(R.string.hours, toDigitString((int) hours));
			}
			// For Arabic, a count of 2 uses the dedicated dual strings, and counts of 11 or more
			// join the first word of the plural string with the first word of the singular one.
			if (Locale.getDefault().getLanguage().equals("ar")) {

				if (days == 2) {
					daySeq = r.getString(R.string.days_2);
				}

				if (hours == 2) {
					hourSeq = r.getString(R.string.hours_2);
				} else if (hours >= 11) {
					hourSeq = (r.getString(R.string.hours, toDigitString((int) hours))).split(" ")[0] + " "
							+ (r.getString(R.string.hour)).split(" ")[0];
				}

				if (minutes == 2) {
					minSeq = r.getString(R.string.minutes_2);
				} else if (minutes >= 11) {
					minSeq = (r.getString(R.string.minutes, toDigitString((int) minutes))).split(" ")[0] + " "
							+ (r.getString(R.string.minute)).split(" ")[0];
				}
			}
			boolean displayDays = (days > 0) ? true : false;
			boolean displayHour = (hours > 0) ? true : false;
			boolean displayMinute = (minutes > 0) ? true : false;

			// Bit 1 stands for days, 2 for hours and 4 for minutes, and the result selects the
			// entry in brief_alarm_set; 0 days, 19 hours and 45 minutes gives 6. A lone single
			// minute falls back to entry 0.
			int index = (displayDays ? 0x1 : 0x0) | (displayHour ? 0x2 : 0x0) | (displayMinute ? 0x4 : 0x0);

			if (index == 0x4 && minutes == 1) {
				index = 0x0;
			}
			String formats[] = r.getStringArray(R.array.brief_alarm_set);

			// Cancelling the previous toast stops repeated pauses from queueing several messages.
			if (mToast != null) {
				mToast.cancel();
			}
			mToast = Toast.makeText(this, null, Toast.LENGTH_LONG);

			mToast.setText(String.format(formats[index], briefingOnTv_title, daySeq, hourSeq, minSeq));
			// The toast is shown 400 ms later through the static field, so it is whichever toast
			// is current when the runnable runs.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					mToast.show();
				}
			}, 400);
		}
	}

	/**
	 * Formats with %d, which follows the default locale and so can yield localised digits; the
	 * array is passed as the varargs argument.
	 */
	public static String toDigitString(int number) {
		Object[] args = new Object[1];
		StringBuilder builder = new StringBuilder();
		args[0] = number;
		builder.delete(0, builder.length());
		builder.append(String.format("%d", args));
		return builder.toString();
	}
}
