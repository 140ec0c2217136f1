/*
 * Decodes integer capability bitmasks for the local device and a connected peer. Bit 0 is the
 * modem-property flag, bit 1 a SIM card, and bits 2 to 4 the network-sharing, call and SMS
 * switches. Single-state checks test one bit. The two-state checks AND both masks, so a feature
 * counts only when both sides set it. disableOutScene combines a connection flag with both sides'
 * SIM bits and returns a Pair of an allow flag and a localized message, using phone or pad rules
 * as UiUtil.isPhone() decides.
 */
package com.huawei.controlcenter.base.utils;

import androidx.core.util.Pair;

import com.huawei.controlcenter.HiPlayApplication;
import com.huawei.controlcenter.R;
import com.huawei.controlcenter.util.HwLog;

/**
 * 属性能力工具类
 */
public class ModemPropAbilityUtil {
    public static final int MODEM_PROP_FLAG = 1;
    public static final int SIM_CARD_FLAG = 1 << 1;
    public static final int NETWORK_SWITCH = 1 << 2;
    public static final int PHONE_SWITCH = 1 << 3;
    public static final int SMS_SWITCH = 1 << 4;
    /**
     * 4 | 8 | 16 = 28, so masking with it ignores the modem-property and SIM bits.
     */
    public static final int ALL_SWITCH = NETWORK_SWITCH | PHONE_SWITCH | SMS_SWITCH;
    private static final String TAG = "ModemPropAbilityUtil";

    /**
     * 判断各个点点是否打开
     *
     * @param peerState 规则 ALL_SWITCH
     * @return 检验结果
     */
    public static boolean getOtherSwitchState(int peerState) {
        // Any one of bits 2 to 4 makes this true. For example, 9 (modem flag plus the call switch)
        // gives true, while 3 (modem and SIM bits only) gives false.
        boolean isOtherSwitch = isOpenSwitchNetWork(peerState) || isOpenSwitchPhone(peerState) || isOpenSwitchSms(peerState)
                || isOpenAllSwitch(peerState);
        HwLog.info(TAG, "getPeerSwitchState : isOtherSwitch", isOtherSwitch);
        return isOtherSwitch;
    }

    /**
     * 判断属性差异项目显示的能力
     *
     * @param localState 本地状态值
     * @param peerState  远端状态值
     * @return 属性能力是否显示
     */
    public static boolean isShowModemPropAbility(int localState, int peerState) {
        HwLog.info(TAG, "isShowTethering ", "localState:", localState, "peerState", peerState);
        // -1 is rejected on either side because its two's-complement form has every bit set and
        // would pass the mask. Example: local 3 and peer 1 give 3 & 1 & 1 = 1, so true; local 2
        // and peer 1 give 0, so false.
        return localState != -1 && peerState != -1
                && (localState & peerState & MODEM_PROP_FLAG) > 0;
    }

    /**
     * <p>
     * 判断除去属性差异后两个设备是否还有交集状态
     * </p>
     *
     * @param localState 自己设备状态
     * @param peerState  互联设备状态
     * @return 是否存在其他交集能力
     */
    public static boolean isIntersectionState(int localState, int peerState) {
        HwLog.info(TAG, "isIntersectionState ", "localState:", localState, "peerState", peerState);
        // Only switches set on both sides count. Example: local 12 (network plus call) and peer 20
        // (network plus SMS) give 12 & 20 & 28 = 4, so true.
        return (localState & peerState & ALL_SWITCH) > 0;
    }

    /**
     * <p>
     * 判断属性差异是否有任一点点打开了
     * </p>
     *
     * @param switchState 点点总开关
     * @return 是否有点点打开了
     */
    public static boolean isOpenAllSwitch(int switchState) {
        HwLog.info(TAG, "isOpenSwitch ", "isOpenSwitch:", switchState);
        return (switchState & ALL_SWITCH) > 0;
    }

    /**
     * The first element is false with an explanatory message when the feature cannot be used, or
     * true with an empty string when it can. A disconnected peer short-circuits to the account
     * message without reading either state.
     */
    public static Pair<Boolean, String> disableOutScene(boolean isConnected, int localState, int peerState) {
        if (!isConnected) {
            return new Pair<>(false, HiPlayApplication.getContext().getString(R.string.msg_remote_not_same_account));
        }
        return getSimCardState(localState, peerState);
    }

    /**
     * <p>
     * 判断属性差异是否是网络共享有打开
     * </p>
     *
     * @param switchState 属性差异网络共享状态
     * @return 是否网络共享已开启
     */
    public static boolean isOpenSwitchNetWork(int switchState) {
        HwLog.info(TAG, "isOpenSwitchNetWork ", "isOpenSwitchNetWork:", switchState);
        return (switchState & NETWORK_SWITCH) > 0;
    }

    /**
     * <p>
     * 判断属性差异通话状态打开了
     * </p>
     *
     * @param switchState 属性差异通话状态
     * @return 是否通话已开启
     */
    public static boolean isOpenSwitchPhone(int switchState) {
        HwLog.info(TAG, "isOpenSwitchPhone ", "isOpenSwitchPhone:", switchState);
        return (switchState & PHONE_SWITCH) > 0;
    }

    /**
     * <p>
     * 判断属性差异短信是否打开了
     * </p>
     *
     * @param switchState 属性差异短信状态
     * @return 是否短信已开启
     */
    public static boolean isOpenSwitchSms(int switchState) {
        HwLog.info(TAG, "isOpenSwitchSms ", "isOpenSwitchSms:", switchState);
        return (switchState & SMS_SWITCH) > 0;
    }

    /**
     * <p>
     * 判断属性差异是SIM卡状态
     * </p>
     *
     * @param localState 本地设备状态信息
     * @return 是否已插入SIM卡
     */
    public static boolean isAddSimCard(int localState) {
        HwLog.info(TAG, "isAddSimCar ", localState);
        // The SIM flag is bit 1 (value 2). For example, 3 gives true and 1 gives false.
        return (localState & SIM_CARD_FLAG) > 0;
    }

    private static Pair<Boolean, String> getSimCardState(int localState, int peerState) {
        boolean isLocalAddSimCard = isAddSimCard(localState);
        boolean isPeerAddSimCard = isAddSimCard(peerState);
        HwLog.info("getSimCardState", "isLocalAddSimCard", isLocalAddSimCard, "isPeerAddSimCard", isPeerAddSimCard);
        // The device type decides which side must be the only one holding a SIM.
        return UiUtil.isPhone() ? getPhoneSimCardState(isLocalAddSimCard, isPeerAddSimCard)
                : getPadSimCardState(isLocalAddSimCard, isPeerAddSimCard);
    }

    private static Pair<Boolean, String> getPhoneSimCardState(boolean isLocalAddSimCard, boolean isPeerAddSimCard) {
        // Phone rules: both sides having a SIM is checked first, so the second test only sees
        // cases where at least one side lacks a SIM. The result is true only when this phone has a
        // SIM and the peer does not.
        if (isLocalAddSimCard && isPeerAddSimCard) {
            return new Pair<>(false, HiPlayApplication.getContext().getString(R.string.msg_other_inserted_sim));
        }
        if (!isLocalAddSimCard) {
            return new Pair<>(false, HiPlayApplication.getContext().getString(R.string.msg_local_no_sim));
        }
        return new Pair<>(true, "");
    }

    private static Pair<Boolean, String> getPadSimCardState(boolean isLocalAddSimCard, boolean isPeerAddSimCard) {
        // Pad rules mirror the phone rules. The result is true only when the peer has a SIM and
        // this device does not.
        if (isLocalAddSimCard && isPeerAddSimCard) {
            return new Pair<>(false, HiPlayApplication.getContext().getString(R.string.msg_local_inserted_sim));
        }
        if (!isPeerAddSimCard) {
            return new Pair<>(false, HiPlayApplication.getContext().getString(R.string.msg_other_no_sim));
        }
        return new Pair<>(true, "");
    }
}
