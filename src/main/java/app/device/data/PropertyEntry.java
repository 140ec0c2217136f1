package app.device.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A changed property of a soft-bus device, as the device-monitor service sends it
 * (app.device.ipc.DeviceListener#onDeviceInfo). No caller reads its contents, so it carries none.
 */
public class PropertyEntry implements Parcelable {
    /**
     * Unparcels a PropertyEntry.
     */
    public static final Creator<PropertyEntry> CREATOR = new Creator<PropertyEntry>() {
        @Override
        public PropertyEntry createFromParcel(Parcel in) {
            return new PropertyEntry();
        }

        @Override
        public PropertyEntry[] newArray(int size) {
            return new PropertyEntry[size];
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
