/*
 * Decides when the process may kill itself. Package names of current users are kept in a set that
 * is changed only by tasks posted to sHandler, which runs on ContinuityManager's looper; readers
 * take LOCK. setKillSelfTimer schedules a MSG_CHECK_KILL_SELF message 30 s ahead, and
 * restartKillSelfTimer moves it back 30 s. Each message runs checkToKillSelf. It kills only when
 * no MSDP work is pending, no running task is connecting or interrupting, and the set is empty.
 * Otherwise it posts itself again after another 30 s. Before the kill it destroys the profile
 * client proxy and unregisters the login receiver.
 */
package com.huawei.controlcenter.continuity.utils;

import android.app.Application;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.huawei.controlcenter.common.hwid.HwAccountBusiness;
import com.huawei.controlcenter.continuity.ContinuityManager;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.model.ContinuityTask;
import com.huawei.controlcenter.proxy.ProfileClientProxy;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.ServiceContinuityHelper;

import java.util.HashSet;
import java.util.Set;

public class CollaborationUtil {
    public static final String CONTINUITY_SERVICE_TAG = "ContinuityService";

    private static final String TAG = CollaborationUtil.class.getSimpleName();

    private static final int MSG_CHECK_KILL_SELF = 0;

    /**
     * Matched as a substring, so setKillSelfTimer starts no timer in any process whose name
     * contains it.
     */
    private static final CharSequence COLLABORATION_PROCESS_NAME = "collaboration";

    /**
     * Guards sUsingPackageNames. Writes run on the handler thread, but the query methods may be
     * called from other threads.
     */
    private static final Object LOCK = new Object();

    private static Set<String> sUsingPackageNames = new HashSet<>();

    /**
     * Created when the class initializes, so ContinuityManager.getLooper() is called on first use
     * of this class.
     */
    private static Handler sHandler = new Handler(ContinuityManager.getLooper()) {
        @Override
        public void handleMessage(Message msg) {
            HwLog.debug(TAG, "handleMessage", msg.what);
            if (msg.what == MSG_CHECK_KILL_SELF) {
                checkToKillSelf();
            }
        }
    };

    private CollaborationUtil() {
    }

    /**
     * Add using package
     *
     * @param packageName package name
     */
    public static void addUsingPackage(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            HwLog.warn(TAG, "addBindPackage failed, packageName empty");
            return;
        }
        // The add is posted, not immediate, so a check made right after this call may still see
        // the old set.
        sHandler.post(() -> {
            synchronized (LOCK) {
                sUsingPackageNames.add(packageName);
                HwLog.debug(TAG, "addUsingPackage", packageName);
            }
        });
    }

    /**
     * Kills the process when nothing needs it any more, otherwise checks again after 30 seconds.
     *
     */
    public static void checkToKillSelf() {
        if (!isRightTimeToFinish()) {
            HwLog.info(TAG, "not right time to finish");
            // Each failed check posts a fresh delayed message, so polling continues every 30 s
            // until the conditions hold.
            sHandler.sendEmptyMessageDelayed(MSG_CHECK_KILL_SELF, 30000L);
            return;
        }
        HwLog.info(TAG, "killing self");
        ProfileClientProxy.getInstance().destroy();
        HwAccountBusiness.unRegisterHwIdLoginReceiver();
        // Cleanup runs first because nothing after killProcess in this process gets to run.
        Process.killProcess(Process.myPid());
    }

    /**
     * Delete using package
     *
     * @param packageName package name
     * @param clear whether to clear all using packages first
     */
    public static void deleteUsingPackage(String packageName, boolean clear) {
        // clear runs before the empty-name check. For example, deleteUsingPackage(null, true)
        // empties the set and then only logs a warning.
        sHandler.post(() -> {
            synchronized (LOCK) {
                if (clear) {
                    sUsingPackageNames.clear();
                }
                if (TextUtils.isEmpty(packageName)) {
                    HwLog.warn(TAG, "addBindPackage failed, packageName empty");
                    return;
                }
                sUsingPackageNames.remove(packageName);
                HwLog.debug(TAG, "deleteUsingPackage", packageName);
            }
        });
    }

    /**
     * Check continuityService is alive
     *
     * @return true if continuityService is alive
     */
    public static boolean isContinuityServiceAlive() {
        synchronized (LOCK) {
            for (String packageName : sUsingPackageNames) {
                // This is a prefix match, so any entry starting with "ContinuityService", for
                // example "ContinuityService1", counts as alive.
                if (packageName != null && packageName.startsWith(CONTINUITY_SERVICE_TAG)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Check module using service
     *
     * @return true if module using service
     */
    public static boolean isModuleUsingService() {
        synchronized (LOCK) {
            return sUsingPackageNames.size() > 0;
        }
    }

    /**
     * Check task is processing
     *
     * @return true if processing
     */
    public static boolean isProcessing() {
        for (ContinuityTask task : ContinuityManager.getInstance().getRunningTasks()) {
            ContinuityState state = task.getStatus();
            // Only these two states block the kill; tasks in any other state let it proceed.
            if (state == ContinuityState.CONNECTING || state == ContinuityState.INTERRUPTING) {
                HwLog.info(TAG, "continuity task state " + state.name());
                return true;
            }
        }
        return false;
    }

    /**
     * All three conditions must clear. The set is read last and under LOCK because handler tasks
     * may change it.
     */
    private static boolean isRightTimeToFinish() {
        if (ServiceContinuityHelper.isMsdpPending()) {
            HwLog.info(TAG, "isRightTimeToFinish msdp pending");
            return false;
        }

        if (isProcessing()) {
            HwLog.info(TAG, "isRightTimeToFinish continuity processing");
            return false;
        }

        synchronized (LOCK) {
            if (!sUsingPackageNames.isEmpty()) {
                HwLog.info(TAG, "isRightTimeToFinish service connected, size:", sUsingPackageNames.size(),
                    sUsingPackageNames.iterator().next());
                return false;
            }
        }
        return true;
    }

    /**
     * Restart kill self timer
     *
     * @param remainTaskCnt remain task count
     */
    public static void restartKillSelfTimer(int remainTaskCnt) {
        // A count of 0 leaves any pending timer as it is. Otherwise removeMessages drops every
        // pending check, so exactly one check is left, 30 s away.
        if (remainTaskCnt == 0) {
            return;
        }
        HwLog.info(TAG, "restartKillSelfTimer", remainTaskCnt);
        sHandler.removeMessages(MSG_CHECK_KILL_SELF);
        sHandler.sendEmptyMessageDelayed(MSG_CHECK_KILL_SELF, 30000L);
    }

    /**
     * Set kill self timer
     *
     */
    public static void setKillSelfTimer() {
        String currentProcName = Application.getProcessName();
        if (currentProcName.contains(COLLABORATION_PROCESS_NAME)) {
            HwLog.debug(TAG, "setKillSelfTimer not main process.");
            return;
        }
        HwLog.info(TAG, "setKillSelfTimer current process:", currentProcName);
        sHandler.sendEmptyMessageDelayed(MSG_CHECK_KILL_SELF, 30000L);
    }
}
