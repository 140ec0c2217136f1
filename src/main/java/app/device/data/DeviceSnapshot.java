package app.device.data;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * The devices online on the soft bus at one moment, as the device-monitor service sends them
 * (app.device.ipc.DeviceMonitorService#getDeviceInfo).
 */
public class DeviceSnapshot implements Parcelable {
    /**
     * Unparcels a DeviceSnapshot.
     */
    public static final Creator<DeviceSnapshot> CREATOR = new Creator<DeviceSnapshot>() {
        @Override
        public DeviceSnapshot createFromParcel(Parcel in) {
            return new DeviceSnapshot(in.createTypedArrayList(DeviceRecord.CREATOR));
        }

        @Override
        public DeviceSnapshot[] newArray(int size) {
            return new DeviceSnapshot[size];
        }
    };

    private final List<DeviceRecord> mNodeList;

    /**
     * A snapshot of the given devices.
     */
    public DeviceSnapshot(List<DeviceRecord> nodeList) {
        mNodeList = nodeList == null ? new ArrayList<>() : new ArrayList<>(nodeList);
    }

    /**
     * The devices online.
     */
    public List<DeviceRecord> getNodeList() {
        return mNodeList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mNodeList);
    }
}
