/*
 * Describes an audio output device by address, name, type and optional Bluetooth model, and
 * carries it across processes as a Parcelable. writeToParcel and CREATOR must agree on field order
 * (address, name, type, btModel); changing one without the other scrambles fields on the receiving
 * side.
 */
package com.huawei.controlcenter.audio.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.huawei.controlcenter.util.StringUtils;

import java.util.Locale;

public class AudioDevice implements Parcelable {
    public static final Parcelable.Creator<AudioDevice> CREATOR = new Parcelable.Creator<AudioDevice>() {
        @Override // android.os.Parcelable.Creator
        public AudioDevice createFromParcel(Parcel input) {
            // Reads in the same order writeToParcel writes. Because writing turns null into an
            // empty string, a device with no Bluetooth model arrives with an empty btModel rather
            // than null.
            String address = input.readString();
            String name = input.readString();
            String type = input.readString();
            String btModel = input.readString();
            AudioDevice device = new AudioDevice(address, name, type);
            // btModel is not a constructor argument, so it is set after construction.
            device.setBtModel(btModel);
            return device;
        }

        @Override // android.os.Parcelable.Creator
        public AudioDevice[] newArray(int size) {
            return new AudioDevice[size];
        }
    };
    private static final String EMPTY_STRING = "";
    private String mAddress;
    private String mBtModel;
    private String mName;
    private String mType;

    public AudioDevice(String address, String name, String type) {
        this.mAddress = address;
        this.mName = name;
        this.mType = type;
    }

    public String getAddress() {
        return this.mAddress;
    }

    public String getBtModel() {
        return this.mBtModel;
    }

    public String getName() {
        return this.mName;
    }

    public String getType() {
        return this.mType;
    }

    public void setBtModel(String btModel) {
        this.mBtModel = btModel;
    }

    /**
     * Only the address goes through StringUtils.mask; name, type and btModel are printed as
     * stored. Locale.ENGLISH keeps the formatting independent of the device locale.
     */
    public String toString() {
        return String.format(Locale.ENGLISH, "AudioDevice:[address|%s,name|%s,type|%s,btModel|%s]",
                StringUtils.mask(this.mAddress), this.mName, this.mType, this.mBtModel);
    }

    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        // Each field falls back to an empty string when null, so the reader always finds four
        // strings in sequence.
        String address = this.mAddress;
        if (address == null) {
            address = "";
        }
        dest.writeString(address);
        String name = this.mName;
        if (name == null) {
            name = "";
        }
        dest.writeString(name);
        String type = this.mType;
        if (type == null) {
            type = "";
        }
        dest.writeString(type);
        String btModel = this.mBtModel;
        if (btModel == null) {
            btModel = "";
        }
        dest.writeString(btModel);
    }
}
