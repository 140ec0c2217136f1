/*
 * Defines a binder callback that tells the receiving side a device was connected or disconnected,
 * each call carrying an optional BasicDevice. The proxy writes the device behind a presence flag
 * and sends code 1 for connect or code 2 for disconnect. The Stub's onTransact reads the flag,
 * rebuilds the device with BasicDevice.CREATOR when it is present, and dispatches to the matching
 * method. Both sides must agree on the codes, the descriptor and the flag-then-fields layout. A
 * static default implementation, set once and shared by all proxies, takes over a call only when
 * the remote reports the code as unhandled.
 */
package com.huawei.controlcenter.devicelist;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.controlcenter.devicelist.model.BasicDevice;

public interface IConnectCallback extends IInterface {
    void connect(BasicDevice basicDevice) throws RemoteException;

    void disconnect(BasicDevice basicDevice) throws RemoteException;

    public static abstract class Stub extends Binder implements IConnectCallback {
        private static final String DESCRIPTOR = "com.huawei.controlcenter.devicelist.IConnectCallback";
        /**
         * These codes are part of the wire contract. A peer built with different numbers would
         * route connect and disconnect to the wrong method, or to super.onTransact.
         */
        static final int TRANSACTION_connect = 1;
        static final int TRANSACTION_disconnect = 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IConnectCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Inside the same process this yields the local Stub, so the device object is passed
            // directly rather than parceled.
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface != null && localInterface instanceof IConnectCallback) {
                return (IConnectCallback)localInterface;
            }
            return new ConnectCallbackProxy(binder);
        }

        public static IConnectCallback getDefaultImpl() {
            return ConnectCallbackProxy.defaultImpl;
        }

        public static boolean setDefaultImpl(IConnectCallback impl) {
            // The first non-null implementation wins, and later attempts return false.
            if (ConnectCallbackProxy.defaultImpl == null && impl != null) {
                ConnectCallbackProxy.defaultImpl = impl;
                return true;
            }
            return false;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Codes are tested one at a time. Code 1 falls through to the connect handling at the
            // end, code 2 goes to disconnect, the interface query returns the descriptor, and
            // anything else goes to Binder.
            if (code != TRANSACTION_connect) {
                if (code != TRANSACTION_disconnect) {
                    if (code != INTERFACE_TRANSACTION) {
                        return super.onTransact(code, data, reply, flags);
                    }
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                data.enforceInterface(DESCRIPTOR);
                // A flag of 0 means the caller passed null, so disconnect receives null and no
                // device bytes are read.
                BasicDevice basicDevice = data.readInt() != 0 ? BasicDevice.CREATOR.createFromParcel(data) : null;
                this.disconnect(basicDevice);
                reply.writeNoException();
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            BasicDevice basicDevice = data.readInt() != 0 ? BasicDevice.CREATOR.createFromParcel(data) : null;
            this.connect(basicDevice);
            reply.writeNoException();
            return true;
        }

        private static class ConnectCallbackProxy implements IConnectCallback {
            public static IConnectCallback defaultImpl;
            private IBinder remote;

            ConnectCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void connect(BasicDevice basicDevice) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // For example, a non-null device produces the token, 1, then the device's own
                    // fields. A null device produces the token and 0 with nothing after it, which
                    // the Stub mirrors when reading.
                    if (basicDevice != null) {
                        data.writeInt(1);
                        basicDevice.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // A false result means the remote did not handle the code, and the shared
                    // default then receives the same device in this process. Otherwise
                    // readException rethrows anything the Stub wrote into its reply.
                    if (!this.remote.transact(Stub.TRANSACTION_connect, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().connect(basicDevice);
                        return;
                    }
                    reply.readException();
                    return;
                }
                finally {
                    // Both parcels are recycled on every exit, including the default path and
                    // exceptions, and must not be touched afterwards.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void disconnect(BasicDevice basicDevice) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (basicDevice != null) {
                        data.writeInt(1);
                        basicDevice.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.remote.transact(Stub.TRANSACTION_disconnect, data, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().disconnect(basicDevice);
                        return;
                    }
                    reply.readException();
                    return;
                }
                finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

    }

    /**
     * Ignores both events and exposes no binder.
     */
    public static class Default implements IConnectCallback {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void connect(BasicDevice basicDevice) throws RemoteException {
        }

        @Override
        public void disconnect(BasicDevice basicDevice) throws RemoteException {
        }
    }

}
