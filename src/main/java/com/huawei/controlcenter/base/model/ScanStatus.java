package com.huawei.controlcenter.base.model;

/**
 * 扫描状态
 *
 */
public enum ScanStatus {

    /**
     * 正在扫描
     */
    SCANNING,

    /**
     * 筛选倒计时完成等待服务器数据
     */
    WAITING,

    /**
     * 非扫描状态
     */
    NO_SCAN
}
