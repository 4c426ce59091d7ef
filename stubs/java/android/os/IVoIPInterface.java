/*
 * Stand-in for the phone maker's platform binder interface android.os.IVoIPInterface, served by
 * the system's "voip" service (ServiceManager). It has the AIDL shape: Stub, Proxy and one
 * transaction code for each call the app makes. On this host no "voip" service is registered
 * unless a run adds one with ShadowServiceManager.addBinderService.
 */
package android.os;

public interface IVoIPInterface extends IInterface {
    boolean isVoIPIdle() throws RemoteException;

    boolean isVoIPDialing() throws RemoteException;

    boolean isVoIPActivated() throws RemoteException;

    boolean getVoIPInCallAlert() throws RemoteException;

    abstract class Stub extends Binder implements IVoIPInterface {
        private static final String DESCRIPTOR = "android.os.IVoIPInterface";
        static final int TRANSACTION_isVoIPIdle = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_isVoIPDialing = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_isVoIPActivated = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getVoIPInCallAlert = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVoIPInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin instanceof IVoIPInterface) {
                return (IVoIPInterface) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            boolean result;
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_isVoIPIdle:
                    data.enforceInterface(DESCRIPTOR);
                    result = isVoIPIdle();
                    break;
                case TRANSACTION_isVoIPDialing:
                    data.enforceInterface(DESCRIPTOR);
                    result = isVoIPDialing();
                    break;
                case TRANSACTION_isVoIPActivated:
                    data.enforceInterface(DESCRIPTOR);
                    result = isVoIPActivated();
                    break;
                case TRANSACTION_getVoIPInCallAlert:
                    data.enforceInterface(DESCRIPTOR);
                    result = getVoIPInCallAlert();
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            reply.writeNoException();
            reply.writeInt(result ? 1 : 0);
            return true;
        }

        private static class Proxy implements IVoIPInterface {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private boolean call(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean isVoIPIdle() throws RemoteException {
                return call(TRANSACTION_isVoIPIdle);
            }

            @Override
            public boolean isVoIPDialing() throws RemoteException {
                return call(TRANSACTION_isVoIPDialing);
            }

            @Override
            public boolean isVoIPActivated() throws RemoteException {
                return call(TRANSACTION_isVoIPActivated);
            }

            @Override
            public boolean getVoIPInCallAlert() throws RemoteException {
                return call(TRANSACTION_getVoIPInCallAlert);
            }
        }
    }
}
