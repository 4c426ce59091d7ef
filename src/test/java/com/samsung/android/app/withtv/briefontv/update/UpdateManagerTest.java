/*
 * Tests UpdateManager's update check and UpdateFoundDialog under Robolectric, using the
 * "BriefOnTvUpdate" preferences as the state they share. Each check test points that store at an
 * UpdateServer offering a version code for PKG, runs the check, waits for its background thread,
 * and reads back the stored versionCode and lastCheckTime, the next started activity and
 * DownloadManager's need-to-update flag. The dialog test skips the server and seeds versionCode
 * directly. In these tests 7 counts as newer than the installed app and 6 does not.
 */
package com.samsung.android.app.withtv.briefontv.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import java.net.ServerSocket;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {
	/**
	 * Package the server is asked to offer a version for; the store intent opened from the dialog
	 * must name it too.
	 */
	private static final String PKG = "com.samsung.android.app.withtv";
	private Application app;
	private SharedPreferences pref;
	private UpdateServer server;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The tests read back from this store the values the check writes, so it must be the same
		// preference file the code under test uses.
		pref = app.getSharedPreferences("BriefOnTvUpdate", Context.MODE_PRIVATE);
	}

	@After
	public void tearDown() {
		// Only tests that called serve have a server to stop.
		if (server != null) server.stop();
	}

	private void serve(long versionCode) throws Exception {
		// The server offers one entry: PKG mapped to versionCode.
		server = new UpdateServer(0, Map.of(PKG, versionCode));
		// commit() writes synchronously, so the URL is stored before the check reads it.
		pref.edit().putString(UpdateSamsungApps.PREF_KEY_SERVER, server.url()).commit();
	}

	/** Runs UpdateManager.updateCheck and waits for the background check it starts. */
	private boolean updateCheck() throws Exception {
		// Threads alive before the check. Any new thread with Java's default "Thread-N" name is
		// taken as the check's worker and joined for up to 15 s, so assertions see its writes. A
		// join that times out falls through to the assertions.
		Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
		boolean ret = new UpdateManager(app).updateCheck();
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (!before.contains(t) && t.getName().startsWith("Thread-")) t.join(15000);
		return ret;
	}

	@Test
	public void newerServedVersionStartsUpdateDialog() throws Exception {
		serve(7);
		updateCheck();
		assertEquals(7, pref.getLong("versionCode", -1));
		assertTrue(pref.getLong("lastCheckTime", 0) > 0);
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(UpdateFoundDialog.class.getName(), started.getComponent().getClassName());
		assertTrue(DownloadManager.getDownloadManager().getNeedToUpdate());
	}

	@Test
	public void storedNewerVersionOpensDialogAtOnce() throws Exception {
		serve(7);
		// Version 7 is stored with a check time of now, in seconds, so the check can answer true
		// from stored state without waiting for the server.
		pref.edit().putLong("versionCode", 7).putLong("lastCheckTime", System.currentTimeMillis() / 1000).commit();
		assertTrue(updateCheck());
		assertEquals(UpdateFoundDialog.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// The refresh it starts shows no second dialog.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void dialogOkOpensStoreCancelOnlyCloses() {
		// No server is needed, because the dialog reads the stored versionCode.
		pref.edit().putLong("versionCode", 7).commit();
		Intent intent = new Intent(app, UpdateFoundDialog.class);
		ActivityController<UpdateFoundDialog> ok = Robolectric.buildActivity(UpdateFoundDialog.class, intent).setup();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs work the click posted to the main looper before asserting.
		shadowOf(Looper.getMainLooper()).idle();
		// OK resets the stored version to 0 and opens the store page for PKG.
		assertEquals(0, pref.getLong("versionCode", -1));
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("samsungapps://ProductDetail/" + PKG, store.getDataString());
		assertTrue(ok.get().isFinishing());

		// Stored again because the OK click cleared it.
		pref.edit().putLong("versionCode", 7).commit();
		ActivityController<UpdateFoundDialog> cancel = Robolectric.buildActivity(UpdateFoundDialog.class, intent).setup();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(7, pref.getLong("versionCode", -1));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertTrue(cancel.get().isFinishing());
	}

	@Test
	public void noUpdateWhenServedVersionNotNewerOrServerDown() throws Exception {
		// Server down: nothing learnt, nothing stored.
		int port;
		// Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
		// so the check's request is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		pref.edit().putString(UpdateSamsungApps.PREF_KEY_SERVER, "http://127.0.0.1:" + port).commit();
		updateCheck();
		// A second check after the failed one still returns false.
		assertFalse(updateCheck());
		assertFalse(pref.contains("lastCheckTime"));
		assertFalse(pref.contains("versionCode"));

		// Served version equal to the installed one: checked once, then no update for a day.
		serve(6);
		updateCheck();
		assertEquals(6, pref.getLong("versionCode", -1));
		assertTrue(pref.getLong("lastCheckTime", 0) > 0);
		// Right after a check that found version 6, the check returns false and starts no
		// activity.
		assertFalse(updateCheck());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
