/*
 * Backs a two-section device list: an optional my-devices section and an optional more-devices
 * section, each led by a title row only when it has entries. getItemCount, getItemViewType and
 * getDeviceItem all map flat positions with one layout. With N my devices, the title is at 0, the
 * devices at 1..N, the more-devices title at N+1 and the more devices after it. setMyDevices and
 * setMoreDevices replace the list contents and trigger a full refresh. The title and last-position
 * getters feed DeviceItemDecoration, and every holder gets applyTheme before it is bound.
 */
package com.huawei.controlcenter.devicelist.view.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.devicelist.model.DeviceItem;
import com.huawei.controlcenter.devicelist.view.IDeviceClickedListener;
import com.huawei.controlcenter.devicelist.view.base.IDeviceListAdapter;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.util.HwLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class DeviceListAdapterImpl extends RecyclerView.Adapter implements IDeviceListAdapter {
    private static final String TAG = "DeviceListAdapterImpl";
    /**
     * The view-type values only need to differ from each other, so that onCreateViewHolder can
     * tell title rows from device rows in each section.
     */
    private static final int MY_DEVICES_TITLE = 241;
    private static final int MY_DEVICES_LIST = 242;
    private static final int MORE_DEVICES_TITLE = 243;
    private static final int MORE_DEVICES_LIST = 244;
    /**
     * Returned by the position getters when a section is absent; it never equals a valid adapter
     * position.
     */
    private static final int NONE_POSITION = -1;
    private Context mContext;
    private final int mTransferScene;
    private DeviceViewHolder mCalculateHolder;
    /**
     * Both lists are final and are refilled in place by the setters, so the same list objects live
     * for the whole adapter.
     */
    private final List<DeviceItem> mMyDevices;
    private final List<DeviceItem> mMoreDevices;
    private IDeviceClickedListener mDeviceClickedListener;

    public DeviceListAdapterImpl(Context context, int transferScene,
        IDeviceClickedListener clickedListener) {
        mContext = context;
        this.mTransferScene = transferScene;
        this.mDeviceClickedListener = clickedListener;
        mMyDevices = new ArrayList<>();
        mMoreDevices = new ArrayList<>();
    }

    /**
     * Example with 2 my devices: position 1 maps to my[0], 2 to my[1], and 4 to more[0] (4 - 2 -
     * 2). The title positions 0 and 3 map to index -1, which yields empty. With no my devices,
     * position 1 maps to more[0].
     */
    private Optional<DeviceItem> getDeviceItem(int position) {
        int myDevicesSize = mMyDevices.size();
        if (myDevicesSize > 0) {
            if (position <= myDevicesSize) {
                return getItemByIndex(mMyDevices, position - 1);
            } else {
                return getItemByIndex(mMoreDevices, position - myDevicesSize - 2);
            }
        } else {
            return getItemByIndex(mMoreDevices, position - 1);
        }
    }

    private Optional<DeviceItem> getItemByIndex(List<DeviceItem> items, int index){
        // Negative or out-of-range indexes give empty instead of throwing, and a null element also
        // gives empty through ofNullable.
        if(items == null || items.size() <= index || index <  0){
            return Optional.empty();
        } else {
            return Optional.ofNullable(items.get(index));
        }
    }
    /**
     * 获取正在接续的设备列表, 包含我的设备和更多设备.
     *
     * @return 正在接续的设备列表
     */
    public List<DeviceItem> getContinuingDevices() {
        // Collects devices in CONTINUING or INTERRUPT_FAILED state, my devices first and then more
        // devices, each in list order.
        List<DeviceItem> continuingDevices = new ArrayList<>();
        for (DeviceItem deviceItem : mMyDevices) {
            if (deviceItem.getContinuityState() == ContinuityState.CONTINUING
                || deviceItem.getContinuityState() == ContinuityState.INTERRUPT_FAILED) {
                continuingDevices.add(deviceItem);
            }
        }
        for (DeviceItem deviceItem : mMoreDevices) {
            if (deviceItem.getContinuityState() == ContinuityState.CONTINUING
                || deviceItem.getContinuityState() == ContinuityState.INTERRUPT_FAILED) {
                continuingDevices.add(deviceItem);
            }
        }
        return continuingDevices;
    }

    @Override
    public int getItemCount() {
        // Example: 2 my devices and 3 more devices give (2+1) + (3+1) = 7 rows. Only 3 more
        // devices give 4 rows, and both lists empty give 0.
        int myDevicesSize = mMyDevices.size();
        if (myDevicesSize > 0) {
            // 需要处理一个我的设备标题
            myDevicesSize++;
        }
        int moreDevicesSize = mMoreDevices.size();
        if (moreDevicesSize > 0) {
            // 需要处理一个更多设备标题
            moreDevicesSize++;
        }
        return myDevicesSize + moreDevicesSize;
    }

    @Override
    public int getItemViewType(int position) {
        int myDevicesSize = mMyDevices.size();
        int moreDevicesSize = mMoreDevices.size();
        if (position <= getItemCount()) {
            if (myDevicesSize > 0) {
                // The more-devices title sits one past the last my-device row.
                int moreDevicesTitlePosition = myDevicesSize + 1;
                if (position == 0) {
                    return MY_DEVICES_TITLE;
                } else if (position <= myDevicesSize) {
                    return MY_DEVICES_LIST;
                } else if (position == moreDevicesTitlePosition) {
                    return MORE_DEVICES_TITLE;
                } else {
                    return MORE_DEVICES_LIST;
                }
            } else if (moreDevicesSize > 0) {
                if (position == 0) {
                    return MORE_DEVICES_TITLE;
                } else {
                    return MORE_DEVICES_LIST;
                }
            } else {
                // Both lists are empty, so no section rows exist and the default type from super
                // is used.
                return super.getItemViewType(position);
            }
        } else {
            return super.getItemViewType(position);
        }
    }

    /**
     * Returns the adapter's own list, so edits made through it change the rows without any notify
     * call.
     */
    public List<DeviceItem> getMoreDevices() {
        return mMoreDevices;
    }

    /**
     * 获取控制我的设备的最后一个位置
     *
     * @return int 最后一个位置
     */
    int getMyDeviceLastPosition() {
        // The my-devices rows occupy positions 1..N after the title at 0, so the last one is at N.
        // For example, 3 my devices put it at 3.
        if (mMyDevices.size() > 0) {
            return mMyDevices.size();
        } else {
            return NONE_POSITION;
        }
    }

    public List<DeviceItem> getMyDevices() {
        return mMyDevices;
    }

    /**
     * 获取控制我的设备的标题位置
     * @return int 当前标题位置
     */
    int getTrustedTitlePosition() {
        if (mMyDevices.size() > 0) {
            return 0;
        } else {
            return NONE_POSITION;
        }
    }

    /**
     * 获取控制其他设备的标题位置
     *
     * @return int 当前标题位置
     */
    int getUntrustedTitlePosition() {
        // The more-devices title follows the N my-devices rows and their title, at N+1. It moves
        // to 0 when the my section is empty.
        if (mMyDevices.size() > 0) {
            return mMyDevices.size() + 1;
        } else if (mMoreDevices.size() > 0) {
            return 0;
        } else {
            return NONE_POSITION;
        }
    }

    /**
     * 当前是否正在连接设备
     *
     * @return 当前是否正在连接设备
     */
    public boolean isConnecting() {
        // Returns true at the first CONNECTING device found in either list.
        for (DeviceItem deviceItem : mMyDevices) {
            if (deviceItem.getContinuityState() == ContinuityState.CONNECTING) {
                return true;
            }
        }
        for (DeviceItem deviceItem : mMoreDevices) {
            if (deviceItem.getContinuityState() == ContinuityState.CONNECTING) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder == null) {
            HwLog.error(TAG, "onBindViewHolder--->holder is null");
            return;
        }
        // The theme is reapplied on every bind, before the data, so recycled holders pick up the
        // current theme. DeviceViewHolder's status colours then override it.
        if (holder instanceof ThemeAware) {
            ((ThemeAware) holder).applyTheme();
        }
        if (holder instanceof DeviceViewHolder) {
            Optional<DeviceItem> deviceItem = getDeviceItem(position);
            if (deviceItem.isPresent()) {
                ((DeviceViewHolder) holder).bind(deviceItem.get());
            } else {
                HwLog.error(TAG,"item bean is null , position : ", position);
            }
        } else if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).bind(mMyDevices.isEmpty());
        } else {
            HwLog.error(TAG, "no holder matched " + holder);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both title types share one layout and are told apart by the boolean passed to
        // TitleViewHolder. Both device types share the device layout and the same holder setup.
        switch (viewType) {
            case MY_DEVICES_TITLE:
            case MORE_DEVICES_TITLE: {
                final View view = LayoutInflater.from(mContext)
                    .inflate(R.layout.device_list_device_title, parent, false);
                return new TitleViewHolder(view, viewType == MY_DEVICES_TITLE);
            }
            case MY_DEVICES_LIST:
            case MORE_DEVICES_LIST: {
                final View view = LayoutInflater.from(mContext)
                    .inflate(R.layout.layout_recycle_device_item, parent, false);
                if (mCalculateHolder == null) {
                    mCalculateHolder = new DeviceViewHolder(view, mTransferScene,
                        mDeviceClickedListener);
                }
                return new DeviceViewHolder(view, mTransferScene,
                    mDeviceClickedListener);
            }
            default:
                break;
        }
        return null;
    }

    @Override
    public void onWifiBtStateChanged() {

    }

    @Override
    public void refreshDeviceListView() {
        // Every row is rebound because a change in either list shifts the title and device
        // positions after it.
        notifyDataSetChanged();
    }

    @Override
    public void setMoreDevices(List<DeviceItem> items) {
        // The list is cleared first so that null or empty input empties the section. The refresh
        // then removes its title too.
        mMoreDevices.clear();
        if (items != null && !items.isEmpty()) {
            mMoreDevices.addAll(items);
        }
        refreshDeviceListView();
    }

    @Override
    public void setMyDevices(List<DeviceItem> items) {
        mMyDevices.clear();
        if (items != null && !items.isEmpty()) {
            mMyDevices.addAll(items);
        }
        refreshDeviceListView();
    }
}
