/*
 * Stand-in for the network-routing SDK's GrsClient (served only by the vendor's own repository). The
 * routing service can't be reached here: it answers only the URLs the run configured.
 */
package com.huawei.hms.framework.network.grs;

import android.content.Context;

/**
 * Looks up the URL of a service. A run configures one with the system property
 * {@code grs.url.<serviceName>.<key>}, e.g. {@code grs.url.com.huawei.controlcenter.ROOT}; anything
 * not configured has no URL (empty string).
 */
public class GrsClient {
    /** Prefix of the system properties holding the configured URLs. */
    public static final String PROPERTY_PREFIX = "grs.url.";

    /**
     * A client for the given app and country.
     */
    public GrsClient(Context context, GrsBaseInfo baseInfo) {
    }

    /**
     * The URL configured for the service and key, or an empty string.
     */
    public String synGetGrsUrl(String serviceName, String key) {
        return System.getProperty(PROPERTY_PREFIX + serviceName + "." + key, "");
    }
}
