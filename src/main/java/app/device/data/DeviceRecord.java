package app.device.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device online on the soft bus, as the device-monitor service sends it (app.device.ipc.DeviceListener)
 * and the soft-bus device manager reports it: its network id and name.
 */
public class DeviceRecord implements Parcelable {
    /**
     * Unparcels a DeviceRecord.
     */
    public static final Creator<DeviceRecord> CREATOR = new Creator<DeviceRecord>() {
        @Override
        public DeviceRecord createFromParcel(Parcel in) {
            return new DeviceRecord(in.readString(), in.readString());
        }

        @Override
        public DeviceRecord[] newArray(int size) {
            return new DeviceRecord[size];
        }
    };

    private final String mNetworkId;

    private final String mDeviceName;

    /**
     * A device on the soft bus.
     *
     * @param networkId its network id
     * @param deviceName its name
     */
    public DeviceRecord(String networkId, String deviceName) {
        mNetworkId = networkId;
        mDeviceName = deviceName;
    }

    /**
     * The device's network id.
     */
    public String getNetworkId() {
        return mNetworkId;
    }

    /**
     * The device's name.
     */
    public String getDeviceName() {
        return mDeviceName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mNetworkId);
        dest.writeString(mDeviceName);
    }

    @Override
    public String toString() {
        return "DeviceRecord{name=" + mDeviceName + "}";
    }
}
