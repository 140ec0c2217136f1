package com.huawei.controlcenter.continuity;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback of the disconnect-all channel: the result of disconnecting all devices.
 */
public interface IDisconnectDeviceCallback extends IInterface {
    /**
     * Called when disconnecting all devices has ended.
     *
     * @param result result code, 0 for success
     * @throws RemoteException on a binder failure
     */
    void onDeviceDisconnectDone(int result) throws RemoteException;

    /**
     * Receiving side of the callback.
     */
    abstract class Stub extends Binder implements IDisconnectDeviceCallback {
        private static final String DESCRIPTOR = "com.huawei.controlcenter.continuity.IDisconnectDeviceCallback";

        static final int TRANSACTION_onDeviceDisconnectDone = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object in this process, a proxy for a remote binder, null for null.
         *
         * @param binder binder
         * @return the callback
         */
        public static IDisconnectDeviceCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDisconnectDeviceCallback) {
                return (IDisconnectDeviceCallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code != TRANSACTION_onDeviceDisconnectDone) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            onDeviceDisconnectDone(data.readInt());
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IDisconnectDeviceCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onDeviceDisconnectDone(int result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(result);
                    mRemote.transact(TRANSACTION_onDeviceDisconnectDone, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Callback that ignores the result.
     */
    class Default implements IDisconnectDeviceCallback {
        @Override
        public void onDeviceDisconnectDone(int result) {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
