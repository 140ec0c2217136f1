/*
 * Layout that hosts the device list. A HwRecyclerView driven by DeviceListAdapterImpl shows "my
 * devices" and "more devices", and a NoDeviceView takes its place for the empty, searching,
 * Wi-Fi/Bluetooth and login states. Package-private methods push device lists into the adapter,
 * switch the visible sub-view and reapply theming after a night-mode change. Item clicks come back
 * through the inner DeviceClickListener, which applies the single-transfer rules and hands the
 * selection to the DeviceListViewManager singleton.
 */
package com.huawei.controlcenter.devicelist.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.ToastUtil;
import com.huawei.controlcenter.devicelist.model.DeviceItem;
import com.huawei.controlcenter.devicelist.presenter.DeviceListViewManager;
import com.huawei.controlcenter.devicelist.view.list.DeviceItemDecoration;
import com.huawei.controlcenter.devicelist.view.list.DeviceListAdapterImpl;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.uikit.hwrecyclerview.widget.HwRecyclerView;

import java.util.List;

public class DevicesView extends ConstraintLayout {
    private static final String TAG = DevicesView.class.getSimpleName();

    private HwRecyclerView mRecyclerView;

    private DeviceItemDecoration mItemDecoration;

    private DeviceListAdapterImpl mDeviceListAdapter;

    private NoDeviceView mNoDeviceLayout;

    private Context mContext;

    private IDeviceClickedListener mDeviceClickedListener;

    private DeviceListViewState mCurrentShowState;

    /**
     * Transfer scene captured once at construction, with 2 treated as the multi scene by the click
     * listener. Later changes in the manager are not seen here.
     */
    private int mTransferScene;

    public DevicesView(Context context) {
        this(context, null);
    }

    public DevicesView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DevicesView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public DevicesView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;

        // The listener and the scene must exist before initWidgets, because the adapter is built
        // with both.
        mDeviceClickedListener = new DeviceClickListener();
        mTransferScene = DeviceListViewManager.getInstance().getTransferScene();

        // Inflation must come before initWidgets, since initWidgets finds the recycler and
        // empty-state views by id.
        ViewGroup.inflate(context, R.layout.device_list_devices, this);

        initWidgets();
    }

    private DeviceItemDecoration getItemDecoration() {
        // 系统列表主题资源
        ContextThemeWrapper listThemeWrapper = new ContextThemeWrapper(getContext(), 33947656);
        return new DeviceItemDecoration(listThemeWrapper, mDeviceListAdapter);
    }

    private void initWidgets() {
        mDeviceListAdapter = new DeviceListAdapterImpl(mContext, mTransferScene, mDeviceClickedListener);
        mRecyclerView = findViewById(R.id.recycle_list);
        mRecyclerView.setAdapter(mDeviceListAdapter);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter must already be set here, because the decoration is built around it.
        mItemDecoration = getItemDecoration();
        mRecyclerView.addItemDecoration(mItemDecoration);

        mNoDeviceLayout = findViewById(R.id.no_devices);
    }

    /**
     * Rebuilds themed pieces after a night-mode switch. Detaching and reattaching the same adapter
     * discards the existing item views so they are created again, and the decoration is replaced
     * with one built from a fresh theme wrapper.
     */
    void adapterNightMode() {
        RecyclerView.Adapter adapter = mRecyclerView.getAdapter();
        mRecyclerView.setAdapter(null);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.removeItemDecoration(mItemDecoration);
        mItemDecoration = getItemDecoration();
        mRecyclerView.addItemDecoration(mItemDecoration);
        mNoDeviceLayout.adapterNightMode();
    }

    boolean isMoreDevicesEmpty() {
        return mDeviceListAdapter.getMoreDevices().isEmpty();
    }

    boolean isMyDevicesEmpty() {
        return mDeviceListAdapter.getMyDevices().isEmpty();
    }

    void setMoreDevices(List<DeviceItem> moreDevices) {
        mDeviceListAdapter.setMoreDevices(moreDevices);
    }

    void setMyDevices(List<DeviceItem> normalDevices) {
        mDeviceListAdapter.setMyDevices(normalDevices);
    }

    void updateSubViewVisibility(DeviceListViewState viewState) {
        // Only repeated DEVICE_LIST requests are skipped. Empty-state values are always reapplied,
        // so NoDeviceView refreshes even when the state is unchanged.
        if (mCurrentShowState == viewState && viewState == DeviceListViewState.DEVICE_LIST) {
            return;
        }

        mCurrentShowState = viewState;

        switch (mCurrentShowState) {
            case DEVICE_LIST:
                mRecyclerView.setVisibility(VISIBLE);
                mNoDeviceLayout.setVisibility(GONE);
                break;
            case NOT_FOUND:
            case SEARCHING:
            case OPEN_WIFI_AND_BT:
            case LOGIN_ACCOUNT:
                mRecyclerView.setVisibility(GONE);
                mNoDeviceLayout.setVisibility(VISIBLE);
                mNoDeviceLayout.updateSubViewVisibility(viewState);
                break;
            default:
                break;
        }
    }

    private class DeviceClickListener implements IDeviceClickedListener {

        /**
         * 设备点击事件回调
         *
         */
        @Override
        public void onClick(DeviceItem deviceItem) {
            if (deviceItem == null) {
                HwLog.error(TAG, "DeviceClicked, deviceItem is null.");
                return;
            }

            final boolean isMultiScene = mTransferScene == 2;
            // Outside the multi scene, a click while the adapter reports a connection in progress
            // is rejected with a toast, and nothing is selected.
            if (!isMultiScene && mDeviceListAdapter.isConnecting()) {
                HwLog.info(TAG, "single transfer scene, is connecting.");
                ToastUtil.showContinueToast(7777);
                return;
            }

            // In the single scene, choosing a device that is neither CONTINUING nor
            // INTERRUPT_FAILED first stops every continuing device. Clicking one in those two
            // states goes straight to selectedDevice.
            if (!isMultiScene && deviceItem.getContinuityState() != ContinuityState.CONTINUING
                && deviceItem.getContinuityState() != ContinuityState.INTERRUPT_FAILED) {
                HwLog.info(TAG, "single transfer scene, stop all continued device");
                DeviceListViewManager.getInstance().stopContinuing(mDeviceListAdapter.getContinuingDevices());
            }
            DeviceListViewManager.getInstance().selectedDevice(deviceItem);
        }
    }
}
