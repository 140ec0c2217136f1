/*
 * Stand-in for the phone framework's IHwActivitySplitterImplEx (com.huawei.android.app), the vendor's
 * activity splitting (two activities of one app side by side), part of the device's system image and not
 * served by any registry. An ordinary phone has no activity splitting: never split, nothing to cancel.
 */
package com.huawei.android.app;

import android.app.Activity;
import android.content.Intent;

/**
 * Activity-splitter wrapper: only the members the app calls.
 */
public class IHwActivitySplitterImplEx {
    /**
     * Wraps the splitter of the activity.
     */
    public IHwActivitySplitterImplEx(Activity activity, boolean isBase) {
    }

    /**
     * Returns whether the activity is shown split: never on an ordinary phone.
     */
    public boolean isSplitMode() {
        return false;
    }

    /**
     * Ends the split of the activity: there is none on an ordinary phone.
     */
    public void cancelSplit(Intent intent, Activity activity) {
    }
}
