package com.huawei.controlcenter;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;

/**
 * The app's Application: stores the process context in {@link AppContextUtil}, which serves it to the
 * whole app, and starts the process-wide helpers.
 */
public class HiPlayApplication extends Application {
    private static final String TAG = HiPlayApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
        HwLog.info(TAG, "onCreate");
        AppContextUtil.setHiPlayContext(this);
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
