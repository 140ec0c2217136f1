/*
 * Stand-in for the device-profile service client SDK's ServiceConnectCallback (com.huawei.profile.client.connect),
 * which the phone provides: the client's connection to the profile service. The members keep the SDK's
 * one-letter names the app calls.
 */
package com.huawei.profile.client.connect;

/**
 * Hears the connection to the profile service.
 */
public interface ServiceConnectCallback {
    /**
     * The service disconnected.
     */
    void a();

    /**
     * The service connected.
     */
    void b();
}
