package app.belreria.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

public interface BelreRiaTransferManager extends IInterface {
    int startTransfer(Map map) throws RemoteException;

    int stopTransfer(Map map) throws RemoteException;

    public static abstract class Stub extends Binder implements BelreRiaTransferManager {
        private static final String DESCRIPTOR = "com.huawei.hwvoipservice.IBelreRiaTransferManager";

        /**
         * A null binder gives null. A local object registered under the descriptor is returned as
         * is. Any other binder is wrapped in a Proxy.
         */
        public static BelreRiaTransferManager asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof BelreRiaTransferManager)) {
                return new Proxy(iBinder);
            }
            return (BelreRiaTransferManager) queryLocalInterface;
        }

        private static class Proxy implements BelreRiaTransferManager {
            /**
             * This is the fallback for transaction codes the remote does not handle. It is shared
             * by every Proxy and stays null unless assigned.
             */
            public static BelreRiaTransferManager sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public int startTransfer(Map map) throws RemoteException {
                // Both parcels come from the platform pool. They are recycled in the finally block
                // even when transact throws, so the result is read before they are released.
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    // The token must come first, because the receiving stub checks it before it
                    // reads the map.
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeMap(map);
                    // an unhandled transaction is delegated to the default implementation, if any
                    if (this.mRemote.transact(1, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        // An exception written by the remote side is rethrown here, before the int
                        // result is read.
                        obtain2.readException();
                        return obtain2.readInt();
                    }
                    return Stub.getDefaultImpl().startTransfer(map);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public int stopTransfer(Map map) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    obtain.writeMap(map);
                    // Code 2 must match the remote stub's number for stopTransfer, as code 1 does
                    // for startTransfer.
                    if (this.mRemote.transact(2, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        obtain2.readException();
                        return obtain2.readInt();
                    }
                    return Stub.getDefaultImpl().stopTransfer(map);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }

        public static BelreRiaTransferManager getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }
}
