package com.samsung.android.app.withtv.briefontv;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;

import com.samsung.multiscreen.Application;
import com.samsung.multiscreen.Channel;
import com.samsung.multiscreen.Client;
import com.samsung.multiscreen.Result;
import com.samsung.multiscreen.Service;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The connection to the TV: wakes it, finds its service, launches the briefing app on it and
 * sends to it. Each step reports a STATUS_ value to the callback; steps are called, and the TV
 * messaging SDK answers, on the main thread.
 */
public class BriefOnTVSession implements Definition {
	private static final String TAG = "BriefOnTV_Session";
	/**
	 * 30 * 1000 ms, so the TV gets a keep-alive message every 30 seconds.
	 */
	private static final long KEEP_ALIVE_PERIOD = 30 * 1000;

	private static BriefOnTVSession INSTANCE = null;
	private static Timer sKeepAliveTimer = null;

	private final Context mContext;
	private OnSessionCallback mCallback;

	public interface OnSessionCallback {
		void onSatusChanged(int status);
	}

	private BriefOnTVSession(Context context) {
		// The application context is kept, so the process-wide instance holds on to no Activity.
		mContext = context.getApplicationContext();
	}

	/**
	 * Synchronized so two first callers can't build two instances. Only the first caller's context
	 * is kept; later contexts are ignored.
	 */
	public static synchronized BriefOnTVSession getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new BriefOnTVSession(context);
		}
		return INSTANCE;
	}

	public void setOnSessionCallback(OnSessionCallback callback) {
		mCallback = callback;
	}

	/**
	 * With no callback set, the status is dropped.
	 */
	private void report(int status) {
		if (mCallback != null) {
			mCallback.onSatusChanged(status);
		}
	}

	private void endWithError(Object reason) {
		Log.e(TAG, "session ends: " + reason);
		// The end condition is set before the status is reported, so the callback already finds it
		// set.
		Session.getInstance().setEndCondition(END_CONNECTION_WITH_ERROR);
		report(STATUS_DEVICE_UNLOADED);
	}

	/** Wakes the TV with a Wake-on-WLAN packet and takes its address from the preferences. */
	public void startScan() {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(mContext);
		Session session = Session.getInstance();
		String mac = session.getMacAddress();
		// A MAC held by Session wins; the preference is the fallback only when Session has none.
		if (mac == null) {
			mac = pref.getString(PREF_DEST_MAC_ADDRESS, DEFAULT_DEST_MAC_ADDRESS);
		}
		String ip = pref.getString(PREF_DEST_IP_ADDRESS, DEFAULT_DEST_IP_ADDRESS);
		// WoWPacketSender takes the all-ones MAC as its destination to broadcast on the subnet
		String dest = pref.getBoolean(PREF_BROADCAST_ENABLE, DEFAULT_BROADCAST_ENABLE)
				? Utils.BROADCAST_MAC_ADDRESS : ip;
		try {
			new WoWPacketSender(mContext).sendWoWPacket(mac,
					pref.getString(PREF_APPLICATION_ID, DEFAULT_APPLICATION_ID),
					pref.getString(PREF_PASSWORD, DEFAULT_PASSWORD), dest, false, true);
		} catch (IllegalArgumentException e) {
			// A rejected packet is only logged. The IP is still stored and STATUS_DEVICE_FINDING
			// still reported.
			Log.e(TAG, "WoW packet not sent: " + e);
		}
		// Stored even when broadcasting, because getServiceByURI builds the TV's URI from it.
		session.setIpAddress(ip);
		report(STATUS_DEVICE_FINDING);
	}

	/** Gets the TV's service by its URI into Session. */
	public void getServiceByURI() {
		Uri uri = Uri.parse("http://" + Session.getInstance().getIpAddress() + "/");
		Service.getByURI(uri, new Result<Service>() {
			@Override
			public void onSuccess(Service service) {
				Log.d(TAG, "found " + service);
				Session.getInstance().setService(service);
				report(STATUS_DEVICE_FOUND);
			}

			@Override
			public void onError(com.samsung.multiscreen.Error error) {
				endWithError(error);
			}
		});
	}

	/** Launches the TV app and connects its channel; its events go to the listener. */
	public void connectAndLaunch(final ChannelListener listener) {
		Session session = Session.getInstance();
		// getServiceByURI must have succeeded first, or there is no service to create the
		// application from.
		Application application = session.getService().createApplication(session.getAppId(),
				session.getChannelId());
		session.setApplication(application);
		// The application doubles as the channel: sendMsg and the keep-alive timer publish through
		// it.
		session.setChannel(application);
		application.setOnConnectListener(listener::onConnect);
		application.setOnDisconnectListener(listener::onDisconnect);
		application.setOnClientConnectListener(listener::onClientConnect);
		application.setOnClientDisconnectListener(listener::onClientDisconnect);
		application.setOnReadyListener(listener::onReady);
		// Only messages under Session's message id reach listener.onMessage.
		application.addOnMessageListener(session.getMessageId(), listener::onMessage);
		application.connect(new Result<Client>() {
			@Override
			public void onSuccess(Client client) {
				report(STATUS_APPLICATION_CONNECTED);
			}

			@Override
			public void onError(com.samsung.multiscreen.Error error) {
				endWithError(error);
			}
		});
	}

	/** Sends data to the TV app under Session's message id. */
	public void sendMsg(String data) {
		// Works only between connectAndLaunch and cleanup, which sets the channel to null.
		Session.getInstance().getChannel().publish(Session.getInstance().getMessageId(), data);
	}

	/** Disconnects from the TV and clears what the session holds. */
	public void cleanup() {
		if (sKeepAliveTimer != null) {
			// Stopped first, so no keep-alive is scheduled while the session is torn down.
			sKeepAliveTimer.cancel();
			sKeepAliveTimer = null;
		}
		Session session = Session.getInstance();
		if (session.getApplication() != null) {
			session.getApplication().disconnect();
		}
		// The references are cleared whether or not there was an application to disconnect.
		session.setApplication(null);
		session.setChannel(null);
		session.setService(null);
		session.setIpAddress(null);
	}

	/** Keeps the channel to the TV in use with a message every KEEP_ALIVE_PERIOD until cleanup. */
	public static synchronized void setKeepAliveTimer() {
		// Replaces any running timer, so at most one keep-alive loop exists.
		if (sKeepAliveTimer != null) {
			sKeepAliveTimer.cancel();
		}
		// A daemon timer thread, so it never keeps the process from exiting.
		sKeepAliveTimer = new Timer("BriefOnTV_KeepAlive", true);
		sKeepAliveTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the timer thread. The channel is read on each run, so nothing is sent
				// once cleanup has set it to null.
				Channel channel = Session.getInstance().getChannel();
				if (channel != null) {
					channel.publish("KeepAlive", "");
				}
			}
		}, KEEP_ALIVE_PERIOD, KEEP_ALIVE_PERIOD);
	}
}
