package remote.view.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.widget.RemoteViews;

/**
 * Binder interface of the multi-business service (MultiBusinessService): a business app hands its
 * remote view for a device to add (type 0), update (1) or remove (2).
 */
public interface IRemoteViewCallback extends IInterface {
    /**
     * Passes a remote view.
     *
     * @param type       0 add, 1 update, 2 remove
     * @param deviceId   device id
     * @param deviceType device type
     * @param remoteView remote view, may be null
     * @throws RemoteException on a binder failure
     */
    void executeCallBack(int type, String deviceId, String deviceType, RemoteViews remoteView)
        throws RemoteException;

    /**
     * Service side of the interface.
     */
    abstract class Stub extends Binder implements IRemoteViewCallback {
        private static final String DESCRIPTOR = "remote.view.callback.IRemoteViewCallback";

        static final int TRANSACTION_executeCallBack = 1;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object in this process, a proxy for a remote binder, null for null.
         *
         * @param binder binder
         * @return the interface
         */
        public static IRemoteViewCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IRemoteViewCallback) {
                return (IRemoteViewCallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code != TRANSACTION_executeCallBack) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            int type = data.readInt();
            String deviceId = data.readString();
            String deviceType = data.readString();
            RemoteViews remoteView = data.readInt() != 0 ? RemoteViews.CREATOR.createFromParcel(data) : null;
            executeCallBack(type, deviceId, deviceType, remoteView);
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IRemoteViewCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void executeCallBack(int type, String deviceId, String deviceType, RemoteViews remoteView)
                throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);
                    data.writeString(deviceId);
                    data.writeString(deviceType);
                    if (remoteView == null) {
                        data.writeInt(0);
                    } else {
                        data.writeInt(1);
                        remoteView.writeToParcel(data, 0);
                    }
                    mRemote.transact(TRANSACTION_executeCallBack, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Interface that ignores every view.
     */
    class Default implements IRemoteViewCallback {
        @Override
        public void executeCallBack(int type, String deviceId, String deviceType, RemoteViews remoteView) {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
