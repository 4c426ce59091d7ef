/*
 * Binder interface carrying scan results between processes, in the shape AIDL generates. A sender
 * wraps a remote binder in Proxy, which packs the result into a one-way transaction. The receiver
 * extends Stub, whose onTransact unpacks it and calls onScanResultCallback. Both sides must agree
 * on the descriptor and the transaction code.
 */
package com.samsung.android.library.beaconmanager;

import android.bluetooth.le.ScanResult;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBleProxyCallback extends IInterface {
	public void onScanResultCallback(ScanResult scanResult) throws RemoteException;
	
	public static abstract class Stub extends Binder implements IBleProxyCallback {
		private static final java.lang.String DESCRIPTOR = "com.samsung.android.library.beaconmanager.IBleProxyCallback";
		static final int TRANSACTION_onScanResultCallback = IBinder.FIRST_CALL_TRANSACTION + 0;
		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}
		
		/**
		 * Returns the local object itself when the binder lives in this process, so calls skip
		 * parceling; otherwise a Proxy, and null for null.
		 */
		public static IBleProxyCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			} else {
				android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
				if (iin != null && iin instanceof IBleProxyCallback) {
					return (IBleProxyCallback) iin;
				} else {
					return new IBleProxyCallback.Stub.Proxy(obj);
				}
			}
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply,
				int flags) throws RemoteException {
			ScanResult _scanResult;
			switch (code) {
                case IBinder.INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    break;
                }
				case TRANSACTION_onScanResultCallback: 
				{
					// Throws SecurityException if the caller's interface token differs from
					// DESCRIPTOR.
					data.enforceInterface(DESCRIPTOR);
					// Parcel layout: a presence int, 1 followed by the result's own fields, or 0
					// for null; this must mirror the Proxy's writes.
					if(data.readInt() != 0 ){
						_scanResult = ScanResult.CREATOR.createFromParcel(data);
					}
					else {
						_scanResult = null;
					}
					this.onScanResultCallback(_scanResult);
					break;
				}
				default:
				{
					return super.onTransact(code, data, reply, flags);
				}
			}
			return true;
		}

		private static class Proxy implements IBleProxyCallback {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			public IBinder asBinder() {
				return mRemote;
			}

			public java.lang.String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			public void onScanResultCallback(ScanResult scanResult) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = null;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if (scanResult!=null) {
						_data.writeInt(1);
						scanResult.writeToParcel(_data,0);
					} else {
						_data.writeInt(0);
					}
					// One-way: returns without waiting, so the reply is null and nothing thrown by
					// the receiver comes back here.
					mRemote.transact(TRANSACTION_onScanResultCallback, _data, _reply,
							FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

		}
	}
}
