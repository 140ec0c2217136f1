/*
 * Stand-in for the device-manager system service SDK's IAuthenticationInfoListener (com.huawei.hwdevicemanager),
 * which the phone's ROM provides: the result of a PIN check (DeviceManager#checkAuthentication). The
 * app only passes lambdas, so the method name is the stand-in's.
 */
package com.huawei.hwdevicemanager;

/**
 * Hears the result of a PIN check.
 */
public interface IAuthenticationInfoListener {
    /**
     * The check's result: 0 when the PIN was right, 2038 when it was wrong, another code when the
     * session is gone.
     *
     * @param networkId the peer's network id
     * @param resultCode 0 or the failure code
     * @param flag unused, 0
     */
    void onAuthenticationInfo(String networkId, int resultCode, int flag);
}
