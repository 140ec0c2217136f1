/*
 * Holds a continuity task: the target Device, the current ContinuityState, and the service type,
 * scene, package name, app-transfer flag and error code. It travels over Binder as a Parcelable,
 * so writeToParcel and CREATOR must read and write the same fields in the same order. copy makes a
 * field-by-field duplicate, and equals and hashCode use all seven fields.
 */
package com.huawei.controlcenter.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.huawei.controlcenter.util.StringUtils;

import java.util.Objects;

public class ContinuityTask implements Parcelable {
    public static final Parcelable.Creator<ContinuityTask> CREATOR = new Parcelable.Creator<ContinuityTask>() {

        @Override // android.os.Parcelable.Creator
        public ContinuityTask createFromParcel(Parcel source) {
            // The read order (device, state, service type, scene, package name, flag, error code)
            // mirrors writeToParcel exactly. Reordering either side would shift every later field.
            Device targetDevice = source.readParcelable(Device.class.getClassLoader());
            ContinuityState status = source.readParcelable(ContinuityState.class.getClassLoader());
            ContinuityTask task = new ContinuityTask(targetDevice, status);
            // writeToParcel turns null or empty strings into "", so a null field comes back as ""
            // after a round trip. Because Objects.equals(null, "") is false, the original and the
            // unparcelled task then compare unequal.
            task.setServiceType(source.readString());
            task.setScene(source.readString());
            task.setDevicePackageName(source.readString());
            boolean isAppTransfer = true;
            // Any positive int means true. writeToParcel only writes 1 or 0.
            if (source.readInt() <= 0) {
                isAppTransfer = false;
            }
            task.setAppTransfer(isAppTransfer);
            task.setErrorCode(source.readInt());
            return task;
        }

        @Override // android.os.Parcelable.Creator
        public ContinuityTask[] newArray(int size) {
            return new ContinuityTask[size];
        }
    };
    private String mDevicePackageName;
    private int mErrorCode;
    private boolean mIsAppTransfer;
    private String mScene;
    private String mServiceType;
    private ContinuityState mState;
    /**
     * The target is fixed at construction. Only the state and the other optional fields change
     * later, through the setters.
     */
    private final Device mTargetDevice;

    public ContinuityTask(Device targetDevice, ContinuityState status) {
        this.mTargetDevice = targetDevice;
        this.mState = status;
    }

    /**
     * The new task gets the same Device and state references. Only the task object itself is new,
     * so changes to the shared Device are seen by both tasks.
     */
    public ContinuityTask copy() {
        ContinuityTask task = new ContinuityTask(this.mTargetDevice, this.mState);
        task.setAppTransfer(this.mIsAppTransfer);
        task.setScene(this.mScene);
        task.setErrorCode(this.mErrorCode);
        task.setServiceType(this.mServiceType);
        task.setDevicePackageName(this.mDevicePackageName);
        return task;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ContinuityTask)) {
            return false;
        }
        ContinuityTask task = (ContinuityTask) obj;
        // Compares every field that hashCode hashes, so tasks that compare equal also produce
        // equal hash codes.
        if (!Objects.equals(this.mTargetDevice, task.mTargetDevice) || this.mState != task.mState || this.mErrorCode != task.mErrorCode || !Objects.equals(this.mServiceType, task.mServiceType) || !Objects.equals(this.mScene, task.mScene) || this.mIsAppTransfer != task.mIsAppTransfer || !Objects.equals(this.mDevicePackageName, task.mDevicePackageName)) {
            return false;
        }
        return true;
    }

    public String getDevicePackageName() {
        return this.mDevicePackageName;
    }

    public int getErrorCode() {
        return this.mErrorCode;
    }

    public String getScene() {
        return this.mScene;
    }

    public String getServiceType() {
        return this.mServiceType;
    }

    public ContinuityState getStatus() {
        return this.mState;
    }

    public Device getTargetDevice() {
        return this.mTargetDevice;
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.mTargetDevice, this.mState, this.mServiceType, this.mScene, this.mDevicePackageName, Boolean.valueOf(this.mIsAppTransfer), Integer.valueOf(this.mErrorCode));
    }

    public boolean isAppTransfer() {
        return this.mIsAppTransfer;
    }

    public void setAppTransfer(boolean appTransfer) {
        this.mIsAppTransfer = appTransfer;
    }

    public void setDevicePackageName(String devicePackageName) {
        this.mDevicePackageName = devicePackageName;
    }

    public void setErrorCode(int errorCode) {
        this.mErrorCode = errorCode;
    }

    public void setScene(String scene) {
        this.mScene = scene;
    }

    public void setServiceType(String serviceType) {
        this.mServiceType = serviceType;
    }

    public void setStatus(ContinuityState status) {
        this.mState = status;
    }

    @Override
    public String toString() {
        // The device id is masked through StringUtils.mask before it goes into the text. Calling
        // this needs a non-null target device, since getDeviceId is called on it directly.
        return "ContinuityTask{mTargetDevice=" + StringUtils.mask(this.mTargetDevice.getDeviceId()) + ", mState=" + this.mState + ", mServiceType=\'" + this.mServiceType + '\'' + ", mScene=\'" + this.mScene + '\'' + ", mDevicePackageName=\'" + this.mDevicePackageName + '\'' + ", mIsAppTransfer=" + this.mIsAppTransfer + ", mErrorCode=" + this.mErrorCode + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.mTargetDevice, flags);
        dest.writeParcelable(this.mState, flags);
        // Writing "" in place of null keeps the string slots present in the parcel for CREATOR to
        // read in sequence.
        dest.writeString(TextUtils.isEmpty(this.mServiceType) ? "" : this.mServiceType);
        dest.writeString(TextUtils.isEmpty(this.mScene) ? "" : this.mScene);
        dest.writeString(TextUtils.isEmpty(this.mDevicePackageName) ? "" : this.mDevicePackageName);
        dest.writeInt(this.mIsAppTransfer ? 1 : 0);
        dest.writeInt(this.mErrorCode);
    }
}
