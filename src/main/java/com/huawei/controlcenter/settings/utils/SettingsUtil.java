/*
 * Keeps the collaboration process alive only while it is needed, and sizes settings views to a
 * column grid. startKillCollaborationTimer fills the set of activities that count as collaboration
 * screens. In the collaboration process only, it then starts a check every 30 seconds that kills
 * this process once three things hold: the top activity is not one of those screens, no package is
 * registered through addUsingProviderMap, and the control center package is not in the foreground.
 * addUsingProviderMap and removeUsingProviderMap change the shared package set on the background
 * handler under LOCK, which isExistUsingProvider also takes. setColumnWidthIfNeed gates
 * setColumnWidth by device type, split mode and the intent's source extra.
 */
package com.huawei.controlcenter.settings.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;

import com.huawei.android.app.ActivityManagerEx;
import com.huawei.controlcenter.base.utils.ContinuityServiceUtil;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.common.hwid.HwAccountBusiness;
import com.huawei.controlcenter.fatransfer.utils.PackageManagerUtil;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;

import huawei.android.widget.columnsystem.HwColumnSystem;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * SettingsUtil
 *
 */
public class SettingsUtil {
    private static final String TAG = "ST:SettingsUtil";

    /**
     * user identification
     */
    public static final String KEY_SOURCE = "source";

    /**
     * SuperTerminal key value
     */
    public static final String SOURCE_VALUE = "SuperTerminal";

    /**
     * Delay between kill checks in milliseconds, 30 * 1000 = 30000, used for the first post and
     * for every repost.
     */
    private static final long KILLER_TIME = 30 * 1000L;

    /**
     * Compared with Application.getProcessName(); the kill timer starts only when running in this
     * process.
     */
    private static final String COLLABORATION_PROCESS = "com.huawei.controlcenter:collaboration";

    /**
     * Activity names that block the kill while on top: the settings activity plus every activity
     * in the whitelist config. It is a copy-on-write set because a pool thread fills it while the
     * timer task reads it.
     */
    private static final CopyOnWriteArraySet<String> COLLABORATION_TOP_ACTIVITIES = new CopyOnWriteArraySet<>();

    private static final String SETTING_ACTIVITY = "com.huawei.controlcenter.ui.SettingsActivity";

    /**
     * Indicates checking top activity method requires get tasks permission
     */
    private static final String REAL_GET_TASK_PERMISSION = "android.permission.REAL_GET_TASKS";

    /**
     * Guards sUsingProviderPackages, a plain HashSet shared by the background-handler posts and
     * the timer check.
     */
    private static final Object LOCK = new Object();

    /**
     * Total column counts the grid may report (12, 8, 4), each paired below with the number of
     * columns the view should span (8, 6, 4).
     */
    private static final int HIGH_COLUMN_SYSTEM = 12;

    private static final int HIGH_COLUMN_SYSTEM_NEED = 8;

    private static final int LOW_COLUMN_SYSTEM = 4;

    private static final int LOW_COLUMN_SYSTEM_NEED = 4;

    private static final int MID_COLUMN_SYSTEM = 8;

    private static final int MID_COLUMN_SYSTEM_NEED = 6;

    private static final int DOUBLE_INTERVALS = 2;

    /**
     * Packages currently using the provider; while this set is non-empty, the collaboration
     * process is not killed.
     */
    private static Set<String> sUsingProviderPackages = new HashSet<>();

    /**
     * The self-reposting kill check, kept in a field so the lambda can post itself again by
     * reference.
     */
    private static Runnable sRunnable;

    private SettingsUtil() {

    }

    /**
     * Add package name to the set of provider users
     *
     * @param packageName package name
     */
    public static void addUsingProviderMap(String packageName) {
        // Null or empty names return at once and never enter the set.
        if (packageName == null || packageName.isEmpty()) {
            return;
        }
        HwLog.debug(TAG, "addUsingProviderMap " + packageName);
        // The add happens later on the background handler, so a check made right after this call
        // may not see the package yet.
        ThreadPoolManager.getBackgroundHandler().post(() -> {
                    synchronized (LOCK) {
                        sUsingProviderPackages.add(packageName);
                    }
                }
        );
    }

    /**
     * Remove package name from the set of provider users
     *
     * @param packageName package name
     */
    public static void removeUsingProviderMap(String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return;
        }
        HwLog.debug(TAG, "removeUsingProviderMap " + packageName);
        // Removal is also deferred to the background handler; removing a name that was never added
        // changes nothing.
        ThreadPoolManager.getBackgroundHandler().post(() -> {
                    synchronized (LOCK) {
                        sUsingProviderPackages.remove(packageName);
                    }
                }
        );
    }

    private static boolean checkGetTaskPermission() {
        // REAL_GET_TASKS must be granted before the top activity is queried; otherwise
        // getTopActivityName yields empty.
        int permission = AppContextUtil.getHiPlayContext().checkSelfPermission(REAL_GET_TASK_PERMISSION);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            HwLog.warn(TAG, "get tasks failed, have no permission");
            return false;
        }
        return true;
    }

    /**
     * get the source from the intent param
     * source value "SuperTerminal" or "empty" or "null" or other
     *
     * @param activity activity
     * @return source value
     */
    private static Optional<String> getIntentParam(Activity activity) {
        if (activity == null) {
            HwLog.error(TAG, "activity is null");
            return Optional.empty();
        }
        Intent intent = activity.getIntent();
        if (intent == null) {
            HwLog.error(TAG, "activity intent is null");
            return Optional.empty();
        }
        // An absent extra gives an empty Optional, which setColumnWidthIfNeed turns into null.
        return Optional.ofNullable(intent.getStringExtra(KEY_SOURCE));
    }

    /**
     * get top activity name
     *
     * @return top activity name
     */
    public static Optional<String> getTopActivityName() {
        // A missing permission, bundle or activityInfo parcelable each yield empty instead of
        // throwing.
        if (!checkGetTaskPermission()) {
            return Optional.empty();
        }
        Bundle bundle = ActivityManagerEx.getTopActivity();
        if (bundle == null) {
            return Optional.empty();
        }
        ActivityInfo info = bundle.getParcelable("activityInfo");
        if (info == null) {
            return Optional.empty();
        }
        return Optional.of(info.name);
    }

    private static void initFilterTopActivities(Context context) {
        // Each whitelist entry contributes its activity name; entries that share an activity name
        // add it once, since this is a set.
        for (XmlParseUtil.XmlParseEntity entity :
                XmlParseUtil.getInstance().getAppWhiteListConfig(context).values()) {
            final String activityName = entity.getActivity();
            COLLABORATION_TOP_ACTIVITIES.add(activityName);
        }
        HwLog.info(TAG, "filter activity size : " + COLLABORATION_TOP_ACTIVITIES.size());
    }

    private static void initTopActivities(Context context) {
        // The settings activity is added at once, while the whitelist is parsed on a pool thread,
        // so until parsing ends only the settings activity blocks the kill.
        COLLABORATION_TOP_ACTIVITIES.add(SETTING_ACTIVITY);
        ThreadPoolManager.getInstance().executeRunnable(() -> initFilterTopActivities(context));
    }

    private static boolean isActivityForeground(String activityName) {
        return COLLABORATION_TOP_ACTIVITIES.contains(activityName);
    }

    private static boolean isExistUsingProvider() {
        // Read under the same lock as the deferred add and remove.
        synchronized (LOCK) {
            return !sUsingProviderPackages.isEmpty();
        }
    }

    private static boolean isTimeToKillProcess() {
        try {
            Optional<String> activityName = getTopActivityName();
            // An empty name, which also covers a missing permission, is treated like a
            // collaboration screen on top and keeps the process.
            if (!activityName.isPresent() || isActivityForeground(activityName.get())) {
                HwLog.info(TAG, "foreground activity");
                return false;
            }
            if (isExistUsingProvider()) {
                HwLog.info(TAG, "using provider");
                return false;
            }
            // Last check: the control center package being in the foreground also keeps the
            // process.
            if (PackageManagerUtil.isForeground(SettingsConstant.CONTROL_CENTER_PKG_NAME)) {
                HwLog.info(TAG, "isTimeToKillProcess, is foreground");
                return false;
            }
        } catch (NoClassDefFoundError | SecurityException error) {
            HwLog.warn(TAG, "isTimeToKillProcess Exception occur");
        }
        return true;
    }

    /**
     * start a timer for kill the collaboration process
     *
     * @param context context
     */
    public static void startKillCollaborationTimer(Context context) {
        // Top activities are set up in every process, but only the collaboration process goes on
        // to start the timer.
        initTopActivities(context);
        if (!COLLABORATION_PROCESS.equals(Application.getProcessName())) {
            return;
        }
        HwLog.info(TAG, "start kill collaboration process timer");
        startKillTimer();
    }

    /**
     * set view width by column system
     *
     * @param activity activity
     * @param view     view
     */
    private static void setColumnWidth(Activity activity, View view) {
        if (activity == null || view == null) {
            HwLog.error(TAG, "activity or view is null");
            return;
        }
        HwColumnSystem columnSystem = new HwColumnSystem(activity);
        columnSystem.setColumnType(0);
        int columnSystemType = columnSystem.getTotalColumnCount();
        int needSystemType = columnSystemType;
        // Maps the total grid to a span: 12 gives 8, 8 gives 6, 4 gives 4. Any other total spans
        // all of its own columns and logs a warning.
        if (columnSystemType == HIGH_COLUMN_SYSTEM) {
            needSystemType = HIGH_COLUMN_SYSTEM_NEED;
        } else if (columnSystemType == MID_COLUMN_SYSTEM) {
            needSystemType = MID_COLUMN_SYSTEM_NEED;
        } else if (columnSystemType == LOW_COLUMN_SYSTEM) {
            needSystemType = LOW_COLUMN_SYSTEM_NEED;
        } else {
            HwLog.warn(TAG, "The number of columnSystem gets an exception.");
        }
        // Width is the spanned columns plus two gutters, truncated to int; for a 12-column grid it
        // is getColumnWidth(8) + 2 * gutter.
        int needWidth = (int) (columnSystem.getColumnWidth(needSystemType)
                + DOUBLE_INTERVALS * columnSystem.getGutter());
        HwLog.debug(TAG, "needWidth", needWidth);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // A view without layout params is left unchanged rather than given new params.
        if (layoutParams == null) {
            HwLog.warn(TAG, "setColumnWidth layoutParams is null ");
            return;
        }
        layoutParams.width = needWidth;
        view.setLayoutParams(layoutParams);
    }

    /**
     * should use column
     *
     * @param activity activity
     * @param view     view
     */
    public static void setColumnWidthIfNeed(Activity activity, View view) {
        if (activity == null || view == null) {
            HwLog.error(TAG, "activity or view is null");
            return;
        }
        // By operator precedence this returns when the device is a phone that is not fully
        // unfolded, or when pad mode is off; only pad mode outside that phone case goes on.
        if (UiUtil.isPhone() && !UiUtil.isFoldingScreenFull()
                || !UiUtil.isPadMode()) {
            HwLog.info(TAG, "device not support");
            return;
        }
        //Get the router parameter and judge whether to start Settings
        String sourceVal = getIntentParam(activity).orElse(null);
        //In split mode, only set the column width when started from SuperTerminal
        if (SplitUtil.isSplitMode(activity) && !SOURCE_VALUE.equals(sourceVal)) {
            return;
        }
        // Reached outside split mode, or in split mode when the source extra equals SOURCE_VALUE.
        setColumnWidth(activity, view);
    }

    private static void startKillTimer() {
        // Each run either kills the process or posts itself again after KILLER_TIME, so checks
        // repeat every 30 seconds until a kill happens.
        sRunnable = () -> {
            if (isTimeToKillProcess()) {
                HwLog.info(TAG, "kill collaboration");
                // The continuity service is stopped and the account login receiver unregistered
                // before the process kills itself.
                ContinuityServiceUtil.stop(SettingsConstant.CONTROL_CENTER_PKG_NAME + "8");
                HwAccountBusiness.unRegisterHwIdLoginReceiver();
                Process.killProcess(Process.myPid());
            } else {
                ThreadPoolManager.getBackgroundHandler().postDelayed(sRunnable, KILLER_TIME);
            }
        };
        // The first check runs 30 seconds after the timer starts, not at once.
        ThreadPoolManager.getBackgroundHandler().postDelayed(sRunnable, KILLER_TIME);
    }
}
