/*
 * Static helpers for the rest of the app: network address work (the subnet broadcast address,
 * parsing MAC and IP strings into bytes), locale-dependent date, weekday and clock text, device
 * state checks for the lock screen, screen, calls and tablet builds, and orientation locking. The
 * helpers keep no mutable state. getDateAndDayofweek combines getDateText and getDayOfTheWeekText,
 * and isInCallState relies on isInVoIPCall. The two public flags near the end are computed once,
 * when the class loads, from a reflection probe and an API level check.
 */
package com.samsung.android.app.withtv.briefontv;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IVoIPInterface;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.secutil.Log;
import android.view.Surface;
import android.view.View;

import com.samsung.android.app.withtv.R;
import com.samsung.android.telephony.MultiSimManager;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Utils {

    private static final String TAG = "BriefOnTV_Utils";

	static final String BROADCAST_MAC_ADDRESS = "FF:FF:FF:FF:FF:FF";

	public static InetAddress getBroadcastAddress(Context context) throws IOException {
		WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = wifi.getDhcpInfo();

		int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
		byte[] quads = new byte[4];
		// DhcpInfo holds the first octet in the lowest byte of the int, so the loop reads bytes
		// from low to high to get octets in order.
		for (int k = 0; k < 4; k++)
			quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);

		InetAddress broadcastAddress = null;
		broadcastAddress = InetAddress.getByAddress(quads);
		return broadcastAddress;
	}

	
	/**
	 * Expects six hex groups separated by colons; for example, "FF:FF:FF:FF:FF:FF" gives six bytes
	 * of 0xFF. Fewer groups throw ArrayIndexOutOfBoundsException, non-hex groups throw
	 * NumberFormatException, and extra groups are ignored.
	 */
	public static byte[] convertMacAddrToBytes(String macAddr) {
		String[] macAddrAtoms = macAddr.split(":");
		byte[] macAddressBytes = new byte[6];
		for (int i = 0; i < 6; i++) {
			Integer hex = Integer.parseInt(macAddrAtoms[i], 16);
			// byteValue keeps the low 8 bits, so 255 becomes -1 as a signed Java byte, which is
			// the same bit pattern 0xFF.
			macAddressBytes[i] = hex.byteValue();
		}
		
		return macAddressBytes;
	}
	
	/**
	 * Parses a dotted IPv4 string into four bytes. Fewer than four parts throw, extra parts are
	 * ignored, and values above 255 wrap, so "256" becomes 0.
	 */
	public static byte[] convertIpAddrToBytes(String ipAddr) {
		// The dot is escaped because split takes a regular expression, in which a bare dot would
		// match any character.
		String[] ipAddrAtoms = ipAddr.split("\\.");
		byte[] ipAddressBytes = new byte[4];
		for (int i = 0; i < 4; i++) {
			Integer value = Integer.parseInt(ipAddrAtoms[i]);
			ipAddressBytes[i] = value.byteValue();
		}
		
		return ipAddressBytes;
	}
	
	/**
	 * Converts a 0-23 hour to a 12-hour clock value whose sign carries AM or PM: hours before 12
	 * come back negative. For example, 0 gives -12, 9 gives -9, 12 gives 12 and 15 gives 3.
	 */
	public static final int getAmPmHour( int h )
    {
        int retval = 12;
        int mul = 1;
        
        if ( h < 12 )
        {
            mul = -1;
        }
         
        retval = h % 12;
        
        // h % 12 is 0 for both midnight and noon, which a 12-hour clock shows as 12.
        if ( retval == 0 )
        {
            retval = 12;
        }
        
        return retval * mul;
    }
	
	/**
	 * True when the keyguard is locked, or else when the screen is not interactive; a missing
	 * KeyguardManager skips straight to the screen check.
	 */
	public static boolean needToShowAsFullScreen(Context context) {
	    KeyguardManager localKeyguardManager;
        boolean needToShow = false;

        localKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        if (localKeyguardManager != null && localKeyguardManager.isKeyguardLocked()) {
            Log.d(TAG, "isKeyguardLocked");
            needToShow = true;
        }
        else if (!isScreenOn(context)) {
            Log.d(TAG, "!pm.isScreenOn()");
            needToShow = true;
        }
	       
        return needToShow;
	}
	
	public static boolean isScreenOn(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// isInteractive reports whether the device is awake for user interaction, which is what
		// screen-on means here.
		return pm.isInteractive();
	}
	
	/**
	 * True when the default locale is Korean or is written right to left; this is judged from
	 * Locale.getDefault, not from the app's configuration.
	 */
	public static boolean isLeftAMPM() {
        return (Locale.getDefault().getLanguage().equals(Locale.KOREA.getLanguage()) || TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL) ? true : false;
	}
	
	public static String getDateText(Context context, Calendar c) {
        Log.d(TAG, "getDateText");
        Date date = new Date(c.getTimeInMillis());
	        
        // Most language checks below use lancode from the app's resource configuration, but the
        // US, German, Croatian and Finnish checks read Locale.getDefault, so the two locales can
        // pick different branches.
        Locale locale = context.getResources().getConfiguration().locale;
        String lancode = locale.getLanguage();

        String strDate = "";
        boolean bFirstMM = false;

        DateFormat.getDateFormatOrder(context);

        // bFirstMM sends Korean and Chinese to the else branch further down; all other languages
        // take the !bFirstMM branch.
        if ("ko".equals(lancode) || "zh".equals(lancode)) {
            bFirstMM = true;
        }

        String mm12_kor = DateFormat.format("MMMM d", date).toString();
        String dd_fHD = DateFormat.format("dd", date).toString();
        String mm_fHD = DateFormat.format("MM", date).toString();
        String mm_fHD_ja = DateFormat.format("MMMM", date).toString();
        String dd_fHD_ja = DateFormat.format("d", date).toString();
        String mmdd12_ja = DateFormat.format("MMMM dd", date).toString();     
        String digital_date = context.getResources().getString(R.string.digital_date);  
        String month =context.getResources().getString(R.string.worldclock_month);      
                    
        String Date_dateMM = mm12_kor + digital_date;
        String Date_mm_dd  = mmdd12_ja + digital_date;
        if ("zh".equals(lancode)) {
            digital_date = context.getResources().getString(R.string.sun);
            Date_dateMM = mm_fHD + month + dd_fHD + digital_date;
        }
        if (!bFirstMM) {
            mm_fHD_ja = DateFormat.format("MMMM", date).toString();
            // Japanese joins the numeric month, the worldclock_month text, the day and the
            // digital_date text, so March 5 becomes "3", that month text, "5" and the suffix, in
            // sequence.
            if ("ja".equals(lancode)) {
                dd_fHD_ja = DateFormat.format("d", date).toString();
                String MM_fHD_ja = DateFormat.format("M", date).toString(); 
                strDate = MM_fHD_ja + month + dd_fHD_ja + digital_date;
            } else if (Locale.getDefault().equals(Locale.US)) {
                strDate = DateFormat.format("MMMM d",date).toString();
            } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("de") || Locale.getDefault().getLanguage().equalsIgnoreCase("hr")) {
                strDate = DateFormat.format("d. MMMM",date).toString();
            } else if (Locale.getDefault().getLanguage().equalsIgnoreCase("fi")) {
                strDate = DateFormat.format("d. MMM", date).toString();
            } else {
                strDate = DateFormat.format("d MMMM",date).toString();
            }
        }else {
            // Always true in this branch, since bFirstMM was set only for these two languages.
            if ("ko".equals(lancode) || "zh".equals(lancode)) {
        
                String date_format_system = null;
                date_format_system = Settings.System.getString(context.getContentResolver(), "date_format");
                if("dd-MM-yyyy".equals(date_format_system)) {
                    Date_dateMM = DateFormat.format("d", date).toString() + digital_date + DateFormat.format(" MMMM", date).toString();
                    if ("zh".equals(lancode)) {
                        Date_dateMM = DateFormat.format("d", date).toString() + digital_date + DateFormat.format("MM", date).toString() + month;
                    }
                } 
                if ("zh".equals(lancode) && (DateFormat.is24HourFormat(context) != true)) {
                    Date_dateMM += ",";
                }
                mm_fHD = DateFormat.format("MMMM", date).toString();
                String dayValue1 = DateFormat.format("MMMM", date).toString();
                String dayValue2 = DateFormat.format("d", date).toString();
                String dayValue4 = DateFormat.format("EEE", date).toString();
                // For Chinese, the result is only the short weekday from EEE. The month and day
                // come from getDayOfTheWeekText instead, and getDateAndDayofweek puts that text
                // first.
                if ("zh".equals(lancode)) {
                    String day_chn = dayValue4;
                    digital_date = context.getResources().getString(R.string.sun);
                    Log.secD(TAG, "day_chn = " + day_chn);
                    strDate = day_chn;
                } else {
                    String dayValue3 = context.getResources().getString(R.string.digital_date);  
                    Log.secD(TAG, "dayValue1 + ' ' + dayValue2 + dayValue3 = " + dayValue1 + " " + dayValue2 + dayValue3);
                    // Korean gets the full month name, a space, the day and the digital_date
                    // suffix from resources.
                    strDate = dayValue1 + " " + dayValue2 + dayValue3;
                }             
            }       
        }
	        
	     return strDate;
    }
    
	/**
	 * Builds the weekday text by app language. English gets the short name with a comma, such as
	 * "Mon,"; French and most others get the full name; Korean and Japanese use a pattern stored
	 * in resources; Chinese gets the month and day instead of a weekday.
	 */
	public static String getDayOfTheWeekText(Context context, Calendar c) {
	        Log.d(TAG, "drawDayText");
	        Date date = new Date(c.getTimeInMillis());
	        String strDayOfTheWeek = "";
	        
	        Locale locale = context.getResources().getConfiguration().locale;
	        String lancode = locale.getLanguage();
	        
	        if ("en".equals(lancode)) {
	            CharSequence df = DateFormat.format("E,",date);
	            strDayOfTheWeek = df.toString();
	            
	        } else if ("ko".equals(lancode)) {
	            CharSequence df;
	            String dayformat = context.getString(R.string.dayformat);
	            df = DateFormat.format(dayformat,date);
	            strDayOfTheWeek = df.toString();
	        } else if ("zh".equals(lancode)) {
	            CharSequence df = DateFormat.format("EEE",date);

	            String dayValue1 = DateFormat.format("MMMM", date).toString();
	            String dayValue2 = DateFormat.format("d", date).toString();
	            String dayValue3 = context.getResources().getString(R.string.sun1);
	            String date_format_system = null;
	            date_format_system = Settings.System.getString(context.getContentResolver(), "date_format");
	            // The system date_format setting decides the Chinese order: "dd-MM-yyyy" puts the
	            // day first and leaves a trailing space after the month; any other value puts the
	            // month first.
	            if("dd-MM-yyyy".equals(date_format_system)){
	                strDayOfTheWeek = dayValue2 + dayValue3 + " " + dayValue1 + " ";
	            } else {
	                strDayOfTheWeek = dayValue1 + " " +  dayValue2+ dayValue3 ;
	            }        
	        } else if ("fr".equals(lancode)) {
	            CharSequence df = DateFormat.format("EEEE",date);
	            strDayOfTheWeek = df.toString();
	        } else if ("ja".equals(lancode)) {
	            CharSequence df;
	            String dayformat = context.getString(R.string.dayformat_ja);
	            df = DateFormat.format(dayformat,date);
	            strDayOfTheWeek = df.toString();
	        } else {
	            CharSequence df = DateFormat.format("EEEE", date);
	            CharSequence df2 = DateFormat.format("EEEE", date);
	            // These languages get a comma after the full weekday name, and Polish gets the
	            // short name instead.
	            if ("as".equals(lancode) || "bn".equals(lancode) || "gu".equals(lancode)
	                    || "hi".equals(lancode) || "hr".equals(lancode) || "iw".equals(lancode) || "kn".equals(lancode)
	                    || "ml".equals(lancode) || "mr".equals(lancode) || "ne".equals(lancode) || "or".equals(lancode) 
	                    || "pa".equals(lancode) || "si".equals(lancode) || "ta".equals(lancode) || "te".equals(lancode)) {
	                df2 = DateFormat.format("EEEE,", date);
	            } else if ("pl".equals(lancode)) {
	                df2 = DateFormat.format("E", date);
	            }
	            strDayOfTheWeek = df2.toString();
	        }
	        
	        return strDayOfTheWeek;
	}
    
    /**
     * The date and the weekday of the given calendar.
     */
    public static String getDateAndDayofweek(Context context, Calendar c) {
        String DateAndDayofweek = "";
        String dateText = getDateText(context, c);
        String dayText = getDayOfTheWeekText(context, c);
        // Korean puts the date before the weekday, and every other default language puts the
        // weekday first. For Chinese, this yields the month and day followed by the short weekday,
        // because the two helpers swap roles for that language.
        if (Locale.getDefault().getLanguage().equals(Locale.KOREA.getLanguage())) {
            DateAndDayofweek = dateText + " " + dayText;
        } else {
            DateAndDayofweek = dayText + " " + dateText;
        }
        return DateAndDayofweek;
    }
	
	/**
	 * Always formats the current time; in 12-hour mode noon and midnight show as "12:xx".
	 */
	public static String getTimer(boolean is24HourFormat) {
		Calendar c = Calendar.getInstance();
		String timeStr = "";
		int hour;
		int min; 
		int amPm;

		// Both forms zero-pad the hour and the minute, so 9:05 reads "09:05".
		if (is24HourFormat) {
            hour = c.get(Calendar.HOUR_OF_DAY);
            min = c.get(Calendar.MINUTE);
            timeStr = String.format("%02d:%02d", hour, min);
        } else {
            // Calendar.HOUR runs from 0 to 11, so 13:05 gives "01:05PM"; the AM or PM marker
            // follows the digits with no space.
            hour = (c.get(Calendar.HOUR) == 0) ? 12 : c.get(Calendar.HOUR);
            min = c.get(Calendar.MINUTE);
            amPm = c.get(Calendar.AM_PM);

            if (amPm == Calendar.AM) {
                timeStr = String.format("%02d:%02d", hour, min) + "AM";
            } else if (amPm == Calendar.PM) {
            	timeStr = String.format("%02d:%02d", hour, min) + "PM";
            }
        }
		
		return timeStr;
	}
	
	public static boolean isInCallState(Context context){
		
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		boolean inCallState = false;
		// The two-slot check applies only when the phone has two SIM slots, the country code
		// property is CHINA and the sales code is not PAP. Every other case, including a missing
		// slot-count property that defaults to 1, uses the single TelephonyManager call state.
		int simslotcount = SystemProperties.getInt("ro.multisim.simslotcount", 1);
		String country_code = SystemProperties.get("ro.csc.country_code");
		String sales_code   = SystemProperties.get("ro.csc.sales_code");
		if (simslotcount == 2 && "CHINA".equalsIgnoreCase(country_code) && !"PAP".equalsIgnoreCase(sales_code)) {
		    int cState1 = MultiSimManager.getCallState(0);
		    int cState2 = MultiSimManager.getCallState(1);
		    // Either slot being not idle, or a VoIP call in progress, counts as being in a call.
		    if ((isInVoIPCall()) || ((cState1 != TelephonyManager.CALL_STATE_IDLE) ||
		            cState2 != TelephonyManager.CALL_STATE_IDLE)) {
		        inCallState = true;
		    }
		} else {
		    if((isInVoIPCall()) || 
		            (tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) ) {
		        inCallState = true;
		    }
		}

           
		return inCallState;
	}

    /**
     * Returns true only when the "voip" system service exists and reports itself not idle. A
     * missing service or a RemoteException leaves isVOIPIdle true, so the result is false.
     */
    public static boolean isInVoIPCall() {
        boolean isVOIPIdle = true;
        try {
            IVoIPInterface voipService = IVoIPInterface.Stub.asInterface(ServiceManager.checkService("voip"));
            if (voipService != null) {
                isVOIPIdle = voipService.isVoIPIdle();
                Log.d(TAG, "isInVoIPCall = " + !isVOIPIdle);
            }
        } catch (RemoteException e) {
            Log.e(TAG, "Exception : " + e.toString());
        }
        return !isVOIPIdle;
    }
	
	/**
	 * Always returns false, whatever the device; IsPropCheckTablet holds the property-based test.
	 */
	public static boolean isTablet() {
        return false;
	}
	
	public static boolean IsPropCheckTablet() {
		// True when the build characteristics property contains "tablet" anywhere in its value.
		String deviceType = SystemProperties.get("ro.build.characteristics");
		return (deviceType != null && deviceType.contains("tablet")) ? true : false;
	}
 
    /**
     * Maps the current configuration orientation and display rotation to the fixed ActivityInfo
     * orientation that keeps the screen as it is now. For example, landscape at ROTATION_270
     * becomes reverse landscape, and portrait at ROTATION_90 becomes reverse portrait.
     */
    public static int getOrientation(int orientation, int rotation) {
        // The LOCKED start value is never returned, because every case, including default, assigns
        // a result.
        int limitedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED;
        switch (rotation) {
        case Surface.ROTATION_0:
            limitedOrientation = (orientation == Configuration.ORIENTATION_LANDSCAPE)
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                break;
        case Surface.ROTATION_90:
                limitedOrientation = (orientation == Configuration.ORIENTATION_LANDSCAPE)
                    ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
        case Surface.ROTATION_180:
                limitedOrientation = (orientation == Configuration.ORIENTATION_LANDSCAPE)
                	? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                	: ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
        case Surface.ROTATION_270:
                limitedOrientation = (orientation == Configuration.ORIENTATION_LANDSCAPE)
                    ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            break;
        // An unknown rotation is treated like ROTATION_0.
        default:
        	limitedOrientation = (orientation == Configuration.ORIENTATION_LANDSCAPE)
            	? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            	: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
        return limitedOrientation;
    }
    
	
	/**
	 * Reports whether the named picker class can be loaded and declares at least one method.
	 * Catching Throwable turns a missing class or a linkage error into false instead of a failure
	 * during class initialization.
	 */
	private static boolean isTwTimePickerAvailable() {
		boolean isAvailable = false;
		try {
			Class<?> c = Class.forName("com.sec.android.touchwiz.widget.TwTimePicker");
            Method[] method = c.getDeclaredMethods();
            if (method.length > 0) {
                isAvailable = true;
            }
		} catch (Throwable e) {
            Log.d(TAG, "Throwable : " + e.toString());
        }

        return isAvailable;
    }
	
	/**
	 * Static fields initialize in source order, so USE_TWTIMEPICKER is set before HERO_CONCEPT
	 * reads it; both stay fixed once the class has loaded.
	 */
	public static final boolean USE_TWTIMEPICKER = isTwTimePickerAvailable(); 
	/**
	 * HERO_CONCEPT also requires API level 23 (M) or later.
	 */
	public static final boolean HERO_CONCEPT = USE_TWTIMEPICKER && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

    /**
     * True only when the country code property is exactly "JP"; this comparison is case-sensitive,
     * unlike the CHINA check in isInCallState.
     */
    public static boolean isJapan() {
        boolean isJapanBrand = "JP".equals(getContryCode()) 
                ? true : false;
        return (isJapanBrand) ? true : false;
    }
    
    public static String getContryCode(){
        // Reads the same country code property that isInCallState checks.
        return SystemProperties.get("ro.csc.country_code");
    }
}
