package app.onehop.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side contract for three calls, each returning an int produced by the remote side.
 */
public interface ProjectionService extends IInterface {
    int queryProjection(String str) throws RemoteException;

    int setProjectionMode(int i) throws RemoteException;

    int startProjection(String str, String str2) throws RemoteException;

    public static abstract class Stub extends Binder implements ProjectionService {
        private static final String DESCRIPTOR = "com.huawei.pcassistant.IProjectionService";

        /**
         * A null binder gives null. A local object registered under the descriptor is returned
         * directly; any other binder is wrapped in a Proxy.
         */
        public static ProjectionService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof ProjectionService)) {
                return new Proxy(iBinder);
            }
            return (ProjectionService) queryLocalInterface;
        }

        private static class Proxy implements ProjectionService {
            /**
             * This is the fallback for codes the remote does not handle. It is shared by all
             * proxies and stays null unless assigned.
             */
            public static ProjectionService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public int startProjection(String str, String str2) throws RemoteException {
                // Both parcels come from the platform pool. They are recycled in finally, after
                // the result has been read.
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeString(str);
                    obtain.writeString(str2);
                    // Code 1 sends the two strings in argument order; the remote must read them
                    // the same way.
                    if (this.mRemote.transact(1, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        return obtain2.readInt();
                    }
                    return Stub.getDefaultImpl().startProjection(str, str2);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public int setProjectionMode(int i) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeInt(i);
                    // setProjectionMode uses code 5 rather than 3. Codes are fixed by the remote
                    // stub, not by method order here.
                    if (this.mRemote.transact(5, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        return obtain2.readInt();
                    }
                    return Stub.getDefaultImpl().setProjectionMode(i);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public int queryProjection(String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeString(str);
                    // queryProjection uses code 2, between startProjection's 1 and
                    // setProjectionMode's 5.
                    if (this.mRemote.transact(2, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        return obtain2.readInt();
                    }
                    return Stub.getDefaultImpl().queryProjection(str);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }

        /**
         * Returns the shared fallback, which is null unless assigned.
         */
        public static ProjectionService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }
}
