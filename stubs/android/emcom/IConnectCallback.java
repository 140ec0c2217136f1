/*
 * Stand-in for the phone framework's android.emcom.IConnectCallback, the binder callback through which
 * the connection-state service asks the owner of a device connection to end it; part of the device's
 * system image and not served by any registry. Written by hand like the app's own binder interfaces.
 */
package android.emcom;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Asked to end the connection to a device.
 */
public interface IConnectCallback extends IInterface {
    /**
     * Ends the connection of the given type to the device.
     */
    void disconnectDevice(String deviceId, String connectType) throws RemoteException;

    /**
     * Receiving side of the callback.
     */
    abstract class Stub extends Binder implements IConnectCallback {
        static final String DESCRIPTOR = "android.emcom.IConnectCallback";

        static final int TRANSACTION_disconnectDevice = IBinder.FIRST_CALL_TRANSACTION;

        /**
         * Creates the callback and attaches it to its binder.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local callback when the binder lives in this process, else a proxy to it.
         */
        public static IConnectCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IConnectCallback) {
                return (IConnectCallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code != TRANSACTION_disconnectDevice) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            String deviceId = data.readString();
            String connectType = data.readString();
            disconnectDevice(deviceId, connectType);
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IConnectCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void disconnectDevice(String deviceId, String connectType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(deviceId);
                    data.writeString(connectType);
                    mRemote.transact(TRANSACTION_disconnectDevice, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
