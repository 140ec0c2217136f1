/*
 * Holds one discovered device's id, name, type, source, invisibility reason and a JSON string, and
 * carries it across Binder calls as a Parcelable. writeToParcel and CREATOR use the same field
 * order, so the two must change together. Two instances are equal when their ids are equal, and
 * hashCode depends on the id alone, so collections treat updated copies of a device as the same
 * entry. update merges a newer copy into this one only when id, type and source match, and reports
 * whether name, reason or JSON changed.
 */
package com.huawei.controlcenter.detect.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.huawei.controlcenter.util.HwLog;

import java.util.Locale;
import java.util.Objects;

/**
 * 已发现设备信息
 */
public class DetectedDevice implements Parcelable {

    /**
     * Number of characters left in clear at each end of the masked id.
     */
    private static final int MASK_KEEP_LENGTH = 3;

    private static final String TAG = DetectedDevice.class.getSimpleName();

    public static final Creator<DetectedDevice> CREATOR = new Creator<DetectedDevice>() {
        @Override
        public DetectedDevice createFromParcel(Parcel source) {
            // Read order must match writeToParcel: id, name, type, source, then reason and JSON.
            String id = source.readString();
            String name = source.readString();
            String type = source.readString();
            int serviceType = source.readInt();
            // Reason and JSON are not constructor arguments, so they are set after construction.
            DetectedDevice device = new DetectedDevice(id, name, type, serviceType);
            device.setInvisibleReason(source.readInt());
            device.setJsonContent(source.readString());
            HwLog.info(TAG, "createFromParcel", device);
            return device;
        }

        @Override
        public DetectedDevice[] newArray(int size) {
            return new DetectedDevice[size];
        }
    };

    /**
     * 已发现设备设备ID
     */
    private String mId;

    /**
     * 已发现设备设备类型
     */
    private String mType;

    /**
     * 已发现设备设备名称
     */
    private String mName;

    /**
     * 已发现设备来源
     */
    private int mSource;

    /**
     * 设备不可见原因
     */
    private int mInvisibleReason = 0;

    /**
     * 设备特有属性（JSON串）
     */
    private String mJsonContent = "";

    /**
     * 构造函数
     *
     * @param id 设备id
     * @param name 设备name
     * @param type 设备type
     * @param source 设备source
     */
    public DetectedDevice(String id, String name, String type, int source) {
        mId = id;
        mName = name;
        mType = type;
        mSource = source;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof DetectedDevice)) {
            return false;
        }
        DetectedDevice deviceObj = (DetectedDevice) obj;
        // Only ids are compared, so two devices with the same id but different names are equal,
        // and two null ids are equal.
        return Objects.equals(mId, deviceObj.getId());
    }

    /**
     * 获取ID
     *
     * @return ID
     */
    public String getId() {
        return mId;
    }

    /**
     * 获取不可见原因
     *
     * @return 不可见原因
     */
    public int getInvisibleReason() {
        return mInvisibleReason;
    }

    /**
     * 获取Json串
     *
     * @return Json串
     */
    public String getJsonContent() {
        return mJsonContent;
    }

    /**
     * 获取打码后的设备ID，前3位后3位明文显示，中间***匿名
     *
     * @return 打码ID 例如：ABC***123
     */
    public String getMaskId() {
        if (TextUtils.isEmpty(mId)) {
            return "";
        }
        int length = mId.length();
        // Ids shorter than three characters are returned unmasked.
        if (length < MASK_KEEP_LENGTH) {
            return mId;
        }
        // For example, "ABCDEFG" (length 7) gives "ABC***EFG"; a three-character id such as "ABC"
        // gives "ABC***ABC" because both ends cover the whole string.
        return mId.substring(0, MASK_KEEP_LENGTH) + "***" + mId.substring(length - MASK_KEEP_LENGTH, length);
    }

    /**
     * 获取已发现设备名称
     *
     * @return 设备名称
     */
    public String getName() {
        return mName;
    }

    /**
     * 获取已发现设备来源
     *
     * @return 设备来源
     */
    public int getSource() {
        return mSource;
    }

    /**
     * 获取已发现设备类型
     *
     * @return 设备类型
     */
    public String getType() {
        return mType;
    }

    @Override
    public int hashCode() {
        // Matches equals: the hash depends only on the id and is 0 for a null id.
        return mId == null ? 0 : mId.hashCode();
    }

    /**
     * 设置不可见原因
     *
     * @param invisibleReason 不可见原因
     */
    public void setInvisibleReason(int invisibleReason) {
        mInvisibleReason = invisibleReason;
    }

    /**
     * 设置JsonContent
     *
     * @param jsonContent Json串
     */
    public void setJsonContent(String jsonContent) {
        mJsonContent = jsonContent;
    }

    @Override
    public String toString() {
        // Locale.ENGLISH keeps the %d values in ASCII digits whatever the device locale; the id
        // appears only in masked form.
        return String.format(Locale.ENGLISH, "Device:[id|%s,name|%s,type|%s,source|%d,reason|%d]",
            getMaskId(), mName, mType, mSource, mInvisibleReason);
    }

    /**
     * 更新已发现设备
     *
     * @param device {@link DetectedDevice}
     * @return 是否有字段被更新
     */
    public boolean update(DetectedDevice device) {
        if (device == null) {
            return false;
        }
        // Refuses to merge a different device; id, type and source identify it, and update never
        // changes them.
        if (!Objects.equals(mId, device.getId())
            || !Objects.equals(mType, device.getType())
            || mSource != device.getSource()) {
            HwLog.error(TAG, "update, id/type/source not matched");
            return false;
        }
        // Each differing field is copied over, and the result is true if at least one changed; for
        // example, a new name alone gives true.
        boolean hasUpdated = false;
        if (!Objects.equals(mName, device.getName())) {
            this.mName = device.getName();
            hasUpdated = true;
        }
        if (mInvisibleReason != device.getInvisibleReason()) {
            this.mInvisibleReason = device.getInvisibleReason();
            hasUpdated = true;
        }
        if (!Objects.equals(mJsonContent, device.getJsonContent())) {
            this.mJsonContent = device.getJsonContent();
            hasUpdated = true;
        }
        return hasUpdated;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order defines the wire format that CREATOR reads back.
        dest.writeString(mId);
        dest.writeString(mName);
        dest.writeString(mType);
        dest.writeInt(mSource);
        dest.writeInt(mInvisibleReason);
        dest.writeString(mJsonContent);
    }
}
