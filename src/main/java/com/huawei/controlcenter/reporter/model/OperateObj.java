/*
 * Mutable holder for one device operation's fields. The constructor and setters fill it, and the
 * getters are read when a report is built.
 */
package com.huawei.controlcenter.reporter.model;

/**
 * The model class of the operate.
 */
public class OperateObj {
    private int from;
    /**
     * deviceType has no setter, so it is fixed at construction. DeviceListReporterUtil sends
     * nothing when it is null or empty.
     */
    private String deviceType;
    private int result;
    /**
     * Not set by the constructor, so it stays 0 until setErrCode is called.
     */
    private int errCode;
    private int time;
    private int trustType;

    /**
     * The argument order is from, deviceType, trustType, result, time, which differs from the
     * field order. With four int parameters, a call that swaps two of them still compiles.
     */
    public OperateObj(int from, String deviceType, int trustType, int result, int time) {
        this.from = from;
        this.deviceType = deviceType;
        this.trustType = trustType;
        this.result = result;
        this.time = time;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    public int getErrCode() {
        return errCode;
    }

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getTime() {
        return time;
    }

    public void setTrustType(int trustType) {
        this.trustType = trustType;
    }

    public int getTrustType() {
        return trustType;
    }
}
