/*
 * Constants shared by the connection code: default settings, preference keys, the stages of a TV
 * connection, and codes for connection results, events and how a session ended. Session implements
 * this interface, so it uses these names without qualification, for example END_CONNECTION_NORMAL
 * as its initial end condition.
 */
package com.samsung.android.app.withtv.briefontv;

public interface Definition {
    
    // Application Information
    public static final String DEFAULT_APPLICATION_ID    = "1";
    /**
     * All-ones IP and MAC addresses are the standard broadcast addresses, which reach every host
     * on the local network segment rather than one device.
     */
    public static final String DEFAULT_DEST_IP_ADDRESS   = "255.255.255.255";
    public static final String DEFAULT_DEST_MAC_ADDRESS  = "FF:FF:FF:FF:FF:FF";
    public static final String DEFAULT_PASSWORD          = "";
    public static final boolean DEFAULT_BROADCAST_ENABLE = true;
    
    // Preference Category
    public static final String PREF_APPLICATION_ID       = "Application ID";
    public static final String PREF_PASSWORD             = "Password";
    public static final String PREF_DEST_IP_ADDRESS      = "Dest IP";
    public static final String PREF_DEST_MAC_ADDRESS     = "Dest MAC";
    public static final String PREF_BROADCAST_ENABLE     = "Broadcast";
    
    // Status of Connection
    public static final int STATUS_DEVICE_UNLOADED 		= 0;
    public static final int STATUS_DEVICE_FINDING 		= 1;
    public static final int STATUS_DEVICE_FOUND 		= 2;
    public static final int STATUS_APPLICATION_CONNECTED= 3;
    public static final int STATUS_APPLICATION_READY 	= 4;
    
    // Status of connection result
    public static final int CONNECTION_DEVICE_NOT_FOUND			= 0;
    public static final int CONNECTION_DEVICE_FOUND				= 1;
    public static final int CONNECTION_DEVICE_NOT_CONNECTED		= 2;	
    public static final int CONNECTION_DEVICE_CONNECTED 		= 3;
    public static final int CONNECTION_DEVICE_NOT_DISCONNECTED 	= 4;
    public static final int CONNECTION_DEVICE_DISCONNECTED 		= 5;
    public static final int CONNECTION_CLIENT_CONNECTED 		= 6;
    public static final int CONNECTION_REQUEST_DISCONNECT 		= 7;
    public static final int CONNECTION_APPLICATION_FOUND 		= 8;
    public static final int CONNECTION_APPLICATION_NOT_FOUND 	= 9;	
    public static final int CONNECTION_APPLICATION_LAUNCHED 	= 10;
    public static final int CONNECTION_APPLICATION_NOT_LAUNCHED	= 11;
    public static final int CONNECTION_RECEIVE_MESSAGE	 		= 21;
    public static final int DATA_CHANGED 	= 31;
    
    /**
     * Reasons a session ended, numbered from 200 so they stay clear of the result and event codes
     * above; Session keeps END_CONNECTION_NORMAL until setEndCondition changes it.
     */
    public static final int END_CONNECTION_NORMAL 			= 200;
    public static final int END_CONNECTION_WITH_ERROR 		= 201;
    public static final int END_CONNECTION_BY_TV 			= 202;
    
   }
