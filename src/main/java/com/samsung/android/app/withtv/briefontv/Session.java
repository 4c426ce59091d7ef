/*
 * Keeps one process-wide record of the link to a TV: the found Service, the launched Application
 * and its Channel, the target IP and MAC addresses, the connection stage and why the connection
 * ended, plus fixed app, channel and message identifiers. Callers reach it only through
 * getInstance, and the setters just overwrite fields, so each value is whatever was stored last.
 */
package com.samsung.android.app.withtv.briefontv;

import android.util.Log;

import com.samsung.multiscreen.Application;
import com.samsung.multiscreen.Channel;
import com.samsung.multiscreen.Service;

/**
 * Singleton holding the state of the connection to the TV.
 */
public class Session implements Definition{

	private static final String TAG = "MorningBrief_ConnectionInfo";
	
	private static Session INSTANCE = null;
	
	/**
	 * Fixed identifiers; no setter changes them.
	 */
	private String appId 		= "3201410000195";
	private String channelId 	= "com.samsung.android.app.withtv.briefontv";
	private String messageId    = "BriefingOnTV";
	
	private String macAddress 	= null;
    private String ipAddress 	= null;
	private Service service 	= null;
	private Application application 	= null;
	private Channel channel 	= null;
	/**
	 * Starts at 0, the value of STATUS_DEVICE_UNLOADED.
	 */
	private int status 			= 0;
	private int endCondition 	= END_CONNECTION_NORMAL;
	
	private Session() {
		Log.d(TAG,"new ConnectionInfo()");
	}
	
	/**
	 * Synchronized so that two threads making the first call still get one shared instance; later
	 * calls return that same object.
	 */
	public static synchronized Session getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new Session();
		}
        return INSTANCE;
	}
	 
	public String getMessageId() {
		return messageId;
	}

	public String getAppId() {
		return appId;
	}
	
	public String getChannelId() {
		return channelId;
	}
	
	public void setService(Service service) {
		this.service = service;
	}
	
	public Service getService() {
		return service;
	}
	
	public void setIpAddress(String ip) {
		ipAddress = ip;
	}
	
	public String getIpAddress() {
		return ipAddress;
	}
	
	public void setMacAddress(String mac) {
		macAddress = mac;
	}
	
	public String getMacAddress() {
		return macAddress;
	}
	
	
	public void setChannel(Channel channel) {
		this.channel = channel;
	}
	
	public Channel getChannel() {
		return channel;
	}
	
	public Application getApplication() {
		return application;
	}
	
	public void setApplication(Application application) {
		this.application = application;
	}
	
	
	
	public void setStatus(int status) {
		this.status = status;
	}
	
	public int getStatus() {
		return status;
	}
	
	public void setEndCondition(int endCondition) {
		this.endCondition = endCondition;
	}
	
	public int getEndCondition() {
		return endCondition;
	}
}
