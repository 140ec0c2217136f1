/*
 * Timing limits and a default state value shared across the app; callers must note the units,
 * since the first three values are in seconds and the last two in milliseconds.
 */
package com.huawei.controlcenter.constant;

/**
 * 通用常量
 *
 */
public final class ConstantInfo {
    /**
     * 最大连接过程秒
     */
    public static final long MAX_CONNECTING_SECONDS = 60;

    /**
     * 这是耳机投屏的最大连接过程秒
     */
    public static final long MAX_HEADSET_CONNECTING_SECONDS = 25;

    /**
     * 这是耳机投屏的最大中断秒
     */
    public static final long MAX_INTERRUPTING_SECONDS = 6;

    /**
    * 默认状态
    */
    public static final int SUPPORT_CONTINUITY = 0;

   /**
    * 准备的最大过程时间
    */
   public static final long MAX_PREPARING_TIME = 6000;

   /**
    * kill流程重试周期
    */
    public static final long KILLER_TRY_PERIOD = 30000;

    /**
     * Constants holder only; the private constructor prevents instances.
     */
    private ConstantInfo() {
    }
}
