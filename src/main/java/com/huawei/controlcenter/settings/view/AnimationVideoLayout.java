/*
 * Hosts a video card and adapts its playback to network changes. init looks up the
 * VideoCardViewLayout, names it, and registers a receiver for the Wi‑Fi network-state broadcast;
 * unInit unregisters it. On each broadcast, onWifiChanged picks one of three calls on the video
 * card from the current connection type. The orientation-dependent layout choice and the
 * display-mode visibility check match the image card.
 */
package com.huawei.controlcenter.settings.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.util.AttributeSet;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.SystemStatUtil;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.settings.view.base.BaseCardViewLayout;
import com.huawei.controlcenter.settings.view.widget.VideoCardViewLayout;
import com.huawei.controlcenter.util.DisplayModeUtil;
import com.huawei.controlcenter.util.HwLog;

/**
 * 首页视频动效布局
 *
 */
public class AnimationVideoLayout extends BaseCardViewLayout {
    private static final String TAG = "ST:AnimationVideoLayout";

    private VideoCardViewLayout mVideoCardViewLayout;

    /**
     * One receiver per card instance. The same object must be passed to register and unregister,
     * so it is created once here, not in init.
     */
    private BroadcastReceiver mWifiBroadcastReceiver = new WifiStateReceiver();

    public AnimationVideoLayout(Context context) {
        super(context);
    }

    public AnimationVideoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimationVideoLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getChildLayoutId() {
        if (UiUtil.isPhoneLandMode(getContext()) && !UiUtil.isFoldingScreenFull()) {
            return R.layout.layout_super_terminal_video_landscape;
        }
        return R.layout.layout_super_terminal_video_portrait;
    }

    @Override
    protected void init() {
        mVideoCardViewLayout = findViewById(R.id.video_card_view);
        // The card's own tag is passed as the video item name.
        mVideoCardViewLayout.setVideoItemName(TAG);
        initWifiBroadcastReceiver();
    }

    @Override
    protected boolean isSupport() {
        if (DisplayModeUtil.disablePlateAnimation()) {
            setVisibility(GONE);
            return false;
        }
        setVisibility(VISIBLE);
        return true;
    }

    @Override
    protected void unInit() {
        unInitWifiBroadcastReceiver();
    }

    private void onWifiChanged() {
        HwLog.info(TAG, "onWifiChanged");
        if (mVideoCardViewLayout == null) {
            HwLog.info(TAG, "mCardVideoViewLayout null");
            return;
        }
        // The order of checks matters. Mobile data is tested first, then no connection at all
        // pauses the video, and any other connected state resets it.
        if (SystemStatUtil.isMobileNetwork(getContext())) {
            mVideoCardViewLayout.networkSwitchToMobileMode();
        } else if (!SystemStatUtil.isConnectedNetWork()) {
            mVideoCardViewLayout.pauseVideoIfNeeded();
        } else {
            mVideoCardViewLayout.resetVideo();
        }
    }

    private void initWifiBroadcastReceiver() {
        try {
            if (getContext() != null) {
                IntentFilter filter = new IntentFilter();
                filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                // Registered on the view's context, so it receives system network-state broadcasts
                // until unInit. An IllegalArgumentException is caught so a failed registration
                // only logs.
                getContext().registerReceiver(mWifiBroadcastReceiver, filter);
            }
        } catch (IllegalArgumentException e) {
            HwLog.error(TAG, "registerReceiver error");
        }
    }

    private void unInitWifiBroadcastReceiver() {
        try {
            if (getContext() != null) {
                // Android throws IllegalArgumentException when the receiver isn't registered, for
                // example after a failed registration or a repeated unInit; that exception is
                // caught and only logged here.
                getContext().unregisterReceiver(mWifiBroadcastReceiver);
            }
        } catch (IllegalArgumentException e) {
            HwLog.error(TAG, "unInitWifiBroadcastReceiver error");
        }
    }

    private class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                HwLog.error(TAG, "onReceive intent null");
                return;
            }
            String action = intent.getAction();
            HwLog.info(TAG, "onReceive action : " + action);
            // The filter holds only this action, but the check keeps other actions from triggering
            // playback changes.
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(action)) {
                onWifiChanged();
            }
        }
    }
}
