/*
 * Stand-in for the device-manager system service's ConnectAddr (com.huawei.systemserver.dmaccessservice.common),
 * which the phone's ROM provides: one address through which a discovered device was reached.
 */
package com.huawei.systemserver.dmaccessservice.common;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One address of a discovered device: the medium it was reached through.
 */
public class ConnectAddr implements Parcelable {
    /**
     * Unparcels a ConnectAddr.
     */
    public static final Creator<ConnectAddr> CREATOR = new Creator<ConnectAddr>() {
        @Override
        public ConnectAddr createFromParcel(Parcel in) {
            return new ConnectAddr(ConnectType.valueOf(in.readString()));
        }

        @Override
        public ConnectAddr[] newArray(int size) {
            return new ConnectAddr[size];
        }
    };

    private final ConnectType mConnectType;

    /**
     * An address of the given medium.
     */
    public ConnectAddr(ConnectType connectType) {
        mConnectType = connectType;
    }

    /**
     * The medium of this address.
     */
    public ConnectType getConnectType() {
        return mConnectType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mConnectType.name());
    }

    @Override
    public String toString() {
        return "ConnectAddr{" + mConnectType + "}";
    }

    /**
     * The media a device can be reached through.
     */
    public enum ConnectType {
        P2P, LAN, BLE, BR, COAP
    }
}
