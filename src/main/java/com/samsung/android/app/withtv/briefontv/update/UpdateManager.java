/*
 * Decides at startup whether to prompt for an update, using the market versionCode and the last
 * check time stored in the "BriefOnTvUpdate" preferences. If the stored version is newer than the
 * installed one, it opens UpdateFoundDialog directly and refreshes in the background. Otherwise,
 * once a day it starts a background check through DownloadManager that may open the dialog itself.
 * It also tests notification-listener access and can post a notification linking to the store
 * page.
 */
package com.samsung.android.app.withtv.briefontv.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import com.samsung.android.app.withtv.R;

public class UpdateManager {
	static final String TAG = "BriefOnTv_Update_UpdateManager";

	private Context mContext;
	NotificationManager mNotificationManager;

	private static final String WITHTV_NOTIFICATION = "com.samsung.android.app.withtv.notification";
	private static final int NOTIFICATION_UPDATE_ID = 602;
	private static final String PREFERENCE_TAG	= "BriefOnTvUpdate";

	private DownloadManager mDownloadMgr;

    public UpdateManager(Context context) {
        mContext = context;
		mNotificationManager = (NotificationManager)mContext.getSystemService(Context.NOTIFICATION_SERVICE);
    }

	public boolean updateCheck(){
		long currentVersion = 0;
		long marketVersion = 0;
		SharedPreferences pref = mContext.getSharedPreferences(PREFERENCE_TAG, Context.MODE_PRIVATE);
		// The default is currentVersion, which is still 0 here, so a missing key reads as 0.
		marketVersion = pref.getLong("versionCode", currentVersion);

		// lastCheckTime is seconds since 1970
		long lastCheckTime = pref.getLong("lastCheckTime", 0);
		// Converted to seconds to match lastCheckTime.
		long now = System.currentTimeMillis()/1000;
		long intervalTime = now - lastCheckTime;

		Log.d(TAG, "updateCheck now : " + now + ", lastCheckTime : " + lastCheckTime + ", interval : " + intervalTime);

		mDownloadMgr = DownloadManager.getDownloadManager(mContext);
		if (mDownloadMgr == null) {
			Log.e(TAG, "mDownloadMgr is null.");
			return false;
		}
		try {
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),0);
			// If the lookup fails, currentVersion stays 0, so any stored market version above 0
			// counts as newer.
			currentVersion = pi.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(TAG, "updateCheck Can not get the version code");
		}
		Log.d(TAG, "updateCheck currentVersion: " + currentVersion + " marketVersion: " + marketVersion);

			// For example, installed 12 and stored 13 opens the dialog now and returns true. The
			// background refresh passes false so a second dialog is not opened.
			if (currentVersion < marketVersion) {
				Log.d(TAG, "updateCheck currentVersion: " + currentVersion + " marketVersion: " + marketVersion );
				mDownloadMgr.updateCheck(false);

				Intent intent = new Intent(mContext, UpdateFoundDialog.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				mContext.startActivity(intent);

				return true;
			}

			// A lastCheckTime of 0 means never checked; UpdateSamsungApps writes it when the
			// server answers, so an unanswered check is retried on the next call.
			if (intervalTime > 24*60*60 || lastCheckTime == 0) {
				Log.d(TAG,"updateCheck datechecker");
				mDownloadMgr.updateCheck(true);
				Log.d(TAG,"updateCheck datechecker" + mDownloadMgr.getNeedToUpdate());

				// This is read right after the thread starts, so it usually holds an earlier
				// check's result rather than this one's.
				return mDownloadMgr.getNeedToUpdate();
			}
		return false;
	}

	/**
	 * Plain substring test of this package name against the setting's list of enabled listener
	 * components. An empty or missing setting yields false.
	 */
	public static boolean isContainedInNotificationListeners(Context context) {
		String notiListeners = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_NOTIFICATION_LISTENERS);
		if(!TextUtils.isEmpty(notiListeners)) {
			if(notiListeners.contains(context.getPackageName()) == true) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Tapping the notification opens this app's Samsung Apps page, and auto-cancel then removes
	 * it. The fixed id 602 makes each call replace the previous notification.
	 */
	public void setNotification() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse("samsungapps://ProductDetail/" + mContext.getApplicationContext().getPackageName()));

		PendingIntent mPendingIntent = PendingIntent.getActivity(mContext, 0, intent, 0);
		Notification.Builder mNotiBuilder = new Notification.Builder(mContext);
		CharSequence title = mContext.getResources().getText(R.string.app_title);
		CharSequence bodytext = mContext.getResources().getText(R.string.update_dialog_body);


		mNotiBuilder.setWhen(0);
		mNotiBuilder.setSmallIcon(R.drawable.clock_alert_ic_alarm);
		mNotiBuilder.setOngoing(false);
		mNotiBuilder.setAutoCancel(true);
		mNotiBuilder.setContentTitle(title);
		mNotiBuilder.setContentText(bodytext);
		mNotiBuilder.setContentIntent(mPendingIntent);

		Notification notification = mNotiBuilder.build();

		mNotificationManager.notify(NOTIFICATION_UPDATE_ID, notification);
	}
}
