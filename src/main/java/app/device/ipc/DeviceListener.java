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
         * Registers this object under its descriptor, so that in the same process
         * queryLocalInterface returns the object itself.
         */
        public Stub() {
            this.attachInterface(this, "com.huawei.hwddmp.service.IDeviceListener");
        }

        @Override public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel parcel, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1: {
                    // Throws SecurityException if the caller's interface token differs, before any
                    // payload is read.
                    parcel.enforceInterface("com.huawei.hwddmp.service.IDeviceListener");
                    DeviceRecord onlineRecord;
                    if (0 != parcel.readInt()) {
                        onlineRecord = DeviceRecord.CREATOR.createFromParcel(parcel);
                    } else {
                        onlineRecord = null;
                    }

                    this.onDeviceOnline(onlineRecord);
                    return true;
                }
                case 2: {
                    parcel.enforceInterface("com.huawei.hwddmp.service.IDeviceListener");
                    DeviceRecord offlineRecord;
                    if (0 != parcel.readInt()) {
                        offlineRecord = DeviceRecord.CREATOR.createFromParcel(parcel);
                    } else {
                        offlineRecord = null;
                    }

                    this.onDeviceOffline(offlineRecord);
                    return true;
                }
                case 3: {
                    parcel.enforceInterface("com.huawei.hwddmp.service.IDeviceListener");
                    // On the wire the path string comes before the null flag. Left-to-right
                    // argument evaluation keeps that read order.
                    onDeviceInfo(parcel.readString(),0!=parcel.readInt()?PropertyEntry.CREATOR.createFromParcel(parcel):null);
                    return true;
                }
                case 1598968902: {
                    reply.writeString("com.huawei.hwddmp.service.IDeviceListener");
                    return true;
                }
            }

            // Other codes go to Binder's default handling, which returns false for codes it does
            // not handle.
            return super.onTransact(code, parcel, reply, flags);
        }
    }

}
