/*
 * Exposes a bound Android service whose binder lets other apps register a connect callback, show
 * or dismiss a device list, and push connection states, each call keyed by a package name and a
 * key. Each binder method in the inner DeviceListBinder times the call, logs masked arguments,
 * delegates to a private do* method and reports the outcome through ReporterUtil. Each do* method
 * first validates its arguments with ParamVerifyUtil and checks that the claimed package belongs
 * to the calling uid. Apart from register, each then requires an earlier registration of the same
 * pair in ServiceRegisterMgr. onCreate and onDestroy start and stop continuity support through the
 * thread pool.
 */
package com.huawei.controlcenter.devicelist.service;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.controlcenter.HiPlayApplication;
import com.huawei.controlcenter.base.utils.ContinuityServiceUtil;
import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.continuity.ContinuityManager;
import com.huawei.controlcenter.continuity.utils.CollaborationUtil;
import com.huawei.controlcenter.devicelist.IAuthCallback;
import com.huawei.controlcenter.devicelist.IConnectCallback;
import com.huawei.controlcenter.devicelist.IDeviceListService;
import com.huawei.controlcenter.devicelist.business.DeviceListStateManager;
import com.huawei.controlcenter.devicelist.business.ServiceRegisterMgr;
import com.huawei.controlcenter.devicelist.model.AppRegInfo;
import com.huawei.controlcenter.devicelist.model.DeviceFilter;
import com.huawei.controlcenter.devicelist.model.DeviceState;
import com.huawei.controlcenter.devicelist.presenter.DeviceListViewManager;
import com.huawei.controlcenter.devicelist.util.ParamVerifyUtil;
import com.huawei.controlcenter.devicelist.utils.AppPackageUtil;
import com.huawei.controlcenter.fatransfer.business.RemoteRegisterBusiness;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.ReporterUtil;
import com.google.gson.Gson;

/**
 * DeviceListService 跨进程调用，入口方法
 */
public class DeviceListService extends Service {
    private static final String TAG = DeviceListService.class.getSimpleName();
    /**
     * A single binder instance is returned to every client from onBind. Its methods run inside
     * binder transactions, so Binder.getCallingUid called from them identifies the remote caller.
     */
    private final IDeviceListService.Stub mService = new DeviceListBinder();

    // Result codes: 0 success, -1001 invalid parameters, -1006 not registered, -1100 operation failed
    private int doDismissDeviceList(String pkgName, String key) {
        if (!ParamVerifyUtil.isValid(pkgName, key) || !isPkgNameMatched(pkgName)) {
            return -1001;
        }
        // Unlike doUnregister, dismissing for a pair that never registered is an error (-1006),
        // and the view manager is not touched.
        if (!ServiceRegisterMgr.getInstance().isRegistered(pkgName, key)) {
            HwLog.error(TAG, "doDismissDeviceList, not register before");
            return -1006;
        }
        DeviceListViewManager.getInstance().dismiss(pkgName, key);
        return 0;
    }

    /**
     * Registration needs no prior state. The device state listener is registered on each call, in
     * addition to the registration queued in onCreate, and the return code comes straight from
     * ServiceRegisterMgr.register.
     */
    private int doRegister(String pkgName, String key, IConnectCallback connectCallback) {
        if (!ParamVerifyUtil.isValid(pkgName, key, connectCallback) || !isPkgNameMatched(pkgName)) {
            return -1001;
        }
        ContinuityManager.getInstance().registerDeviceStateListener();
        return ServiceRegisterMgr.getInstance().register(pkgName, key, connectCallback);
    }

    private int doShowDeviceList(String pkgName, String key, DeviceFilter filter) {
        if (!ParamVerifyUtil.isValid(pkgName, key, filter) || !isPkgNameMatched(pkgName)) {
            return -1001;
        }
        // ParamVerifyUtil.isDeviceFilterValid accepts a null filter, so this check is what rejects
        // it before the filter's getters are used.
        if (filter == null) {
            return -1001;
        }
        if (!ServiceRegisterMgr.getInstance().isRegistered(pkgName, key)) {
            HwLog.error(TAG, "doShowDeviceList, not register before");
            return -1006;
        }
        if (filter.getDeviceTypes() != null) {
            HwLog.info(TAG, "extra.devType:", new Gson().toJson(filter.getDeviceTypes()));
        }
        int result = 0;
        // setAppInfo and setActivityIcon receive this AppRegInfo, built from the filter's title,
        // transfer scene and target package, before show. Whatever they set on it is therefore
        // present when the view manager uses it.
        AppRegInfo appRegInfo = new AppRegInfo(pkgName, key, filter.getTitleDesc(), filter.getTransferScene(), filter.getTargetPkgName());
        AppPackageUtil.setAppInfo(HiPlayApplication.getContext(), appRegInfo);
        AppPackageUtil.setActivityIcon(HiPlayApplication.getContext(), appRegInfo);
        // Only a false return from show maps to -1100; validation and registration failures have
        // already returned their own codes.
        if (!DeviceListViewManager.getInstance().show(appRegInfo, filter)) {
            result = -1100;
        }
        return result;
    }

    private int doUnregister(String pkgName, String key) {
        if (!ParamVerifyUtil.isValid(pkgName, key) || !isPkgNameMatched(pkgName)) {
            return -1001;
        }
        // Unregistering a pair that is not registered is logged but still returns 0, so repeated
        // unregister calls all succeed.
        if (!ServiceRegisterMgr.getInstance().isRegistered(pkgName, key)) {
            HwLog.error(TAG, "unregister, not register before");
            return 0;
        }
        ServiceRegisterMgr.getInstance().unregister(pkgName, key);
        return 0;
    }

    private int doUpdateConnectStatus(String pkgName, String key, DeviceState state) {
        if (!ParamVerifyUtil.isValid(pkgName, key, state) || !isPkgNameMatched(pkgName)) {
            return -1001;
        }
        if (!ServiceRegisterMgr.getInstance().isRegistered(pkgName, key)) {
            HwLog.error(TAG, "updateConnectStatus, not register before");
            return -1006;
        }
        int result = 0;
        // Because the state passed isValid, its deviceId is non-empty and at most 128 characters,
        // and its state is within range. A false from updateStatus becomes -1100.
        if (!DeviceListStateManager.getInstance().updateStatus(pkgName, key, state)) {
            result = -1100;
        }
        return result;
    }

    /**
     * Returns true only when pkgName is one of the packages the package manager lists for the
     * binder caller's uid, so any app sharing that uid matches; for example, a uid owning a.b and
     * a.c matches pkgName a.c. A null package manager, or no packages for the uid, yields false,
     * which callers turn into -1001.
     */
    private boolean isPkgNameMatched(String pkgName) {
        PackageManager pm = getPackageManager();
        if (pm == null) {
            HwLog.error(TAG, "packageManager is null.");
            return false;
        }
        String[] packages = pm.getPackagesForUid(Binder.getCallingUid());
        if (packages == null || packages.length == 0) {
            HwLog.warn(TAG, "pm.getPackagesForUid return null or empty.");
            return false;
        }
        for (String pkg : packages) {
            if (pkg.equals(pkgName)) {
                HwLog.info(TAG, "pm.getPackagesForUid package:", ParamVerifyUtil.mask(pkgName), ", matched.");
                return true;
            }
        }
        HwLog.warn(TAG, "pm.getPackagesForUid not matched pkgName:", ParamVerifyUtil.mask(pkgName));
        return false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        HwLog.info(TAG, "onBind start, callingUid: ", Binder.getCallingUid());
        return mService;
    }

    @Override
    public void onCreate() {
        HwLog.info(TAG, "onCreate");
        super.onCreate();
        // The class name is added to CollaborationUtil's using packages here and removed again in
        // both onUnbind and onDestroy.
        CollaborationUtil.addUsingPackage(getClass().getName());
        RemoteRegisterBusiness.getInstance().init();
        // Plugin init, ContinuityServiceUtil.start and the listener registration run in that order
        // inside one runnable, which is handed to ThreadPoolManager instead of running in onCreate
        // itself.
        ThreadPoolManager.getInstance().executeRunnable(() -> {
            ContinuityServiceUtil.pluginInit(AppContextUtil.getContext());
            ContinuityServiceUtil.start("CATEGORY_DEFAULT", TAG);
            ContinuityManager.getInstance().registerDeviceStateListener();
        });
    }

    @Override
    public void onDestroy() {
        HwLog.info(TAG, "onDestroy");
        super.onDestroy();
        CollaborationUtil.deleteUsingPackage(getClass().getName(), false);
        // Continuity state is cleared before the continuity service is stopped, both inside one
        // runnable that is queued after super.onDestroy has returned.
        ThreadPoolManager.getInstance().executeRunnable(() -> {
            DeviceListStateManager.getInstance().clearContinuityState();
            ContinuityServiceUtil.stop(TAG);
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        HwLog.info(TAG, "onUnbind start, callingUid: ", Binder.getCallingUid());
        CollaborationUtil.deleteUsingPackage(getClass().getName(), false);
        return super.onUnbind(intent);
    }

    /**
     * Each method except authReq follows the same pattern. It records the start time, logs the
     * masked pkgName and key, runs the matching do* method and logs the result with elapsed time.
     * It then passes pkgName, success (result == 0), a per-method code and the cost to
     * ReporterUtil.reportFaApiCalled.
     */
    private class DeviceListBinder extends IDeviceListService.Stub {
        @Override
        public int dismissDeviceList(String pkgName, String key) {
            long startTime = System.currentTimeMillis();
            HwLog.info(TAG, "dismiss, pkgName:", ParamVerifyUtil.mask(pkgName), ", key:", ParamVerifyUtil.mask(key));
            int result = doDismissDeviceList(pkgName, key);
            // The cost is wall-clock milliseconds; for example, a start of 1000 and an end of 1012
            // gives 12.
            long cost = System.currentTimeMillis() - startTime;
            HwLog.info(TAG, "dismiss, key:", ParamVerifyUtil.mask(key), ", result:", result, ",useTime:", cost);
            ReporterUtil.reportFaApiCalled(pkgName, result == 0, 5, cost);
            return result;
        }

        @Override
        public int register(String pkgName, String key, IConnectCallback connectCallback) throws RemoteException {
            long startTime = System.currentTimeMillis();
            HwLog.info(TAG, "register, pkgName:", ParamVerifyUtil.mask(pkgName), ", key:", ParamVerifyUtil.mask(key));
            int result = doRegister(pkgName, key, connectCallback);
            long cost = System.currentTimeMillis() - startTime;
            HwLog.info(TAG, "register, result:", result, ", useTime:", cost, ", key:", ParamVerifyUtil.mask(key));
            ReporterUtil.reportFaApiCalled(pkgName, result == 0, 2, cost);
            return result;
        }

        @Override
        public int authReq(String pkgName, IAuthCallback authCallback) {
            return 0;
        }

        @Override
        public int showDeviceList(String pkgName, String key, DeviceFilter filter) {
            long startTime = System.currentTimeMillis();
            HwLog.info(TAG, "show, pkgName:", ParamVerifyUtil.mask(pkgName), ", key:", ParamVerifyUtil.mask(key), filter);
            int result = doShowDeviceList(pkgName, key, filter);
            long cost = System.currentTimeMillis() - startTime;
            HwLog.info(TAG, "show, key:", ParamVerifyUtil.mask(key), ", result:", result, ",useTime:", cost);
            ReporterUtil.reportFaApiCalled(pkgName, result == 0, 3, cost);
            return result;
        }

        @Override
        public int unregister(String pkgName, String key) throws RemoteException {
            long startTime = System.currentTimeMillis();
            HwLog.info(TAG, "unregister, pkgName:", ParamVerifyUtil.mask(pkgName), ", key:", ParamVerifyUtil.mask(key));
            int result = doUnregister(pkgName, key);
            long cost = System.currentTimeMillis() - startTime;
            HwLog.info(TAG, "unregister, key:", ParamVerifyUtil.mask(key), ", result:", result, ",useTime :", cost);
            ReporterUtil.reportFaApiCalled(pkgName, result == 0, 5, cost);
            return result;
        }

        @Override
        public int updateConnectStatus(String pkgName, String key, DeviceState state) throws RemoteException {
            long startTime = System.currentTimeMillis();
            HwLog.info(TAG, "updateState, pkgName:", ParamVerifyUtil.mask(pkgName), ", key:", ParamVerifyUtil.mask(key), state);
            int result = doUpdateConnectStatus(pkgName, key, state);
            long cost = System.currentTimeMillis() - startTime;
            HwLog.info(TAG, "updateState, key:", ParamVerifyUtil.mask(key), ", result:", result, ", useTime:", cost);
            ReporterUtil.reportFaApiCalled(pkgName, result == 0, 4, cost);
            return result;
        }
    }
}
