package com.huawei.controlcenter.base.constant;

/**
 * 常量集合
 *
 */
public final class CommonConstant {
    /**
     * 浮点数精度判断
     */
    public static final double FLOAT_PRECISION_NUM = 0.0000001;

    /**
     * 0 degree in Android orientation
     */
    public static final int ORIENTATION_0 = 0;

    /**
     * 360 degree in Android orientation
     */
    public static final int ORIENTATION_360 = 360;

    /**
     * -1
     */
    public static final int NEGATIVE_ONE = -1;

    /**
     * 浮点数1.0
     */
    public static final float FLOAT_ONE = 1.0f;

    /**
     * 浮点数2.0
     */
    public static final float FLOAT_TWO = 2.0f;

    /**
     * 浮点数0.5，调整因子
     */
    public static final float FLOAT_HALF = 0.5f;

    /**
     * 默认最大角度360
     */
    public static final int ANGLE_MAX = 360;

    /**
     * 90 degree in Android orientation
     */
    public static final int ORIENTATION_90 = 90;

    /**
     * 45 degree in Android orientation
     */
    public static final int ORIENTATION_45 = 45;

    /**
     * 135 degree in Android orientation
     */
    public static final int ORIENTATION_135 = 135;

    /**
     * 180 degree in Android orientation
     */
    public static final int ORIENTATION_180 = 180;

    /**
     * 225 degree in Android orientation
     */
    public static final int ORIENTATION_225 = 225;

    /**
     * 270 degree in Android orientation
     */
    public static final int ORIENTATION_270 = 270;

    /**
     * 315 degree in Android orientation
     */
    public static final int ORIENTATION_315 = 315;

    /**
     * number 100
     */
    public static final int NUM_100 = 100;
    /**
     * number 255
     */
    public static final int NUM_255 = 255;

    /**
     * 数字9
     */
    public static final int NINE = 9;

    /**
     * 系统窗口级别值，定义ControlPanel窗口类型。
     * This window represents a QuickSettingsControlPanel.
     * This is used for windows that acts like a append-only control panel.
     * System dialogs appear on top of these windows and such dialogs dismiss the panel.
     */
    public static final int SYS_WIN_OVERLEVEL = 17;

    /**
     * ControlCenter关闭Action
     */
    public static final String SYSTEM_UI_CLOSE_SUB_PANEL_ACTION = "com.android.systemui.CLOSE_SUB_PANEL";

    /**
     * ControlCenter获取权限
     */
    public static final String SYSTEM_UI_PLUGIN_PERMISSION = "com.android.systemui.permission.PLUGIN";

    /**
     * 数字1
     */
    public static final int ONE = 1;
    /**
     * 数字2
     */
    public static final int TWO = 2;

    /**
     * 数字3
     */
    public static final int THREE = 3;

    /**
     * 数字4
     */
    public static final int FOUR = 4;

    /**
     * left/up drop duration
     */
    public static final long DEFAULT_INTERVAL = 300L;

    /**
     * left/up drop duration
     */
    public static final long DEFAULT_INTERVAL_500 = 500L;

    /**
     * 解绑延时1分钟
     */
    public static final long UNBIND_DELAY_TIME = 1 * 60 * 1000;

    /**
     * 10.1英寸平板控制中心dp宽度
     */
    public static final int DP_WIDTH_FOR_TEN_INCHES = 960;

    /**
     * 平板横向
     */
    public static final int FRONT_LANDSCAPE = 3;

    /**
     * 平板逆向横向
     */
    public static final int REVERSE_LANDSCAPE = 1;

    /**
     * 平板逆向坚向
     */
    public static final int REVERSE_PORTRAIT = 2;

    /**
     * 平板纵向
     */
    public static final int FRONT_PORTRAIT = 4;

    /**
     * 省略号
     */
    public static final String STRING_ELLIPSIS = "…";

    /**
     * 空格
     */
    public static final String STRING_SPACE = " ";

    /**
     * 未透明
     */
    public static final float ALPHA_NO_TRANSPARENT = 1.0f;

    /**
     * 透明
     */
    public static final float ALPHA_TRANSPARENT = 0f;

    /**
     * 圆角半径
     */
    public static final float CENTER_SPORT_RADIUS = 40.0f;

    /**
     * 投屏面板边距数值
     */
    public static final int VIEW_BOTTOM_MARGIN = 12;

    /**
     * 调整因子
     */
    public static final float ADJUST_PARAM = 0.9f;

    /**
     * 无效的数字
     */
    public static final int INVALID_NUM = -1;

    /**
     * Float counterparts of the int ORIENTATION_ and ANGLE_MAX values, for float angle math
     * without casts.
     */
    public static final float ANGLE_270 = 270f;

    public static final float ANGLE_180 = 180f;

    public static final float ANGLE_360 = 360f;

    public static final float ANGLE_90 = 90f;

    /**
     * Plain number constants whose names state their values, like ONE to FOUR and NINE above.
     */
    public static final int EIGHT = 8;

    public static final int FIVE = 5;

    public static final int SIX = 6;

    /**
     * This int TEN is a separate constant from the private long TEN in OscarAnimationHandler,
     * which only shares its name and value.
     */
    public static final int TEN = 10;

    /**
     * Zero is shared across unrelated uses, so changing it would affect every caller at once.
     */
    public static final int ZERO = 0;

    /**
     * Private because the class holds only static constants; together with final, it can be
     * neither instantiated nor subclassed.
     */
    private CommonConstant() {
    }
}
