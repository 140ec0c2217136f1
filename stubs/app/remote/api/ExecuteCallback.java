/*
 * Stand-in for the decision engine's result callback (binder interface), which the app hands to
 * DecisionApi.execute.
 */
package app.remote.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Binder callback that carries one result map of the decision engine back to the app.
 */
public interface ExecuteCallback extends IInterface {
    /**
     * Called with a result of the decision engine (for example a device-list update).
     */
    void onResult(Map params) throws RemoteException;

    /**
     * A callback the app implements to subscribe to the decision engine.
     */
    interface Listener extends ExecuteCallback {
    }

    /**
     * Receiving side of the callback.
     */
    abstract class Stub extends Binder implements Listener {
        private static final String DESCRIPTOR = "app.remote.api.ExecuteCallback";

        static final int TRANSACTION_onResult = 1;

        /**
         * Attaches this object as the local interface of its binder.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object for a binder of this process, else a proxy; null for null.
         */
        public static ExecuteCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ExecuteCallback) {
                return (ExecuteCallback) local;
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
            if (code != TRANSACTION_onResult) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            Map params = data.readHashMap(getClass().getClassLoader());
            this.onResult(params);
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements ExecuteCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onResult(Map params) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeMap(params);
                    mRemote.transact(TRANSACTION_onResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
