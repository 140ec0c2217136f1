package com.huawei.controlcenter.devicelist.constants;

/**
 * result code
 *
 */
public interface ResultCode {
    /**
     * 0--succeed
     */
    int SUCCESS = 0;

    /**
     * -1000--connect with null context
     */
    int ERR_CONTEXT_NULL = -1000;

    /**
     * -1001--invalid param
     */
    int ERR_INVALID_PARAM = -1001;

    /**
     * -1002--not support
     */
    int ERR_NOT_SUPPORT = -1002;

    /**
     * -1003--bind fail
     */
    int ERR_BIND_FAILED = -1003;

    /**
     * -1004--service is not bind
     */
    int ERR_SERVICE_NOT_BIND = -1004;

    /**
     * -1005--remote exception
     */
    int ERR_REMOTE_EXCEPTION = -1005;

    /**
     * -1006--service is not register
     */
    int ERR_NOT_REGISTER = -1006;

    /**
     * -1007--authentication is not ready
     */
    int ERR_AUTH_NOT_READY = -1007;

    /**
     * -1008--authentication is fail
     */
    int ERR_AUTH_FAILED = -1008;

    /**
     * -1009--application is not on the front end.
     */
    int ERR_APP_NOT_FOREGROUND = -1009;

    /**
     * -1100--general failure
     */
    int ERR_FAILED = -1100;
}
