/*
 * Holds one pending device request and the time it was last set. Start or stop is not stored; it
 * is inferred from which fields are filled: a device with a non-empty scene is a start, a device
 * alone is a stop, and no device is the default. setPendingDevice(null, null) clears the request.
 * Device, scene and time are read and written under mLock, while the sound channel type is kept
 * outside it.
 */
package com.huawei.controlcenter.continuity.ability;

import android.text.TextUtils;

import com.huawei.controlcenter.model.Device;

public class PendingInfo {
    public static final int PENDING_STATE_DEFAULT = 0;

    public static final int PENDING_STATE_START = 1;

    public static final int PENDING_STATE_STOP = 2;

    private final Object mLock = new Object();

    private Device mPendingDevice;

    private String mPendingScene;

    private long mReportTime;

    /**
     * setPendingDevice never touches this field, so clearing the pending device keeps the channel
     * type.
     */
    private int mSoundChannelType;

    public Device getDevice() {
        synchronized (mLock) {
            return mPendingDevice;
        }
    }

    /**
     * Examples: (device, "x") gives 1; (device, null) or (device, "") gives 2; (null, any scene)
     * gives 0.
     */
    public int getPendingState() {
        synchronized (mLock) {
            if (mPendingDevice != null && !TextUtils.isEmpty(mPendingScene)) {
                return PENDING_STATE_START;
            } else if (mPendingDevice != null) {
                return PENDING_STATE_STOP;
            } else {
                return PENDING_STATE_DEFAULT;
            }
        }
    }

    public long getReportTime() {
        synchronized (mLock) {
            return mReportTime;
        }
    }

    public String getScene() {
        synchronized (mLock) {
            return mPendingScene;
        }
    }

    public int getSoundChannelType() {
        return mSoundChannelType;
    }

    public boolean isExistPendingDevice() {
        synchronized (mLock) {
            return mPendingDevice != null;
        }
    }

    public void setPendingDevice(Device device, String scene) {
        synchronized (mLock) {
            mPendingDevice = device;
            mPendingScene = scene;
            // Refreshed on every set, including a clear with nulls, so getReportTime reflects the
            // last change of either kind.
            mReportTime = System.currentTimeMillis();
        }
    }

    public void setSoundChannelType(int type) {
        mSoundChannelType = type;
    }
}
