package com.huawei.controlcenter.continuity;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface of the DMSDP device channel (ContinuityService, binder pool code 1): register
 * for the DMSDP device list, start and stop continuity by device id.
 */
public interface IDmsdpContinuityService extends IInterface {
    /**
     * Registers a device callback under a key.
     *
     * @param key            key
     * @param callback       callback
     * @param needScanDevice true to start scanning for devices
     * @throws RemoteException on a binder failure
     */
    void registerDeviceCallback(String key, IDeviceChangedCallback callback, boolean needScanDevice)
        throws RemoteException;

    /**
     * Starts continuity to a device.
     *
     * @param deviceId       device id
     * @param extendedParams extended parameters (JSON)
     * @return true if started
     * @throws RemoteException on a binder failure
     */
    boolean startContinuity(String deviceId, String extendedParams) throws RemoteException;

    /**
     * Stops continuity to a device.
     *
     * @param deviceId device id
     * @return true if stopped
     * @throws RemoteException on a binder failure
     */
    boolean stopContinuity(String deviceId) throws RemoteException;

    /**
     * Removes the device callback of a key.
     *
     * @param key                key
     * @param needStopScanDevice true to stop scanning
     * @throws RemoteException on a binder failure
     */
    void unregisterDeviceCallback(String key, boolean needStopScanDevice) throws RemoteException;

    /**
     * Service side of the interface.
     */
    abstract class Stub extends Binder implements IDmsdpContinuityService {
        private static final String DESCRIPTOR = "com.huawei.controlcenter.continuity.IDmsdpContinuityService";

        static final int TRANSACTION_registerDeviceCallback = 1;

        static final int TRANSACTION_startContinuity = 2;

        static final int TRANSACTION_stopContinuity = 3;

        static final int TRANSACTION_unregisterDeviceCallback = 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object in this process, a proxy for a remote binder, null for null.
         *
         * @param binder binder
         * @return the service
         */
        public static IDmsdpContinuityService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDmsdpContinuityService) {
                return (IDmsdpContinuityService) local;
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
                case TRANSACTION_registerDeviceCallback:
                    data.enforceInterface(DESCRIPTOR);
                    registerDeviceCallback(data.readString(),
                        IDeviceChangedCallback.Stub.asInterface(data.readStrongBinder()), data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_startContinuity: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = startContinuity(data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_stopContinuity: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = stopContinuity(data.readString());
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                }
                case TRANSACTION_unregisterDeviceCallback:
                    data.enforceInterface(DESCRIPTOR);
                    unregisterDeviceCallback(data.readString(), data.readInt() != 0);
                    reply.writeNoException();
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IDmsdpContinuityService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void registerDeviceCallback(String key, IDeviceChangedCallback callback, boolean needScanDevice)
                throws RemoteException {
                Parcel data = obtain();
                data.writeString(key);
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                data.writeInt(needScanDevice ? 1 : 0);
                call(TRANSACTION_registerDeviceCallback, data, false);
            }

            @Override
            public boolean startContinuity(String deviceId, String extendedParams) throws RemoteException {
                Parcel data = obtain();
                data.writeString(deviceId);
                data.writeString(extendedParams);
                return call(TRANSACTION_startContinuity, data, true) != 0;
            }

            @Override
            public boolean stopContinuity(String deviceId) throws RemoteException {
                Parcel data = obtain();
                data.writeString(deviceId);
                return call(TRANSACTION_stopContinuity, data, true) != 0;
            }

            @Override
            public void unregisterDeviceCallback(String key, boolean needStopScanDevice) throws RemoteException {
                Parcel data = obtain();
                data.writeString(key);
                data.writeInt(needStopScanDevice ? 1 : 0);
                call(TRANSACTION_unregisterDeviceCallback, data, false);
            }

            private static Parcel obtain() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            private int call(int code, Parcel data, boolean hasResult) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                    return hasResult ? reply.readInt() : 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Service that does nothing.
     */
    class Default implements IDmsdpContinuityService {
        @Override
        public void registerDeviceCallback(String key, IDeviceChangedCallback callback, boolean needScanDevice) {
        }

        @Override
        public boolean startContinuity(String deviceId, String extendedParams) {
            return false;
        }

        @Override
        public boolean stopContinuity(String deviceId) {
            return false;
        }

        @Override
        public void unregisterDeviceCallback(String key, boolean needStopScanDevice) {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
