/*
 * A binder interface with one call that returns an IBinder for an integer code. Stub is the
 * receiving side: it decodes transaction 1 and calls queryBinder. asInterface gives callers the
 * local Stub inside the same process, or else a BinderProxy that marshals calls into Parcels. A
 * process-wide default implementation can stand in when the remote side does not handle the
 * transaction.
 */
package com.huawei.controlcenter.continuity;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IBinderPool extends IInterface {
    IBinder queryBinder(int binderCode) throws RemoteException;

    public abstract class Stub extends Binder implements IBinderPool {
        private static final String DESCRIPTOR = "com.huawei.controlcenter.continuity.IBinderPool";
        static final int TRANSACTION_queryBinder = 1;

        private static class BinderProxy implements IBinderPool {
            public static IBinderPool sDefaultImpl;
            private IBinder mRemote;

            BinderProxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            public IBinder queryBinder(int binderCode) throws RemoteException {
                Parcel parcelData = Parcel.obtain();
                Parcel parcelReply = Parcel.obtain();
                try {
                    parcelData.writeInterfaceToken(DESCRIPTOR);
                    parcelData.writeInt(binderCode);
                    // transact returning false means the remote did not handle the code. Only
                    // then, and only if a default is set, the call is delegated to it. Otherwise
                    // the reply is read, and any exception written by the remote is rethrown.
                    if (this.mRemote.transact(TRANSACTION_queryBinder, parcelData, parcelReply, 0) ||
                            getDefaultImpl() == null) {
                        parcelReply.readException();
                        return parcelReply.readStrongBinder();
                    }
                    return getDefaultImpl().queryBinder(binderCode);
                } finally {
                    // Both parcels are recycled on every path, including the delegated and
                    // exception ones.
                    parcelReply.recycle();
                    parcelData.recycle();
                }
            }
        }

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns null for null and the local object when the binder lives in this process.
         * Otherwise it returns a new proxy.
         */
        public static IBinderPool asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface stub = obj.queryLocalInterface(DESCRIPTOR);
            if (stub == null || !(stub instanceof IBinderPool)) {
                return new BinderProxy(obj);
            }
            return (IBinderPool) stub;
        }

        public static IBinderPool getDefaultImpl() {
            return BinderProxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(IBinderPool binderPool) {
            // Can be set once, and only to a non-null value. Later calls return false and leave
            // the first one in place.
            if (BinderProxy.sDefaultImpl != null || binderPool == null) {
                return false;
            }
            BinderProxy.sDefaultImpl = binderPool;
            return true;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Code 1 checks the interface token, runs queryBinder, then writes the no-exception
            // marker and the binder. INTERFACE_TRANSACTION answers with the descriptor, and any
            // other code goes to Binder.
            if (code == TRANSACTION_queryBinder) {
                data.enforceInterface(DESCRIPTOR);
                IBinder _result = queryBinder(data.readInt());
                reply.writeNoException();
                reply.writeStrongBinder(_result);
                return true;
            } else if (code != IBinder.INTERFACE_TRANSACTION) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString(DESCRIPTOR);
                return true;
            }
        }

        public IBinder asBinder() {
            return this;
        }
    }

    class Default implements IBinderPool {
        public IBinder queryBinder(int binderCode) throws RemoteException {
            return null;
        }

        public IBinder asBinder() {
            return null;
        }
    }
}
