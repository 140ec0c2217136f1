/*
 * Builds JSON event payloads for control-center and continuity (connect and disconnect) actions
 * and sends them through HiViewEx, plus two HiEventEx events for continuity failures and the
 * hashed local device id. Callers first register per-device start times in the connecting,
 * interrupting and continuing maps and bump the static counters. The outcome reports then read
 * those timestamps to compute durations and skip devices that were never registered. Several
 * report methods pick their event id by process: the SystemUI process sends an absolute id with
 * the interface context, any other process sends an offset that reporter turns into BASE_EVENT_ID
 * plus the offset. sendReporter and the fallback context read sContext, which only init sets.
 */
package com.huawei.controlcenter.util;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.huawei.android.app.HiEventEx;
import com.huawei.android.app.HiTrace;
import com.huawei.android.app.HiTraceId;
import com.huawei.android.app.HiView;
import com.huawei.android.app.HiViewEx;
import com.huawei.android.os.BuildEx;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.model.Device;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Report util.
 *
 */
public class ReporterUtil {
    /**
     * Event id base.
     */
    private static final int BASE_EVENT_ID = 991980000;
    /**
     * 打开控制中心方式、位置
     */
    private static final int ID_OPEN_CONTROL_CENTER = 5001;

    /**
     * The short ids from here up to ID_SMART_RECOMMEND_SWITCH_CHANGE are offsets. The ones in use
     * reach the sink with BASE_EVENT_ID added, either by reporter under CONTINUITY_REPORTER or by
     * an explicit addition at the call site. For example 5002 is sent as 991985002.
     */
    private static final int ID_SWITCH_CHANGE = 5002;

    private static final int ID_POP_RECOMMEND = 5003;

    private static final int ID_USER_OPERATION_CONTROL_CENTER = 5004;

    private static final int ID_QUIT_WITHOUT_OPERATION_CONTROL_CENTER = 5005;

    private static final int ID_CONTINUE_DEVICE_CONTROL_CENTER = 5006;

    private static final int ID_START_CONTINUE_TASK = 5007;

    private static final int ID_STOP_CONTINUE_TASK = 5008;

    private static final int ID_CONTINUE_FAILED_CONTROL_CENTER = 5009;

    private static final int ID_CONTINUITY_ABILITY_STATUS = 5010;

    private static final int ID_OPEN_CONTINUITY_ABILITY_METHOD = 5011;

    private static final int ID_CONTROL_CENTER_GUIDE_POP = 5012;

    private static final int ID_QUIT_WITH_OPERATION_CONTROL_CENTER = 5013;

    private static final int ID_DEVICES_REFRESH = 5014;

    private static final int ID_CONTROL_CENTER_GUIDE_CHOOSE = 5015;

    private static final int ID_SUB_SWITCH_CHANGE = 5016;

    private static final int ID_SMART_RECOMMEND_SWITCH_CHANGE = 5017;

    /**
     * These ids already include BASE_EVENT_ID, so they go through reporter with INTERFACE_REPORTER
     * or through sendReporter. Neither path adds the base a second time.
     */
    private static final int ID_PROPOSE_AUTHENTICATION = BASE_EVENT_ID + 5024;

    private static final int ID_RETURN_SELECTED_DEVICE = BASE_EVENT_ID + 5023;

    private static final int ID_DEVICE_LIST = BASE_EVENT_ID + 5022;

    private static final int ID_CAMERA_LIST = BASE_EVENT_ID + 5026;

    private static final int ID_DEVICE_TYPE = BASE_EVENT_ID + 5021;

    private static final int ID_FA_API_CALLED = BASE_EVENT_ID + 5020;
    /**
     * 打开状态
     */
    private static final int ID_OPEN_STATE = BASE_EVENT_ID + 5049;
    /**
     * 横向滑动事件
     */
    private static final int ID_HORIZONTAL_SLIDING = 990220227;
    /**
     * 用户交互事件：控制中心指定入口跳转
     */
    private static final int ID_JUMP_SETTING = 990220226;

    private static final int ID_CONTROL_CENTER_DISMISS = 990220228;
    /**
     * SystemUI 中查看更多跳转
     */
    private static final int ID_SYSTEM_UI_JUMP_READ_MORE = 990220229;
    /**
     * 控制中心关闭事件
     */
    private static final int ID_QUIT_WITHOUT_OPERATION_SYSTEM_UI = 990220231;
    /**
     * SystemUI 中的用户操作
     */
    private static final int ID_USER_OPERATION_SYSTEM_UI = 990220230;

    /**
     * The *_SYSTEM_UI ids are absolute and are sent with INTERFACE_REPORTER. Their
     * *_CONTROL_CENTER counterparts are offsets sent with CONTINUITY_REPORTER, so both stay
     * distinct after reporter adjusts the id.
     */
    private static final int ID_CONTINUE_DEVICE_SYSTEM_UI = 990220232;

    private static final int ID_CONTINUE_FAILED_SYSTEM_UI = 990220233;

    private static final int ID_QUIT_WITH_OPERATION_SYSTEM_UI = 990220234;

    private static final int ID_OPEN_GALAXY = 990227700;

    private static final int ID_CLOSE_DEVICE_LIST = BASE_EVENT_ID + 5034;

    private static final int ID_SHOW_FLOAT_TIPS = BASE_EVENT_ID + 5033;

    private static final int ID_WEAR_USER_OPERATION_SYSTEM_UI = 990227706;

    private static final int ID_HIDE_SUPER_TERMINAL_CARD = 990227701;

    private static final int ID_SCAN_DEVICES = 990227702;

    private static final int ID_CLOSE_GALAXY = BASE_EVENT_ID + 5031;

    private static final int ID_USER_OPERATION_MUTILATE_BUSINESS = BASE_EVENT_ID + 5050;

    private static final int ID_USER_OPERATION_SWITCH_ABILITY = BASE_EVENT_ID + 5051;

    private static final int ID_AUTHENTICATION_RESULT = BASE_EVENT_ID + 5025;

    private static final int ID_CONTROL_CENTER_JUMP_READ_MORE = BASE_EVENT_ID + 5032;

    private static final int ID_CANCEL_CONTINUE_TASK = BASE_EVENT_ID + 5035;

    private static final int ID_DEVICE_FIRST_DISCOVERY = BASE_EVENT_ID + 5035;

    private static final int ID_SCAN_DEVICES_TIMEOUT = 990227709;

    /**
     * Id of the HiEventEx fault event built by reportContinueFailedDfx. It never goes through
     * HiViewEx.byJson, so no BASE_EVENT_ID arithmetic applies to it.
     */
    private static final int CONTINUE_FAILED_EVENT = 950008000;

    private static final int ID_WEAR_USER_OPERATION_CONTROL_CENTER = BASE_EVENT_ID + 5036;

    /**
     * Written as tme by reportContinueFailed when the map that matches the failure state holds no
     * start time for the device.
     */
    private static final int INVALID_TIME = -1;

    /**
     * reportFaApiCalled keeps at most this many leading characters of the caller package name.
     */
    private static final int MAX_PKG_LENGTH = 128;

    /**
     * Only this exact switch name routes reportSwitchStatusChange to the sub-switch event. Any
     * other name, null included, goes to the smart-recommend event.
     */
    private static final String SWITCH_NAME_CTRL_PANEL = "ctrlPanelSwitch";

    private static final String EMPTY_STRING = "";

    /**
     * Action strings that getActionType maps to the TYPE_ACTION_* codes. Matching is exact and
     * case-sensitive.
     */
    private static final String ACTION_SHOW_POPUP = "huawei.intent.category.hiplay.SHOW_POPUP";
    private static final String ACTION_HIDE_POPUP = "huawei.intent.category.hiplay.HIDE_POPUP";
    private static final String ACTION_UPDATE_DEVICE_LIST = "huawei.intent.category.hiplay.UPDATE_DEVICE_LIST";
    private static final String ACTION_USER_START = "start-action";
    private static final String ACTION_USER_STOP = "stop-action";
    private static final String ACTION_USER_NON_SELECT = "non-select";
    private static final String ACTION_MANUAL_HIDE_POPUP = "huawei.intent.category.hiplay.MANUAL_HIDE_POPUP";

    /**
     * Per-device values written by reportDevicesRefresh to say whether the device shares the local
     * account.
     */
    private static final String SAME_HW_ACCOUNT_TRUE = "1";
    private static final String SAME_HW_ACCOUNT_FALSE = "0";
    private static final String TAG = "ReporterUtil";
    private static final String TRACE_PACKAGE_NAME = "com.huawei.controlcenter";

    /**
     * Several keys share a literal. KEY_TIME and KEY_CONTINUE_TIME are both "tme", KEY_OPERATED
     * and KEY_OPERATED_DEVICE_TYPE are both "op", KEY_DEVICE_NUMBER and KEY_DEVICE_NUM are both
     * "dNum", and KEY_DEVICE_LIST_INFO and KEY_DEVICES_INFO are both "dLIn". Editing one literal
     * does not change its twin.
     */
    private static final String KEY_TIME = "tme";
    private static final String KEY_DEVICE_TYPE = "dTyp";
    private static final String KEY_DEVICE_NUMBER = "dNum";
    private static final String KEY_DEVICE_INDEX = "idx";
    private static final String KEY_DEVICE_LIST_INFO = "dLIn";
    private static final String KEY_DEVICE_SIZE = "dSize";
    private static final String KEY_IS_OPEN_OR_CLOSE = "isOpenOrClose";
    private static final String KEY_IS_LOCAL_DEVICE = "isLocalDevice";
    private static final String KEY_IS_CAMERA_TYPE = "cameraType";
    private static final String KEY_IS_CAMERA_APP = "isCameraApp";
    private static final String KEY_IS_BAN_CAMERA = "isBanCamera";
    private static final String KEY_IS_SAME_COUNT = "isSameCount";

    private static final String KEY_VIEW_TYPE = "oTyp";
    /**
     * "scence" is used only by the HiEventEx fault event. The JSON events write the same scene
     * code under "sce".
     */
    private static final String KEY_SCENCE = "scence";
    private static final String KEY_SCENE = "sce";
    private static final String KEY_ACTION = "act";
    private static final String KEY_APP_TRANSFER = "trs";
    private static final String KEY_APP_PKG = "pkg";
    private static final String KEY_CONTINUE_STATE = "cSte";
    private static final String KEY_MUTILATE_ABILITY = "ability";
    private static final String KEY_RESULT = "result";
    private static final String KEY_SERVICE_TYPE = "serviceTyp";
    private static final String KEY_FEATURE_ABILITY = "fa";
    private static final String KEY_ABILITY = "abty";
    private static final String KEY_OPERATED = "op";
    private static final String KEY_CONTINUE_TIME = "tme";
    private static final String KEY_OPERATED_DEVICE_COUNT = "cnt";
    private static final String KEY_SUCCESSFUL_DEVICE_COUNT = "succ";
    private static final String KEY_FAILED_DEVICE_COUNT = "fail";
    private static final String KEY_MAX_DEVICE_COUNT = "max";
    private static final String KEY_MIN_DEVICE_COUNT = "min";
    private static final String KEY_CONTINUITY_ABILITY_STATUS = "typ";
    private static final String KEY_SMART_RECOMMEND_SWITCH = "AiSw";
    private static final String KEY_SUB_SWITCH = "subSw";
    private static final String KEY_SWITCH = "sw";
    private static final String KEY_OP_WEAR_TYPE = "opWear";
    private static final String KEY_ERROR_CODE = "errcode";
    private static final String KEY_FAILED_TYPE = "failtype";
    private static final String KEY_REMOTE_TYPE = "remoteType";
    private static final String KEY_DURING_TIME = "dur";
    private static final String KEY_OPERATED_DEVICE_TYPE = "op";
    private static final String KEY_PRELOAD = "pLoad";
    private static final String KEY_POSITION = "pos";
    /**
     * Keys of the HiEventEx events. Their UUID values come from genTruncatedHash, and the package
     * name value is always TRACE_PACKAGE_NAME.
     */
    private static final String KEY_REMOTE_TRUNCATED_UUID = "REMOTE_BIZ_TRUNCATED_UUID";
    private static final String KEY_TRUNCATED_UUID = "BIZ_TRUNCATED_UUID";
    private static final String KEY_TRACE_PACKAGE_NAME = "BIZ_PACKAGE_NAME";
    private static final String KEY_DEVICE_NUM = "dNum";
    private static final String KEY_TOTAL_DEVICE_NUM = "sum";
    private static final String KEY_TYPE = "type";

    private static final String IS_NOT_EMPTY = "isNotEmpty";
    private static final String IS_OPEN_STATE = "openState";
    private static final String IS_FIRST_OP = "isFirstOp";

    /**
     * Compared against Application.getProcessName() to decide whether a report comes from the
     * SystemUI process.
     */
    private static final String SYSTEM_UI_APP_NAME = "com.android.systemui";

    /**
     * Report types accepted by reporter and getReportContext. INTERFACE_REPORTER sends the id
     * unchanged with the app context. CONTINUITY_REPORTER adds BASE_EVENT_ID and uses the
     * continuity context.
     */
    public static final int CONTINUITY_REPORTER = 2;

    public static final int INTERFACE_REPORTER = 1;

    /**
     * 菜单弹出
     */
    private static final int TYPE_ACTION_SHOW_POPUP = 1;

    private static final int TYPE_ACTION_HIDE_POPUP = 2;

    private static final int TYPE_ACTION_UPDATE_DEVICE_LIST = 3;

    private static final int TYPE_ACTION_USER_START = 4;

    private static final int TYPE_ACTION_USER_STOP = 5;

    private static final int TYPE_ACTION_USER_NON_SELECT = 6;

    /**
     * TYPE_ACTION_OTHER is the fallback for a null or unrecognised action. TYPE_SCENE_OTHER is the
     * fallback for an empty or unrecognised scene. They are written under different keys, act and
     * sce.
     */
    private static final int TYPE_ACTION_OTHER = 7;

    private static final int TYPE_SCENE_OTHER = 8;

    /**
     * Scene codes 9 and 10 extend the TYPE_SCENE_* series declared further down, for the
     * "CATEGORY_FA" and "CATEGORY_SINGLE_CAMERA" strings.
     */
    private static final int TYPE_FEATURE_ABILITY = 9;

    private static final int TYPE_SCENE_CAMERA = 10;

    private static final int TYPE_ACTION_MANUAL_HIDE_POPUP = 8;

    /**
     * View type codes written under "oTyp". VIEW_TYPE_FLOAT is also passed internally by
     * reportContinueRecommendDevice and reportHidePop.
     */
    public static final int VIEW_TYPE_GLOBAL = 1;

    public static final int VIEW_TYPE_FLOAT = 2;

    public static final int VIEW_TYPE_SUPER = 3;

    public static final int VIEW_TYPE_DEVICE_LIST = 4;

    public static final int VIEW_TYPE_OTHER_APP = 5;

    public static final int VIEW_TYPE_PIN_DIALOG = 6;

    public static final int ALERT_DIALOG = 7;

    public static final int VIEW_TYPE_SETTING = 8;

    public static final int VIEW_TYPE_NOTIFICATION = 9;

    /**
     * Public codes for callers. reportCloseDeviceList and reportCloseGalaxy write whatever int
     * they receive under "type" without checking it against these values.
     */
    public static final int DEVICE_LIST_TYPE_FA = 1;

    public static final int DEVICE_LIST_TYPE_CAMERA = 2;

    public static final int DEVICE_LIST_TYPE_GLOBAL = 3;

    public static final int DEVICE_LIST_TYPE_ADD_DEVICE = 4;

    public static final int CLOSE_GALAXY_TYPE_GESTURE = 1;

    public static final int CLOSE_GALAXY_TYPE_BACK_BUTTON = 2;

    public static final int CLOSE_GALAXY_TYPE_JUMP = 3;

    public static final int CLOSE_GALAXY_TYPE_LIST_JUMP = 4;

    public static final int CLOSE_GALAXY_TYPE_OTHER = 5;

    public static final int CLOSE_GALAXY_TYPE_CLOSE_BUTTON = 6;

    /**
     * Public operation codes. reportFaApiCalled writes its function argument under "op" without
     * comparing it to these constants.
     */
    public static final int FA_OP_AUTH = 1;

    public static final int FA_OP_REGISTER = 2;

    public static final int FA_OP_SHOW_DEVICE_LIST = 3;

    public static final int FA_OP_UPDATE_STATUS = 4;

    public static final int FA_OP_DISMISS_DEVICE_LIST = 5;

    public static final int FA_OP_UNREGISTER = 5;

    /**
     * 1/0 encodings for boolean flags that payloads store as integers.
     */
    private static final int IS_PRELOAD = 1;

    private static final int NOT_PRELOAD = 0;

    private static final int IS_TRANSFER_APP = 1;

    private static final int NOT_TRANSFER_APP = 0;

    /**
     * Scene codes returned by getSceneType for the CATEGORY_* strings, numbered 1 to 7 in
     * declaration order.
     */
    private static final int TYPE_SCENE_DEFAULT = 1;

    private static final int TYPE_SCENE_HW_VIDEO = 2;

    private static final int TYPE_SCENE_HW_MUSIC = 3;

    private static final int TYPE_SCENE_VIDEO = 4;

    private static final int TYPE_SCENE_MUSIC = 5;

    private static final int TYPE_SCENE_VCALL = 6;

    private static final int TYPE_SCENE_ACALL = 7;

    /**
     * ERROR_CODE_DEFAULT also means "no error recorded". setDeviceErrorCode refuses to store it,
     * and both failure reports use it as the lookup default.
     */
    private static final int ERROR_CODE_DEFAULT = 0;

    /**
     * Values written under "cSte" by reportContinueFailed and under "failtype" by
     * reportContinueFailedDfx. Each method maps ContinuityState to them in its own way.
     */
    private static final int INTERRUPTED_FAILED = 1;

    private static final int CANCEL_CONTINUE_FAILED = 2;

    private static final int TYPE_CONNECTED_OPERATE = 1;

    private static final int TYPE_CONNECT_FAILED = 2;

    private static final int TYPE_IOT_OPERATE = 2;

    private static final int TYPE_IOT_CONNECTED_OPERATE = 3;

    private static final int TYPE_NO_OPERATE = 4;

    /**
     * Return values of getBooleanIntValue. reportContinueFailed also uses them as its activated
     * flag.
     */
    private static final int BOOLEAN_TRUE = 1;

    private static final int BOOLEAN_FALSE = 0;

    private static final int CONTINUE_FAILED = 1;

    /**
     * cameraSelectDeviceType writes cameraType 1 only for a floating camera value equal to this
     * string.
     */
    private static final String CAMERA_REAR = "cameraRear";

    private static final String KEY_DEVICE_SAME_ACCOUNT = "sa";

    private static final String KEY_DEVICES_INFO = "dLIn";

    /**
     * Context stored by init. sendReporter reads it, and getReportContext falls back to it for an
     * unknown type. The lint suppression is needed because a static field holds a Context.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context sContext;

    /**
     * Id of the event carrying the hashed local device id, sent at most once per process.
     */
    private static final int REPORT_UDID_EVENT = 951003001;

    /**
     * Maps a device id to the millisecond time its connect started. Being in this map gates the
     * start, cancel, failure and success-count reports, and the stored value is subtracted from
     * the current time to give "tme". All maps here are plain HashMaps shared by every static
     * method.
     */
    private static Map<String, Long> sDeviceIdsConnectingTime = new HashMap<>();

    /**
     * 用于记录每个设备开始处于接续状态的时间戳
     */
    private static Map<String, Long> sDeviceIdsContinuingTime = new HashMap<>();

    /**
     * Holds the last nonzero error code per device. reportContinueFailed removes the entry when it
     * reads it.
     */
    private static Map<String, Integer> sDeviceErrorCodeMap = new HashMap<>();

    /**
     * Maps a device id to the millisecond time its disconnect started. It is the counterpart of
     * the connecting map for stop and failure reports.
     */
    private static Map<String, Long> sDeviceIdsInterruptingTime = new HashMap<>();

    /**
     * 打开控制中心的时刻，用于计算在控制中心的停留时长
     */
    private static long sTimeOfShowControlCenter = 0L;

    /**
     * 控制中心气泡出现的时刻，用于计算悬浮泡在屏幕上的停留时长
     */
    private static long sTimeOfShowFloatBubble = 0L;

    // 操作过的设备数量，此数包括成功和失败的
    private static AtomicInteger sOperatedDeviceCount = new AtomicInteger(0);

    // 操作成功的设备数量，此数包含连接成功和断开成功的，且同一设备重复计数
    private static AtomicInteger sSuccessfulDeviceCount = new AtomicInteger(0);

    // 操作失败的设备数量，此数包含连接失败和断开失败的，且同一设备重复计数
    private static AtomicInteger sFailedDeviceCount = new AtomicInteger(0);

    /**
     * Counts reportDevicesRefresh calls since the class loaded and is written as idx.
     * resetStatData does not reset it.
     */
    private static AtomicInteger sDeviceListUpdateCount = new AtomicInteger(0);

    /**
     * Integer.MIN_VALUE and Integer.MAX_VALUE act as "not yet set" sentinels for the max and min
     * counts. The quit reports write either sentinel as 0.
     */
    private static AtomicInteger sMaxDeviceCount = new AtomicInteger(Integer.MIN_VALUE);

    private static AtomicInteger sMinDeviceCount = new AtomicInteger(Integer.MAX_VALUE);

    /**
     * Last count stored by setCurDeviceCount, read by reportControlCenterDismiss for dNum and
     * isNotEmpty.
     */
    private static AtomicInteger sCurDeviceCount = new AtomicInteger(0);

    private static AtomicInteger sIotQuickControlCount = new AtomicInteger(0);

    private static AtomicInteger sIotAiLifeCount = new AtomicInteger(0);

    private static AtomicInteger sIotOperationCount = new AtomicInteger(0);

    private static AtomicInteger sIotDeviceCount = new AtomicInteger(0);

    private static AtomicInteger sIotScenceCount = new AtomicInteger(0);

    /**
     * Latch: once true, reportLocalUdidDfx returns early. Nothing in this class clears it.
     */
    private static AtomicBoolean sIsReportedUdid = new AtomicBoolean(false);

    /**
     * Latch that lets reportDeviceFirstDiscovery fire only on the first non-empty refresh in the
     * process.
     */
    private static AtomicBoolean isDeviceDiscovered = new AtomicBoolean(false);

    /**
     * Only static members, so the constructor is private and no instance is created.
     */
    private ReporterUtil() {}

    /**
     * Stores the context used by sendReporter and by the fallback branch of getReportContext. Call
     * it before any report that takes those paths.
     */
    public static void init(Context context) {
        sContext = context;
    }

    /**
     * Registers a device as connecting. A second call for the same id overwrites the start time,
     * so durations are measured from the latest call. The id is masked before it is logged.
     */
    public static void addConnectingDevice(String deviceId, long connectingTime) {
        sDeviceIdsConnectingTime.put(deviceId, connectingTime);
        HwLog.info(TAG, "addConnectingDevice", StringUtils.mask(deviceId));
    }

    /**
     * Removing the entry makes the connecting-based reports skip this device. The log line appears
     * only when an entry actually existed.
     */
    public static void removeConnectingDevice(String deviceId) {
        Long removedTime = sDeviceIdsConnectingTime.remove(deviceId);
        if (removedTime != null) {
            HwLog.info(TAG, "removeConnectingDevice success", StringUtils.mask(deviceId));
        }
    }

    /**
     * Registers a disconnect start time, overwriting any earlier time stored for the id.
     */
    public static void addInterruptingDevice(String deviceId, long interruptingTime) {
        sDeviceIdsInterruptingTime.put(deviceId, interruptingTime);
    }

    /**
     * INTERFACE_REPORTER stores the control-center open time. Any other type, CONTINUITY_REPORTER
     * included, stores the floating bubble time. getControlCenterStartTime reads with the same
     * split.
     */
    public static void setControlCenterStartTime(int type, long controlCenterStartTime) {
        if (type == INTERFACE_REPORTER) {
            sTimeOfShowControlCenter = controlCenterStartTime;
        } else {
            sTimeOfShowFloatBubble = controlCenterStartTime;
        }
    }

    public static void removeInterruptingDevice(String deviceId) {
        sDeviceIdsInterruptingTime.remove(deviceId);
    }

    /**
     * Tracks continuing devices separately from the connecting and interrupting maps. In this
     * class only isContainDeviceId reads this map.
     */
    public static void addDeviceId(String deviceId, long continuedStartTime) {
        sDeviceIdsContinuingTime.put(deviceId, continuedStartTime);
    }

    public static void removeDeviceId(String deviceId) {
        sDeviceIdsContinuingTime.remove(deviceId);
    }

    public static boolean isContainDeviceId(String deviceId) {
        return sDeviceIdsContinuingTime.containsKey(deviceId);
    }

    /**
     * 设备是否处于控制中心发起的连接或断开流程中。
     *
     * @param deviceId 设备id
     * @return 是否在连接/断开列表中
     */
    public static boolean isOperationByControlCenter(String deviceId) {
        return sDeviceIdsConnectingTime.containsKey(deviceId) || sDeviceIdsInterruptingTime.containsKey(deviceId);
    }

    /**
     * 设置接续失败及取消接续失败的错误码。
     *
     * @param deviceId  设备id
     * @param errorCode 设备的错误码
     */
    public static void setDeviceErrorCode(String deviceId, int errorCode) {
        // A zero code returns early, so it never clears or overwrites an earlier nonzero code. For
        // example, storing 5 and then 0 leaves 5 in the map.
        HwLog.debug(TAG, "errCode:", errorCode);
        if (errorCode == ERROR_CODE_DEFAULT) {
            return;
        }
        sDeviceErrorCodeMap.put(deviceId, errorCode);
    }

    /**
     * 增加操作过的设备数量,不判断设备是否在连接/断开列表中。
     */
    public static void incrementOperatedDeviceCount() {
        sOperatedDeviceCount.incrementAndGet();
    }

    /**
     * 增加连接或断开成功的设备数量，一个设备重复计数,需要判断设备是否在连接/断开列表中。
     *
     * @param device 设备
     */
    public static void incrementSuccessfulDeviceCount(Device device) {
        if (device == null) {
            HwLog.warn(TAG, "increment dev null");
            return;
        }
        // Counts only devices registered through addConnectingDevice or addInterruptingDevice.
        // Calls for any other device id change nothing.
        if (!sDeviceIdsConnectingTime.containsKey(device.getDeviceId())
            && !sDeviceIdsInterruptingTime.containsKey(device.getDeviceId())) {
            HwLog.info(TAG, "not in op list.");
            return;
        }
        sSuccessfulDeviceCount.incrementAndGet();
    }

    /**
     * 增加连接或断开失败的设备数量，一个设备重复计数,需要判断设备是否在连接/断开列表中。
     *
     * @param device 设备
     */
    public static void incrementFailedDeviceCount(Device device) {
        if (device == null) {
            HwLog.warn(TAG, "increment failed dev null");
            return;
        }
        if (!sDeviceIdsConnectingTime.containsKey(device.getDeviceId())
            && !sDeviceIdsInterruptingTime.containsKey(device.getDeviceId())) {
            HwLog.info(TAG, "not in op failed list.");
            return;
        }
        sFailedDeviceCount.incrementAndGet();
    }

    /**
     * Plain setter: the caller keeps the running maximum, and no comparison is made with the
     * stored value. setMinDeviceCount works the same way.
     */
    public static void setMaxDeviceCount(int maxDeviceCount) {
        sMaxDeviceCount.set(maxDeviceCount);
    }

    public static int getMaxDeviceCount() {
        return sMaxDeviceCount.get();
    }

    public static void setMinDeviceCount(int minDeviceCount) {
        sMinDeviceCount.set(minDeviceCount);
    }

    public static int getMinDeviceCount() {
        return sMinDeviceCount.get();
    }

    public static void setCurDeviceCount(int curDeviceCount) {
        sCurDeviceCount.set(curDeviceCount);
    }

    public static int getCurDeviceCount() {
        return sCurDeviceCount.get();
    }

    public static long getControlCenterStartTime(int type) {
        if (type == INTERFACE_REPORTER) {
            return sTimeOfShowControlCenter;
        } else {
            return sTimeOfShowFloatBubble;
        }
    }

    /**
     * 是否仅存在接续操作（无物联网操作）。
     */
    private static boolean isConnectedOperated() {
        return sIotQuickControlCount.get() + sIotAiLifeCount.get() + sIotOperationCount.get() == 0
            && sOperatedDeviceCount.get() != 0;
    }

    /**
     * 是否仅存在物联网操作。
     */
    private static boolean isIotOperated() {
        return sOperatedDeviceCount.get() == 0
            && sIotQuickControlCount.get() + sIotAiLifeCount.get() + sIotOperationCount.get() != 0;
    }

    /**
     * 重置统计数据。
     */
    public static void resetStatData() {
        // Restores all per-session counters and both sentinels. The timestamp maps, stored error
        // codes, the refresh count and the two latches are left as they are.
        sOperatedDeviceCount.set(0);
        sSuccessfulDeviceCount.set(0);
        sFailedDeviceCount.set(0);
        sMaxDeviceCount.set(Integer.MIN_VALUE);
        sMinDeviceCount.set(Integer.MAX_VALUE);
        setCurDeviceCount(0);
        sIotQuickControlCount.set(0);
        sIotAiLifeCount.set(0);
        sIotOperationCount.set(0);
        sIotDeviceCount.set(0);
        sIotScenceCount.set(0);
    }

    /**
     * 获取scenceType
     *
     * @param scene 接续场景
     * @return 场景类型
     */
    private static int getSceneType(String scene) {
        int sceneType;
        // TextUtils.isEmpty covers both null and "", so either one is logged as an error and
        // mapped to TYPE_SCENE_OTHER.
        if (TextUtils.isEmpty(scene)) {
            HwLog.error(TAG, "scene is empty");
            return TYPE_SCENE_OTHER; // 8
        }
        // Matching is exact. For example "CATEGORY_MUSIC" gives 5, "CATEGORY_FA" gives 9,
        // "CATEGORY_SINGLE_CAMERA" gives 10, and a lowercase or unknown string gives 8.
        if ("CATEGORY_DEFAULT".equals(scene)) {
            sceneType = TYPE_SCENE_DEFAULT;
        } else if ("CATEGORY_HW_VIDEO".equals(scene)) {
            sceneType = TYPE_SCENE_HW_VIDEO;
        } else if ("CATEGORY_HW_MUSIC".equals(scene)) {
            sceneType = TYPE_SCENE_HW_MUSIC;
        } else if ("CATEGORY_VIDEO".equals(scene)) {
            sceneType = TYPE_SCENE_VIDEO;
        } else if ("CATEGORY_MUSIC".equals(scene)) {
            sceneType = TYPE_SCENE_MUSIC;
        } else if ("CATEGORY_VCALL".equals(scene)) {
            sceneType = TYPE_SCENE_VCALL;
        } else if ("CATEGORY_ACALL".equals(scene)) {
            sceneType = TYPE_SCENE_ACALL;
        } else if ("CATEGORY_FA".equals(scene)) {
            sceneType = TYPE_FEATURE_ABILITY;
        } else if ("CATEGORY_SINGLE_CAMERA".equals(scene)) {
            sceneType = TYPE_SCENE_CAMERA;
        } else {
            sceneType = TYPE_SCENE_OTHER; // 8
        }
        return sceneType;
    }

    /**
     * 获取跳转类型
     *
     * @param action 点击事件
     * @return actionType 1、2、3、4、5、6、7、8
     */
    private static int getActionType(String action) {
        int actionType;
        // Only null takes this early return. An empty string falls through to the else branch and
        // also yields 7.
        if (action == null) {
            HwLog.error(TAG, "action is null.");
            return TYPE_ACTION_OTHER;
        }
        // For example "start-action" gives 4, the manual hide-popup action gives 8, and any other
        // intent category gives 7.
        if (ACTION_SHOW_POPUP.equals(action)) {
            actionType = TYPE_ACTION_SHOW_POPUP;
        } else if (ACTION_HIDE_POPUP.equals(action)) {
            actionType = TYPE_ACTION_HIDE_POPUP;
        } else if (ACTION_UPDATE_DEVICE_LIST.equals(action)) {
            actionType = TYPE_ACTION_UPDATE_DEVICE_LIST;
        } else if (ACTION_USER_START.equals(action)) {
            actionType = TYPE_ACTION_USER_START;
        } else if (ACTION_USER_STOP.equals(action)) {
            actionType = TYPE_ACTION_USER_STOP;
        } else if (ACTION_USER_NON_SELECT.equals(action)) {
            actionType = TYPE_ACTION_USER_NON_SELECT;
        } else if (ACTION_MANUAL_HIDE_POPUP.equals(action)) {
            actionType = TYPE_ACTION_MANUAL_HIDE_POPUP; // 8
        } else {
            actionType = TYPE_ACTION_OTHER; // 7
        }
        return actionType;
    }

    /**
     * BASE_EVENT_ID is added only for CONTINUITY_REPORTER. reporter(5006, CONTINUITY_REPORTER,
     * json) sends 991985006, while reporter(990220232, INTERFACE_REPORTER, json) sends 990220232
     * as is. A null context is only logged, and HiViewEx.report is still called with it.
     */
    private static void reporter(int eventId, int reportType, JSONObject jsonObject) {
        Context context = getReportContext(reportType);
        if (context == null) {
            HwLog.warn(TAG, "context is null " + eventId);
        }
        HiViewEx.report(HiViewEx.byJson(reportType == INTERFACE_REPORTER ? eventId : eventId + BASE_EVENT_ID,
            jsonObject).putAppInfo(context));
    }

    /**
     * INTERFACE_REPORTER takes AppContextUtil.getContext() and CONTINUITY_REPORTER takes
     * AppContextUtil.getHiPlayContext(). Any other value falls back to the context given to init.
     */
    private static Context getReportContext(int type) {
        if (type == INTERFACE_REPORTER) {
            return AppContextUtil.getContext();
        } else if (type == CONTINUITY_REPORTER) {
            return AppContextUtil.getHiPlayContext();
        } else {
            return sContext;
        }
    }

    private static int getBooleanIntValue(boolean value) {
        if (value) {
            return BOOLEAN_TRUE;
        } else {
            return BOOLEAN_FALSE;
        }
    }

    /**
     * 获取所有设备的数量
     *
     * @param devices 设备列表
     * @return 所有设备的数量
     */
    public static String getTypeNumFormDeviceList(List<Device> devices) {
        // Returns HashMap.toString of the per-type counts plus a "sum" entry. A null or empty list
        // gives "". Devices with an empty type are left out of the per-type counts but still
        // counted in sum. For example, types phone, phone, tv and "" give phone=2, tv=1 and sum=4,
        // in unspecified order.
        if (devices == null || devices.size() == 0) {
            return EMPTY_STRING;
        }
        Map<String, Integer> typeNum = new HashMap<>();
        for (final Device device : devices) {
            final String deviceType = device.getDeviceType();
            if (TextUtils.isEmpty(deviceType)) {
                continue;
            }
            if (typeNum.containsKey(deviceType)) {
                typeNum.put(deviceType, typeNum.get(deviceType) + 1);
            } else {
                typeNum.put(deviceType, 1);
            }
        }
        // sum is the full list size, not the total of the counted types. A device type literally
        // named "sum" would be overwritten by this put.
        typeNum.put(KEY_TOTAL_DEVICE_NUM, devices.size());
        return typeNum.toString();
    }

    /**
     * 发送日志
     *
     * @param eventId    事件码
     * @param jsonObject json数据
     */
    public static void sendReporter(int eventId, JSONObject jsonObject) {
        // Events are dropped with an error log when BuildEx.VERSION.EMUI_SDK_INT is below N_MR1.
        // Unlike reporter, the id is sent unchanged and the context is always sContext, so callers
        // pass absolute or already base-added ids.
        if (BuildEx.VERSION.EMUI_SDK_INT < Build.VERSION_CODES.N_MR1) {
            HwLog.error(TAG, "version too low, do not support this method. version:" + BuildEx.VERSION.EMUI_SDK_INT);
            return;
        }
        HiViewEx.report(HiViewEx.byJson(eventId, jsonObject).putAppInfo(sContext));
    }

    /**
     * 空埋点上报
     */
    private static void emptyReporter(int eventId) {
        HiViewEx.report(HiViewEx.byJson(BASE_EVENT_ID + eventId, new JSONObject()).putAppInfo(sContext));
    }

    /**
     * Builds the shared payload for the start and cancel reports. It returns empty when the device
     * is null or not in the connecting map, which makes the caller send nothing. tme is the
     * milliseconds since addConnectingDevice: registered at 1000 and reported at 3500 gives 2500.
     */
    private static Optional<JSONObject> getContinueTaskInfo(Device device, int featureAbility, boolean isTransferApp,
        String callPackage) {
        if (device == null) {
            HwLog.error(TAG, "report device is null.");
            return Optional.empty();
        }
        if (!sDeviceIdsConnectingTime.containsKey(device.getDeviceId())) {
            HwLog.info(TAG, device.getMaskedId(), "not in connecting list.");
            return Optional.empty();
        }

        // Only the first target scene counts. A null or empty scene list gives "", which
        // getSceneType maps to 8.
        String scene = device.getTargetScenes() != null && !device.getTargetScenes().isEmpty() ? device
            .getTargetScenes().get(0) : EMPTY_STRING;
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_SCENE, getSceneType(scene));
            String deviceType = device.getDeviceType() == null ? EMPTY_STRING : device.getDeviceType();
            jsonObject.put(KEY_DEVICE_TYPE, deviceType);
            jsonObject.put(KEY_ABILITY, featureAbility);
            String pkg = callPackage == null ? EMPTY_STRING : callPackage;
            jsonObject.put(KEY_APP_PKG, pkg);
            // 能力值 8 对应 FA
            jsonObject.put(KEY_FEATURE_ABILITY, featureAbility == 8);
            Long connectingTime = sDeviceIdsConnectingTime.get(device.getDeviceId());
            if (connectingTime != null) {
                long duringTme = System.currentTimeMillis() - connectingTime;
                jsonObject.put(KEY_TIME, duringTme);
            }
            jsonObject.put(KEY_APP_TRANSFER, isTransferApp ? IS_TRANSFER_APP : NOT_TRANSFER_APP);
        } catch (JSONException e) {
            HwLog.error(TAG, "JSONException in getContinueTaskInfo");
            return Optional.empty();
        }
        return Optional.of(jsonObject);
    }

    /**
     * A null process name compares false, so it is treated as not SystemUI.
     */
    private static boolean isReportBySystemUi(String currentProcess) {
        return SYSTEM_UI_APP_NAME.equals(currentProcess);
    }

    /**
     * 打开控制中心上报
     *
     * @param isPreload 是否预加载
     * @param position  打开位置
     */
    public static void reportGestureOpenControlCenter(boolean isPreload, int position) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_PRELOAD, isPreload ? IS_PRELOAD : NOT_PRELOAD);
            jsonObject.put(KEY_POSITION, position);
        } catch (JSONException e) {
            HwLog.error(TAG, "JSONException in reportGestureOpenControlCenter");
            return;
        }
        // BASE_EVENT_ID is added here and INTERFACE_REPORTER adds nothing more, so the sink
        // receives 991985001.
        reporter(BASE_EVENT_ID + ID_OPEN_CONTROL_CENTER, INTERFACE_REPORTER, jsonObject);
    }

    /**
     * 上报用户操作
     *
     * @param scene    场景
     * @param action   动作
     * @param device   点击的设备
     * @param viewType 功能模块类型
     */
    public static void reportUserOperation(String scene, String action, Device device, int viewType) {
        // Delegates with an empty caller package name.
        reportUserOperation(scene, action, device, viewType, "");
    }

    /**
     * 上报用户操作
     *
     * @param scene     场景
     * @param action    动作
     * @param device    设备
     * @param viewType  功能模块类型
     * @param pkgName   接口调用方包名
     */
    public static void reportUserOperation(String scene, String action, Device device, int viewType, String pkgName) {
        // A null scene, action or device drops the report. A null device type or package name is
        // replaced by "" further down.
        if (scene == null || device == null || action == null) {
            HwLog.error(TAG, "scene or device, or action is null");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        int eventId = -1;
        // The process name selects both the event id and the reporter type. In SystemUI, 990220230
        // is sent as is with the app context. Elsewhere, 5004 gets BASE_EVENT_ID added and the
        // continuity context is used.
        String processName = Application.getProcessName();
        boolean isReportBySystemUi = isReportBySystemUi(processName);
        try {
            jsonObject.put(KEY_SCENE, getSceneType(scene));
            jsonObject.put(KEY_ACTION, getActionType(action));
            String deviceType = device.getDeviceType() == null ? EMPTY_STRING : device.getDeviceType();
            jsonObject.put(KEY_DEVICE_TYPE, deviceType);
            jsonObject.put(KEY_VIEW_TYPE, viewType);
            // fa and pkg are added only outside SystemUI, so SystemUI events carry just sce, act,
            // dTyp and oTyp.
            if (!isReportBySystemUi) {
                jsonObject.put(KEY_FEATURE_ABILITY, "CATEGORY_FA".equals(scene));
                String pkg = pkgName == null ? EMPTY_STRING : pkgName;
                jsonObject.put(KEY_APP_PKG, pkg);
            }
        } catch (JSONException e) {
            HwLog.error(TAG, "JSONException in reportUserOperation");
            return;
        }
        eventId = isReportBySystemUi ? ID_USER_OPERATION_SYSTEM_UI : ID_USER_OPERATION_CONTROL_CENTER;
        int type = isReportBySystemUi ? INTERFACE_REPORTER : CONTINUITY_REPORTER;
        reporter(eventId, type, jsonObject);
    }

    /**
     * 横向滑动上报
     */
    public static void reportHorizontalSliding() {
        HwLog.debug(TAG, "do reportHorizontalSliding.");
        sendReporter(ID_HORIZONTAL_SLIDING, new JSONObject());
    }

    /**
     * 从入口进入设置界面上报
     */
    public static void reportJumpSetting() {
        HwLog.debug(TAG, "do reportJumpSetting.");
        sendReporter(ID_JUMP_SETTING, new JSONObject());
    }

    /**
     * 查看更多信息跳转
     *
     * @param featureId 特征id
     * @param type      类型
     */
    public static void reportJumpReadMore(String featureId, String type) {
        HwLog.debug(TAG, "do reportJumpReadMore.");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("featureId", featureId);
            jsonObject.put("type", type);
            // SystemUI sends the absolute 990220229, and other processes send BASE_EVENT_ID +
            // 5032. Both go through sendReporter unchanged and are subject to its version gate.
            int eventId = isReportBySystemUi(Application.getProcessName()) ? ID_SYSTEM_UI_JUMP_READ_MORE
                : ID_CONTROL_CENTER_JUMP_READ_MORE;
            sendReporter(eventId, jsonObject);
        } catch (JSONException e) {
            HwLog.error(TAG, "reportJumpReadMore failed.EventId:", ID_SYSTEM_UI_JUMP_READ_MORE);
        }
    }

    /**
     * 控制中心页面关闭，有操作
     *
     * @param endTime  控制中心的停留时长
     * @param viewType 功能模块类型
     */
    public static void reportQuitWithOperation(long endTime, int viewType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_VIEW_TYPE, viewType);
            // The counters are read as they stand, and this method does not reset them. Unless
            // resetStatData runs between sessions, counts from earlier sessions are included.
            jsonObject.put(KEY_OPERATED_DEVICE_COUNT, sOperatedDeviceCount.get());
            jsonObject.put(KEY_SUCCESSFUL_DEVICE_COUNT, sSuccessfulDeviceCount.get());
            jsonObject.put(KEY_FAILED_DEVICE_COUNT, sFailedDeviceCount.get());
            // Sentinels are reported as 0. After resetStatData with no later setMaxDeviceCount
            // call, max is written as 0 rather than Integer.MIN_VALUE.
            jsonObject.put(KEY_MAX_DEVICE_COUNT, sMaxDeviceCount.get() == Integer.MIN_VALUE ? 0 : sMaxDeviceCount.get());
            jsonObject.put(KEY_MIN_DEVICE_COUNT, sMinDeviceCount.get() == Integer.MAX_VALUE ? 0 : sMinDeviceCount.get());
            // endTime is stored as the dwell duration exactly as passed; it is not derived from
            // getControlCenterStartTime here.
            jsonObject.put(KEY_DURING_TIME, endTime);
        } catch (JSONException e) {
            HwLog.error(TAG, "JSONException in reportQuitWithOperation");
            return;
        }
        String processName = Application.getProcessName();
        boolean isReportBySystemUi = isReportBySystemUi(processName);
        int eventId = isReportBySystemUi ? ID_QUIT_WITH_OPERATION_SYSTEM_UI : ID_QUIT_WITH_OPERATION_CONTROL_CENTER;
        int type = isReportBySystemUi ? INTERFACE_REPORTER : CONTINUITY_REPORTER;
        reporter(eventId, type, jsonObject);
    }

    /**
     * 控制中心页面关闭无操作
     *
     * @param endTime  控制中心的停留时长
     * @param viewType 功能模块类型
     */
    public static void reportQuitWithoutOperation(long endTime, int viewType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_VIEW_TYPE, viewType);
            jsonObject.put(KEY_DURING_TIME, endTime);
            jsonObject.put(KEY_MAX_DEVICE_COUNT, sMaxDeviceCount.get() == Integer.MIN_VALUE ? 0 : sMaxDeviceCount.get());
            jsonObject.put(KEY_MIN_DEVICE_COUNT, sMinDeviceCount.get() == Integer.MAX_VALUE ? 0 : sMinDeviceCount.get());
        } catch (JSONException e) {
            HwLog.error(TAG, "JSONException in reportQuitWithoutOperation");
            return;
        }
        // Same process-based routing as reportQuitWithOperation: SystemUI sends 990220231 with the
        // interface context, and elsewhere 5005 becomes 991985005. The payload has no operation
        // counters.
        String processName = Application.getProcessName();
        boolean isReportBySystemUi = isReportBySystemUi(processName);
        int eventId = isReportBySystemUi ? ID_QUIT_WITHOUT_OPERATION_SYSTEM_UI : ID_QUIT_WITHOUT_OPERATION_CONTROL_CENTER;
        int type = isReportBySystemUi ? INTERFACE_REPORTER : CONTINUITY_REPORTER;
        reporter(eventId, type, jsonObject);
    }

    /**
     * 控制中心开始接续
     *
     * @param scene       接续类型
     * @param device      设备
     * @param fromAdapter 功能模块类型
     * @param position    位置
     */
    public static void reportContinueDevice(String scene, Device device, int fromAdapter, int position) {
        reportContinueDevice(scene, device, fromAdapter, position, EMPTY_STRING);
    }

    /**
     * 接续点击上报统计
     *
     * @param scene       接续类型
     * @param device      设备
     * @param fromAdapter 功能模块类型
     * @param position    位置
     * @param pkgName     接口调用方包名
     */
    public static void reportContinueDevice(String scene, Device device, int fromAdapter, int position,
        String pkgName) {
        // Only scene is required. A null device or a device without a type reports dTyp "" and sa
        // false instead of dropping the event.
        if (scene == null) {
            HwLog.error(TAG, "scene is null");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        int eventId = -1;
        int type = -1;
        final String processName = Application.getProcessName();
        final boolean isReportBySystemUi = isReportBySystemUi(processName);
        try {
            jsonObject.put(KEY_SCENE, getSceneType(scene));
            // sa is written as a JSON boolean here, whereas the camera reports encode account
            // equality as 1/0.
            if (device != null && device.getDeviceType() != null) {
                String deviceType = device.getDeviceType();
                jsonObject.put(KEY_DEVICE_TYPE, deviceType);
                jsonObject.put(KEY_DEVICE_SAME_ACCOUNT, device.isSameHwAccount());
            } else {
                jsonObject.put(KEY_DEVICE_TYPE, "");
                jsonObject.put(KEY_DEVICE_SAME_ACCOUNT, false);
            }
            jsonObject.put(KEY_VIEW_TYPE, fromAdapter);
            jsonObject.put(KEY_DEVICE_INDEX, position);

            // Unlike reportUserOperation, fa is written in every process; only pkg is limited to
            // callers outside SystemUI.
            jsonObject.put(KEY_FEATURE_ABILITY, "CATEGORY_FA".equals(scene));
            if (!isReportBySystemUi) {
                String pkg = pkgName == null ? EMPTY_STRING : pkgName;
                jsonObject.put(KEY_APP_PKG, pkg);
            }
        } catch (JSONException jsonException) {
            HwLog.error(TAG, "JSONException in reportContinueDevice");
            return;
        }
        // SystemUI sends 990220232 with the app context. Elsewhere, 5006 is sent as 991985006 with
        // the continuity context.
        eventId = isReportBySystemUi ? ID_CONTINUE_DEVICE_SYSTEM_UI : ID_CONTINUE_DEVICE_CONTROL_CENTER;
        type = isReportBySystemUi ? INTERFACE_REPORTER : CONTINUITY_REPORTER;
        HwLog.info(TAG, "report continue start id", eventId);
        reporter(eventId, type, jsonObject);
    }

    /**
     * 接续连接成功上报
     *
     * @param device          设备
     * @param featureAbility  能力值
     * @param isTransferAppId 是否为流转应用
     * @param callerPackage   接口调用者包名
     */
    public static void reportContinuityStart(Device device, int featureAbility,
        boolean isTransferAppId, String callerPackage) {
        // Sends only when getContinueTaskInfo yields a payload, so the device must have been added
        // as connecting and not removed yet. The id 5007 reaches the sink as 991985007.
        getContinueTaskInfo(device, featureAbility, isTransferAppId, callerPackage).ifPresent(jsonObject -> {
            reporter(ID_START_CONTINUE_TASK, CONTINUITY_REPORTER, jsonObject);
            HwLog.info(TAG, "report continue success id", ID_START_CONTINUE_TASK);
        });
    }

    /**
     * 断开成功上报
     *
     * @param device          设备
     * @param featureAbility  能力值
     * @param isTransferAppId 是否为流转应用
     * @param callerPackage   接口调用者包名
     */
    public static void reportContinuityStop(Device device, int featureAbility,
        boolean isTransferAppId, String callerPackage) {
        if (device == null) {
            HwLog.error(TAG, "stop dev is null");
            return;
        }
        // Requires an earlier addInterruptingDevice. tme is then the milliseconds elapsed since
        // that call.
        if (!sDeviceIdsInterruptingTime.containsKey(device.getDeviceId())) {
            HwLog.warn(TAG, device.getMaskedId(), "not in stop list.");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            String deviceType = device.getDeviceType() == null ? EMPTY_STRING : device.getDeviceType();
            jsonObject.put(KEY_DEVICE_TYPE, deviceType);
            Long stopTime = sDeviceIdsInterruptingTime.get(device.getDeviceId());
            if (stopTime != null) {
                long duringTme = System.currentTimeMillis() - stopTime;
                jsonObject.put(KEY_TIME, duringTme);
            }
            jsonObject.put(KEY_ABILITY, featureAbility);
            jsonObject.put(KEY_APP_TRANSFER, isTransferAppId ? IS_TRANSFER_APP : NOT_TRANSFER_APP);
            // callerPackage is written as given, without the null-to-empty replacement applied in
            // the start and failure payloads.
            jsonObject.put(KEY_APP_PKG, callerPackage);
            jsonObject.put(KEY_FEATURE_ABILITY, featureAbility == 8);
        } catch (JSONException e) {
            HwLog.error(TAG, "JSONException in reportContinuityStop");
            return;
        }
        reporter(ID_STOP_CONTINUE_TASK, CONTINUITY_REPORTER, jsonObject);
    }

    /**
     * 接续失败和断开连接失败上报，使用默认能力值。
     *
     * @param device          接续的设备
     * @param continuityState 接续状态
     */
    public static void reportContinueFailed(Device device, ContinuityState continuityState) {
        // Delegates with ability 6, no transfer app and an empty package name.
        reportContinueFailed(device, continuityState, 6, false, EMPTY_STRING);
    }

    /**
     * 接续失败和断开连接失败上报
     *
     * @param device          接续的设备
     * @param continuityState 接续状态
     * @param featureAbility  能力值
     * @param isTransferAppId 是否为流转应用
     * @param callerPackage   接口调用者包名
     */
    public static void reportContinueFailed(Device device, ContinuityState continuityState, int featureAbility,
        boolean isTransferAppId, String callerPackage) {
        if (device == null) {
            HwLog.error(TAG, "failed dev is null");
            return;
        }
        // A device in either map qualifies, because this one method reports both connect and
        // disconnect failures.
        if (!sDeviceIdsConnectingTime.containsKey(device.getDeviceId())
            && !sDeviceIdsInterruptingTime.containsKey(device.getDeviceId())) {
            HwLog.info(TAG, "not in start list.");
            return;
        }
        String scene = getTargetScene(device);
        // The stored code is read and then removed, so each recorded code reaches at most one
        // failure report. With no entry, 0 is used.
        int errorCodeInt = sDeviceErrorCodeMap.getOrDefault(device.getDeviceId(), ERROR_CODE_DEFAULT);
        int activated = BOOLEAN_FALSE;
        // Error code 7402 switches the report to the SystemUI failure id with the interface
        // context. It also leaves errcode, trs and abty out of the payload.
        if (errorCodeInt == 7402) {
            activated = BOOLEAN_TRUE;
        }
        sDeviceErrorCodeMap.remove(device.getDeviceId());
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_SCENE, getSceneType(scene));
            String deviceType = device.getDeviceType() == null ? EMPTY_STRING : device.getDeviceType();
            jsonObject.put(KEY_DEVICE_TYPE, deviceType);
            Long openTime;
            // INTERRUPT_FAILED measures from the interrupting start and writes cSte 1. Every other
            // state, CONNECT_FAILED included, measures from the connecting start and writes cSte
            // 2.
            if (continuityState == ContinuityState.INTERRUPT_FAILED) {
                jsonObject.put(KEY_CONTINUE_STATE, INTERRUPTED_FAILED);
                openTime = sDeviceIdsInterruptingTime.get(device.getDeviceId());
            } else {
                jsonObject.put(KEY_CONTINUE_STATE, CANCEL_CONTINUE_FAILED);
                openTime = sDeviceIdsConnectingTime.get(device.getDeviceId());
            }
            // If the chosen map has no entry, tme is -1. For example, a device registered only as
            // connecting but reported with INTERRUPT_FAILED gives -1.
            long duringTme = openTime == null ? INVALID_TIME : System.currentTimeMillis() - openTime;
            jsonObject.put(KEY_TIME, duringTme);
            jsonObject.put(KEY_FEATURE_ABILITY, featureAbility == 8);
            String pkg = callerPackage != null ? callerPackage : EMPTY_STRING;
            jsonObject.put(KEY_APP_PKG, pkg);
            if (activated == BOOLEAN_FALSE) {
                jsonObject.put(KEY_ERROR_CODE, errorCodeInt);
                jsonObject.put(KEY_APP_TRANSFER, isTransferAppId ? IS_TRANSFER_APP : NOT_TRANSFER_APP);
                jsonObject.put(KEY_ABILITY, featureAbility);
            }
        } catch (JSONException e) {
            HwLog.error(TAG, "JSONException in reportContinueFailed.");
            return;
        }
        // When activated, 990220233 is sent as is. Otherwise 5009 becomes 991985009 under the
        // continuity context.
        int eventId = activated == BOOLEAN_TRUE ? ID_CONTINUE_FAILED_SYSTEM_UI : ID_CONTINUE_FAILED_CONTROL_CENTER;
        int type = activated == BOOLEAN_TRUE ? INTERFACE_REPORTER : CONTINUITY_REPORTER;
        HwLog.info(TAG, "report continue fail id", eventId);
        reporter(eventId, type, jsonObject);
    }

    /**
     * 接续失败 DFX 上报
     *
     * @param device            接续的设备
     * @param continuityState   接续状态
     */
    public static void reportContinueFailedDfx(Device device,
        ContinuityState continuityState) {
        // Same version gate as sendReporter. This method builds a HiEventEx instead of a JSON
        // event, so BASE_EVENT_ID never applies.
        if (BuildEx.VERSION.EMUI_SDK_INT < Build.VERSION_CODES.N_MR1) {
            HwLog.warn(TAG, "not support report");
            return;
        }
        if (device == null) {
            HwLog.warn(TAG, "device null");
            return;
        }
        if (!sDeviceIdsConnectingTime.containsKey(device.getDeviceId())
            && !sDeviceIdsInterruptingTime.containsKey(device.getDeviceId())) {
            // A leftover error code for an unregistered device is discarded here, so it cannot
            // attach to a later failure of the same id.
            sDeviceErrorCodeMap.remove(device.getDeviceId());
            HwLog.info(TAG, "fail dfx not in start or stop list.");
            return;
        }
        int continueState;
        // CONNECT_FAILED gives failtype 1 and INTERRUPT_FAILED gives failtype 2. Any other state
        // returns without reporting.
        if (continuityState == ContinuityState.CONNECT_FAILED) {
            continueState = INTERRUPTED_FAILED;
        } else if (continuityState == ContinuityState.INTERRUPT_FAILED) {
            continueState = CANCEL_CONTINUE_FAILED;
        } else {
            HwLog.warn(TAG, "other state");
            return;
        }
        String scene = getTargetScene(device);
        int sceneType = getSceneType(scene);

        String deviceType = device.getDeviceType();
        String deviceId = genTruncatedHash(device.getDeviceId());
        // The code is read but not removed here, while reportContinueFailed removes it. So this
        // event carries the code only if this method runs first for that failure.
        int errorCode = sDeviceErrorCodeMap.getOrDefault(device.getDeviceId(), ERROR_CODE_DEFAULT);

        // The remote device id is sent through genTruncatedHash, and the raw device type is sent
        // as is.
        HiEventEx hiEventEx = new HiEventEx(CONTINUE_FAILED_EVENT)
            .putInt(KEY_FAILED_TYPE, continueState)
            .putInt(KEY_SCENCE, sceneType)
            .putString(KEY_REMOTE_TYPE, deviceType)
            .putString(KEY_REMOTE_TRUNCATED_UUID, deviceId)
            .putString(KEY_TRACE_PACKAGE_NAME, TRACE_PACKAGE_NAME);
        // errcode is added only when a nonzero code was recorded.
        if (errorCode != ERROR_CODE_DEFAULT) {
            hiEventEx.putInt(KEY_ERROR_CODE, errorCode);
        }
        // The local-id event is sent at most once per process, and that first send happens just
        // before the first failure event.
        reportLocalUdidDfx();
        // The failure report is wrapped in a trace span opened with flag 0 and ended right after
        // HiViewEx.report returns.
        HiTraceId hiTraceId = HiTrace.begin("ContinuityFailedFlow", 0);
        HiViewEx.report(hiEventEx);
        HiTrace.end(hiTraceId);
    }

    /**
     * 推荐设备弹出上报
     *
     * @param scene      接续类型
     * @param devices    推荐的设备
     * @param deviceList 推荐设备列表信息
     * @param pkgName    接口调用方包名
     */
    public static void reportPopIntelligentRecommend(String scene, List<Device> devices, String deviceList,
        String pkgName) {
        // Needs a scene and at least one device. deviceList is the caller-built string stored
        // under dLIn, and the id 5003 is sent as 991985003.
        if (scene == null || devices == null || devices.size() < 1) {
            HwLog.error(TAG, "scene or deviceList is null, or no device");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_SCENE, getSceneType(scene));
            // Only the first device's type is reported; a null first element gives "".
            if (devices.get(0) != null && devices.get(0).getDeviceType() != null) {
                jsonObject.put(KEY_DEVICE_TYPE, devices.get(0).getDeviceType());
            } else {
                jsonObject.put(KEY_DEVICE_TYPE, "");
            }
            jsonObject.put(KEY_DEVICES_INFO, deviceList);
            jsonObject.put(KEY_FEATURE_ABILITY, "CATEGORY_FA".equals(scene));
            String pkg = pkgName == null ? EMPTY_STRING : pkgName;
            jsonObject.put(KEY_APP_PKG, pkg);
        } catch (JSONException e) {
            HwLog.error(TAG, "JSONException in reportPopIntelligentRecommend");
            return;
        }
        reporter(ID_POP_RECOMMEND, CONTINUITY_REPORTER, jsonObject);
    }

    /**
     * 推荐设备接续上报
     *
     * @param scene   接续类型
     * @param devices 推荐的设备
     * @param pkgName 接口调用方包名
     */
    public static void reportContinueRecommendDevice(String scene, List<Device> devices, String pkgName) {
        // A recommendation continue is reported as a floating-view continue of the first device at
        // position 0. The remaining devices are not looked at.
        if (scene == null || devices == null || devices.size() < 1) {
            HwLog.error(TAG, "scene or deviceList is null, or no device");
            return;
        }
        reportContinueDevice(scene, devices.get(0), VIEW_TYPE_FLOAT, 0, pkgName);
    }

    public static void reportAuthenticationResult(int result, String deviceType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_RESULT, result);
            jsonObject.put(KEY_DEVICE_TYPE, deviceType);
        } catch (JSONException e) {
            // A JSONException is only logged, and the event is still sent with whatever fields
            // were put before it. The three camera reports that follow behave the same way.
            HwLog.error(TAG, "JSONException in reportAuthenticationResult");
        }
        HwLog.debug(TAG, "reportAuthenticationResult resultCode" + result);
        reporter(ID_AUTHENTICATION_RESULT, INTERFACE_REPORTER, jsonObject);
    }

    /**
     * 发现设备并显示成功上报。
     */
    private static void reportDeviceFirstDiscovery() {
        sendReporter(ID_DEVICE_FIRST_DISCOVERY, new JSONObject());
    }

    public static void reportProposeAuthentication(String deviceType, boolean isCameraApp) {
        HwLog.debug(TAG, "reportProposeAuthentication");
        JSONObject jsonObject = new JSONObject();
        try {
            // isCameraApp is written as 1 or 0. The id already includes BASE_EVENT_ID, so
            // INTERFACE_REPORTER leaves it unchanged.
            jsonObject.put(KEY_IS_CAMERA_APP, getBooleanIntValue(isCameraApp));
            jsonObject.put(KEY_DEVICE_TYPE, deviceType);
        } catch (JSONException e) {
            HwLog.error(TAG, "JSONException in reportProposeAuthentication");
        }
        reporter(ID_PROPOSE_AUTHENTICATION, INTERFACE_REPORTER, jsonObject);
    }

    /**
     * 返回选中设备的类型
     *
     * @param result      结果
     * @param deviceType  设备类型
     * @param isSameCount 是否是同一个华为账号
     */
    public static void returnCameraDevice(int result, String deviceType, boolean isSameCount) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_RESULT, result);
            jsonObject.put(KEY_DEVICE_TYPE, deviceType);
            // isSameCount is the caller's flag written as 1 or 0, unlike cameraDeviceList, which
            // reads it from the device.
            jsonObject.put(KEY_IS_SAME_COUNT, getBooleanIntValue(isSameCount));
            HwLog.debug(TAG, "returnCameraDevice resultCode = " + jsonObject.toString());
        } catch (JSONException e) {
            HwLog.error(TAG, "JSONException in reportAuthenticationResult");
        }
        reporter(ID_RETURN_SELECTED_DEVICE, INTERFACE_REPORTER, jsonObject);
    }

    /**
     * 摄像头设备列表中的设备上报
     *
     * @param device         设备
     * @param isNotCameraApp 调用方是否不是摄像头应用
     */
    public static void cameraDeviceList(Device device, boolean isNotCameraApp) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_DEVICE_TYPE, device.getDeviceType());
            jsonObject.put(KEY_IS_SAME_COUNT, getBooleanIntValue(device.isSameHwAccount()));
            // The flag is inverted before encoding, so isNotCameraApp true is written as
            // isCameraApp 0.
            jsonObject.put(KEY_IS_CAMERA_APP, getBooleanIntValue(!isNotCameraApp));
            HwLog.debug(TAG, "cameraDeviceList = ", jsonObject.toString());
        } catch (JSONException e) {
            HwLog.error(TAG, "JSONException in reportAuthenticationResult");
        }
        reporter(ID_CAMERA_LIST, INTERFACE_REPORTER, jsonObject);
    }

    /**
     * 摄像头设备列表选择上报
     *
     * @param isEnable     是否打开摄像头
     * @param isCameraApp  调用标识是否为摄像头
     * @param isBanCamera  是否被禁用
     * @param openTimeLong 时间
     */
    public static void cameraSelectDeviceList(boolean isEnable, boolean isCameraApp, String isBanCamera,
        long openTimeLong) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_IS_OPEN_OR_CLOSE, getBooleanIntValue(isEnable));
            jsonObject.put(KEY_IS_CAMERA_APP, getBooleanIntValue(isCameraApp));
            // Any non-null isBanCamera string, even "", is written as 1; only null gives 0.
            jsonObject.put(KEY_IS_BAN_CAMERA, getBooleanIntValue(isBanCamera != null));
            jsonObject.put(KEY_TIME, openTimeLong);
            HwLog.debug(TAG, "cameraSelectDeviceList = " + jsonObject.toString());
        } catch (JSONException e) {
            HwLog.error(TAG, "JSONException in reportDevicesRefresh");
            return;
        }
        reporter(ID_DEVICE_LIST, INTERFACE_REPORTER, jsonObject);
    }

    /**
     * 镜头属性：1 后置镜头，0 其他
     *
     * @param device        设备
     * @param isCameraApp   调用标识是否为摄像头
     * @param isLocalDevice 是否是本地设备
     */
    public static void cameraSelectDeviceType(Device device, boolean isCameraApp, boolean isLocalDevice) {
        // A null device is only logged. The report still goes out with single-space placeholders
        // for the type and camera and with isSameCount 0.
        if (device == null) {
            HwLog.error(TAG, "devices is null in reportDevicesRefresh");
        }
        JSONObject jsonObject = new JSONObject();
        String deviceType = " ";
        String cameraType = " ";
        boolean isSameHwAccount = false;
        try {
            if (device != null) {
                cameraType = device.getFloatCamera();
                deviceType = device.getDeviceType();
                isSameHwAccount = device.isSameHwAccount();
            }
            jsonObject.put(KEY_DEVICE_TYPE, deviceType);
            jsonObject.put(KEY_IS_SAME_COUNT, getBooleanIntValue(isSameHwAccount));
            jsonObject.put(KEY_IS_LOCAL_DEVICE, getBooleanIntValue(isLocalDevice));
            jsonObject.put(KEY_IS_CAMERA_APP, getBooleanIntValue(isCameraApp));
            // cameraType is 1 only when the floating camera equals "cameraRear"; null or any other
            // value gives 0.
            jsonObject.put(KEY_IS_CAMERA_TYPE, getBooleanIntValue(CAMERA_REAR.equals(cameraType)));
            HwLog.debug(TAG, "cameraSelectDeviceType = " + jsonObject.toString());
        } catch (JSONException e) {
            HwLog.error(TAG, "JSONException in reportDevicesRefresh");
            return;
        }
        reporter(ID_DEVICE_TYPE, INTERFACE_REPORTER, jsonObject);
    }

    /**
     * 设备列表刷新上报
     *
     * @param devices 设备
     */
    public static void reportDevicesRefresh(List<Device> devices) {
        if (devices == null) {
            HwLog.error(TAG, "devices is null in reportDevicesRefresh");
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            int size = devices.size();
            List<JSONObject> deviceList = new ArrayList<>(size);
            // idx is a running refresh number for the life of the process; for example, the third
            // refresh writes 3.
            jsonObject.put(KEY_DEVICE_INDEX, sDeviceListUpdateCount.incrementAndGet());
            // Each device adds an object that maps its type to "1" or "0" for same account, plus a
            // numbered key holding its type. Two devices therefore give dTyp1 and dTyp2 next to
            // the dLIn list.
            for (int i = 0; i < size; i++) {
                String sameHwAccount = devices.get(i).isSameHwAccount() ? SAME_HW_ACCOUNT_TRUE : SAME_HW_ACCOUNT_FALSE;
                JSONObject deviceJson = new JSONObject();
                deviceJson.put(devices.get(i).getDeviceType(), sameHwAccount);
                deviceList.add(deviceJson);
                jsonObject.put(KEY_DEVICE_TYPE + (i + 1), devices.get(i).getDeviceType());
            }
            jsonObject.put(KEY_DEVICES_INFO, deviceList);
            // dNum is 1 for a non-empty list and 0 for an empty one, while dSize carries the
            // actual count.
            int isNonEmpty = size == 0 ? 0 : 1;
            jsonObject.put(KEY_DEVICE_NUMBER, isNonEmpty);
            jsonObject.put(KEY_DEVICE_SIZE, size);
        } catch (JSONException e) {
            HwLog.error(TAG, "JSONException in reportDevicesRefresh");
            return;
        }
        reporter(ID_DEVICES_REFRESH, CONTINUITY_REPORTER, jsonObject);
        // The first-discovery event is sent after the refresh report, on the first non-empty list
        // only. After that the latch blocks it.
        if (!isDeviceDiscovered.get() && !CollectionUtil.isEmpty(devices)) {
            reportDeviceFirstDiscovery();
            isDeviceDiscovered.set(true);
        }
    }

    /**
     * FA接口调用后上报
     *
     * @param callingPackageName 调用方应用包名
     * @param status             调用结果
     * @param function           操作类型
     * @param duringTme          耗时
     */
    public static void reportFaApiCalled(String callingPackageName, boolean status, int function, long duringTme) {
        HwLog.debug(TAG, "do reportFaApiCalled.");
        try {
            JSONObject jsonObject = new JSONObject();
            // function goes under "op", and status goes under "result" as a JSON boolean rather
            // than 1/0.
            jsonObject.put(KEY_OPERATED_DEVICE_TYPE, function);
            jsonObject.put(KEY_RESULT, status);
            jsonObject.put(KEY_TIME, duringTme);
            // A null package name becomes "". A longer name is cut to its first 128 characters, so
            // a 200-character name keeps characters 0 to 127.
            String pkg =
                callingPackageName == null ? EMPTY_STRING : callingPackageName.substring(0, Math.min(callingPackageName
                    .length(), MAX_PKG_LENGTH));
            jsonObject.put(KEY_APP_PKG, pkg);
            sendReporter(ID_FA_API_CALLED, jsonObject);
        } catch (JSONException e) {
            HwLog.error(TAG, "reportFaApiCalled failed.EventId:", ID_HORIZONTAL_SLIDING);
        }
    }

    /**
     * 上报控制中心关闭。
     *
     * @param duringTme  控制中心打开到关闭的总时长
     * @param isOperated 是否进行过操作
     */
    public static void reportControlCenterDismiss(long duringTme, boolean isOperated) {
        HwLog.debug(TAG, "do reportControlCenterDismiss.");
        try {
            JSONObject jsonObject = new JSONObject();
            // Both fields come from the last setCurDeviceCount value. A count of 3 gives dNum 3
            // and isNotEmpty 1; a count of 0 gives 0 and 0.
            jsonObject.put(KEY_DEVICE_NUM, getCurDeviceCount());
            jsonObject.put(KEY_DURING_TIME, duringTme);
            jsonObject.put(KEY_OPERATED, isOperated ? 1 : 0);
            jsonObject.put(IS_NOT_EMPTY, getCurDeviceCount() > 0 ? 1 : 0);
            sendReporter(ID_CONTROL_CENTER_DISMISS, jsonObject);
        } catch (JSONException e) {
            HwLog.error(TAG, "reportControlCenterDismiss failed.EventId:", ID_HORIZONTAL_SLIDING);
        }
    }

    /**
     * 关闭设备列表上报
     *
     * @param type 类型
     */
    public static void reportCloseDeviceList(int type) {
        HwLog.debug(TAG, "do reportCloseDeviceList.");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(KEY_TYPE, type);
            sendReporter(ID_CLOSE_DEVICE_LIST, jsonObject);
        } catch (JSONException e) {
            HwLog.error(TAG, "reportCloseDeviceList failed.EventId:", ID_CLOSE_DEVICE_LIST);
        }
    }

    /**
     * 气泡隐藏操作上报
     *
     * @param status 动作
     */
    public static void reportHidePop(String status) {
        JSONObject jsonObject = new JSONObject();
        try {
            // The hide is reported as a user operation on the floating view with scene 1 and no
            // device type. Regardless of process it uses offset 5004 and the continuity context,
            // so it is sent as 991985004.
            jsonObject.put(KEY_SCENE, getSceneType("CATEGORY_DEFAULT"));
            jsonObject.put(KEY_ACTION, getActionType(status));
            jsonObject.put(KEY_DEVICE_TYPE, "");
            jsonObject.put(KEY_VIEW_TYPE, VIEW_TYPE_FLOAT);
        } catch (JSONException e) {
            HwLog.error(TAG, "JSONException in reportUserOperation");
            return;
        }
        reporter(ID_USER_OPERATION_CONTROL_CENTER, CONTINUITY_REPORTER, jsonObject);
    }

    public static void reportOpenState(int openState) {
        HwLog.debug(TAG, "do reportOpenState : ", openState);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(IS_OPEN_STATE, openState);
            sendReporter(ID_OPEN_STATE, jsonObject);
        } catch (JSONException e) {
            HwLog.error(TAG, "reportOpenState failed.EventId:", ID_OPEN_STATE);
        }
    }

    public static void reportOpenGalaxy() {
        HwLog.debug(TAG, "do reportOperateGalaxy");
        sendReporter(ID_OPEN_GALAXY, new JSONObject());
    }

    /**
     * type is written unchecked; the CLOSE_GALAXY_TYPE_* constants are the values callers are
     * expected to pass.
     */
    public static void reportCloseGalaxy(int type) {
        HwLog.debug(TAG, "do reportCloseGalaxy");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(KEY_TYPE, type);
            sendReporter(ID_CLOSE_GALAXY, jsonObject);
        } catch (JSONException e) {
            HwLog.error(TAG, "reportCloseGalaxy failed.EventId:", ID_CLOSE_GALAXY);
        }
    }

    public static void reportShowFloatTips(int type) {
        HwLog.debug(TAG, "do reportShowFloatTips.");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(KEY_TYPE, type);
            sendReporter(ID_SHOW_FLOAT_TIPS, jsonObject);
        } catch (JSONException e) {
            HwLog.error(TAG, "reportShowFloatTips failed.EventId:", ID_SHOW_FLOAT_TIPS);
        }
    }

    public static void reportContinueCancel(Device device, int featureAbility, boolean isTransferId,
        String callerPackage) {
        // Uses the same getContinueTaskInfo gate as reportContinuityStart, so the device must be
        // in the connecting map. The event goes through sendReporter with an id that already
        // includes BASE_EVENT_ID.
        getContinueTaskInfo(device, featureAbility, isTransferId, callerPackage).ifPresent(jsonObject -> {
            HwLog.info(TAG, "report continue cancel id", ID_CANCEL_CONTINUE_TASK);
            sendReporter(ID_CANCEL_CONTINUE_TASK, jsonObject);
        });
    }

    public static void reportWearOperation(String deviceType, int wearType) {
        JSONObject jsonObject = new JSONObject();
        int eventId = -1;
        // Both candidate ids are already complete, so INTERFACE_REPORTER is used in either
        // process. Only the id differs between SystemUI and other processes.
        boolean isReportBySystemUi = isReportBySystemUi(Application.getProcessName());
        try {
            jsonObject.put(KEY_DEVICE_TYPE, deviceType);
            jsonObject.put(KEY_OP_WEAR_TYPE, wearType);
            eventId = isReportBySystemUi ? ID_WEAR_USER_OPERATION_SYSTEM_UI : ID_WEAR_USER_OPERATION_CONTROL_CENTER;
        } catch (JSONException e) {
            HwLog.error(TAG, "JSONException in reportUserOperation");
            return;
        }
        reporter(eventId, INTERFACE_REPORTER, jsonObject);
    }

    /**
     * 隐藏超级终端卡片上报
     *
     * @param isFirstOp 是否是第一次点击
     */
    public static void reportHideSuperTerminalCard(boolean isFirstOp) {
        HwLog.debug(TAG, "do reportHideSuperTerminalCard.");
        try {
            JSONObject jsonObject = new JSONObject();
            int firstOpValue = getBooleanIntValue(isFirstOp);
            jsonObject.put(IS_FIRST_OP, firstOpValue);
            sendReporter(ID_HIDE_SUPER_TERMINAL_CARD, jsonObject);
        } catch (JSONException e) {
            HwLog.error(TAG, "reportHideSuperTerminalCard failed.EventId:", ID_HIDE_SUPER_TERMINAL_CARD);
        }
    }

    /**
     * 扫描设备上报
     *
     * @param isOpen 是否打开
     */
    public static void reportScanDevices(boolean isOpen) {
        HwLog.debug(TAG, "do reportScanDevices.");
        try {
            JSONObject jsonObject = new JSONObject();
            int openValue = getBooleanIntValue(isOpen);
            jsonObject.put("opty", openValue);
            sendReporter(ID_SCAN_DEVICES, jsonObject);
        } catch (JSONException e) {
            HwLog.error(TAG, "reportScanDevices failed.EventId:", ID_SCAN_DEVICES);
        }
    }

    /**
     * 点击业务接口统计
     *
     * @param deviceType  设备类型
     * @param serviceType 服务类型
     */
    public static void reportUserOperation(String deviceType, String serviceType) {
        JSONObject jsonObject = new JSONObject();
        try {
            // A null device type becomes "", and serviceType is written as given. The id already
            // includes BASE_EVENT_ID.
            jsonObject.put(KEY_DEVICE_TYPE, deviceType == null ? EMPTY_STRING : deviceType);
            jsonObject.put(KEY_SERVICE_TYPE, serviceType);
        } catch (JSONException e) {
            HwLog.error(TAG, "JSONException in reportUserOperation");
            return;
        }
        reporter(ID_USER_OPERATION_MUTILATE_BUSINESS, INTERFACE_REPORTER, jsonObject);
    }

    /**
     * 业务接口统计
     *
     * @param deviceType 设备类型
     * @param ability    支持的能力值
     * @param duringTme  统计的时间
     * @param result     结果
     */
    public static void reportUserOperation(String deviceType, String ability, long duringTme, int result) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_DEVICE_TYPE, deviceType == null ? EMPTY_STRING : deviceType);
            jsonObject.put(KEY_MUTILATE_ABILITY, ability);
            jsonObject.put(KEY_TIME, duringTme);
            jsonObject.put(KEY_RESULT, result);
        } catch (JSONException e) {
            HwLog.error(TAG, "JSONException in reportUserOperation");
            return;
        }
        reporter(ID_USER_OPERATION_SWITCH_ABILITY, INTERFACE_REPORTER, jsonObject);
    }

    public static void reportSwitchStatusChange(boolean isEnabled) {
        HwLog.info(TAG, "report switch status:" + isEnabled);
        JSONObject jsonObject = new JSONObject();
        try {
            // sw is 1 or 0, and the offset 5002 is sent as 991985002 under the continuity context.
            jsonObject.put(KEY_SWITCH, getBooleanIntValue(isEnabled));
        } catch (JSONException e) {
            HwLog.error(TAG, "JSONException in reportSwitchStatusChange");
            return;
        }
        reporter(ID_SWITCH_CHANGE, CONTINUITY_REPORTER, jsonObject);
    }

    public static void reportSwitchStatusChange(String switchType, boolean isChecked) {
        HwLog.info(TAG, "report switch name:" + switchType + " status:" + isChecked);
        JSONObject jsonObject = new JSONObject();
        int reporterId = -1;
        String reporterKey;
        // Only exactly "ctrlPanelSwitch" selects subSw and 5016. Anything else, null included,
        // selects AiSw and 5017, so a null switchType reports the smart-recommend event.
        if (!SWITCH_NAME_CTRL_PANEL.equals(switchType)) {
            reporterId = ID_SMART_RECOMMEND_SWITCH_CHANGE;
            reporterKey = KEY_SMART_RECOMMEND_SWITCH;
        } else {
            reporterKey = KEY_SUB_SWITCH;
            reporterId = ID_SUB_SWITCH_CHANGE;
        }
        try {
            jsonObject.put(reporterKey, getBooleanIntValue(isChecked));
        } catch (JSONException e) {
            HwLog.error(TAG, "JSONException in reportSubSwitchStatusChange");
            return;
        }
        reporter(reporterId, CONTINUITY_REPORTER, jsonObject);
    }

    public static void reportContinuityAbilityStatus(int status) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_CONTINUITY_ABILITY_STATUS, status);
        } catch (JSONException e) {
            HwLog.error(TAG, "JSONException in reportContinuityAbilityStatus");
            return;
        }
        // BASE_EVENT_ID is added explicitly, so this call must keep INTERFACE_REPORTER;
        // CONTINUITY_REPORTER would add the base a second time. The same holds for
        // reportEnableContinuityAbilityMethod.
        reporter(BASE_EVENT_ID + ID_CONTINUITY_ABILITY_STATUS, INTERFACE_REPORTER, jsonObject);
    }

    public static void reportEnableContinuityAbilityMethod(int status) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_CONTINUITY_ABILITY_STATUS, status);
        } catch (JSONException e) {
            HwLog.error(TAG, "JSONException in reportEnableContinuityAbilityMethod");
            return;
        }
        reporter(BASE_EVENT_ID + ID_OPEN_CONTINUITY_ABILITY_METHOD, INTERFACE_REPORTER, jsonObject);
    }

    /**
     * 上报本机设备id的截断哈希，只上报一次。
     */
    public static void reportLocalUdidDfx() {
        if (sIsReportedUdid.get()) {
            HwLog.info(TAG, "reportLocalUdidDfx before");
            return;
        }
        // The local device id is passed through genTruncatedHash before it is put in the event.
        // The latch is set only after the report call.
        String deviceId = genTruncatedHash(LocalDeviceManager.getInstance().getDeviceId());
        HiViewEx
            .report(new HiEventEx(REPORT_UDID_EVENT).putString(KEY_TRUNCATED_UUID, deviceId).putString(
                KEY_TRACE_PACKAGE_NAME, TRACE_PACKAGE_NAME));
        sIsReportedUdid.set(true);
    }

    private static String genTruncatedHash(String src) {
        String dst = src;
        try {
            // Asks HiView for a SHA-256 based hash truncated with length argument 32. If the
            // running platform lacks that method, the NoSuchMethodError is caught and the input is
            // returned unchanged.
            dst = HiView.genTruncatedHash(src, "SHA-256", 32);
        } catch (NoSuchMethodError err) {
            HwLog.warn(TAG, "NoSuchMethodError, HiView.genTruncatedHash");
        }
        return dst;
    }

    /**
     * 扫描设备超时 上报超时码
     */
    public static void reportScanDeviceTimeOut() {
        sendReporter(ID_SCAN_DEVICES_TIMEOUT, new JSONObject());
    }

    private static String getTargetScene(Device device) {
        // Same first-scene rule as getContinueTaskInfo. Both callers check the device for null
        // before calling.
        if (device.getTargetScenes() != null && !device.getTargetScenes().isEmpty()) {
            return device.getTargetScenes().get(0);
        } else {
            return EMPTY_STRING;
        }
    }
}
