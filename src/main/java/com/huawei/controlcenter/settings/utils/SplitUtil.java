package com.huawei.controlcenter.settings.utils;

import android.app.Activity;
import android.content.Intent;

import com.huawei.android.app.IHwActivitySplitterImplEx;
import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.android.os.SystemPropertiesEx;

import java.util.Optional;

/**
 * Split-window related functions
 *
 */
public final class SplitUtil {



    private static final String TAG = "ST:SplitUtil";

    /**
     * Whether tablet
     */
    public static final boolean IS_TABLET =
            "tablet".equals(SystemPropertiesEx.get("ro.build.characteristics", ""));

    /**
     * Whether foldable phone
     */
    public static final boolean IS_FOLDABLE_PHONE = HwFoldScreenManagerEx.isFoldable();

    /**
     * is car
     */
    public static final boolean IS_CAR =
            "car".equals(SystemPropertiesEx.get("ro.build.characteristics", ""));

    private SplitUtil() {

    }

    /**
     * Judge whether the device supports onMultiWindow mode
     *
     * @return onMultiWindow mode
     */
    public static boolean isSplitAllowed() {
        return IS_TABLET || IS_FOLDABLE_PHONE || IS_CAR;
    }

    /**
     * Judge whether the application is in the onMultiWindow mode
     *
     * @param activity Context
     * @return onMultiWindow mode
     */
    public static boolean isSplitMode(Activity activity) {
        // Returns false when split is not allowed on the device or the activity is null.
        return getHwActivitySplitterImpl(activity).map(IHwActivitySplitterImplEx::isSplitMode).orElse(Boolean.FALSE);
    }

    /**
     * Cancel multi window
     *
     * @param intent intent
     * @param activity Context
     */
    public static void cancelSplit(Intent intent, Activity activity) {
        if (intent == null || activity == null) {
            return;
        }
        Optional<IHwActivitySplitterImplEx> impl = getHwActivitySplitterImpl(activity);
        // Does nothing on devices where isSplitAllowed() is false.
        impl.ifPresent(splitterImpl -> splitterImpl.cancelSplit(intent, activity));
    }

    private static Optional<IHwActivitySplitterImplEx> getHwActivitySplitterImpl(Activity activity) {
        if (activity == null || !isSplitAllowed()) {
            return Optional.empty();
        }
        // A new wrapper is created on each call; nothing is cached.
        return Optional.of(new IHwActivitySplitterImplEx(activity, true));
    }
}
