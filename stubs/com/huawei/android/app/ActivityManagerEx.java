/*
 * Stand-in for the phone framework's ActivityManagerEx (com.huawei.android.app), which is part of the
 * device's system image and not served by any registry. Answers from Android's own ActivityManager.
 */
package com.huawei.android.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity-manager extension API: only the members the app calls.
 */
public final class ActivityManagerEx {
    private ActivityManagerEx() {
    }

    /**
     * Returns the id of the user in the foreground.
     */
    public static int getCurrentUser() {
        return ActivityManager.getCurrentUser();
    }

    /**
     * Returns the windowing mode of the activity's window (Android's WindowConfiguration mode).
     */
    public static int getActivityWindowMode(Activity activity) {
        return activity.getResources().getConfiguration().windowConfiguration.getWindowingMode();
    }

    /**
     * Returns the running tasks that are visible, the most recent first.
     */
    public static List<ActivityManager.RunningTaskInfo> getVisibleTasks() {
        List<ActivityManager.RunningTaskInfo> visible = new ArrayList<>();
        Application app = ActivityThread.currentApplication();
        if (app == null) {
            return visible;
        }
        List<ActivityManager.RunningTaskInfo> tasks =
            app.getSystemService(ActivityManager.class).getRunningTasks(Integer.MAX_VALUE);
        if (tasks == null) {
            return visible;
        }
        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (task.isVisible) {
                visible.add(task);
            }
        }
        return visible;
    }

    /**
     * Returns the packages of the top activities of the visible tasks.
     */
    public static List<String> getVisiblePackages() {
        List<String> packages = new ArrayList<>();
        for (ActivityManager.RunningTaskInfo task : getVisibleTasks()) {
            if (task.topActivity != null && !packages.contains(task.topActivity.getPackageName())) {
                packages.add(task.topActivity.getPackageName());
            }
        }
        return packages;
    }

    /**
     * Returns the top activity of the front visible task as a Bundle holding its ActivityInfo under
     * "activityInfo", or null when no visible task has a top activity known to the package manager.
     */
    public static Bundle getTopActivity() {
        List<ActivityManager.RunningTaskInfo> tasks = getVisibleTasks();
        Application app = ActivityThread.currentApplication();
        if (tasks.isEmpty() || app == null) {
            return null;
        }
        ComponentName top = tasks.get(0).topActivity;
        if (top == null) {
            return null;
        }
        try {
            ActivityInfo info = app.getPackageManager().getActivityInfo(top, 0);
            Bundle bundle = new Bundle();
            bundle.putParcelable("activityInfo", info);
            return bundle;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
