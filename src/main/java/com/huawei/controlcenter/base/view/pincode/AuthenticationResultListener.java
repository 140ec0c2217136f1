package com.huawei.controlcenter.base.view.pincode;

import com.huawei.controlcenter.model.Device;

/**
 * Listener for remote authentication results.
 */
public interface AuthenticationResultListener {
    /**
     * remote check code failed
     *
     * @param msg   msg
     * @param stats code status
     */
    void onRemoteCheckCodeFailed(String msg, int stats);

    /**
     * remote check code success
     *
     * @param hash hash
     */
    void onRemoteCheckCodeSuccess(String hash);

    /**
     * remote show dialog success
     */
    void onRemoteShowDialogSuccess();

    /**
     * remote show dialog failed
     *
     * @param device     show dialog failed device
     * @param statusCode status
     * @param lastResult last result
     */
    void onRemoteShowDialogFailed(Device device, int statusCode, boolean lastResult);

}
