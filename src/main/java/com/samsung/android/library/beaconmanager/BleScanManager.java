/*
 * Starts a BLE proxy service in another package, binds to it, and relays its scan events to
 * callbacks the app supplies. Each constructor starts the service and calls bind(), but the binder
 * arrives later in onServiceConnected; until then every register call returns false. The manager
 * registers its own stub listeners with the service, and they forward events to the one TV
 * callback and one scan callback held in fields. After terminate() the instance cannot bind again.
 */
package com.samsung.android.library.beaconmanager;

import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class BleScanManager {
	public interface IServiceStateCallback {
		public void onServiceConnected();
		public void onServiceDisconnected();
	}
	
	private Context mContext;
	/**
	 * Static, so each new instance rewrites the log prefix for every instance in the process; it
	 * stays null if getPackageName throws.
	 */
	private static String TAG = null;
	private static String TAG_MODULE = "BleScanManager(160105)";
	private final static String TAG_Package="BeaconManager";
	private IBleProxyService mBleService = null;
	private IServiceStateCallback mServiceStateCallback = null;
	private IBleProxyTvCallback mTvCallbackfromApp = null;
	private IBleProxyCallback mBleCallbackfromApp = null;

	/*Service Connection for registering a Callback with service*/
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		// Runs on the main thread once binding succeeds; the state callback fires only if one was
		// given and the binder became a non-null proxy.
		public void onServiceConnected(ComponentName className, IBinder service) {
			Log.v(TAG_Package,TAG+"mServiceConnection"+" onServiceConnected");
			mBleService = IBleProxyService.Stub.asInterface(service);
			if(mBleService != null && mServiceStateCallback != null)
			{
				mServiceStateCallback.onServiceConnected();
				Log.v(TAG_Package,TAG+"mServiceConnection"+" mServiceStateCallback .onServiceConnected");
			}
			return;
		}

		public void onServiceDisconnected(ComponentName className) {
			// This is called when the connection with the service has been
			// unexpectedly disconnected -- that is, its process crashed.
			Log.v(TAG_Package,TAG+ " mServiceConnection"+" onServiceDisconnected");
			if(mServiceStateCallback != null){
				mServiceStateCallback.onServiceDisconnected();
				Log.v(TAG_Package,TAG+" mServiceConnection"+" mServiceStateCallback .onServiceDisconnected");
			}

			// Cleared after the callback, so register calls return false until onServiceConnected
			// sets it again.
			mBleService = null;
		}
	};

	public BleScanManager(Context context)
	{
		mContext =context;
		try 
		{
			/*Getting the package name to uniquely identify who is calling*/
			String packageName = mContext.getPackageName();
			TAG = TAG_MODULE + "(" + packageName + ")";
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		// The service is started first because bind() passes flags 0, without BIND_AUTO_CREATE, so
		// binding alone would not create it.
		Intent intent = new Intent();
	    intent.setClassName("com.samsung.android.beaconmanager", "com.samsung.android.beaconmanager.BeaconService");
		context.startService(intent);	
		Log.v(TAG_Package,TAG + "BleScanManager" +"create *****");
		bind();
		Log.v(TAG_Package,TAG+"BleScanManager"+"bind *****");
	}

	public BleScanManager(Context context,IServiceStateCallback callback)
	{
		mContext = context;
		try 
		{
			/*Getting the package name to uniquely identify who is calling*/
			String packageName = mContext.getPackageName();
			TAG = TAG_MODULE+"("+packageName+")";

		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		Intent intent = new Intent();
	    intent.setClassName("com.samsung.android.beaconmanager", "com.samsung.android.beaconmanager.BeaconService");
		context.startService(intent);	
		Log.v(TAG_Package,TAG + "BleScanManager" +"create *****"); 
		// Set before bind() so it is already in place when onServiceConnected runs.
		mServiceStateCallback = callback;
		bind();
		Log.v(TAG_Package,TAG+"BleScanManager"+"bind *****");		
	}

	/**
	 * Skips binding when a service proxy is already held; the extra carries this app's package
	 * name with the bind intent.
	 */
	private void bind()
	{
		Intent intent = new Intent();
		intent.putExtra("package",mContext.getApplicationInfo().packageName);
		intent.setComponent(new ComponentName("com.samsung.android.beaconmanager","com.samsung.android.beaconmanager.BeaconService"));
        if(mBleService == null)
        {
    		Log.v(TAG_Package,TAG+"BleScanManager"+" bindService");
            mContext.bindService(intent ,mServiceConnection, 0);
		}
        else
    		Log.v(TAG_Package,TAG+"BleScanManager"+" No ..bindService");
	}

	/**
	 * Afterwards bind() is never reached again, and a second terminate() skips unbindService
	 * because the connection is null.
	 */
	public void terminate(){
		Log.e(TAG_Package,TAG+"onServiceFinished()"+"unbind service");
		if(mContext != null && mServiceConnection != null)
		{
			mContext.unbindService(mServiceConnection);
		}
		mServiceConnection = null;
		mBleService = null;
	}


	/* -------------------------------------------------------------------------
	BLE Scan result Callback
	------------------------------------------------------------------------ */

	// Register for registered TV scan results
	public boolean registerTvCallback(IBleProxyTvCallback callback, int what) throws RemoteException{
		// True only when the service is bound, the callback is non-null and no TV callback is
		// already held; the service gets this manager's listener, with what passed through
		// unchanged.
		if(mBleService != null)
		{
			if(callback == null)
			{
				Log.e(TAG_Package,TAG+"registerTvCallback "+"fail : tvCallback is null");
				return false;
			}
			else 
				Log.e(TAG_Package,TAG+"registerTvCallback "+"success : tvCallback"+callback);
			if( mTvCallbackfromApp != null )
			{
				Log.e(TAG_Package,TAG+ "registerTvCallback, That work is already under way.");
				return false;
			}
			mTvCallbackfromApp = callback;
			mBleService.registerTvCallback(mTvCallbackListener,what);
			return true;
		}
		return false;
	}
	
	// Unregister for registered TV scan results
	public boolean unregisterTvCallback(IBleProxyTvCallback callback) throws RemoteException{
		// True only when the service is bound and the argument equals the held callback; with the
		// service gone the held callback is dropped but false is returned, and a mismatch leaves
		// it in place.
		if(mTvCallbackfromApp == null)
		{
			Log.d(TAG_Package,TAG+", TVCallback is null");
		}
		else if(mBleService == null || !mTvCallbackfromApp.equals(callback))
		{
			if(mBleService == null)
			{
				Log.d(TAG_Package,TAG+", BleService null");
				mTvCallbackfromApp = null;
			}
			else
				Log.d(TAG_Package,TAG+", Do not unregisterCallBack.Because TVCallback is not equals !");
		}
		else
		{
			mBleService.unregisterTvCallback(mTvCallbackListener);
			mTvCallbackfromApp = null;
			return true;
		}
		return false;
	}

	/**
	 * Forwards each TV event to whichever app callback is held at that moment; events after
	 * unregistering are dropped.
	 */
	private IBleProxyTvCallback mTvCallbackListener = new IBleProxyTvCallback.Stub() {
		@Override
		public void onScanRegisteredTv(Tv tv)throws RemoteException  {
			Log.v(TAG, "onScanRegisteredTv temp debug");
			if(mTvCallbackfromApp != null)
			{
				mTvCallbackfromApp.onScanRegisteredTv(tv);
			}
		}
	};

	/**
	 * The callback is stored before the service check, so it stays held even when false is
	 * returned, replacing any earlier scan callback.
	 */
	public boolean registerScanCallback(IBleProxyCallback callback,String packageName,String filter, String mask) throws RemoteException{
		mBleCallbackfromApp =callback;
		if(mBleService != null)
		{
			mBleService.registerScanCallback(mScanCallbackListener,packageName,filter,mask);
			return true;
		}
		else
		{
			return false;
		}
	}

	/**
	 * Same outcomes as unregisterTvCallback, applied to the scan callback.
	 */
	public boolean unregisterScanCallback(IBleProxyCallback callback) throws RemoteException{
		if(mBleCallbackfromApp == null)
		{
			Log.d(TAG_Package,TAG+", Callback is null");
		}
		else if(mBleService == null || !mBleCallbackfromApp.equals(callback))
		{
			if(mBleService == null)
			{
				mBleCallbackfromApp = null;
			}
			else
				Log.d(TAG_Package,TAG+", Do not unregisterScanCallback.Because Callback is not equals !");
		}
		else
		{
			mBleService.unregisterScanCallback(mScanCallbackListener);
			mBleCallbackfromApp = null;
			return true;
		}
		return false;
	}

	private IBleProxyCallback mScanCallbackListener = new IBleProxyCallback.Stub(){
		@Override
		public void onScanResultCallback(ScanResult scanResult)throws RemoteException {
			if(mBleCallbackfromApp != null)
			{
				mBleCallbackfromApp.onScanResultCallback(scanResult);
			}
		}
	};
	
	/**
	 * Get BLE Version
	 *
	* @return BeaconManager APK version
	*
	**/
	public int getBeaconManagerVersion()throws RemoteException{
		// Found by reflection on the proxy's runtime class, so a service without this method
		// yields 0 instead of failing; 0 also returns when unbound or when the call throws, since
		// InvocationTargetException wraps a RemoteException too.
		int version = 0;
		Method method = null;
		if(mBleService != null){
			try {
				method = mBleService.getClass().getMethod("getBeaconManagerVersion", null);
			} catch (NoSuchMethodException e) {
				Log.e(TAG_Package,TAG + " NoSuchMethodException exception : "+e);
			}
			if(method != null){
				try {
					version = (Integer) method.invoke(mBleService);				
					} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
						Log.e(TAG_Package,TAG + " Invoke exception : "+e);
								}
				}
			}
		return version;
		}
}
