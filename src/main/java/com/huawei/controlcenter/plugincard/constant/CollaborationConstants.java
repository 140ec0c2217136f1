/*
 * Holds fixed values shared by the collaboration card code: a 60,000 ms search timeout, a -1
 * invalid index, scrolling-text line limits with their last-line indexes, a 10% image alpha and
 * text sizes. Each index constant is its limit minus one, so 3 lines give index 2 and the older
 * 2-line limit gives index 1.
 */
package com.huawei.controlcenter.plugincard.constant;

/**
 * 协同卡片常量
 *
 */
public final class CollaborationConstants {

    /**
     * 搜索超时时间
     */
    public static final long SEARCHING_TIMEOUT = 60 * 1000;

    /**
     * 无效索引
     */
    public static final int INVALID_INDEX = -1;

    /**
     * 滚动文本控件最大行数
     */
    public static final int MAX_LINES = 3;

    /**
     * 控件和图标上下左右间隙使能时间阈值， 单位ms
     */
    public static final long PADDING_ENABLE_TIMEOUT = 5000;

    /**
     * 滚动文本控件最大行数的索引位置
     */
    public static final int MAX_LINES_INDEX = MAX_LINES - 1;

    /**
     * 滚动文本控件最大行数(旧版本)
     */
    public static final int MAX_LINES_OLD = 2;

    /**
     * 滚动文本控件最大行数的索引位置(旧版本)
     */
    public static final int MAX_LINES_INDEX_OLD = MAX_LINES_OLD - 1;

    /**
     * 图片透明度10%
     */
    public static final float IMAGE_10_PERCENT_ALPHA = 0.1f;

    /**
     * 正常文本大小
     */
    public static final int CONTENT_NORMAL_SIZE = 12;

    /**
     * 比正常稍小字号大小
     */
    public static final int CONTENT_NORMAL_MIN_SIZE = 9;

    /**
     * 依据屏幕密度为1.45情况下，正常字体大小实际尺寸
     */
    public static final int CONTENT_NORMAL_BIG_145_SIZE = 15;

    /**
     * 依据屏幕密度为1.75情况下，正常字体大小实际尺寸
     */
    public static final int CONTENT_NORMAL_BIG_175_SIZE = 18;

    /**
     * 依据屏幕密度为2.0情况下，正常字体大小实际尺寸
     */
    public static final int CONTENT_NORMAL_BIG_200_SIZE = 24;

    /**
     * Private constructor keeps the class from being instantiated, so it is used only for its
     * static values.
     */
    private CollaborationConstants() {}
}
