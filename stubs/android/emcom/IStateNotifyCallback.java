/*
 * Stand-in for the phone framework's android.emcom.IStateNotifyCallback, the binder callback through
 * which the connection-state service tells a subscriber the connection states of devices; part of the
 * device's system image and not served by any registry. Written by hand like the app's own binder
 * interfaces.
 */
package android.emcom;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Told the connection states of devices: one state (a JSON text) per connection type.
 */
public interface IStateNotifyCallback extends IInterface {
    /**
     * The connections of the given types are now in the given states; isFirst marks the full list
     * sent when the subscriber registers.
     */
    void notifyDeviceState(List<String> discoveryTypes, List<String> stateInfos, boolean isFirst);

    /**
     * Receiving side of the callback.
     */
    abstract class Stub extends Binder implements IStateNotifyCallback {
        static final String DESCRIPTOR = "android.emcom.IStateNotifyCallback";

        static final int TRANSACTION_notifyDeviceState = IBinder.FIRST_CALL_TRANSACTION;

        /**
         * Creates the callback and attaches it to its binder.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local callback when the binder lives in this process, else a proxy to it.
         */
        public static IStateNotifyCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IStateNotifyCallback) {
                return (IStateNotifyCallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code != TRANSACTION_notifyDeviceState) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            List<String> discoveryTypes = data.createStringArrayList();
            List<String> stateInfos = data.createStringArrayList();
            boolean isFirst = data.readInt() != 0;
            notifyDeviceState(discoveryTypes, stateInfos, isFirst);
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IStateNotifyCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void notifyDeviceState(List<String> discoveryTypes, List<String> stateInfos, boolean isFirst) {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStringList(discoveryTypes);
                    data.writeStringList(stateInfos);
                    data.writeInt(isFirst ? 1 : 0);
                    mRemote.transact(TRANSACTION_notifyDeviceState, data, reply, 0);
                    reply.readException();
                } catch (RemoteException e) {
                    // The subscriber's process is gone: there is no one left to tell.
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
