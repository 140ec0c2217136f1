/*
 * Immutable-ish record of one recommendation: the scene, target device, package name and token
 * fixed at construction, plus a timestamp that starts at creation time and can be replaced later
 * through setTime.
 */
package com.huawei.controlcenter.recommend.model;

import com.huawei.controlcenter.model.Device;

/**
 * recommend content
 */
public class RecommendContent {

    private Device device;

    private String packageName;

    private String scene;

    private long time;

    private int token;

    public RecommendContent(String scene, Device device, String packageName, int token) {
        this.scene = scene;
        this.device = device;
        this.token = token;
        this.packageName = packageName;
        // The timestamp is taken from the wall clock at construction, so two contents built in the
        // same millisecond carry equal times until setTime overwrites one of them.
        this.time = System.currentTimeMillis();
    }

    /**
     * get device
     *
     * @return device
     */
    public Device getDevice() {
        return device;
    }

    /**
     * getPackageName
     *
     * @return packageName
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * get scene
     *
     * @return scene
     */
    public String getScene() {
        return scene;
    }

    /**
     * get time
     *
     * @return time
     */
    public long getTime() {
        return time;
    }

    /**
     * get token
     *
     * @return token
     */
    public int getToken() {
        return token;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
