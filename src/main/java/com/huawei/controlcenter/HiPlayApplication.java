package com.huawei.controlcenter;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.huawei.controlcenter.continuity.utils.CollaborationUtil;
import com.huawei.controlcenter.settings.utils.SettingsUtil;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.ReporterUtil;

/**
 * The app's Application: stores the process context in {@link AppContextUtil}, which serves it to the
 * whole app, and starts the process-wide helpers: the reporter's context and the timers that end an
 * idle process (the main one, and the collaboration one).
 */
public class HiPlayApplication extends Application {
    private static final String TAG = HiPlayApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        HwLog.info(TAG, "onCreate");
        AppContextUtil.setHiPlayContext(this);
        ReporterUtil.init(this);
        SettingsUtil.startKillCollaborationTimer(this);
        CollaborationUtil.setKillSelfTimer();
    }

    /**
     * Returns the context of this process, as {@link AppContextUtil#getContext()} does.
     */
    public static Context getContext() {
        return AppContextUtil.getContext();
    }

    /**
     * Returns the looper of the app's shared handler thread.
     */
    public static Looper getLooper() {
        return AppContextUtil.getLooper();
    }
}
