/*
 * Shared constants for the transfer feature: string keys for parameter and result maps, group type
 * values, token, error and compatibility codes, and the accepted device type strings. The class
 * holds only static final fields, and its private constructor prevents instances.
 */
package com.huawei.controlcenter.fatransfer.common;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Constants
 *
 */
public class Constants {
    public static final String EMPTY_STRING = "";
    /**
     * Literal package-name string, kept as a plain constant so callers compare against one shared
     * value.
     */
    public static final String PKG_NAME = "com.huawei.controlcenter";

    /**
     * group name
     */
    public static final String GROUP_NAME = "groupName";

    /**
     * group type key
     */
    public static final String KEY_GROUP_TYPE = "groupType";

    /**
     * visibility key
     */
    public static final String GROUP_VISIBILITY = "groupVisibility";

    /**
     * invalid token
     */
    public static final int INVALID_TOKEN = -1;

    /**
     * deviceId key
     */
    public static final String KEY_DEVICE_ID = "deviceId";

    /**
     * device info key
     */
    public static final String KEY_DEVICE_INFO = "deviceInfo";

    /**
     * type key
     */
    public static final String KEY_DEVICE_TYPE = "deviceType";

    /**
     * name key
     */
    public static final String KEY_DEVICE_NAME = "deviceName";

    /**
     * network id key
     */
    public static final String KEY_NETWORK_ID = "networkId";

    /**
     * display state
     */
    public static final String KEY_DISPLAY_STATE = "displayState";

    /**
     * transfer scene
     */
    public static final String KEY_TRANSFER_SCENE = "transferScene";

    /**
     * isAppTransfer
     */
    public static final String KEY_IS_APP_TRANSFER = "isAppTransfer";

    /**
     * application package name
     */
    public static final String KEY_APP_PACKAGE_NAME = "appPackageName";

    /**
     * application name
     */
    public static final String KEY_APP_NAME = "appName";

    /**
     * application description
     */
    public static final String KEY_APP_DESCRIPTION = "appDescription";

    /**
     * application thumbnail
     */
    public static final String KEY_APP_THUMBNAIL = "appThumbnail";

    /**
     * application icon
     */
    public static final String KEY_APP_ICON = "appIcon";

    /**
     * remote authentication description
     */
    public static final String KEY_REMOTE_AUTH_DESC = "remoteAuthenticationDescription";

    /**
     * remote authentication picture
     */
    public static final String KEY_REMOTE_AUTH_PIC = "remoteAuthenticationPicture";

    /**
     * device type key
     */
    public static final String KEY_DEV_TYPE = "devType";

    /**
     * turn off recommend
     */
    public static final String KEY_IS_TURN_OFF_RECOMMEND = "isTurnOffRecommend";

    /**
     * common filter
     */
    public static final String KEY_COMMON_FILTER = "commonFilter";

    /**
     * key connect source
     */
    public static final String KEY_CONNECT_SOURCE = "connectSource";

    /**
     * value connect source
     */
    public static final String VALUE_CONNECT_SOURCE = "HiPlay";

    /**
     * connect type key
     */
    public static final String KEY_CONNECT_TYPE = "connectType";

    /**
     * Both values are negative (-2002 and -2000), so they cannot collide with the positive
     * compatibility codes further down.
     */
    public static final int HMS_AUTH_FAILED = -2002;

    public static final int HMS_AUTH_NOT_READY = -2000;

    /**
     * Map key under which a numeric code such as those in this class is stored.
     */
    public static final String KEY_ERROR_CODE = "errorCode";

    /**
     * devices
     */
    public static final String KEY_DEVICES = "devices";

    /**
     * event time key
     */
    public static final String KEY_EVENT_TIME = "eventTime";

    /**
     * filter
     */
    public static final String KEY_FILTER = "filter";

    /**
     * filteredDevices
     */
    public static final String KEY_FILTERED_DEVICES = "filteredDevices";

    /**
     * filters
     */
    public static final String KEY_FILTERS = "filters";

    /**
     * target package name
     */
    public static final String KEY_TARGET_PKG_NAME = "targetPkgName";

    /**
     * filter codes
     */
    public static final String KEY_FILTER_CODES = "filterCodes";

    /**
     * process state
     */
    public static final String KEY_PROCESS_STATE = "processState";

    /**
     * result code key
     */
    public static final String KEY_RESULT_CODE = "resultCode";

    /**
     * conflict flag
     */
    public static final String KEY_CONFLICT_FLAG = "conflictFlag";

    /**
     * display description
     */
    public static final String KEY_DISPLAY_DESC = "displayDescription";

    /**
     * device split key
     */
    public static final String DEVICE_SPLIT_KEY = "@";

    /**
     * Group type values are strings, not ints. The wider value is the same-account value "1"
     * joined to "256" with a '|' separator.
     */
    public static final String GROUP_TYPE_SAME_ACCOUNT = "1";

    public static final String GROUP_TYPE_SAME_OR_DIFF_ACCOUNT = "1|256";

    /**
     * The high bit of this hex literal is set, so as an int it is negative: 0xffff0004 equals
     * -65532. It shares its low 16 bits, 0x0004, with the value below.
     */
    public static final int CUR_COM_TYPE_WIFI_ONLY = 0xffff0004;

    public static final int CUR_COM_TYPE_WIFI_OR_BT = 0x30004;

    /**
     * General failure code; numerically equal to INVALID_TOKEN.
     */
    public static final int FAILURE_CODE = -1;
    /**
     * FA compatibility codes
     */
    public static final int PEER_SYSTEM_LOWER_VERSION = 513;
    /**
     * The codes fall into two ranges, 513–514 and 1537–1542. Each *_BUT_SUPPORT value is one above
     * its plain counterpart, for example PEER_NOT_INSTALLED 1537 and
     * PEER_NOT_INSTALLED_BUT_SUPPORT 1538.
     */
    public static final int PEER_SDK_LOWER_VERSION = 514;
    public static final int PEER_NOT_INSTALLED = 1537;
    public static final int PEER_NOT_INSTALLED_BUT_SUPPORT = 1538;
    public static final int LOWER_VERSION = 1539;
    public static final int LOWER_VERSION_BUT_SUPPORT = 1540;
    public static final int PEER_LOWER_VERSION = 1541;
    public static final int PEER_LOWER_VERSION_BUT_SUPPORT = 1542;

    /**
     * SUPPORTED_DEV_TYPES
     */
    public static final List<String> SUPPORTED_DEV_TYPES =
            Arrays.asList("011", "00E", "09C", "06D", "083");

    /**
     * FA_FILTER_CODE
     */
    public static final Set<Integer> FA_FILTER_CODE = new HashSet<>(Arrays.asList(
            PEER_SYSTEM_LOWER_VERSION, PEER_SDK_LOWER_VERSION,
            PEER_NOT_INSTALLED, PEER_NOT_INSTALLED_BUT_SUPPORT,
            LOWER_VERSION, LOWER_VERSION_BUT_SUPPORT,
            PEER_LOWER_VERSION, PEER_LOWER_VERSION_BUT_SUPPORT
    ));

    /**
     * invalid params
     */
    public static final int INVALID_PARAMS = -1001;

    /**
     * Private so the class serves only as a namespace and cannot be instantiated.
     */
    private Constants() {
    }
}
