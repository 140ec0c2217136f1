/*
 * Runs a PIN-based authentication of one camera device and reports the outcome to an
 * AuthenticationResultListenerCamera. authorize records the device, sets the dialog title and
 * input handler, then proposes authentication on a pool thread. A trusted result succeeds at once,
 * while an accepted proposal waits for authenticateListener, which shows the PIN dialog on remote
 * agreement. The PIN the user confirms is checked on another pool thread and answered through
 * checkPinCodeResult, which reports success or opens a retry or error dialog. The device, session
 * token and isAuthorizing flag are shared by these steps, so authorize must run before any
 * callback reads them.
 */
package com.huawei.controlcenter.camera.presenter;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.huawei.controlcenter.HiPlayApplication;
import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.DialogAppCompatUtil;
import com.huawei.controlcenter.base.utils.ToastUtil;
import com.huawei.controlcenter.base.view.AuthorizeDialog;
import com.huawei.controlcenter.camera.KitCameraConnectUtil;
import com.huawei.controlcenter.camera.constant.ResultCodeConstants;
import com.huawei.controlcenter.camera.service.CameraRegisterService;
import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.fatransfer.devicemanager.DeviceManagerHelper;
import com.huawei.controlcenter.fatransfer.devicemanager.TrustedDeviceManager;
import com.huawei.controlcenter.fatransfer.devicemanager.UntrustedDeviceManager;
import com.huawei.controlcenter.model.CameraState;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.ReporterUtil;
import com.huawei.hwdevicemanager.IAuthenticateListener;
import com.huawei.hwdevicemanager.IAuthenticationInfoListener;
import com.huawei.systemserver.dmaccessservice.common.DeviceBasicInfo;
import com.huawei.systemserver.dmaccessservice.common.DeviceInfo;

import java.util.Iterator;
import java.util.List;

/**
 * Handles the PIN code authorization of camera devices.
 */
public class DeviceAuthorizeManagerCamera {
    private static final String TAG = DeviceAuthorizeManagerCamera.class.getSimpleName();
    /**
     * Passed to every show call of the PIN dialog, both the first show and the retry.
     */
    private static final int DIALOG_DELAY_SHOW_TIME = 120000;
    private final AuthorizeDialog mAuthorizeDialog;
    private AuthenticationResultListenerCamera mAuthenticationListener;
    /**
     * Holds the proposal result whatever its value, and checkAuthCode sends it back as the session
     * of the PIN check.
     */
    private int pinSessionToken;
    /**
     * Set by authorize before the proposal starts; both callbacks read its type, id and name, so
     * they rely on authorize having run.
     */
    private Device mAuthorizeDevice;
    /**
     * True from authorize until the first status callback, a failed proposal or cancel, so
     * authenticateListener acts at most once per request.
     */
    private boolean isAuthorizing;

    /**
     * Forwards the PIN-check callback's network id, result code and flag to onCheckPinResult.
     */
    private final IAuthenticationInfoListener checkPinCodeResult =
            (netWorkId, resultCode, flag) -> onCheckPinResult(netWorkId, resultCode, flag);

    private final IAuthenticateListener authenticateListener = new IAuthenticateListener() {
        @Override
        public void onGetAuthenticationStatus(String netWorkId, int status, int reason) {
            // Only the first status after authorize is handled; later ones, or any after cancel,
            // are logged and dropped.
            if (!isAuthorizing) {
                HwLog.info("status already responded");
                return;
            }
            isAuthorizing = false;
            HwLog.info(TAG, "onGetAuthenticationStatus netWorkId:", Device.maskId(netWorkId), "status:", status,
                    "reason:", reason);
            // Success is not reported here, because a successful PIN check is reported later in
            // onCheckPinResult.
            if (reason != ResultCodeConstants.RESULT_SUCCEED) {
                ReporterUtil.reportAuthenticationResult(reason, mAuthorizeDevice.getDeviceType());
            }
            if (reason == ResultCodeConstants.RESULT_SUCCEED) {
                // With a success reason but a status other than 1 nothing happens, yet
                // isAuthorizing is already cleared, so the request ends without any listener call.
                if (status == 1) {
                    // The remote side agreed, so ask the user for the PIN code.
                    mAuthorizeDialog.show(DIALOG_DELAY_SHOW_TIME);
                    mAuthenticationListener.onRemoteAgreeAuthentication();
                }
            } else {
                // Each known failure reason becomes a camera state for the listener. Busy and
                // abandoned requests also show a toast, and any other reason maps to
                // CONNECTION_FAILED.
                switch (reason) {
                    case ResultCodeConstants.ERR_REMOTE_USER_REJECT:
                        mAuthenticationListener.onFailedAuthentication(mAuthorizeDevice.getDeviceId(),
                                CameraState.REMOTE_REJECT);
                        break;
                    case ResultCodeConstants.ERR_REMOTE_USER_BUSY:
                        mAuthenticationListener.onFailedAuthentication(mAuthorizeDevice.getDeviceId(),
                                CameraState.DEVICE_BUSY);
                        ToastUtil.showToast(HiPlayApplication.getContext(), HiPlayApplication.getContext().getString(
                                R.string.close_connection_code_tip, mAuthorizeDevice.getDeviceName()));
                        break;
                    case ResultCodeConstants.ERR_ABANDON_BY_NEW_REQUEST:
                        mAuthenticationListener.onFailedAuthentication(mAuthorizeDevice.getDeviceId(),
                                CameraState.CONNECT_ERROR);
                        ToastUtil.showToast(HiPlayApplication.getContext(), HiPlayApplication.getContext().getString(
                                R.string.remote_device_busy_tip));
                        break;
                    case ResultCodeConstants.ERR_TIMEOUT:
                        mAuthenticationListener.onFailedAuthentication(mAuthorizeDevice.getDeviceId(),
                                CameraState.TIME_OUT_CONNECTION);
                        break;
                    default:
                        mAuthenticationListener.onFailedAuthentication(mAuthorizeDevice.getDeviceId(),
                                CameraState.CONNECTION_FAILED);
                        break;
                }
            }
        }
    };

    private void checkAuthCode(String authCode, Device device) {
        // Example: "123456" becomes 123456, while a non-numeric entry such as "12a4" becomes 0 and
        // is still sent for checking.
        int checkToken = getIntValue(authCode);
        String deviceId = device.getDeviceId();
        UntrustedDeviceManager.getInstance().checkPinCode(checkToken, pinSessionToken, deviceId, checkPinCodeResult);
    }

    private int getIntValue(String authCode) {
        int resultValue;
        try {
            resultValue = Integer.parseInt(authCode);
        } catch (NumberFormatException e) {
            HwLog.error(TAG, "authCode NumberFormatException");
            resultValue = 0;
        }
        return resultValue;
    }

    private void onAuthCodeConfirmed(Device device, boolean isRetry, String authCode) {
        HwLog.info(TAG, " user input confirmed, start check pin code");
        // The PIN check runs on a pool thread, and its result returns through checkPinCodeResult.
        ThreadPoolManager.getInstance().executeRunnable(() -> checkAuthCode(authCode, device));
    }

    /**
     * Runs on a pool thread. RESULT_APP_AUTH_TRUST reports success at once without a PIN dialog.
     * After RESULT_SUCCEED or a PIN session token the outcome arrives through
     * authenticateListener. Any other result is reported as a failure at once.
     */
    private void proposeAuthentication(DeviceInfo deviceInfo, Device device) {
        String pkgName = "com.huawei.camera";
        String reason = HiPlayApplication.getContext().getString(R.string.authentication_reason);
        IAuthenticateListener listener = authenticateListener;
        int result =
                UntrustedDeviceManager.getInstance().proposeAuthenticatePrivateDevice(pkgName, reason,
                        deviceInfo, listener);

        HwLog.info(TAG, "propose authentication result: " + result);
        // Saved before branching so the token is ready for checkAuthCode whenever the PIN dialog
        // is confirmed.
        this.pinSessionToken = result;
        if (result == ResultCodeConstants.RESULT_APP_AUTH_TRUST) {
            HwLog.info(TAG, " device already in trust, try start switch camera stream now");
            mAuthenticationListener.onSucceedAuthentication(getNetWorkId(device));
        } else if (result == ResultCodeConstants.RESULT_SUCCEED
                || UntrustedDeviceManager.getInstance().isPinToken(result)) {
            HwLog.info(TAG, "authorize proposal succeed");
        } else {
            // Cleared so that a late status callback for this failed proposal is ignored.
            isAuthorizing = false;
            mAuthenticationListener.onFailedAuthentication(device.getDeviceId(), CameraState.CONNECTION_FAILED);
        }
    }

    public DeviceAuthorizeManagerCamera(AuthenticationResultListenerCamera authenticationListener) {
        mAuthenticationListener = authenticationListener;
        // The dialog is built once with an empty title, and authorize sets the real title for each
        // device.
        mAuthorizeDialog = new AuthorizeDialog(HiPlayApplication.getContext(), "",
                HiPlayApplication.getContext().getString(R.string.input_pin_code_tip));
        isAuthorizing = false;
    }

    private void onRetryPinClicked(DialogInterface dialog, int which) {
        // The previous entry is cleared before the same dialog is shown again, so the retry starts
        // from an empty field.
        mAuthorizeDialog.clearAuthCode();
        mAuthorizeDialog.show(DIALOG_DELAY_SHOW_TIME);
    }

    private String getNetWorkId(Device device) {
        String networkId = device.getNetworkId();
        // A network id already on the device is used as is; only a null one triggers the
        // trusted-list search.
        if (networkId != null) {
            return networkId;
        }
        HwLog.info(TAG, "get no networkID from device, get trusted device list from DM");
        List<DeviceBasicInfo> deviceList =
                TrustedDeviceManager.getInstance()
                        .getTrustedDeviceList("com.huawei.controlcenter", "com.huawei.controlcenter");
        Iterator<DeviceBasicInfo> it = deviceList.iterator();

        while (it.hasNext()) {
            DeviceBasicInfo info = it.next();
            HwLog.info(TAG, "device:" + info);
            String udid = DeviceManagerHelper.getUdid(info.getDeviceId());
            // An entry matches when the hashed UDID of its id equals the device id. Every entry is
            // checked, a later match replaces an earlier one, and with no match null is returned.
            if (!TextUtils.isEmpty(udid) && UntrustedDeviceManager.convertHashId(udid).equals(device.getDeviceId())) {
                HwLog.info(TAG, "match dm trusted device succeed");
                networkId = info.getDeviceId();
            } else {
                HwLog.error(TAG, "udid is null and udid Errors");
            }
        }

        return networkId;
    }

    private void onCheckPinResult(String netWorkId, int resultCode, int flag) {
        HwLog.info(TAG, " on result result code:", resultCode, "flag:", flag, "netWorkId:",
                Device.maskId(netWorkId));
        String deviceType = mAuthorizeDevice.getDeviceType();
        // Every PIN-check result, success included, is reported before it is handled.
        ReporterUtil.reportAuthenticationResult(resultCode, deviceType);
        if (resultCode == ResultCodeConstants.RESULT_SUCCEED) {
            HwLog.info(TAG, "check pincode succeed, start service");
            // Passes on the network id from the check callback, not the one stored on the device.
            mAuthenticationListener.onSucceedAuthentication(netWorkId);
            return;
        }
        switch (resultCode) {
            // Only a wrong PIN offers a retry, which reopens the PIN dialog. Exceeding the limit
            // or any other code shows a single message and ends the flow with no listener
            // callback.
            case ResultCodeConstants.RESULT_CHECK_PIN_WRONG:
                HwLog.info(TAG, "check pincode failed, show pin code wrong and retry");
                DialogAppCompatUtil.showTwoButtonDialog(HiPlayApplication.getContext().getString(R.string
                        .wrong_pin_code_retry_tip), HiPlayApplication.getContext().getString(R.string.retry),
                        (dialog, which) -> onRetryPinClicked(dialog, which));
                break;
            case ResultCodeConstants.RESULT_FAILURE_OVER_LIMITED:
                DialogAppCompatUtil.showDialog(HiPlayApplication.getContext().getString(R.string.fail_exceed_limit));
                break;
            default:
                DialogAppCompatUtil.showDialog(HiPlayApplication.getContext().getString(R.string.pin_code_expired));
                break;
        }
    }

    public void authorize(Device device) {
        // The DeviceInfo is looked up by device id on the caller's thread before the proposal is
        // scheduled.
        authorize(device, UntrustedDeviceManager.getInstance().getDeviceInfo(device.getDeviceId()));
    }

    public void cancel() {
        HwLog.info(TAG, "cancel");
        isAuthorizing = false;
        // Also lifts the CameraRegisterService block, but leaves the PIN dialog as it is.
        CameraRegisterService.setBlock(false);
    }

    private void authorize(final Device device, DeviceInfo deviceInfo) {
        String deviceType = device.getDeviceType();
        boolean callBySuperTerminal = KitCameraConnectUtil.isCallBySuperTerminal();
        ReporterUtil.reportProposeAuthentication(deviceType, callBySuperTerminal);
        // Set before the pool task starts so the status callback for this request is accepted, and
        // the device is stored for the same reason.
        isAuthorizing = true;
        this.mAuthorizeDevice = device;
        mAuthorizeDialog.setTitle(
                HiPlayApplication.getContext()
                        .getString(R.string.request_connection, device.getDeviceName()));
        mAuthorizeDialog.setOnAuthCodeInputListener(
                (isRetry, authCode) -> onAuthCodeConfirmed(device, isRetry, authCode));
        HwLog.info(TAG, "authenticate device:" + device.getDeviceName());
        ThreadPoolManager.getInstance()
                .executeRunnable(() -> proposeAuthentication(deviceInfo, device));
    }

    void dismissPinDialog() {
        // Does nothing outside a super-terminal call.
        if (KitCameraConnectUtil.isCallBySuperTerminal() && mAuthorizeDialog != null) {
            mAuthorizeDialog.dismiss();
        }
    }
}
