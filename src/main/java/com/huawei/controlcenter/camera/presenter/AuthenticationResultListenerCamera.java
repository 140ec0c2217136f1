package com.huawei.controlcenter.camera.presenter;

import com.huawei.controlcenter.model.CameraState;

/**
 * Device authentication result listener.
 */
public interface AuthenticationResultListenerCamera {
    /**
     * Callback that local authentication succeeded.
     *
     * @param networkId network id of the authenticated device
     */
    void onSucceedAuthentication(String networkId);

    /**
     * Callback that local authentication failed.
     *
     * @param deviceId error device id
     * @param state    camera state
     */
    void onFailedAuthentication(String deviceId, CameraState state);

    /**
     * Callback that remote authentication succeeded.
     */
    void onRemoteAgreeAuthentication();
}
