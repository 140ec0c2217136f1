package com.huawei.controlcenter.continuity;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.controlcenter.model.Device;

import java.util.List;
import java.util.Map;

/**
 * Binder interface of the continuity engine (ContinuityService, binder pool code 0): modules
 * enable and disable it, register for device and task changes, and start or stop continuity to a
 * device. Map parameters cross as Parcel maps.
 */
public interface IContinuityService extends IInterface {
    /**
     * Releases the engine for a module.
     *
     * @param moduleName module name
     * @throws RemoteException on a binder failure
     */
    void disable(String moduleName) throws RemoteException;

    /**
     * Starts or stops device discovery.
     *
     * @param option discovery operation
     * @throws RemoteException on a binder failure
     */
    void deviceDiscoverOpt(int option) throws RemoteException;

    /**
     * Takes the engine into use for a module in a scene.
     *
     * @param scene      scene
     * @param moduleName module name
     * @throws RemoteException on a binder failure
     */
    void enable(String scene, String moduleName) throws RemoteException;

    /**
     * Tells whether a continuity request is being processed.
     *
     * @return true if processing
     * @throws RemoteException on a binder failure
     */
    boolean isProcessing() throws RemoteException;

    /**
     * Passes on a user action on a recommended device.
     *
     * @param type       action type
     * @param scene      scene
     * @param curDevice  device
     * @param parameters parameters, may be null
     * @throws RemoteException on a binder failure
     */
    void notifyUserAction(String type, String scene, Device curDevice, Map parameters) throws RemoteException;

    /**
     * Tells that the user did not act on the recommendation.
     *
     * @throws RemoteException on a binder failure
     */
    void notifyUserNoAction() throws RemoteException;

    /**
     * Presets the devices to show.
     *
     * @param devices devices
     * @throws RemoteException on a binder failure
     */
    void presetDevices(List<Device> devices) throws RemoteException;

    /**
     * Refreshes the device list.
     *
     * @throws RemoteException on a binder failure
     */
    void refreshDevices() throws RemoteException;

    /**
     * Marks a module as using the engine or not.
     *
     * @param moduleName module name
     * @param isStart    true when it starts using it
     * @throws RemoteException on a binder failure
     */
    void setModuleUsingState(String moduleName, boolean isStart) throws RemoteException;

    /**
     * Starts continuity to a device.
     *
     * @param device     device
     * @param scene      scene
     * @param from       category of the caller
     * @param parameters parameters, may be null
     * @throws RemoteException on a binder failure
     */
    void startContinuity(Device device, String scene, int from, Map parameters) throws RemoteException;

    /**
     * Stops continuity to a device.
     *
     * @param device     device
     * @param parameters parameters, may be null
     * @throws RemoteException on a binder failure
     */
    void stopContinuity(Device device, Map parameters) throws RemoteException;

    /**
     * Registers a callback under a key.
     *
     * @param companyPkg key
     * @param callback   callback
     * @throws RemoteException on a binder failure
     */
    void registerCallback(String companyPkg, IContinuityServiceCallback callback) throws RemoteException;

    /**
     * Removes the callback of a key.
     *
     * @param companyPkg key
     * @throws RemoteException on a binder failure
     */
    void unregisterCallback(String companyPkg) throws RemoteException;

    /**
     * Tells whether an active task is pending.
     *
     * @return true if one is pending
     * @throws RemoteException on a binder failure
     */
    boolean isExistActivePendingTask() throws RemoteException;

    /**
     * Service side of the interface.
     */
    abstract class Stub extends Binder implements IContinuityService {
        private static final String DESCRIPTOR = "com.huawei.controlcenter.continuity.IContinuityService";

        static final int TRANSACTION_disable = 1;

        static final int TRANSACTION_deviceDiscoverOpt = 2;

        static final int TRANSACTION_enable = 3;

        static final int TRANSACTION_isProcessing = 4;

        static final int TRANSACTION_notifyUserAction = 5;

        static final int TRANSACTION_notifyUserNoAction = 6;

        static final int TRANSACTION_presetDevices = 7;

        static final int TRANSACTION_refreshDevices = 8;

        static final int TRANSACTION_setModuleUsingState = 9;

        static final int TRANSACTION_startContinuity = 10;

        static final int TRANSACTION_stopContinuity = 11;

        static final int TRANSACTION_registerCallback = 12;

        static final int TRANSACTION_unregisterCallback = 13;

        static final int TRANSACTION_isExistActivePendingTask = 14;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object in this process, a proxy for a remote binder, null for null.
         *
         * @param binder binder
         * @return the service
         */
        public static IContinuityService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IContinuityService) {
                return (IContinuityService) local;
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
            if (code < TRANSACTION_disable || code > TRANSACTION_isExistActivePendingTask) {
                return super.onTransact(code, data, reply, flags);
            }
            data.enforceInterface(DESCRIPTOR);
            ClassLoader loader = getClass().getClassLoader();
            int result = -1;
            switch (code) {
                case TRANSACTION_disable:
                    disable(data.readString());
                    break;
                case TRANSACTION_deviceDiscoverOpt:
                    deviceDiscoverOpt(data.readInt());
                    break;
                case TRANSACTION_enable:
                    enable(data.readString(), data.readString());
                    break;
                case TRANSACTION_isProcessing:
                    result = isProcessing() ? 1 : 0;
                    break;
                case TRANSACTION_notifyUserAction:
                    notifyUserAction(data.readString(), data.readString(), readDevice(data), data.readHashMap(loader));
                    break;
                case TRANSACTION_notifyUserNoAction:
                    notifyUserNoAction();
                    break;
                case TRANSACTION_presetDevices:
                    presetDevices(data.createTypedArrayList(Device.CREATOR));
                    break;
                case TRANSACTION_refreshDevices:
                    refreshDevices();
                    break;
                case TRANSACTION_setModuleUsingState:
                    setModuleUsingState(data.readString(), data.readInt() != 0);
                    break;
                case TRANSACTION_startContinuity:
                    startContinuity(readDevice(data), data.readString(), data.readInt(), data.readHashMap(loader));
                    break;
                case TRANSACTION_stopContinuity:
                    stopContinuity(readDevice(data), data.readHashMap(loader));
                    break;
                case TRANSACTION_registerCallback:
                    registerCallback(data.readString(),
                        IContinuityServiceCallback.Stub.asInterface(data.readStrongBinder()));
                    break;
                case TRANSACTION_unregisterCallback:
                    unregisterCallback(data.readString());
                    break;
                default:
                    result = isExistActivePendingTask() ? 1 : 0;
                    break;
            }
            reply.writeNoException();
            // Only the two boolean queries answer a value.
            if (result >= 0) {
                reply.writeInt(result);
            }
            return true;
        }

        private static Device readDevice(Parcel data) {
            return data.readInt() != 0 ? Device.CREATOR.createFromParcel(data) : null;
        }

        private static class Proxy implements IContinuityService {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void disable(String moduleName) throws RemoteException {
                Parcel data = obtain();
                data.writeString(moduleName);
                call(TRANSACTION_disable, data, false);
            }

            @Override
            public void deviceDiscoverOpt(int option) throws RemoteException {
                Parcel data = obtain();
                data.writeInt(option);
                call(TRANSACTION_deviceDiscoverOpt, data, false);
            }

            @Override
            public void enable(String scene, String moduleName) throws RemoteException {
                Parcel data = obtain();
                data.writeString(scene);
                data.writeString(moduleName);
                call(TRANSACTION_enable, data, false);
            }

            @Override
            public boolean isProcessing() throws RemoteException {
                return call(TRANSACTION_isProcessing, obtain(), true) != 0;
            }

            @Override
            public void notifyUserAction(String type, String scene, Device curDevice, Map parameters)
                throws RemoteException {
                Parcel data = obtain();
                data.writeString(type);
                data.writeString(scene);
                writeDevice(data, curDevice);
                data.writeMap(parameters);
                call(TRANSACTION_notifyUserAction, data, false);
            }

            @Override
            public void notifyUserNoAction() throws RemoteException {
                call(TRANSACTION_notifyUserNoAction, obtain(), false);
            }

            @Override
            public void presetDevices(List<Device> devices) throws RemoteException {
                Parcel data = obtain();
                data.writeTypedList(devices);
                call(TRANSACTION_presetDevices, data, false);
            }

            @Override
            public void refreshDevices() throws RemoteException {
                call(TRANSACTION_refreshDevices, obtain(), false);
            }

            @Override
            public void setModuleUsingState(String moduleName, boolean isStart) throws RemoteException {
                Parcel data = obtain();
                data.writeString(moduleName);
                data.writeInt(isStart ? 1 : 0);
                call(TRANSACTION_setModuleUsingState, data, false);
            }

            @Override
            public void startContinuity(Device device, String scene, int from, Map parameters)
                throws RemoteException {
                Parcel data = obtain();
                writeDevice(data, device);
                data.writeString(scene);
                data.writeInt(from);
                data.writeMap(parameters);
                call(TRANSACTION_startContinuity, data, false);
            }

            @Override
            public void stopContinuity(Device device, Map parameters) throws RemoteException {
                Parcel data = obtain();
                writeDevice(data, device);
                data.writeMap(parameters);
                call(TRANSACTION_stopContinuity, data, false);
            }

            @Override
            public void registerCallback(String companyPkg, IContinuityServiceCallback callback)
                throws RemoteException {
                Parcel data = obtain();
                data.writeString(companyPkg);
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                call(TRANSACTION_registerCallback, data, false);
            }

            @Override
            public void unregisterCallback(String companyPkg) throws RemoteException {
                Parcel data = obtain();
                data.writeString(companyPkg);
                call(TRANSACTION_unregisterCallback, data, false);
            }

            @Override
            public boolean isExistActivePendingTask() throws RemoteException {
                return call(TRANSACTION_isExistActivePendingTask, obtain(), true) != 0;
            }

            private static Parcel obtain() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            private static void writeDevice(Parcel data, Device device) {
                if (device == null) {
                    data.writeInt(0);
                } else {
                    data.writeInt(1);
                    device.writeToParcel(data, 0);
                }
            }

            /**
             * Sends the call and rethrows a remote exception. Returns the int answer when hasResult,
             * else 0. Both parcels are recycled.
             */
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
    class Default implements IContinuityService {
        @Override
        public void disable(String moduleName) {
        }

        @Override
        public void deviceDiscoverOpt(int option) {
        }

        @Override
        public void enable(String scene, String moduleName) {
        }

        @Override
        public boolean isProcessing() {
            return false;
        }

        @Override
        public void notifyUserAction(String type, String scene, Device curDevice, Map parameters) {
        }

        @Override
        public void notifyUserNoAction() {
        }

        @Override
        public void presetDevices(List<Device> devices) {
        }

        @Override
        public void refreshDevices() {
        }

        @Override
        public void setModuleUsingState(String moduleName, boolean isStart) {
        }

        @Override
        public void startContinuity(Device device, String scene, int from, Map parameters) {
        }

        @Override
        public void stopContinuity(Device device, Map parameters) {
        }

        @Override
        public void registerCallback(String companyPkg, IContinuityServiceCallback callback) {
        }

        @Override
        public void unregisterCallback(String companyPkg) {
        }

        @Override
        public boolean isExistActivePendingTask() {
            return false;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
