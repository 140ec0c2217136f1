/*
 * Lists nearby devices under a titled header, with rows from an ItemAdapter for MY_DEVICE items.
 * init registers a Wi-Fi and Bluetooth state receiver and, on a pool thread, starts the device
 * service, subscribes mCallback and loads the current items. unInit unregisters the receiver and,
 * again on the pool thread, unsubscribes and destroys the service. Changes for MY_DEVICE reach
 * updateListData through mCallback, and each Wi-Fi or Bluetooth state change calls isSupport.
 */
package com.huawei.controlcenter.settings.view;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.model.SystemStatus;
import com.huawei.controlcenter.base.utils.SystemStatUtil;
import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.model.BaseItem;
import com.huawei.controlcenter.model.ItemType;
import com.huawei.controlcenter.settings.presenter.FromDsDeviceService;
import com.huawei.controlcenter.settings.presenter.IItemChangedCallback;
import com.huawei.controlcenter.settings.view.base.BaseSubHeadListLayout;
import com.huawei.controlcenter.settings.view.recycleview.ItemAdapter;
import com.huawei.controlcenter.util.DisplayModeUtil;
import com.huawei.controlcenter.util.HwLog;

import java.util.List;

/**
 * 我的设备 title + list
 *
 */
public class MyDevicesLayout extends BaseSubHeadListLayout {
    private static final String TAG = "ST:MyDevicesLayout";

    /**
     * Prevents registering or unregistering the receiver twice. It becomes true only after the
     * register call succeeds.
     */
    private boolean isRegisterWifiReceiver = false;

    /**
     * The service callback carries items for several types. Only MY_DEVICE updates the list; other
     * types are ignored.
     */
    private IItemChangedCallback mCallback = new IItemChangedCallback() {
        @Override
        public void notifyChanged(ItemType itemType, List<BaseItem> data) {
            if (itemType == ItemType.MY_DEVICE) {
                HwLog.info(TAG, "notifyChanged size " + data.size());
                updateListData(data);
            }
        }
    };

    public MyDevicesLayout(Context context) {
        super(context);
    }

    public MyDevicesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyDevicesLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getTitleResId() {
        return R.string.super_terminal_settings_nearby_devices;
    }

    @Override
    protected boolean isTitleLayoutVisible() {
        return true;
    }

    @Override
    protected RecyclerView.Adapter<RecyclerView.ViewHolder> getChildAdapter() {
        return new ItemAdapter(getContext(), ItemType.MY_DEVICE);
    }

    @Override
    protected boolean isSystemStatusReady() {
        // Ready only when the global system stage equals ALL_READY.
        return SystemStatUtil.getGlobalSysStage().equals(SystemStatus.ALL_READY);
    }

    @Override
    protected boolean isDisplayModeEnable() {
        // Enabled unless nearby devices are disabled for the current display mode.
        return !DisplayModeUtil.disableNearByDevice();
    }

    @Override
    protected void init() {
        super.init();
        HwLog.info(TAG, "init");
        registerBroadcastReceiver();
        // The receiver is registered on the calling thread, while service start-up, subscription
        // and the first load go to the pool.
        ThreadPoolManager.getInstance().executeRunnable(() -> loadDevicesFromService());
    }

    @Override
    protected void unInit() {
        super.unInit();
        HwLog.info(TAG, "unInit");
        unregisterBroadcastReceiver();
        // Unsubscribes this layout's callback by TAG before destroying the service, all on a pool
        // thread.
        ThreadPoolManager.getInstance().executeRunnable(() -> {
            FromDsDeviceService.getInstance().unregister(TAG);
            FromDsDeviceService.getInstance().destroy();
        });
    }

    private void loadDevicesFromService() {
        FromDsDeviceService.getInstance().init();
        FromDsDeviceService.getInstance().register(TAG, mCallback);
        // Loads the items the service already holds, so the list is filled even if no change is
        // reported after registering.
        updateListData(FromDsDeviceService.getInstance().getMyBaseItems());
    }

    private void registerBroadcastReceiver() {
        if (isRegisterWifiReceiver) {
            return;
        }

        // A failed registration is logged and leaves the flag false, so a later init tries again.
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            getContext().registerReceiver(mWifiBtReceiver, intentFilter);
            isRegisterWifiReceiver = true;
            HwLog.info(TAG, "registerBroadcastReceiver");
        } catch (IllegalArgumentException e) {
            HwLog.error(TAG, "register wifi and bt receiver failed");
        }
    }

    private void unregisterBroadcastReceiver() {
        if (!isRegisterWifiReceiver) {
            return;
        }
        // On failure the flag stays true, so a later unInit tries to unregister again.
        try {
            getContext().unregisterReceiver(mWifiBtReceiver);
            isRegisterWifiReceiver = false;
            HwLog.info(TAG, "unregisterBroadcastReceiver");
        } catch (IllegalArgumentException e) {
            HwLog.error(TAG, "unregister keyguard receiver failed");
        }
    }

    private BroadcastReceiver mWifiBtReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            HwLog.info(TAG, "mWifiBtReceiver onReceive");
            // Re-runs isSupport on each Wi-Fi or Bluetooth state change; its return value is not
            // used.
            isSupport();
        }
    };
}
