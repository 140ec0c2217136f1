/*
 * Bound service whose binder receives remote views pushed by other processes for a device. Each
 * view is cached in the MultiBusinessUtils singleton under its device id, then an add, update or
 * remove action runs according to the type code. All callbacks are serialized on one static lock.
 */
package com.huawei.controlcenter.continuity.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.RemoteViews;

import remote.view.callback.IRemoteViewCallback;

import com.huawei.controlcenter.continuity.utils.MultiBusinessUtils;
import com.huawei.controlcenter.model.MultiBusinessRemoteViewInfo;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.StringUtils;

/**
 * multi business service
 */
public class MultiBusinessService extends Service {
    private static final String TAG = MultiBusinessService.class.getSimpleName();

    private static final int ADD_REMOTE_VIEW = 0;

    private static final int UPDATE_REMOTE_VIEW = 1;

    private static final int REMOVE_REMOTE_VIEW = 2;

    /**
     * Static, so every binder returned from onBind synchronizes on the same object and callbacks
     * from different clients never overlap.
     */
    private static final Object LOCK = new Object();

    @Override
    public IBinder onBind(Intent intent) {
        // A new stub is returned on each bind; the shared state lives in MultiBusinessUtils, not
        // in the binder.
        return new MultiBusinessBinder();
    }

    private static class MultiBusinessBinder extends IRemoteViewCallback.Stub {
        @Override
        public void executeCallBack(int type, String deviceId, String deviceType, RemoteViews remoteView)
                throws RemoteException {
            synchronized (LOCK) {
                // A null remote view is ignored whatever the type.
                if (remoteView != null) {
                    HwLog.info(TAG, "executeCallBack remoteView callBack success "
                        + "deviceId = " + StringUtils.mask(deviceId) + " deviceType = " + deviceType
                        + " remoteView = " + remoteView + " updateType = " + type);
                    // The view is stored for the device id before the type is checked, so it is
                    // cached even for remove and for unrecognized types.
                    MultiBusinessUtils.getInstance().putRemoteView(deviceId,
                        new MultiBusinessRemoteViewInfo(deviceId, deviceType, remoteView));
                    // Type codes: 0 adds, 1 updates, 2 removes; any other value is only logged
                    // after the cache write.
                    if (type == ADD_REMOTE_VIEW) {
                        HwLog.info(TAG, "executeCallBack cache remote view");
                        MultiBusinessUtils.getInstance().remoteViewCallBack(deviceId);
                    } else if (type == UPDATE_REMOTE_VIEW) {
                        MultiBusinessUtils.getInstance().updateRemoteView(deviceId);
                    } else if (type == REMOVE_REMOTE_VIEW) {
                        MultiBusinessUtils.getInstance().removeCurrentRemoteView(deviceId);
                    } else {
                        HwLog.info(TAG, "executeCallBack not support type");
                    }
                }
            }
        }
    }
}
