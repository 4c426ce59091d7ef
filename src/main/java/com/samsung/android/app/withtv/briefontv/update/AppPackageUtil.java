/*
 * Static helpers that report whether a package is installed and open a store page for a package.
 * Both take a caller-supplied Context and keep no state between calls.
 */
package com.samsung.android.app.withtv.briefontv.update;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

public class AppPackageUtil {
	private static final String TAG = "BriefOnTv_Update_AppPackageUtil";

    public static final String PACKAGE_NAME_WITHTV = "com.samsung.android.app.withtv";
	public static final String PACKAGE_NAME_SAMSUNG_LINK = "com.sec.pcw";
	public static final String PACKAGE_NAME_HOME_SYNC = "com.sec.android.homesync";
	public static final String PACKAGE_NAME_CHROME_SERVICE = "com.sec.android.chromecastservice";
	public static final String PACKAGE_NAME_WATCH_ON = "com.sec.watchon.phone";
	public static final String PACKAGE_NAME_WEARABLE_MANAGER = "com.samsung.android";
	public static final String PACKAGE_NAME_WEARABLE_INSTALLER = "com.samsung.android.app.watchmanagerstub";
	public static final String PACKAGE_NAME_SMART_HOME = "";
	public static final String PACKAGE_NAME_BEACON_MANAGER = "com.samsung.android.beaconmanager";
	public static final String APK_NAME_BEACON_MANAGER = "BeaconManager.apk";
	public static final String PACKAGE_NAME_GEAR_MANAGER = "com.samsung.android.app.watchmanager";
	public static final String PACKAGE_NAME_SAMSUNG_APPS = "com.sec.android.app.samsungapps";
	public static final String PACKAGE_NAME_SAMSUNG_LAUNCHER = "com.android.launcher2.Launcher";
	public static final String PACKAGE_NAME_WINGTIP_MANAGER = "com.samsung.android.wms";
	public static final String PACKAGE_NAME_SAMSUNG_LINK_PLATFORM = "com.samsung.android.sdk.samsunglink";
	
	/**
	 * Asks PackageManager for the package's info and discards it. Only a NameNotFoundException
	 * turns the result false, and both outcomes are logged with the package name.
	 */
	public static boolean isAppInstalled(Context context, String pkgName) {
		boolean ret = true;
		try {
			PackageManager pm = context.getPackageManager();
			pm.getPackageInfo(pkgName, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			ret = false;
			Log.d(TAG, "isAppInstalled Not installed - " + pkgName);
			return ret;
		}
		Log.d(TAG, "isAppInstalled Installed - " + pkgName);
		return ret;
	}

	public static void launchAppStore(Context context, String pkgName, Boolean isSamsungApps) {
		Log.d(TAG, "launchAppStore Package : " + pkgName);
		Intent runIntent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is required when the context is not an Activity, as with the application or
		// service contexts the update code uses.
		runIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if(isSamsungApps)
			runIntent.setData(Uri.parse("samsungapps://ProductDetail/" + pkgName));
		else
			runIntent.setData(Uri.parse("market://details?id=" + pkgName));
		// When no installed app handles the URI, the exception is only logged, and the caller gets
		// no signal.
		try {
			context.startActivity(runIntent);
		} catch (ActivityNotFoundException e) {
			Log.d(TAG, "launchAppStore ActivityNotFoundException", e);
		}
	}
}
