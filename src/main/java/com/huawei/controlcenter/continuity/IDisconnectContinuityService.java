package com.huawei.controlcenter.continuity;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.controlcenter.continuity.model.DeviceContinuityState;

import java.util.List;

/**
 * Binder interface of the disconnect-all channel (DisconnectContinuityService, binder pool code
 * 2): a caller registers a callback under a key, reads the continuity state of every device and
 * disconnects them all.
 */
public interface IDisconnectContinuityService extends IInterface {
    /**
     * Disconnects all devices; the result comes through the registered callback.
     *
     * @param key key of the registered callback
     * @return 0 if started, 1 otherwise
     * @throws RemoteException on a binder failure
     */
    int disconnectAllDevices(String key) throws RemoteException;

    /**
     * Gets the continuity state of every device.
     *
     * @param key key of the registered callback
     * @return states
     * @throws RemoteException on a binder failure
     */
    List<DeviceContinuityState> getAllDeviceContinuityState(String key) throws RemoteException;

    /**
     * Registers a callback under a key.
     *
     * @param key      key
     * @param callback callback
     * @return 0 if registered, 1 otherwise
     * @throws RemoteException on a binder failure
     */
    int registerDisconnectDeviceCallback(String key, IDisconnectDeviceCallback callback) throws RemoteException;

    /**
     * Releases the disconnect operation of a key.
     *
     * @param key key
     * @throws RemoteException on a binder failure
     */
    void release(String key) throws RemoteException;

    /**
     * Removes the callback of a key.
     *
     * @param key key
     * @return 0 if removed, 1 otherwise
     * @throws RemoteException on a binder failure
     */
    int unregisterDisconnectDeviceCallback(String key) throws RemoteException;

    /**
     * Service side of the interface.
     */
    abstract class Stub extends Binder implements IDisconnectContinuityService {
        private static final String DESCRIPTOR = "com.huawei.controlcenter.continuity.IDisconnectContinuityService";

        static final int TRANSACTION_disconnectAllDevices = 1;

        static final int TRANSACTION_getAllDeviceContinuityState = 2;

        static final int TRANSACTION_registerDisconnectDeviceCallback = 3;

        static final int TRANSACTION_release = 4;

        static final int TRANSACTION_unregisterDisconnectDeviceCallback = 5;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object in this process, a proxy for a remote binder, null for null.
         *
         * @param binder binder
         * @return the service
         */
        public static IDisconnectContinuityService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDisconnectContinuityService) {
                return (IDisconnectContinuityService) local;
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
                case TRANSACTION_disconnectAllDevices: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = disconnectAllDevices(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_getAllDeviceContinuityState: {
                    data.enforceInterface(DESCRIPTOR);
                    List<DeviceContinuityState> result = getAllDeviceContinuityState(data.readString());
                    reply.writeNoException();
                    reply.writeTypedList(result);
                    return true;
                }
                case TRANSACTION_registerDisconnectDeviceCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = registerDisconnectDeviceCallback(data.readString(),
                        IDisconnectDeviceCallback.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                case TRANSACTION_release:
                    data.enforceInterface(DESCRIPTOR);
                    release(data.readString());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_unregisterDisconnectDeviceCallback: {
                    data.enforceInterface(DESCRIPTOR);
                    int result = unregisterDisconnectDeviceCallback(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result);
                    return true;
                }
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IDisconnectContinuityService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public int disconnectAllDevices(String key) throws RemoteException {
                return callForInt(TRANSACTION_disconnectAllDevices, key, null);
            }

            @Override
            public List<DeviceContinuityState> getAllDeviceContinuityState(String key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    mRemote.transact(TRANSACTION_getAllDeviceContinuityState, data, reply, 0);
                    reply.readException();
                    return reply.createTypedArrayList(DeviceContinuityState.CREATOR);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int registerDisconnectDeviceCallback(String key, IDisconnectDeviceCallback callback)
                throws RemoteException {
                return callForInt(TRANSACTION_registerDisconnectDeviceCallback, key,
                    callback != null ? callback.asBinder() : null);
            }

            @Override
            public void release(String key) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    mRemote.transact(TRANSACTION_release, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public int unregisterDisconnectDeviceCallback(String key) throws RemoteException {
                return callForInt(TRANSACTION_unregisterDisconnectDeviceCallback, key, null);
            }

            /**
             * Sends the key, and the callback binder for registration, and returns the int answer.
             */
            private int callForInt(int code, String key, IBinder callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(key);
                    if (code == TRANSACTION_registerDisconnectDeviceCallback) {
                        data.writeStrongBinder(callback);
                    }
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Service that refuses every call.
     */
    class Default implements IDisconnectContinuityService {
        @Override
        public int disconnectAllDevices(String key) {
            return 1;
        }

        @Override
        public List<DeviceContinuityState> getAllDeviceContinuityState(String key) {
            return null;
        }

        @Override
        public int registerDisconnectDeviceCallback(String key, IDisconnectDeviceCallback callback) {
            return 1;
        }

        @Override
        public void release(String key) {
        }

        @Override
        public int unregisterDisconnectDeviceCallback(String key) {
            return 1;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
