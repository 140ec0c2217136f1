/*
 * Defines a one-method binder callback that carries a single boolean authorization result across
 * processes. It has a Stub for the receiving side, a proxy for the calling side and a no-op
 * Default. A caller wraps a binder with Stub.asInterface. Calling onAuthResult on the proxy writes
 * the flag as an int and transacts code 1, and the Stub's onTransact reads it back and calls the
 * local implementation. A static default implementation can be set once, is shared by every proxy,
 * and takes the call only when the remote transaction reports it was not handled.
 */
package com.huawei.controlcenter.devicelist;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IAuthCallback extends IInterface {
    void onAuthResult(boolean result) throws RemoteException;

    public static abstract class Stub extends Binder implements IAuthCallback {
        private static final String DESCRIPTOR = "com.huawei.controlcenter.devicelist.IAuthCallback";
        static final int TRANSACTION_onAuthResult = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IAuthCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A binder that lives in this process returns its own Stub here, so calls go straight
            // to the object without parceling. A binder from another process gets wrapped in a
            // proxy instead.
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface != null && localInterface instanceof IAuthCallback) {
                return (IAuthCallback) localInterface;
            }
            return new AuthCallbackProxy(binder);
        }

        public static IAuthCallback getDefaultImpl() {
            return AuthCallbackProxy.defaultImpl;
        }

        public static boolean setDefaultImpl(IAuthCallback impl) {
            // Only the first non-null implementation is kept. Later calls return false and leave
            // the stored default unchanged.
            if (AuthCallbackProxy.defaultImpl == null && impl != null) {
                AuthCallbackProxy.defaultImpl = impl;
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
            // Code 1 is the only method call. The interface query is answered with the descriptor,
            // and any other code goes to Binder's own handling.
            if (code != TRANSACTION_onAuthResult) {
                if (code != INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString(DESCRIPTOR);
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            // The proxy writes true as 1 and false as 0, and any nonzero value is read as true.
            // For example, onAuthResult(true) sends 1, which arrives here as true.
            boolean result = data.readInt() != 0;
            this.onAuthResult(result);
            reply.writeNoException();
            return true;
        }

        private static class AuthCallbackProxy implements IAuthCallback {
            public static IAuthCallback defaultImpl;
            private IBinder remote;

            AuthCallbackProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onAuthResult(boolean result) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(result ? 1 : 0);
                    // When the transaction was handled, or no default is set, readException
                    // rethrows any exception the receiving Stub wrote. A default is used only when
                    // the remote left the code unhandled.
                    if (this.remote.transact(Stub.TRANSACTION_onAuthResult, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().onAuthResult(result);
                    return;
                } finally {
                    // Both parcels go back to the pool on every exit path, including thrown
                    // exceptions.
                    reply.recycle();
                    data.recycle();
                }
            }
        }

    }

    /**
     * Ignores the result and exposes no binder.
     */
    public static class Default implements IAuthCallback {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onAuthResult(boolean result) throws RemoteException {
        }
    }

}
