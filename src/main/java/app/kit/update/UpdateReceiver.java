/*
 * Handles the check-update response broadcast by recording the reported version, size and details.
 * Delivery happens only while a command is pending under key 1020 in its own scheduler on the
 * given looper. In that case a valid version number goes to the listener and the receiver
 * unregisters itself.
 */
package app.kit.update;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.annotation.NonNull;

import app.kit.task.MessageScheduler;
import app.kit.task.util.HwLogger;

public class UpdateReceiver extends BroadcastReceiver {

    private UpdateListener listener;
    private Context context;
    private String newVersion;
    private boolean hasNewVersion = false;
    private MessageScheduler scheduler;
    /**
     * Guards unregister so that unregisterReceiver, which throws for a receiver that is not
     * registered, runs at most once per registration.
     */
    private boolean registered = false;

    private String details; // reported details of the new version
    private int size;       // reported size of the new version

    public UpdateReceiver(@NonNull Context context, String pkgName, Looper looper) {
        this.context = context;
        this.scheduler = new MessageScheduler(looper);
    }

    private void unregister() {
        if (registered) {
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    private void deliverVersion() {
        if (listener != null) {
            // Nothing is delivered when no listener is set, when no new version is reported, or
            // when the version string fails to parse; unregister runs in every case.
            if (hasNewVersion) {
                VersionNumber versionNumber = new VersionNumber(newVersion);
                if (versionNumber.isValid()) {
                    listener.onVersion(versionNumber);
                }
            }
        }
        unregister();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        // Broadcasts with any other action are ignored.
        if ("com.huawei.systemserver.updater.action.RESPONSE_CHECK_UPDATE".equals(action)) {
            HwLogger.logInfo("ActiveUpdateController", "onReceive ACTION_CHECK_RESP");
            // Absent extras default to false, null and 0, so a bare response reports no new
            // version.
            hasNewVersion = intent.getBooleanExtra("has_new_version", false);
            newVersion = intent.getStringExtra("version");
            size = intent.getIntExtra("size", 0);
            details = intent.getStringExtra("details");
            HwLogger.logInfo("ActiveUpdateController", "onReceiveCheckResp hasNew ", hasNewVersion, ", version ", newVersion, ", size ", size, ", details ", details);
            // Cancelling the pending timer both stops its timeout command and shows that this
            // response is the first to arrive.
            if (scheduler.cancel(1020)) {
                deliverVersion();
            }
        }
    }
}
