package com.huawei.controlcenter.settings.utils;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * Settings constants
 *
 */
public final class SettingsConstant {

    /**
     * control authoriy
     */
    public static final String AUTHORITY = "com.huawei.controlcenter.SwitchProvider";

    /**
     * control swith path
     */
    public static final String PATH_SWITCH = "controlSwitch";

    /**
     * sub-switch name
     */
    public static final String SWITCH_NAME_CTRL_PANEL = "ctrlPanelSwitch";

    /**
     * smart recommend path
     */
    public static final String SWITCH_NAME_SMART_RECOMMEND = "hiAiRecommendSwitch";

    /**
     * collaboration switch
     */
    public static final String SWITCH_NAME_COLLABORATION = "collaborationSwitch";

    /**
     * base uri
     */
    public static final Uri BASE_URI = Uri.parse(new StringBuilder().append(ContentResolver.SCHEME_CONTENT)
            .append("://").append(AUTHORITY).append("/").toString());

    /**
     * control swith uri
     */
    public static final Uri SWITCH_URI = BASE_URI.buildUpon().appendPath(PATH_SWITCH).build();

    /**
     * sub-switch URI
     */
    public static final Uri SUB_SWITCH_URI = BASE_URI.buildUpon().appendPath(SWITCH_NAME_CTRL_PANEL).build();

    /**
     * smart recommend URI
     */
    public static final Uri SMART_RECOMMEND_PATH_SWITCH_URI
            = BASE_URI.buildUpon().appendPath(SWITCH_NAME_SMART_RECOMMEND).build();

    /**
     * control center package
     */
    public static final String CONTROL_CENTER_PKG_NAME = "com.huawei.controlcenter";

    /**
     * smart recommend remote call
     */
    public static final String CALL_SMART_RECOMMEND_SWITCH_STATE_SET = "setHiAiRecommendSwitch";

    /**
     * smart recommend remote call
     */
    public static final String CALL_SMART_RECOMMEND_SWITCH_STATE_GET = "checkHiAiRecommendSwitch";

    /**
     * sub-switch remote call
     */
    public static final String CALL_SUB_SWITCH_STATE_GET = "checkCtrlPanelSwitch";

    /**
     * switch remote call
     */
    public static final String CALL_SWITCH_STATE_GET = "checkControlSwitch";

    /**
     * switch remote call
     */
    public static final String CALL_CTRL_PANEL_SWITCH_STATE_SET = "setCtrlPanelSwitch";

    /**
     * switch remote call
     */
    public static final String CALL_SWITCH_STATE_SET = "setControlSwitch";

    /**
     * switch remote call
     */
    public static final String CALL_SWITH_STATE_GET = "checkControlSwith";

    /**
     * switch remote call
     */
    public static final String CALL_SWITH_STATE_SET = "setControlSwith";

    /**
     * get dynamic search data
     */
    public static final String GET_DYNAMIC_SEARCH_DATA = "getDynamicSearchData";

    /**
     * the tag for if menu show
     */
    public static final String MENU_SHOW_CHECK_METHOD_BY_REMOTE_CALL = "isShow";

    /**
     * the tag for get summary
     */
    public static final String MENU_SUMMARY_CHECK_METHOD_BY_REMOTE_CALL = "getSummary";

    /**
     * if the switch is on
     */
    public static final String IS_SWITCH_ON = "isSwitchOn";

    /**
     * the method about switch change notify
     */
    public static final String NOTIFY_SWITCH_CHANGE_BY_REMOTE_CALL = "onCollaborationSwitchChange";

    /**
     * SUMMARY KEY BY REMOTE CALL
     */
    public static final String DYNAMIC_SUMMARY_KEY_BY_REMOTE_CALL = "summary";

    /**
     * Switch change action
     */
    public static final String SWITCH_PROVIDER_ACTION =
            "com.huawei.controlcenter.collaboration.provider";

    /**
     * sub switch change action
     */
    public static final String SUB_SWITCH_ACTION =
            "com.huawei.controlcenter.collaboration.EXTRA_SUB_SWITCHES";

    /**
     * force turn on ctrlPanelSwitch preference
     */
    public static final String PREFERENCE_FORCE_TURN_ON_CTRL_PANEL_SWITCH =
            "forceTurnOnCtrlPanelSwitch";

    /**
     * sub button view pager
     */
    public static final String SUB_VIEW_PAGE_PREFERENCE = "sub_view_pager";

    /**
     * SupportKey
     */
    public static final String IS_SUPPORT_KEY_BY_REMOTE_CALL = "isShow";

    private SettingsConstant() {

    }
}
