package com.huawei.controlcenter.hmslogin;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback interface over Binder for a login flow. Stub receives calls from the remote side and
 * Proxy sends them to it. The transaction codes in Stub and Proxy must stay paired.
 */
public interface IHmsLoginCallback extends IInterface {
    
    void onLoginFailed(String errMsg) throws RemoteException;

    void onShowLoginDialog() throws RemoteException;

    void onSilentSignInSuccess() throws RemoteException;

    public abstract class Stub extends Binder implements IHmsLoginCallback {
        
        private static final String DESCRIPTOR = "com.huawei.controlcenter.hmslogin.IHmsLoginCallback";
        
        /**
         * These codes go over the wire. Renumbering one side without the other sends a call to the
         * wrong method.
         */
        static final int TRANSACTION_onLoginFailed = 3;
        
        static final int TRANSACTION_onShowLoginDialog = 2;
        
        static final int TRANSACTION_onSilentSignInSuccess = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * In the same process the local object is returned directly. Otherwise each call crosses
         * the binder through a new Proxy. A null binder gives null.
         */
        public static IHmsLoginCallback asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof IHmsLoginCallback)) {
                return new Proxy(iBinder);
            }
            return (IHmsLoginCallback) queryLocalInterface;
        }

        public static IHmsLoginCallback getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        /**
         * Only the first non-null implementation is kept. Later calls return false and change
         * nothing.
         */
        public static boolean setDefaultImpl(IHmsLoginCallback iHmsLoginCallback) {
            if (Proxy.sDefaultImpl != null || iHmsLoginCallback == null) {
                return false;
            }
            Proxy.sDefaultImpl = iHmsLoginCallback;
            return true;
        }

        @Override
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            if (i != 1) {
                if (i == 2) {
                    parcel.enforceInterface(DESCRIPTOR);
                    onShowLoginDialog();
                    parcel2.writeNoException();
                    return true;
                } else if (i == 3) {
                    parcel.enforceInterface(DESCRIPTOR);
                    // May pass null to onLoginFailed, since Proxy may write a null errMsg.
                    onLoginFailed(parcel.readString());
                    parcel2.writeNoException();
                    return true;
                } else if (i != 1598968902) {
                    return super.onTransact(i, parcel, parcel2, i2);
                } else {
                    parcel2.writeString(DESCRIPTOR);
                    return true;
                }
            } else {
                parcel.enforceInterface(DESCRIPTOR);
                onSilentSignInSuccess();
                parcel2.writeNoException();
                return true;
            }
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IHmsLoginCallback {
            public static IHmsLoginCallback sDefaultImpl;

            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override // com.huawei.controlcenter.hmslogin.IHmsLoginCallback
            public void onLoginFailed(String errMsg) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeString(errMsg);
                    // If the remote does not handle the code and a default implementation is set,
                    // the call runs locally on that default. Otherwise any exception from the
                    // remote is rethrown here.
                    if (this.mRemote.transact(3, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        Stub.getDefaultImpl().onLoginFailed(errMsg);
                    }
                } finally {
                    // Both parcels are recycled even when transact or readException throws.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.huawei.controlcenter.hmslogin.IHmsLoginCallback
            public void onShowLoginDialog() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(2, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        Stub.getDefaultImpl().onShowLoginDialog();
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.huawei.controlcenter.hmslogin.IHmsLoginCallback
            public void onSilentSignInSuccess() throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (this.mRemote.transact(1, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                    } else {
                        Stub.getDefaultImpl().onSilentSignInSuccess();
                    }
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }
    }

    /**
     * No-op implementation. asBinder returns null, so it cannot be sent across a binder itself.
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
