package app.onehop.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OnehopServiceInterface extends IInterface {
    public static abstract class Stub extends Binder implements OnehopServiceInterface {
        private static final String DESCRIPTOR = "com.huawei.pcassistant.IOnehopServiceInterface";
        /**
         * Only setParameter has a named code. subscribe uses 2 and getParameter uses 3, and every
         * code must match the remote stub.
         */
        static final int TRANSACTION_setParameter = 5;

        /**
         * A null binder gives null. A local object of this type is returned directly; otherwise
         * calls go through a Proxy.
         */
        public static OnehopServiceInterface asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.huawei.pcassistant.IOnehopServiceInterface");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof OnehopServiceInterface)) {
                return new Proxy(iBinder);
            }
            return (OnehopServiceInterface) queryLocalInterface;
        }

        public static OnehopServiceInterface getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements OnehopServiceInterface {
            /**
             * This is the fallback for codes the remote does not handle. It is shared by all
             * proxies and stays null unless assigned.
             */
            public static OnehopServiceInterface sDefaultImpl;
            private IBinder mRemote;

            public IBinder asBinder() {
                return this.mRemote;
            }
            @Override
            public int setParameter(int cmdType, int cmdId, String cmdValue) throws RemoteException {
                // The parcel named writeString carries the request and resp carries the reply.
                // Both are recycled in finally, even on exceptions.
                Parcel writeString = Parcel.obtain();
                Parcel resp = Parcel.obtain();
                try {
                    writeString.writeInterfaceToken(DESCRIPTOR);
                    writeString.writeInt(cmdType);
                    writeString.writeInt(cmdId);
                    writeString.writeString(cmdValue);
                    // Transaction 5 carries two ints and then the string, in exactly this order.
                    if (this.mRemote.transact(TRANSACTION_setParameter, writeString, resp, 0) || Stub.getDefaultImpl() == null) {
                        resp.readException();
                        return resp.readInt();
                    }
                    return Stub.getDefaultImpl().setParameter(cmdType, cmdId, cmdValue);
                } finally {
                    resp.recycle();
                    writeString.recycle();
                }
            }

            @Override
            public long subscribe(String requestOneHopDataType, String oneHopDataTypeName, long timestamp, OnehopServiceCallback onehopServiceCallback) throws RemoteException {
                Parcel writeString = Parcel.obtain();
                Parcel resp = Parcel.obtain();
                try {
                    writeString.writeInterfaceToken(DESCRIPTOR);
                    writeString.writeString(requestOneHopDataType);
                    writeString.writeString(oneHopDataTypeName);
                    writeString.writeLong(timestamp);
                    // A null callback is sent as a null binder, so the call still goes through and
                    // the remote side gets no listener.
                    IBinder iBinder = null;
                    if (onehopServiceCallback != null) {
                        iBinder = onehopServiceCallback.asBinder();
                    }
                    // The callback travels as a binder object, so the remote side calls back into
                    // this process through its Stub.
                    writeString.writeStrongBinder(iBinder);
                    if (this.mRemote.transact(2, writeString, resp, 0) || Stub.getDefaultImpl() == null) {
                        resp.readException();
                        // The long result is read only after any remote exception has been
                        // rethrown.
                        return resp.readLong();
                    }
                    // The default implementation receives the callback object itself rather than
                    // its binder.
                    return Stub.getDefaultImpl().subscribe(requestOneHopDataType, oneHopDataTypeName, timestamp, onehopServiceCallback);
                } finally {
                    resp.recycle();
                    writeString.recycle();
                }
            }

            @Override
            public long getParameter(String cmdType, String paramName, long cmdId) throws RemoteException {
                Parcel writeString = Parcel.obtain();
                Parcel resp = Parcel.obtain();
                try {
                    writeString.writeInterfaceToken(DESCRIPTOR);
                    writeString.writeString(cmdType);
                    writeString.writeString(paramName);
                    // cmdId is a long here, unlike setParameter's int, so it takes eight bytes on
                    // the wire.
                    writeString.writeLong(cmdId);
                    if (this.mRemote.transact(3, writeString, resp, 0) || Stub.getDefaultImpl() == null) {
                        resp.readException();
                        return resp.readLong();
                    }
                    return Stub.getDefaultImpl().getParameter(cmdType, paramName, cmdId);
                } finally {
                    resp.recycle();
                    writeString.recycle();
                }
            }

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }
        }
    }

    int setParameter(int cmdType, int cmdId, String cmdValue) throws RemoteException;

    long getParameter(String cmdType, String paramName, long cmdId) throws RemoteException;

    long subscribe(String requestOneHopDataType, String oneHopDataTypeName, long timestamp, OnehopServiceCallback onehopServiceCallback) throws RemoteException;
}
