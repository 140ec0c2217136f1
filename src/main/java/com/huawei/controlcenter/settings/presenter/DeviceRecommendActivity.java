/*
 * Screen that hosts the device recommendation fragment. onCreate picks one of four layouts from
 * two checks, phone landscape without a fully unfolded screen and the smart-screen flag. It then
 * adapts the notch area, status bar and toolbar, and adds the fragment only once the user is
 * unlocked. The toolbar's home button closes the activity.
 */
package com.huawei.controlcenter.settings.presenter;

import android.app.ActionBar;
import android.os.Bundle;
import android.os.UserManager;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.settings.utils.CardUtil;
import com.huawei.controlcenter.settings.utils.SettingsUtil;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.ux.NotchRingUtil;

import huawei.android.widget.HwToolbar;

/**
 * 超级终端设备推荐界面
 */
public class DeviceRecommendActivity extends FragmentActivity {
    private static final String TAG = "ST:DeviceRecommendActivity";

    /**
     * 判断当前用户是否已解锁
     *
     * @return boolean
     */
    private boolean isBootCompleted() {
        // A missing UserManager is treated as still locked.
        UserManager userManager = getSystemService(UserManager.class);
        return userManager != null && userManager.isUserUnlocked();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HwLog.info(TAG, " onCreate");
        // Phone landscape that is not fully unfolded on a smart screen uses the
        // smartbook_phoneland layout, and every other landscape case uses phoneland. The two
        // portrait variants split on the same smart-screen check.
        if (UiUtil.isPhoneLandMode(AppContextUtil.getContext()) && !UiUtil.isFoldingScreenFull()) {
            if (CardUtil.isSmartScreen()) {
                setContentView(R.layout.layout_device_recommend_smartbook_phoneland);
            } else {
                setContentView(R.layout.layout_device_recommend_phoneland);
            }
        } else {
            if (CardUtil.isSmartScreen()) {
                setContentView(R.layout.layout_device_recommend_smartbook);
            } else {
                setContentView(R.layout.layout_device_recommend);
            }
        }
        View recommendView = findViewById(R.id.layout_recommendation);
        NotchRingUtil.adaptNotchRing(this, recommendView);
        View toolbarView = findViewById(R.id.recommend_frame_toolbar);
        UiUtil.setStatusBarStatus(DeviceRecommendActivity.this, toolbarView);
        HwToolbar toolbar = findViewById(R.id.hw_toolbar);
        // The chosen layout may lack the toolbar, so it is set up only when found; setActionBar
        // below still receives it even when null.
        if (toolbar != null) {
            toolbar.setTitle(R.string.super_terminal_suggest_title);
            toolbar.setBackground(this.getDrawable(R.color.emui_color_subbg));
        }
        // Before the user unlocks, no fragment is added and the content frame stays empty.
        if (isBootCompleted()) {
            HwLog.debug(TAG, "boot completed");
            DeviceRecommendFragment fragment = new DeviceRecommendFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.recommend_frame_content, fragment);
            transaction.commit();
        }
        setActionBar(toolbar);
        // getActionBar can return null, for example when no toolbar was found, so the home button
        // is enabled only when a bar exists.
        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.setHomeButtonEnabled(true);
            bar.setDisplayHomeAsUpEnabled(true);
        }
        View scrollView = findViewById(R.id.scroll_view_container);
        SettingsUtil.setColumnWidthIfNeed(this, scrollView);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes this activity rather than navigating to a parent screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
