/*
 * Holds one device's description and moves it between processes as a Parcelable. Id, name and type
 * are set at construction; stereo mode, brMac, an integer source and a JSON string are set
 * afterwards through setters. writeToParcel and CREATOR.createFromParcel must agree on field
 * order. toString builds a log line that passes the id and brMac through StringUtils.mask.
 */
package com.huawei.controlcenter.continuity.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.controlcenter.util.StringUtils;

import java.util.Locale;

public class Device implements Parcelable {
    @SuppressWarnings("PMD.ImmutableField")
    private String mBrMac;

    @SuppressWarnings("PMD.ImmutableField")
    private String mDevId;

    @SuppressWarnings("PMD.ImmutableField")
    private String mDevName;

    @SuppressWarnings("PMD.ImmutableField")
    private String mDevType;

    @SuppressWarnings("PMD.ImmutableField")
    private int mDeviceSource;

    @SuppressWarnings("PMD.ImmutableField")
    private String mJson;

    @SuppressWarnings("PMD.ImmutableField")
    private String mStereoMode;

    /**
     * Rebuilds a Device by reading fields in the order writeToParcel wrote them: id, name, type,
     * stereoMode, brMac, source, json. Reordering either side shifts every later value into the
     * wrong field.
     */
    public static final Creator<Device> CREATOR = new Creator<Device>() {
        @Override
        public Device[] newArray(int size) {
            return new Device[size];
        }

        @Override
        public Device createFromParcel(Parcel in) {
            // A null parcel yields a Device with three empty strings; the other fields keep their
            // defaults (null strings, source 0).
            if (in == null) {
                return new Device("", "", "");
            }
            String id = in.readString();
            String name = in.readString();
            String type = in.readString();
            String stereoMode = in.readString();
            String brMac = in.readString();
            int deviceSource = in.readInt();
            String json = in.readString();
            Device device = new Device(id, name, type);
            device.setStereoMode(stereoMode);
            device.setBrMac(brMac);
            device.setDeviceSource(deviceSource);
            device.setJson(json);
            return device;
        }
    };

    /**
     * Only the identity fields are set here; stereoMode, brMac and json stay null and deviceSource
     * stays 0 until their setters run.
     */
    public Device(String devId, String devName, String devType) {
        this.mDevId = devId;
        this.mDevName = devName;
        this.mDevType = devType;
    }

    public String getBrMac() {
        return mBrMac;
    }

    public String getDevId() {
        return mDevId;
    }

    public String getDevName() {
        return mDevName;
    }

    public String getDevType() {
        return mDevType;
    }

    public int getDeviceSource() {
        return mDeviceSource;
    }

    public String getJson() {
        return mJson;
    }

    public String getStereoMode() {
        return mStereoMode;
    }

    public void setBrMac(String brMac) {
        this.mBrMac = brMac;
    }

    public void setDevId(String devId) {
        this.mDevId = devId;
    }

    public void setDevName(String devName) {
        this.mDevName = devName;
    }

    public void setDevType(String devType) {
        this.mDevType = devType;
    }

    public void setDeviceSource(int deviceSource) {
        this.mDeviceSource = deviceSource;
    }

    public void setJson(String json) {
        this.mJson = json;
    }

    public void setStereoMode(String stereoMode) {
        this.mStereoMode = stereoMode;
    }

    @Override
    public int describeContents() {
        // Zero because only strings and an int are written, with no file descriptors.
        return 0;
    }

    /**
     * toString
     *
     * @return compose a string from the device informations
     */
    @Override
    public String toString() {
        // Name, type, stereoMode and source appear as is, and json is left out. Locale.ENGLISH
        // keeps the %d output independent of the device locale.
        return String.format(Locale.ENGLISH,
                "Device:[id|%s,name|%s,type|%s,stereoMode|%s,brMac|%s,source|%d]",
                StringUtils.mask(mDevId), mDevName, mDevType,
                mStereoMode, StringUtils.mask(mBrMac), mDeviceSource);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This order is the wire format CREATOR reads back. Parcel.writeString accepts null, so
        // unset fields round-trip as null.
        parcel.writeString(mDevId);
        parcel.writeString(mDevName);
        parcel.writeString(mDevType);
        parcel.writeString(mStereoMode);
        parcel.writeString(mBrMac);
        parcel.writeInt(mDeviceSource);
        parcel.writeString(mJson);
    }
}
