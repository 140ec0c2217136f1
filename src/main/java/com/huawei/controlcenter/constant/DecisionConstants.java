/*
 * Gathers the string keys, broadcast actions, event names and numeric codes used for device-list
 * decisions, filtering and popups into one constants holder. Several values are built by
 * concatenation at class load. For example, SPEAKER_SCAN_ACTION is HILINK_FRAMEWORK_PACKAGE
 * followed by ".action.SCAN_SPEAKER", and the activity and service class names extend
 * CONTROL_CENTER_PACKAGE_NAME or CAMERA_PACKAGE_NAME, so changing a package constant changes every
 * value derived from it. The filter-order lists are fixed-size lists from Arrays.asList: set
 * works, but add and remove throw UnsupportedOperationException. FILTER_ORDER_DIFF_ACCOUNT holds
 * the first three entries of FILTER_ORDER, leaving out KEY_SYSTEM and KEY_FA_FILTER.
 */
package com.huawei.controlcenter.constant;

import java.util.Arrays;
import java.util.List;

/**
 * 决策相关常量
 *
 */
public class DecisionConstants {
    /**
     * 显示弹窗的action
     */
    public static final String ACTION_SHOW_POPUP = "huawei.intent.category.hiplay.SHOW_POPUP";

    /**
     * 隐藏弹窗的action
     */
    public static final String ACTION_HIDE_POPUP = "huawei.intent.category.hiplay.HIDE_POPUP";

    /**
     * 手动隐藏弹窗的广播.
     */
    public static final String ACTION_MANUAL_HIDE_POPUP =
        "huawei.intent.category.hiplay.MANUAL_HIDE_POPUP";

    /**
     * 更新设备列表的action
     */
    public static final String ACTION_UPDATE_DEVICE_LIST =
        "huawei.intent.category.hiplay.UPDATE_DEVICE_LIST";

    /**
     * 设置选中相机的action
     */
    public static final String ACTION_SET_SELECTED_CAMERA = "ACTION_SET_SELECTED_CAMERA";

    /**
     * 引导弹窗的广播.
     */
    public static final String ACTION_GUIDE_POPUP =
        "huawei.intent.category.hiplay.GUIDE_POPUP";

    /**
     * 抑制动作.
     */
    public static final String ACTION_SUPPRESS = "suppress-action";

    /**
     * 用户未选择事件.
     */
    public static final String ACTION_USER_NON_SELECT = "non-select";

    /**
     * 用户选择事件.
     */
    public static final String ACTION_USER_SELECT = "select";

    /**
     * 用户开始动作.
     */
    public static final String ACTION_USER_START = "start-action";

    /**
     * 用户停止动作.
     */
    public static final String ACTION_USER_STOP = "stop-action";

    /**
     * 当前通讯类型，wifi或蓝牙.
     */
    public static final int CUR_COM_TYPE_WIFI_OR_BT = 0x30004;

    /**
     * 当前连接能力，BR和BLE.
     */
    public static final int CUR_CONN_CAP_BR_BLE = 3;

    /**
     * 当前通讯类型，wifi.
     */
    public static final int CUR_COM_TYPE_WIFI = 4;

    /**
     * 当前连接能力，BR.
     */
    public static final int CUR_CONN_CAP_BR = 1;

    /**
     * 当前连接能力，BLE.
     */
    public static final int CUR_CONN_CAP_BLE = 2;

    /**
     * 设备列表的最大设备数量.
     */
    public static final int MAX_DEVICE_NUM = 12;

    /**
     * 存放设备数据的key.
     */
    public static final String KEY_DEVICES = "devices";

    /**
     * 打印设置打开的action.
     */
    public static final String INTENT_ACTION_PRINT_SETTING_OPEN =
            "intent_action_HYPER_PRINT_SETTING_OPEN";

    /**
     * 打印设置关闭的action.
     */
    public static final String INTENT_ACTION_PRINT_SETTING_CLOSE =
            "intent_action_HYPER_PRINT_SETTING_CLOSE";


    /**
     * 额外参数key.
     */
    public static final String KEY_EXTRAS = "extras";

    /**
     * 额外参数中存放设备id的key.
     */
    public static final String KEY_ID = "id";

    /**
     * 额外参数中存放网络id的key.
     */
    public static final String KEY_NETWORK_ID = "networkId";

    /**
     * 额外参数中存放设备名称的key.
     */
    public static final String KEY_DEVICE_NAME = "deviceName";

    /**
     * 额外参数中存放设备类型的key.
     */
    public static final String KEY_DEV_TYPE = "devType";

    /**
     * 额外参数中存放模式的key.
     */
    public static final String KEY_MODE = "mode";

    /**
     * 额外参数中存放消息的key.
     */
    public static final String KEY_MESSAGE = "message";

    /**
     * 点击事件来源是设备列表.
     */
    public static final String CLICK_SOURCE_DEVICE_LIST = "deviceList";

    /**
     * 点击事件来源是气泡.
     */
    public static final String CLICK_SOURCE_BUBBLE = "bubble";

    /**
     * 点击事件来源的key.
     */
    public static final String KEY_CLICK_SOURCE = "clickSource";

    /**
     * 设备列表来源的key.
     */
    public static final String DEVICE_LIST_SOURCE = "devListType";

    /**
     * 点击时间的key.
     */
    public static final String KEY_CLICK_TIME = "clickTime";

    /**
     * 设备上报时间的key.
     */
    public static final String KEY_REPORT_TIME = "devReportTime";

    /**
     * 状态的key.
     */
    public static final String KEY_STATUS = "status";

    /**
     * 分布式Modem服务.
     */
    public static final String DISTRIBUTE_MODEMA = "DistributeModemService";

    /**
     * 无线投屏.
     */
    public static final String SERVICE_WIRELESS_PROJECTION = "wirelessProjectionService";

    /**
     * dvDmsdp服务.
     */
    public static final String SERVICE_DV_DMSDP = "dvDmsdpService";

    /**
     * 设备探测状态开始.
     */
    public static final int DEVICE_DISCOVER_START = 1;

    /**
     * 设备探测状态暂停.
     */
    public static final int DEVICE_DISCOVER_PAUSE = 2;

    /**
     * 设备探测状态停止.
     */
    public static final int DEVICE_DISCOVER_STOP = 3;

    /**
     * 关注设备列表_创建设备列表(全).
     */
    public static final String EVENT_SUBSCRIBE_DEVICE_LIST_ALL = "huawei.intent.hiplay.complexMonitor";

    /**
     * 关注设备列表_创建设备列表(按场景).
     */
    public static final String EVENT_SUBSCRIBE_DEVICE_LIST_IN_SCENE =
        "huawei.intent.hiplay.singleMonitor";

    /**
     * 关注设备列表_取消设备列表(全).
     */
    public static final String EVENT_UNSUBSCRIBE_DEVICE_LIST_ALL =
        "huawei.intent.hiplay.cancelComplexMonitor";

    /**
     * 关注设备列表_取消设备列表(按场景).
     */
    public static final String EVENT_UNSUBSCRIBE_DEVICE_LIST_IN_SCENE =
        "huawei.intent.hiplay.cancelSingleMonitor";

    /**
     * 关注设备列表_推荐设备.
     */
    public static final String EVENT_SUBSCRIBE_RECOMMEND = "huawei.intent.hiplay.recommend";

    /**
     * 订阅消息_DM通知用户动作.
     */
    public static final String EVENT_SUBSCRIBE_DM_NOTIFY = "huawei.intent.Device.notifyUserAction";

    /**
     * 订阅消息_通知用户动作.
     */
    public static final String EVENT_SUBSCRIBE_DEVICE_NOTIFY = "huawei.intent.hiplay.notifyUserAction";

    /**
     * 关注设备列表_取消推荐设备.
     */
    public static final String EVENT_UNSUBSCRIBE_RECOMMEND = "huawei.intent.hiplay.cancelRecommend";

    /**
     * 设备筛选和排序.
     */
    public static final String EVENT_DEVICE_FILTER = "huawei.intent.Device.SiftAndSort";

    /**
     * 注册FA信息.
     */
    public static final String EVENT_REGISTER_FA_INFO = "huawei.intent.hiplay.registerFaInfo";

    /**
     * 注册推荐变化.
     */
    public static final String EVENT_REGISTER_RECOMMEND_CHANGE =
        "huawei.intent.hiplay.registerRecommendChange";

    /**
     * 注销FA信息.
     */
    public static final String EVENT_UNREGISTER_FA_INFO = "huawei.intent.hiplay.unregisterFaInfo";

    /**
     * 注销推荐变化.
     */
    public static final String EVENT_UNREGISTER_RECOMMEND_CHANGE =
        "huawei.intent.hiplay.unregisterRecommendChange";

    /**
     * 基础能力key，token.
     */
    public static final String KEY_TOKEN = "token";

    /**
     * 基础能力key，过滤项.
     */
    public static final String KEY_FILTERS = "filters";

    /**
     * 基础能力key，过滤.
     */
    public static final String KEY_COMMON_FILTER = "commonFilter";

    /**
     * 基础能力key，FA过滤.
     */
    public static final String KEY_FA_FILTER = "faFilter";

    /**
     * 基础能力key，筛选.
     */
    public static final String KEY_SIFT_FILTER = "siftFilter";

    /**
     * 基础能力key，指定场景.
     */
    public static final String KEY_TARGET_SCENES = "targetScenes";

    /**
     * 基础能力key，场景.
     */
    public static final String KEY_SCENE = "scene";

    /**
     * 基础能力key，相机类型.
     */
    public static final String KEY_CAMERA_TYPE = "cameraType";

    /**
     * 基础能力key，排序类型.
     */
    public static final String KEY_SORT_TYPE = "sortType";

    /**
     * 排序类型，AI.
     */
    public static final int SORT_TYPE_AI = 2;

    /**
     * 基础能力key，引导.
     */
    public static final String KEY_GUIDE = "guide";

    /**
     * 分布式相机服务.
     */
    public static final String DISTRIBUTE_CAMERA = "distributeCameraControllerService";

    /**
     * 基础能力key，multiScreenAssistantService.
     */
    public static final String MULTI_SCREEN_SERVICE = "multiScreenAssistantService";

    /**
     * 基础能力key，规则列表.
     */
    public static final String KEY_RULE_LIST = "ruleList";

    /**
     * 外部.
     */
    public static final String EXTERNAL = "external";

    /**
     * 接入版本key.
     */
    public static final String KEY_ACCESS_VERSION = "accessVersion";

    /**
     * 屏幕状态key.
     */
    public static final String KEY_SCREEN_STATUS = "on";

    /**
     * 立体声模式key.
     */
    public static final String KEY_STEREO_MODE = "stereoMode";

    /**
     * 立体声模式，单一.
     */
    public static final String STEREO_MODE_SINGLE = "0";

    /**
     * 投屏接收端模式key.
     */
    public static final String KEY_PROJECTION_SINK_MODE = "projectionSinkMode";

    /**
     * 平板手机延伸1.
     */
    public static final String KEY_PAD_PHONEEXTEND_1 = "011_PHONEEXTEND_1";

    /**
     * 平板手机延伸2.
     */
    public static final String KEY_PAD_PHONEEXTEND_2 = "011_PHONEEXTEND_2";

    /**
     * 平板相机.
     */
    public static final String KEY_PAD_CAMERA = "011_CAMERA_1";

    /**
     * Hilink FW包名.
     */
    public static final String HILINK_FRAMEWORK_PACKAGE = "com.huawei.hilink.framework";

    /**
     * 音箱扫描action.
     */
    public static final String SPEAKER_SCAN_ACTION = HILINK_FRAMEWORK_PACKAGE
        + ".action.SCAN_SPEAKER";

    /**
     * 音箱扫描服务类名.
     */
    public static final String SPEAKER_SCAN_SERVICE_CLASS =
        HILINK_FRAMEWORK_PACKAGE
            + ".controlcenter.data.scandevice.SpeakerScanService";

    /**
     * DeviceManager标识.
     */
    public static final String ID_DM = "DeviceManager";

    /**
     * hiplay标识.
     */
    public static final String ID_HIPLAY = "hiplay";

    /**
     * 控制中心包名.
     */
    public static final String CONTROL_CENTER_PACKAGE_NAME = "com.huawei.controlcenter";

    /**
     * 超级终端主界面.
     */
    public static final String SUPER_TERMINAL_ACTIVITY_CLASS_NAME = CONTROL_CENTER_PACKAGE_NAME
        + ".ui.galaxy.SuperTerminalActivity";

    /**
     * 设置界面.
     */
    public static final String SETTING_ACTIVITY_CLASS_NAME = CONTROL_CENTER_PACKAGE_NAME
        + ".ui.SettingsActivity";

    /**
     * 接续服务.
     */
    public static final String CONTINUITY_SERVICE_CLASS_NAME = CONTROL_CENTER_PACKAGE_NAME
        + ".continuity.service.ContinuityService";

    /**
     * 信任周期.
     */
    public static final String KEY_TRUST_CYCLE = "trustCycle";

    /**
     * 相机包名.
     */
    public static final String CAMERA_PACKAGE_NAME = "com.huawei.camera";

    /**
     * 相机控制服务.
     */
    public static final String CONTROLLER_SERVICE_NAME =
        CAMERA_PACKAGE_NAME + ".controller.hm.HmCameraControllerService";

    /**
     * 投屏模式，镜像.
     */
    public static final int PROJECTION_MODE_MIRROR = 2;

    /**
     * 可见性，公开.
     */
    public static final int VISIBILITY_PUBLIC = -1;

    /**
     * 可见性，私有.
     */
    public static final int VISIBILITY_PRIVATE = 0;

    /**
     * 信任群组信息.
     */
    public static final String KEY_TRUST_GROUP_INFO = "trustGroupInfo";

    /**
     * 华为帐号登录URI.
     */
    public static final String HMS_LOGIN_URI = "hwid://com.huawei.hwid";

    /**
     * 华为帐号.
     */
    public static final String HW_ID = "hwid";

    /**
     * 服务id.
     */
    public static final String KEY_SERVICE_ID = "serviceId";

    /**
     * 服务配置.
     */
    public static final String KEY_SERVICE_PROFILES = "serviceProfiles";

    /**
     * 设备通讯id.
     */
    public static final String KEY_DEVICE_COM_ID = "deviceComId";

    /**
     * 群组id.
     */
    public static final String KEY_GROUP_ID = "groupId";

    /**
     * 群组名称.
     */
    public static final String KEY_GROUP_NAME = "groupName";

    /**
     * 群组类型.
     */
    public static final String KEY_GROUP_TYPE = "groupType";

    /**
     * 可见性key.
     */
    public static final String KEY_VISIBILITY = "visibility";

    /**
     * 包名.
     */
    public static final String KEY_PACKAGE_NAME = "packageName";

    /**
     * 动作key.
     */
    public static final String KEY_ACTION = "action";

    /**
     * 可见性，点对点.
     */
    public static final int VISIBILITY_POINT_TO_POINT = 7;

    /**
     * 群组类型，同帐号.
     */
    public static final int GROUP_TYPE_SAME_ACCOUNT = 1;

    /**
     * 群组类型，点对点.
     */
    public static final int GROUP_TYPE_POINT_TO_POINT = 256;

    /**
     * 群组类型，HiChain.
     */
    public static final int GROUP_TYPE_HI_CHAIN = 512;

    /**
     * 群组类型，共享.
     */
    public static final int GROUP_TYPE_SHARED = 1282;

    /**
     * 当前通讯类型key.
     */
    public static final String KEY_CUR_COM_TYPE = "curComType";

    /**
     * 当前连接能力key.
     */
    public static final String KEY_CUR_CONN_CAP = "curConnCap";

    /**
     * 是否同华为帐号.
     */
    public static final String KEY_IS_SAME_HW_ACCOUNT = "isSameHwAccount";

    /**
     * 设备配置映射.
     */
    public static final String KEY_DEVICE_PROFILE_MAP = "deviceProfileMap";

    /**
     * 类别key.
     */
    public static final String KEY_CATEGORY = "category";

    /**
     * 设备key.
     */
    public static final String KEY_DEVICE = "device";

    /**
     * 设备id.
     */
    public static final String KEY_DEVICE_ID = "deviceId";

    /**
     * 设备类型.
     */
    public static final String KEY_DEVICE_TYPE = "deviceType";

    /**
     * BR mac地址.
     */
    public static final String KEY_BR_MAC = "brMac";

    /**
     * 产品id.
     */
    public static final String KEY_PRODUCT_ID = "prodId";

    /**
     * 设备名称.
     */
    public static final String KEY_DEV_NAME = "devName";

    /**
     * 设备型号.
     */
    public static final String KEY_MODEL_NAME = "model";

    /**
     * 共享状态.
     */
    public static final String SHARE_STATUS = "shareStatus";

    /**
     * 设备id类型.
     */
    public static final String KEY_DEVICE_ID_TYPE = "deviceIdType";

    /**
     * 过滤特征id.
     */
    public static final String FILTER_CHARACTERISTIC_IDS = "filterCharacteristicIds";

    /**
     * 过滤服务id.
     */
    public static final String FILTER_SERVICE_IDS = "filterServiceIds";

    /**
     * 前置相机.
     */
    public static final String CAMERA_FRONT = "cameraFront";

    /**
     * 后置相机.
     */
    public static final String CAMERA_REAR = "cameraRear";

    /**
     * 前置.
     */
    public static final String FRONT = "front";

    /**
     * 后置.
     */
    public static final String BACK = "back";

    /**
     * Single-colon separator string, kept next to DOUBLE_SLASH.
     */
    public static final String COLON = ":";

    /**
     * 双斜杠.
     */
    public static final String DOUBLE_SLASH = "//";

    /**
     * 系统key.
     */
    public static final String KEY_SYSTEM = "system";

    /**
     * 华为PC伴侣包名.
     */
    public static final String PC_ASSISTANT_PKG_NAME = "com.huawei.pcassistant";

    /**
     * 过滤顺序.
     */
    public static final List<String> FILTER_ORDER = Arrays
            .asList(KEY_DEV_TYPE, KEY_TRUST_GROUP_INFO, KEY_CUR_COM_TYPE, KEY_SYSTEM, KEY_FA_FILTER);

    /**
     * 不同帐号时的过滤顺序.
     */
    public static final List<String> FILTER_ORDER_DIFF_ACCOUNT = Arrays
            .asList(KEY_DEV_TYPE, KEY_TRUST_GROUP_INFO, KEY_CUR_COM_TYPE);

    /**
     * 相机设备类型.
     */
    public static final List<String> CAMERA_DEV_TYPES = Arrays.asList("011", "00E");

    /**
     * The only constructor is private, so the class cannot be instantiated or subclassed from
     * outside, even though it is not declared final.
     */
    private DecisionConstants() {
    }
}
