/*
 * Stand-in for the network-routing SDK's GrsBaseInfo (served only by the vendor's own repository): who
 * asks, and for which country.
 */
package com.huawei.hms.framework.network.grs;

/**
 * The asking app's name and its service country.
 */
public class GrsBaseInfo {
    private String mAppName;

    private String mSerCountry;

    /**
     * Sets the asking app's name.
     */
    public void setAppName(String appName) {
        mAppName = appName;
    }

    /**
     * Sets the service country.
     */
    public void setSerCountry(String serCountry) {
        mSerCountry = serCountry;
    }
}
