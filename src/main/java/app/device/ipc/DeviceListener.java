/*
 * Receives device online, offline and property callbacks over Binder. The Stub registers itself
 * under its interface descriptor. onTransact sends code 1 to onDeviceOnline, code 2 to
 * onDeviceOffline and code 3 to onDeviceInfo. Each case first verifies the token and rebuilds any
 * parcelable argument from the incoming Parcel, with a zero presence int standing for null.
 */
package app.device.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import app.device.data.DeviceRecord;
import app.device.data.PropertyEntry;

public interface DeviceListener extends IInterface {
    public void onDeviceOnline(DeviceRecord deviceRecord) throws RemoteException;

    public void onDeviceOffline(DeviceRecord deviceRecord) throws RemoteException;

    public void onDeviceInfo(String jsonpath, PropertyEntry propertyEntry) throws RemoteException;

    public abstract class Stub extends Binder implements DeviceListener {
        /**
         * attachInterface lets queryLocalInterface on this Binder return the object itself, so a
         * caller in the same process can use it directly without going through Parcels.
         */
        public Stub() {
            this.attachInterface(this, "com.huawei.hwddmp.service.IDeviceListener");
        }

        @Override public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1: {
                    data.enforceInterface("com.huawei.hwddmp.service.IDeviceListener");
                    DeviceRecord onlineRecord;
                    // A nonzero presence int means a DeviceRecord follows in the Parcel; zero
                    // passes null to the callback.
                    if (0 != data.readInt()) {
                        onlineRecord = DeviceRecord.CREATOR.createFromParcel(data);
                    } else {
                        onlineRecord = null;
                    }

                    this.onDeviceOnline(onlineRecord);
                    return true;
                }
                case 2: {
                    data.enforceInterface("com.huawei.hwddmp.service.IDeviceListener");
                    DeviceRecord offlineRecord;
                    if (0 != data.readInt()) {
                        offlineRecord = DeviceRecord.CREATOR.createFromParcel(data);
                    } else {
                        offlineRecord = null;
                    }

                    this.onDeviceOffline(offlineRecord);
                    return true;
                }
                case 3: {
                    data.enforceInterface("com.huawei.hwddmp.service.IDeviceListener");
                    // Arguments are read left to right: first the path string, then the presence
                    // int, and then the PropertyEntry only when that int is nonzero. For example,
                    // a Parcel holding a path and then 0 delivers the path with a null entry.
                    onDeviceInfo(data.readString(),0!=data.readInt()?PropertyEntry.CREATOR.createFromParcel(data):null);
                    return true;
                }
                case INTERFACE_TRANSACTION: {
                    reply.writeString("com.huawei.hwddmp.service.IDeviceListener");
                    return true;
                }
            }

            return super.onTransact(code, data, reply, flags);
        }
    }

}
