/*
 * Builds a Device XML element describing this phone, with its Bluetooth name, UI language and
 * Wi-Fi MAC address as child elements. Elements come from the Document passed to the constructor,
 * and getElement chains createElement and addElement to assemble the tree.
 */
package com.samsung.android.app.withtv.briefontv;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

class DeviceInfo extends BaseData {
	private Element deviceElement;
	private Document doc;
	private Context mContext;
	private static final String TAG = "BriefOnTV_Data::Device";
	
	public DeviceInfo(Context context,Document doc) {
	    Log.v(TAG, "DeviceInfo");
        this.mContext = context;
        this.doc = doc;
	}
	
	@Override
	public Element createElement(String node, String value) {
	    Log.v(TAG, "createElement with " + node + "(" + value + ")");
		Element element = doc.createElement(node);
		// A null value leaves the element without text, as for the Device container and for
		// DeviceName when there is no Bluetooth adapter.
		if (value != null) {
			element.setTextContent(value);
		}
		return element;
	}
	
	@Override
	public void addElement(Element parent, Element child) {
	    Log.v(TAG, "addElement");
		parent.appendChild(child);
	}
	
	@Override
	public Element getElement() {
		// Each call builds a fresh tree and replaces deviceElement; the result is owned by doc but
		// not attached to it, so the caller must append it.
		deviceElement = createElement("Device", null);
		
		Element element = createElement("DeviceName", getUserName());
		addElement(deviceElement, element);
		
		// The language comes from the app's resource configuration, giving a code such as "en".
		element = createElement("Language", mContext.getResources().getConfiguration().locale.getLanguage());
		addElement(deviceElement, element);
		
		element = createElement("WifiMacAddress", getWifiMacAddress());
		addElement(deviceElement, element);
		
		return deviceElement;
	}
	/**
	 * Uses the Bluetooth adapter name as the device name; null on devices without Bluetooth.
	 */
	public String getUserName() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter == null ? null : adapter.getName();
	}
	
	public String getWifiMacAddress(){
		WifiManager mng = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = mng.getConnectionInfo();
		String mac = info.getMacAddress();
		return mac;
	}
}
