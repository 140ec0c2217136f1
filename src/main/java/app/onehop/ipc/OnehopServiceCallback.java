package app.onehop.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback handed to the service through subscribe. The stub decodes two ints and a string per
 * event.
 */
public interface OnehopServiceCallback extends IInterface {
    void onServiceEvent(int i, int i2, String str) throws RemoteException;

    public static abstract class Stub extends Binder implements OnehopServiceCallback {
        private static final String DESCRIPTOR = "com.huawei.pcassistant.IOnehopServiceCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            String str = DESCRIPTOR;
            // IBinder.INTERFACE_TRANSACTION is answered with the descriptor alone, with no
            // exception header.
            if (i == 1598968902) {
                parcel2.writeString(str);
                return true;
            } else if (i != 1) {
                return super.onTransact(i, parcel, parcel2, i2);
            } else {
                parcel.enforceInterface(str);
                // Argument order, two ints then the string, must match the sender's write order.
                onServiceEvent(parcel.readInt(), parcel.readInt(), parcel.readString());
                parcel2.writeNoException();
                return true;
            }
        }
    }
}
