/*
 * Receiving side of a service-event callback. A remote caller sends transaction 1 with two ints
 * and a string, and onTransact passes them to the subclass's onServiceEvent. The stub attaches
 * itself under its descriptor, so it can be handed to OnehopServiceInterface.subscribe as a
 * binder.
 */
package app.onehop.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OnehopServiceCallback extends IInterface {
    void onServiceEvent(int type, int event, String message) throws RemoteException;

    public static abstract class Stub extends Binder implements OnehopServiceCallback {
        private static final String DESCRIPTOR = "com.huawei.pcassistant.IOnehopServiceCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        @Override // android.os.Binder
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            } else if (code != 1) {
                return super.onTransact(code, data, reply, flags);
            } else {
                data.enforceInterface(DESCRIPTOR);
                // Arguments are read in the order type, event, message, which must match the
                // sender's write order.
                onServiceEvent(data.readInt(), data.readInt(), data.readString());
                reply.writeNoException();
                return true;
            }
        }
    }
}
