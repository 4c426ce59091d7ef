/*
 * Proxy, on the caller's side, writes the interface token and then each argument into a Parcel and
 * sends it with that method's transaction code. Stub.onTransact, on the service side, checks the
 * token, reads the arguments back in the same order, calls the implementation, and writes a
 * no-exception header followed by any result. The write order in Proxy and the read order in
 * onTransact must stay the same for every method. asInterface chooses between the local object and
 * a Proxy.
 */
package com.samsung.android.library.beaconmanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the beacon service: registers and unregisters the TV and scan callbacks.
 * Same layout as IBleProxyCallback and IBleProxyTvCallback.
 */
public interface IBleProxyService extends IInterface {
	public void registerTvCallback(IBleProxyTvCallback callback, int what) throws RemoteException;

	public void unregisterTvCallback(IBleProxyTvCallback callback) throws RemoteException;

	public void registerScanCallback(IBleProxyCallback callback, String packageName, String filter, String mask) throws RemoteException;

	public void unregisterScanCallback(IBleProxyCallback callback) throws RemoteException;

	public int getBeaconManagerVersion() throws RemoteException;

	public static abstract class Stub extends Binder implements IBleProxyService {
		private static final java.lang.String DESCRIPTOR = "com.samsung.android.library.beaconmanager.IBleProxyService";
		/**
		 * Both sides decode calls by these numbers, so reordering or renumbering them breaks any
		 * peer built with the old numbering.
		 */
		static final int TRANSACTION_registerTvCallback = IBinder.FIRST_CALL_TRANSACTION + 0;
		static final int TRANSACTION_unregisterTvCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
		static final int TRANSACTION_registerScanCallback = IBinder.FIRST_CALL_TRANSACTION + 2;
		static final int TRANSACTION_unregisterScanCallback = IBinder.FIRST_CALL_TRANSACTION + 3;
		static final int TRANSACTION_getBeaconManagerVersion = IBinder.FIRST_CALL_TRANSACTION + 4;

		public Stub() {
			// Registering under DESCRIPTOR lets queryLocalInterface in the same process find this
			// object.
			attachInterface(this, DESCRIPTOR);
		}

		public static IBleProxyService asInterface(IBinder obj) {
			if (obj == null) {
				return null;
			} else {
				// In the same process the Stub itself is returned and calls become plain method
				// calls with no parceling; across processes a Proxy wraps the remote binder.
				android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
				if (iin != null && iin instanceof IBleProxyService) {
					return (IBleProxyService) iin;
				} else {
					return new IBleProxyService.Stub.Proxy(obj);
				}
			}
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
			switch (code) {
				// This case answers a peer's query for the interface name.
				case INTERFACE_TRANSACTION:
				{
					reply.writeString(DESCRIPTOR);
					break;
				}
				case TRANSACTION_registerTvCallback:
				{
					// enforceInterface reads the token written by writeInterfaceToken and throws a
					// SecurityException when it names another interface.
					data.enforceInterface(DESCRIPTOR);
					IBleProxyTvCallback _callback = IBleProxyTvCallback.Stub.asInterface(data.readStrongBinder());
					// The int is read after the binder because the proxy writes them in that
					// order.
					this.registerTvCallback(_callback, data.readInt());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_unregisterTvCallback:
				{
					data.enforceInterface(DESCRIPTOR);
					this.unregisterTvCallback(IBleProxyTvCallback.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					break;
				}
				case TRANSACTION_registerScanCallback:
				{
					data.enforceInterface(DESCRIPTOR);
					IBleProxyCallback _callback = IBleProxyCallback.Stub.asInterface(data.readStrongBinder());
					String _packageName = data.readString();
					String _filter = data.readString();
					// The three strings come in the order packageName, filter, mask; mask is read
					// last because Java evaluates arguments left to right.
					this.registerScanCallback(_callback, _packageName, _filter, data.readString());
					reply.writeNoException();
					break;
				}
				case TRANSACTION_unregisterScanCallback:
				{
					data.enforceInterface(DESCRIPTOR);
					this.unregisterScanCallback(IBleProxyCallback.Stub.asInterface(data.readStrongBinder()));
					reply.writeNoException();
					break;
				}
				case TRANSACTION_getBeaconManagerVersion:
				{
					data.enforceInterface(DESCRIPTOR);
					int _result = this.getBeaconManagerVersion();
					reply.writeNoException();
					// The no-exception header must come before the result, since the proxy calls
					// readException before readInt.
					reply.writeInt(_result);
					break;
				}
				default:
				{
					// Codes not handled above are passed on to Binder's own handling.
					return super.onTransact(code, data, reply, flags);
				}
			}
			// Returning true reports the transaction as handled.
			return true;
		}

		private static class Proxy implements IBleProxyService {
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

			public void registerTvCallback(IBleProxyTvCallback callback, int what) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null callback goes across as a null binder, which Stub.asInterface on the
					// other side turns back into null.
					_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					_data.writeInt(what);
					// Flag 0 makes this a synchronous call that waits for the service's reply.
					mRemote.transact(TRANSACTION_registerTvCallback, _data, _reply, 0);
					// readException rethrows, on the caller's side, an exception that the service
					// wrote into the reply.
					_reply.readException();
				} finally {
					// Both parcels go back to the pool even when transact throws a
					// RemoteException.
					_reply.recycle();
					_data.recycle();
				}
			}

			public void unregisterTvCallback(IBleProxyTvCallback callback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					mRemote.transact(TRANSACTION_unregisterTvCallback, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void registerScanCallback(IBleProxyCallback callback, String packageName, String filter, String mask) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					_data.writeString(packageName);
					_data.writeString(filter);
					_data.writeString(mask);
					mRemote.transact(TRANSACTION_registerScanCallback, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public void unregisterScanCallback(IBleProxyCallback callback) throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder(callback != null ? callback.asBinder() : null);
					mRemote.transact(TRANSACTION_unregisterScanCallback, _data, _reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			public int getBeaconManagerVersion() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(TRANSACTION_getBeaconManagerVersion, _data, _reply, 0);
					_reply.readException();
					// The int is copied out before finally recycles the reply, so the value
					// returned stays valid.
					return _reply.readInt();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}
		}
	}
}
