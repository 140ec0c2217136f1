/*
 * Client side of a device service with a single call. asInterface wraps a service binder, and
 * Proxy.sendCommand packs an int command and an optional Bundle into transaction 1. The call waits
 * for the reply but gets no value back, only a possible exception.
 */
package app.zalnevia.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface HyperDeviceService extends IInterface {
    void sendCommand(int command, Bundle bundle) throws RemoteException;

    public static abstract class Stub extends Binder implements HyperDeviceService {
        private static final String DESCRIPTOR = "com.huawei.zalnevia.IHyperDeviceService";

        /**
         * Returns null for a null binder, the local object when the service runs in this process
         * under the descriptor, and otherwise a Proxy.
         */
        public static HyperDeviceService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof HyperDeviceService)) {
                return new Proxy(binder);
            }
            return (HyperDeviceService) localInterface;
        }

        private static class Proxy implements HyperDeviceService {
            /**
             * Used only when transact returns false; while it is null, the reply is checked for an
             * exception instead.
             */
            public static HyperDeviceService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void sendCommand(int command, Bundle bundle) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(command);
                    // presence flag followed by the bundle itself
                    if (bundle != null) {
                        // Flag 1 tells the reader to rebuild a Bundle from the bytes that follow;
                        // flag 0 stands for null, and nothing else is written.
                        data.writeInt(1);
                        bundle.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // The reply carries only the exception header, since sendCommand returns
                    // nothing.
                    if (this.mRemote.transact(1, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    Stub.getDefaultImpl().sendCommand(command, bundle);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public static HyperDeviceService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }
}
