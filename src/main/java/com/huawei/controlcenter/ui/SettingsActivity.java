/*
 * Hosts the settings screen. onCreate may resync the display metrics, starts the device manager
 * under DM_USE_TAG on a pool thread, picks one of three layouts, sets up the action bar and, once
 * the user is unlocked, inserts SettingsFragment. The back key and the home item both go through
 * handleKeyBack. It either finishes at once or, when the screen was opened with source
 * "SuperTerminal" and the panel is not showing, reopens the panel and finishes after a short
 * delay. onPause compares against the orientation saved in onCreate to tell a rotation from
 * leaving the screen, and onDestroy releases the device manager under the same tag.
 */
package com.huawei.controlcenter.ui;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.UserManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.authorize.presenter.DeviceBindDialogManager;
import com.huawei.controlcenter.base.utils.SuperTerminalPanelUtil;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.fatransfer.devicemanager.DeviceManagerProxy;
import com.huawei.controlcenter.galaxy.presenter.SuperTerminalViewManager;
import com.huawei.controlcenter.reporter.JumpReporterUtil;
import com.huawei.controlcenter.settings.presenter.SettingsActionBarHelper;
import com.huawei.controlcenter.settings.presenter.SettingsFragment;
import com.huawei.controlcenter.settings.utils.SettingsUtil;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.DisplayModeUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.ux.NotchRingUtil;

public class SettingsActivity extends FragmentActivity {
    private static final String TAG = "ST:SettingsActivity";

    /**
     * tag used to init and release the device manager
     */
    public static final String DM_USE_TAG = SettingsActivity.class.getSimpleName();

    private static final int FINISH_ACTIVITY_DELAY_MILLIS = 200;

    /**
     * Bound to the looper of the thread that constructs the activity, so the delayed finish runs
     * on that thread.
     */
    private final Handler mUiHandler = new Handler(Looper.myLooper());

    /**
     * Kept as one instance so removeCallbacks can cancel a pending finish before a new one is
     * posted, and again in onDestroy.
     */
    private final Runnable mFinishActivity = () -> finishActivity();

    private SettingsActionBarHelper mSettingsActionBarHelper;

    private int mCurrentOrientation = Configuration.ORIENTATION_UNDEFINED;

    /**
     * Volatile because openSuperTerminalPanel writes it on a pool thread, while handleKeyBack
     * reads it on the UI thread; onPause resets it to false.
     */
    private volatile boolean isRadarShowing;

    private boolean isFromRadarView;

    private void openSuperTerminalPanel() {
        // Records whether the panel actually opened, so that a later back press finishes directly
        // instead of reopening it.
        isRadarShowing = SuperTerminalPanelUtil.openPanel(AppContextUtil.getContext(), "galaxy_from_other_app");
    }

    private void finishActivity() {
        finish();
    }

    /**
     * Returns true on every path, so the back event or home click is always consumed. Example:
     * opened with source "SuperTerminal" and no panel shown, the panel is launched and the finish
     * runs 200 ms later. Any other case finishes immediately.
     */
    private boolean handleKeyBack() {
        if (!isFromRadarView || isRadarShowing) {
            finish();
            return true;
        }
        launchRadarView();
        // Drops an earlier pending finish, so repeated presses within the delay leave only one
        // scheduled finish.
        mUiHandler.removeCallbacks(mFinishActivity);
        mUiHandler.postDelayed(mFinishActivity, FINISH_ACTIVITY_DELAY_MILLIS);
        return true;
    }

    /**
     * True unless the manifest meta-data "support_display_mode" is exactly "default". A missing
     * application info, a missing bundle, a null value, "" or any other string all yield true,
     * which makes updateDisplayMetricsIfNeed skip its copy.
     */
    private boolean hasNotLockDpiConfig() {
        try {
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA);
            if (applicationInfo == null) {
                HwLog.error(TAG, "get application info failed.");
                return true;
            } else if (applicationInfo.metaData == null) {
                HwLog.error(TAG, "application info metaData null.");
                return true;
            } else {
                String displayMode = applicationInfo.metaData.getString("support_display_mode");
                HwLog.info(TAG, "displayMode value : " + displayMode);
                // Example: "default" gives false, so the metrics are copied; "" or "full" gives
                // true, so they are left alone.
                return displayMode == null || "".equals(displayMode) || !"default".equals(displayMode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            HwLog.error(TAG, "package name not found.");
        }
        return false;
    }

    private boolean isBootCompleted() {
        UserManager userManager = getSystemService(UserManager.class);
        return userManager != null && userManager.isUserUnlocked();
    }

    private boolean isFromRadarView() {
        Intent intent = getIntent();
        if (intent == null) {
            return false;
        }
        boolean isFromSuperTerminal = "SuperTerminal".equals(
                intent.getStringExtra("source"));
        HwLog.info(TAG, "isFromRadarView " + isFromSuperTerminal);
        return isFromSuperTerminal;
    }

    private void launchRadarView() {
        // Opening the panel runs on the thread pool, so isRadarShowing is set only some time after
        // this returns.
        ThreadPoolManager.getInstance().executeRunnable(() -> openSuperTerminalPanel());
        JumpReporterUtil.toGalaxy(1, "");
    }

    private void setAnimationVisible() {
        // Called only for the phone landscape layouts, after setContentView, so image_frame is
        // looked up in the inflated view.
        if (DisplayModeUtil.disablePlateAnimation()) {
            findViewById(R.id.image_frame).setVisibility(View.GONE);
        } else {
            findViewById(R.id.image_frame).setVisibility(View.VISIBLE);
        }
    }

    private void updateDisplayMetricsIfNeed() {
        if (hasNotLockDpiConfig()) {
            return;
        }

        DisplayMetrics metricsTo = getResources().getDisplayMetrics();
        DisplayMetrics metricsFrom = new DisplayMetrics();
        // Reads the default display's metrics and writes them into the resources' own
        // DisplayMetrics object, so later layout inflation uses them.
        getWindowManager().getDefaultDisplay().getMetrics(metricsFrom);
        metricsTo.setTo(metricsFrom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView, so the layouts inflated below already see
        // the copied metrics.
        updateDisplayMetricsIfNeed();
        super.onCreate(savedInstanceState);
        HwLog.info(TAG, " onCreate");
        ThreadPoolManager.getInstance().executeRunnable(
                () -> DeviceManagerProxy.getInstance().initDeviceManager(DM_USE_TAG, null));
        Configuration conf = getApplicationContext().getResources().getConfiguration();
        // Saved so that onPause can tell a rotation apart from the user leaving the screen.
        mCurrentOrientation = conf.orientation;
        // Phone landscape (but not a fully unfolded folding screen) gets a landscape layout, one
        // variant for China without lite mode and one for all other cases; every other case uses
        // the standard layout.
        if (UiUtil.isPhoneLandMode(this) && !UiUtil.isFoldingScreenFull()) {
            if (UiUtil.isChinaArea() && !UiUtil.isLiteEnable()) {
                setContentView(R.layout.layout_settings_phoneland);
            } else {
                setContentView(R.layout.layout_settings_phoneland_oversea);
            }
            setAnimationVisible();
        } else {
            setContentView(R.layout.layout_settings);
        }

        NotchRingUtil.adaptNotchRing(this, findViewById(R.id.layout_settings));
        UiUtil.setStatusBarStatus(this, findViewById(R.id.frame_toolbar));

        mSettingsActionBarHelper = new SettingsActionBarHelper(this);
        mSettingsActionBarHelper.initActionbar();

        SettingsUtil.setColumnWidthIfNeed(this, findViewById(R.id.linear_list_container));

        // The fragment is added only once the user is unlocked; otherwise frame_content stays
        // empty for this instance.
        if (isBootCompleted()) {
            HwLog.info(TAG, "boot completed");
            SettingsFragment settingsFragment = new SettingsFragment();
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            transaction.replace(R.id.frame_content, settingsFragment);
            transaction.commit();
        }
        // Read after the layout is set up; handleKeyBack relies on this value for the rest of the
        // activity's life.
        isFromRadarView = isFromRadarView();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mSettingsActionBarHelper.onCreateOptionsMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ThreadPoolManager.getInstance().executeRunnable(
                () -> DeviceManagerProxy.getInstance().release(DM_USE_TAG));
        // Cancels a finish still queued by handleKeyBack, so it cannot run after destruction.
        mUiHandler.removeCallbacks(mFinishActivity);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return handleKeyBack();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button behaves exactly like the back key.
        if (item.getItemId() == android.R.id.home) {
            return handleKeyBack();
        } else if (item.getItemId() == SettingsActionBarHelper.MENU_ID_ENTER) {
            return mSettingsActionBarHelper.handleMenuClick();
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Configuration conf = getApplicationContext().getResources().getConfiguration();
        boolean isOrientationChanged = conf.orientation != mCurrentOrientation;
        HwLog.info(TAG, "orientation isChanged:", isOrientationChanged);
        // An unchanged orientation means the screen is really being left, so the super terminal
        // view exits without animation and the bind dialog is closed. A rotation keeps both.
        if (!isOrientationChanged) {
            SuperTerminalViewManager.getInstance().startExitWithoutAnimation();
            DeviceBindDialogManager.dismissDeviceBindDialog();
        }
        // Updated after the comparison, so the next pause compares against the current
        // orientation.
        mCurrentOrientation = conf.orientation;
        isRadarShowing = false;
    }
}
