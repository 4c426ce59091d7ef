/*
 * Activity that exists only to show an update prompt, and is started by DownloadManager and
 * UpdateManager. Accepting clears the stored market versionCode and opens this app's Samsung Apps
 * page. Any dismissal of the dialog finishes the activity, and onDestroy closes a dialog that is
 * still showing.
 */
package com.samsung.android.app.withtv.briefontv.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.samsung.android.app.withtv.R;

public class UpdateFoundDialog extends Activity {
	private static final String TAG = "BriefOnTv_Update_UpdateFoundDialog";

	private Dialog mUpdateDialog = null;
	private Context mContext;
	/**
	 * Same preference file that UpdateManager reads, so the names must match.
	 */
	private static final String PREFERENCE_TAG	= "BriefOnTvUpdate";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		mContext = this;

		Intent intent = getIntent();
		// Without an intent the activity finishes at once and no dialog is shown.
		if(intent != null) {
			showUpdatePopup();
			// Lets the prompt appear over a non-secure keyguard.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		} else {
			Log.d(TAG, "onCreate ERROR - missed Intent data");
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		Log.v(TAG, "onDestroy");
		// Dismissing here keeps the dialog's window from outliving the destroyed activity.
		if (mUpdateDialog != null && mUpdateDialog.isShowing()) {
			Log.w(TAG, "onDestroy");
			mUpdateDialog.dismiss();
		}
		super.onDestroy();
	}

	protected void showUpdatePopup() {
		Log.d(TAG, "showUpdatePopup");
		try {
			int titleRes = R.string.app_title;
			int messageRes = R.string.update_dialog_body;
			int posButton = R.string.button_ok;
			int nagButton = R.string.cancel;

			mUpdateDialog = new AlertDialog.Builder(mContext)
									.setTitle(titleRes)
									.setMessage(messageRes)
									.setPositiveButton(posButton, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0, int arg1) {
											Log.v(TAG, "showUpdatePopup onClick: positive");
											SharedPreferences pref = mContext.getSharedPreferences(PREFERENCE_TAG, Context.MODE_PRIVATE);
											SharedPreferences.Editor ed = pref.edit();
											// Zeroing versionCode stops UpdateManager.updateCheck
											// from reopening the prompt on its stored value. For
											// example, installed 5 and stored 6 gives 5 < 6; after
											// the reset, 5 < 0 is false.
											ed.putLong("versionCode", 0);
											ed.commit();
											//  Launch Market
											AppPackageUtil.launchAppStore(mContext, mContext.getApplicationContext().getPackageName(), true);
										}
									})
									.setNegativeButton(nagButton, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0, int arg1) {
											Log.v(TAG, "showUpdatePopup onClick: negative");
										}
									}).show();
			// The listener is attached after show(). Either button or back dismisses the dialog,
			// and that finishes the activity.
			mUpdateDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface arg0) {
					Log.v(TAG, "onDismiss Dismiss");
					finish();
				}
			});
		} catch (Exception e) {
			Log.e(TAG, "showUpdatePopup exception : " + e);
		}
	}
}
