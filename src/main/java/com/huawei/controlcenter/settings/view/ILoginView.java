package com.huawei.controlcenter.settings.view;

/**
 * 登录的回调
 *
 */
public interface ILoginView {

    /**
     * 登录成功
     *
     * @param name name
     */
    void onLoginSuccess(String name);

    /**
     * 登录失败
     *
     * @param errorCode 错误码
     */
    void onLoginFailure(int errorCode);
}
