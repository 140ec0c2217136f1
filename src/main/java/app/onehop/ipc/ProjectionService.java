/*
 * Client side of a projection service. asInterface wraps a service binder, and the Proxy turns
 * startProjection, queryProjection and setProjectionMode into transactions 1, 2 and 5. Each call
 * writes the descriptor token and its arguments, sends the parcel, and reads an exception header
 * followed by an int result. The transaction number, not the method's position in the interface,
 * tells the remote side which call to run.
 */
package app.onehop.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ProjectionService extends IInterface {
    int queryProjection(String deviceId) throws RemoteException;

    int setProjectionMode(int channel) throws RemoteException;

    int startProjection(String deviceId, String currentScene) throws RemoteException;

    public static abstract class Stub extends Binder implements ProjectionService {
        private static final String DESCRIPTOR = "com.huawei.pcassistant.IProjectionService";

        /**
         * Gives back null for a null binder, the local object for a same-process service
         * registered under the descriptor, and a Proxy otherwise.
         */
        public static ProjectionService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (localInterface == null || !(localInterface instanceof ProjectionService)) {
                return new Proxy(binder);
            }
            return (ProjectionService) localInterface;
        }

        private static class Proxy implements ProjectionService {
            /**
             * Reached only when transact returns false; while it is null, calls read the reply
             * parcel directly.
             */
            public static ProjectionService sDefaultImpl;
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override // android.os.IInterface
            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * deviceId is written before currentScene, and the remote side must read them in that
             * order.
             */
            @Override
            public int startProjection(String deviceId, String currentScene) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(deviceId);
                    data.writeString(currentScene);
                    // Flags 0 makes the call blocking, so reply holds the remote result when
                    // transact returns.
                    if (this.mRemote.transact(1, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        // readException throws any exception the service wrote back before the int
                        // is read.
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().startProjection(deviceId, currentScene);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int setProjectionMode(int channel) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeInt(channel);
                    // Numbered 5 although it is the second method in this Proxy; only the number
                    // decides which remote method runs.
                    if (this.mRemote.transact(5, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().setProjectionMode(channel);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int queryProjection(String deviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(Stub.DESCRIPTOR);
                    data.writeString(deviceId);
                    // Sends only deviceId; the returned int comes from the remote side unchanged.
                    if (this.mRemote.transact(2, data, reply, 0) || Stub.getDefaultImpl() == null) {
                        reply.readException();
                        return reply.readInt();
                    }
                    return Stub.getDefaultImpl().queryProjection(deviceId);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        public static ProjectionService getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }
    }
}
