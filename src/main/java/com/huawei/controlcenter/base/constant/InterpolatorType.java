package com.huawei.controlcenter.base.constant;

/**
 * 插值器类型
 *
 */
public enum InterpolatorType {
    /**
     * 线性曲线
     */
    LINEAR_CURVE,

    /**
     * 标准曲线
     */
    STANDARD_CURVE,

    /**
     * 减速曲线
     */
    DECELERATION_CURVE,

    /**
     * 加速曲线
     */
    ACCELERATION_CURVE,

    /**
     * 摩擦曲线
     */
    FRICTION_CURVE,

    /**
     * 较大减速曲线
     */
    EXTREME_DECELERATION_CURVE,

    /**
     * 锐利曲线
     */
    SHARP_CURVE,

    /**
     * 节奏曲线
     */
    RHYTHM_CURVE,

    /**
     * IOS插值器曲线
     */
    IOS_CURVE
}
