/*
 * Stand-in for the Bluetooth accessory service's binder interface (used by app.bt.sdk.SdkHelper); the
 * service is the stand-in com.huawei.iconnect.ConnectService.
 */
package app.connect.accessory;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

/**
 * Binder interface of the Bluetooth accessory service.
 */
public interface AccessoryDevice extends IInterface {
    /**
     * Sends a request; returns the answer bundle.
     */
    Bundle request(String method, Bundle params) throws RemoteException;

    /**
     * Sends a control command (1 connect, 2 disconnect) moving the headset to or from the device;
     * returns 0 on success.
     */
    int sendCtrlCmd(String deviceMac, String headsetMac, int cmdType) throws RemoteException;

    /**
     * Receiving side of the interface.
     */
    abstract class Stub extends Binder implements AccessoryDevice {
        private static final String DESCRIPTOR = "app.connect.accessory.AccessoryDevice";

        static final int TRANSACTION_request = 1;

        static final int TRANSACTION_sendCtrlCmd = 2;

        /**
         * Attaches this object as the local interface of its binder.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object for a binder of this process, else a proxy; null for null.
         */
        public static AccessoryDevice asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof AccessoryDevice) {
                return (AccessoryDevice) local;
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
                case TRANSACTION_request: {
                    data.enforceInterface(DESCRIPTOR);
                    String method = data.readString();
                    Bundle params = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                    Bundle result = this.request(method, params);
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_sendCtrlCmd: {
                    data.enforceInterface(DESCRIPTOR);
                    String deviceId = data.readString();
                    String command = data.readString();
                    int value = data.readInt();
                    int result = this.sendCtrlCmd(deviceId, command, value);
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements AccessoryDevice {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public Bundle request(String method, Bundle params) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(method);
                    if (params != null) {
                        data.writeInt(1);
                        params.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_request, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int sendCtrlCmd(String deviceId, String command, int value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(deviceId);
                    data.writeString(command);
                    data.writeInt(value);
                    mRemote.transact(TRANSACTION_sendCtrlCmd, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
