/*
 * Plain holder that pairs a display name, an icon resource id and a URI; all three are set once in
 * the constructor and read through getters only.
 */
package com.huawei.controlcenter.model;

/*
 * 手表业务信息
 *
 */
public class WatchBusinessInfo {
    private String name;

    private int iconResId;

    private String uri;

    public WatchBusinessInfo(String name, int iconResId, String uri) {
        this.name = name;
        this.iconResId = iconResId;
        this.uri = uri;
    }

    public int getIconResId() {
        return iconResId;
    }

    public String getName() {
        return name;
    }

    public String getUri() {
        return uri;
    }
}
