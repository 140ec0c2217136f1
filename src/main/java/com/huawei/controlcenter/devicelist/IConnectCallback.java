package com.huawei.controlcenter.devicelist;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.controlcenter.devicelist.model.BasicDevice;

/**
 * Callback for reporting a device connecting or disconnecting. Each call carries one optional
 * BasicDevice.
 */
public interface IConnectCallback extends IInterface {
    void connect(BasicDevice basicDevice) throws RemoteException;

    void disconnect(BasicDevice basicDevice) throws RemoteException;

    public static abstract class Stub extends Binder implements IConnectCallback {
        private static final String DESCRIPTOR = "com.huawei.controlcenter.devicelist.IConnectCallback";
        static final int TRANSACTION_connect = 1;
        /**
         * These codes identify connect and disconnect on the wire. Proxy and stub must agree, or
         * the calls are swapped or rejected.
         */
        static final int TRANSACTION_disconnect = 2;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from this process is returned as is and skips parceling. A remote one gets a
         * proxy. A null binder gives null.
         */
        public static IConnectCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IConnectCallback) {
                return (IConnectCallback)iInterface;
            }
            return new ConnectCallbackProxy(iBinder);
        }

        public static IConnectCallback getDefaultImpl() {
            return ConnectCallbackProxy.defaultImpl;
        }

        /**
         * A default can be set once. A second or null argument returns false.
         */
        public static boolean setDefaultImpl(IConnectCallback iConnectCallback) {
            if (ConnectCallbackProxy.defaultImpl == null && iConnectCallback != null) {
                ConnectCallbackProxy.defaultImpl = iConnectCallback;
                return true;
            }
            return false;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int n, Parcel parcel, Parcel reply, int n2) throws RemoteException {
            // Code 1 (connect) is handled at the end and code 2 (disconnect) inside. The
            // interface-query code replies with the descriptor. Anything else goes to Binder.
            if (n != 1) {
                if (n != 2) {
                    if (n != 1598968902) {
                        return super.onTransact(n, parcel, reply, n2);
                    }
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                parcel.enforceInterface(DESCRIPTOR);
                // A leading 0 means the device was null. A nonzero value means a BasicDevice
                // follows, built by its CREATOR, which must read fields in the order writeToParcel
                // wrote them.
                BasicDevice basicDevice = parcel.readInt() != 0 ? BasicDevice.CREATOR.createFromParcel(parcel) : null;
                this.disconnect(basicDevice);
                reply.writeNoException();
                return true;
            }
            parcel.enforceInterface(DESCRIPTOR);
            BasicDevice basicDevice = parcel.readInt() != 0 ? BasicDevice.CREATOR.createFromParcel(parcel) : null;
            this.connect(basicDevice);
            reply.writeNoException();
            return true;
        }

        private static class ConnectCallbackProxy implements IConnectCallback {
            public static IConnectCallback defaultImpl;
            private IBinder remote;

            ConnectCallbackProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void connect(BasicDevice basicDevice) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The presence flag lets null cross the wire. A null device is sent as the
                    // token followed by a single 0 and no body.
                    if (basicDevice != null) {
                        data.writeInt(1);
                        basicDevice.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The default handles the call only if the remote did not handle the code and
                    // a default exists. In every other case the reply is checked for an exception.
                    if (!this.remote.transact(1, data, parcel, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().connect(basicDevice);
                        return;
                    }
                    parcel.readException();
                    return;
                }
                finally {
                    // The reply and data parcels are recycled however the method exits.
                    parcel.recycle();
                    data.recycle();
                }
            }

            @Override
            public void disconnect(BasicDevice basicDevice) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel parcel = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (basicDevice != null) {
                        data.writeInt(1);
                        basicDevice.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    if (!this.remote.transact(2, data, parcel, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().disconnect(basicDevice);
                        return;
                    }
                    parcel.readException();
                    return;
                }
                finally {
                    parcel.recycle();
                    data.recycle();
                }
            }
        }

    }

    /**
     * No-op implementation with no binder, suitable as the argument to setDefaultImpl.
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
