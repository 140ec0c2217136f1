package com.huawei.controlcenter.model;

import java.util.Optional;

/**
 * DeviceRuleType
 *
 */
public enum DeviceRuleType {
	/**
	 * Mirror Cast
	 */
	BOTH_TV_CAST_1("09C_CAST_1", true, false),

	/**
	 * MiraCast Cast
	 */
	BOTH_TV_CAST_2("09C_CAST_2", true, false),

	/**
	 * Audio sync
	 */
	BOTH_TV_SOUND_1("09C_SOUND_1", true, false),

	/**
	 * Audio outputtv
	 */
	BOTH_TV_SOUND_2("09C_SOUND_2", true, false),

	/**
	 * Call transfer
	 */
	BOTH_TV_HI_CALL_1("09C_CALLTRANSFER_1", true, false),

	/**
	 * Pad extended screen
	 */
	PHONE_PAD_EXTEND_1("011_PHONEEXTEND_1", false, true),

	/**
	 *  Phone extended screen
	 */
	PHONE_PAD_EXTEND_2("011_PHONEEXTEND_2", true, true),

	/**
	 * Pad Camera
	 */
	BOTH_PAD_CAMERA_1("011_CAMERA_1", true, false),

	/**
	 * PC extended screen
	 */
	PHONE_PC_EXTEND_1("00C_PHONEEXTEND_1", false, true),

	/**
	 * PC extended screen
	 */
	PHONE_PC_EXTEND_2("00C_PHONEEXTEND_2", false, true),

	/**
	 * PC extended screen
	 */
	PAD_PC_EXTEND_1("00C_PCEXTEND_1", false, true),

	/**
	 * Super Launcher
	 */
	BOTH_CAR_SUPER_LAUNCHER_1("083_SUPERLAUNCHER_1", true, true),

	/**
	 * All-house Audio Host
	 */
	BOTH_SPEAKER_HOST_SOUND_1("A15_SOUND_1", false, false),

	/**
	 * Cloud Audio Speaker
	 */
	BOTH_SPEAKER_SOUND_1("00A_SOUND_1", false, false),

	/**
	 * Phone Camera
	 */
	BOTH_PHONE_CAMERA_1("00E_CAMERA_1", true, false),

	/**
	 * Phone Extended Screen
	 */
	PAD_PHONE_EXTEND_1("00E_PHONEEXTEND_1", true, true),

	/**
	 * smart book page transfer
	 */
	BOTH_SMART_BOOK_TRANSFER_1("A0F_PAGETRANSFER_1", true, true),

	/**
	 * smart display Cast
	 */
	BOTH_SMART_DISPLAY_CAST_1("A02_CAST_1", true, false),

	/**
	 * printer
	 */
	BOTH_PRINTER_1("A09_PRINT_1", false, false);


	/**
	 * Rule name
	 */
	private String mRuleName;

	/**
	 * Wlan
	 */
	private boolean isNeedCheckWifi;

	/**
	 * Bt
	 */
	private boolean isNeedCheckBt;


	/**
	 * DeviceRuleType Construction
	 * @param ruleType ruleType
	 * @param wifi whether Wi-Fi needs to be checked
	 * @param bt whether Bluetooth needs to be checked
	 */
	DeviceRuleType(String ruleType, boolean wifi, boolean bt) {
		// Rule names start with the DeviceType code of the peer. For example, "09C_CAST_1" begins
		// with DeviceType.TV, "011_CAMERA_1" with DeviceType.PAD and "A15_SOUND_1" with
		// WHOLE_HOUSE_SPEAKER_HOST. The two flags say whether Wi-Fi and Bluetooth must be checked
		// for the rule.
		mRuleName = ruleType;
		isNeedCheckWifi = wifi;
		isNeedCheckBt = bt;
	}

	/**
	 * getRuleType
	 * @param ruleName ruleName
	 * @return DeviceRuleType
	 */
	public static Optional<DeviceRuleType> getRuleType(String ruleName) {
		// The match is exact and case-sensitive, scanning constants in declaration order, and the
		// first hit wins, so rule names must stay unique. A null or unknown name gives
		// Optional.empty() rather than throwing, since every constant holds a non-null name as the
		// receiver of equals.
		for (DeviceRuleType ruleType : values()) {
			if (ruleType.getRuleName().equals(ruleName)) {
				return Optional.of(ruleType);
			}
		}
		return Optional.empty();
	}

	/**
	 * getRuleName
	 * @return mRuleName
	 */
	public String getRuleName() {
		return mRuleName;
	}

	/**
	 * isNeedCheckBt
	 * @return boolean
	 */
	public boolean isNeedCheckBt() {
		return isNeedCheckBt;
	}

	/**
	 * isNeedCheckWifi
	 * @return boolean
	 */
	public boolean isNeedCheckWifi() {
		return isNeedCheckWifi;
	}
}
