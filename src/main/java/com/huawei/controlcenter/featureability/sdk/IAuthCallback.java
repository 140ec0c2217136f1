package com.huawei.controlcenter.featureability.sdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder contract of the FA SDK that carries one boolean authentication outcome to the caller. It
 * has the shape of devicelist.IAuthCallback under its own descriptor. Stub receives
 * the call and the inner proxy sends it.
 */
public interface IAuthCallback extends IInterface {
    void onAuthResult(boolean result) throws RemoteException;

    public static abstract class Stub extends Binder implements IAuthCallback {
        private static final String DESCRIPTOR = "com.huawei.controlcenter.featureability.sdk.IAuthCallback";
        /**
         * The code 1 is how this call is identified on the wire. The proxy and the stub must both
         * use it, or onAuthResult never arrives.
         */
        static final int TRANSACTION_onAuthResult = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object when the binder lives in this process, so nothing is parceled.
         * Any other binder is wrapped in a proxy. A null binder gives null.
         */
        public static IAuthCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IAuthCallback) {
                return (IAuthCallback) iInterface;
            }
            return new AuthCallbackProxy(iBinder);
        }

        public static IAuthCallback getDefaultImpl() {
            return AuthCallbackProxy.defaultImpl;
        }

        /**
         * Only the first non-null default is stored. Later calls return false and leave it
         * unchanged.
         */
        public static boolean setDefaultImpl(IAuthCallback iAuthCallback) {
            if (AuthCallbackProxy.defaultImpl == null && iAuthCallback != null) {
                AuthCallbackProxy.defaultImpl = iAuthCallback;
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
            if (n != 1) {
                // Codes other than 1 and this one go to Binder's own handling. This one is
                // answered with just the descriptor string.
                if (n != 1598968902) {
                    return super.onTransact(n, parcel, reply, n2);
                }
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Rejects a parcel whose interface token is not this descriptor before any argument is
            // read.
            parcel.enforceInterface(DESCRIPTOR);
            // Any nonzero int means true. The proxy only ever writes 1 or 0.
            boolean result = parcel.readInt() != 0;
            this.onAuthResult(result);
            reply.writeNoException();
            return true;
        }

        private static class AuthCallbackProxy implements IAuthCallback {
            public static IAuthCallback defaultImpl;
            private IBinder remote;

            AuthCallbackProxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onAuthResult(boolean result) throws RemoteException {
                Parcel parcel = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    parcel.writeInterfaceToken(Stub.DESCRIPTOR);
                    parcel.writeInt(result ? 1 : 0);
                    // The default is used only when transact reports the call unhandled and a
                    // default is set. Otherwise readException rethrows any exception the remote
                    // side wrote.
                    if (this.remote.transact(1, parcel, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().onAuthResult(result);
                    return;
                } finally {
                    reply.recycle();
                    parcel.recycle();
                }
            }
        }

    }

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
