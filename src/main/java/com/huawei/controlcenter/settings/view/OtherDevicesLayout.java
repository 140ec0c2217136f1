/*
 * Shows the other bound devices as a titled list and lets the user remove one through a dialog. On
 * init, loadDevices runs on a thread-pool thread: it starts OtherDeviceService, registers
 * mCallback under TAG and fills the list. Later list changes arrive through mCallback, which also
 * works out which row should get accessibility focus next. A row click stores the item and its
 * position, then builds and shows the dialog; the dialog listener removes the stored item from the
 * service on a worker thread. unInit unregisters and destroys the service, also off the main
 * thread.
 */
package com.huawei.controlcenter.settings.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.model.BaseItem;
import com.huawei.controlcenter.model.ItemType;
import com.huawei.controlcenter.settings.presenter.IItemChangedCallback;
import com.huawei.controlcenter.settings.presenter.OtherDeviceService;
import com.huawei.controlcenter.settings.utils.AccessibilityUtil;
import com.huawei.controlcenter.settings.utils.AlertDialogUtil;
import com.huawei.controlcenter.settings.view.base.BaseSubHeadListLayout;
import com.huawei.controlcenter.settings.view.recycleview.ItemAdapter;
import com.huawei.controlcenter.settings.view.recycleview.ViewHolderCallback;
import com.huawei.controlcenter.util.DisplayModeUtil;
import com.huawei.controlcenter.util.HwLog;

import java.util.List;
import java.util.Locale;

public class OtherDevicesLayout extends BaseSubHeadListLayout {
    private static final String TAG = "ST:OtherDevicesLayout";

    /**
     * Marks that no row should get focus; updateAccessibilityFocus returns early on any negative
     * value.
     */
    private static final int INVALID_VIEW_FOCUS_POSITION = -1;

    /**
     * Item from the last click, set before the dialog is shown; removeSelectedItem reads it later
     * on a pool thread when the dialog listener fires.
     */
    private BaseItem mBaseItem;

    /**
     * The adapter reports row clicks through this lambda to onItemClick.
     */
    private ViewHolderCallback mOnItemClick = (item, position) -> onItemClick(item, position);

    private int mNextFocusPosition = INVALID_VIEW_FOCUS_POSITION;
    /**
     * Row index of the last click, which updateNextFocusPosition uses to pick the neighbouring row
     * to focus after a removal.
     */
    private int mPosition;
    /**
     * Handles only OTHER_DEVICE changes, in this order: refresh the list, work out the next focus
     * row, then send the empty-list broadcast if it applies.
     */
    private IItemChangedCallback mCallback = new IItemChangedCallback() {
        @Override
        public void notifyChanged(ItemType type, List<BaseItem> items) {
            if (type == ItemType.OTHER_DEVICE) {
                HwLog.info(TAG, "notifyChanged size " + items.size());
                updateListData(items);
                updateNextFocusPosition(items);
                notifyBindDeviceViewFocusIfNeed(items);
            }
        }
    };

    public OtherDevicesLayout(Context context) {
        super(context);
    }

    public OtherDevicesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OtherDevicesLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected RecyclerView.Adapter<RecyclerView.ViewHolder> getChildAdapter() {
        // A new adapter is made on each call, and the click callback is attached before it is
        // returned, so clicks always reach onItemClick.
        ItemAdapter adapter = new ItemAdapter(getContext(), ItemType.OTHER_DEVICE);
        adapter.setViewHolderCallback(mOnItemClick);
        return adapter;
    }

    @Override
    protected int getTitleResId() {
        return R.string.other_bound_device;
    }

    @Override
    protected void init() {
        super.init();
        // Service setup and the first load happen on a pool thread rather than the UI thread.
        ThreadPoolManager.getInstance().executeRunnable(() -> loadDevices());
    }

    @Override
    protected boolean isDisplayModeEnable() {
        // The section is turned off when the display mode disables nearby devices.
        return !DisplayModeUtil.disableNearByDevice();
    }

    @Override
    protected boolean isSupport() {
        return super.isSupport();
    }

    @Override
    protected boolean isTitleLayoutVisible() {
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // 判断是否开启无障碍
        if (hasWindowFocus && AccessibilityUtil.isAccessibilityEnable()) {
            updateAccessibilityFocus();
        }
    }

    @Override
    protected void unInit() {
        super.unInit();
        // Unregistering comes before destroy, both inside one runnable, so they run in that order
        // on the pool thread.
        ThreadPoolManager.getInstance().executeRunnable(() -> {
            OtherDeviceService.getInstance().unregister(TAG);
            OtherDeviceService.getInstance().destroy();
        });
    }

    private void removeSelectedItem() {
        OtherDeviceService.getInstance().removeItem(mBaseItem);
    }

    private void removeItemAsync() {
        ThreadPoolManager.getInstance().executeRunnable(() -> removeSelectedItem());
    }

    /**
     * Picks the name put into the delete message: the collaboration header is checked first, then
     * the oversea name, and otherwise the default name is used.
     */
    private String getAppName() {
        int resId = R.string.control_center_super_terminal;
        if (UiUtil.isDisplaySmartCollaboration()) {
            resId = R.string.collaboration_header;
        } else if (UiUtil.isDisplayDevicePlus()) {
            resId = R.string.control_center_super_terminal_oversea;
        }
        return getResources().getString(resId);
    }

    private AlertDialogUtil.DialogClickListener getDialogClickListener() {
        return () -> removeItemAsync();
    }

    private String getDialogMsg() {
        // Locale.ROOT keeps the formatting of the message template the same whatever the device
        // locale is.
        return String.format(Locale.ROOT, getResources().getString(R.string.delete_device_msg),
                getAppName());
    }

    private void loadDevices() {
        // The service is initialized before the callback is registered and before the items are
        // read; after this first push, updates come only through mCallback.
        OtherDeviceService.getInstance().init();
        OtherDeviceService.getInstance().register(TAG, mCallback);
        updateListData(OtherDeviceService.getInstance().getBaseItems());
    }

    private void initDialog() {
        Context context = getContext();
        // The dialog is set up only when the view sits in an Activity; with any other context this
        // step does nothing.
        if (context instanceof Activity) {
            AlertDialogUtil.init(((Activity) context),
                    R.string.delete_device_title, getDialogMsg(),
                    R.string.button_remove, R.string.button_cancel);
            AlertDialogUtil.setDialogClickListener(getDialogClickListener());
        }
    }

    private void notifyBindDeviceViewFocusIfNeed(List<?> items) {
        // 列表为空且开启无障碍时，发送本地广播通知设置焦点
        boolean isAccessibilityOn = AccessibilityUtil.isAccessibilityEnable();
        // When no rows are left and accessibility is on, a local ACCESSIBILITY_ACTION broadcast is
        // sent so that a receiver elsewhere can take focus.
        if (items.isEmpty() && isAccessibilityOn) {
            LocalBroadcastManager.getInstance(getContext()).sendBroadcast(
                    new Intent(AccessibilityUtil.ACCESSIBILITY_ACTION));
        }
    }

    private void onItemClick(BaseItem baseItem, int position) {
        HwLog.info(TAG, "onItemClick " + position + " position");
        // The selection is saved before the dialog opens, because the removal listener reads
        // mBaseItem later.
        mBaseItem = baseItem;
        mPosition = position;
        initDialog();
        AlertDialogUtil.show();
    }

    private void updateAccessibilityFocus() {
        // A negative value means there was only one row or none when the last update came in.
        if (mNextFocusPosition < 0) {
            HwLog.error(TAG, "mNextFocusPosition < 0！");
            return;
        }

        // Returns null when no view exists yet for the row, for example when it has not been laid
        // out.
        View focusView = findViewByPosition(mNextFocusPosition).orElse(null);
        if (focusView == null) {
            HwLog.error(TAG, "focusView == null!");
            return;
        }
        AccessibilityUtil.performAccessibilityAction(focusView);
    }

    /**
     * 多于一个跨端条目看时，需要跟新焦点时的选中位置
     *
     * @param items 剩余跨端条目
     */
    public void updateNextFocusPosition(List<?> items) {
        // A null list is treated as empty.
        final int itemCount = items == null ? 0 : items.size();
        // Example: with 4 rows left and a click on row 3, focus goes to row 2; a click on row 0
        // keeps focus on row 0. With 0 or 1 rows left, the value resets to -1.
        if (itemCount > 1) {
            // 删除多个中的一个。
            if (mPosition == 0) {
                mNextFocusPosition = 0;
            } else {
                mNextFocusPosition = mPosition - 1;
            }
        } else {
            // 条目不多于一个，不用设置
            mNextFocusPosition = INVALID_VIEW_FOCUS_POSITION;
        }
    }
}
