package com.huawei.controlcenter.common.hwid;

import com.huawei.hms.support.account.result.AuthAccount;

/**
 * 帐号登录结果回调
 *
 */
public interface AccountCallBack {

    /**
     * 用户登录结果
     *
     * @param authAccount 用户信息对象
     */
    void onResult(AuthAccount authAccount);

}
