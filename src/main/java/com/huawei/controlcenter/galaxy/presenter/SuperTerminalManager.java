/*
 * Lazily created singleton that starts and stops the continuity service for the view layer,
 * running each sequence as a task on a pool thread so the caller returns at once. Start sets the
 * view type, initializes the plugin and the collaboration business with the given listener, starts
 * the service under the default category and then prepares the sound player. Stop tears down the
 * collaboration business and the sound player before stopping the service. The two tasks are
 * queued separately, so their relative order rests on the pool.
 */
package com.huawei.controlcenter.galaxy.presenter;

import com.huawei.controlcenter.base.listener.IViewEventListener;
import com.huawei.controlcenter.base.presenter.SoundPlayer;
import com.huawei.controlcenter.base.utils.ContinuityServiceUtil;
import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.plugincard.presenter.CollaborationBusiness;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;

public class SuperTerminalManager {
    private static final String TAG = SuperTerminalManager.class.getSimpleName();

    /**
     * SuperTerminalManager 实例
     */
    public static SuperTerminalManager getInstance() {
        return SuperTerminalManager.InstanceHolder.instance;
    }

    /**
     * The JVM initializes this holder class on the first getInstance call, creating the single
     * instance without explicit locking.
     */
    private static class InstanceHolder {
        private static final SuperTerminalManager instance = new SuperTerminalManager();
    }

    public void startContinuityService(IViewEventListener viewListener) {
        HwLog.info(TAG, "startContinuityService");
        ThreadPoolManager.getInstance().executeRunnable(() -> {
            // The same value 3 is set as view type here and passed to initCollaborationBusiness.
            ContinuityServiceUtil.setViewType(3);
            ContinuityServiceUtil.pluginInit(AppContextUtil.getContext());
            CollaborationBusiness.getInstance().initCollaborationBusiness(viewListener,
                3);
            HwLog.info(TAG, "startContinuityService initState");
            CollaborationBusiness.getInstance().initState();
            // Started under the same package string that stopContinuityService passes to stop.
            ContinuityServiceUtil.start("CATEGORY_DEFAULT",
                "com.huawei.controlcenter3");
            SoundPlayer.getInstance().init(AppContextUtil.getContext());
        });
    }

    public void stopContinuityService() {
        HwLog.info(TAG, "stopContinuityService");
        ThreadPoolManager.getInstance().executeRunnable(() -> {
            CollaborationBusiness.getInstance().handleDestroy();
            SoundPlayer.getInstance().release();
            ContinuityServiceUtil.stop("com.huawei.controlcenter3");
        });
    }

    private SuperTerminalManager() {
    }
}
