/*
 * checkUpdate makes one blocking HTTP request, compares the versionCode it is served with the
 * installed one, and stores the served code and the time of the check in the BriefOnTvUpdate
 * preferences. setContext must be called first, because sContext is used without a null check.
 */
package com.samsung.android.app.withtv.briefontv.update;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the app store's update server which versionCode it serves for a package:
 * GET {server}/update?package=<name> answers {"packageName":..., "versionCode":n}.
 */
public class UpdateSamsungApps {
	private static final String TAG = "BriefOnTv_Update_UpdateSamsungApps";

	private static final String PREFERENCE_TAG	= "BriefOnTvUpdate";
	// The server's address is a setting in the same preferences.
	public static final String PREF_KEY_SERVER = "updateServer";
	public static final String DEFAULT_SERVER = "http://127.0.0.1:8080";
	private static final int TIMEOUT_MS = 10000;

	private static Context sContext;

	public static void setContext(Context context) {
		sContext = context;
	}

	/** True only when the server answers with a versionCode newer than the installed one. */
	public static boolean checkUpdate(String packageName) {
		SharedPreferences pref = sContext.getSharedPreferences(PREFERENCE_TAG, Context.MODE_PRIVATE);
		String server = pref.getString(PREF_KEY_SERVER, DEFAULT_SERVER);
		long served;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(server + "/update?package=" + Uri.encode(packageName));
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			// A non-200 answer returns false and leaves the preferences unchanged.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.d(TAG, "checkUpdate response " + conn.getResponseCode());
				return false;
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buf = new byte[1024];
				for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
			}
			JSONObject answer = new JSONObject(body.toString("UTF-8"));
			// An answer for another package counts as no update, and missing keys throw a
			// JSONException that the catch turns into false.
			if (!packageName.equals(answer.getString("packageName"))) return false;
			served = answer.getLong("versionCode");
		} catch (Exception e) {
			Log.d(TAG, "checkUpdate no answer from " + server + " : " + e);
			return false;
		} finally {
			if (conn != null) conn.disconnect();
		}

		// installed stays 0 when the package is missing, so any served code above 0 reports an
		// update; for example, served 5 against not installed gives 5 > 0, true.
		long installed = 0;
		try {
			installed = sContext.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.d(TAG, "checkUpdate not installed - " + packageName);
		}
		// This is reached only after a good answer; lastCheckTime is stored in seconds.
		pref.edit().putLong("versionCode", served)
				.putLong("lastCheckTime", System.currentTimeMillis() / 1000).commit();
		Log.d(TAG, "checkUpdate installed " + installed + ", served " + served);
		// For example, installed 120 and served 120 gives false, while served 121 gives true.
		return served > installed;
	}
}
