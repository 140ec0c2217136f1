/*
 * Stand-in for the device-manager system service SDK's IAuthenticateListener (com.huawei.hwdevicemanager),
 * which the phone's ROM provides: the state of an authentication request.
 */
package com.huawei.hwdevicemanager;

/**
 * Hears the state of an authentication request (DeviceManager#authenticateDevice).
 */
public interface IAuthenticateListener {
    /**
     * The request's state: status 1 with reason 0 means the peer shows its code; a non-zero reason
     * is the failure code.
     *
     * @param networkId the peer's network id
     * @param status the request's state
     * @param reason 0, or the failure code
     */
    void onGetAuthenticationStatus(String networkId, int status, int reason);
}
