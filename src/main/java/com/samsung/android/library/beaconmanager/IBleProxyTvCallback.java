/*
 * Binder interface delivering a Tv object across processes, built like the scan callback. Proxy
 * parcels the Tv into a one-way call, and Stub.onTransact rebuilds it and calls
 * onScanRegisteredTv. Tv must read back exactly what its writeToParcel writes.
 */
package com.samsung.android.library.beaconmanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBleProxyTvCallback extends IInterface {
	public void onScanRegisteredTv(Tv tv) throws RemoteException;

	public static abstract class Stub extends Binder implements IBleProxyTvCallback {
		private static final java.lang.String DESCRIPTOR = "com.samsung.android.library.beaconmanager.IBleProxyTvCallback";
		static final int TRANSACTION_onScanRegisteredTv = IBinder.FIRST_CALL_TRANSACTION + 0;

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Same-process binders get the local Stub directly; remote ones get a Proxy.
		 */
		public static IBleProxyTvCallback asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			} else {
				android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
				if (iin != null && iin instanceof IBleProxyTvCallback) {
					return (IBleProxyTvCallback) iin;
				} else {
					return new IBleProxyTvCallback.Stub.Proxy(obj);
				}
			}
		}

		@Override
		public IBinder asBinder() {
			return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            Tv _Tv;
            switch (code) {
                // Answers the framework's descriptor query and does nothing else.
                case INTERFACE_TRANSACTION:
                {
                    reply.writeString(DESCRIPTOR);
                    break;
                }
                case TRANSACTION_onScanRegisteredTv:
                {
                    data.enforceInterface(DESCRIPTOR);
                    // A leading 0 means null; otherwise Tv.CREATOR reads the fields that Proxy
                    // wrote after its 1.
                    if (data.readInt() != 0) {
                        _Tv = Tv.CREATOR.createFromParcel(data);
                    } else {
                        _Tv = null;
                    }
                    this.onScanRegisteredTv(_Tv);
                    break;
                }
                default:
                {
                    // Any other code goes to Binder's default handling, which returns false for
                    // codes it does not know.
                    return super.onTransact(code, data, reply, flags);
                }
            }
            return true;
        }

		private static class Proxy implements IBleProxyTvCallback {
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

			public void onScanRegisteredTv(Tv tv) throws RemoteException {
				Parcel _data = Parcel.obtain();
				// The reply stays null because FLAG_ONEWAY needs none; the data parcel is recycled
				// in finally even if transact throws.
				Parcel _reply = null;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					if (tv!=null) {
						_data.writeInt(1);
						tv.writeToParcel(_data,0);
					} else {
						_data.writeInt(0);
					}
					mRemote.transact(TRANSACTION_onScanRegisteredTv, _data, _reply,FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}

		}
	}
}
