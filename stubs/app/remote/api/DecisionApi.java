/*
 * Stand-in for the decision engine's service interface (binder interface), which the app binds
 * with the action com.huawei.recsys.decision.action.BIND_DECISION_SERVICE.
 */
package app.remote.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * Binder interface of the decision engine: one call that carries a request map and an optional
 * callback for the results.
 */
public interface DecisionApi extends IInterface {
    /**
     * Sends a request (its "category" names it); results, if any, go to the callback, which may be
     * null.
     */
    void execute(Map params, ExecuteCallback callback) throws RemoteException;

    /**
     * Receiving side of the interface, implemented by the decision service.
     */
    abstract class Stub extends Binder implements DecisionApi {
        private static final String DESCRIPTOR = "app.remote.api.DecisionApi";

        static final int TRANSACTION_execute = 1;

        /**
         * Attaches this object as the local interface of its binder.
         */
        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * The local object for a binder of this process, else a proxy; null for null.
         */
        public static DecisionApi asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof DecisionApi) {
                return (DecisionApi) local;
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
            if (code != TRANSACTION_execute) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            Map params = data.readHashMap(getClass().getClassLoader());
            ExecuteCallback callback = ExecuteCallback.Stub.asInterface(data.readStrongBinder());
            this.execute(params, callback);
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements DecisionApi {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void execute(Map params, ExecuteCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeMap(params);
                    data.writeStrongBinder(callback == null ? null : callback.asBinder());
                    mRemote.transact(TRANSACTION_execute, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
