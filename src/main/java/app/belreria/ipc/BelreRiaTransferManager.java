/*
 * Client side of a transfer-control service reached over Binder. asInterface turns a service
 * binder into a BelreRiaTransferManager. Each Proxy call packs a map into a parcel, sends it as a
 * numbered transaction and reads back an int result. The remote side must use the same descriptor
 * and transaction numbers, because they are the only link between the two processes.
 */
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
         * Returns null for a null binder. If the binder lives in this process under the same
         * descriptor, the local object is returned and called directly. Otherwise a Proxy is
         * returned, which parcels every call.
         */
        public static BelreRiaTransferManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof BelreRiaTransferManager)) {
                return new Proxy(binder);
            }
            return (BelreRiaTransferManager) localInterface;
        }

        private static class Proxy implements BelreRiaTransferManager {
            /**
             * Consulted only when transact returns false; while it is null, the reply parcel is
             * read instead.
             */
            public static BelreRiaTransferManager sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public int startTransfer(Map map) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeMap(map);
                    // an unhandled transaction is delegated to the default implementation, if any
                    if (this.mRemote.transact(1, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        // readException rethrows any exception the remote side wrote, so the int
                        // result is read only after a clean header.
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().startTransfer(map);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int stopTransfer(Map map) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeMap(map);
                    // Same layout as startTransfer; transaction 2 tells the remote side to run
                    // stopTransfer instead.
                    if (this.mRemote.transact(2, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().stopTransfer(map);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public static BelreRiaTransferManager getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }
}
