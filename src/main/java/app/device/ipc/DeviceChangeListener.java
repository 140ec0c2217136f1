package app.device.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.device.data.DeviceInfo2;

public interface DeviceChangeListener extends IInterface {
    public void onStatusChanged(String deviceId, int state) throws RemoteException;

    public void onDeviceAdded(DeviceInfo2 device) throws RemoteException;

    public void onDeviceRemoved(DeviceInfo2 device) throws RemoteException;

    public void onPropertyChanged(String status, String value) throws RemoteException;

    /**
     * Transaction codes do not follow the order the methods are declared in: 1 is added, 2
     * removed, 3 property and 4 status. They must match the sender's numbering.
     */
    public abstract class Stub extends Binder implements DeviceChangeListener {
        @Override public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel parcel1, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1: {
                    parcel1.enforceInterface("com.huawei.hwddmp.service.IDeviceChangeListener");
                    DeviceInfo2 addedDevice;
                    // A leading int of 0 means the sender wrote null. Otherwise the DeviceInfo2
                    // fields follow and are read from the same parcel.
                    if (0 != parcel1.readInt()) {
                        addedDevice = DeviceInfo2.CREATOR.createFromParcel(parcel1);
                    } else {
                        addedDevice = null;
                    }

                    this.onDeviceAdded(addedDevice);
                    return true;
                }
                case 2: {
                    parcel1.enforceInterface("com.huawei.hwddmp.service.IDeviceChangeListener");
                    DeviceInfo2 deviceInfo2;
                    if (0 != parcel1.readInt()) {
                        deviceInfo2 = DeviceInfo2.CREATOR.createFromParcel(parcel1);
                    } else {
                        deviceInfo2 = null;
                    }

                    this.onDeviceRemoved(deviceInfo2);
                    return true;
                }
                case 3: {
                    parcel1.enforceInterface("com.huawei.hwddmp.service.IDeviceChangeListener");
                    // Java evaluates arguments left to right, so the first string read becomes
                    // status and the second becomes value.
                    onPropertyChanged(parcel1.readString(), parcel1.readString());
                    return true;
                }
                case 4: {
                    parcel1.enforceInterface("com.huawei.hwddmp.service.IDeviceChangeListener");
                    String status = parcel1.readString();
                    int state = parcel1.readInt();
                    this.onStatusChanged(status, state);
                    return true;
                }
                // This is IBinder.INTERFACE_TRANSACTION. It answers a descriptor query with the
                // same token that enforceInterface checks in the cases above.
                case 1598968902: {
                    reply.writeString("com.huawei.hwddmp.service.IDeviceChangeListener");
                    return true;
                }
            }

            return super.onTransact(code, parcel1, reply, flags);
        }
    }

}
