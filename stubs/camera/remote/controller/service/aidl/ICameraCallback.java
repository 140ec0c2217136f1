/*
 * Stand-in for the camera controller's callback interface (binder interface).
 */
package camera.remote.controller.service.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Hears the connect state of the selected camera.
 */
public interface ICameraCallback extends IInterface {
    /**
     * The connect state (the app's CameraState codes) of a camera device changed.
     */
    void onSimpleConnectStateChange(String deviceId, int state, String facingType, String msg) throws RemoteException;

    /**
     * Receiving side of the interface.
     */
    abstract class Stub extends Binder implements ICameraCallback {
        private static final String DESCRIPTOR = "camera.remote.controller.service.aidl.ICameraCallback";

        static final int TRANSACTION_onSimpleConnectStateChange = 1;

        /**
         * Attaches this object as the local interface of its binder.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object for a binder of this process, else a proxy; null for null.
         */
        public static ICameraCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ICameraCallback) {
                return (ICameraCallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onSimpleConnectStateChange: {
                    data.enforceInterface(DESCRIPTOR);
                    String deviceId = data.readString();
                    int state = data.readInt();
                    String facingType = data.readString();
                    String msg = data.readString();
                    this.onSimpleConnectStateChange(deviceId, state, facingType, msg);
                    reply.writeNoException();
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements ICameraCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onSimpleConnectStateChange(String deviceId, int state, String facingType, String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(deviceId);
                    data.writeInt(state);
                    data.writeString(facingType);
                    data.writeString(msg);
                    mRemote.transact(TRANSACTION_onSimpleConnectStateChange, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
