/*
 * Defines a Binder IPC callback that reports three login outcomes: a failure with a message, a
 * request to show a login dialog, and a silent sign-in success. Stub runs on the receiving side
 * and turns each incoming transaction code back into a call on the implementer. Proxy runs on the
 * calling side and packs each call into a Parcel sent through the remote IBinder. asInterface
 * chooses between the local object and a Proxy. A single static fallback implementation, set
 * through Stub.setDefaultImpl, receives a call when the remote does not handle its transaction
 * code. Default is a no-op implementation.
 */
package com.huawei.controlcenter.hmslogin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IHmsLoginCallback extends IInterface {
    
    void onLoginFailed(String errMsg) throws RemoteException;

    void onShowLoginDialog() throws RemoteException;

    void onSilentSignInSuccess() throws RemoteException;

    public abstract class Stub extends Binder implements IHmsLoginCallback {
        
        /**
         * Proxy writes this descriptor as the interface token of every call, and Stub checks it
         * with enforceInterface. Stub also returns it for INTERFACE_TRANSACTION, so both sides
         * must use exactly the same string.
         */
        private static final String DESCRIPTOR = "com.huawei.controlcenter.hmslogin.IHmsLoginCallback";
        
        /**
         * Proxy and Stub share these codes (1 to 3). Renumbering a code on only one side would
         * route calls to the wrong method.
         */
        static final int TRANSACTION_onLoginFailed = 3;
        
        static final int TRANSACTION_onShowLoginDialog = 2;
        
        static final int TRANSACTION_onSilentSignInSuccess = 1;

        public Stub() {
            // Registering this object under the descriptor lets queryLocalInterface find it in the
            // same process, so asInterface can return the object itself instead of wrapping it in
            // a Proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static IHmsLoginCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // If the binder lives in this process, the local object is returned and calls skip
            // parceling. Otherwise, including when the local interface has a different type, a
            // Proxy forwards the calls through the binder.
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof IHmsLoginCallback)) {
                return new Proxy(binder);
            }
            return (IHmsLoginCallback) localInterface;
        }

        public static IHmsLoginCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Only the first non-null implementation is accepted. A null argument, or any call after a
         * fallback is already set, returns false and leaves the current fallback unchanged.
         */
        public static boolean setDefaultImpl(IHmsLoginCallback impl) {
            if (Proxy.sDefaultImpl != null || impl == null) {
                return false;
            }
            Proxy.sDefaultImpl = impl;
            return true;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Code 1 maps to onSilentSignInSuccess, 2 to onShowLoginDialog and 3 to onLoginFailed.
            // INTERFACE_TRANSACTION replies with the descriptor, and any other code goes to
            // Binder's default handling. Each known code checks the token before reading arguments
            // and writes a no-exception header, which Proxy's readException consumes.
            if (code != TRANSACTION_onSilentSignInSuccess) {
                if (code == TRANSACTION_onShowLoginDialog) {
                    data.enforceInterface(DESCRIPTOR);
                    onShowLoginDialog();
                    reply.writeNoException();
                    return true;
                } else if (code == TRANSACTION_onLoginFailed) {
                    data.enforceInterface(DESCRIPTOR);
                    // The message is read right after the token, in the same order that
                    // Proxy.onLoginFailed wrote it.
                    onLoginFailed(data.readString());
                    reply.writeNoException();
                    return true;
                } else if (code != INTERFACE_TRANSACTION) {
                    return super.onTransact(code, data, reply, flags);
                } else {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
            } else {
                data.enforceInterface(DESCRIPTOR);
                onSilentSignInSuccess();
                reply.writeNoException();
                return true;
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IHmsLoginCallback {
            /**
             * Stub.getDefaultImpl and Stub.setDefaultImpl share this static fallback.
             */
            public static IHmsLoginCallback sDefaultImpl;

            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override // com.huawei.controlcenter.hmslogin.IHmsLoginCallback
            public void onLoginFailed(String errMsg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(errMsg);
                    // If transact returns true, or no fallback is set, readException reads the
                    // reply and rethrows any exception the remote recorded. Only when transact
                    // returns false and a fallback exists does the fallback receive the same
                    // message locally.
                    if (this.mRemote.transact(Stub.TRANSACTION_onLoginFailed, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().onLoginFailed(errMsg);
                    }
                } finally {
                    // Recycling in finally returns both Parcels to the pool even when transact or
                    // readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.controlcenter.hmslogin.IHmsLoginCallback
            public void onShowLoginDialog() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_onShowLoginDialog, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().onShowLoginDialog();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override // com.huawei.controlcenter.hmslogin.IHmsLoginCallback
            public void onSilentSignInSuccess() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(Stub.TRANSACTION_onSilentSignInSuccess, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                    } else {
                        Stub.getDefaultImpl().onSilentSignInSuccess();
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * A no-op implementation whose asBinder returns null, so it cannot be passed across a Binder.
     */
    public static class Default implements IHmsLoginCallback {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override // com.huawei.controlcenter.hmslogin.IHmsLoginCallback
        public void onLoginFailed(String errMsg) throws RemoteException {
        }

        @Override // com.huawei.controlcenter.hmslogin.IHmsLoginCallback
        public void onShowLoginDialog() throws RemoteException {
        }

        @Override // com.huawei.controlcenter.hmslogin.IHmsLoginCallback
        public void onSilentSignInSuccess() throws RemoteException {
        }
    }
}
