/*
 * Client side of a remote service with three calls: setting a parameter, reading one back and
 * subscribing a callback. asInterface chooses between the local object and a Proxy. Each Proxy
 * method writes the descriptor token and its arguments into a parcel, sends a numbered
 * transaction, and reads back an exception header and a result. subscribe also passes an
 * OnehopServiceCallback as a binder, so the remote side can later call onServiceEvent on it.
 */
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
         * Only setParameter has a named transaction code; subscribe uses 2 and getParameter uses 3
         * directly. All three must match the remote service's numbering.
         */
        static final int TRANSACTION_setParameter = 5;

        /**
         * Returns null for a null binder, the same-process object when one is registered under the
         * descriptor, and otherwise a Proxy wrapping the binder.
         */
        public static OnehopServiceInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.huawei.pcassistant.IOnehopServiceInterface");
            if (localInterface == null || !(localInterface instanceof OnehopServiceInterface)) {
                return new Proxy(binder);
            }
            return (OnehopServiceInterface) localInterface;
        }

        public static OnehopServiceInterface getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        private static class Proxy implements OnehopServiceInterface {
            /**
             * Used only when transact returns false; while it is null, the reply parcel is read as
             * usual.
             */
            public static OnehopServiceInterface sDefaultImpl;
            private IBinder mRemote;

            public IBinder asBinder() {
                return this.mRemote;
            }
            /**
             * Sends cmdType, cmdId and cmdValue in that order and returns the int the remote side
             * wrote after its exception header.
             */
            @Override
            public int setParameter(int cmdType, int cmdId, String cmdValue) throws RemoteException {
                // The data parcel carries the request and reply carries the answer. Both are
                // recycled in finally, even on exceptions.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(cmdType);
                    data.writeInt(cmdId);
                    data.writeString(cmdValue);
                    // When the remote side reports the transaction as unhandled and a default
                    // implementation exists, the same arguments are passed to that implementation
                    // instead.
                    if (this.mRemote.transact(TRANSACTION_setParameter, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().setParameter(cmdType, cmdId, cmdValue);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Returns the long the remote side writes. The callback travels as a strong binder
             * reference rather than as data.
             */
            @Override
            public long subscribe(String packageName, String serviceName, long serviceBits, OnehopServiceCallback onehopServiceCallback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeString(serviceName);
                    data.writeLong(serviceBits);
                    // A null callback is sent as a null binder, so the remote side receives no
                    // callback object.
                    IBinder callbackBinder = null;
                    if (onehopServiceCallback != null) {
                        callbackBinder = onehopServiceCallback.asBinder();
                    }
                    data.writeStrongBinder(callbackBinder);
                    if (this.mRemote.transact(2, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readLong();
                    }
                    return Stub.getDefaultImpl().subscribe(packageName, serviceName, serviceBits, onehopServiceCallback);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            /**
             * Uses the same argument layout as the first three fields of subscribe, without a
             * callback, and is sent as transaction 3.
             */
            @Override
            public long getParameter(String packageName, String serviceName, long serviceBits) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(packageName);
                    data.writeString(serviceName);
                    // serviceBits is a long, unlike setParameter's int cmdId, so it takes eight
                    // bytes on the wire.
                    data.writeLong(serviceBits);
                    if (this.mRemote.transact(3, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readLong();
                    }
                    return Stub.getDefaultImpl().getParameter(packageName, serviceName, serviceBits);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }
        }
    }

    int setParameter(int cmdType, int cmdId, String cmdValue) throws RemoteException;

    long getParameter(String packageName, String serviceName, long serviceBits) throws RemoteException;

    long subscribe(String packageName, String serviceName, long serviceBits, OnehopServiceCallback onehopServiceCallback) throws RemoteException;
}
