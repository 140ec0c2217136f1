package com.huawei.controlcenter.featureability.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback of the FA SDK: the app tells the caller that the user picked a device to connect
 * or to disconnect. The caller's Stub receives it; the app holds the proxy.
 */
public interface IConnectCallback extends IInterface {
    /**
     * Asks the caller to connect to a device.
     *
     * @param deviceId   network id of the device
     * @param deviceType device type
     * @param deviceName device name
     * @throws RemoteException if the caller is gone
     */
    void connect(String deviceId, String deviceType, String deviceName) throws RemoteException;

    /**
     * Asks the caller to disconnect from a device.
     *
     * @param deviceId network id of the device
     * @throws RemoteException if the caller is gone
     */
    void disconnect(String deviceId) throws RemoteException;

    /**
     * Receiving side of the callback.
     */
    abstract class Stub extends Binder implements IConnectCallback {
        private static final String DESCRIPTOR = "com.huawei.controlcenter.featureability.sdk.IConnectCallback";

        static final int TRANSACTION_connect = 1;

        static final int TRANSACTION_disconnect = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object in this process, a proxy for a remote binder, null for null.
         *
         * @param binder binder
         * @return the callback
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
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_connect:
                    data.enforceInterface(DESCRIPTOR);
                    connect(data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_disconnect:
                    data.enforceInterface(DESCRIPTOR);
                    disconnect(data.readString());
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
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
            public void connect(String deviceId, String deviceType, String deviceName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(deviceId);
                    data.writeString(deviceType);
                    data.writeString(deviceName);
                    mRemote.transact(TRANSACTION_connect, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void disconnect(String deviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(deviceId);
                    mRemote.transact(TRANSACTION_disconnect, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Callback that does nothing.
     */
    class Default implements IConnectCallback {
        @Override
        public void connect(String deviceId, String deviceType, String deviceName) {
        }

        @Override
        public void disconnect(String deviceId) {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
