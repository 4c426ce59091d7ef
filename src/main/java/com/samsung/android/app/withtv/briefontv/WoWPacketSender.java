package com.samsung.android.app.withtv.briefontv;

import android.content.Context;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

public class WoWPacketSender {
	private Context mContext = null;

	public WoWPacketSender(Context c) {
		mContext = c;
	}

	/**
	 * Layout is 6 bytes of 0xFF, the target MAC 16 times (102 bytes), an optional 6-byte SecureOn
	 * block, then an optional 12-byte identifier block followed by the password. Example: both
	 * flags with a password of 4 bytes gives 102 + 6 + 12 + 4 = 124 bytes.
	 */
	private byte[] composeWoWPacket(String wakeeMac, int applicationID, String password, boolean isSecureOn, boolean isSS) throws IllegalArgumentException {
		int packetSizeAlloc	= 102;
		final int ssID		= 0;

		// This reduces to password.length() > 16, so passwords of up to 16 characters are
		// accepted.
		if ((102 + 16) < (password.length() + 102))
			throw new IllegalArgumentException("Password is too long");

		if (6 != "SECWOW".length())
			throw new IllegalArgumentException("Wake Up Identifier size is incorrect");
		
		if (true == isSecureOn) {
			packetSizeAlloc += 6;
		}
		if (true == isSS) {
			packetSizeAlloc += 12;
			packetSizeAlloc += password.getBytes().length;
		}
		
		ByteBuffer wowPacket = ByteBuffer.allocate(packetSizeAlloc);

		/* Build The WoW Packet */

		/* 6 bytes of synchronization */
		wowPacket.put(Utils.convertMacAddrToBytes("FF:FF:FF:FF:FF:FF"));
		/* Target MAC sequence */
		for (int i=0; i<16; ++i) {
			wowPacket.put(Utils.convertMacAddrToBytes(wakeeMac));
		}

		/* for Secure ON*/
		if (true == isSecureOn) {
			wowPacket.put(Utils.convertMacAddrToBytes("00:00:00:00:00:00"));
		}

		if (true == isSS) {
			//total 12 bytes
			wowPacket.put("SECWOW".getBytes());                     /* Wake Up Identifier: 6 bytes ("SECWOW") */
			// putInt writes four zero bytes, covering the 2-byte SSID and the 2-byte password
			// indicator.
			wowPacket.putInt(ssID);                     /* SSID 2bytes + Password Indicator 2bytes) */
			// Only the low 8 bits of the application ID are sent.
			wowPacket.put((byte)applicationID);                      /* Application ID */
			wowPacket.put((byte)password.getBytes().length);           /* Password Length */

			if (password.length() > 0)
			wowPacket.put(password.getBytes());                     /* Wake Up Password */
		}

		// The buffer was sized exactly for the chosen blocks, so the whole backing array is the
		// packet.
		return wowPacket.array();
	}

	public boolean sendWoWPacket(String DestMac, String ApplicationID, String password, String DestIP, boolean isSecureOn, boolean isSS) throws IllegalArgumentException {
		// A non-numeric ID throws NumberFormatException here, before any thread starts.
		int appId = Integer.parseInt(ApplicationID);
		byte[] payload = composeWoWPacket(DestMac, appId, password, isSecureOn, isSS);
		
		WoWPacketRunnable r = new WoWPacketRunnable(DestIP, payload);
		Thread t = new Thread(r);
		t.start();
		// The result only means a send thread was started; send failures are caught and printed
		// inside the thread.
		return true;
	}
	
	public class WoWPacketRunnable implements Runnable {
		private byte[] mPayload;
		private String mDestIP;
		final int SRC_PORT = 2014;
		final int DST_PORT = 2014;
		
		
		public WoWPacketRunnable(String DestIP, byte[] payload) {
			mPayload = payload;
			mDestIP = DestIP;
		}
		public void run() {
			DatagramSocket wowSocket = null;
			try {
				// Binds the fixed local port 2014 after SO_REUSEADDR is set, so sends in quick
				// succession can each bind it.
				wowSocket = new DatagramSocket(null);
				DatagramPacket wowPacket = new DatagramPacket(mPayload, mPayload.length);
				wowSocket.setReuseAddress(true /* true: rebind is possible even if socket is on TIME_WAIT + SO_REUSEADDR property. false: bind is not possible during TIME_WAIT. */ );
				wowSocket.bind(new InetSocketAddress(SRC_PORT));
				// The all-ones MAC string is used as a marker for subnet broadcast instead of a
				// unicast IP.
				if (0 == mDestIP.compareTo(Utils.BROADCAST_MAC_ADDRESS)) {
					wowSocket.setBroadcast(true);
					wowPacket.setAddress(Utils.getBroadcastAddress(mContext));
				} else {
					wowPacket.setAddress(InetAddress.getByName(mDestIP));
				}
				wowPacket.setPort(DST_PORT);
				wowSocket.send(wowPacket);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (null != wowSocket)
					wowSocket.close();
			}
		}
	}
}
