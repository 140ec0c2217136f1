package com.huawei.controlcenter.model;

import java.util.Arrays;
import java.util.List;

/**
 * MessageCode class
 *
 */
public final class MsgCode {
    /**
     * Success
     */
    public static final int MSG_SUCCESS = 0;
    /**
     * Authorization failed. Please try again.
     */
    public static final int MSG_AUTH_FAILED = 7006;

    /**
     * The connection to ${peerDeviceName} is cancelled.
     */
    public static final int MSG_CANCEL_CONNECTION_FAILED = 7101;

    /**
     * Consult failed
     */
    public static final int MSG_CONSULT_FAILED = 7306;

    /**
     * The audio channel is being used by projection
     */
    public static final int MSG_AUDIO_CHANNEL_USED_BY_PROJECTION = 7601;

    /**
     * Connection operation is too fast, please wait a second
     */
    public static final int MSG_OPERATION_FREQUENTLY = 7005;

    /**
     * Multi-channel conflict like HiCar and so on
     */
    public static final int MSG_AUDIO_CHANNEL_USED_BY_HICAR = 7603;

    /**
     * The audio channel is being used by multi-screen collaboration
     */
    public static final int MSG_AUDIO_CHANNEL_USED_BY_MULTI_SCREEN = 7602;

    /**
     * The audio channel is being used by a call
     */
    public static final int MSG_AUDIO_CHANNEL_USED_BY_TALK = 7605;

    /**
     * The peer device does not support video streaming service.
     */
    public static final int MSG_PEER_DEVICE_NOT_SUPPORT_VIDEO_CONTINUITY = 7015;

    /**
     * Failed to connect to the peer device
     */
    public static final int MSG_DEVICE_CONNECTION_FAILED = 7004;

    /**
     * The peer device rejected the request
     */
    public static final int MSG_PEER_DEVICE_REJECT = 7001;

    /**
     * Abnormal bluetooth Interaction or remote device cancel, unlock remote device, bluetooth disconnect
     */
    public static final int MSG_PEER_BLUETOOTH_ERR = 7008;

    /**
     * Due to the network limitation, both devices need to be restarted. Try again.
     */
    public static final int MSG_RESTART_BOTH_BLT_TRY_AGAIN = 7053;

    /**
     * Abnormal network Interaction, local/remote device have network link fail
     */
    public static final int MSG_PEER_NETWORK_ERR = 7007;

    /**
     * Due to a network restriction, restart the bluetooth on the local device and try again.
     */
    public static final int MSG_RESTART_LOCAL_BLT_TRY_AGAIN = 7051;

    /**
     * Connection to the peer device is abnormal, innerId:ffffff01
     */
    public static final int MSG_IN_DFS_CHANNEL_MODE = 7010;

    /**
     * Due to network restrictions, restart the Bluetooth on the peer device and try again
     */
    public static final int MSG_RESTART_PEER_BLT_TRY_AGAIN = 7052;

    /**
     * Local device requires unlocking.
     */
    public static final int MSG_REQUIRE_UNLOCK_DEVICE = 7009;

    /**
     * No respond when sorting bluetooth of remote device, stop connection, timeout when sorting bluetooth
     */
    public static final int MSG_PEER_DEVICE_NO_RESPONSE = 7003;

    /**
     * Due to a network limitation, disable the Bluetooth of the local device and try again.
     */
    public static final int MSG_RESTART_LOCAL_BLT_BOTH_DEVICE_CLOSES_TRY_AGAIN = 7054;

    /**
     * Connection to the peer device is abnormal, innerId:ffffff00
     */
    public static final int MSG_IN_AIRPLANE_MODE = 7011;

    /**
     * The peer device is busy or does not respond. Please try again later.
     */
    public static final int MSG_PEER_DEVICE_BUSY = 7002;

    /**
     * Due to a network restriction, restart the Wi-Fi on both devices and try again.
     */
    public static final int MSG_RESTART_BOTH_WIFI_TRY_AGAIN = 7057;

    /**
     * Connection to the peer device is abnormal, innerId:ffffff02
     */
    public static final int MSG_WITHOUT_RELATIONSHIP = 7013;

    /**
     * Connection timeout
     */
    public static final int MSG_CONNECT_TIMEOUT = 7014;

    /**
     * The current device does not support Continuity Everywhere.
     */
    public static final int MSG_CURRENT_PAGE_NOT_SUPPORT_CONTINUITY = 7016;

    /**
     * Hop to the device failed
     */
    public static final int MSG_DEVICE_HOP_FAILED = 7017;

    /**
     * Connection to the peer device is abnormal, innerId:ffffff03
     */
    public static final int MSG_IN_P2P_CONNECTED_MODE = 7012;

    /**
     * Due to a network restriction, restart the Wi-Fi on the local device and try again.
     */
    public static final int MSG_RESTART_LOCAL_WIFI_TRY_AGAIN = 7056;

    /**
     * Unknown Error
     */
    public static final int APPLICATION_EXCEPTION = 7905;

    /**
     * Due to a network restriction, restart the Wi-Fi on the other device and try again.
     */
    public static final int MSG_RESTART_PEER_WIFI_TRY_AGAIN = 7055;

    /**
     * Remote device not Enough storage space
     */
    public static final int MSG_PEER_DEVICE_NO_SPACE = 7018;

    /**
     * PC account authentication failed
     */
    public static final int MSG_PC_ACCOUNT_AUTHENTICATION_FAILED = 7021;

    /**
     * Hop to device timeout, due to device could not find device to handle
     */
    public static final int MSG_HOP_TO_DEVICE_TIMEOUT = 7023;

    /**
     * Onehop result: Onehop failed.
     */
    public static final int MSG_ONEHOP_RESULT_FAILED = 7310;

    /**
     * PC account authentication failed
     */
    public static final int MSG_PC_DIFFERENT_ACCOUNT_AUTHENTICATION_FAILED = 7022;

    /**
     * Due to a network restriction, disable the Wi-Fi of both devices and try again.
     */
    public static final int MSG_RESTART_PEER_WIFI_BOTH_DEVICE_CLOSES_TRY_AGAIN = 7058;

    /**
     * App is delivered, Not handle
     */
    public static final int MSG_ONEHOP_RESULT_NOT_HANDLE = 7311;

    /**
     * Fail to call pc to update pcmanager
     */
    public static final int MSG_UPDATE_PC_MANAGER = 7020;

    /**
     * App is delivered
     */
    public static final int MSG_ONEHOP_RESULT_APP_DELIVERED = 7312;

    /**
     * The other device is muted
     */
    public static final int MSG_PEER_DEVICE_MUTED = 7201;

    /**
     * Current device is not support hop to
     */
    public static final int MSG_PC_NOT_SUPPORT_COLLABORATION = 7019;

    /**
     * Hop to device cancel
     */
    public static final int MSG_PEER_DEVICE_CANCEL_CONNECTION = 7202;

    /**
     * The hot zone has been enabled
     */
    public static final int MSG_IN_WIFI_HOTSPOT_ENABLE_MODE = 7203;

    /**
     * Cancel the existing projection service in proactive discovery instead of answering this interface
     */
    public static final int MSG_STOP_PROJECTION_AND_RETRY = 7302;

    //onehop 7310-7320
    public static final int MSG_ONEHOP_RESULT_HANDLED_PROJECTION = 7313;

    /**
     * The other device has disable Wiif and try again
     */
    public static final int MSG_NOTICE_AP_ENABLE = 7301;

    /**
     * Abnormal video conference, remote device cancel, channel throttling, etc
     */
    public static final int MSG_CONNECTION_FAILED_NETWORK_BUSY = 7033;

    /**
     * Nearby bluetooth is open
     */
    public static final int MSG_NEARBY_BLUETOOTH_OPEN = 7031;

    /**
     * Bluetooth is busy
     */
    public static final int MSG_BLUETOOTH_BUSY = 7032;

    /**
     * Network is busy
     */
    public static final int MSG_NETWORK_BUSY = 7034;

    /**
     * Cannot start projection service in continuity task, internal error
     */
    public static final int MSG_NOT_SUPPORT_PROJECTION_NOW = 7303;

    /**
     * Peer device is exiting
     */
    public static final int PEER_DEVICE_EXITED = 7903;

    /**
     * Service Reentry
     */
    public static final int MSG_REOPEN_WIFI_BR = 7046;

    /**
     * Network unreachable
     */
    public static final int MSG_NETWORK_UNREACHABLE = 7401;

    /**
     * Disconnect DMSDP
     */
    public static final int MSG_DISCONNECT_DMSDP = 7501;

    /**
     * connect to medi resource source or sink failed
     */
    public static final int MSG_MEDIA_SOURCE_CONNECTION_FAILED = 7304;

    /**
     * network not connected
     */
    public static final int NETWORK_NOT_CONNECTED = 7902;

    /**
     * connect to peer device payload timeout
     */
    public static final int MSG_CONNECTION_TIMEOUT = 7307;
    /**
     * network is interrupted
     */
    public static final int NETWORK_INTERRUPTED = 7904;
    //task center
    /**
     * start p2p peer err
     */
    public static final int MSG_P2P_FAILED = 7305;

    /**
     * not support transfer
     */
    public static final int NOT_SUPPORT_TRANSFER = 7901;

    /**
     * connection interrupted
     */
    public static final int MSG_CONNECTION_INTERRUPTED = 7309;

    //distribute msg code 8001-8101 8101-8201
    /**
     * Device no access
     */
    public static final int MSG_DISTRIBUTED_CAMERA_DEVICE_NO_ACCESS = 8010;

    /**
     * connect to peer device connect failed
     */
    public static final int MSG_DISTRIBUTED_CAMERA_DEVICE_CONNECT_FAILED = 8002;

    /**
     * connect to peer device connect timeout
     */
    public static final int MSG_DISTRIBUTED_CAMERA_DEVICE_CONNECT_TIMEOUT = 8003;

    /**
     * connect to peer device has been busy
     */
    public static final int MSG_DISTRIBUTED_CAMERA_DEVICE_BUSY = 8007;

    /**
     * connect to peer device is waitting
     */
    public static final int MSG_DISTRIBUTED_CAMERA_DEVICE_WAITING = 8009;

    /**
     * Waitting to unlock
     */
    public static final int MSG_DISTRIBUTED_CAMERA_DEVICE_WAITING_UNLOCK = 8014;

    /**
     * Waitting timeout
     */
    public static final int MSG_DISTRIBUTED_CAMERA_DEVICE_WAITING_TIMEOUT = 8012;

    /**
     * CameraStopped
     */
    public static final int MSG_DISTRIBUTED_CAMERA_DEVICE_CAMERA_STOPPED = 8017;

    /**
     * LaunchCamera fail as both devices have been enabled by hicar bluetooth
     */
    public static final int MSG_DISTRIBUTED_BLUETOOTH_CODE = 8099;

    /**
     * LaunchCamera fail as both devices have been enabled by distributed wifi
     */
    public static final int MSG_DISTRIBUTED_WIFI_CODE = 8199;

    /**
     * Collaborate timeout.
     */
    public static final int MSG_CONTINUITY_SERVICE_FAIL = 7402;

    /**
     * The other device change wifi state and try again
     */
    public static final int MSG_OPEN_WIFI_FAILED_IN_AIRPLANE_MODE = 7204;
    /**
     * MSG_RESTART_PEER_BLT_MUST_DISABLE_TRY_AGAIN with current device support
     */
    public static final int MSG_DISTRIBUTED_COLLABORATE_BT_CODE = 8299;

    /**
     * MSG_RESTART_PC_BLT_MUST_DISABLE_TRY_AGAIN
     */
    public static final int MSG_DISTRIBUTED_COLLABORATE_WIFI_CODE = 8399;

    //PC connect fail
    /**
     * DistributedCollaborate Open Fail
     */
    public static final int MSG_DISTRIBUTED_ENABLE_FAIL = 8499;

    public static final int QR_ERR_ABANDON_BY_NEW_REQUEST = 2011;
    public static final int QR_ERR_TIMEOUT = 2012;
    public static final int QR_ERR_USER_REJECT = 2015;
    public static final int QR_PEER_IS_BUSY = 2016;

    //Printer connect fail
    /**
     * printer being used
     */
    public static final int MSG_PRINTER_IN_USE_CODE = 8501;
    /**
     * The list holds the two distributed camera waiting states, 8009 and 8014. Both values are
     * compile-time int constants and are inlined, so the list can be declared before or after them
     * without ever reading a zero. Arrays.asList gives a fixed-size list: add and remove throw
     * UnsupportedOperationException. set() still replaces an element, and because the field is
     * static and shared, every reader sees that change. contains with an int argument autoboxes,
     * so contains(MSG_DISTRIBUTED_CAMERA_DEVICE_WAITING) matches. Any other 8xxx camera code, such
     * as 8012 for a waiting timeout, is not in the list.
     */
    public static final List<Integer> MSG_PERSISTENT_STATES
            = Arrays.asList(MSG_DISTRIBUTED_CAMERA_DEVICE_WAITING, MSG_DISTRIBUTED_CAMERA_DEVICE_WAITING_UNLOCK);
    //Printer connect fail
    /**
     * Cancelled by printer
     */
    public static final int MSG_PRINTER_CANCEL_CODE = 8502;
    //Continuity task exit
    public static final int MSG_CONTINUITY_MY_DEVICE_BUSY = 7777;
    /**
     * The audio channel is being used by recording
     */
    public static final int MSG_AUDIO_CHANNEL_USED_BY_RECORD = 7604;

    /**
     * The audio channel is being used by a wired device
     */
    public static final int MSG_AUDIO_CHANNEL_USED_BY_WIRED = 7607;
    /**
     * Other conflicting audio channel services are in progress
     */
    public static final int MSG_AUDIO_CHANNEL_BUSY = 7608;
    /**
     * The audio channel is being used by the task center
     */
    public static final int MSG_AUDIO_CHANNEL_USED_BY_TASK_CENTER = 7609;
    /**
     * The audio channel is being used by FM
     */
    public static final int MSG_AUDIO_CHANNEL_USED_BY_FM = 7606;

    /**
     * Create private instance.
     */
    private MsgCode() {

    }
}
