/*
 * Builds a panel for one peer device: a header with the device's name and type icon above a
 * vertical RecyclerView of business rows, sized from the column system. Only the Planet
 * constructor builds content. It inflates the layout, creates one row per supported business rule
 * plus an optional tethering row, and then sets the panel width. A row click either starts a
 * switch, marking that row PREPARING and handing it to the listener, or opens a dialog when the
 * tethering switch state blocks it. Outside callers report progress through setConnectState,
 * notifySwitchToDataChanged and notifyRuleListDataChanged, which change the shared mBusinessList
 * entries in place and redraw the whole adapter.
 */
package com.huawei.controlcenter.galaxy.view;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import huawei.android.widget.columnsystem.HwColumnSystem;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.DialogAppCompatUtil;
import com.huawei.controlcenter.base.utils.ModemPropAbilityUtil;
import com.huawei.controlcenter.base.utils.ToastUtil;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.continuity.utils.MultiBusinessUtils;
import com.huawei.controlcenter.galaxy.presenter.SuperTerminalViewManager;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.model.DeviceBusinessInfo;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 多业务view
 *
 */
public class DeviceBusinessView extends FrameLayout {
    private static final String TAG = DeviceBusinessView.class.getSimpleName();

    /**
     * Package and activity that startSettingActivity opens when the user confirms the source-side
     * tethering dialog.
     */
    private static final String SETTING_PACKAGE = "com.android.phone";

    private static final String SETTING_CLASS_NAME = "com.android.phone.settings.DistributedSettingsActivity";

    /**
     * Fixed landscape panel widths in dp, converted to pixels by initDialogSize for pad and phone.
     */
    private static final int PAD_LANDSCAPE_WIDTH = 410;

    private static final int PHONE_LANDSCAPE_WIDTH = 312;

    /**
     * Number of grid columns the panel spans in portrait: five on a pad, four on a phone.
     */
    private static final int COLUMN_NUM_FIVE = 5;

    private static final int COLUMN_NUM_FOUR = 4;

    /**
     * Written to every row's nowAbility when setConnectState by position starts a new switch.
     */
    private static final String EMPTY_STRING = "";

    /**
     * Set only by the Planet constructor; the other constructors leave it and every other field
     * null.
     */
    private Context mContext;

    private RecyclerView mDeviceRecycleView;

    /**
     * Null until initListAdapter runs; the public update methods return early while it is null.
     */
    private DeviceBusinessRvAdapter mAdapter;

    private OnDeviceBusinessListener mBusinessListener;

    /**
     * Rows in build order: rule rows first, then the tethering row. List indexes are the positions
     * used by setConnectState and setErrorMsg.
     */
    private ArrayList<DeviceBusinessInfo> mBusinessList;

    /**
     * Supplies the device, the current ability, the pending switch target and the continuity task
     * whose error code setErrorMsg reads.
     */
    private Planet mPlanet;

    private LinearLayout mDeviceBusinessLayout;

    /**
     * Supplies the rule list, the id for modem state lookups, and the name and type shown in the
     * header.
     */
    private Device mDevice;

    /**
     * The listener is called from onItemClick for any click that needs no dialog, so it must be
     * set before the first such click.
     */
    public void setOnDeviceBusinessListener(OnDeviceBusinessListener listener) {
        mBusinessListener = listener;
    }

    public DeviceBusinessView(Context context) {
        this(context, null, 0);
    }

    public DeviceBusinessView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DeviceBusinessView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * mContext, mPlanet and mDevice must be assigned before initView, which reads all three.
     */
    public DeviceBusinessView(Context context, Planet planet) {
        this(context);
        mContext = context;
        this.mPlanet = planet;
        mDevice = planet.getDevice();
        initView();
    }

    /**
     * Sets the panel width. Landscape uses a fixed dp width; portrait spans whole columns plus the
     * gutters between them. For example, on a phone in portrait with a 40 px column, a 12 px
     * gutter and layout_margin_12 resolving to 12 px, the width is 40*4 + 12*3 - 12*2 = 172 px.
     */
    private void initDialogSize() {
        ViewGroup.LayoutParams params = mDeviceBusinessLayout.getLayoutParams();
        HwColumnSystem columnSystem = new HwColumnSystem(mContext);
        columnSystem.setColumnType(12);
        // The single column width comes back as a float and is rounded to whole pixels before the
        // multiplication.
        final int circleTextRealWidth = Math.round(columnSystem.getSingleColumnWidth());
        final int spacing = columnSystem.getGutter();
        if (UiUtil.isPadMode()) {
            if (UiUtil.isLand(mContext)) {
                params.width = UiUtil.dipToPx(mContext, PAD_LANDSCAPE_WIDTH);
            } else {
                params.width = circleTextRealWidth * COLUMN_NUM_FIVE + spacing * (COLUMN_NUM_FIVE - 1);
            }
        } else {
            if (UiUtil.isLand(mContext)) {
                params.width = UiUtil.dipToPx(mContext, PHONE_LANDSCAPE_WIDTH);
            } else {
                // Four columns and three gutters, minus one margin on each side.
                params.width = circleTextRealWidth * COLUMN_NUM_FOUR + spacing * (COLUMN_NUM_FOUR - 1)
                        - mContext.getResources().getDimensionPixelSize(R.dimen.layout_margin_12) * 2;
            }
        }
        mDeviceBusinessLayout.setLayoutParams(params);
    }

    /**
     * The list is filled before the adapter is created, so the adapter starts with all rows; item
     * clicks go to onItemClick.
     */
    private void initListAdapter() {
        mBusinessList = new ArrayList<>();
        initRuleList();
        HwLog.info(TAG, "executeCallBack mBusinessList = " + mBusinessList.toString());
        mAdapter = new DeviceBusinessRvAdapter(mContext, mBusinessList);
        mAdapter.setOnItemClickListener(this::onItemClick);
        mDeviceRecycleView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mDeviceRecycleView.setAdapter(mAdapter);
    }

    /**
     * For DEFAULT, every row is reset and the clicked row is marked PREPARING with its error
     * cleared before the listener runs. The adapter position is matched against list indexes in
     * setConnectState.
     */
    private void onItemClick(DeviceBusinessInfo info, int position) {
        SwitchStatus status = checkSwitchStatus(info);
        switch (status) {
            case DEFAULT:
                setConnectState(position, ContinuityState.PREPARING, null);
                mBusinessListener.changeAbility(info, position);
                break;
            case SINK_SWITCH_STATUS:
                showOpenSinkSwitchDialog();
                break;
            case SOURCE_SWITCH_STATUS:
                showOpenSourceSwitchDialog();
                break;
            default:
                HwLog.warn(TAG, "setOnItemClickListener status", status);
                break;
        }
    }

    /**
     * Only the tethering row is gated; every other ability returns DEFAULT. For tethering, if
     * getOtherSwitchState is false the sink dialog is shown. If it is true, the click proceeds
     * only when the local and peer states intersect; otherwise the source dialog is shown.
     */
    private SwitchStatus checkSwitchStatus(DeviceBusinessInfo info) {
        if (!info.getAbility().equals("CATEGORY_SINGLE_HW_TETHERING")) {
            return SwitchStatus.DEFAULT;
        }
        int peerDeviceState = (int) MultiBusinessUtils.getInstance().getPeerDeviceMap(mDevice.getDeviceId());
        int localServiceState = (int) MultiBusinessUtils.getInstance().getLocalDeviceState(
            "DistributeModemService");
        boolean otherState = ModemPropAbilityUtil.getOtherSwitchState(peerDeviceState);
        boolean intersectionState = ModemPropAbilityUtil.isIntersectionState(localServiceState, peerDeviceState);
        HwLog.info(TAG, "otherState:", otherState, "intersectionState: ", intersectionState);
        if (otherState) {
            return intersectionState ? SwitchStatus.DEFAULT : SwitchStatus.SOURCE_SWITCH_STATUS;
        }
        return SwitchStatus.SINK_SWITCH_STATUS;
    }

    /**
     * 初始化超能设备支持的业务，添加对应数据
     */
    private void initRuleList() {
        String nowAbility = mPlanet.getNowAbility();
        HwLog.info(TAG, "executeCallBack nowAbility = " + nowAbility + " switchToAbility = "
                + mPlanet.getSwitchToAbility());
        Device device = mPlanet.getDevice();
        List<String> ruleList = mDevice.getBusinessRuleList();
        // With no rules the method returns before addShareItem, so the tethering row is not added
        // either and the list stays empty.
        if (ruleList == null || ruleList.isEmpty()) {
            HwLog.warn(TAG, "initRuleList businessRuleList is empty");
            return;
        }
        // The row index the item will take in the list is passed as the position that
        // setErrorMsg records.
        for (int i = 0; i < ruleList.size(); i++) {
            // Using the list size rather than i keeps positions aligned when an empty or
            // unsupported rule adds no row. Rules [CAMERA, "", PHONEEXTEND] give positions 0, 1
            // and 1, which become rows 0 and 1.
            addMultiDeviceItem(nowAbility, device, ruleList.get(i), mBusinessList.size());
        }
        // The tethering row always comes after the rule rows, even when no rule produced a row.
        addShareItem(nowAbility, device);

    }

    /**
     * Matching is by substring, and PHONEEXTEND is checked before CAMERA, so a rule containing
     * both yields only a collaboration row. At most one row is added per rule. The state comes
     * from getContinuityState for that row's category, and setErrorMsg may attach a stored error.
     */
    private void addMultiDeviceItem(String nowAbility, Device device, String rule, int position) {
        if (StringUtils.isEmpty(rule)) {
            HwLog.warn(TAG, "addMultiDeviceItem rule is null");
            return;
        }
        if (rule.contains("PHONEEXTEND")) {
            ContinuityState state = getContinuityState(nowAbility, "CATEGORY_DEFAULT");
            DeviceBusinessInfo multiDeviceFollowInfo = new DeviceBusinessInfo(rule, device.getDeviceName(), state,
                R.drawable.ic_device_business_multiscreen_collaboration, "CATEGORY_DEFAULT");
            setErrorMsg(state, multiDeviceFollowInfo, position);
            multiDeviceFollowInfo.setNowAbility(nowAbility);
            multiDeviceFollowInfo.setEnable(true);
            mBusinessList.add(multiDeviceFollowInfo);
        } else if (rule.contains("CAMERA")) {
            ContinuityState state = getContinuityState(nowAbility, "CATEGORY_SINGLE_CAMERA");
            DeviceBusinessInfo publicCameraFollowInfo = new DeviceBusinessInfo(rule, device.getDeviceName(), state,
                    R.drawable.ic_device_business_public_camera, "CATEGORY_SINGLE_CAMERA");
            setErrorMsg(state, publicCameraFollowInfo, position);
            publicCameraFollowInfo.setNowAbility(nowAbility);
            publicCameraFollowInfo.setEnable(true);
            mBusinessList.add(publicCameraFollowInfo);
        } else {
            HwLog.info(TAG, "not support business type");
        }
    }

    /**
     * The row is added only when isShowModemPropAbility accepts the local and peer modem states.
     * disableOutScene returns an enable flag and a reason. A null flag counts as disabled, and the
     * reason is attached only to a disabled row. Unlike the rule rows, this row never goes through
     * setErrorMsg.
     */
    private void addShareItem(String nowAbility, Device device) {
        int peerDeviceState = (int) MultiBusinessUtils.getInstance().getPeerDeviceMap(mDevice.getDeviceId());
        int localServiceState = (int) MultiBusinessUtils.getInstance().getLocalDeviceState(
            "DistributeModemService");
        boolean isShow = ModemPropAbilityUtil.isShowModemPropAbility(localServiceState, peerDeviceState);
        Pair<Boolean, String> booleanStringPair =
                ModemPropAbilityUtil.disableOutScene(
                    mDevice.isSameHwAccount(),
                    localServiceState,
                    peerDeviceState);
        HwLog.info(TAG, "booleanStringPair :", booleanStringPair);
        boolean isEnable = false;
        Boolean booleanValue = booleanStringPair.first;
        if (booleanValue != null) {
            isEnable = booleanValue;
        }
        String errorText = booleanStringPair.second;
        if (isShow) {
            ContinuityState state =
                    getContinuityState(nowAbility, "CATEGORY_SINGLE_HW_TETHERING");
            DeviceBusinessInfo shareFollowInfo = new DeviceBusinessInfo("TETHERING",
                device.getDeviceName(), state, R.drawable.ic_device_tethering_collaboration,
                "CATEGORY_SINGLE_HW_TETHERING");
            shareFollowInfo.setEnable(isEnable);
            if (!isEnable) {
                shareFollowInfo.setErrorMsg(errorText);
            }
            shareFollowInfo.setNowAbility(nowAbility);
            mBusinessList.add(shareFollowInfo);
        }
    }

    /**
     * Attaches errorMsg to the first row whose ability equals switchToAbility and stops there,
     * leaving all states unchanged. The adapter is redrawn even when no row matched.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void notifySwitchToDataChanged(String switchToAbility, String errorMsg) {
        if (mAdapter == null) {
            HwLog.warn(TAG, "adapter has not create");
            return;
        }
        if (mBusinessList == null || mBusinessList.isEmpty()) {
            HwLog.warn(TAG, "business list is empty");
            return;
        }
        for (DeviceBusinessInfo item : mBusinessList) {
            if (item.getAbility().equals(switchToAbility)) {
                item.setErrorMsg(errorMsg);
                HwLog.info(TAG, "executeCallBack notifySwitchToDataChanged ability = " + switchToAbility
                        + " errorMsg = " + errorMsg);
                break;
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Starts a new round. Every row loses its nowAbility, takes the same errorMsg (null clears it)
     * and records the target position. The row at that index gets continuityState and all others
     * DEFAULT, so three rows with position 1 and PREPARING become DEFAULT, PREPARING, DEFAULT. A
     * position outside 0..size-1 leaves every row DEFAULT.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void setConnectState(int switchToAbilityPosition, ContinuityState continuityState, String errorMsg) {
        if (mAdapter == null) {
            HwLog.warn(TAG, "adapter is null");
            return;
        }
        if (mBusinessList == null || mBusinessList.isEmpty()) {
            HwLog.warn(TAG, "businessList is empty");
            return;
        }
        for (int i = 0; i < mBusinessList.size(); i++) {
            DeviceBusinessInfo info = mBusinessList.get(i);
            info.setNowAbility(EMPTY_STRING);
            info.setErrorMsg(errorMsg);
            info.setSwitchToPosition(switchToAbilityPosition);
            ContinuityState state = ContinuityState.DEFAULT;
            if (switchToAbilityPosition == i) {
                state = continuityState;
            }
            info.setContinuityState(state);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * When isContinuing is true, every row's nowAbility is set; the rows matching nowAbility
     * become CONTINUING and the rest DEFAULT, and error messages are left alone. When it is false,
     * only the matching rows become CONNECT_FAILED with errorMsg, and the other rows keep their
     * state.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void notifyRuleListDataChanged(String nowAbility, boolean isContinuing, String errorMsg) {
        if (mAdapter == null) {
            HwLog.warn(TAG, "adapter has not create");
            return;
        }
        if (mBusinessList == null || mBusinessList.isEmpty()) {
            HwLog.warn(TAG, "business list is empty");
            return;
        }
        for (int i = 0; i < mBusinessList.size(); i++) {
            DeviceBusinessInfo info = mBusinessList.get(i);
            if (isContinuing) {
                info.setNowAbility(nowAbility);
                ContinuityState state = ContinuityState.DEFAULT;
                if (info.getAbility().equals(nowAbility)) {
                    state = ContinuityState.CONTINUING;
                }
                info.setContinuityState(state);
            } else {
                if (info.getAbility().equals(nowAbility)) {
                    info.setContinuityState(ContinuityState.CONNECT_FAILED);
                    info.setErrorMsg(errorMsg);
                }
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Sets the state of every row with this ability and touches no other field or row. Unlike the
     * public overload it returns silently, and it still redraws when the list is empty. Here it
     * returns the tethering row to DEFAULT after a dialog.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void setConnectState(String ability, ContinuityState continuityState) {
        if (mAdapter == null || mBusinessList == null) {
            return;
        }
        for (int i = 0; i < mBusinessList.size(); i++) {
            DeviceBusinessInfo info = mBusinessList.get(i);
            if (info.getAbility().equals(ability)) {
                info.setContinuityState(continuityState);
            }
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Inflates into this view itself (attachToRoot is true), so the view that findViewById
     * searches is this FrameLayout. The header is filled first, then the rows are built and the
     * panel is sized.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    private void initView() {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        View view = layoutInflater.inflate(R.layout.layout_device_business_list_view, this, true);
        mDeviceBusinessLayout = view.findViewById(R.id.ic_device_business_layout);
        mDeviceRecycleView = view.findViewById(R.id.ic_device_business_list);
        TextView nameTv = view.findViewById(R.id.ic_device_name);
        nameTv.setText(mDevice.getDeviceName());
        // The colour is resolved against the app-wide context's theme, not this view's context.
        nameTv.setTextColor(UiUtil.getThemeColor(AppContextUtil.getContext(), android.R.attr.textColorPrimary));
        ImageView iconView = view.findViewById(R.id.ic_business_device_icon);
        // Type code 00E gets the phone icon and 011 the pad icon; any other code leaves the icon
        // from the layout.
        if (mDevice.getDeviceType().equals("00E")) {
            iconView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_device_business_phone));
        } else if (mDevice.getDeviceType().equals("011")) {
            iconView.setImageDrawable(ContextCompat.getDrawable(mContext, R.drawable.ic_device_business_pad));
        } else {
            HwLog.info(TAG, "not support device type");
        }
        initListAdapter();
        initDialogSize();
    }

    /**
     * 设置连接过程中需要显示的错误信息
     *
     * @param toAbilityState 需要连接的能力的状态
     * @param info 设备业务能力信息
     * @param position 能力的位置
     */
    private void setErrorMsg(ContinuityState toAbilityState, DeviceBusinessInfo info, int position) {
        int errCode = mPlanet.getContinuityTask().getErrorCode();
        boolean isExceptionCode = errCode == 8009
                || errCode == 8014;
        HwLog.info(TAG, "setErrorMsg errorCode = " + errCode);
        if (toAbilityState == ContinuityState.PREPARING && isExceptionCode) {
            info.setErrorMsg(ToastUtil.getToast(errCode));
            info.setSwitchToPosition(position);
        }
    }

    /**
     * The current ability wins over the pending one. A category equal to nowAbility is CONTINUING;
     * otherwise one equal to a non-empty switch target is PREPARING; anything else is DEFAULT.
     * With nowAbility CATEGORY_DEFAULT and target CATEGORY_SINGLE_CAMERA, the collaboration row is
     * CONTINUING and the camera row PREPARING.
     */
    private ContinuityState getContinuityState(String nowAbility, String innerAbility) {
        ContinuityState continuityState = ContinuityState.DEFAULT;
        if (innerAbility.equals(nowAbility)) {
            continuityState = ContinuityState.CONTINUING;
        } else {
            String switchToAbility = mPlanet.getSwitchToAbility();
            if (!StringUtils.isEmpty(switchToAbility) && innerAbility.equals(switchToAbility)) {
                continuityState = ContinuityState.PREPARING;
            }
        }
        return continuityState;
    }

    /**
     * The second button's text and listener are null, so the one listener passed only resets the
     * tethering row and closes the dialog.
     */
    private void showOpenSinkSwitchDialog() {
        String openModemPropSwitch = UiUtil.getSpecialProductString(R.string.dialog_open_modem_prop_switch);
        DialogAppCompatUtil.DialogMessage dialogInfo = new DialogAppCompatUtil.DialogMessage(openModemPropSwitch,
            mContext.getString(R.string.device_control_tips_button),
            null, mContext.getString(R.string.controlcenter_dialog_tips_title));
        DialogAppCompatUtil.showCommonSystemDialog(mContext, dialogInfo, this::onSinkDialogConfirm, null);
    }

    /**
     * Listeners are passed in the same order as the button texts: the cancel text goes with
     * onSourceDialogCancel and the OK text with onSourceDialogConfirm.
     */
    private void showOpenSourceSwitchDialog() {
        String openScholarshipSwitch = UiUtil.getSpecialProductString(R.string.dialog_to_settings_switch);
        DialogAppCompatUtil.DialogMessage dialogInfo = new DialogAppCompatUtil.DialogMessage(openScholarshipSwitch,
            mContext.getString(R.string.button_cancel), mContext.getString(R.string.smart_learning_dialog_btn_ok),
            mContext.getString(R.string.controlcenter_dialog_tips_title));
        DialogAppCompatUtil.showCommonSystemDialog(mContext, dialogInfo, this::onSourceDialogCancel, this::onSourceDialogConfirm);
    }

    private void onSourceDialogConfirm(DialogInterface dialog, int which) {
        startSettingActivity();
    }

    private void onSinkDialogConfirm(DialogInterface dialog, int which) {
        setConnectState("CATEGORY_SINGLE_HW_TETHERING", ContinuityState.DEFAULT);
        DialogAppCompatUtil.dismissDialog();
    }

    private void onSourceDialogCancel(DialogInterface dialog, int which) {
        setConnectState("CATEGORY_SINGLE_HW_TETHERING", ContinuityState.DEFAULT);
        DialogAppCompatUtil.dismissDialog();
    }

    /**
     * NEW_TASK lets the start work from a non-activity context. Closing the dialog, resetting the
     * tethering row and exiting the panel happen only after startActivity returns. If it throws,
     * only a log entry is written, and the dialog and row stay as they were.
     */
    private void startSettingActivity() {
        try {
            Intent startSettingIntent = new Intent();
            startSettingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startSettingIntent.setClassName(SETTING_PACKAGE, SETTING_CLASS_NAME);
            mContext.startActivity(startSettingIntent);
            DialogAppCompatUtil.dismissDialog();
            setConnectState("CATEGORY_SINGLE_HW_TETHERING", ContinuityState.DEFAULT);
            SuperTerminalViewManager.getInstance().startExitWithAnimation(true);
        } catch (ActivityNotFoundException e) {
            HwLog.error(TAG, "startActivity ActivityNotFoundException");
        } catch (SecurityException ex) {
            HwLog.error(TAG, "startActivity SecurityException");
        }
    }

    /**
     * Asks DialogAppCompatUtil to close its dialog so that no dialog opened from this panel
     * outlives it.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        DialogAppCompatUtil.dismissDialog();
    }

    /**
     * 设备业务切换监听器
     */
    public interface OnDeviceBusinessListener {
        /**
         * 切换业务能力
         *
         * @param info 选中的device业务item
         * @param position 点击的位置
         */
        void changeAbility(DeviceBusinessInfo info, int position);
    }

    /**
     * Result of checkSwitchStatus: proceed with the switch, show the sink dialog, or show the
     * source dialog.
     */
    private enum SwitchStatus {
        DEFAULT,
        SINK_SWITCH_STATUS,
        SOURCE_SWITCH_STATUS
    }
}
