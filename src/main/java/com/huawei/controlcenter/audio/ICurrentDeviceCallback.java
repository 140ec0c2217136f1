/*
 * Binder interface through which the current AudioDevice is pushed to a callback, possibly in
 * another process. Stub decodes incoming transactions and calls notifyCurrentDevice on the
 * implementation, while Proxy encodes calls into a Parcel and sends them over the remote binder.
 * The Parcel holds the interface token, then an int flag (1 if a device follows, 0 for null), then
 * the device. If a transaction is not handled, Proxy hands the call to a static default
 * implementation when one has been set.
 */
package com.huawei.controlcenter.audio;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.controlcenter.audio.model.AudioDevice;

public interface ICurrentDeviceCallback extends IInterface {
    void notifyCurrentDevice(AudioDevice audioDevice) throws RemoteException;

    public static abstract class Stub extends Binder implements ICurrentDeviceCallback {
        private static final String DESCRIPTOR = "com.huawei.controlcenter.audio.ICurrentDeviceCallback";

        /**
         * Both Proxy and onTransact use this code, so the two ends must agree on it.
         */
        static final int TRANSACTION_notifyCurrentDevice = 1;

        public Stub() {
            // Registering the descriptor makes queryLocalInterface return this object inside the
            // same process.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * null gives null; a binder in the same process is returned as-is; any other binder is
         * wrapped in a Proxy.
         */
        public static ICurrentDeviceCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface localInterface = obj.queryLocalInterface(DESCRIPTOR);
            if ((localInterface != null) && (localInterface instanceof ICurrentDeviceCallback)) {
                return (ICurrentDeviceCallback) localInterface;
            }
            return new Proxy(obj);
        }

        public static ICurrentDeviceCallback getDefaultImpl() {
            return Proxy.defaultImpl;
        }

        /**
         * Can be set only once, with a non-null value; any later call returns false and keeps the
         * first one.
         */
        public static boolean setDefaultImpl(ICurrentDeviceCallback impl) {
            if ((Proxy.defaultImpl == null) && (impl != null)) {
                Proxy.defaultImpl = impl;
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
            // INTERFACE_TRANSACTION is answered with the descriptor; unknown codes go to Binder's
            // default handling.
            if (code != INTERFACE_TRANSACTION) {
                if (code != TRANSACTION_notifyCurrentDevice) {
                    return super.onTransact(code, data, reply, flags);
                }
                data.enforceInterface(DESCRIPTOR);
                // A flag of 0 passes null; any other value reads an AudioDevice from the parcel.
                notifyCurrentDevice(data.readInt() != 0 ? AudioDevice.CREATOR.createFromParcel(data) : null);
                reply.writeNoException();
                return true;
            }
            reply.writeString(DESCRIPTOR);
            return true;
        }

        private static class Proxy implements ICurrentDeviceCallback {
            /**
             * Shared by all Proxy instances and set through Stub.setDefaultImpl.
             */
            public static ICurrentDeviceCallback defaultImpl;

            private IBinder remote;

            Proxy(IBinder remoteObj) {
                remote = remoteObj;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void notifyCurrentDevice(AudioDevice device) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (device != null) {
                        data.writeInt(1);
                        device.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 make this a two-way call, so it waits for the reply.
                    boolean status = remote.transact(TRANSACTION_notifyCurrentDevice, data, reply, 0);
                    // When transact returns false, the default implementation handles the call,
                    // and the reply is not read; otherwise readException rethrows any exception
                    // written by the remote side.
                    if (!status && (getDefaultImpl() != null)) {
                        getDefaultImpl().notifyCurrentDevice(device);
                        return;
                    }
                    reply.readException();
                } finally {
                    // The finally block recycles both parcels on every path, including the early
                    // return.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation whose asBinder returns null.
     */
    class Default implements ICurrentDeviceCallback {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void notifyCurrentDevice(AudioDevice device) throws RemoteException {
        }
    }
}
