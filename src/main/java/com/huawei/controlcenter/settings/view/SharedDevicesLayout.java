/*
 * Shows nearby shared devices as a subhead list card fed by the FromDsDeviceService singleton. On
 * attach it registers a Wi-Fi and Bluetooth state receiver. Then, on a pool thread, it starts the
 * service, subscribes mCallback and loads the current items. Every list goes through
 * updateListData, which posts the adapter update to the UI thread and recomputes visibility, and
 * radio state changes also recompute visibility. On detach it unregisters the receiver and, on a
 * pool thread, unsubscribes and destroys the service.
 */
package com.huawei.controlcenter.settings.view;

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

public class SharedDevicesLayout extends BaseSubHeadListLayout {
    private static final String TAG = "ST:SharedDevicesLayout";

    private boolean isRegisterWifiReceiver = false;

    /**
     * Only SHARED_DEVICE updates reach the list; other item types are ignored. Going through
     * updateListData keeps the adapter change on the UI thread whichever thread calls this.
     */
    private IItemChangedCallback mCallback = new IItemChangedCallback() {
        @Override
        public void notifyChanged(ItemType type, List<BaseItem> baseItems) {
            if (type == ItemType.SHARED_DEVICE) {
                HwLog.info(TAG, "notifyChanged size " + baseItems.size());
                updateListData(baseItems);
            }
        }
    };

    /**
     * Calls isSupport only for its side effect of recomputing the card's visibility after any
     * Bluetooth or Wi-Fi state change; the returned value is unused.
     */
    private BroadcastReceiver mWifiBtReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            HwLog.info(TAG, "mWifiBtReceiver onReceive");
            isSupport();
        }
    };

    @Override
    public int getTitleResId() {
        return R.string.super_terminal_settings_nearby_devices;
    }


    public SharedDevicesLayout(Context context) {
        super(context);
    }

    /**
     * Runs on a pool thread from init. The service is initialised and the callback registered
     * under TAG before the current shared items are read once and shown.
     */
    private void loadSharedDevices() {
        FromDsDeviceService.getInstance().init();
        FromDsDeviceService.getInstance().register(TAG, mCallback);

        List<BaseItem> list = FromDsDeviceService.getInstance().getSharedBaseItems();
        updateListData(list);
    }



    /**
     * The flag allows one registration at a time. If registerReceiver throws, the flag stays
     * false, so the matching unregister does nothing.
     */
    private void registerBroadcastReceiver() {
        if (isRegisterWifiReceiver) {
            return;
        }

        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED);
            intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            getContext().registerReceiver(mWifiBtReceiver, intentFilter);
            isRegisterWifiReceiver = true;
            HwLog.info(TAG, "registerBroadcastReceiver");
        } catch (IllegalArgumentException e) {
            HwLog.error(TAG, "register wifi and bt receiver failed");
        }

    }

    /**
     * Skipped unless registration succeeded, since unregistering a receiver the platform does not
     * hold throws IllegalArgumentException.
     */
    private void unregisterBroadcastReceiver() {
        if (!isRegisterWifiReceiver) {
            return;
        }
        try {
            getContext().unregisterReceiver(mWifiBtReceiver);
            isRegisterWifiReceiver = false;
            HwLog.info(TAG, "unregisterBroadcastReceiver");
        } catch (IllegalArgumentException e) {
            HwLog.error(TAG, "unregister keyguard receiver failed");
        }
    }

    @Override
    public RecyclerView.Adapter<RecyclerView.ViewHolder> getChildAdapter() {
        return new ItemAdapter(getContext(), ItemType.SHARED_DEVICE);
    }

    @Override
    protected void init() {
        super.init();
        HwLog.info(TAG, "init");
        registerBroadcastReceiver();
        ThreadPoolManager.getInstance().executeRunnable(() -> loadSharedDevices());
    }

    @Override
    protected boolean isDisplayModeEnable() {
        return !DisplayModeUtil.disableNearByDevice();
    }

    @Override
    protected boolean isSystemStatusReady() {
        return SystemStatUtil.getGlobalSysStage().equals(SystemStatus.ALL_READY);
    }

    @Override
    protected boolean isTitleLayoutVisible() {
        // The title row shows only while the service reports none of its own items
        // (getMyBaseItems, not the shared list). With one or more, the title is hidden and a top
        // margin view shows instead.
        return FromDsDeviceService.getInstance().getMyBaseItems().size() <= 0;
    }

    @Override
    protected void unInit() {
        super.unInit();
        HwLog.info(TAG, "unInit");
        unregisterBroadcastReceiver();
        // Unregistering by TAG comes before destroy, and both run after the receiver has already
        // been removed.
        ThreadPoolManager.getInstance().executeRunnable(() -> {
            FromDsDeviceService.getInstance().unregister(TAG);
            FromDsDeviceService.getInstance().destroy();
        });
    }

    public SharedDevicesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SharedDevicesLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


}
