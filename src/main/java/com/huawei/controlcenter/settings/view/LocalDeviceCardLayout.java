/*
 * Shows the local device card. init fills the card with an icon, the my_device title and a
 * not-logged-in summary, then starts two background jobs. One initializes the device manager and
 * reads the local device name, which is posted back and appended to the title in parentheses. The
 * other runs only when the network is connected and an account is logged in: it does a silent
 * sign-in, and on success the account name is posted into the summary; otherwise the not-logged-in
 * summary is written at once. Clicking the card reports the click and starts an external activity.
 */
package com.huawei.controlcenter.settings.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.SystemStatUtil;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.common.hwid.HwAccountBusiness;
import com.huawei.controlcenter.fatransfer.devicemanager.DeviceManagerProxy;
import com.huawei.controlcenter.reporter.SettingsReporterUtil;
import com.huawei.controlcenter.settings.account.AccountCallBack;
import com.huawei.controlcenter.settings.account.HwAccountManager;
import com.huawei.controlcenter.settings.utils.ActivityUtil;
import com.huawei.controlcenter.settings.utils.CardUtil;
import com.huawei.controlcenter.settings.view.base.BaseCardViewLayout;
import com.huawei.controlcenter.ui.SettingsActivity;
import com.huawei.controlcenter.util.DisplayModeUtil;
import com.huawei.controlcenter.util.HwLog;

import java.util.Locale;

/**
 * 本机设备名称卡片
 *
 */
public class LocalDeviceCardLayout extends BaseCardViewLayout {
    private static final String TAG = "ST:LocalDeviceCardLayout";

    /**
     * Pool for the background work. initLocalDeviceHwId and initDeviceManagerProxy log and return
     * early if it is null.
     */
    private ThreadPoolManager mThreadPoolManager = ThreadPoolManager.getInstance();

    /**
     * Set in init. Every update method checks it for null, so an update that arrives before init
     * only logs an error.
     */
    private CtrlCardView mCardView;

    public LocalDeviceCardLayout(Context context) {
        super(context);
    }

    public LocalDeviceCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LocalDeviceCardLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getChildLayoutId() {
        return R.layout.layout_local_device_card_view;
    }

    @Override
    protected boolean isSupport() {
        // Hides the whole layout and reports no support when nearby devices are disabled for the
        // display mode; otherwise makes it visible again.
        if (DisplayModeUtil.disableNearByDevice()) {
            setVisibility(GONE);
            return false;
        }
        setVisibility(VISIBLE);
        return true;
    }

    @Override
    protected void unInit() {
        HwLog.info(TAG, "unInit");
    }

    @Override
    protected void init() {
        // Static content is applied before the background jobs start, so the plain title and
        // not-logged-in summary show until results arrive. The name job writes only the title and
        // the account job only the summary, so their results never overwrite each other.
        mCardView = (CtrlCardView) findViewById(R.id.ctrl_card_view);

        int resId = UiUtil.isPhone() ? CardUtil.getPhoneIcon() : CardUtil.getPadIcon();
        mCardView.setIconResource(resId);
        mCardView.setIconAlpha(CardUtil.getIconAlpha());
        mCardView.setTitle(R.string.my_device);
        mCardView.setTitleStyle(CardUtil.getCardTitleStyle());
        mCardView.setSummary(R.string.not_login);
        mCardView.setSummaryStyle(CardUtil.getCardSummaryStyle());
        mCardView.setBackgroundResource(CardUtil.getFullCornerCardBackground());
        mCardView.setOnClickListener(new DmsdpSwitchClickListener());

        initDeviceManagerProxy();
        initLocalDeviceHwId();
    }

    private void initLocalDeviceHwId() {
        if (mThreadPoolManager == null) {
            HwLog.error(TAG, "initLocalDeviceHwId mThreadPoolManager null.");
            return;
        }

        // Silent sign-in needs both network and a logged-in account. If either is missing, the
        // summary is written directly on the calling thread as not logged in.
        boolean isNetConnected = SystemStatUtil.isConnectedNetWork();
        boolean isLoginIn = HwAccountBusiness.isLoginIn();
        HwLog.info(TAG, "isConnectedNet : " + isNetConnected + ", isLoginIn : " + isLoginIn);
        if (isNetConnected && isLoginIn) {
            mThreadPoolManager.executeRunnable(() -> silentSignIn());
        } else {
            updateLocalDeviceHwId(null, false);
        }
    }

    private void initDeviceManagerProxy() {
        if (mThreadPoolManager == null) {
            HwLog.error(TAG, "mThreadPoolManager null");
            return;
        }

        mThreadPoolManager.executeRunnable(() -> initDeviceManagerAndLoadName());
    }

    /**
     * Runs on a pool thread. The name is read once right after init is requested and again from
     * DeviceManagerInitCallback when init is done, so the title may be set twice.
     */
    private void initDeviceManagerAndLoadName() {
        DeviceManagerProxy.getInstance().initDeviceManager(SettingsActivity.DM_USE_TAG, new DeviceManagerInitCallback());
        loadNativeDeviceName();
    }

    private void loadNativeDeviceName() {
        if (mThreadPoolManager == null) {
            HwLog.error(TAG, "loadLocalDeviceName mThreadPoolManager null.");
            return;
        }

        String nativeDeviceName = DeviceManagerProxy.getInstance().getLocalDeviceName();
        HwLog.info(TAG, "NativeDevice : " + nativeDeviceName);
        // The name is read on the pool thread, but the title is changed through post, which queues
        // the call on the view's UI thread.
        post(() -> postNativeDeviceName(nativeDeviceName));
    }

    private void postNativeDeviceName(String nativeDeviceName) {
        updateLocalDeviceName(nativeDeviceName);
    }

    private void updateLocalDeviceName(String nativeDeviceName) {
        if (mCardView == null) {
            HwLog.error(TAG, "updateLocalDeviceName mThisDeviceCardView null.");
            return;
        }

        // When the name is null or empty, the title is my_device alone. For a name such as Phone,
        // it becomes the my_device text, a space, then (Phone).
        StringBuilder sb = new StringBuilder();
        sb.append(getResources().getString(R.string.my_device));
        if (nativeDeviceName != null && !"".equals(nativeDeviceName)) {
            sb.append(" ");
            sb.append("(");
            sb.append(nativeDeviceName);
            sb.append(")");
        }
        mCardView.setTitle(sb.toString());
    }

    private void silentSignIn() {
        // onSuccess posts the summary update to the view instead of touching it directly.
        // onFailure only logs, which leaves the not-logged-in summary set by init.
        HwAccountManager.doSilentSignIn(getContext(), new AccountCallBack() {

            @Override
            public void onSuccess(String name) {
                if (mThreadPoolManager == null) {
                    HwLog.error(TAG, "silentSignIn mThreadPoolManager null");
                    return;
                }
                post(() -> updateHwId(name));
            }

            private void updateHwId(String name) {
                updateLocalDeviceHwId(name, true);
            }

            @Override
            public void onFailure(int errorCode) {
                HwLog.error(TAG, "silentSignIn onFailure errorCode " + errorCode);
            }
        });
    }

    private void updateLocalDeviceHwId(String hwId, boolean isLogin){
        if (mCardView == null) {
            HwLog.error(TAG, "updateLocalDeviceHwId mCardViewLayout null.");
            return;
        }
        // Picks hw_account when logged in, else not_login, and formats it with hwId. Locale.ROOT
        // keeps the output independent of the device locale. On the not-logged-in path hwId is
        // null.
        mCardView.setSummary(
                String.format(Locale.ROOT, getResources().getString(isLogin ? R.string.hw_account : R.string.not_login), hwId));
    }

    private class DmsdpSwitchClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            HwLog.info(TAG, "onClick");
            SettingsReporterUtil.clickLocalDevice();
            ActivityUtil.startActivity(getContext(), ActivityUtil.DMSDP_ACTION, ActivityUtil.DMSDP_PACKAGE_NAME,
                    ActivityUtil.DMSDP_ACTIVITY_NAME, null);
        }
    }

    private class DeviceManagerInitCallback implements DeviceManagerProxy.IOnInitDoneCallback {

        /**
         * Called when device manager init finishes. It reads the name again, which posts a new
         * title.
         */
        @Override
        public void onInitDone() {
            //设备管理初始化成功
            loadNativeDeviceName();
        }
    }
}
