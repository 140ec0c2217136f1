package com.huawei.controlcenter.continuity.distribute;

import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Pending connect device event queue.
 */
public class PendingEvent {
    /**
     * Returned for out-of-range indexes. 0 is neither command type, so sendCmdToIConnect rejects
     * such reads, as it does the empty mac.
     */
    private static final int DEFAULT_CMD_TYPE = 0;

    private static final String EMPTY_STRING = "";

    /**
     * Static, so all PendingEvent instances share one lock.
     */
    private static final Object LOCK = new Object();

    private static final String TAG = "PendingEvent";

    /**
     * Three parallel lists, where index i across all of them forms one event, kept in insertion
     * order.
     */
    private final List<Integer> mCmdType;

    private final List<String> mDeviceMacs;

    private final List<String> mHeadsetMacs;

    /**
     * Constructor.
     */
    public PendingEvent() {
        mDeviceMacs = new ArrayList<>();
        mHeadsetMacs = new ArrayList<>();
        mCmdType = new ArrayList<>();
    }

    /**
     * Save pending event.
     *
     * @param deviceMac  device mac address.
     * @param headsetMac headset mac address.
     * @param cmdType    command type.
     */
    public void addEvent(String deviceMac, String headsetMac, int cmdType) {
        // Events with an empty mac are dropped without being queued.
        if (StringUtils.isEmpty(deviceMac) || StringUtils.isEmpty(headsetMac)) {
            HwLog.warn(TAG, "addEvent input is invalid");
            return;
        }
        synchronized (LOCK) {
            mDeviceMacs.add(deviceMac);
            mHeadsetMacs.add(headsetMac);
            mCmdType.add(cmdType);
        }
    }

    /**
     * Remove all event in pending event queue.
     */
    public void clearEvent() {
        synchronized (LOCK) {
            mDeviceMacs.clear();
            mHeadsetMacs.clear();
            mCmdType.clear();
        }
    }

    /**
     * Get cmd type at the position.
     *
     * @param index pending event index.
     * @return cmd type.
     */
    public int getCmdType(int index) {
        synchronized (LOCK) {
            // An index at or past the end returns the default instead of throwing, but a negative
            // index still throws.
            if (index >= mDeviceMacs.size()) {
                return DEFAULT_CMD_TYPE;
            }
            return mCmdType.get(index);
        }
    }

    /**
     * Get device mac at the position.
     *
     * @param index pending event index.
     * @return device mac address.
     */
    public String getDeviceMac(int index) {
        synchronized (LOCK) {
            if (index >= mDeviceMacs.size()) {
                return EMPTY_STRING;
            }
            return mDeviceMacs.get(index);
        }
    }

    /**
     * Get pending event number.
     *
     * @return the number of pending event.
     */
    public int getEventNum() {
        synchronized (LOCK) {
            // If the lists ever differ in length, the whole queue is dropped and reported empty.
            // clearEvent re-enters LOCK, which Java monitors allow.
            if (mDeviceMacs.size() != mHeadsetMacs.size() || mDeviceMacs.size() != mCmdType.size()) {
                HwLog.warn(TAG, "the size not equal");
                clearEvent();
                return 0;
            }
            return mDeviceMacs.size();
        }
    }

    /**
     * Get headset mac at the position.
     *
     * @param index pending event index.
     * @return headset mac address.
     */
    public String getHeadsetMac(int index) {
        synchronized (LOCK) {
            if (index >= mHeadsetMacs.size()) {
                return EMPTY_STRING;
            }
            return mHeadsetMacs.get(index);
        }
    }
}
