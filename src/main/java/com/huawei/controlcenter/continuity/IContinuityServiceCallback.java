package com.huawei.controlcenter.continuity;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.huawei.controlcenter.model.ContinuityTask;
import com.huawei.controlcenter.model.Device;

import java.util.List;

/**
 * Binder callback of the continuity engine: device list and task changes, the end of a request
 * and a toast to show. Modules register it with IContinuityService.registerCallback.
 */
public interface IContinuityServiceCallback extends IInterface {
    /**
     * Called when the device list changes.
     *
     * @param scene   current scene
     * @param devices devices
     * @throws RemoteException on a binder failure
     */
    void onDeviceListChange(String scene, List<Device> devices) throws RemoteException;

    /**
     * Called when continuity tasks change.
     *
     * @param tasks tasks
     * @param type  0 running tasks, 1 distributed tasks
     * @throws RemoteException on a binder failure
     */
    void onTaskChange(List<ContinuityTask> tasks, int type) throws RemoteException;

    /**
     * Called when the request being processed reached its target state.
     *
     * @param device device of the request
     * @param task   task
     * @throws RemoteException on a binder failure
     */
    void onProcessDone(Device device, ContinuityTask task) throws RemoteException;

    /**
     * Asks to show a toast.
     *
     * @param resId message id
     * @throws RemoteException on a binder failure
     */
    void showToast(int resId) throws RemoteException;

    /**
     * Receiving side of the callback.
     */
    abstract class Stub extends Binder implements IContinuityServiceCallback {
        private static final String DESCRIPTOR = "com.huawei.controlcenter.continuity.IContinuityServiceCallback";

        static final int TRANSACTION_onDeviceListChange = 1;

        static final int TRANSACTION_onTaskChange = 2;

        static final int TRANSACTION_onProcessDone = 3;

        static final int TRANSACTION_showToast = 4;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object in this process, a proxy for a remote binder, null for null.
         *
         * @param binder binder
         * @return the callback
         */
        public static IContinuityServiceCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IContinuityServiceCallback) {
                return (IContinuityServiceCallback) local;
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
                case TRANSACTION_onDeviceListChange:
                    data.enforceInterface(DESCRIPTOR);
                    onDeviceListChange(data.readString(), data.createTypedArrayList(Device.CREATOR));
                    break;
                case TRANSACTION_onTaskChange:
                    data.enforceInterface(DESCRIPTOR);
                    onTaskChange(data.createTypedArrayList(ContinuityTask.CREATOR), data.readInt());
                    break;
                case TRANSACTION_onProcessDone:
                    data.enforceInterface(DESCRIPTOR);
                    Device device = data.readInt() != 0 ? Device.CREATOR.createFromParcel(data) : null;
                    ContinuityTask task = data.readInt() != 0 ? ContinuityTask.CREATOR.createFromParcel(data) : null;
                    onProcessDone(device, task);
                    break;
                case TRANSACTION_showToast:
                    data.enforceInterface(DESCRIPTOR);
                    showToast(data.readInt());
                    break;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements IContinuityServiceCallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onDeviceListChange(String scene, List<Device> devices) throws RemoteException {
                Parcel data = obtain();
                data.writeString(scene);
                data.writeTypedList(devices);
                call(TRANSACTION_onDeviceListChange, data);
            }

            @Override
            public void onTaskChange(List<ContinuityTask> tasks, int type) throws RemoteException {
                Parcel data = obtain();
                data.writeTypedList(tasks);
                data.writeInt(type);
                call(TRANSACTION_onTaskChange, data);
            }

            @Override
            public void onProcessDone(Device device, ContinuityTask task) throws RemoteException {
                Parcel data = obtain();
                if (device == null) {
                    data.writeInt(0);
                } else {
                    data.writeInt(1);
                    device.writeToParcel(data, 0);
                }
                if (task == null) {
                    data.writeInt(0);
                } else {
                    data.writeInt(1);
                    task.writeToParcel(data, 0);
                }
                call(TRANSACTION_onProcessDone, data);
            }

            @Override
            public void showToast(int resId) throws RemoteException {
                Parcel data = obtain();
                data.writeInt(resId);
                call(TRANSACTION_showToast, data);
            }

            private static Parcel obtain() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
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
    class Default implements IContinuityServiceCallback {
        @Override
        public void onDeviceListChange(String scene, List<Device> devices) {
        }

        @Override
        public void onTaskChange(List<ContinuityTask> tasks, int type) {
        }

        @Override
        public void onProcessDone(Device device, ContinuityTask task) {
        }

        @Override
        public void showToast(int resId) {
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
