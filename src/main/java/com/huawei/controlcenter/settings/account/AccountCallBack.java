package com.huawei.controlcenter.settings.account;

/**
 * signIn call back class.
 *
 */

public interface AccountCallBack {

    /**
     * show login nickName
     *
     * @param accountInfo nickName
     */
    void onSuccess(String accountInfo);

    /**
     * get account failure
     *
     * @param statusCode sign in status code
     */
    void onFailure(int statusCode);
}
