/*
 * Backs a RecyclerView that shows camera devices in two sections: trusted devices and more
 * devices, each under its own title row. When the trusted list has items, the trusted title sits
 * at position 0, trusted items at 1..n, the more-devices title at n+1 and more-device items after
 * it. When the trusted list is empty, the more-devices title takes position 0. Public add, remove,
 * set and update methods change the two backing lists, then notify the RecyclerView and the single
 * ItemChangeListener. Binding turns each item's connect state and tips state into a status line, a
 * looping animation and a check mark. Row clicks pass a gate in onDeviceClicked before they reach
 * the OnCameraClickListener.
 */
package com.huawei.controlcenter.camera.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.ToastUtil;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.base.view.FloatDeviceTipsWindow;
import com.huawei.controlcenter.camera.CameraDeviceStatusUtil;
import com.huawei.controlcenter.camera.KitCameraConnectUtil;
import com.huawei.controlcenter.camera.model.CameraDeviceItem;
import com.huawei.controlcenter.model.CameraState;
import com.huawei.controlcenter.model.TipsState;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.StringUtils;
import com.huawei.uikit.hwtextview.widget.HwTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * 悬浮窗设备列表适配器
 *
 */

public class FloatCameraAdapter extends RecyclerView.Adapter {
    private static final String TAG = "FloatCameraAdapter";

    /**
     * The four view type constants (1 to 4) are the values getItemViewType returns and
     * onCreateViewHolder switches on; both list types share one row layout.
     */
    private static final int NOT_TRUST_TITLE = 3;

    private static final int NOT_TRUST_LIST = 4;

    /**
     * Returned by the position getters when the section they ask about has no rows.
     */
    private static final int NONE_POSITION = -1;

    private static final int TRUST_LIST = 2;

    private static final int TRUST_TITLE = 1;

    /**
     * Only the initial capacity of the two lists; it places no limit on size.
     */
    private static final int INIT_SIZE = 10;

    /**
     * Count of title rows in front of the first more-device item when the trusted section is
     * shown, used in every position-to-index mapping.
     */
    private static final int TWO = 2;

    /**
     * Animation asset names handed to UiUtil; resumeConnectionAnimation picks PAIRING when
     * isStarting is true and DISCONNECTED otherwise.
     */
    private static final String PAIRING = "Pairing_loop_48dp.json";

    private static final String DISCONNECTED = "Disconnected_loop_48dp.json";

    /**
     * Left null when the constructor gets a null context; resumeConnectionAnimation returns early
     * in that case.
     */
    private Context mContext;

    /**
     * The three color fields hold resource ids, not resolved colors; showAnimation resolves the id
     * itself, while setNormalText expects a color already resolved through getColor.
     */
    private int mNormalColor = R.color.emui_color_text_secondary;

    private int mErrorColor = R.color.id_fa_color_alert;

    private int mTipColor = R.color.emui_color_text_secondary;

    /**
     * Trusted section, changed in place; its items are themselves mutated by the state update
     * methods, so a bound row shows whatever state was last written into its item.
     */
    private List<CameraDeviceItem> mMyDeviceLists = new ArrayList<>(INIT_SIZE);

    /**
     * More-devices section; setNoneTrustData replaces this reference with the caller's list, so
     * clearData and the update methods then act on that same list object.
     */
    private List<CameraDeviceItem> mMoreDeviceLists = new ArrayList<>(INIT_SIZE);

    private OnCameraClickListener mOnCameraClickListener;

    private ItemChangeListener mOnItemChangeListener;

    /**
     * Camera type in use. A "self" item whose float camera equals it is drawn dimmed and disabled,
     * and it is not refreshed by updateMyDeviceStateByDeviceId.
     */
    private String mCameraStatus;

    /**
     * 列表数据变化的接口回调
     *
     */
    interface ItemChangeListener {
        /**
         * Called through setItemChange after each mutation that also notifies the RecyclerView.
         */
        void onItemChange();
    }

    /**
     * 设备列表相机item点击回调接口
     *
     */
    public interface OnCameraClickListener {
        /**
         * Receives the item bound to the clicked row, only after onDeviceClicked's checks pass.
         */
        void onClick(CameraDeviceItem item);
    }

    /**
     * 信任列表标题ViewHolder
     *
     */
    public static class TitleMyDeviceViewHolder extends RecyclerView.ViewHolder {
        /**
         * Text is filled by setTrustTitle during binding.
         */
        HwTextView mTitleName;

        /**
         * 构造函数
         *
         * @param itemView 传入参数
         */
        TitleMyDeviceViewHolder(View itemView) {
            super(itemView);
            // 标题名称
            mTitleName = itemView.findViewById(R.id.title_name);
        }
    }

    /**
     * 非信任列表标题ViewHolder
     *
     */
    public static class TitleMoreDeviceViewHolder extends RecyclerView.ViewHolder {
        /**
         * Text is filled by setNotTrustTitle during binding.
         */
        HwTextView mTitleName;

        /**
         * 构造函数
         *
         * @param itemView 传入参数
         */
        TitleMoreDeviceViewHolder(View itemView) {
            super(itemView);
            // 标题名称
            mTitleName = itemView.findViewById(R.id.title_name);
        }
    }

    /**
     * 设备列表的汇总ViewHolder
     *
     */
    public static class DeviceViewHolder extends RecyclerView.ViewHolder {
        /**
         * The main_content child; setItemEnable changes its alpha and enabled flag, while the
         * click and touch listeners are set on the root itemView.
         */
        LinearLayout mItemView;

        ImageView mDeviceIcon;

        HwTextView mDeviceName;

        HwTextView mDeviceStatus;

        /**
         * May be null if the layout lacks the view; pauseConnectionAnimation and
         * resumeConnectionAnimation both check for that.
         */
        LottieAnimationView mConnectingAnimation;

        /**
         * Used as the selection tick: showCheckbox makes it visible and sets the tick, and
         * showAnimation hides it while a wait or connect animation plays.
         */
        CheckBox mCheckBox;

        /**
         * 构造函数
         *
         * @param itemView 传入参数
         */
        DeviceViewHolder(View itemView) {
            super(itemView);
            // item视图
            mItemView = itemView.findViewById(R.id.main_content);
            // icon 节点
            mDeviceIcon = itemView.findViewById(R.id.device_icon);
            // 设备名称
            mDeviceName = itemView.findViewById(R.id.device_name);
            // 设备连接状态
            mDeviceStatus = itemView.findViewById(R.id.device_status);
            // lottie动画
            mConnectingAnimation = itemView.findViewById(R.id.prepare_lottie_animation);
            // 打钩节点
            mCheckBox = itemView.findViewById(R.id.prepare_check_state);
        }
    }

    /**
     * 悬浮窗适配器的构造函数
     *
     * @param context 传入的应用界面的上下文
     * @param cameraStatus 当前使用的摄像头
     */
    public FloatCameraAdapter(Context context, String cameraStatus) {
        // With a null context both fields keep their defaults, so mContext stays null.
        if (context == null) {
            HwLog.warn(TAG, "FloatDeviceAdapter param context is null");
            return;
        }
        mContext = context;
        mCameraStatus = cameraStatus;

    }

    /**
     * Logs the click and hands the item to onDeviceClicked; the view argument is not read.
     */
    private void onItemViewClicked(CameraDeviceItem deviceItemBean, View view) {
        HwLog.info(TAG, "itemView click");
        onDeviceClicked(deviceItemBean);
    }

    /**
     * Returns true unless some trusted entry is in a connected state, matches the reported device
     * and the report either leaves the connected states or carries a tips state. In that case it
     * returns false. Example: an entry is CONNECTED, the report has the same id (and, outside the
     * super-terminal path, the same float camera) and its state is an error state, so the result
     * is false. The reported item's id, and outside that path its float camera, are dereferenced
     * without a null check.
     */
    private boolean checkIsHasDeviceConnected(CameraDeviceItem newDeviceItem) {
        boolean hasNoConnectedDevice = true;
        for (CameraDeviceItem deviceItem : mMyDeviceLists) {
            boolean isSameDevice = false;

            /*
             *  当前设备是上报设备时只比较deviceId
             *  否则同时比较前后摄像头类型
             */
            if (KitCameraConnectUtil.isCallBySuperTerminal()) {
                // On the super-terminal path a device is identified by id alone, whatever camera
                // it reports.
                isSameDevice = deviceItem.getDeviceId() != null && newDeviceItem.getDeviceId().equals(deviceItem.getDeviceId());
            } else {
                isSameDevice = deviceItem.getDeviceId() != null && newDeviceItem.getDeviceId().equals(deviceItem.getDeviceId()) && newDeviceItem.getFloatCamera().equals(deviceItem.getFloatCamera());
            }

            // 已连接状态
            if (CameraState.CONNECTED_STATES.contains(deviceItem.getConnectState())
                    // 同一设备
                    && isSameDevice
                    // 新上报状态非连接态
                    && (!CameraState.CONNECTED_STATES.contains(newDeviceItem.getConnectState())
                    // 提示状态
                    || newDeviceItem.getTipsState() != null)
            ) {
                // The loop does not stop here; the result only records whether any entry matched.
                hasNoConnectedDevice = false;
            }
        }
        return hasNoConnectedDevice;
    }

    /**
     * Turns a color resource id into a color int through the context; needs a non-null mContext.
     */
    private int getColor(int colorId) {
        return mContext.getColor(colorId);
    }

    /**
     * Maps an adapter position to an item, or empty for title rows. Example with 3 trusted and 2
     * more items: positions 1 to 3 give trusted indexes 0 to 2, position 4 is the more title
     * (empty), and positions 5 and 6 give more indexes 5-2-3=0 and 1. With only trusted items,
     * position n+1 (the more title) gives index n, which getListItem rejects as out of range.
     */
    private Optional<CameraDeviceItem> getDeviceItem(int position) {
        int trustListSize = getTrustSize();
        int notTrustListSize = getNotTrustSize();
        if (position < 1) {
            return Optional.empty();
        }
        // 列表位置
        if (trustListSize > 0 && notTrustListSize > 0) {
            // 当前为信任列表
            if (position <= trustListSize) {
                return getListItem(mMyDeviceLists, position - 1);
            } else if (position >= trustListSize + TWO) {
                // 非信任列表
                return getListItem(mMoreDeviceLists, position - 2 - trustListSize);
            } else {
                return Optional.empty();
            }
        } else if (trustListSize > 0) {
            return getListItem(mMyDeviceLists, position - 1);
        } else if (notTrustListSize > 0) {
            return getListItem(mMoreDeviceLists, position - 1);
        } else {
            return Optional.empty();
        }
    }

    /**
     * Bounds are checked here, so callers can pass any computed index; a null element also comes
     * back as empty.
     */
    private Optional<CameraDeviceItem> getListItem(List<? extends CameraDeviceItem> list, int number) {
        return (list == null || list.size() <= number || number < 0) ? Optional.empty() : Optional.ofNullable(list.get(number));
    }

    private int getNotTrustSize() {
        return mMoreDeviceLists == null ? 0 : mMoreDeviceLists.size();
    }

    private String getString(int stringId) {
        return mContext.getString(stringId);
    }

    private int getTrustSize() {
        return mMyDeviceLists == null ? 0 : mMyDeviceLists.size();
    }

    /**
     * Sets the status line from the item's tips state before setItemConnectState runs, so the
     * connect state's drawing wins wherever both touch the same views. Failure-type tips show text
     * in the error color. The two waiting tips play the animation with the tip color. Any tips
     * value not listed stops the animation, hides the status line and shows an unticked box.
     */
    private void handleDmsdpErrorStatus(DeviceViewHolder deviceViewHolder, CameraDeviceItem deviceItemBean) {
        TipsState tipsState = deviceItemBean.getTipsState();
        if (tipsState == null) {
            // 默认状态
            setNormalText(deviceViewHolder, null, getColor(mNormalColor));
            deviceViewHolder.mDeviceStatus.setVisibility(View.GONE);
            return;
        }
        switch (tipsState) {
            case CONNECTIONFAILED_103:
            case CONNECTIONFAILED_126:
            case CONNECTIONFAILED_206:
                // 连接失败文本提示
                setNormalText(deviceViewHolder, getString(R.string.connection_failed_retry), getColor(mErrorColor));
                break;
            case CONNECTIONFAILED_127:
                // 连接超时
                setNormalText(deviceViewHolder, getString(R.string.event_device_connect_timeout), getColor(mErrorColor));
                break;
            case CONNECTIONFAILED_128:
            case CONNECTIONFAILED_129:
            case CONNECTIONFAILED_228:
                // 被其他设备占用,请稍后重试
                setNormalText(deviceViewHolder, getString(R.string.event_device_busy_retry), getColor(mErrorColor));
                break;
            case CONNECTIONFAILED_132:
            case CONNECTIONFAILED_134:
                // 等待设备确认
                showAnimation(deviceViewHolder, mTipColor, R.string.event_device_waiting_for_confirmation);
                break;
            case CONNECTIONFAILED_133:
                // 设备拒绝访问
                setNormalText(deviceViewHolder, getString(R.string.camera_repudiation_access), getColor(mErrorColor));
                break;
            case CONNECTIONFAILED_135:
            case CONNECTIONFAILED_138:
                // 设备未应答,请重试
                setNormalText(deviceViewHolder, getString(R.string.event_device_timeout_unacknowledged_retry), getColor(mErrorColor));
                break;
            case CONNECTIONFAILED_137:
            case CONNECTIONFAILED_140:
                // 等待设备解锁
                showAnimation(deviceViewHolder, mTipColor, R.string.event_device_waiting_device_unlocked);
                break;
            case CONNECTIONFAILED_229:
            case CONNECTIONFAILED_230:
                // 摄像头协同已停止
                setNormalText(deviceViewHolder, getString(R.string.event_device_stop_collaboration_cameras),
                        getColor(mErrorColor));
                break;
            default:
                // Passing false leaves the box shown but unticked.
                pauseAnimation(deviceViewHolder, false);
        }
    }

    /**
     * Returns true when a connection attempt is in progress. Trusted entries count only when
     * CONNECTING, while more-device entries also count when in CONNECTION_WAIT; null entries are
     * skipped.
     */
    private boolean hasConnectingDevice() {
        // 检测信任设备
        if (mMyDeviceLists != null && mMyDeviceLists.size() > 0) {
            for (CameraDeviceItem item : mMyDeviceLists) {
                if (item != null && item.getConnectState() == CameraState.CONNECTING) {
                    return true;
                }
            }
        }

        // 检测非信任设备
        if (mMoreDeviceLists != null && mMoreDeviceLists.size() > 0) {
            for (CameraDeviceItem item : mMoreDeviceLists) {
                if (item != null && (item.getConnectState() == CameraState.CONNECTING || item.getConnectState() == CameraState.CONNECTION_WAIT)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * True for the local "self" item whose float camera is the camera in use; all three values
     * must be non-null, and the check fails safe to false otherwise.
     */
    private boolean isNotifyItemChanged(CameraDeviceItem item) {
        return item.getDeviceType() != null && item.getFloatCamera() != null && mCameraStatus != null && item.getDeviceType().equals("self") && item.getFloatCamera().equals(mCameraStatus);
    }

    /**
     * Null-safe match used in the update loop: both ids and both float cameras must be non-null
     * and equal, so an item lacking either field never matches.
     */
    private boolean isSameDeviceFunc(CameraDeviceItem deviceItem, CameraDeviceItem item) {
        if (deviceItem == null || item == null) {
            return false;
        }
        return deviceItem.getDeviceId() != null && item.getDeviceId() != null && item.getFloatCamera() != null && deviceItem.getFloatCamera() != null && item.getFloatCamera().equals(deviceItem.getFloatCamera()) && item.getDeviceId().equals(deviceItem.getDeviceId());
    }

    /**
     * Checks run in order and the first hit consumes the click. An open tips window is dismissed
     * instead of selecting. A device still connecting blocks the click with a toast, so only one
     * connection runs at a time. Only then is the listener called, if one is set.
     */
    private void onDeviceClicked(CameraDeviceItem item) {
        // 检测是否有文字提示悬浮窗显示。
        if (FloatDeviceTipsWindow.isShowing()) {
            FloatDeviceTipsWindow.dismiss();
            return;
        }
        // 检测是否有正在连接的设备。
        if (hasConnectingDevice()) {
            HwLog.info(TAG, "ignore click event,"
                + "because single choice and has a connecting device");
            ToastUtil.showContinueToast(7777);
            return;
        }
        if (mOnCameraClickListener != null) {
            mOnCameraClickListener.onClick(item);
        }
    }

    /**
     * Shows the final state of a row: animation stopped, status line gone, and the box ticked or
     * not as asked.
     */
    private void pauseAnimation(DeviceViewHolder deviceViewHolder, boolean hasChecked) {
        // 连接状态暂停Loading状态
        pauseConnectionAnimation(deviceViewHolder);
        deviceViewHolder.mDeviceStatus.setVisibility(View.GONE);
        // 显示打钩状态
        showCheckbox(deviceViewHolder, hasChecked);
    }

    /**
     * INVISIBLE rather than GONE keeps the animation's space in the row. The animator listeners
     * are removed as well, so none stay attached when the holder is reused.
     */
    private void pauseConnectionAnimation(DeviceViewHolder deviceViewHolder) {
        if (deviceViewHolder.mConnectingAnimation == null) {
            return;
        }
        deviceViewHolder.mConnectingAnimation.setVisibility(View.INVISIBLE);
        deviceViewHolder.mConnectingAnimation.pauseAnimation();
        deviceViewHolder.mConnectingAnimation.removeAllAnimatorListeners();
    }

    /**
     * Used for disconnect and connect error; unlike setNormalText it leaves the status line as
     * handleDmsdpErrorStatus set it.
     */
    private void processInterruptFailed(DeviceViewHolder deviceViewHolder) {
        pauseConnectionAnimation(deviceViewHolder);
        // 取消打钩
        showCheckbox(deviceViewHolder, false);
    }

    /**
     * Returns early when the animation is already running, so rebinding a connecting row does not
     * restart it. The theme color is read from an attribute id, passed to UiUtil in string form
     * with the asset, and then applied again by attribute.
     */
    private void resumeConnectionAnimation(DeviceViewHolder deviceViewHolder, boolean isStarting) {
        if (deviceViewHolder.mConnectingAnimation == null || deviceViewHolder.mConnectingAnimation.isAnimating()
                || mContext == null) {
            return;
        }

        // 连接状态Loading恢复
        deviceViewHolder.mConnectingAnimation.setVisibility(View.VISIBLE);

        // 动态获取当前主题色
        String color = String.valueOf(UiUtil.getThemeColor(mContext, 33620227));

        // showAnimation always passes true, which selects the pairing asset.
        if (isStarting) {
            UiUtil.setLottieAnimationViewJsonFileAutoPlay(deviceViewHolder.mConnectingAnimation, PAIRING, color);
        } else {
            UiUtil.setLottieAnimationViewJsonFileAutoPlay(deviceViewHolder.mConnectingAnimation, DISCONNECTED, color);
        }
        // 按主题属性填充动画颜色
        UiUtil.fillAnimationColorByAttrId(mContext, deviceViewHolder.mConnectingAnimation, 33620227);
    }

    /**
     * Marks deviceItem CONNECTED if it matches what is connected now; an empty connectDeviceId
     * means the local camera is in use. On the super-terminal path matching ignores the camera
     * type. Otherwise the camera type must also equal connectCameraStatus, which is then
     * dereferenced and must be non-null. Example: an empty id with "self" and "back" against
     * connectCameraStatus "back" marks it connected on either path. If no branch matches, the
     * state is left unchanged.
     */
    private void setCurConnectedDeviceState(
        String connectDeviceId, String connectCameraStatus, CameraDeviceItem deviceItem,
        boolean isCallBySuperTerminal) {
        /*
         * ConnectDeviceId：已连接的摄像头设备id
         *  ConnectCameraStatus：当前外调摄像头
         */
        // 对于上报设备
        // 连接上报设备为空 && 状态列表里为上报设备时  在设备列表里显示已连接状态。
        if (isCallBySuperTerminal && TextUtils.isEmpty(connectDeviceId)
                && "self".equals(deviceItem.getDeviceType())) {
            deviceItem.setConnectState(CameraState.CONNECTED);
        } else if (
        // 对于非上报设备
        // 连接上报设备为空 && 状态列表里为上报设备时 并且前后摄像头类型一致时  在设备列表里显示已连接状态。
        !isCallBySuperTerminal && TextUtils.isEmpty(connectDeviceId)
                && "self".equals(deviceItem.getDeviceType())
                && connectCameraStatus.equals(deviceItem.getFloatCamera())) {
            deviceItem.setConnectState(CameraState.CONNECTED);
        } else if (isCallBySuperTerminal && !TextUtils
            .isEmpty(connectDeviceId) && connectDeviceId
            .equals(deviceItem.getDeviceId())) {
            // 对于上报设备  连接上报设备非空 不管是否为上报设备  只要ID跟状态列表里的匹配 就设为连接态
            deviceItem.setConnectState(CameraState.CONNECTED);
        } else if (!isCallBySuperTerminal && !TextUtils
            .isEmpty(connectDeviceId) && connectDeviceId
            .equals(deviceItem.getDeviceId()) && connectCameraStatus.equals(deviceItem.getFloatCamera())) {
            // 对于非上报设备  连接上报设备非空 当ID及前后摄像头类型 跟状态列表里的匹配 就设为连接态
            deviceItem.setConnectState(CameraState.CONNECTED);
        } else {
            HwLog.info(TAG, "no compare device, do nothing");
        }
    }

    /**
     * Binding order matters: name, icon, tips text, then connect state, so a connect state can
     * overwrite tips drawing. For example CONNECTED with no tips hides the status line and then
     * ticks the box. The listeners and the enabled flag are set last. A null holder or item only
     * logs.
     */
    private void setDeviceView(DeviceViewHolder deviceViewHolder, CameraDeviceItem deviceItemBean) {
        if (deviceViewHolder != null && deviceItemBean != null) {
            // 设置设备名
            deviceViewHolder.mDeviceName.setText(deviceItemBean.getDeviceName());
            setItemDeviceIcon(deviceViewHolder, deviceItemBean);

            // 设置Tips状态文本提示
            handleDmsdpErrorStatus(deviceViewHolder, deviceItemBean);

            // 设置连接状态
            setItemConnectState(deviceViewHolder, deviceItemBean);
            // 设置点击事件
            setTrustOnDeviceClickListener(deviceViewHolder, deviceItemBean);

            setItemEnable(deviceViewHolder, deviceItemBean);
        } else {
            HwLog.error(TAG, "setDeviceView error item bean or holder is null");
        }
    }

    /**
     * Switching on an enum throws NullPointerException if the connect state is null, so items must
     * always carry a state. States not listed, such as NONE, keep what handleDmsdpErrorStatus
     * drew.
     */
    private void setItemConnectState(DeviceViewHolder deviceViewHolder, CameraDeviceItem deviceItemBean) {
        HwLog.info(TAG, "setItemConnectState" + deviceItemBean.getConnectState() + deviceItemBean.getDeviceName());
        // 连接状态显示
        switch (deviceItemBean.getConnectState()) {
            // updateStatusText chooses wording from the tips state, so a connecting row can read
            // as waiting for confirmation or unlock.
            case CONNECTING:
                // 连接中状态
                updateStatusText(deviceViewHolder, deviceItemBean);
                break;
            case CONNECT_ERROR:
            case DIS_CONNECTED:
                // 断开连接
                processInterruptFailed(deviceViewHolder);
                break;
            // Both states show a ticked box with no status text.
            case CONNECTED:
            case SELECTED_DEVICE:
                // 连接成功
                pauseAnimation(deviceViewHolder, true);
                break;
            case CONNECTION_FAILED:
                // 连接失败
                setNormalText(deviceViewHolder, getString(R.string.connection_failed), getColor(mErrorColor));
                break;
            case REMOTE_REJECT:
                // 远端拒绝
                setNormalText(deviceViewHolder, getString(R.string.remote_reject), getColor(mErrorColor));
                break;
            case DEVICE_BUSY:
                // 远端设备忙
                setNormalText(deviceViewHolder, getString(R.string.remote_device_unavailable), getColor(mErrorColor));
                break;
            case TIME_OUT_CONNECTION:
                // 连接超时
                setNormalText(deviceViewHolder, getString(R.string.connection_timeout), getColor(mErrorColor));
                break;
            // Passes a color resource id, which showAnimation resolves itself.
            case CONNECTION_WAIT:
                // 等待状态
                showAnimation(deviceViewHolder, mNormalColor, R.string.camera_wait_status);
                break;
            default:
                break;
        }
    }

    /**
     * Picks the icon from the type code strings as written; "self" follows the pad-mode check. Any
     * other type only logs an error and sets no icon, so the view keeps its current image.
     */
    private void setItemDeviceIcon(DeviceViewHolder deviceViewHolder, CameraDeviceItem deviceItemBean) {
        if ("011".equals(deviceItemBean.getDeviceType())) {
            // 设置pad图标
            deviceViewHolder.mDeviceIcon.setImageResource(R.drawable.ic_device_pad);
        } else if ("00E".equals(deviceItemBean.getDeviceType())) {
            // 设置手机图标
            deviceViewHolder.mDeviceIcon.setImageResource(R.drawable.ic_device_phone_outer);
        } else if ("self".equals(deviceItemBean.getDeviceType())) {
            // 设置本机图标
            if (UiUtil.isPadMode()) {
                deviceViewHolder.mDeviceIcon.setImageResource(R.drawable.ic_device_pad);
            } else {
                deviceViewHolder.mDeviceIcon.setImageResource(R.drawable.ic_device_phone_outer);
            }
        } else {
            HwLog.error(TAG, "setDevice status error! " + deviceItemBean.toString());
        }
    }

    /**
     * The local item using the current camera is shown at 60% opacity with main_content disabled;
     * every other row is reset to full opacity and enabled, since recycled holders may carry the
     * dimmed values.
     */
    private void setItemEnable(DeviceViewHolder deviceViewHolder, CameraDeviceItem deviceItemBean) {
        HwLog.info(TAG, "setTrustOnDeviceClickListener mCameraStatus : ", mCameraStatus);
        if (deviceItemBean.getDeviceType() != null && deviceItemBean.getFloatCamera() != null && deviceItemBean.getDeviceType().equals("self") && deviceItemBean.getFloatCamera().equals(mCameraStatus)) {
            deviceViewHolder.mItemView.setAlpha(0.6f);
            deviceViewHolder.mItemView.setEnabled(false);

        } else {
            deviceViewHolder.mItemView.setAlpha(1.0f);
            deviceViewHolder.mItemView.setEnabled(true);
        }
    }

    /**
     * Expects a resolved color int, unlike showAnimation; a null statusText leaves the line
     * visible but empty.
     */
    private void setNormalText(DeviceViewHolder deviceViewHolder, String statusText, int textColorId) {
        // 连接状态显示
        // 暂停动画
        pauseConnectionAnimation(deviceViewHolder);
        // 取消打钩
        showCheckbox(deviceViewHolder, false);

        deviceViewHolder.mDeviceStatus.setText(statusText);
        deviceViewHolder.mDeviceStatus.setTextColor(textColorId);
        deviceViewHolder.mDeviceStatus.setVisibility(View.VISIBLE);
    }

    /**
     * Fixed title text, sized with the same UiUtil.adjustTextSize arguments as the trusted title.
     */
    private void setNotTrustTitle(TitleMoreDeviceViewHolder titleMoreDeviceViewHolder) {
        if (titleMoreDeviceViewHolder != null) {
            // 设置标题
            titleMoreDeviceViewHolder.mTitleName.setText(mContext
                    .getString(R.string.dialog_camera_more_device));
            // 设置文本字体大小
            UiUtil.adjustTextSize(titleMoreDeviceViewHolder.mTitleName,
                    R.dimen.emui_text_size_body2, 1.45f);
        } else {
            HwLog.error(TAG, "setNotTrustTitle error holder is null");
        }
    }

    /**
     * Brings the connected mark back after a connected trusted device was removed. If the current
     * connection still matches a listed entry, setCurConnectedDeviceState re-marks it. Otherwise
     * the local entry is marked CONNECTED: any "self" entry on the super-terminal path, else only
     * a "self" entry whose float camera is "back". Entries that match nothing keep their state.
     */
    private void setStateOnDeviceOffline(String connectDeviceId, String connectCameraStatus, boolean oldEnableConn) {
        for (CameraDeviceItem item : mMyDeviceLists) {
            boolean isCallBySuperTerminal = KitCameraConnectUtil.isCallBySuperTerminal();
            if (oldEnableConn) {
                setCurConnectedDeviceState(connectDeviceId, connectCameraStatus, item, isCallBySuperTerminal);
            } else {
                // 非上报设备时本机后置摄像头
                boolean isSameDeviceFunc = !isCallBySuperTerminal
                    && "self".equals(item.getDeviceType())
                    && "back".equals(item.getFloatCamera());
                if (isCallBySuperTerminal && "self".equals(item.getDeviceType()) || isSameDeviceFunc) {
                    item.setConnectState(CameraState.CONNECTED);
                }
            }
        }
    }

    /**
     * The touch listener requests focus on press and returns false, so the event still reaches the
     * click listener; the click then goes through onItemViewClicked with the item bound now.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setTrustOnDeviceClickListener(DeviceViewHolder deviceViewHolder,
        CameraDeviceItem deviceItemBean) {
        // 按下时获取焦点
        deviceViewHolder.itemView.setOnTouchListener((view, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN && !view.hasFocus()) {
                view.requestFocus();
            }
            return false;
        });
        deviceViewHolder.itemView.setOnClickListener(view -> onItemViewClicked(deviceItemBean, view));
    }

    /**
     * UiUtil.setViewSuitableText chooses one of the three string resources for the trusted title.
     */
    private void setTrustTitle(TitleMyDeviceViewHolder titleMyDeviceViewHolder) {
        if (titleMyDeviceViewHolder != null) {
            // 设置标题
            UiUtil.setViewSuitableText(mContext, titleMyDeviceViewHolder.mTitleName,
                    R.string.dialog_camera_content, R.string.smart_collaboration_dialog_camera_content,
                R.string.dialog_camera_content_oversea);
            // 设置文本字体大小
            UiUtil.adjustTextSize(titleMyDeviceViewHolder.mTitleName,
                    R.dimen.emui_text_size_body2, 1.45f);
        } else {
            HwLog.error(TAG, "setTrustTitle error holder is null");
        }
    }

    /**
     * Always plays the pairing animation and hides the tick; colorId is a resource id, resolved
     * here through mContext.
     */
    private void showAnimation(DeviceViewHolder deviceViewHolder, int colorId, int contentId) {
        resumeConnectionAnimation(deviceViewHolder, true);

        // 不展示打钩
        deviceViewHolder.mCheckBox.setVisibility(View.INVISIBLE);
        // 连接状态显示
        deviceViewHolder.mDeviceStatus.setText(contentId);
        deviceViewHolder.mDeviceStatus.setVisibility(View.VISIBLE);
        deviceViewHolder.mDeviceStatus.setTextColor(mContext.getColor(colorId));
    }

    /**
     * Resets the tick drawable each time and always makes the box visible; hasChecked only decides
     * ticked or not.
     */
    private void showCheckbox(DeviceViewHolder deviceViewHolder, boolean hasChecked) {
        // 显示打钩节点
        deviceViewHolder.mCheckBox.setBackgroundResource(R.drawable.ic_check_single);
        deviceViewHolder.mCheckBox.setChecked(hasChecked);
        deviceViewHolder.mCheckBox.setVisibility(View.VISIBLE);
    }

    /**
     * Merges a reported state into one trusted entry and returns true only when that entry is the
     * reported device. The current connected id and camera type are read again on each call, once
     * per entry. For a match, the state is copied and a non-null tips state overwrites the old
     * one. For a non-match where a connected device is being dropped, the local "self" entry may
     * be set back to CONNECTED.
     */
    private boolean updateDeviceStateAndTips(CameraDeviceItem deviceItem, boolean isSameDevice, CameraDeviceItem item,
        boolean hasNoConnectedDevice) {
        String connectDeviceId = CameraDeviceStatusUtil.getCurrentConnectedDeviceId(mContext);
        String connectCameraStatus = CameraDeviceStatusUtil.getCurrentConnectedCameraType(mContext);
        boolean needUpdateState;
        // 当前设备是上报设备， 以networkid作为唯一识别匹配
        if (KitCameraConnectUtil.isCallBySuperTerminal()) {
            needUpdateState = updateStateAndTipsOnExternalCall(deviceItem, item, hasNoConnectedDevice,
                connectDeviceId);
        } else if (isSameDevice) {
            // 根据信息上报修改设备状态
            item.setConnectState(deviceItem.getConnectState());
            // 根据信息上报 设置文字提示
            if (deviceItem.getTipsState() != null) {
                item.setTipsState(deviceItem.getTipsState());
            }
            HwLog.info(TAG, " updateDeviceStateAndTips update my device item state,"
                    + "networkId:", StringUtils.mask(deviceItem.getDeviceId()), ",new state is ",
                    deviceItem.getConnectState());
            needUpdateState = true;
        } else {
            // 列表中已有连接设备且新上报的是 设备断开/异常 状态时，本机设备恢复为连接态
            if (!hasNoConnectedDevice && CameraState.MULTI_STAND_TRUSTED_DEVICE_ERROR_STATES.contains(
                deviceItem.getConnectState()) && TextUtils.isEmpty(connectDeviceId) && "self".equals(
                item.getDeviceType()) && !TextUtils.isEmpty(connectCameraStatus)
                && connectCameraStatus.equals(item.getFloatCamera())) {
                // 检查本地是否已经有已连接设备
                updateLocaldeviceToConnectedState(item, connectDeviceId, connectCameraStatus);
                needUpdateState = false;
            } else {
                // A non-matching entry loses its tips state unless it is still CONNECTING, so
                // stale tips do not stay after another device's report.
                if (!hasNoConnectedDevice && "self".equals(item.getDeviceType())) {
                    updateLocaldeviceToConnectedState(item, connectDeviceId, connectCameraStatus);
                }
                if (item.getConnectState() != CameraState.CONNECTING) {
                    item.setTipsState(null);
                }
                HwLog.info(TAG, "not same device !");
                needUpdateState = false;
            }
        }
        return needUpdateState;
    }

    /**
     * Sets CONNECTED only when no remote device id is connected and the camera in use equals the
     * item's float camera; otherwise it only logs.
     */
    private void updateLocaldeviceToConnectedState(CameraDeviceItem item, String connectDeviceId,
        String connectCameraStatus) {
        if (TextUtils.isEmpty(connectDeviceId) && !TextUtils.isEmpty(connectCameraStatus)
                && connectCameraStatus.equals(item.getFloatCamera())) {
            item.setConnectState(CameraState.CONNECTED);
        } else {
            HwLog.info(TAG, "is not local device,do thing");
        }
    }

    /**
     * Super-terminal version of the merge: matches by id only and returns true just for that
     * entry. The reported id is dereferenced, so it must be non-null, which
     * updateMyDeviceStateByDeviceId ensures. Here the local "self" entry is set CONNECTED without
     * the camera check used on the other path.
     */
    private boolean updateStateAndTipsOnExternalCall(CameraDeviceItem deviceItem, CameraDeviceItem item,
        boolean hasNoConnectedDevice, String connectDeviceId) {
        boolean needUpdateState;
        // 只更新deviceId匹配的设备
        if (item.getDeviceId() != null && deviceItem.getDeviceId().equals(item.getDeviceId())) {
            // 根据信息上报修改设备状态
            item.setConnectState(deviceItem.getConnectState());
            // 根据信息上报 设置文字提示
            if (deviceItem.getTipsState() != null) {
                item.setTipsState(deviceItem.getTipsState());
            }
            HwLog.info(TAG, " updateStateAndTipsOnExternalCall update my device item state,networkId:",
                    StringUtils.mask(deviceItem.getDeviceId()), ",new state is ",
                    deviceItem.getConnectState());
            needUpdateState = true;
        } else {
            // 列表中已有连接设备且新上报的是 设备断开/异常 状态时，本机设备恢复为连接态
            if (!hasNoConnectedDevice && CameraState.MULTI_STAND_TRUSTED_DEVICE_ERROR_STATES
                    .contains(deviceItem.getConnectState()) && TextUtils.isEmpty(connectDeviceId)
                    && "self".equals(item.getDeviceType())) {
                // 修改为连接态
                item.setConnectState(CameraState.CONNECTED);
            } else {
                if (!hasNoConnectedDevice && "self".equals(item.getDeviceType())) {
                    item.setConnectState(CameraState.CONNECTED);
                }
                if (item.getConnectState() != CameraState.CONNECTING) {
                    item.setTipsState(null);
                }
                HwLog.info(TAG, "not same device");
            }
            needUpdateState = false;
        }
        return needUpdateState;
    }

    /**
     * Only the two unlock tips and the two confirmation tips change the wording; any other or null
     * tips state shows the generic connecting text.
     */
    private void updateStatusText(DeviceViewHolder deviceViewHolder, CameraDeviceItem deviceItemBean) {
        TipsState tipsState = deviceItemBean.getTipsState();
        if (tipsState != null && (tipsState.equals(TipsState.CONNECTIONFAILED_137) || tipsState
            .equals(TipsState.CONNECTIONFAILED_140))) {
            showAnimation(deviceViewHolder, mTipColor, R.string.event_device_waiting_device_unlocked);
        } else if (tipsState != null && (tipsState.equals(TipsState.CONNECTIONFAILED_132) || tipsState
            .equals(TipsState.CONNECTIONFAILED_134))) {
            showAnimation(deviceViewHolder, mTipColor, R.string.event_device_waiting_for_confirmation);
        } else {
            showAnimation(deviceViewHolder, mTipColor, R.string.collaboration_device_connecting);
        }
    }

    /**
     * 添加更多设备
     *
     * @param item 添加的item信息
     * @return 是否添加成功
     */
    public boolean addMoreData(CameraDeviceItem item) {
        if (item == null || (mMoreDeviceLists != null && mMoreDeviceLists.contains(item))) {
            HwLog.warn(TAG, "deviceItem is null or not trust list have all ready contains the device");
            return false;
        } else if (mMoreDeviceLists != null && mMoreDeviceLists.add(item)) {
            HwLog.info(TAG, "add mNotTrustDeviceList success");
            notifyDataSetChanged();
            setItemChange();
            return true;
        } else {
            HwLog.info(TAG, "add mNotTrustDeviceList error");
            return false;
        }
    }

    /**
     * 设置列表数据变化监听
     *
     * @param emotionDevice 数据变化监听
     */
    void addOnItemChangeListener(ItemChangeListener emotionDevice) {
        mOnItemChangeListener = emotionDevice;
    }

    /**
     * 新增添加设备
     *
     * @param item 添加的item信息
     * @return 是否添加成功
     */
    public boolean addTrustData(CameraDeviceItem item) {
        if (item == null || (mMyDeviceLists != null && mMyDeviceLists.contains(item))) {
            HwLog.warn(TAG, "deviceItem is null or trust list have all ready contains the device");
            return false;
        } else if (mMyDeviceLists != null) {
            HwLog.info(TAG, "add mTrustDeviceLists success");
            mMyDeviceLists.add(item);
            notifyDataSetChanged();
            setItemChange();
            return true;
        } else {
            HwLog.info(TAG, "add mTrustDeviceLists error");
            return false;
        }
    }

    /**
     * 清空所有数据
     */
    public void clearData() {
        if (mMyDeviceLists != null) {
            mMyDeviceLists.clear();
        }
        if (mMoreDeviceLists != null) {
            mMoreDeviceLists.clear();
        }
        notifyDataSetChanged();
        setItemChange();
    }

    /**
     * 获取该item的索引
     *
     * @param item item的数据
     * @return item的索引
     */
    public int getDeviceIndex(CameraDeviceItem item) {
        if (mMyDeviceLists.contains(item)) {
            return mMyDeviceLists.indexOf(item);
        } else if (mMoreDeviceLists.contains(item)) {
            return mMyDeviceLists.size() + mMoreDeviceLists.indexOf(item);
        } else {
            return 0;
        }
    }

    /**
     * Example: 3 trusted and 2 more items give 3+2+2=7. With 3 trusted and 0 more the count is 5,
     * because the more title row is still counted. With 0 trusted and 2 more the count is 3, and
     * with both empty it is 0.
     */
    @Override
    public int getItemCount() {
        int trustListSize = getTrustSize();
        int notTrustListSize = getNotTrustSize();
        if (trustListSize > 0) {
            // 信任列表标题 + 非信任列表标题
            trustListSize = trustListSize + TWO;
        } else if (notTrustListSize > 0) {
            // 仅有非信任列表标题
            notTrustListSize = notTrustListSize + 1;
        }
        return notTrustListSize + trustListSize;
    }

    /**
     * Must agree with getItemCount and getDeviceItem. With only trusted items, position n+1 is the
     * more title, which therefore shows under an empty more section. Positions past the known rows
     * fall back to the superclass type.
     */
    @Override
    public int getItemViewType(int position) {
        int trustListSize = getTrustSize();
        int notTrustListSize = getNotTrustSize();
        if (trustListSize > 0 && notTrustListSize > 0) {
            if (position == 0) {
                return TRUST_TITLE;
            } else if (position <= trustListSize) {
                return TRUST_LIST;
            } else if (position == trustListSize + 1) {
                return NOT_TRUST_TITLE;
            } else {
                return NOT_TRUST_LIST;
            }
        } else if (trustListSize > 0) {
            if (position == 0) {
                return TRUST_TITLE;
            } else if (position <= trustListSize) {
                return TRUST_LIST;
            } else if (position == trustListSize + 1) {
                return NOT_TRUST_TITLE;
            } else {
                return super.getItemViewType(position);
            }
        } else if (notTrustListSize > 0) {
            if (position == 0) {
                return NOT_TRUST_TITLE;
            } else if (position <= notTrustListSize) {
                return NOT_TRUST_LIST;
            } else {
                return super.getItemViewType(position);
            }
        } else {
            return super.getItemViewType(position);
        }
    }

    /**
     * 获取信任列表不为0时最后一个列表的位置
     *
     * @return int老用户设备列表的最后一个位置
     */
    public int getMyDeviceLastPosition() {
        int trustListSize = getTrustSize();
        if (trustListSize > 0) {
            // 标题占第0位
            return trustListSize;
        } else {
            return NONE_POSITION;
        }
    }

    /**
     * 获取非信任列表标题的位置
     *
     * @return int非信任列表标题的位置
     */
    public int getNotTrustedDeviceTitlePosition() {
        int trustListSize = getTrustSize();
        if (trustListSize > 0) {
            return trustListSize + 1;
        } else {
            int notTrustSize = getNotTrustSize();
            if (notTrustSize > 0) {
                return 0;
            } else {
                return NONE_POSITION;
            }
        }
    }

    /**
     * 获取信任列表标题的位置
     *
     * @return int老用户设备列表的标题位置
     */
    public int getTrustedDeviceTitlePosition() {
        if (getTrustSize() > 0) {
            return 0;
        } else {
            return NONE_POSITION;
        }
    }

    /**
     * Device rows are reset (box unticked, name and status cleared and hidden) before
     * setDeviceView, so a recycled holder shows no stale text from its earlier item. Positions
     * with no item, such as a title position paired with a device holder, only log. Title holders
     * are filled by type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder == null) {
            HwLog.error(TAG, "onBindViewHolder--->holder is null");
            return;
        }
        if (holder instanceof DeviceViewHolder) {
            Optional<CameraDeviceItem> deviceItemBeanOptional = getDeviceItem(position);
            if (!deviceItemBeanOptional.isPresent()) {
                HwLog.error(TAG, "item bean is null , position : " + position);
                return;
            }
            CameraDeviceItem bindDeviceItemBean = deviceItemBeanOptional.get();
            HwLog.info(TAG, "onBindViewHolder DeviceViewHolder : ", bindDeviceItemBean.toString());

            DeviceViewHolder deviceViewHolder = (DeviceViewHolder) holder;
            // 复位打钩状态
            showCheckbox(deviceViewHolder, false);
            // 状态复位，去掉文本显示
            deviceViewHolder.mDeviceName.setText(null);
            deviceViewHolder.mDeviceStatus.setText(null);
            deviceViewHolder.mDeviceStatus.setVisibility(View.GONE);
            setDeviceView(deviceViewHolder, deviceItemBeanOptional.get());
            return;
        }
        if (holder instanceof TitleMyDeviceViewHolder) {
            setTrustTitle((TitleMyDeviceViewHolder) holder);
        } else if (holder instanceof TitleMoreDeviceViewHolder) {
            setNotTrustTitle((TitleMoreDeviceViewHolder) holder);
        } else {
            HwLog.error(TAG, "no holder matched " + holder);
        }
    }

    /**
     * Both title types use the same layout; only the holder class differs, which onBindViewHolder
     * uses to choose the text. Backgrounds are cleared on every row. Any other view type returns
     * null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case TRUST_LIST:
            case NOT_TRUST_LIST:
                // 列表
                view = LayoutInflater.from(mContext).inflate(R.layout.layout_recycle_device_item, parent, false);
                view.setBackground(null);
                return new DeviceViewHolder(view);
            case TRUST_TITLE:
                // 列表标题 我的设备
                view = LayoutInflater.from(mContext)
                    .inflate(R.layout.layout_recycle_device_title_item, parent, false);
                view.setBackground(null);
                return new TitleMyDeviceViewHolder(view);
            case NOT_TRUST_TITLE:
                // 列表标题 更多设备
                view = LayoutInflater.from(mContext)
                    .inflate(R.layout.layout_recycle_device_title_item, parent, false);
                view.setBackground(null);
                return new TitleMoreDeviceViewHolder(view);
            default:
                return null;
        }
    }

    /**
     * 移除可信任设备
     *
     * @param item 移除的item信息
     * @return 是否移除成功
     */
    public boolean removeTrustData(CameraDeviceItem item) {
        if (mMyDeviceLists == null) {
            return false;
        }

        // 判断取消配对设备是否处于连接状态
        boolean isRemoveConnectDevice = false;
        for (CameraDeviceItem spareItem : mMyDeviceLists) {
            if (item.getDeviceId().equals(spareItem.getDeviceId())) {
                if (CameraState.CONNECTED_STATES.contains(spareItem.getConnectState())) {
                    isRemoveConnectDevice = true;
                }
            }
        }
        boolean needRefresh = false;
        if (mMyDeviceLists.remove(item)) {
            HwLog.info(TAG, "remove one trust device,", item);
            needRefresh = true;
        }
        String connectDeviceId = CameraDeviceStatusUtil.getCurrentConnectedDeviceId(mContext);
        String connectCameraStatus = CameraDeviceStatusUtil.getCurrentConnectedCameraType(mContext);
        if (isRemoveConnectDevice) {
            // 取消对正在使用设备的配对需要刷新成正在使用的状态
            CameraDeviceItem curDevice = new CameraDeviceItem(connectDeviceId, null, null);
            curDevice.setFloatCamera(connectCameraStatus);
            setStateOnDeviceOffline(connectDeviceId, connectCameraStatus, mMyDeviceLists.contains(curDevice));
        } else {
            HwLog.info(TAG, "isNeedUpdateConnectDeviceState false");
        }
        notifyDataSetChanged();
        setItemChange();
        return needRefresh;
    }

    /**
     * 移除不信任设备
     *
     * @param item 移除的item信息
     * @return 是否移除成功
     */
    public boolean removeUnTrustData(CameraDeviceItem item) {
        // Removal uses CameraDeviceItem.equals; the list is refreshed only when an item was
        // actually removed.
        if (mMoreDeviceLists != null && mMoreDeviceLists.remove(item)) {
            HwLog.info(TAG, "remove a not trust device," + item);
            notifyDataSetChanged();
            setItemChange();
            return true;
        } else {
            HwLog.info(TAG, "remove mNotTrustDeviceLists error" + item);
            return false;
        }
    }

    /**
     * 设置数据改变回调
     */
    void setItemChange() {
        // Called after every notifying mutation; a missing listener is skipped.
        if (mOnItemChangeListener != null) {
            mOnItemChangeListener.onItemChange();
        }
    }

    /**
     * 初始化本地数据
     *
     * @param list 要添加的数据
     */
    public void setLocalData(List<CameraDeviceItem> list) {
        // A null list is ignored with an error log.
        if (list == null) {
            HwLog.error(TAG, "setData trust list is null");
            return;
        }
        // Inserts ahead of any trusted items already present and, unlike setTrustData, notifies
        // neither the RecyclerView nor the change listener.
        mMyDeviceLists.addAll(0, list);
    }

    /**
     * 设置更多设备列表
     *
     * @param list 更多设备列表
     */
    public void setNoneTrustData(List<CameraDeviceItem> list) {
        if (list == null) {
            HwLog.error(TAG, "setData not trust list is null");
            return;
        }
        // Keeps the caller's list object itself; later changes the caller makes to that list show
        // up in the adapter, and the adapter's changes show up in the caller's list.
        mMoreDeviceLists = list;
        HwLog.error(TAG, "mNotTrustDeviceLists-->" + mMoreDeviceLists.size());
        notifyDataSetChanged();
        setItemChange();
    }

    /**
     * 设置设备点击监听
     *
     * @param onCameraClickListener 点击监听的实现函数
     */
    public void setOnDeviceClickListener(OnCameraClickListener onCameraClickListener) {
        this.mOnCameraClickListener = onCameraClickListener;
    }

    /**
     * 初始化在线的信任设备
     *
     * @param list 传入的设备列表
     */
    public void setTrustData(List<CameraDeviceItem> list) {
        // A null list is ignored with an error log.
        if (list == null) {
            HwLog.error(TAG, "setData trust list is null");
            return;
        }
        // Appends after the existing trusted items, keeping any that setLocalData placed in front.
        mMyDeviceLists.addAll(list);
        notifyDataSetChanged();
        setItemChange();
    }

    /**
     * 根据设备id去更新非信任列表设备的状态
     *
     * @param deviceId 设备id
     * @param state 设置状态
     * @return 是否存在该id的设备
     */
    public boolean updateMoreDeviceStateByDeviceId(String deviceId, CameraState state) {
        HwLog.info(TAG, "updateMoreDeviceStateByDeviceId, state==", state, ",deviceId:", StringUtils.mask(deviceId));
        if (mMoreDeviceLists == null || mMoreDeviceLists.isEmpty() || TextUtils.isEmpty(deviceId)) {
            return false;
        }
        for (int position = 0; position < mMoreDeviceLists.size(); position++) {
            if (deviceId.equals(mMoreDeviceLists.get(position).getDeviceId())) {
                CameraDeviceItem deviceItem = mMoreDeviceLists.get(position);
                deviceItem.setConnectState(state);
                // Writes the same object back; the state change was already made on the item
                // itself.
                mMoreDeviceLists.set(position, deviceItem);

                int trustListSize = getTrustSize();
                if (trustListSize > 0) {
                    // 信任列表标题 + 非信任列表标题
                    notifyItemChanged(trustListSize + position + TWO);
                } else {
                    notifyItemChanged(position + 1);
                }
                setItemChange();
                HwLog.info(TAG, "update more device item, state-->", state, " networkId:", StringUtils
                        .mask(deviceId));
                return true;
            }
        }
        return false;
    }

    /**
     * 根据设备id去更新信任列表设备的状态
     *
     * @param deviceItem item的设备信息
     * @return 是否存在该id的设备
     */
    public boolean updateMyDeviceStateByDeviceId(CameraDeviceItem deviceItem) {
        HwLog.info(TAG, "updateMyDeviceStateByDeviceId, device:", deviceItem);
        if (mMyDeviceLists == null || mMyDeviceLists.isEmpty() || deviceItem == null
                || TextUtils.isEmpty(deviceItem.getDeviceId())) {
            return false;
        }
        boolean needUpdateState = false;
        // 检查当前是否有已连接设备
        boolean isHasNoConnectedDevice = checkIsHasDeviceConnected(deviceItem);
        for (int i = 0; i < mMyDeviceLists.size(); i++) {
            CameraDeviceItem item = mMyDeviceLists.get(i);
            CameraState state = item.getConnectState();

            boolean isSameDevice = isSameDeviceFunc(deviceItem, item);
            HwLog.info(TAG, "updateMyDeviceStateByDeviceId" + "continuityState = "
                + deviceItem.getConnectState(), "connectState = " + state, "isSameDevice = " + isSameDevice);

            // 只有一个设备处于连接状态  新设备连接时将其他已连接设备置为NONE
            if (CameraState.CONNECTED_STATES.contains(deviceItem.getConnectState()) && !isSameDevice
                && CameraState.CONNECTED_STATES.contains(state)) {
                // When the report is a connected state, every other entry still connected drops to
                // NONE, so at most one entry keeps a connected state after this report.
                item.setConnectState(CameraState.NONE);
            }
            // Runs after the single-connection reset above, so the matching entry then takes the
            // reported state. needUpdateState stays true once any entry reports a match.
            needUpdateState = updateDeviceStateAndTips(deviceItem, isSameDevice, item, isHasNoConnectedDevice)
                || needUpdateState;
            // Writes the same object back; all changes were made on the item itself.
            mMyDeviceLists.set(i, item);
            // The local entry using the current camera is not redrawn; its row keeps its last
            // binding.
            if (isNotifyItemChanged(item)) {
                HwLog.info(TAG, "When the current device is unavailable, the device is not refreshed.");
            } else {
                // Adds 1 for the trusted title row at position 0.
                notifyItemChanged(i + 1);
                setItemChange();
            }
        }
        return needUpdateState;
    }

    /**
     * 根据设备id去更新非信任设备列表的networkId
     *
     * @param deviceId 设备id
     * @param networkId 设备的networkId
     * @return 是否存在该id的设备
     */
    public boolean updateNetworkId(String deviceId, String networkId) {
        HwLog.info(TAG, "updateNetworkId, deviceId:", StringUtils.mask(deviceId), ", networkId: ",
                StringUtils.mask(networkId));
        if (mMoreDeviceLists == null || mMoreDeviceLists.isEmpty() || TextUtils.isEmpty(deviceId)
                || TextUtils.isEmpty(networkId)) {
            return false;
        }
        for (int position = 0; position < mMoreDeviceLists.size(); position++) {
            if (deviceId.equals(mMoreDeviceLists.get(position).getDeviceId())) {
                CameraDeviceItem deviceItem = mMoreDeviceLists.get(position);
                // 非信任设备
                deviceItem.setNetworkId(networkId);
                mMoreDeviceLists.set(position, deviceItem);
                notifyItemChanged(getTrustSize() > 0 ? getTrustSize() + position + TWO : position + 1);
                setItemChange();
                HwLog.info(TAG, "updateNetworkId success, deviceId:", StringUtils
                        .mask(deviceId), ", networkId: ", StringUtils.mask(networkId));
                return true;
            }
        }
        return false;
    }
}
