/*
 * Shows a horizontally scrolling strip of device items and keeps their order, size and enabled
 * state in step with two inputs: device lists and per-service-type task lists. deviceListUpdate
 * compares the incoming list with mOrderedDevices, and then refreshes, moves, inflates or removes
 * item views so that child i of mContentLayout always belongs to mOrderedDevices.get(i). After
 * that, onItemViewChanged sizes the items from the device count. onDeviceStateChange decides
 * whether other items should be greyed, resets devices that dropped out, and caches each device's
 * task, package name and transfer flag. Items inflated later read those caches, and item views
 * write state back through the DevicesLinkage callbacks. onFinishInflate must run before any of
 * this, because it looks up mContentLayout and installs the add/remove animations.
 */
package com.huawei.controlcenter.plugincard.view;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import android.animation.LayoutTransition;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import huawei.android.widget.columnsystem.HwColumnSystem;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.OldSceneUtil;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.model.ContinuityTask;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.model.DeviceType;
import com.huawei.controlcenter.plugincard.animation.ContentDeviceAppearAnimator;
import com.huawei.controlcenter.plugincard.animation.ContentDeviceDisappearAnimator;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.AppInfoUtil;
import com.huawei.controlcenter.util.CollectionUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.ReporterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Implements DevicesLinkage so each item view can store its state in mDevicesStateMap and enable
 * or disable its sibling items.
 */
public class ContentDevicesListView extends HorizontalScrollView implements ContentDeviceItemView.DevicesLinkage {

    /**
     * Maximum alpha for an item that can be used and supports continuity.
     */
    private static final float ANIMATOR_ALPHA_TRANSPARENT_NO = 1f;

    /**
     * Maximum alpha for an item that is greyed out because another device is connecting, or whose
     * device does not support continuity.
     */
    private static final float ANIMATOR_ALPHA_TRANSPARENT_60 = 0.6f;

    private static final String TAG = "DevicesListView";

    // 最大单次连接设备数
    private static final int MAX_ONCE_CONNECTING_DEVICE = 1;

    /**
     * Divisor that splits the spare width evenly between the two sides of a single centred item.
     */
    private static final int HALF_DIVIDE = 2;

    /**
     * Number of items visible at once when the list overflows. With 4.5, start margin + 4.5 item
     * widths + 4 gaps fill the card, so four items show in full and half of the fifth is visible.
     */
    private static final float DEVICE_SHOW_MAX_SIZE = 4.5f;

    /**
     * Alternative visible-item count chosen by OldSceneUtil in calculateItemWidth.
     */
    private static final float DEVICE_SHOW_MAX_SIZE_OLD = 3.5f;

    /**
     * Column count used for the width of a lone item on phones.
     */
    private static final int ITEM_COLUMN_NUM = 3;

    /**
     * Column count used for the width of a lone item in pad mode.
     */
    private static final int ITEM_COLUMN_NUM_PAD = 4;

    /**
     * Horizontal overscroll in pixels, allowed only when the content is wider than this view.
     */
    private static final int OVER_SCROLL_DISTANCE = 150;

    /**
     * Returned by getDeviceIndex for a null device.
     */
    private static final int INVALID_INDEX = -1;

    /**
     * Minimum raw-X distance in pixels between down and up before a gesture counts as a horizontal
     * slide.
     */
    private static final float MIN_MOVE_LENGTH = 10.0f;

    /**
     * Start delay in milliseconds for the appearing animation.
     */
    private static final int APPEAR_DELAY = 116;

    /**
     * Duration in milliseconds of the disappearing animation.
     */
    private static final long DISAPPEARING_DURATION_TIME = 250;

    /**
     * Delay in milliseconds before the applied container margins are logged.
     */
    private static final long DELAY_MILLIS = 100;

    private LayoutInflater mInflater;

    /**
     * Child at index i shows mOrderedDevices.get(i). Every index-based lookup in this class
     * depends on that alignment.
     */
    private LinearLayout mContentLayout;

    /**
     * Devices currently shown, in display order. Replaced by the incoming list at the end of each
     * deviceListProc.
     */
    private List<Device> mOrderedDevices = new ArrayList<>();

    /**
     * Last known task per device for both service types. Distributed and non-distributed entries
     * are replaced separately by their own update path.
     */
    private Map<Device, ContinuityTask> mDevicesStateMap = new HashMap<>();

    /**
     * 维护最新收到的设备及应用包名信息（每次接口调用都会刷新一遍）。
     */
    private Map<Device, String> mDevicesPkgMap = new HashMap<>();

    /**
     * Devices whose latest continuity task is an app transfer. addDevice reads this so newly
     * inflated items show the transfer flag.
     */
    private List<Device> mTransferringDevices = new ArrayList<>();

    /**
     * Devices from the latest list whose cached state is CONNECTING or PREPARING. While it is
     * non-empty, every other item is greyed out.
     */
    private Set<Device> mConnectingDeviceSet = new HashSet<>();

    /**
     * Width seen at the last layout pass. onLayout compares against it to decide whether to
     * re-size the items.
     */
    private int mWidth;

    /**
     * Raw X of the last ACTION_DOWN, compared at ACTION_UP/CANCEL.
     */
    private float mActionDownRawX;

    /**
     * Raw X of the last ACTION_UP or ACTION_CANCEL.
     */
    private float mActionUpRawX;

    /**
     * mContentLayout is assigned only in onFinishInflate, not in any constructor.
     */
    public ContentDevicesListView(Context context) {
        super(context);
        mInflater = LayoutInflater.from(context);
    }

    public ContentDevicesListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInflater = LayoutInflater.from(context);
    }

    public ContentDevicesListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mInflater = LayoutInflater.from(context);
    }

    /**
     * 根据新的设备列表刷新设备视图
     *
     * @param devicesList 新的设备列表
     */
    public void deviceListUpdate(List<Device> devicesList) {
        // An empty incoming list either changes nothing, when the strip is already empty, or
        // clears every item view. The diff and the layout pass are skipped in both cases.
        if (devicesList.isEmpty()) {
            if (isEmpty()) {
                HwLog.info(TAG, "empty list not chg");
                return;
            }
            clearDevices();
            return;
        }

        HwLog.info(TAG, "list update", devicesList);
        // Must run before the diff, because refreshDevice and addDevice call
        // setAlphaByUpdateDevice, which reads mConnectingDeviceSet to choose greyed or normal
        // alpha.
        connDeviceSetInList(devicesList);

        deviceListProc(devicesList);

        // Widths and margins depend on the final item count, so they are recomputed only after the
        // diff has finished.
        onItemViewChanged();
    }

    /**
     * deviceListProc
     *
     * @param devicesList
     */
    private void deviceListProc(List<Device> devicesList) {
        // Walks the old order with i. An old device still at the same index is refreshed; one
        // missing from the new list is removed; one found later in the new list has every new
        // device before it moved in or inflated. Example: old [A,B,C], new [B,D,C]. A is removed,
        // B matches at 0, then C is found at 2, so D is inflated at 1 and i jumps past C.
        HwLog.info(TAG, "list old" + mOrderedDevices + "new" + devicesList);

        int startIndex = 0;
        int i;
        for (i = 0; i < mOrderedDevices.size(); i++) {
            // 判断新的device集合中, 是否有老的设备.
            int newIndex = devicesList.indexOf(mOrderedDevices.get(i));

            if (newIndex == i) {
                //老设备更新
                refreshDevice(newIndex, devicesList.get(newIndex));
                // 不变化, 啥都不用做.
            } else if (newIndex < 0) {
                // 是一个灭屏或者断开的设备, 进行对应动画处理.
                removeDevice(i, mOrderedDevices.get(i));
                // removeDevice shrank mOrderedDevices, so the next old device now sits at i.
                // Stepping back makes the loop's i++ land on it again.
                i--;
            } else {
                // index变化, 需要处理的有三种:
                //  1). 断开连接
                //  2). 有设备插入
                //  3). 已有设备重新点亮
                refreshDevice(i, devicesList.get(newIndex));
                // The matched device's view is still at i here. Each insertion before it shifts it
                // one place right, and startIndex follows it.
                startIndex = i;
                // Each new device before the matched position either has its view moved here from
                // its old slot, or is inflated as a new view.
                for (int indexForAdded = i; indexForAdded < newIndex; indexForAdded++) {
                    // 将新的设备集合与旧的设备集合进行比较, 遍历新的设备队列, 如果老的设备队列中有, 则先进行移除, 然后再添加
                    // 此时如果新的设备队列和老的设备队列中都没有, 则说明是新设备, 对应增加新设备.
                    // [查找]3). 获取一个新设备
                    Device newDevice = devicesList.get(indexForAdded);
                    // [查找] 1). 获取新设备在旧设备中的index, 在新设备list上的index和在旧的设备list上的index一一比对, 找到断开设备.
                    int oldIndex = mOrderedDevices.indexOf(newDevice);

                    if (oldIndex < 0) {
                        // [删除]
                        // 在断开设备中没有找到对应的设备.
                        // 此时应该是一个新的设备, 进行动画的处理
                        // [添加] 5).在新设备中, 遍历到新/老设备拼接的位置了, 但是没有找到对应的设备, 在新的list index == oldIndex的位置进行添加
                        addDevice(indexForAdded, newDevice);
                        // The inflated view pushed the matched device one slot to the right.
                        startIndex++;
                    } else {
                        // The device already has a view further on: that view is moved to this
                        // slot and refreshed, so the device keeps its state.
                        View movedView = mContentLayout.getChildAt(oldIndex);
                        // List and layout are updated together so the index alignment holds while
                        // the view changes position.
                        mOrderedDevices.remove(oldIndex);
                        mContentLayout.removeView(movedView);
                        mOrderedDevices.add(indexForAdded, newDevice);
                        mContentLayout.addView(movedView, indexForAdded);
                        refreshDevice(indexForAdded, newDevice);
                        // The moved view took a slot before the matched device, which shifts it
                        // right by one.
                        startIndex++;
                    }
                }

                // Points i at the matched device's new position. The loop's i++ then steps past
                // it, because it was already refreshed.
                i = startIndex;
            }
        }

        // Every new-list position at or after i has no old counterpart left, so those devices are
        // appended in order.
        int count = devicesList.size();
        // 剩余的都是新的设备, 对应增加
        for (; i < count; i++) {
            addDevice(i, devicesList.get(i));
        }

        // The list now holds the incoming Device objects in the incoming order, which later
        // equality lookups and indexOf calls use.
        mOrderedDevices.clear();
        mOrderedDevices.addAll(devicesList);
    }

    /**
     * addDevice
     *
     * @param idx
     * @param device
     */
    private void addDevice(int idx, Device device) {
        // Builds one item for device and inserts it at idx into both mOrderedDevices and
        // mContentLayout. Cached transfer flag, app icon/name, task state and alpha are applied
        // first.
        HwLog.debug(TAG, "add device:", device, " at: ", idx);
        // A null device is skipped, leaving list and layout unchanged.
        if (device == null) {
            HwLog.warn(TAG, "add device is null");
            return;
        }

        // Inflated without attaching, so it gets layout params from mContentLayout but can be
        // added later at the exact index.
        View view = mInflater.inflate(R.layout.layout_collaboration_device, mContentLayout, false);
        if (!(view instanceof ContentDeviceItemView)) {
            HwLog.error(TAG, "add device fail.");
            return;
        }
        ContentDeviceItemView deviceItemView = (ContentDeviceItemView) view;

        deviceItemView.setDevice(device);
        deviceItemView.setDevicesLinkage(this);

        if (mTransferringDevices.contains(device)) {
            deviceItemView.setAppTransferTask(true);
        }

        // The package cache is filled only by the latest continuity task list, so only devices
        // with a non-empty package name get an icon and app name here.
        if (mDevicesPkgMap.containsKey(device)) {
            // 重新设置缓存的应用图标和应用名
            Drawable smallIcon = AppInfoUtil.getAppIcon(AppContextUtil.getContext(), mDevicesPkgMap.get(device));
            String appName = AppInfoUtil.getAppName(AppContextUtil.getContext(), mDevicesPkgMap.get(device));
            HwLog.debug(TAG, "cached pkg:", mDevicesPkgMap.get(device), "icon", smallIcon != null, "appName", appName);
            deviceItemView.configDeviceSmallIcon(smallIcon);
            deviceItemView.configTransferAppName(appName);
        }

        // Falls back to a DEFAULT task when the device has no cached state.
        ContinuityTask continuityTask = getTaskFromCache(device);
        HwLog.debug(TAG, "cached state", continuityTask.getStatus());
        // A connecting or preparing newcomer disables the items already shown. It is not inserted
        // yet, so updateLinkage touches only its existing siblings.
        if (continuityTask.getStatus() == ContinuityState.CONNECTING
            || continuityTask.getStatus() == ContinuityState.PREPARING) {
            updateLinkage(device, false);
        }

        deviceItemView.updateStateByTask(continuityTask);

        setAlphaByUpdateDevice(deviceItemView);
        // Same index in both containers so the alignment between list and layout is kept.
        mOrderedDevices.add(idx, device);
        HwLog.debug(TAG, "mContentLayout add view");
        mContentLayout.addView(deviceItemView, idx);
    }

    /**
     * Splits the card width among the items. Example with card 1000, start and last 24, gap 12:
     * three devices give (1000-(48+24))/3 ≈ 309.3; six devices with 4.5 visible give
     * (1000-(24+4*12))/4.5 ≈ 206.2. Zero devices return 0 and avoid dividing by zero.
     */
    private float calculateItemWidth(int deviceCount, float startMargin, float lastMargin, float itemMargin) {
        if (deviceCount == DeviceCount.NO_DEVICE.getValue()) {
            return 0;
        }
        float itemWidth;
        float showMaxSize = OldSceneUtil.getOldSceneValue(getContext(), DEVICE_SHOW_MAX_SIZE, DEVICE_SHOW_MAX_SIZE, DEVICE_SHOW_MAX_SIZE_OLD, DEVICE_SHOW_MAX_SIZE_OLD);
        // Compares the int count with a fractional limit, so with 4.5 the value 5 overflows while
        // 4 still fits.
        if (deviceCount > showMaxSize) {
            // The cast truncates 4.5 to 4 gaps, and no end margin is counted because the list
            // scrolls past it.
            itemWidth = (getCardWidth() - (startMargin + ((int) showMaxSize * itemMargin))) / showMaxSize;
        } else {
            itemWidth = (getCardWidth() - (startMargin + lastMargin + (deviceCount - 1) * itemMargin)) / deviceCount;
        }
        return itemWidth;
    }

    /**
     * Only CONNECT_FAILED and INTERRUPT_FAILED are reset to DEFAULT, so a device shown again does
     * not come back in a failed state. An existing cached task is changed in place; otherwise a
     * DEFAULT task is stored.
     */
    private void clearStateToDefault(Device device, ContinuityState continuityState) {
        if (continuityState == ContinuityState.CONNECT_FAILED || continuityState == ContinuityState.INTERRUPT_FAILED) {
            // 连接失败或者接续失败，移出的时候，重置状态
            HwLog.debug(TAG, "reset stat", device);
            if (mDevicesStateMap.containsKey(device)) {
                mDevicesStateMap.get(device).setStatus(ContinuityState.DEFAULT);
            } else {
                mDevicesStateMap.put(device, new ContinuityTask(device, ContinuityState.DEFAULT));
            }
        }
    }

    /**
     * Rebuilds the connecting set from cached state, considering only the devices in the incoming
     * list.
     */
    private void connDeviceSetInList(List<Device> deviceList) {
        mConnectingDeviceSet.clear();
        int deviceCount = deviceList.size();
        for (int i = 0; i < deviceCount; i++) {
            ContinuityTask continuityTask = getTaskFromCache(deviceList.get(i));
            ContinuityState continuityState = continuityTask.getStatus();
            if (continuityState == ContinuityState.CONNECTING
                || continuityState == ContinuityState.PREPARING) {
                mConnectingDeviceSet.add(deviceList.get(i));
            }
        }
    }

    /**
     * Decides whether items other than a connecting device may be used. It returns without changes
     * if a device of the other service type is connecting or preparing, if more than one incoming
     * task is CONNECTING, or if a cached device outside the list is PREPARING. It reads the cache
     * before this call's tasks are stored.
     */
    private void controlEnabledByContinueList(List<ContinuityTask> continuityList, List<Device> continuityDevices, int serviceType) {
        for (Map.Entry<Device, ContinuityTask> entry : mDevicesStateMap.entrySet()) {
            ContinuityState continuityState = ContinuityState.DEFAULT;
            if (entry.getValue() != null) {
                continuityState = entry.getValue().getStatus();
            }

            //其他类型有连接的卡片的训练中，则不变灰
            if ((continuityState == ContinuityState.CONNECTING || continuityState == ContinuityState.PREPARING)
                && isDiffType(entry.getKey(), serviceType)) {
                HwLog.debug(TAG, "other type exist connecting or preparing");
                return;
            }
        }
        int connectingCnt = 0;
        boolean isOtherDevicesActive = true;
        Device connectingDevice = null;

        // If several tasks are CONNECTING, the last one is kept, but the count check below stops
        // processing in that case anyway.
        for (ContinuityTask taskInfo : continuityList) {
            if (taskInfo.getStatus() == ContinuityState.CONNECTING) {
                connectingDevice = taskInfo.getTargetDevice();
                connectingCnt++;
            }
        }

        if (connectingCnt > MAX_ONCE_CONNECTING_DEVICE) {
            HwLog.info(TAG, "cnt of connecting:" + connectingCnt);
            return;
        }

        // 列表外还有设备处于预连接状态时不处理
        for (Map.Entry<Device, ContinuityTask> entry : mDevicesStateMap.entrySet()) {
            if (!continuityDevices.contains(entry.getKey()) && entry.getValue() != null && entry.getValue().getStatus() == ContinuityState.PREPARING) {
                HwLog.info(TAG, "other device exist preparing device");
                return;
            }
        }

        // 有正在连接的设备时，其他设备不可操作
        if (connectingDevice == null) {
            isOtherDevicesActive = true;
        } else {
            isOtherDevicesActive = false;
        }

        updateLinkage(connectingDevice, isOtherDevicesActive);
    }

    /**
     * A cached device is reset only when it is absent from the new task list and
     * isDeviceStateNeedReset agrees.
     */
    private boolean shouldResetDevice(List<Device> continuityDevices, int serviceType, Device device) {
        return !continuityDevices.contains(device) && isDeviceStateNeedReset(device, serviceType);
    }

    /**
     * Width budget for sizing items: the grandparent's width when it is a View, otherwise this
     * view's own width.
     */
    private int getCardWidth() {
        ViewParent parent = getParent();
        if (parent != null) {
            ViewParent grandParent = parent.getParent();
            if (grandParent instanceof View) {
                return ((View) grandParent).getWidth();
            }
        }
        return getWidth();
    }

    /**
     * Finds the item at the device's list index. It is empty when the device is not shown or the
     * child is not a ContentDeviceItemView.
     */
    private Optional<ContentDeviceItemView> getDeviceItemView(Device device) {
        int index = mOrderedDevices.indexOf(device);
        if (index < 0) {
            // 没有找到目标设备，直接报错返回
            HwLog.info(TAG, "getDeviceItemView not exist. size: " + mOrderedDevices.size());
            return Optional.empty();
        }

        View view = mContentLayout.getChildAt(index);
        if (!(view instanceof ContentDeviceItemView)) {
            return Optional.empty();
        }

        return Optional.of((ContentDeviceItemView) view);
    }

    /**
     * A missing entry yields a new DEFAULT task that is not stored, so changes to it never reach
     * the cache.
     */
    private ContinuityTask getTaskFromCache(Device device) {
        return mDevicesStateMap.getOrDefault(device, new ContinuityTask(device, ContinuityState.DEFAULT));
    }

    /**
     * Pushes a blank DEFAULT task to the device's visible item only. The cache entry is left here
     * for the type-specific removeIf calls that follow in onDeviceStateChange.
     */
    private void resetDeviceState(Device device) {
        ContinuityTask continuityTask = new ContinuityTask(device, ContinuityState.DEFAULT);
        continuityTask.setAppTransfer(false);
        continuityTask.setScene("CATEGORY_DEFAULT");
        continuityTask.setDevicePackageName("");
        onDeviceStateChange(device, continuityTask);
    }

    /**
     * Animates item insertion and removal done by deviceListProc. The new item appears after
     * APPEAR_DELAY while siblings shift with fast-out-slow-in, and removals fade over
     * DISAPPEARING_DURATION_TIME while the rest close the gap.
     */
    private void initAnimator() {
        // 设置LayoutTransition为动画
        HwLog.debug(TAG, "animator set");
        if (mContentLayout == null) {
            HwLog.error(TAG, "init animator. viewGroup is null.");
            return;
        }

        LayoutTransition layoutTransition = new LayoutTransition();
        ContentDeviceAppearAnimator appearAnimator = new ContentDeviceAppearAnimator();
        layoutTransition.setAnimator(LayoutTransition.APPEARING, appearAnimator);
        layoutTransition.setDuration(LayoutTransition.APPEARING, appearAnimator.getDuration());
        layoutTransition.setStartDelay(LayoutTransition.APPEARING, APPEAR_DELAY);
        layoutTransition.setInterpolator(LayoutTransition.CHANGE_APPEARING, new FastOutSlowInInterpolator());
        layoutTransition.setDuration(LayoutTransition.CHANGE_APPEARING, appearAnimator.getDuration());
        ContentDeviceDisappearAnimator disappearAnimator = new ContentDeviceDisappearAnimator();
        layoutTransition.setAnimator(LayoutTransition.DISAPPEARING, disappearAnimator);
        layoutTransition.setDuration(LayoutTransition.DISAPPEARING, DISAPPEARING_DURATION_TIME);
        layoutTransition.setDuration(LayoutTransition.CHANGE_DISAPPEARING, disappearAnimator.getDuration());
        layoutTransition.setInterpolator(LayoutTransition.CHANGE_DISAPPEARING, new FastOutSlowInInterpolator());
        mContentLayout.setLayoutTransition(layoutTransition);
    }

    /**
     * Sets the work state of every shown item except device, by index alignment. A null device
     * matches no entry, so every item is affected.
     */
    private void innerControlOtherDeviceWork(Device device, boolean isOtherDevicesActive) {
        if (CollectionUtil.isEmpty(mOrderedDevices)) {
            return;
        }
        HwLog.debug(TAG, "device:", device, "cnt:", mOrderedDevices.size());
        for (int index = 0; index < mOrderedDevices.size(); index++) {
            if (!Objects.equals(mOrderedDevices.get(index), device)) {
                View deviceView = mContentLayout.getChildAt(index);

                if (deviceView instanceof ContentDeviceItemView) {
                    ContentDeviceItemView deviceItemView = (ContentDeviceItemView) deviceView;
                    deviceItemView.setViewWorkState(isOtherDevicesActive);
                }
            }
        }
    }

    /**
     * 判断设备状态是否需要重置
     */
    private boolean isDeviceStateNeedReset(Device device, int serviceType) {
        // 判断参数是否为空
        if (device == null) {
            // A null device never needs a reset.
            return false;
        }

        // 获取设备当前连接状态
        ContinuityTask continuityTask = getTaskFromCache(device);
        ContinuityState continuityState = continuityTask.getStatus();

        // 设备在连接中的状态不准清除. 按道理这个中间状态给到的差异化的界面变化, 应该主动清除, 这是一个非正常状态
        if (continuityState == ContinuityState.PREPARING) {
            return false;
        }

        // Only devices of the same service type as the incoming list are reset. The other type's
        // states belong to a different update.
        return !isDiffType(device, serviceType);
    }

    // 服务类型0为接续，1为分布式
    private boolean isDiffType(Device device, int serviceType) {
        // True when the device belongs to the other service type. Any serviceType other than 0 or
        // 1 gives false.
        return (serviceType == 0 && isDistributedDevice(device))
            || (serviceType == 1 && !isDistributedDevice(device));
    }

    private boolean isDistributedDevice(Device device) {
        // A null device counts as non-distributed.
        return device != null && DeviceType.isDistributedDevice(device.getDeviceType());
    }

    /**
     * 判断按下Action和抬起Action是否可视为水平滑动
     *
     * @return true:水平滑动
     */
    private boolean isHorizontalSliding() {
        // Example: down at 100 and up at 108 is 8 px, which is not a slide; up at 115 is 15 px,
        // which is.
        return Math.abs(mActionUpRawX - mActionDownRawX) > MIN_MOVE_LENGTH;
    }

    private boolean isNeedToSetGrey(Device device) {
        // Grey only while some device in the current list is connecting or preparing, and only for
        // devices other than that one.
        if (mConnectingDeviceSet.size() == 0 || mConnectingDeviceSet.contains(device)) {
            return false;
        }
        return true;
    }

    /**
     * Filter for removeIf that selects distributed entries.
     */
    private boolean isDistributedEntry(Map.Entry<Device, ContinuityTask> entry) {
        return isDistributedDevice(entry.getKey());
    }

    /**
     * Filter for removeIf that selects non-distributed entries.
     */
    private boolean isNonDistributedEntry(Map.Entry<Device, ContinuityTask> entry) {
        return !isDistributedDevice(entry.getKey());
    }

    /**
     * Logs the container's margins after the layout pass, when only the no-device case leaves
     * non-zero values on it.
     */
    private void logContentMargins() {
        ViewGroup.LayoutParams layoutParams = mContentLayout.getLayoutParams();
        if (layoutParams instanceof LinearLayout.MarginLayoutParams) {
            LinearLayout.MarginLayoutParams marginLayoutParams = (LinearLayout.MarginLayoutParams) layoutParams;
            HwLog.info(TAG, "MarginStart:", marginLayoutParams.getMarginStart(),
                " MarginEnd:", marginLayoutParams.getMarginEnd());
        }
    }

    /**
     * onContinuityDeviceStateChange
     *
     * @param continuityTaskList
     */
    private void onContinuityDeviceStateChange(List<ContinuityTask> continuityTaskList) {
        // 1、清空当前mDevicesStateMap接续设备（服务类型为0）的枚举状态
        mDevicesStateMap.entrySet().removeIf(this::isNonDistributedEntry);

        // 每次刷新接口时清空一下缓存
        mDevicesPkgMap.clear();
        // Package and transfer caches hold only continuity data, so they are rebuilt wholesale
        // from each continuity list.
        mTransferringDevices.clear();

        // 2、更新设备枚举状态
        HwLog.info(TAG, "continuity device task cnt:" + continuityTaskList.size());
        for (ContinuityTask taskInfo : continuityTaskList) {
            Device device = taskInfo.getTargetDevice();
            // Tasks without a device or with an empty id are skipped and leave no cache entry.
            if (device == null) {
                HwLog.warn(TAG, "on device state change device is empty");
                continue;
            }

            if (TextUtils.isEmpty(device.getDeviceId())) {
                HwLog.warn(TAG, "on device state change id empty " + device);
                continue;
            }
            ContinuityState continuityState = taskInfo.getStatus();

            // 3、更新图标状态
            onDeviceStateChange(device, taskInfo);

            // 4、更新缓存
            HwLog.debug(TAG, "Continuity stat map put", device, continuityState);
            // Stores the task object itself, so a later updateDeviceStat changes this same
            // instance through setStatus.
            mDevicesStateMap.put(device, taskInfo);

            // 5、缓存应用信息
            String deviceApp = taskInfo.getDevicePackageName();
            if (!TextUtils.isEmpty(deviceApp)) {
                HwLog.debug(TAG, "cache ", device.getMaskedId(), " pkg ", deviceApp);
                mDevicesPkgMap.put(device, deviceApp);
            }

            // 6、缓存正在迁移中任务信息
            if (taskInfo.isAppTransfer()) {
                HwLog.debug(TAG, "cache ", device.getMaskedId(), " transfer");
                mTransferringDevices.add(device);
            }
        }
    }

    /**
     * onDistributedDeviceStateChange
     *
     * @param distributedTaskList
     */
    private void onDistributedDeviceStateChange(List<ContinuityTask> distributedTaskList) {
        // 1、清空当前mDevicesStateMap的服务类型为1的设备枚举状态
        HwLog.info(TAG, "distributed device task cnt:" + distributedTaskList.size());
        // Drops only distributed entries; continuity states, package names and transfer flags are
        // untouched.
        mDevicesStateMap.entrySet().removeIf(this::isDistributedEntry);

        // 2、更新该类型设备的枚举状态
        for (ContinuityTask taskInfo : distributedTaskList) {
            Device device = taskInfo.getTargetDevice();
            // Invalid tasks are skipped, as in the continuity path.
            if (device == null || TextUtils.isEmpty(device.getDeviceId())) {
                HwLog.info(TAG, "onDistributedDeviceStateChange input device error");
                continue;
            }
            ContinuityState continuityState = taskInfo.getStatus();

            // 3、更新图标状态
            onDeviceStateChange(device, taskInfo);

            // 4、更新缓存
            HwLog.debug(TAG, "Distributed stat map put", device, continuityState);
            mDevicesStateMap.put(device, taskInfo);
        }
    }

    /**
     * Chooses item width and margins from the shown device count. One device is centred at a
     * column-system width, two and three use their own dimens, and everything else, including
     * zero, uses the over-three layout. Example: card 1000 with a 300 px column gives start = last
     * = (1000-300)/2 = 350.
     */
    private void onItemViewChanged() {
        int deviceCount = mOrderedDevices.size();
        float lastMargin;
        float startMargin;
        float itemMargin;
        float itemWidth;
        HwColumnSystem calculator = new HwColumnSystem(getContext());
        calculator.setColumnType(0);
        if (deviceCount == DeviceCount.ONE_DEVICE.getValue()) {
            itemWidth = calculator.getColumnWidth(UiUtil.isPadMode() ? ITEM_COLUMN_NUM_PAD : ITEM_COLUMN_NUM);
            startMargin = (getCardWidth() - itemWidth) / HALF_DIVIDE;
            lastMargin = startMargin;
            itemMargin = 0;
        } else if (deviceCount == DeviceCount.TWO_DEVICES.getValue()) {
            itemMargin = getResources().getDimension(R.dimen.two_devices_item_margin);

            startMargin = getResources().getDimension(R.dimen.two_devices_start_margin);

            // 1. 计算单个view的宽度
            // 2. startMargin : 第一个view开始位置距离屏幕左侧的距离
            // 3. lastMargin :最后一个view结束位置距离屏幕右侧的距离[暂定两个view的开始位置距离屏幕两侧到距离一样]
            // 4. itemMargin: 单个view之间的间距
            lastMargin = startMargin;
            itemWidth = calculateItemWidth(deviceCount, startMargin, lastMargin, itemMargin);
        } else if (deviceCount == DeviceCount.THREE_DEVICES.getValue()) {
            startMargin = getResources().getDimension(R.dimen.three_devices_start_margin);

            // 1. 计算单个view的宽度
            // 2. startMargin : 第一个view开始位置距离屏幕左侧的距离
            // 3. lastMargin :最后一个view结束位置距离屏幕右侧的距离[暂定两个view的开始位置距离屏幕两侧到距离一样]
            // 4. itemMargin: 单个view之间的间距
            lastMargin = startMargin;

            itemMargin = getResources().getDimension(R.dimen.three_devices_item_margin);

            itemWidth = calculateItemWidth(deviceCount, startMargin, lastMargin, itemMargin);
        } else {
            // 大于3台设备的时候的样式
            overThreadDeviceLayout(deviceCount);
            return;
        }
        HwLog.info(TAG, "itemChg", deviceCount, itemWidth, itemMargin, startMargin, lastMargin);

        // Item margins must be set before the container and edge margins, because
        // setDeviceItemLayout zeroes each start margin and the last end margin, which the next
        // call then overrides.
        setDeviceItemLayout(deviceCount, (int) itemWidth, (int) itemMargin);
        setContentLayoutByDeviceCount((int) startMargin, (int) lastMargin);
        // Posted so the margins are logged after the requested layout has had a chance to run.
        postDelayed(this::logContentMargins, DELAY_MILLIS);
    }

    /**
     * Also handles zero devices. calculateItemWidth returns 0, no items are resized, and the
     * over-three start margin lands on the empty container as a placeholder.
     */
    private void overThreadDeviceLayout(int deviceCount) {
        float itemMargin = getResources().getDimension(R.dimen.over_three_devices_item_margin);

        float startMargin = getResources().getDimension(R.dimen.collaboration_over_three_devices_start_margin);

        // 1. 计算单个view的宽度
        // 2. startMargin : 第一个view开始位置距离屏幕左侧的距离
        // 3. lastMargin :最后一个view结束位置距离屏幕右侧的距离[暂定两个view的开始位置距离屏幕两侧到距离一样]
        // 4. itemMargin: 单个view之间的间距
        float lastMargin = startMargin;
        float itemWidth = calculateItemWidth(deviceCount, startMargin, lastMargin, itemMargin);
        HwLog.info(TAG, "itemChg", deviceCount, itemWidth, itemMargin, startMargin, lastMargin, itemWidth);
        setDeviceItemLayout(deviceCount, (int) itemWidth, (int) itemMargin);
        setContentLayoutByDeviceCount((int) startMargin, (int) lastMargin);
    }

    /**
     * Reuses the view at idx for device's latest info, cached state and alpha. An out-of-range idx
     * gives a null child and the call does nothing.
     */
    private void refreshDevice(int idx, Device device) {
        View curView = mContentLayout.getChildAt(idx);
        if (curView instanceof ContentDeviceItemView) {
            ContentDeviceItemView curItemView = (ContentDeviceItemView) curView;
            curItemView.updateDeviceInfo(device);
            curItemView.updateStateByTask(getTaskFromCache(device));
            setAlphaByUpdateDevice(curItemView);
            HwLog.debug(TAG, "after refresh", curItemView.getDevice());
        }
    }

    private void removeDevice(int idx, Device device) {
        HwLog.info(TAG, "rmv idx:", idx, device);
        // Skips the removal when idx does not match the device's list position, so list and layout
        // are never cut at different places.
        if (idx != mOrderedDevices.indexOf(device)) {
            HwLog.error(TAG, "remove device error, idx: " + idx + " old index: " + mOrderedDevices.indexOf(device));
            return;
        }
        ContinuityTask continuityTask = getTaskFromCache(device);
        ContinuityState continuityState = continuityTask.getStatus();

        // 如果设备已被移除，如果状态是连接失败或接续失败，那么重置状态
        clearStateToDefault(device, continuityState);

        // 如果设备状态是正在连接，那么恢复其他设备可操作面
        if (continuityState == ContinuityState.CONNECTING
            || continuityState == ContinuityState.PREPARING) {
            updateLinkage(device, true);
        }
        // The item's prepare timer is stopped while the view is still at idx.
        removeItemViewPrepareTime(idx);
        if (idx >= 0 && idx < mOrderedDevices.size()) {
            mOrderedDevices.remove(idx);
        }

        // Removing through the layout triggers the DISAPPEARING transition set in initAnimator.
        if (idx >= 0 && idx < mContentLayout.getChildCount()) {
            View view = mContentLayout.getChildAt(idx);
            if (view != null) {
                mContentLayout.removeView(view);
            }
        }
    }

    private void removeItemViewPrepareTime(int idx) {
        // Out-of-range indexes are logged and ignored.
        if (idx < 0 || idx >= mContentLayout.getChildCount()) {
            HwLog.error(TAG, "removeItemViewPrepareTime invalid index", idx);
            return;
        }
        View view = mContentLayout.getChildAt(idx);
        if (view instanceof ContentDeviceItemView) {
            ((ContentDeviceItemView) view).removePrepareTimer();
        }
    }

    private void setAlphaByUpdateDevice(ContentDeviceItemView curItemView) {
        // 连接某一台设备时， 其他设备应显示为不可用
        if (isNeedToSetGrey(curItemView.getDevice())) {
            curItemView.setMaxAlpha(ANIMATOR_ALPHA_TRANSPARENT_60);
            curItemView.setViewWorkState(false);
        } else {
            // Usable items always become workable, but devices without continuity support stay at
            // the dimmer alpha.
            float maxAlpha = curItemView.getDevice().isSupportContinuity() ? ANIMATOR_ALPHA_TRANSPARENT_NO : ANIMATOR_ALPHA_TRANSPARENT_60;
            curItemView.setMaxAlpha(maxAlpha);
            curItemView.setViewWorkState(true);
        }
    }

    /**
     * 根据子元素数量设置container及首尾子元素的margin。
     * 没有子元素时，margin设置在整个container上。
     */
    private void setContentLayoutByDeviceCount(int startMargin, int endMargin) {
        // With one child, the first and last child are the same view and receive both margins.
        int childCount = mContentLayout.getChildCount();

        // 没有子元素，设置整个container用于占位
        if (childCount == 0) {
            ViewGroup.LayoutParams layoutParams = mContentLayout.getLayoutParams();
            if (layoutParams instanceof LinearLayout.MarginLayoutParams) {
                HwLog.debug(TAG, "setContentLayoutByDeviceCount:", startMargin, endMargin);
                LinearLayout.MarginLayoutParams linearLayoutParams = (LinearLayout.MarginLayoutParams) layoutParams;
                linearLayoutParams.setMarginStart(startMargin);
                linearLayoutParams.setMarginEnd(endMargin);
                mContentLayout.setLayoutParams(linearLayoutParams);
                requestLayout();
            }
            return;
        }

        // 有子元素时，清除container上的margin。
        ViewGroup.LayoutParams layoutParams = mContentLayout.getLayoutParams();
        if (layoutParams instanceof LinearLayout.MarginLayoutParams) {
            HwLog.debug(TAG, "setContentLayoutByDeviceCount:", startMargin, endMargin);
            LinearLayout.MarginLayoutParams linearLayoutParams = (LinearLayout.MarginLayoutParams) layoutParams;
            linearLayoutParams.setMarginStart(0);
            linearLayoutParams.setMarginEnd(0);
            mContentLayout.setLayoutParams(linearLayoutParams);
        }

        // 对首尾分别设置margin，兼容单列和2列的情况。
        View firstChildView = mContentLayout.getChildAt(0);
        if (firstChildView.getLayoutParams() instanceof LinearLayout.MarginLayoutParams) {
            LinearLayout.MarginLayoutParams firstChildViewParams = (LinearLayout.MarginLayoutParams) firstChildView.getLayoutParams();
            firstChildViewParams.setMarginStart(startMargin);
            firstChildView.setLayoutParams(firstChildViewParams);
        }

        View endChildView = mContentLayout.getChildAt(childCount - 1);
        if (endChildView.getLayoutParams() instanceof LinearLayout.MarginLayoutParams) {
            LinearLayout.MarginLayoutParams endChildViewParams = (LinearLayout.MarginLayoutParams) endChildView.getLayoutParams();
            endChildViewParams.setMarginEnd(endMargin);
            endChildView.setLayoutParams(endChildViewParams);
        }
        requestLayout();
    }

    /**
     * Gives every item the same width and end gap. Start margins are reset and the last item's gap
     * is removed so edge margins come only from setContentLayoutByDeviceCount. deviceCount is used
     * only for logging.
     */
    private void setDeviceItemLayout(int deviceCount, int itemWidth, int itemMargin) {
        int childCount = mContentLayout.getChildCount();

        // 无设备无需设置
        if (childCount == 0) {
            return;
        }
        HwLog.debug(TAG, "setOneItemLayout childCnt:", childCount, "deviceCnt:", deviceCount);
        for (int i = 0; i < childCount; i++) {
            View view = mContentLayout.getChildAt(i);
            if (view instanceof ContentDeviceItemView) {
                ContentDeviceItemView itemView = (ContentDeviceItemView) view;
                ViewGroup.LayoutParams layoutParams = itemView.getLayoutParams();
                layoutParams.width = itemWidth;

                // 在LinearLayout中margin在LinearLayout.LayoutParams中设置。
                LinearLayout.MarginLayoutParams marginLayoutParams = (LinearLayout.MarginLayoutParams) layoutParams;

                // 重新设置item左侧margin为0
                marginLayoutParams.setMarginStart(0);
                // The parameter is overwritten only on the last iteration, so earlier items keep
                // the gap.
                if (i == childCount - 1) {
                    itemMargin = 0;
                }
                marginLayoutParams.setMarginEnd(itemMargin);
                itemView.setLayoutParams(marginLayoutParams);
            }
        }
    }

    /**
     * Stops every item's prepare timer before the views go away, then empties both layout and
     * list. State, package and transfer caches are kept.
     */
    public void clearDevices() {
        HwLog.info(TAG, "clearDevices");
        for (int index = 0; index < mContentLayout.getChildCount(); index++) {
            removeItemViewPrepareTime(index);
        }

        mContentLayout.removeAllViews();
        mOrderedDevices.clear();
        invalidate();
    }

    /**
     * Position in display order, or -1 when the device is null or not shown.
     */
    public int getDeviceIndex(Device device) {
        if (device == null) {
            HwLog.error(TAG, "device is null, getDeviceIndex return default");
            return INVALID_INDEX;
        }
        return mOrderedDevices.indexOf(device);
    }

    public boolean isEmpty() {
        return mOrderedDevices.isEmpty();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        HwLog.debug(TAG, "onAttached");
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        HwLog.debug(TAG, "onConfChg");
        // Posted so the width is read on a later pass of the UI thread's message queue instead of
        // during configuration dispatch.
        post(this::updateCachedWidth);
    }

    private void updateCachedWidth() {
        // Storing the width keeps onLayout from running the same re-sizing again for an unchanged
        // width.
        mWidth = getWidth();
        onItemViewChanged();
    }

    /**
     * Applies a task list for one service type, where 0 is continuity and 1 is distributed. The
     * order matters: gating reads the cache as it was, then absent same-type devices are reset on
     * screen, and finally the cache for that type is replaced and visible items are updated.
     */
    public void onDeviceStateChange(List<ContinuityTask> continuityList, int serviceType) {
        // A task without a device is logged with a null masked id.
        continuityList.forEach(in -> HwLog.info(TAG,
            "onDeviceStateChange taskInfo", in.getScene(), in.getStatus(),
            in.getTargetDevice() == null ? null : in.getTargetDevice().getMaskedId(),
            in.getServiceType(), serviceType));

        // Tasks without a device add null to this list.
        List<Device> continuityDevice = continuityList.stream()
            .map(ContinuityTask::getTargetDevice)
            .collect(Collectors.toList());

        controlEnabledByContinueList(continuityList, continuityDevice, serviceType);

        // 1. 求出需要清空状态的设备列表
        List<Device> needResetDeviceList = mDevicesStateMap.keySet().stream()
            .filter(device -> shouldResetDevice(continuityDevice, serviceType, device))
            .collect(Collectors.toList());

        // 2.重置该设备的状态
        needResetDeviceList.forEach(this::resetDeviceState);

        // 3.根据业务类型，分别配置不同的设备状态。0为接续，1为分布式
        switch (serviceType) {
            case 0:
                onContinuityDeviceStateChange(continuityList);
                break;
            case 1:
                onDistributedDeviceStateChange(continuityList);
                break;
            default:
                HwLog.warn(TAG, "onDeviceStateChange invalid type:" + serviceType);
                break;
        }
    }

    /**
     * Updates only a device that currently has an item in the strip.
     */
    private void onDeviceStateChange(Device device, ContinuityTask taskInfo) {
        Optional<ContentDeviceItemView> deviceItemView = getDeviceItemView(device);
        deviceItemView.ifPresent(itemView -> itemView.updateStateByTask(taskInfo));
    }

    @Override
    protected void onFinishInflate() {
        HwLog.debug(TAG, "onFinishInflate start");
        super.onFinishInflate();
        // Every other method relies on this view, so it is looked up before the transitions are
        // attached to it.
        mContentLayout = findViewById(R.id.control_center_device_list_content);
        initAnimator();
        HwLog.debug(TAG, "onFinishInflate end");
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int curWidth = getWidth();
        // Any width change, including the first non-zero layout, re-sizes the items for the new
        // card width.
        if (mWidth != curWidth) {
            HwLog.warn(TAG, "onLayout width chg", mWidth, curWidth);
            mWidth = curWidth;
            onItemViewChanged();
        }
    }

    @Override
    protected boolean overScrollBy(
        int deltaX,
        int deltaY,
        int scrollX,
        int scrollY,
        int scrollRangeX,
        int scrollRangeY,
        int maxOverScrollX,
        int maxOverScrollY,
        boolean isTouchEvent
    ) {
        // Rubber-band overscroll is allowed only when the content is wider than this view, that
        // is, when it can scroll.
        if (mContentLayout.getWidth() > getWidth()) {
            return super.overScrollBy(
                deltaX,
                deltaY,
                scrollX,
                scrollY,
                scrollRangeX,
                scrollRangeY,
                OVER_SCROLL_DISTANCE,
                maxOverScrollY,
                isTouchEvent);
        }
        return super.overScrollBy(
            deltaX,
            deltaY,
            scrollX,
            scrollY,
            scrollRangeX,
            scrollRangeY,
            0,
            maxOverScrollY,
            isTouchEvent);
    }

    @Override
    public void updateDeviceStat(Device device, ContinuityState continuityState) {
        HwLog.debug(TAG, "stat map put", device, continuityState);
        if (mDevicesStateMap.containsKey(device)) {
            mDevicesStateMap.get(device).setStatus(continuityState);
        } else {
            mDevicesStateMap.put(device, new ContinuityTask(device, continuityState));
        }
    }

    @Override
    public void updateLinkage(Device device, boolean isOtherDevicesActive) {
        HwLog.verbose(TAG, "linkage cnt:", mOrderedDevices.size(),
            "isOtherDevicesActive:", isOtherDevicesActive);
        innerControlOtherDeviceWork(device, isOtherDevicesActive);
    }

    /**
     * 分发触屏事件，点击事件、Android事件
     *
     * @param ev 分发的触屏事件
     * @return true消费手势事件，false未消费手势事件
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touch positions are only recorded to report a horizontal slide; every event is still
        // passed to super, so scrolling and child clicks are not affected.
        int actionCode = ev.getAction();
        switch (actionCode) {
            case MotionEvent.ACTION_MOVE:
                break;

            case MotionEvent.ACTION_DOWN:
                mActionDownRawX = ev.getRawX();
                break;
            case MotionEvent.ACTION_CANCEL:
            // A cancelled gesture is measured like a lifted one.
            case MotionEvent.ACTION_UP:
                mActionUpRawX = ev.getRawX();
                if (isHorizontalSliding()) {
                    ReporterUtil.reportHorizontalSliding();
                }
                break;
            default:
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Named device counts that onItemViewChanged and calculateItemWidth compare against.
     */
    private enum DeviceCount {
        NO_DEVICE(0),

        ONE_DEVICE(1),

        TWO_DEVICES(2),

        THREE_DEVICES(3),

        FOUR_DEVICES(4);

        private final int value;

        DeviceCount(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
