package app.zalnevia.ipc;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side contract. sendCommand returns no value, so only a remote exception reaches the
 * caller.
 */
public interface HyperDeviceService extends IInterface {
    void sendCommand(int i, Bundle bundle) throws RemoteException;

    public static abstract class Stub extends Binder implements HyperDeviceService {
        private static final String DESCRIPTOR = "com.huawei.zalnevia.IHyperDeviceService";

        public static HyperDeviceService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (queryLocalInterface == null || !(queryLocalInterface instanceof HyperDeviceService)) {
                return new Proxy(iBinder);
            }
            return (HyperDeviceService) queryLocalInterface;
        }

        private static class Proxy implements HyperDeviceService {
            public static HyperDeviceService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                this.mRemote = iBinder;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            @Override
            public void sendCommand(int i, Bundle bundle) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Wire order is token, command code, presence flag, then the bundle. The
                    // receiver must read in the same order.
                    obtain.writeInt(i);
                    // presence flag followed by the bundle itself
                    if (bundle != null) {
                        obtain.writeInt(1);
                        bundle.writeToParcel(obtain, 0);
                    } else {
                        // A lone zero flag stands for a null bundle, so the receiver can restore
                        // null without reading further.
                        obtain.writeInt(0);
                    }
                    if (this.mRemote.transact(1, obtain, obtain2, 0) || Stub.getDefaultImpl() == null) {
                        // The reply holds only the exception header; there is no result to read.
                        obtain2.readException();
                        return;
                    }
                    // The default implementation gets the same bundle object the caller passed in.
                    Stub.getDefaultImpl().sendCommand(i, bundle);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }

        public static HyperDeviceService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }
}
