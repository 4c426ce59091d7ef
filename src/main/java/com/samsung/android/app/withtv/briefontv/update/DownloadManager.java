/*
 * Process-wide singleton that runs the store update check on a background thread, keeps the result
 * in a flag, and can open UpdateFoundDialog. A Context must have been supplied through
 * getDownloadManager(Context) before updateCheck, because the thread uses it.
 */
package com.samsung.android.app.withtv.briefontv.update;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DownloadManager {

	private String TAG = "BriefOnTv_Update_DownloadManager";
	private Context mContext = null;

	private static final String PREFERENCE_TAG	= "BriefOnTvUpdate";
	private static final String PREF_KEY_VERSION_CODE = "versionCode";
	private static final String PREF_KEY_LAST_CHECK_TIME = "lastCheckTime";

	private boolean isNeedToUpdate = false;

	private DownloadManager() {
	}

	private static DownloadManager mInstance;

	public static DownloadManager getDownloadManager() {
		return getDownloadManager(null);
	}

	/**
	 * Creates the instance lazily on first call. A non-null context replaces the stored one, and
	 * null keeps the previous one.
	 */
	public static DownloadManager getDownloadManager(Context context) {
		if (mInstance == null)
			mInstance = new DownloadManager();
		if (context != null)
			mInstance.mContext = context;
		return mInstance;
	}

	/**
	 * Holds whatever the last finished thread wrote, so a read right after updateCheck may still
	 * show an earlier check's result.
	 */
	public boolean getNeedToUpdate() {
		return isNeedToUpdate;
	}

	public void updateCheck(final boolean showupDialog) {
		Log.d(TAG, "updateCheck --");
		// UpdateSamsungApps gets the same context before the thread starts.
		UpdateSamsungApps.setContext(mContext);

		Thread updateThread = new Thread (new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "mUpdateThread run()");
				isNeedToUpdate = UpdateSamsungApps.checkUpdate( mContext.getApplicationContext().getPackageName());

				// The dialog opens only when the check reports an update and the caller asked for
				// it. UpdateManager passes false when it opens the dialog itself.
				if(isNeedToUpdate && showupDialog == true) {
					Log.d(TAG, "start activity" + isNeedToUpdate + showupDialog );
					Intent intent = new Intent(mContext, UpdateFoundDialog.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
					mContext.startActivity(intent);
				}
			}
		});
		updateThread.start();
	}
}
