/*
 * Drives one PIN-code pairing attempt with a single remote device, so a new instance is needed per
 * attempt because its state, session token and dialog belong to that device. startAuthorizeDialog
 * asks the untrusted-device service to show a PIN on the remote side. The reply arrives through
 * mShowPinDialogListener, and on success a local PIN entry dialog opens after a short delay.
 * Confirming that dialog parses the typed code and sends it, with the session token, on the thread
 * pool. The check result flows through onCheckCodeResult into mResultListener, which updates the
 * device's status in DeviceBindDialogManager and the reports, while mAuthorizeState gates late
 * replies and stopAuthorizeDialog.
 */
package com.huawei.controlcenter.authorize.presenter;

import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;

import com.huawei.controlcenter.HiPlayApplication;
import com.huawei.controlcenter.R;
import com.huawei.controlcenter.authorize.utils.DeviceAuthorizeReportUtil;
import com.huawei.controlcenter.base.utils.ContinuityServiceUtil;
import com.huawei.controlcenter.base.utils.DialogAppCompatUtil;
import com.huawei.controlcenter.base.utils.ProfileClientManager;
import com.huawei.controlcenter.base.view.pincode.AuthenticationResultListener;
import com.huawei.controlcenter.base.view.pincode.PinCodeAuthorizeDialog;
import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.fatransfer.devicemanager.TrustedDeviceManager;
import com.huawei.controlcenter.fatransfer.devicemanager.UntrustedDeviceManager;
import com.huawei.controlcenter.fatransfer.model.AuthenticateDeviceParam;
import com.huawei.controlcenter.galaxy.presenter.SuperTerminalViewManager;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.model.ContinuityTask;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.StringUtils;
import com.huawei.hwdevicemanager.IAuthenticateListener;
import com.huawei.hwdevicemanager.IAuthenticationInfoListener;
import com.huawei.systemserver.dmaccessservice.common.DeviceInfo;

import java.util.Arrays;
import java.util.Set;

/**
 * 设备认证类，每次对设备进行认证都需要新建对象
 *
 */
public class DeviceAuthorizeManager {
    /**
     * 校验成功后延迟关闭设备绑定弹框的时长
     */
    private static final long DEVICE_BIND_DIALOG_DELAY_QUIT_TIME = 1000L;

    /**
     * pin码弹框自动关闭前的显示时长
     */
    private static final int PIN_DIALOG_LIFE_TIME = 120 * 1000;

    private static final String TAG = DeviceAuthorizeManager.class.getSimpleName();

    /**
     * Holds the UI handler used to schedule and cancel mDismissPinDialogTask; posting and removing
     * through this one handler is what lets removeCallbacks find the pending task.
     */
    private final Handler mUiHandler = ThreadPoolManager.getInstance().getUiHandler();

    /**
     * 延迟关闭pin码弹框的任务，复用同一对象以便能够取消
     */
    private final Runnable mDismissPinDialogTask = this::dismissPinDialog;

    /**
     * 当前正在鉴权的设备信息
     */
    private Device mAuthorizeDevice;

    /**
     * 当前正在鉴权的设备信息，同上
     */
    private final DeviceInfo mAuthorizeDevInfo;

    /**
     * 鉴权弹框对象
     */
    private PinCodeAuthorizeDialog mPinCodeAuthorizeDialog;

    /**
     * 当前的鉴权状态
     */
    private AuthorizeState mAuthorizeState = AuthorizeState.AUTHORIZE_DEFAULT;

    /**
     * 当前鉴权弹框的状态
     */
    private enum AuthorizeState {
        /**
         * Starting state, and the state after a successful check or stopAuthorizeDialog; together
         * with AUTHORIZE_FAILED it makes isAuthorizingDevice false and stopAuthorizeDialog return
         * early.
         */
        AUTHORIZE_DEFAULT,
        /**
         * Set by startAuthorizeDialog before the remote request; the only state in which
         * onShowPinDialogResult acts on a reply.
         */
        AUTHORIZE_START_SHOW_PIN,
        /**
         * Set once the remote side reported its PIN display; the local entry dialog opens 500 ms
         * later.
         */
        AUTHORIZE_SHOWING_PIN,
        /**
         * Set when a typed code parsed and its check was queued; a 2038 check result leaves the
         * state here.
         */
        AUTHORIZE_CHECK_CODE,
        /**
         * Set by every failure path; like AUTHORIZE_DEFAULT, it counts as not authorizing.
         */
        AUTHORIZE_FAILED;
    }

    /**
     * 删除认证设备结果回调接口
     */
    public interface RemoveAuthorizeDeviceListener {
        /**
         * 删除结果
         *
         * @param removeSuccess 删除结果
         */
        void onResult(boolean removeSuccess);
    }

    /**
     * 设备认证信息回调，展示鉴权弹框结果、校验码校验结果
     */
    private final AuthenticationResultListener mResultListener = new AuthenticationResultListener() {
        @Override
        public void onRemoteCheckCodeFailed(String netWorkId, int errCode) {
            doRemoteCheckCodeFailed(errCode);
        }

        @Override
        public void onRemoteCheckCodeSuccess(String netWorkId) {
            // The bind dialog closes 1000 ms later, but the state returns to AUTHORIZE_DEFAULT at
            // once, so isAuthorizingDevice turns false before the dialog goes away.
            HwLog.info(TAG, "onRemoteCheckCodeSuccess,waiting device online.");
            ThreadPoolManager.getInstance()
                .getUiHandler()
                .postDelayed(DeviceBindDialogManager::dismissDeviceBindDialog, DEVICE_BIND_DIALOG_DELAY_QUIT_TIME);
            mAuthorizeState = AuthorizeState.AUTHORIZE_DEFAULT;
        }

        @Override
        public void onRemoteShowDialogFailed(Device device, int errCode, boolean isAuthorizing) {
            // The device list is shown again only for a failure during authorization; every call
            // in this class passes true.
            if (isAuthorizing) {
                DeviceBindDialogManager.setDeviceListDialogVisible(true);
            }
            // The CONNECT_FAILED task carries the error code, built by getTaskByErrorCode.
            DeviceBindDialogManager.updateItemStatus(device, getTaskByErrorCode(device, errCode));
            mAuthorizeState = AuthorizeState.AUTHORIZE_FAILED;
        }

        @Override
        public void onRemoteShowDialogSuccess() {
            // Reports auth type 1, hides the device list and schedules the local PIN dialog 500 ms
            // later before marking the item CONNECTING.
            DeviceAuthorizeReportUtil.reportDeviceAuthType(mAuthorizeDevice.getDeviceType(), 1);
            DeviceBindDialogManager.setDeviceListDialogVisible(false);
            showSnoozePinDialog();

            ContinuityTask task = new ContinuityTask(mAuthorizeDevice, ContinuityState.CONNECTING);
            DeviceBindDialogManager.updateItemStatus(mAuthorizeDevice, task);
            mAuthorizeState = AuthorizeState.AUTHORIZE_SHOWING_PIN;
        }
    };

    /**
     * 验证码验证监听器
     */
    private final IAuthenticationInfoListener mPinCodeCheckListener =
        (netWorkId, resultCode, flag) -> onCheckCodeResult(netWorkId, resultCode, flag);

    /**
     * pin码弹框确认按钮监听器
     */
    private final View.OnClickListener mOnPinDialogConfirmListener = view -> onPinDialogConfirmClicked(view);

    /**
     * pin码弹框取消按钮监听器
     */
    private final View.OnClickListener mOnPinDialogCancelListener = view -> onPinDialogCancelClicked(view);

    /**
     * pin码弹框的会话TOKEN
     */
    private int mPinSessionToken;

    /**
     * 远端pin码弹框显示结果监听器
     */
    private final IAuthenticateListener mShowPinDialogListener =
        (netWorkId, status, reason) -> onShowPinDialogResult(netWorkId, status, reason);

    /**
     * 构造方法
     *
     * @param authorizeDevice 要进行鉴权的设备
     */
    public DeviceAuthorizeManager(Device authorizeDevice) {
        mAuthorizeDevice = authorizeDevice;
        // Device info is looked up once, here; if it is null, nothing fails until
        // startAuthorizeDialog reports a show failure with code 0.
        mAuthorizeDevInfo = UntrustedDeviceManager.getInstance().getDeviceInfo(mAuthorizeDevice.getDeviceId());
        // Creation is posted to the UI handler, so mPinCodeAuthorizeDialog stays null until that
        // posted task runs, after the constructor returns.
        initCodeAuthorizeDialog();
    }

    /**
     * 隐藏pin码鉴权窗口
     */
    private void hidePinDialogIfShowing() {
        // Reports an interrupt-cancel only when a visible dialog was actually closed, so a timer
        // firing after the user closed the dialog reports nothing.
        if (mPinCodeAuthorizeDialog != null && mPinCodeAuthorizeDialog.isShowing()) {
            HwLog.info(TAG, "dismiss authorize pin dialog.");
            mPinCodeAuthorizeDialog.dismissDialog();
            DeviceBindDialogManager.dismissDeviceListDialog();
            DeviceAuthorizeReportUtil.reportCheckPinCodeResult(mAuthorizeDevice.getDeviceType(), 0,
                DeviceAuthorizeReportUtil.PinCodeCheckOperate.INTERRUPT,
                DeviceAuthorizeReportUtil.PinCodeCheckResult.CANCEL);
        }
    }

    /**
     * 点击确认关闭弹框
     */
    private void onExceedLimitConfirmed(DialogInterface dialog, int which) {
        // After the exceed-limit notice is confirmed, the item is marked CONNECT_FAILED and the
        // device list reappears so another device can be picked.
        ContinuityTask task = new ContinuityTask(mAuthorizeDevice, ContinuityState.CONNECT_FAILED);
        DeviceBindDialogManager.updateItemStatus(mAuthorizeDevice, task);
        DeviceBindDialogManager.setDeviceListDialogVisible(true);
    }

    /**
     * 关闭取消鉴权窗口
     */
    private void dismissPinDialog() {
        // Posts to the UI handler so the dialog is closed there whichever caller triggers it,
        // whether the 120000 ms timer or the device-list dismiss listener.
        ThreadPoolManager.getInstance().getUiHandler().post(() -> hidePinDialogIfShowing());
    }

    private void doRemoteCheckCodeFailed(int errCode) {
        // The device list is hidden first so the result dialog shown below is not covered by it.
        DeviceBindDialogManager.setDeviceListDialogVisible(false);
        switch (errCode) {
            // 2038 opens the retry dialog and leaves mAuthorizeState as AUTHORIZE_CHECK_CODE, so
            // the attempt still counts as in progress.
            case 2038:
                showCheckPinCodeFailedDialog();
                break;
            // 2037 shows the exceed-limit message; its confirm button marks the item failed.
            case 2037:
                DialogAppCompatUtil.showDialog(HiPlayApplication.getContext().getString(R.string.fail_exceed_limit),
                    (dialog, which) -> onExceedLimitConfirmed(dialog, which));
                mAuthorizeState = AuthorizeState.AUTHORIZE_FAILED;
                break;
            // Any other non-zero code, for example 2036, is shown with the expired-PIN message.
            default:
                DialogAppCompatUtil.showDialog(HiPlayApplication.getContext().getString(R.string.pin_code_expired),
                    (dialog, which) -> onPinExpiredConfirmed(dialog, which));
                mAuthorizeState = AuthorizeState.AUTHORIZE_FAILED;
                break;
        }
    }

    private void onPinExpiredConfirmed(DialogInterface dialog, int which) {
        ContinuityTask task = new ContinuityTask(mAuthorizeDevice, ContinuityState.CONNECT_FAILED);
        DeviceBindDialogManager.updateItemStatus(mAuthorizeDevice, task);
        DeviceBindDialogManager.setDeviceListDialogVisible(true);
    }

    /**
     * 获取启动鉴权的参数
     *
     * @return 鉴权参数
     */
    private AuthenticateDeviceParam getStartAuthenticateParam() {
        String appDescription = HiPlayApplication.getContext().getString(R.string.setting_bind_new_device);
        // A fresh object is built on every call, so getStopAuthenticateParam can add cancel fields
        // without touching a start request.
        AuthenticateDeviceParam authenticateDeviceParam = new AuthenticateDeviceParam();
        authenticateDeviceParam.setHostPkgName("com.huawei.controlcenter");
        authenticateDeviceParam.setDeviceInfo(mAuthorizeDevInfo);
        authenticateDeviceParam.setTargetPkgName("com.huawei.controlcenter");
        authenticateDeviceParam.setAppDescription(appDescription);
        authenticateDeviceParam.setAppName("com.huawei.controlcenter");
        authenticateDeviceParam.setBusiness(1);
        authenticateDeviceParam.setAuthType(1);
        authenticateDeviceParam.setGroupType(-1);
        return authenticateDeviceParam;
    }

    /**
     * 获取结束鉴权的参数
     *
     * @return 鉴权参数
     */
    private AuthenticateDeviceParam getStopAuthenticateParam() {
        AuthenticateDeviceParam authenticateDeviceParam = getStartAuthenticateParam();
        // Starts from the same fields as the start request and adds the cancel flag and
        // mPinSessionToken, the value startAuthorizeDialog kept from a PIN-token result.
        authenticateDeviceParam.setExtraCancelFlag(1);
        authenticateDeviceParam.setPinToken(mPinSessionToken);
        return authenticateDeviceParam;
    }

    private ContinuityTask getTaskByErrorCode(Device device, int errCode) {
        // Shared by the show-failure and already-trusted paths, so the list item shows the code
        // that ended the attempt.
        ContinuityTask task = new ContinuityTask(device, ContinuityState.CONNECT_FAILED);
        task.setErrorCode(errCode);
        return task;
    }

    private void createPinCodeDialog() {
        String tips = HiPlayApplication.getContext()
            .getString(R.string.request_connection, mAuthorizeDevice.getDeviceName());
        String hit = HiPlayApplication.getContext().getString(R.string.input_pin_code_tip);
        // The prompt embeds the device name; the confirm and cancel handlers are the field
        // lambdas, so the dialog always reports back to this instance.
        mPinCodeAuthorizeDialog = new PinCodeAuthorizeDialog(HiPlayApplication.getContext(), tips, hit,
            SuperTerminalViewManager.getInstance().isFromCtrlCtr());
        mPinCodeAuthorizeDialog.setOnConfirmClickListener(mOnPinDialogConfirmListener);
        mPinCodeAuthorizeDialog.setOnCancelClickListener(mOnPinDialogCancelListener);
    }

    /**
     * 创建并初始化PIN码鉴权框
     */
    private void initCodeAuthorizeDialog() {
        ThreadPoolManager.getInstance().getUiHandler().post(() -> createPinCodeDialog());
    }

    /**
     * 验证码鉴权结果处理
     */
    private void onCheckCodeResult(String netWorkId, int resultCode, int flag) {
        HwLog.info(TAG, "Check code result. netWorkId:", Device.maskId(netWorkId), "resultCode:", resultCode, "flag:",
            flag);
        // Zero is the only success: the item becomes CONTINUING, then the success callback resets
        // the state and schedules the bind dialog to close; any other code goes through
        // doRemoteCheckCodeFailed.
        if (resultCode == 0) {
            ContinuityTask task = new ContinuityTask(mAuthorizeDevice, ContinuityState.CONTINUING);
            DeviceBindDialogManager.updateItemStatus(mAuthorizeDevice, task);
            mResultListener.onRemoteCheckCodeSuccess(netWorkId);
            DeviceAuthorizeReportUtil.reportCheckPinCodeResult(mAuthorizeDevice.getDeviceType(), resultCode,
                DeviceAuthorizeReportUtil.PinCodeCheckOperate.CONFIRM,
                DeviceAuthorizeReportUtil.PinCodeCheckResult.SUCCESS);
        } else {
            mResultListener.onRemoteCheckCodeFailed(netWorkId, resultCode);
            DeviceAuthorizeReportUtil.reportCheckPinCodeResult(mAuthorizeDevice.getDeviceType(), resultCode,
                DeviceAuthorizeReportUtil.PinCodeCheckOperate.CONFIRM,
                DeviceAuthorizeReportUtil.PinCodeCheckResult.FAILED);
        }
    }

    /**
     * 发送验证码校验请求
     *
     * @param authCode PIN验证码
     */
    private void sendPinCodeCheck(int authCode) {
        // Runs on a pool thread queued by the confirm handler; the session token ties the typed
        // code to this PIN session, and the result returns through mPinCodeCheckListener.
        UntrustedDeviceManager.getInstance()
            .checkPinCode(authCode, mPinSessionToken, mAuthorizeDevice.getDeviceId(), mPinCodeCheckListener);
    }

    /**
     * 点击pin码弹框确认按钮处理函数
     *
     * @param confirmButton 点击的按钮
     */
    private void onPinDialogConfirmClicked(View confirmButton) {
        try {
            HwLog.info(TAG, "click pin dialog confirm button.");
            // Parses the typed text as a decimal int: "012345" becomes 12345, and text with
            // non-digits such as "12a4" throws and lands in the catch.
            int authCode = Integer.parseInt(mPinCodeAuthorizeDialog.getAuthCode());
            HwLog.info(TAG, "click pin dialog confirm button.authCode parsed.");
            // The state moves to AUTHORIZE_CHECK_CODE before the check is queued, so it is already
            // set when the request goes out.
            mAuthorizeState = AuthorizeState.AUTHORIZE_CHECK_CODE;
            ThreadPoolManager.getInstance().executeRunnable(() -> sendPinCodeCheck(authCode));
        } catch (NumberFormatException e) {
            HwLog.error(TAG, "authCode NumberFormatException:", e.getMessage());
            // A code that fails to parse is never sent; the item is marked failed locally instead.
            ContinuityTask task = new ContinuityTask(mAuthorizeDevice, ContinuityState.CONNECT_FAILED);
            DeviceBindDialogManager.updateItemStatus(mAuthorizeDevice, task);
            mAuthorizeState = AuthorizeState.AUTHORIZE_FAILED;
        }
        // Runs on both paths, so the device list reappears after a send or a parse failure.
        DeviceBindDialogManager.setDeviceListDialogVisible(true);
    }

    /**
     * 点击pin码弹框取消按钮处理函数
     *
     * @param cancelButton 点击的按钮
     */
    private void onPinDialogCancelClicked(View cancelButton) {
        HwLog.info(TAG, "click pin dialog cancel button.");
        // Clears the typed code, closes the device list, reports the cancel and removes the
        // pending auto-close timer; mAuthorizeState is left unchanged.
        mPinCodeAuthorizeDialog.clearAuthCode();
        DeviceBindDialogManager.dismissDeviceListDialog();
        DeviceAuthorizeReportUtil.reportCheckPinCodeResult(mAuthorizeDevice.getDeviceType(), 0,
            DeviceAuthorizeReportUtil.PinCodeCheckOperate.CANCEL,
            DeviceAuthorizeReportUtil.PinCodeCheckResult.CANCEL);
        mUiHandler.removeCallbacks(mDismissPinDialogTask);
    }

    /**
     * 远端pin码弹框显示结果回调监听器
     *
     * @param netWorkId 对端设备编号
     * @param status 远端弹框启动状态
     * @param reason 远端弹框启动结果
     */
    private void onShowPinDialogResult(String netWorkId, int status, int reason) {
        HwLog.info(TAG, "show pin dialog result. netWorkId:", Device.maskId(netWorkId), "status:", status, "reason:",
            reason);
        // Acts only while waiting for the first reply: after stopAuthorizeDialog resets the state
        // to AUTHORIZE_DEFAULT, a late reply is logged and dropped, and either branch below moves
        // the state on so a second reply is dropped too.
        if (!AuthorizeState.AUTHORIZE_START_SHOW_PIN.equals(mAuthorizeState)) {
            HwLog.error(TAG, "show pin dialog result already return. ignore reason:", reason, mAuthorizeState);
            return;
        }
        // Success needs both reason 0 and status 1; for example status 1 with reason 5 is a
        // failure, and the reason is passed on as the item's error code.
        if (reason == 0 && status == 1) {
            mResultListener.onRemoteShowDialogSuccess();
            DeviceAuthorizeReportUtil.reportShowPinDialogResult(mAuthorizeDevice.getDeviceType(), reason, true);
        } else {
            mResultListener.onRemoteShowDialogFailed(mAuthorizeDevice, reason, true);
            DeviceAuthorizeReportUtil.reportShowPinDialogResult(mAuthorizeDevice.getDeviceType(), reason, false);
            HwLog.error(TAG, "show remote pinDialog failed.");
        }
    }

    /**
     * 删除已有设备,可能会涉及到两个SDK,最后给出一个最终的删除结果
     *
     * @param device 删除的设备
     * @param listener 删除设备结果监听器
     */
    public static void removeAuthorizeDevice(Device device, RemoveAuthorizeDeviceListener listener) {
        // A null device or empty id returns at once without calling the listener.
        if (device == null || StringUtils.isEmpty(device.getDeviceId())) {
            HwLog.error(TAG, "removeAuthorizeDevice failed.device or deviceId is empty.", device == null);
            return;
        }
        // The start time is taken before queueing, so reported durations include time spent
        // waiting in the pool.
        long startTime = System.currentTimeMillis();
        ThreadPoolManager.getInstance().executeRunnable(() -> {
            final Set<Device.GroupType> groups = device.getGroupTypes();
            // 是否从设备管理中删除设备
            boolean isDeleteFromDeviceManager = true;
            // Device-manager unbinding runs only for the two HiPlay visibility groups; otherwise
            // its flag stays true.
            if (groups.contains(Device.GroupType.VISIBILITY_PRIVATE_HI_PLAY)
                || groups.contains(Device.GroupType.VISIBILITY_PUBLIC_HI_PLAY)) {
                isDeleteFromDeviceManager = removeDeviceManagerDevice(device, startTime);
            }
            // 是否从ProfileClient中删除设备
            boolean isDeleteFromSdk = true;
            // Profile-client deletion runs only for the public-other-app group, independently of
            // the step above.
            if (groups.contains(Device.GroupType.VISIBILITY_PUBLIC_OTHER_APP)) {
                isDeleteFromSdk = removeProfileClientDevice(device, startTime);
            }
            if (listener != null) {
                // True only if every attempted removal succeeded: a device in both kinds of group
                // whose profile deletion fails yields false, and one in none of the groups yields
                // true with nothing removed.
                listener.onResult(isDeleteFromDeviceManager && isDeleteFromSdk);
            }
        });
    }

    /**
     * 从信任设备管理中删除已认证的设备
     *
     * @param device 已认证设备
     * @param startTime 删除开始时间
     * @return 删除结果
     */
    private static boolean removeDeviceManagerDevice(Device device, long startTime) {
        boolean isSuccess = UntrustedDeviceManager.getInstance().unAuthenticateDevice(device.getDeviceId());
        HwLog.info(TAG, "removeAuthorizeDevice from deviceManager deviceId:", StringUtils.mask(device.getDeviceId()),
            "isSuccess:", isSuccess);
        // The trailing 1, versus 2 in removeProfileClientDevice, separates the two removal paths
        // in the report.
        DeviceAuthorizeReportUtil.reportUnAuthorizeDevice(DeviceAuthorizeReportUtil.PageFrom.GALAXY,
            device.getDeviceType(), isSuccess, System.currentTimeMillis() - startTime, 1);
        return isSuccess;
    }

    /**
     * 从ProfileClient中删除已认证的设备
     *
     * @param device 已认证设备
     * @param startTime 删除开始时间
     * @return 删除结果
     */
    private static boolean removeProfileClientDevice(Device device, long startTime) {
        // Elapsed time is measured from the shared startTime, so when both removals run this
        // duration also covers the device-manager step before it.
        boolean isSuccess = ProfileClientManager.getInstance().deleteDevice(device.getDeviceId(), true);
        HwLog.info(TAG, "removeAuthorizeDevice from profileClient deviceId:", StringUtils.mask(device.getDeviceId()),
            "isSuccess:", isSuccess);
        DeviceAuthorizeReportUtil.reportUnAuthorizeDevice(DeviceAuthorizeReportUtil.PageFrom.GALAXY,
            device.getDeviceType(), isSuccess, System.currentTimeMillis() - startTime, 2);
        return isSuccess;
    }

    /**
     * 核验码校验失败后重试弹框
     */
    private void showCheckPinCodeFailedDialog() {
        String message = HiPlayApplication.getContext().getString(R.string.wrong_pin_code_retry_tip);
        String positiveButton = HiPlayApplication.getContext().getString(R.string.retry);
        // Retry reopens the PIN dialog after 500 ms; cancel closes the whole bind dialog instead.
        DialogInterface.OnClickListener positiveListener = (dialog, which) -> onRetryClicked(dialog, which);
        String negativeButton = HiPlayApplication.getContext().getString(R.string.button_cancel);
        DialogInterface.OnClickListener negativeListener =
            (dialog, which) -> DeviceBindDialogManager.dismissDeviceBindDialog();
        // Showing is posted to the UI handler so the dialog is built there.
        ThreadPoolManager.getInstance().getUiHandler().post(
            () -> DialogAppCompatUtil.showTitleTwoButtonMessage(message, positiveButton, positiveListener,
                negativeButton, negativeListener));
    }

    private void showSnoozePinDialog() {
        // Shared by the remote-show success path and the retry button, both reopening the dialog
        // after 500 ms.
        ThreadPoolManager.getInstance().getUiHandler().postDelayed(this::showPinDialog, 500);
    }

    private void onRetryClicked(DialogInterface dialog, int which) {
        showSnoozePinDialog();
    }

    /**
     * 隐藏软键盘
     */
    public void hideKeyboard() {
        // The dialog is null until the creation posted by the constructor has run.
        if (mPinCodeAuthorizeDialog == null) {
            HwLog.error(TAG, "hideKeyboard mPinCodeAuthorizeDialog is null.");
            return;
        } else {
            mPinCodeAuthorizeDialog.hideKeyboard();
        }
    }

    /**
     * 判断当前设备是否正准备绑定或绑定中
     *
     * @return 是否正在绑定中
     */
    public boolean isAuthorizingDevice() {
        // True only in AUTHORIZE_START_SHOW_PIN, AUTHORIZE_SHOWING_PIN and AUTHORIZE_CHECK_CODE.
        return !AuthorizeState.AUTHORIZE_DEFAULT.equals(mAuthorizeState) && !AuthorizeState.AUTHORIZE_FAILED.equals(
            mAuthorizeState);
    }

    /**
     * 显示pin码鉴权框
     */
    public void showPinDialog() {
        // Returning here also leaves the running auto-close timer as it is.
        if (mPinCodeAuthorizeDialog != null && mPinCodeAuthorizeDialog.isShowing()) {
            HwLog.info(TAG, "Authorize dialog is showing,no need show again.");
            return;
        }
        HwLog.info(TAG, "show authorize pin dialog.");
        // Cancels any pending close before scheduling a new one, so only one 120000 ms timer
        // exists; reopening through retry starts a full two-minute window again.
        mUiHandler.removeCallbacks(mDismissPinDialogTask);
        mPinCodeAuthorizeDialog.showDialog();
        // Closing the device list also closes this PIN dialog.
        DeviceBindDialogManager.setOnDeviceListDismissListener(() -> dismissPinDialog());
        mUiHandler.postDelayed(mDismissPinDialogTask, PIN_DIALOG_LIFE_TIME);
    }

    /**
     * 开始鉴权
     */
    public void startAuthorizeDialog() {
        // Without device info no request is made; the failure path sets AUTHORIZE_FAILED and shows
        // the device list with code 0.
        if (mAuthorizeDevInfo == null) {
            HwLog.error(TAG, "startAuthorizeDialog failed. mAuthorizeDevInfo is null.");
            mResultListener.onRemoteShowDialogFailed(mAuthorizeDevice, 0, true);
            return;
        }
        HwLog.info(TAG, "startAuthorizeDialog deviceId:", StringUtils.mask(mAuthorizeDevice.getDeviceId()),
            mAuthorizeDevice.getDeviceName(), "DeviceInfo:", StringUtils.mask(mAuthorizeDevInfo.getDevIdHash()),
            mAuthorizeDevInfo.getDeviceName());
        ContinuityServiceUtil.deviceDiscoverOperation(2);
        // Set before the request so the guard in onShowPinDialogResult accepts the reply.
        mAuthorizeState = AuthorizeState.AUTHORIZE_START_SHOW_PIN;
        AuthenticateDeviceParam param = getStartAuthenticateParam();
        // The return value serves three cases: 2035, a PIN session token, or an error code.
        int errCode = UntrustedDeviceManager.getInstance().proposeAuthenticateDevice(param, mShowPinDialogListener);
        HwLog.info(TAG, "startAuthorizeDialog result:", errCode);
        // On 2035 the item is marked with that code and the success path runs with the trusted
        // network id, resetting the state and closing the bind dialog after 1000 ms.
        if (errCode == 2035) {
            HwLog.info(TAG, "remote device is already trust.");
            ContinuityTask task = getTaskByErrorCode(mAuthorizeDevice, errCode);
            DeviceBindDialogManager.updateItemStatus(mAuthorizeDevice, task);
            String netWorkId = TrustedDeviceManager.getInstance().getTrustedDeviceNetWorkId(mAuthorizeDevice);
            mResultListener.onRemoteCheckCodeSuccess(netWorkId);
        } else if (UntrustedDeviceManager.getInstance().isPinToken(errCode)) {
            HwLog.info(TAG, "send showPinDialog to remote success. waiting remote device result.");
            // The token is kept for sendPinCodeCheck and getStopAuthenticateParam.
            mPinSessionToken = errCode;
        } else {
            HwLog.info(TAG, "send showPinDialog to remote failed.ErrorCode:", errCode);
            // Any other value fails the attempt and is shown on the item as its error code.
            mResultListener.onRemoteShowDialogFailed(mAuthorizeDevice, errCode, true);
        }
    }

    /**
     * 停止鉴权
     *
     * @param onNotifyComplete 回调对象
     */
    public void stopAuthorizeDialog(Runnable onNotifyComplete) {
        // When not authorizing, the method returns without running onNotifyComplete.
        if (Arrays.asList(AuthorizeState.AUTHORIZE_DEFAULT, AuthorizeState.AUTHORIZE_FAILED).contains(mAuthorizeState)) {
            HwLog.info(TAG, "Device is not authorizing. mAuthorizeState:", mAuthorizeState);
            return;
        }
        AuthenticateDeviceParam param = getStopAuthenticateParam();
        int errCode = UntrustedDeviceManager.getInstance()
            .proposeAuthenticateDevice(param, (netWorkId, status, reason) -> {
                HwLog.info(TAG, "stopAuthorizeDialog result. netWorkId:", Device.maskId(netWorkId), "status:", status,
                    "reason:", reason);
            });
        // The state is reset whatever errCode is, so any later show reply is dropped by
        // onShowPinDialogResult.
        mAuthorizeState = AuthorizeState.AUTHORIZE_DEFAULT;
        HwLog.info(TAG, "stopAuthorizeDialog result:", errCode);
        if (onNotifyComplete != null) {
            // Runs right after the cancel request returns, not after the remote reply.
            onNotifyComplete.run();
        }
    }
}
