/*
 * Defines a one-method binder interface that carries an int dialog state across processes. Stub is
 * the receiving side: implementations subclass it, and onTransact reads the state and calls
 * onDialogStateChange. asInterface gives callers the local object when it lives in the same
 * process, otherwise a Proxy that writes the state into a Parcel and transacts it. A default
 * implementation set through setDefaultImpl is called when a transaction reports it was not
 * handled, and Default is a no-op implementation.
 */
package com.huawei.controlcenter.camera;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * CameraService callback interface for camera connect
 */
public interface ICameraDialogCallback extends IInterface {
    /**
     * Called when the dialog state changed.
     *
     * @param state Dialog state.
     */
    void onDialogStateChange(int state) throws RemoteException;
    /**
     *  local implement of the dialog callback
     */
    abstract class Stub extends Binder implements ICameraDialogCallback {
        /**
         * Interface descriptor.
         */
        private static final String DESCRIPTOR =
                "com.huawei.controlcenter.camera.ICameraDialogCallback";

        /**
         * Code for the single call; Proxy sends it and onTransact matches it, so both sides must
         * agree.
         */
        static final int TRANSACTION_onDialogStateChange = (IBinder.FIRST_CALL_TRANSACTION + 0);

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering the descriptor lets queryLocalInterface return this object, so
            // same-process callers skip the Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an ICameraDialogCallback interface,
         * generating a proxy if needed.
         */
        public static ICameraDialogCallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null) {
                if (iin instanceof ICameraDialogCallback) {
                    return (ICameraDialogCallback) iin;
                }
            }
            return new Proxy(obj);
        }

        /**
         * Retrieve the default implementation for this service
         */
        public static ICameraDialogCallback getDefaultImpl() {
            return Proxy.defaultImpl;
        }

        /**
         * Set the default implementation for this service
         */
        public static boolean setDefaultImpl(ICameraDialogCallback impl) {
            // Only the first non-null implementation is kept; later calls return false.
            if (Proxy.defaultImpl == null && impl != null) {
                Proxy.defaultImpl = impl;
                return true;
            }
            return false;
        }

        /**
         * Proxy interface for the remote server
         */
        private static class Proxy implements ICameraDialogCallback {
            private IBinder remote;
            /**
             * Default impl
             */
            public static ICameraDialogCallback defaultImpl;

            /**
             * Constructor for the remote proxy.
             *
             * @param remote remote binder
             */
            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onDialogStateChange(int state) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token is checked by enforceInterface in onTransact, and the
                    // token-then-int order must match the reads there.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(state);
                    // Flags 0 makes a two-way call that waits for the reply.
                    boolean status = remote.transact(Stub.TRANSACTION_onDialogStateChange,
                            data, reply, 0);
                    // False means the remote did not handle the code; the default implementation,
                    // if set, gets the call instead.
                    if (!status && getDefaultImpl() != null) {
                        getDefaultImpl().onDialogStateChange(state);
                        return;
                    }

                    // Rethrows an exception written by the remote side.
                    reply.readException();
                } finally {
                    // Recycled in finally so both parcels return to the pool even when the call
                    // throws.
                    reply.recycle();
                    data.recycle();
                }
            }

        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(descriptor);
                    return true;
                case TRANSACTION_onDialogStateChange:
                    data.enforceInterface(descriptor);
                    int state = data.readInt();
                    this.onDialogStateChange(state);
                    // Lets the Proxy's readException return normally.
                    reply.writeNoException();
                    break;
                default:
                    // Other codes go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
            return true;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    /**
     * No-op implementation that has no binder; usable as a fallback for setDefaultImpl.
     */
    class Default implements ICameraDialogCallback {
        public Default() {
            // empty constructor
        }

        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onDialogStateChange(int state) throws RemoteException {
            //nothing
        }
    }
}
