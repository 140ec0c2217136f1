/*
 * Shows one of four status panels in place of a device list: searching, login needed, Wi-Fi and
 * Bluetooth needed, or nothing found, chosen by updateSubViewVisibility. Entering SEARCHING
 * schedules a 30-second timeout that switches to NOT_FOUND if login, Wi-Fi and Bluetooth are all
 * still available, and any other state cancels it. The buttons send login, radio enabling and
 * retry to ContinuityServiceUtil, SystemStatUtil and DeviceListViewManager.
 */
package com.huawei.controlcenter.devicelist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.ContinuityServiceUtil;
import com.huawei.controlcenter.base.utils.SystemStatUtil;
import com.huawei.controlcenter.devicelist.presenter.DeviceListViewManager;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.uikit.phone.hwprogressbar.widget.HwProgressBar;

public class NoDeviceView extends LinearLayout {
    private static final String TAG = NoDeviceView.class.getSimpleName();

    /**
     * Milliseconds in SEARCHING before the not-found panel is considered: 30,000 ms is 30 seconds.
     */
    private static final long NO_DEVICE_FOUND_VIEW_DELAY_TIME = 30_000;

    private TextView mAccountNeedLogin;

    private View mAccountNotLoginLayout;

    private Context mContext;

    /**
     * Last state applied; it is read only to skip a repeated DEVICE_LIST request.
     */
    private DeviceListViewState mCurrentShowState;

    private TextView mEnsureWifiBtEnabled;

    private TextView mLogin;

    private TextView mNoDeviceFound;

    private View mNotFoundLayout;

    private TextView mOpenWifiOrBluetooth;

    private TextView mRetrySearch;

    private View mSearchingLayout;

    private FrameLayout mSearchingProgressBar;

    private TextView mSearchingText;

    private TextView mWifiBtNeedOpen;

    private View mWifiBtNotOpenLayout;

    /**
     * A single Runnable instance is kept so removeCallbacks cancels exactly the callback that
     * postDelayed scheduled.
     */
    private Runnable mNoDeviceViewShow = this::onSearchTimeout;

    public NoDeviceView(Context context) {
        this(context, null);
    }

    public NoDeviceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NoDeviceView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The layout must be inflated before initWidgets looks up the children, and the widgets must
     * be found before listeners are attached to them.
     */
    public NoDeviceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        mContext = context;

        inflate(context, R.layout.device_list_no_devices, this);
        initWidgets();
        addClickListener();
    }

    private void addClickListener() {
        // Dismisses the device list before starting the account login.
        mLogin.setOnClickListener(view -> {
            DeviceListViewManager.getInstance().dismiss();
            ContinuityServiceUtil.startHmsLogin();
        });

        // When both radios are already on, this only re-runs the manager's checks. Otherwise it
        // tries to enable them, and the results are only logged; this listener does not change the
        // panel itself.
        mOpenWifiOrBluetooth.setOnClickListener(view -> {
            if (SystemStatUtil.isWifiEnable() && SystemStatUtil.isBtEnable()) {
                DeviceListViewManager.getInstance().checkConditions();
            } else {
                boolean openWifiSuccess = SystemStatUtil.isEnableWifiSuccess();
                boolean openBluetoothSuccess = SystemStatUtil.isEnableBlueSuccess();
                HwLog.info(TAG, " open wifi:", openWifiSuccess, " open bt:", openBluetoothSuccess);
            }
        });

        // Discovery is stopped before the manager re-runs its checks.
        mRetrySearch.setOnClickListener(view -> {
            HwLog.info(TAG, " mRetrySearch click");
            DeviceListViewManager.getInstance().stopDiscoveryDevices();
            DeviceListViewManager.getInstance().checkConditions();
        });
    }

    private void onSearchTimeout() {
        setNotFoundVisible();
    }

    private void initWidgets() {
        mSearchingLayout = findViewById(R.id.searching_layout);
        mSearchingText = findViewById(R.id.searching_text);

        mAccountNotLoginLayout = findViewById(R.id.account_not_login);
        mAccountNeedLogin = findViewById(R.id.account_need_login);

        mWifiBtNotOpenLayout = findViewById(R.id.error_insufficient_conditions);
        mWifiBtNeedOpen = findViewById(R.id.wifi_bt_need_open);

        mNotFoundLayout = findViewById(R.id.not_found);
        mNoDeviceFound = findViewById(R.id.no_device_found);
        mEnsureWifiBtEnabled = findViewById(R.id.ensure_wifi_bt_enabled);

        mLogin = findViewById(R.id.login);
        mOpenWifiOrBluetooth = findViewById(R.id.open_wifi_bluetooth);

        mRetrySearch = findViewById(R.id.search_again);

        mSearchingProgressBar = findViewById(R.id.searching_progressbar);
    }

    /**
     * Every panel is hidden first, so after the switch at most one is visible; DEVICE_LIST and any
     * unlisted state leave all four hidden.
     */
    private void resetLayoutGone() {
        mSearchingLayout.setVisibility(GONE);
        mAccountNotLoginLayout.setVisibility(GONE);
        mWifiBtNotOpenLayout.setVisibility(GONE);
        mNotFoundLayout.setVisibility(GONE);
    }

    /**
     * The timeout checks the conditions again; if login, Wi-Fi or Bluetooth was lost during the
     * search, the current panel stays.
     */
    private void setNotFoundVisible() {
        if (SystemStatUtil.isHwAccountLogin() && SystemStatUtil.isWifiEnable() && SystemStatUtil.isBtEnable()) {
            HwLog.info(TAG, "not found device.");
            updateSubViewVisibility(DeviceListViewState.NOT_FOUND);
        } else {
            HwLog.info(TAG, "condition not ready.");
        }
    }

    /**
     * The progress bar is replaced with one built from the themed context so it takes the new
     * colours; removeAllViews keeps a second bar from being added next to the old one.
     */
    public void adapterNightMode() {
        Context context = new ContextThemeWrapper(mContext, 33947656);
        int color = context.getColor(R.color.emui_color_text_secondary);
        mSearchingText.setTextColor(color);

        color = context.getColor(R.color.emui_color_text_primary);
        mAccountNeedLogin.setTextColor(color);
        mWifiBtNeedOpen.setTextColor(color);

        mNoDeviceFound.setTextColor(color);
        mEnsureWifiBtEnabled.setTextColor(color);

        mSearchingProgressBar.removeAllViews();
        mSearchingProgressBar.addView(new HwProgressBar(context));
    }

    public void updateSubViewVisibility(DeviceListViewState displayType) {
        HwLog.info(TAG, "updateSubViewVisibility, displayType:", displayType);

        // Only a repeated DEVICE_LIST is skipped; a repeated state such as SEARCHING is applied
        // again.
        if (mCurrentShowState == displayType && displayType == DeviceListViewState.DEVICE_LIST) {
            return;
        }

        mCurrentShowState = displayType;

        resetLayoutGone();

        switch (displayType) {
            case NOT_FOUND:
                mNotFoundLayout.setVisibility(VISIBLE);
                break;
            case OPEN_WIFI_AND_BT:
                mWifiBtNotOpenLayout.setVisibility(VISIBLE);
                break;
            case SEARCHING:
                mSearchingLayout.setVisibility(VISIBLE);
                break;
            case LOGIN_ACCOUNT:
                mAccountNotLoginLayout.setVisibility(VISIBLE);
                break;
            default:
                break;
        }

        // Entering SEARCHING starts the not-found timer, and any other state cancels a pending
        // one, so the timeout cannot replace a login or Wi-Fi prompt.
        if (displayType == DeviceListViewState.SEARCHING) {
            postDelayed(mNoDeviceViewShow, NO_DEVICE_FOUND_VIEW_DELAY_TIME);
        } else {
            removeCallbacks(mNoDeviceViewShow);
        }
    }
}
