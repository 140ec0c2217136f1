package com.huawei.profile.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of the listener that hears the answer to IProfileServiceCall#putStreamData. IProfileServiceCall
 * only passes it as a binder; no code of the app calls or implements a callback of it, so it declares
 * none and has no transaction codes.
 */
public interface PutDeviceExListener extends IInterface {
    public static abstract class Stub extends Binder implements PutDeviceExListener {
        private static final String DESCRIPTOR = "com.huawei.profile.service.PutDeviceExListener";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object when the binder lives in this process. Any other binder is
         * wrapped in a proxy. A null binder gives null.
         */
        public static PutDeviceExListener asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface instanceof PutDeviceExListener) {
                return (PutDeviceExListener) localInterface;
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

        private static class Proxy implements PutDeviceExListener {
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

    public static class Default implements PutDeviceExListener {
        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
