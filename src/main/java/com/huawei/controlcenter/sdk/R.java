package com.huawei.controlcenter.sdk;

/**
 * ControlCenter SDK resource.
 */
public final class R {

    private R() {

    }

    /**
     * String resource.
     */
    public static final class string {
        public static final int app_name = 2098004000;
        private string() {

        }
    }
}
