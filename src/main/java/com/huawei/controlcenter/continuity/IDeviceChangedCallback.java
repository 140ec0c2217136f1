package com.huawei.controlcenter.continuity;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.controlcenter.continuity.model.Device;

import java.util.List;

/**
 * Binder callback of the DMSDP device channel (IDmsdpContinuityService): the device list and data
 * received from a device.
 */
public interface IDeviceChangedCallback extends IInterface {
    /**
     * Called with the current DMSDP devices.
     *
     * @param devices devices
     * @throws RemoteException on a binder failure
     */
    void notify(List<Device> devices) throws RemoteException;

    /**
     * Called with data received from a device.
     *
     * @param deviceId device id
     * @param dataType data type
     * @param data     data
     * @throws RemoteException on a binder failure
     */
    void onDataReceive(String deviceId, int dataType, byte[] data) throws RemoteException;

    /**
     * Receiving side of the callback.
     */
    abstract class Stub extends Binder implements IDeviceChangedCallback {
        private static final String DESCRIPTOR = "com.huawei.controlcenter.continuity.IDeviceChangedCallback";

        static final int TRANSACTION_notify = 1;

        static final int TRANSACTION_onDataReceive = 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object in this process, a proxy for a remote binder, null for null.
         *
         * @param binder binder
         * @return the callback
         */
        public static IDeviceChangedCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDeviceChangedCallback) {
                return (IDeviceChangedCallback) local;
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
                case TRANSACTION_notify:
                    data.enforceInterface(DESCRIPTOR);
                    notify(data.createTypedArrayList(Device.CREATOR));
                    break;
                case TRANSACTION_onDataReceive:
                    data.enforceInterface(DESCRIPTOR);
                    onDataReceive(data.readString(), data.readInt(), data.createByteArray());
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IDeviceChangedCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void notify(List<Device> devices) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeTypedList(devices);
                call(TRANSACTION_notify, data);
            }

            @Override
            public void onDataReceive(String deviceId, int dataType, byte[] bytes) throws RemoteException {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                data.writeString(deviceId);
                data.writeInt(dataType);
                data.writeByteArray(bytes);
                call(TRANSACTION_onDataReceive, data);
            }

            private void call(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }

    /**
     * Callback that ignores every call.
     */
    class Default implements IDeviceChangedCallback {
        @Override
        public void notify(List<Device> devices) {
        }

        @Override
        public void onDataReceive(String deviceId, int dataType, byte[] data) {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
