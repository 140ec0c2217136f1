/*
 * Keeps one process-wide binding to the remote device list service and forwards device-list
 * requests over it. bindService checks the context and that the service component is installed. If
 * already connected, it runs the given request at once; otherwise it stores the result callback,
 * queues the request and starts binding. onServiceConnected then installs the binder proxy,
 * reports SERVICE_CONNECTED and drains the queue. Each forwarding method validates its arguments
 * together with the package name captured at bind time, reads mService once, and turns a
 * RemoteException into ERR_REMOTE_EXCEPTION; disconnect paths report SERVICE_DISCONNECTED and
 * clear the proxy.
 */
package com.huawei.controlcenter.devicelist.connect;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.huawei.controlcenter.devicelist.IAuthCallback;
import com.huawei.controlcenter.devicelist.IConnectCallback;
import com.huawei.controlcenter.devicelist.IDeviceListService;
import com.huawei.controlcenter.devicelist.constants.RequestType;
import com.huawei.controlcenter.devicelist.constants.ResultCode;
import com.huawei.controlcenter.devicelist.model.DeviceFilter;
import com.huawei.controlcenter.devicelist.model.DeviceState;
import com.huawei.controlcenter.devicelist.util.ParamVerifyUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * service connector manager
 */
public class ServiceConnectorMgr implements ServiceConnection {

    private static final String TAG = "DL: ConnectorMgr";

    private static final String PKG_NAME = "com.huawei.controlcenter";

    private static final String SERVICE_NAME = "com.huawei.controlcenter.devicelist.service.DeviceListService";

    private static final String PARAM_CONTEXT = "context";

    /**
     * Created lazily by getInstance, so every caller in the process shares one connection state,
     * one callback and one pending queue.
     */
    private static ServiceConnectorMgr sInstance = null;

    /**
     * Binder proxy set by onServiceConnected and nulled on any disconnect or reset; the forwarding
     * methods return ERR_SERVICE_NOT_BIND while it is null.
     */
    private IDeviceListService mService;

    /**
     * Package name of the calling application, recorded only when bindService actually starts a
     * binding and cleared by reset; it is passed as the first argument of every remote call.
     */
    private String mPkgName;

    /**
     * Receives SERVICE_CONNECTED and SERVICE_DISCONNECTED results; bindService replaces it only
     * when given a non-null callback, and reset drops it.
     */
    private ResultCallback mCallback;

    /**
     * Guards mService and mCallback, so the connected check and the callback notifications see a
     * consistent pair.
     */
    private final Object mServiceInstanceLock = new Object();

    /**
     * Separate lock for the pending queue, so queuing a request does not wait on the service lock.
     */
    private final Object pendingRequestLock = new Object();

    /**
     * Set true only in onServiceConnected; isServiceConnected requires both this flag and a
     * non-null proxy.
     */
    private final AtomicBoolean mIsConnected = new AtomicBoolean(false);

    /**
     * Requests that arrived while not connected, run in insertion order and then cleared on the
     * next connection. A request queued before a bind that then fails stays here until a later
     * successful connection.
     */
    private final List<PendingRequest> mPendingRequestList = new ArrayList<PendingRequest>(1);

    private ServiceConnectorMgr() {
    }

    /**
     * Synchronized so that two threads making the first call cannot create two instances with
     * separate state.
     */
    public static synchronized ServiceConnectorMgr getInstance() {
        if (sInstance == null) {
            sInstance = new ServiceConnectorMgr();
        }
        return sInstance;
    }

    /**
     * getServiceInfo throws NameNotFoundException when no such service component is installed,
     * which is mapped to false and so to ERR_NOT_SUPPORT.
     */
    private boolean isServiceSupported(Context context) {
        PackageManager packageManager = context.getPackageManager();
        ComponentName componentName = new ComponentName(PKG_NAME, SERVICE_NAME);
        try {
            packageManager.getServiceInfo(componentName, 0);
            Log.d(TAG, "isServiceSupported: true.");
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "isServiceSupported, can not find getServiceInfo.");
            return false;
        }
    }

    /**
     * Context.bindService returns false when the system cannot bind, and throws SecurityException
     * when the caller may not bind; both give ERR_BIND_FAILED and leave mPkgName unchanged.
     */
    private int bindDeviceListService(Context context) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(PKG_NAME, SERVICE_NAME));

        try {
            // BIND_AUTO_CREATE starts the service if it is not running; the proxy arrives later
            // through onServiceConnected on this object.
            boolean success = context.bindService(intent, this, Context.BIND_AUTO_CREATE);
            Log.i(TAG, "bindFeatureAbilityService " + success);
            if (!success) {
                return ResultCode.ERR_BIND_FAILED;
            }
            mPkgName = context.getApplicationContext().getPackageName();
            Log.i(TAG, "bindFeatureAbilityService:" + mPkgName);
            return ResultCode.SUCCESS;
        } catch (SecurityException e) {
            Log.e(TAG, "bind device list service exception");
            return ResultCode.ERR_BIND_FAILED;
        }
    }

    /**
     * Notifies the callback before clearing it, under the same lock, so it hears the disconnect
     * once. After reset a new bindService call must supply the callback and package name again.
     */
    private void reset() {
        synchronized (mServiceInstanceLock) {
            ResultCallback callback = mCallback;
            if (callback != null) {
                callback.onResult(RequestType.SERVICE_DISCONNECTED, ResultCode.SUCCESS);
            }
            mIsConnected.set(false);
            mService = null;
            mPkgName = null;
            mCallback = null;
        }
    }

    /**
     * if service is valid
     *
     * @return true. service status
     */
    public boolean isServiceConnected() {
        synchronized (mServiceInstanceLock) {
            // Both conditions are checked under the lock, so a half-finished connect or disconnect
            // is not reported as connected.
            return mService != null && mIsConnected.get();
        }
    }

    /**
     * Bind DeviceListService
     *
     * @param context for context
     * @param callback for callback
     * @return 0:success, other -- value means fail
     */
    public int bindService(Context context, ResultCallback callback) {
        // Same as the three-argument form with no request to queue or run.
        return bindService(context, callback, null);
    }

    /**
     * Bind DeviceListService
     *
     * @param context for context
     * @param callback for callback
     * @param request for pending request
     * @return 0:success, other -- value means fail
     */
    public int bindService(Context context, ResultCallback callback, PendingRequest request) {
        Log.i(TAG, "bindService with pendingRequest start");
        if (!ParamVerifyUtil.isNotNull(context, PARAM_CONTEXT)) {
            return ResultCode.ERR_CONTEXT_NULL;
        }
        if (!isServiceSupported(context)) {
            return ResultCode.ERR_NOT_SUPPORT;
        }
        // When already bound, the request runs synchronously on the caller's thread, and the
        // stored callback is left unchanged.
        if (isServiceConnected()) {
            Log.i(TAG, "bindRemoteRegisterService is connected");
            if (request != null) {
                request.execute();
            }
            return ResultCode.SUCCESS;
        }
        // A null callback keeps whatever callback an earlier bind stored.
        if (callback != null) {
            synchronized (mServiceInstanceLock) {
                mCallback = callback;
            }
        }
        if (request != null) {
            synchronized (pendingRequestLock) {
                mPendingRequestList.add(request);
            }
        }
        // SUCCESS here means only that binding has started; the connection and queued requests
        // follow in onServiceConnected.
        return bindDeviceListService(context);
    }

    /**
     * Unbind DeviceListService
     *
     * @param context for context
     * @return result code
     */
    public int unbindService(Context context) {
        Log.i(TAG, "unbindService start.");
        if (context == null) {
            Log.e(TAG, "unbindService, context is null.");
            return ResultCode.ERR_CONTEXT_NULL;
        }
        try {
            // Unbinding a connection that is not bound throws IllegalArgumentException; it is
            // logged and ignored so reset still runs. Android does not call onServiceDisconnected
            // for an explicit unbind, so reset sends the SERVICE_DISCONNECTED result itself.
            context.unbindService(this);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "unbindService find a IllegalArgumentException." + e.getMessage());
        }
        reset();
        return ResultCode.SUCCESS;
    }

    /**
     * application authentication
     *
     * @param callback for callback
     * @return result code
     */
    public int authReq(IAuthCallback callback) {
        Log.i(TAG, "authReq, callback:" + callback);
        if (!ParamVerifyUtil.isValid(mPkgName, callback)) {
            return ResultCode.ERR_INVALID_PARAM;
        }
        // Reading the field once into a local means a disconnect that nulls mService after the
        // check cannot make the remote call fail on null.
        IDeviceListService service = mService;
        if (service == null) {
            Log.e(TAG, "authReq: service is not connected!");
            return ResultCode.ERR_SERVICE_NOT_BIND;
        }
        int authReqResult;
        try {
            // The returned code comes from the remote service as is; only a RemoteException is
            // replaced with a local code.
            authReqResult = service.authReq(mPkgName, callback);
        } catch (RemoteException e) {
            Log.w(TAG, "authReq find a remote exception!" + e.getMessage());
            authReqResult = ResultCode.ERR_REMOTE_EXCEPTION;
        }
        return authReqResult;
    }

    /**
     * Register
     *
     * @param transID for app tag
     * @param connectCallback for connect callback
     * @return result code
     */
    public int register(String transID, IConnectCallback connectCallback) {
        Log.i(TAG, "register, key:" + ParamVerifyUtil.mask(transID));
        if (!ParamVerifyUtil.isValid(mPkgName, transID, connectCallback)) {
            return ResultCode.ERR_INVALID_PARAM;
        }
        // Same single-read pattern as authReq, for the same reason.
        IDeviceListService service = mService;
        if (service == null) {
            Log.i(TAG, "register: service is not connected!");
            return ResultCode.ERR_SERVICE_NOT_BIND;
        }
        int registerResult;
        try {
            // transID is passed through unchanged; the log line above shows it only through
            // ParamVerifyUtil.mask.
            registerResult = service.register(mPkgName, transID, connectCallback);
        } catch (RemoteException e) {
            Log.e(TAG, "register find a remote exception!" + e.getMessage());
            registerResult = ResultCode.ERR_REMOTE_EXCEPTION;
        }
        return registerResult;
    }

    /**
     * Unregister
     *
     * @param transID for transID
     * @return result code
     */
    public int unregister(String transID) {
        Log.i(TAG, "unregister, key:" + ParamVerifyUtil.mask(transID));
        if (!ParamVerifyUtil.isValid(mPkgName, transID)) {
            return ResultCode.ERR_INVALID_PARAM;
        }
        IDeviceListService service = mService;
        if (service == null) {
            Log.i(TAG, "unregister: service is not connected!");
            return ResultCode.ERR_SERVICE_NOT_BIND;
        }
        int unregisterResult;
        try {
            unregisterResult = service.unregister(mPkgName, transID);
        } catch (RemoteException e) {
            Log.w(TAG, "unregister find a remote exception!" + e.getMessage());
            unregisterResult = ResultCode.ERR_REMOTE_EXCEPTION;
        }
        return unregisterResult;
    }

    /**
     * ShowDeviceList
     *
     * @param transID for app tag
     * @param filter for device list filter
     * @return result code
     */
    public int showDeviceList(String transID, DeviceFilter filter) {
        Log.i(TAG, "showDeviceList, " + filter + ", key:" + ParamVerifyUtil.mask(transID));
        if (!ParamVerifyUtil.isValid(mPkgName, transID, filter)) {
            return ResultCode.ERR_INVALID_PARAM;
        }
        IDeviceListService service = mService;
        if (service == null) {
            Log.e(TAG, "showDeviceList: service is not connected!");
            return ResultCode.ERR_SERVICE_NOT_BIND;
        }
        int showDeviceList;
        try {
            // The filter object is sent across the binder with the package name and transID.
            showDeviceList = service.showDeviceList(mPkgName, transID, filter);
        } catch (RemoteException e) {
            Log.w(TAG, "showDeviceList find a remote exception!" + e.getMessage());
            showDeviceList = ResultCode.ERR_REMOTE_EXCEPTION;
        }
        return showDeviceList;
    }

    /**
     * DismissDeviceList
     *
     * @param transID for app tag
     * @return result code
     */
    public int dismissDeviceList(String transID) {
        Log.i(TAG, "dismissDeviceList, key:" + ParamVerifyUtil.mask(transID));
        if (!ParamVerifyUtil.isValid(mPkgName, transID)) {
            return ResultCode.ERR_INVALID_PARAM;
        }
        IDeviceListService service = mService;
        if (service == null) {
            Log.e(TAG, "dismissDeviceList: service is not connected!");
            return ResultCode.ERR_SERVICE_NOT_BIND;
        }
        int dismiss;
        try {
            dismiss = service.dismissDeviceList(mPkgName, transID);
        } catch (RemoteException e) {
            Log.w(TAG, "dismissDeviceList find a remote exception!" + e.getMessage());
            dismiss = ResultCode.ERR_REMOTE_EXCEPTION;
        }
        return dismiss;
    }

    /**
     * updateConnectStatus
     *
     * @param transID for channel
     * @param state for deviceState
     * @return result code
     */
    public int updateConnectStatus(String transID, DeviceState state) {
        Log.i(TAG, "updateDeviceStatus, " + state + ", key: " + ParamVerifyUtil.mask(transID) + state);
        if (!ParamVerifyUtil.isValid(mPkgName, transID, state)) {
            return ResultCode.ERR_INVALID_PARAM;
        }
        IDeviceListService service = mService;
        if (service == null) {
            Log.i(TAG, "updateDeviceStatus: service is not connected!");
            return ResultCode.ERR_SERVICE_NOT_BIND;
        }
        int updateDeviceStatus;
        try {
            // The log tag says updateDeviceStatus, but the remote method called is
            // updateConnectStatus.
            updateDeviceStatus = service.updateConnectStatus(mPkgName, transID, state);
        } catch (RemoteException e) {
            Log.w(TAG, "updateDeviceStatus find a remote exception!" + e.getMessage());
            updateDeviceStatus = ResultCode.ERR_REMOTE_EXCEPTION;
        }
        return updateDeviceStatus;
    }

    /**
     * The binding will not recover after this, so everything is reset, including the package name
     * and callback.
     */
    @Override
    public void onBindingDied(ComponentName name) {
        Log.i(TAG, "onBindingDied: component = " + name);
        reset();
    }

    /**
     * Called when the service's onBind returned null; no proxy can exist, so the state is reset as
     * for a dead binding.
     */
    @Override
    public void onNullBinding(ComponentName name) {
        Log.i(TAG, "onNullBinding: component = " + name);
        reset();
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder service) {
        Log.i(TAG, "onServiceConnected: component = " + componentName);
        // With no binder the state is left untouched and queued requests stay queued.
        if (service == null) {
            Log.i(TAG, "in onServiceConnected IBinder is null");
            return;
        }
        synchronized (mServiceInstanceLock) {
            // asInterface wraps the binder in a proxy, or returns the local implementation when
            // the service lives in the same process.
            mService = IDeviceListService.Stub.asInterface(service);
            mIsConnected.set(true);
            if (mCallback != null) {
                mCallback.onResult(RequestType.SERVICE_CONNECTED, ResultCode.SUCCESS);
            }
        }
        // The queue is drained only after mService and the connected flag are set, so a queued
        // request that calls a forwarding method finds the service bound.
        synchronized (pendingRequestLock) {
            for (PendingRequest request : mPendingRequestList) {
                request.execute();
            }
            mPendingRequestList.clear();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        Log.i(TAG, "onServiceDisconnected: component = " + componentName);
        // Unlike reset, the package name and callback are kept, so the binding is usable again
        // once the service reconnects.
        synchronized (mServiceInstanceLock) {
            if (mCallback != null) {
                mCallback.onResult(RequestType.SERVICE_DISCONNECTED, ResultCode.SUCCESS);
            }
            mIsConnected.set(false);
            mService = null;
        }
    }
}
