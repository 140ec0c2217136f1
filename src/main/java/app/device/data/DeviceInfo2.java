package app.device.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A device added to or removed from the device-monitor service's list, as it sends it
 * (app.device.ipc.DeviceChangeListener). No caller reads its contents, so it carries none.
 */
public class DeviceInfo2 implements Parcelable {
    /**
     * Unparcels a DeviceInfo2.
     */
    public static final Creator<DeviceInfo2> CREATOR = new Creator<DeviceInfo2>() {
        @Override
        public DeviceInfo2 createFromParcel(Parcel in) {
            return new DeviceInfo2();
        }

        @Override
        public DeviceInfo2[] newArray(int size) {
            return new DeviceInfo2[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
