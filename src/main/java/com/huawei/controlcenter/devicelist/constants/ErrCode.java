package com.huawei.controlcenter.devicelist.constants;

/**
 * Connection error codes.
 *
 */
public interface ErrCode {
    /**
     * Success
     */
    int SUCCESS = 0;
    /**
     * The other device refuses to establish connection.
     */
    int PEER_REJECT = 7001;

    /**
     * The other device is busy.
     */
    int PEER_BUSY = 7002;

    /**
     * No response from the other end.
     */
    int PEER_NO_RESPONSE = 7003;

    /**
     * Connection failed.
     */
    int CONNECTION_FAILED = 7004;

    /**
     * Operations are too frequent.
     */
    int OPERATION_FREQUENTLY = 7005;

    /**
     * Connection timed out.
     */
    int CONNECT_TIMEOUT = 7014;

    /**
     * The two device network is not accessible
     */
    int PEER_NETWORK_ERR = 7007;
}
