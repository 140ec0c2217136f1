/*
 * Connects an access-service client on its own worker thread and, once connected, loads the kit
 * version table and reports outcomes to a state listener. The constructor starts that thread and
 * hands its looper to the access controller, the version checker and the update receiver.
 * reconnect is the only call here that starts a connection. The connection callbacks then route
 * results through notifyThenLoad, except that after a suspension, apps bound in the meantime wait
 * in pendingApps until the next connect result. release disconnects and stops the thread.
 */
package app.kit.manager;

import android.content.Context;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;

import app.hms.api.client.core.AccessService;
import app.hms.api.client.core.ConnectionResult;
import app.hms.api.client.core.HmsErrorHelper;
import app.device.link.DeviceMonitor;
import app.access.AccessControl;
import app.access.AccessController;
import app.kit.task.util.HwLogger;
import app.kit.update.CompatibleController;
import app.kit.update.UpdateReceiver;
import app.kit.update.VersionSource;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class KitManager implements AccessService.ConnectionCallbacks,
        AccessService.ConnectionFailedListener {

    private static final String TAG = "KitManager";
    private String servicePkgName;
    private HandlerThread workThread;
    private AccessControl kitControl;
    private VersionSource versionChecker;
    private AccessService hmsClient;
    private int hmsRetryCount;
    private Context context;
    private DeviceMonitor.StateListener stateListener;
    private DeviceMonitor.ProgressCallback resultListener;
    private AtomicBoolean connectionSuspended;
    private Map<Integer, String> pendingApps;

    public KitManager(@NonNull Context context, String pkgName, String category) {
        workThread = new NamedHandlerThread("KitManager");
        HwLogger.loadSwitches();
        // A null context ends construction after the thread object is created but before it is
        // started, leaving hmsClient, kitControl, versionChecker and pendingApps null.
        if (context == null) {
            HwLogger.logError(TAG, "Unexpected null context");
            return;
        }
        servicePkgName = pkgName;
        this.context = context.getApplicationContext();
        workThread.start();
        // getLooper waits for the started thread to create its looper and returns null only if
        // that thread is no longer alive.
        Looper looper = workThread.getLooper();
        if (looper == null) {
            HwLogger.logWarn(TAG, "Unexpected null looper");
            return;
        }
        AccessService.HmsClientBuilder builder = new AccessService.HmsClientBuilder(this.context);
        builder.addConnectionCallbacks(this);
        builder.addConnectionFailedListener(this);
        hmsClient = builder.build();
        HwLogger.logInfo(TAG, "kitPkgName: ", pkgName, " kitCategory: ", category);
        // The access controller, the version checker and the update receiver share this looper, so
        // their timers and messages run one at a time on workThread.
        kitControl = new AccessController(category, looper, hmsClient);
        versionChecker = new CompatibleController(category, looper);
        new UpdateReceiver(this.context, pkgName, looper);
        // The flag is set by onConnectionSuspended and cleared by compareAndSet in onConnected or
        // onConnectionFailed, so only one of them drains pendingApps.
        this.connectionSuspended = new AtomicBoolean(false);
        this.hmsRetryCount = 0;
        this.pendingApps = new ConcurrentHashMap<>();
    }

    /**
     * 通知监听者，成功时再加载版本表
     */
    private void notifyThenLoad(int result) {
        HwLogger.logDebug(TAG, "notifyThenLoad ", result);
        // The listener gets the raw code through onError even when it is 0; onResult follows
        // later, either from the version load or directly in the else branch.
        if (stateListener != null) {
            stateListener.onError(result);
        }
        if (result == 0) {
            hmsRetryCount = 0;//重置重连次数
            // Without a package name nothing is loaded, so this success produces onError(0) but no
            // onResult.
            if (servicePkgName != null) {
                HwLogger.logInfo(TAG, "need to get kitVersionTable servicePkgName=:", servicePkgName);
                // loadVersions answers 0 at once when the table is already loaded; otherwise it
                // answers with the request's result, or 800 after its 3000 ms timer.
                versionChecker.loadVersions(hmsClient, new VersionSource.ResultCallback() {
                    @Override
                    public void onResult(int result) {
                        if (stateListener != null) {//获得加载结果后的回调
                            stateListener.onResult(result);
                        }
                    }
                });
            }
        } else {
            if (stateListener != null) {
                stateListener.onResult(result);
            }
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // 801 is reported when the callback supplies no result.
        int errorCode = 801;
        if (result != null) {
            errorCode = result.getErrorCode();
        }
        boolean canResolve = HmsErrorHelper.getInstance().isResolvable(errorCode);
        HwLogger.logWarn(TAG, "HMS callback onConnectionFailed ", errorCode, " resolvable ", canResolve);
        // Resolution is started for every resolvable code, but only code 12 on the first attempt
        // reconnects and skips the notification; a second 12 falls through.
        if (canResolve) {
            HmsErrorHelper.getInstance().resolveError(context, errorCode, 1000);
            HwLogger.logInfo(TAG, "invoking resolveError connectHmsRetryTimes:", hmsRetryCount);
            // error code 12 is retried once after resolving
            if (hmsRetryCount == 0 && errorCode == 12) {
                hmsRetryCount++;
                HwLogger.logInfo(TAG, "conneting faild is resolved.retry connecting");
                reconnect(stateListener);
                return;
            }
        }
        // Example: after a suspension, an app binds and is queued; if the reconnect then fails,
        // each queued uid gets onValueChanged(uid, 800) and is removed, and stateListener hears
        // nothing. This path relies on setResultListener having been called.
        if (connectionSuspended.compareAndSet(true, false)) {
            HwLogger.logWarn(TAG, "HMS ConnectSuspended and retry to connect failed");
            Iterator<Map.Entry<Integer, String>> iter = pendingApps.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer, String> entry = iter.next();
                resultListener.onValueChanged(entry.getKey(), 800);
                iter.remove();
            }
        } else {
            notifyThenLoad(errorCode);
        }
    }

    public void release() {
        HwLogger.logInfo(TAG, "Release");
        // quitSafely lets messages that are already due run before the thread ends and drops
        // delayed ones still waiting.
        hmsClient.disconnect();
        workThread.quitSafely();
    }

    /**
     * 重连HMS,已连接时直接通知并加载版本
     */
    public void reconnect(DeviceMonitor.StateListener listener) {
        // The listener is replaced on every call; the internal retry paths pass the current one
        // back in.
        this.stateListener = listener;
        if (hmsClient.isConnected()) {//已经连接
            notifyThenLoad(0);//通知之前监听的回调
        } else {//未连接
            // A connect already in progress is left to finish; its callback will reach the
            // listener just stored.
            if (hmsClient.isConnecting()) {
                HwLogger.logInfo(TAG, "reconnectHms called while HMS isConnecting");
            } else {
                hmsClient.connect(context);
            }
        }
    }

    public void setResultListener(DeviceMonitor.ProgressCallback listener) {
        // The same callback goes to kitControl and is also kept here to report queued apps whose
        // reconnect fails.
        kitControl.setProgressCallback(listener);
        this.resultListener = listener;
    }

    public void onAppBind(String appId, int appUid) {
        HwLogger.logInfo(TAG, "onAppBind appId=", appId, ", appUid = ", appUid);
        if (appId == null) {
            appId = "";
        }
        // While suspended, the bind is queued by uid, so a second bind of the same uid replaces
        // the earlier appId, and a reconnect is requested.
        if (connectionSuspended.get()) {
            HwLogger.logWarn(TAG, "onAppUnbind,connection is suspended,retry to connect");
            pendingApps.put(appUid, appId);
            reconnect(stateListener);
        } else {
            kitControl.registerApp(appId, appUid);
        }
    }

    public boolean isSupported(int uid) {
        return kitControl.isSignatureAuthorized(uid);
    }

    public boolean isCompatible(int uid, String permission) {
        return kitControl.checkPermission(uid, permission);
    }

    @Override
    public void onConnected() {
        HwLogger.logInfo(TAG, "HMS callback onConnected");
        // The flag is cleared before re-binding, so each queued app reaches kitControl.registerApp
        // through onAppBind instead of being queued again.
        if (connectionSuspended.compareAndSet(true, false)) {
            //重连成功后,重新绑定之前挂起的app
            HwLogger.logInfo(TAG, "HMS ConnectSuspended and retry to connect succeed");
            Iterator<Map.Entry<Integer, String>> iter = pendingApps.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer, String> entry = iter.next();
                onAppBind(entry.getValue(), entry.getKey());
                iter.remove();
            }
        } else {
            notifyThenLoad(0);
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        HwLogger.logWarn(TAG, "HMS callback onConnectionSuspended ", cause);
        // Repeated suspensions leave the flag true; it stays set until the next connect result.
        connectionSuspended.compareAndSet(false, true);
    }

    private static class NamedHandlerThread extends HandlerThread {
        NamedHandlerThread(String name) {
            super(name);
        }
    }
}
