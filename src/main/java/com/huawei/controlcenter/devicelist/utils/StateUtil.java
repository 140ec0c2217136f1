/*
 * Translates raw device status into the app's model. getDeviceId pulls the id that follows the '>'
 * separator in a volume string. toContinuityState maps a numeric state plus an error code, given
 * directly or through a DeviceState, onto a ContinuityState.
 */
package com.huawei.controlcenter.devicelist.utils;

import android.text.TextUtils;

import com.huawei.controlcenter.devicelist.model.DeviceState;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.util.HwLog;

public final class StateUtil {
    /**
     *  设备信息中，设备id之前的分割符
     */
    public static final char SPLIT_CHAR = '>';

    private static final String TAG = StateUtil.class.getSimpleName();

    private StateUtil() {

    }

    /**
     * 从volume中获取分割符之后的设备ID
     *
     */
    public static String getDeviceId(String volume) {
        if (TextUtils.isEmpty(volume)) {
            return "";
        }


        int index = volume.indexOf(SPLIT_CHAR);
        // A missing separator (-1) and one at position 0 both give an empty id. For "vol>1234" the
        // index is 3 and the result is "1234", while "vol>" gives an empty string.
        if (index <= 0) {
            return "";
        }

        ++index;
        return volume.substring(index);
    }

    /**
     * convert DeviceState to ContinuityState
     *
     */
    public static ContinuityState toContinuityState(DeviceState state) {
        // A null state maps to DEFAULT, which is distinct from the ERROR returned for unknown
        // numeric states.
        if (state == null) {
            return ContinuityState.DEFAULT;
        }
        return  toContinuityState(state.getState(), state.getErrCode());
    }

    /**
     * convert device state and error code to ContinuityState
     *
     */
    public static ContinuityState toContinuityState(int state, int deviceErrCode) {
        // The error code matters only in states 0 and 2. State 0 gives INTERRUPTED when the code
        // is 0 and CONNECT_FAILED otherwise. State 2 gives INTERRUPT_FAILED only for code 7101 and
        // CONTINUING otherwise.
        switch (state) {
            case 0:
                return deviceErrCode == 0
                    ? ContinuityState.INTERRUPTED
                    : ContinuityState.CONNECT_FAILED;
            case 1:
                return ContinuityState.CONNECTING;
            case 2:
                return deviceErrCode == 7101
                    ? ContinuityState.INTERRUPT_FAILED
                    : ContinuityState.CONTINUING;
            case 3:
                return ContinuityState.INTERRUPTING;
            default:
                HwLog.error(TAG, "Error device state:" + state);
                return ContinuityState.ERROR;
        }
    }
}
