/*
 * Builds the settings activity's toolbar and its single options-menu entry, and opens the super
 * terminal panel when that entry is clicked. The title and the menu description each pick one of
 * three string resources by the same order of checks: smart collaboration, then the overseas
 * device-plus display, then the default. The home/up button is shown or hidden by device form
 * (phone, foldable, pad, CardUtil.isSmartScreen) and by split mode. The menu entry is skipped on
 * smart screens or when the radar page is disabled; the click handler refuses under those two
 * conditions, a null activity, or a missing overlay permission.
 */
package com.huawei.controlcenter.settings.presenter;

import android.app.ActionBar;
import android.app.Activity;
import android.provider.Settings;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.content.res.ResourcesCompat;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.SuperTerminalPanelUtil;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.reporter.JumpReporterUtil;
import com.huawei.controlcenter.settings.utils.CardUtil;
import com.huawei.controlcenter.settings.utils.SplitUtil;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.DisplayModeUtil;
import com.huawei.controlcenter.util.HwLog;

import huawei.android.widget.HwToolbar;

import java.util.Optional;

/**
 * control center action bar helper
 *
 */
public final class SettingsActionBarHelper {
    /**
     * menu id, enter
     */
    public static final int MENU_ID_ENTER = 2;

    private static final String TAG = "ST:SettingsActionBarHelper";

    /**
     * Null-checked by the public methods; getTitle does not check it, but it is reached only from
     * initActionbar after that method's own check.
     */
    private Activity mActivity;

    /**
     * The parameterized constructor
     *
     * @param activity activity.
     */
    public SettingsActionBarHelper(Activity activity) {
        mActivity = activity;
    }

    /**
     * Get description of the super device enter menu item.
     *
     * @return description of the super device enter menu item.
     */
    private Optional<String> getSuperDeviceEnterDescription() {
        if (mActivity == null) {
            return Optional.empty();
        }
        // Uses the same branch order as getTitle, so the title and the menu description always
        // come from the same case.
        final String enterStr;
        if (UiUtil.isDisplaySmartCollaboration()) {
            enterStr = mActivity.getResources().getString(R.string.accessibility_collabration_page);
        } else if (UiUtil.isDisplayDevicePlus()) {
            enterStr = mActivity.getResources().getString(R.string.accessibility_super_terminal_page_oversea);
        } else {
            enterStr = mActivity.getResources().getString(R.string.accessibility_super_terminal_page);
        }
        return Optional.of(enterStr);
    }

    private String getTitle() {
        int resId;
        if (UiUtil.isDisplaySmartCollaboration()) {
            resId = R.string.collaboration_header;
        } else if (UiUtil.isDisplayDevicePlus()) {
            resId = R.string.control_center_super_terminal_oversea;
        } else {
            resId = R.string.control_center_super_terminal;
        }
        return mActivity.getString(resId);
    }

    private boolean isActionbarVisible() {
        if (mActivity == null) {
            return false;
        }
        // Phones that are not in the full-fold state always show the up button.
        if (UiUtil.isPhone() && !UiUtil.isFoldingScreenFull()) {
            return true;
        }
        // A folded foldable shows it and an unfolded one hides it in split mode; other devices
        // show it only on a pad or smart screen outside split mode, e.g. a non-foldable that is
        // neither a pad nor a smart screen returns false.
        if (UiUtil.isIsFoldAble()) {
            if (!UiUtil.isFoldingScreenFull()) {
                return true;
            }
            if (SplitUtil.isSplitMode(mActivity)) {
                return false;
            }
        } else {
            if (!UiUtil.isPadMode() && !CardUtil.isSmartScreen()) {
                return false;
            }
            if (SplitUtil.isSplitMode(mActivity)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Open the super terminal panel.
     *
     * @return open or not.
     */
    public boolean handleMenuClick() {
        if (CardUtil.isSmartScreen()) {
            HwLog.warn(TAG, "smart book not support menu click!");
            return false;
        }

        if (DisplayModeUtil.disableRadarPage()) {
            HwLog.warn(TAG, "disable click!");
            return false;
        }

        if (mActivity == null) {
            return false;
        }

        if (!Settings.canDrawOverlays(mActivity)) {
            HwLog.warn(TAG, "app overlays disable");
            return false;
        }

        // The jump is reported before the panel opens on the thread pool; the method returns true
        // once the task is queued, without waiting for openPanel.
        JumpReporterUtil.toGalaxy(1, "");
        ThreadPoolManager.getInstance().executeRunnable(
                () -> SuperTerminalPanelUtil.openPanel(AppContextUtil.getContext(),
                        "galaxy_from_other_app"));
        return true;
    }

    /**
     * initActionbar
     */
    public void initActionbar() {
        if (mActivity == null) {
            return;
        }
        HwLog.info(TAG, "initActionbar");
        // The toolbar must be set as the action bar before getActionBar can return it.
        HwToolbar toolbar = mActivity.findViewById(R.id.hwtoolbar);
        toolbar.setBackground(ResourcesCompat.getDrawable(mActivity.getResources(), R.color.emui_color_subbg, null));
        mActivity.setActionBar(toolbar);

        // init actionbar
        ActionBar actionBar = mActivity.getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getTitle());
            // isActionbarVisible is evaluated twice, so the home button and the up indicator
            // always agree.
            actionBar.setHomeButtonEnabled(isActionbarVisible());
            actionBar.setDisplayHomeAsUpEnabled(isActionbarVisible());
        }
    }

    /**
     * Create actionbar menu.
     *
     * @param menu Menu
     */
    public void onCreateOptionsMenu(Menu menu) {
        if (CardUtil.isSmartScreen()) {
            HwLog.warn(TAG, "smart book not support to create.");
            return;
        }

        if (DisplayModeUtil.disableRadarPage()) {
            HwLog.warn(TAG, "disable create!");
            return;
        }

        // Set enter button on actionbar.
        getSuperDeviceEnterDescription()
                .ifPresent(enterStr -> menu
                        .add(Menu.NONE, MENU_ID_ENTER, Menu.NONE, enterStr)
                        .setIcon(R.drawable.ic_icon_super_device_enter).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM));
        // Also reached when mActivity is null and no entry was added.
        HwLog.info(TAG, "add actionbar menu");
    }
}
