package com.huawei.profile.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of the listener that hears the answer to IProfileServiceCall#getDeviceInfoEx. IProfileServiceCall
 * only passes it as a binder; no code of the app calls or implements a callback of it, so it declares
 * none and has no transaction codes.
 */
public interface GetDeviceInfoListenerEx extends IInterface {
    public static abstract class Stub extends Binder implements GetDeviceInfoListenerEx {
        private static final String DESCRIPTOR = "com.huawei.profile.service.GetDeviceInfoListenerEx";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object when the binder lives in this process. Any other binder is
         * wrapped in a proxy. A null binder gives null.
         */
        public static GetDeviceInfoListenerEx asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface instanceof GetDeviceInfoListenerEx) {
                return (GetDeviceInfoListenerEx) localInterface;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Only the interface query is answered; every other code goes to Binder's handling.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements GetDeviceInfoListenerEx {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }
        }
    }

    public static class Default implements GetDeviceInfoListenerEx {
        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
