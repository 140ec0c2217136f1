/*
 * Holds distinct int codes that tag view types: -1 for an empty view and 0 to 6 for the others.
 */
package com.huawei.controlcenter.base.constant;

/**
 * 视图类型常量
 *
 */
public class ViewTypeConstant {

    /**
     * 编辑界面头布局
     */
    public static final int VIEWTYPE_QS_EDIT_SETTING_HEADER = 0;

    /**
     * 编辑界面WIFI/BT布局
     */
    public static final int VIEWTYPE_QS_MEDIA_WIFI_BT = 1;

    /**
     * 主界面布局 MAIN_QS_VIEW
     */
    public static final int VIEWTYPE_QS_MAIN_QS = 2;

    /**
     * 空布局
     */
    public static final int VIEWTYPE_EMPTY = -1;

    /**
     * super terminal view
     */
    public static final int VIEWTYPE_DC_SUPER_TERMINAL = 3;

    /**
     * IOT设备类型
     */
    public static final int VIEWTYPE_DC_IOT_DEVICE = 4;

    /**
     * QS卡片 类型
     */
    public static final int VIEWTYPE_DC_EDIT = 5;

    /**
     * 音乐专辑
     */
    public static final int VIEWTYPE_QS_MEDIA = 6;

    /**
     * The private constructor stops instances from being created. The class is only a holder for
     * constants.
     */
    private ViewTypeConstant() {
    }
}
