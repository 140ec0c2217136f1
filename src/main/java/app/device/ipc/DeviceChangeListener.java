/*
 * Receives device change callbacks over Binder. A remote caller sends a transaction whose code
 * selects the event, and Stub.onTransact checks the interface token, unpacks the arguments from
 * the Parcel and hands them to the abstract callback methods that a subclass implements. Codes 1
 * and 2 carry a device object, code 3 carries two strings, and code 4 carries a device id with an
 * int state.
 */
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
     * Subclasses supply the four callbacks. asBinder returns the object itself, so passing an
     * instance to registerChangeListener sends this Binder, and the service later calls back into
     * its onTransact.
     */
    public abstract class Stub extends Binder implements DeviceChangeListener {
        @Override public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1: {
                    // enforceInterface throws SecurityException if the sender did not first write
                    // the matching interface token, so a mismatched caller never reaches the
                    // callback.
                    data.enforceInterface("com.huawei.hwddmp.service.IDeviceChangeListener");
                    DeviceInfo2 addedDevice;
                    // A leading int acts as a presence flag. Zero delivers null to the callback;
                    // any other value means a DeviceInfo2 follows and is read from the same
                    // Parcel.
                    if (0 != data.readInt()) {
                        addedDevice = DeviceInfo2.CREATOR.createFromParcel(data);
                    } else {
                        addedDevice = null;
                    }

                    this.onDeviceAdded(addedDevice);
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.huawei.hwddmp.service.IDeviceChangeListener");
                    DeviceInfo2 removedDevice;
                    if (0 != data.readInt()) {
                        removedDevice = DeviceInfo2.CREATOR.createFromParcel(data);
                    } else {
                        removedDevice = null;
                    }

                    this.onDeviceRemoved(removedDevice);
                    return true;
                }
                case 3: {
                    data.enforceInterface("com.huawei.hwddmp.service.IDeviceChangeListener");
                    // Java evaluates arguments left to right, so the first string read becomes
                    // status and the second becomes value; the sender must write them in that
                    // order.
                    onPropertyChanged(data.readString(), data.readString());
                    return true;
                }
                case 4: {
                    data.enforceInterface("com.huawei.hwddmp.service.IDeviceChangeListener");
                    String deviceId = data.readString();
                    int state = data.readInt();
                    this.onStatusChanged(deviceId, state);
                    return true;
                }
                // Answers the framework's descriptor query by writing the interface name. Any code
                // not matched above falls through to Binder's default handling.
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.huawei.hwddmp.service.IDeviceChangeListener");
                    return true;
                }
            }

            return super.onTransact(code, data, reply, flags);
        }
    }

}
