/*
 * Lays out up to twelve devices as planets around a center device view, and lets the user drag a
 * planet onto the center to start or stop continuity with that device. updateDeviceList trims the
 * incoming list, hides devices removed in the last few seconds, and removes, refreshes or adds
 * planets through PositionPresenter. It then refreshes peer share states on a worker thread,
 * re-shows multi-business controls and updates the tip text. onDeviceStateChange stores continuity
 * tasks in a per-device cache that the planets, tips and the multi-business dialog all read. Drag
 * callbacks are dispatched in doDragAction. The switching-ability flags tie switchAbility, the
 * state callbacks and the business dialog together, so they must be changed as a group.
 */
package com.huawei.controlcenter.galaxy.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.authorize.presenter.DeviceAuthorizeManager;
import com.huawei.controlcenter.base.utils.ContinuityServiceUtil;
import com.huawei.controlcenter.base.utils.DeviceSetIconUtil;
import com.huawei.controlcenter.base.utils.ModemPropAbilityUtil;
import com.huawei.controlcenter.base.utils.SuperTerminalPanelUtil;
import com.huawei.controlcenter.base.utils.ToastUtil;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.continuity.utils.MultiBusinessUtils;
import com.huawei.controlcenter.galaxy.model.ILayer;
import com.huawei.controlcenter.galaxy.model.MenuItem;
import com.huawei.controlcenter.galaxy.model.MoveAction;
import com.huawei.controlcenter.galaxy.model.PositionInfo;
import com.huawei.controlcenter.galaxy.presenter.DragEvent;
import com.huawei.controlcenter.galaxy.presenter.PositionPresenter;
import com.huawei.controlcenter.galaxy.presenter.SolarSystem;
import com.huawei.controlcenter.galaxy.presenter.SuperTerminalViewManager;
import com.huawei.controlcenter.galaxy.utils.MultiBusinessAnimationUtils;
import com.huawei.controlcenter.galaxy.utils.SceneLayoutUtil;
import com.huawei.controlcenter.galaxy.utils.Utils;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.model.ContinuityTask;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.model.DeviceBusinessInfo;
import com.huawei.controlcenter.model.DeviceType;
import com.huawei.controlcenter.model.MsgCode;
import com.huawei.controlcenter.model.MultiBusinessRemoteViewInfo;
import com.huawei.controlcenter.model.MultiLayoutViewInfo;
import com.huawei.controlcenter.proxy.ProfileClientProxy;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.CollectionUtil;
import com.huawei.controlcenter.util.DeviceUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.ReporterUtil;
import com.huawei.controlcenter.util.StringUtils;
import com.huawei.profile.profile.DeviceProfileEx;
import com.huawei.profile.profile.ServiceCharacteristicProfile;
import com.huawei.profile.profile.ServiceProfileEx;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

/**
 * DeviceLayer
 *
 */
public class DeviceLayer extends AbstractLayer
        implements ILayer, OnDragListener, MoveActionListener, OnAccessibilityDeleteListener {
    /**
     * Upper bound on the gap reported by Utils.getViewIntervalDistance between a planet's device
     * image and the center icon; at or below it, isCollideWithCenterView treats the two as
     * touching.
     */
    private static final float DEFAULT_DEVIATION = 10f;
    private static final String PERSISTENCE_KEY = "MutilateDeviceType";
    private static final String EMPTY_STRING = "";
    private static final String SPLIT_STRING = ",";
    /**
     * Debounce window: showMoreImageView refuses to build another dialog until
     * mDialogPreparingRunnable clears isDialogPreparing this many milliseconds later.
     */
    private static final long DIALOG_PREPARING_TIME = 500;
    private static final float CONTROL_X = 0.2f;
    /**
     * Delay before mTipsRunnable clears the selected planet and restores the default tips after a
     * toast that should hide.
     */
    private static final int TIPS_DURATION_MILLIS = 3 * 1000;
    /**
     * Added to every frame time in onUpdate, so each planet's timeline runs 45 seconds ahead of
     * the clock it is given.
     */
    private static final long FIRST_PLANET_TIME_OFFSET = 45 * 1000;

    /**
     * 移除设备保留UI列表的时长.
     */
    private static final long UI_REMOVE_DEVICE_KEEP_TIME = 3 * 1000;

    private static final String TAG = "DeviceLayer";

    /**
     * mPlanets
     */
    private ArrayList<Planet> mPlanets = new ArrayList<Planet>();

    /**
     * CenterLightDrawable.
     */
    private CenterLightDrawable mCenterLightDrawable;

    /**
     * CenterDeviceView.
     */
    private CenterDeviceView mCenterView;

    /**
     * mBaseView.
     */
    private BaseLayoutView mBaseView;

    private ViewGroup mParentView;

    /**
     * Latest continuity task per target device, keyed by Device equality. cacheDeviceStates
     * replaces a whole category of entries at a time. addPlanet, updatePlanetState and the tip
     * builders read from it. It is a plain HashMap, so it must only be touched from the thread
     * that delivers state changes and updates.
     */
    private HashMap<Device, ContinuityTask> mCacheContinuityTaskMap = new HashMap<>();
    private Context mContext;
    private DeviceBusinessView mDeviceBusinessView;
    private DeviceBusinessTipLayout mDeviceBusinessTipView;
    private float mCenterX;
    private float mCenterY;
    private float mEnterX;
    private float mEnterY;

    /**
     * Last device list given to updateDevices, capped at twelve, including devices still hidden
     * after removal, so that refreshDevices can replay it once the hide period ends.
     */
    private List<Device> mDeviceList = Collections.synchronizedList(new ArrayList<>());
    /**
     * Device id mapped to the wall-clock time of a successful deauthorization. updateDevices
     * leaves such devices out until UI_REMOVE_DEVICE_KEEP_TIME has passed, even if the source list
     * still reports them.
     */
    private Map<String, Long> mRemoveDeviceMap = new ConcurrentHashMap<>();

    private MoveActionListener mMoveActionListener;
    private PositionPresenter mPositionPresenter = new PositionPresenter();

    /**
     * Animation set built by the latest translatePlanetsToCenter call. handleDragEntered cancels
     * it, and showDeviceBusinessDialog attaches its listener to it, so a set must already exist
     * when that dialog is requested.
     */
    private AnimatorSet mAnimatorSet;
    /**
     * Planet whose continuity state drives showDeviceTips. Drops, cancels and getAllTips set it;
     * checkSelectPlanet clears it once no planet has its device, and mTipsRunnable clears it after
     * a hiding toast.
     */
    private Planet mSelectPlanet;

    /**
     * Scheduled by showToastMsg; clearing the selection makes updateTips fall back to the overall
     * tips.
     */
    private final Runnable mTipsRunnable = () -> {
        clearSelectPlanet();
    };

    /**
     * Posted by showMoreImageView to end its debounce window.
     */
    private final Runnable mDialogPreparingRunnable = () -> {
        resetDialogPreparing();
    };

    /**
     * Gap between the dragged planet's image and the center icon when the drag entered;
     * updateCenterLight divides by it to scale the light.
     */
    private float maxDistance = 0;
    /**
     * Shifted frame time from onUpdate, handed to new and copied planets so they start in step
     * with the others.
     */
    private long mCurrentTimeMillis = 0;

    private PlantBusinessView mPlantBusinessView;

    /**
     * Keeps showDeviceBusinessDialog from stacking more than one pending listener on mAnimatorSet;
     * reset when that listener adds or removes the wear business view.
     */
    private boolean isAlreadyAddListener = false;

    /**
     * Created lazily on first use and then reused for the delayed second collision check in the
     * wear dialog flow.
     */
    private Handler mDelayAddWearViewHandler = null;

    private MultiBusinessLayout mMultiBusinessLayout;
    /**
     * True from the start of showMoreImageView until mDialogPreparingRunnable runs, even when no
     * dialog ends up being shown.
     */
    private boolean isDialogPreparing = false;

    /**
     * Start time of the current ability switch; both success and failure reports send the elapsed
     * time since this moment.
     */
    private long switchAbilityStartTime = 0;

    /**
     * Entries shown by MultiBusinessLayout: one per pad/phone business view or applied remote
     * view. buildMultiBusinessLayoutList rebuilds it, and removeMultiDeviceBusinessLayout empties
     * it.
     */
    private ArrayList<MultiLayoutViewInfo> mDeviceViewList = new ArrayList<>();

    /**
     * Set by switchAbility. Cleared when the start call fails, or when a later task for the device
     * reaches CONTINUING or a failure state. While set, updateTaskState rewrites intermediate
     * statuses to PREPARING.
     */
    private boolean isInSwitchingAbility = false;

    /**
     * Status that updateTaskState saw before it overwrote a task with PREPARING;
     * onDeviceStateChange resets it to DEFAULT on each batch.
     */
    private ContinuityState mSwitchContinuityState = ContinuityState.DEFAULT;

    /**
     * Set by updateTaskState when a switch in progress meets a failure status;
     * onMultiBusinessDialogClosed then drops the more image instead of keeping it for the switch.
     */
    private boolean isInSwitchingAbilityFail = false;

    private String mSwitchToAbility = null;

    /**
     * True only until the first showMoreImage call, which passes it to the base view and then
     * clears it.
     */
    private boolean isInitMultiBusiness = true;

    /**
     * Static, so the last scene passed to updateDeviceList is shared by every DeviceLayer instance
     * and readable through getCurrentScene.
     */
    private static String sCurrentScene = "CATEGORY_DEFAULT";

    /**
     * DeviceLayer
     *
     * @param parentView parentView.
     * @param baseView baseView.
     * @param x x.
     * @param y y.
     */
    public DeviceLayer(ViewGroup parentView, BaseLayoutView baseView, float x, float y) {
        // Fields are assigned before initCenterView because it positions the center view from
        // mCenterX and mCenterY and adds it to mBaseView.
        mParentView = parentView;
        mBaseView = baseView;
        mContext = baseView.getContext();
        UiUtil.setDefaultDisplay(mContext);
        mCenterX = x;
        mCenterY = y;
        // initCenterView also starts a peer-state query for mDeviceList, which is still empty
        // here, so that query finds nothing.
        initCenterView();
        // Registers this layer's handler for remote-view updates with the shared
        // MultiBusinessUtils instance.
        addRemoteViewUpdateListener();
    }

    private boolean isPlanetAccountChanged(Device device) {
        // Returns true only when a planet already exists for an equal device and the incoming
        // device's isSameHwAccount flag differs from the planet's copy. isNoNeedUpdatePosition
        // uses this to force a re-layout, because placement order depends on account priority.
        Optional<Planet> item = findPlanetByDevice(device);
        if (item.isPresent()
                && device.isSameHwAccount() != item.get().getDevice().isSameHwAccount()) {
            return true;
        }
        return false;
    }

    public void changeOtherAdsorptionPlanet(Planet selectedPlanet) {
        // Calls changeLocation on each non-null planet whose shouldAdsorption holds for its
        // current state, except the planet whose device equals the selected one. With a null
        // selectedPlanet, every such planet moves.
        mPlanets.stream().filter(item -> {
            if (item == null) {
                return false;
            }
            if (selectedPlanet == null || !Objects.equals(selectedPlanet.getDevice(), item.getDevice())) {
                return item.shouldAdsorption(item.getContinuityState());
            }
            return false;
        }).forEach(Planet::changeLocation);
    }

    private void clearSelectPlanet() {
        // Clearing the selection first makes updateTips show the overall tips rather than the
        // previous planet's state.
        HwLog.info(TAG, "clear mSelectPlanet and do updateTips");
        mSelectPlanet = null;
        updateTips();
    }

    private void resetDialogPreparing() {
        HwLog.info(TAG, "executeCallBack reset preparing");
        isDialogPreparing = false;
    }

    private void updatePlanetState(Planet planet) {
        // updateTaskState runs before planet.updateState because, during an ability switch, it may
        // rewrite the task's status to PREPARING; the planet then shows preparing instead of the
        // transient state. A device with no cached task passes null to all three steps.
        ContinuityTask continuityTask = mCacheContinuityTaskMap.getOrDefault(planet.getDevice(), null);
        updateTaskState(planet, continuityTask);
        planet.updateState(continuityTask);
        updateMultiDeviceBusiness(planet, continuityTask);
    }

    private void updatePlanetTime(Planet planet) {
        planet.update(mCurrentTimeMillis);
    }

    private void refreshDevices() {
        // Passes a copy, because updateDevices clears mDeviceList before refilling it from its
        // argument.
        updateDevices(new ArrayList<>(mDeviceList));
    }

    private void onRemoveAuthorizeResult(boolean success, Planet planet) {
        if (success) {
            // Recording the removal time makes the next updateDevices hide the device for
            // UI_REMOVE_DEVICE_KEEP_TIME, even if the device source still lists it. The refresh is
            // posted so it runs after this callback returns.
            mRemoveDeviceMap.put(planet.getDevice().getDeviceId(), System.currentTimeMillis());
            mBaseView.post(() -> refreshDevices());
        } else {
            String msg = mContext.getString(R.string.device_authorize_remove_failed, planet.getDevice().getDeviceName());
            ToastUtil.showToast(mContext, msg);
        }
    }

    private void postRemoveAuthorizeResult(Planet planet, boolean success) {
        // Delivers the deauthorization result through mBaseView.post, so the list and toast
        // updates run on the view's message queue.
        mBaseView.post(() -> onRemoveAuthorizeResult(success, planet));
    }

    private void dismissMultiBusinessDialog() {
        mMultiBusinessLayout.dismissDialog();
    }

    private void onMultiBusinessDialogClosed() {
        // The layout is always torn down. The more image stays only while an ability switch is
        // still running and has not been marked failed.
        removeMultiDeviceBusinessLayout();
        if (isInSwitchingAbility && !isInSwitchingAbilityFail) {
            HwLog.warn(TAG, "executeCallBack is still in switching ability");
            return;
        }
        dismissMoreImage();
    }

    private void onSwitchAbilityStarted(Device device, int position, boolean isStartSuccess) {
        // Only a failed start does anything here, and only while the business view exists. The
        // switch state is cleared, the report records result 0 with the elapsed time, and that
        // list position is marked CONNECT_FAILED with the toast text for code 7004. On failure,
        // the log line below therefore prints a null ability.
        if (!isStartSuccess && mDeviceBusinessView != null) {
            isInSwitchingAbility = false;
            ReporterUtil.reportUserOperation(device.getDeviceType(), mSwitchToAbility,
                    System.currentTimeMillis() - switchAbilityStartTime, 0);
            mSwitchToAbility = null;
            mDeviceBusinessView.setConnectState(position, ContinuityState.CONNECT_FAILED,
                    ToastUtil.getToast(7004));
        }
        HwLog.info(TAG, "executeCallBack startNewAbility ability = " + mSwitchToAbility + " isStartSuccess = " + isStartSuccess);
    }

    private void addPlanetForDevice(int position, Device device, SuperTerminalDeviceItemView view) {
        addPlanet(position, view, device);
    }

    /**
     * add device to list.
     *
     * @param device device.
     * @param position position.
     */
    private void addDevice(Device device, int position) {
        HwLog.info(TAG, "addDevice index:", position, "Device:", device);
        // Without the base view there is nowhere to attach the planet. If inflation fails to
        // produce a device item view, the device is skipped without any error returned to the
        // caller.
        if (mBaseView == null) {
            HwLog.error(TAG, "mBaseView is null, add device fail.");
            return;
        }
        Optional<SuperTerminalDeviceItemView> headView = getDeviceItemView(device);
        headView.ifPresent(it -> {
            addPlanetForDevice(position, device, it);
        });
    }

    private void addPadPhoneView(Planet planet, Device device, ContinuityState continuityState) {
        // Returns early unless the planet is CONTINUING, or is CONNECTING or PREPARING while an
        // ability switch is running; only those planets get a business view in the dialog list.
        if (isCanAddPhoneView(continuityState)) {
            HwLog.warn(TAG, "executeCallBack addPadPhoneView not continuing");
            return;
        }

        HwLog.info(TAG, "executeCallBack continuing continuityState = " + continuityState + " name = " + device.getDeviceName());
        // Clears any old pending ability first, then hands over the one being switched to, so the
        // new business view can show the switch in progress.
        planet.setSwitchToAbility(null);
        if (isInSwitchingAbility) {
            planet.setSwitchToAbility(mSwitchToAbility);
        }
        mDeviceBusinessView = new DeviceBusinessView(mContext, planet);

        // The usage report names the camera service when the planet's current ability is the
        // single-camera category, and the pad/phone collaboration service otherwise.
        String ability = Objects.equals(planet.getNowAbility(), "CATEGORY_SINGLE_CAMERA")
                ? "DistributedCamera" : "PhonePadCollaboration";
        ReporterUtil.reportUserOperation(device.getDeviceType(), ability);

        // Picking an entry in the business view starts switchAbility for this planet with the
        // chosen ability and its list position.
        mDeviceBusinessView.setOnDeviceBusinessListener((deviceBusinessInfo, position) -> {
            onDeviceBusinessSelected(planet, deviceBusinessInfo, position);
        });
        MultiLayoutViewInfo viewInfo = new MultiLayoutViewInfo(device.getDeviceId(),
                device.getDeviceName(), device.getDeviceType(), mDeviceBusinessView, 0);
        viewInfo.setIconId(device.getIconId());
        mDeviceViewList.add(viewInfo);
    }

    private void addPlanet(int position, SuperTerminalDeviceItemView view, Device device) {
        // Does nothing when either argument is null, or when PositionPresenter has no free slot
        // for the device; in both cases the device gets no planet until a later update.
        if (view == null || device == null) {
            HwLog.error(TAG, "view or device is null.view:", view, " device:", device);
            return;
        }
        Optional<PositionInfo> positionInfoOpt = mPositionPresenter.vacateRightEmptyPosition(device);
        if (!positionInfoOpt.isPresent()) {
            HwLog.error(TAG, "add Planet failed. no empty position to add.", device);
            return;
        }
        PositionInfo positionInfo = positionInfoOpt.get();
        // The planet starts from any cached continuity task, so a device that reappears shows its
        // current state at once.
        ContinuityTask continuityTask = mCacheContinuityTaskMap.getOrDefault(device, null);
        Planet planet = new Planet(this, view, continuityTask, positionInfo);
        planet.setIndex(position);
        planet.setCurrentTimeMillis(mCurrentTimeMillis);
        planet.setOnPressListener(this);
        planet.setAccessibilityListener(this);
        planet.addViewToViewGroup(mBaseView);
        // The view is attached to mBaseView before the planet joins mPlanets, so every listed
        // planet has a view in the hierarchy.
        mPlanets.add(planet);
    }

    private void addPlantBusinessView(Planet planet) {
        // At most one wear business view exists; later requests are ignored until
        // removePlantBusinessView clears the field.
        if (mPlantBusinessView != null) {
            HwLog.warn(TAG, "deviceBusiness addPlantBusinessView already add view");
            return;
        }
        Device device = planet.getDevice();
        if (device == null) {
            HwLog.warn(TAG, "deviceBusiness addPlantBusinessView device is null");
            return;
        }

        ContinuityState continuityState = planet.getContinuityState();
        HwLog.info(TAG, "deviceBusiness continuityState = " + continuityState);
        mPlantBusinessView = new PlantBusinessView(mContext, planet.getLightDrawableAngle(),
                planet.getDeviceImagePosition(), true, device);
        HwLog.info(TAG, "deviceBusiness add business view");
        // The solar system is told a business dialog is showing, and its remove callback dismisses
        // this view's dialog. Removing the view in turn resets the planet through
        // onPlantBusinessViewRemoved.
        SolarSystem solarSystem = SuperTerminalViewManager.getInstance().getSolarSystem();
        if (solarSystem != null) {
            solarSystem.setDeviceBusinessDialogShow(true);
            solarSystem.setOnRemoveViewListener(() -> dismissPlantBusinessDialog());
        }
        mParentView.addView(mPlantBusinessView);
        mPlantBusinessView.setOnRemoveViewListener(() -> onPlantBusinessViewRemoved(planet));
    }

    private void addRemoteView(Device device, ContinuityState continuityState) {
        // Adds an entry only for a multi-business device in CONTINUING state. The stored remote
        // views are applied to produce a local View, which is listed at position 0 with the
        // device's name, type and icon.
        if (isCanMutilateBusiness(device) && continuityState == ContinuityState.CONTINUING) {
            MultiBusinessRemoteViewInfo remoteViewInfo = MultiBusinessUtils.getInstance().getRemoteView(device.getDeviceId());
            if (remoteViewInfo == null) {
                HwLog.info(TAG, "executeCallBack remoteViewInfo is null");
                return;
            }

            if (remoteViewInfo.getRemoteViews() == null) {
                HwLog.info(TAG, "executeCallBack remoteViews is null");
                return;
            }
            HwLog.info(TAG, "executeCallBack remoteView continuing name = " + device.getDeviceName()
                    + " deviceType = " + device.getDeviceType());
            View responseView = remoteViewInfo.getRemoteViews().apply(mContext, null);
            MultiLayoutViewInfo remoteLayoutInfo = new MultiLayoutViewInfo(device.getDeviceId(),
                    device.getDeviceName(), device.getDeviceType(), responseView, 0);
            remoteLayoutInfo.setIconId(device.getIconId());
            mDeviceViewList.add(remoteLayoutInfo);
        }
    }

    private void addRemoteViewUpdateListener() {
        MultiBusinessUtils.getInstance().setMultiRemoteViewsCallBack(deviceId -> {
            onRemoteViewsUpdated(deviceId);
        });
    }

    private void addSpecifiedPriorityDevice(List<Device> devices, boolean isSameAccount) {
        // Called twice by updateDevices, first with true and then with false, so one account group
        // claims positions before the other. In same-account-first mode the true pass adds
        // same-account devices; otherwise it adds the others. For example, with devices [A(same),
        // B(other)] in same-account-first mode, A is added on the first pass and B on the second.
        // The position passed is the device's index in the list.
        for (int i = 0; i < devices.size(); i++) {
            Device index = devices.get(i);
            if (isAddedDevice(index)) {
                continue;
            }
            if (mPositionPresenter.isSameAccountFirstMode()) {
                if ((isSameAccount && index.isSameHwAccount()) || (!isSameAccount && !index.isSameHwAccount())) {
                    addDevice(index, i);
                }
            } else {
                if ((isSameAccount && !index.isSameHwAccount()) || (!isSameAccount && index.isSameHwAccount())) {
                    addDevice(index, i);
                }
            }
        }
    }

    private void updatePlanetCenterPoint(Planet planet) {
        // Besides moving the planet's reference point, this re-attaches both listeners to this
        // layer.
        planet.updateCenterPoint(mCenterX, mCenterY);
        planet.setOnPressListener(this);
        planet.setAccessibilityListener(this);
    }

    private void buildMultiBusinessLayoutList() {
        // With no planets the old list is left as it is, not cleared.
        if (mPlanets == null || mPlanets.size() == 0) {
            HwLog.warn(TAG, "plants list is empty");
            return;
        }

        // Rebuilt from scratch on each call. Pad/phone devices contribute a business view, and all
        // other devices contribute a remote view when they qualify.
        mDeviceViewList.clear();
        mPlanets.forEach(it -> {
            Device device = it.getDevice();
            if (device == null) {
                HwLog.info(TAG, "buildMultiList device is null");
                return;
            }
            ContinuityState continuityState = it.getContinuityState();
            if (isPadPhoneCollaboration(device)) {
                addPadPhoneView(it, device, continuityState);
            } else {
                addRemoteView(device, continuityState);
            }
        });
    }

    private void onDeviceBusinessSelected(Planet planet, DeviceBusinessInfo deviceBusinessInfo, int position) {
        switchAbility(deviceBusinessInfo, position, planet);
    }

    private void cacheDeviceStates(List<ContinuityTask> changedStatusList, int type) {
        // Type 0 drops cached tasks of devices that are not distributed, and type 1 drops those of
        // distributed devices, so each batch replaces one category of the cache. Any other type
        // keeps the whole cache. In every case the incoming tasks are then stored, replacing older
        // tasks for the same device.
        if (type == 0) {
            Iterator<Map.Entry<Device, ContinuityTask>> mapIterator = mCacheContinuityTaskMap.entrySet().iterator();
            while (mapIterator.hasNext()) {
                Device device = mapIterator.next().getKey();
                if (!DeviceType.isDistributedDevice(device.getDeviceType())) {
                    mapIterator.remove();
                }
            }
        } else if (type == 1) {
            Iterator<Map.Entry<Device, ContinuityTask>> mapIterator = mCacheContinuityTaskMap.entrySet().iterator();
            while (mapIterator.hasNext()) {
                Device device = mapIterator.next().getKey();
                if (DeviceType.isDistributedDevice(device.getDeviceType())) {
                    mapIterator.remove();
                }
            }
        } else {
            HwLog.warn(TAG, "Cache device states error. type:", type);
        }
        changedStatusList.forEach(it -> cacheContinuityTask(it));
    }

    private float[] calculateCenterViewLocation(DragEvent dragEvent) {
        // The pull is the change in distance from the center since the drag entered, divided by 40
        // and capped at 1, then scaled back to at most 40. Example: entering 200 from the center
        // and now at 180 gives a ratio of 0.5 and a 20 offset along the drag angle. Cosine is
        // added to x and sine subtracted from y, the opposite sign on y from x, because screen y
        // grows downward.
        float vectorAngle = Utils.calculateVectorAngle(dragEvent.getX(), dragEvent.getY(), mCenterX, mCenterY);
        float distance = Utils.distance(mEnterX, mCenterX, mEnterY, mCenterY);
        float dragRatio = Math.abs(Utils.distance(dragEvent.getX(), mCenterX, dragEvent.getY(), mCenterY) - distance)
                / 40;
        if (dragRatio > 1) {
            dragRatio = 1;
        }
        float dragMaxDistance = 40;
        float dragOffset = dragMaxDistance * dragRatio;
        float centerViewLocationX = mCenterX - mCenterView.getCenterDeviceIcon().getWidth() / 2f + dragOffset
                * (float) Math.cos(Math.toRadians(vectorAngle));
        float centerViewLocationY = mCenterY - mCenterView.getCenterDeviceIcon().getHeight() / 2f - dragOffset
                * (float) Math.sin(Math.toRadians(vectorAngle));
        return new float[]{centerViewLocationX, centerViewLocationY};
    }

    private float[] calculateCenterViewLocationWithContinuing(SuperTerminalDeviceItemView superTerminalDeviceItemView) {
        // minDistance is the touching distance: half the center icon width plus half of the planet
        // image height scaled by 0.9 and the item's maximum scale.
        float minDistance = mCenterView.getCenterDeviceIcon().getWidth() / 2f + superTerminalDeviceItemView
                .getDeviceImage().getHeight() * 0.9f * superTerminalDeviceItemView.getMaxScale() / 2;
        float centerIconX;
        float centerIconY;
        // Center of the planet's device image in parent coordinates, combining the item view's
        // position with the image's offset inside it.
        centerIconX = superTerminalDeviceItemView.getX() + superTerminalDeviceItemView.getWidth() / 2f;
        centerIconY = superTerminalDeviceItemView.getY() + superTerminalDeviceItemView.getDeviceImage().getY()
                + superTerminalDeviceItemView.getDeviceImage().getHeight() / 2f;
        float dragMaxDistance = 40;
        // How far the planet image is from just touching the center icon, capped at 40. The center
        // view is pulled that far toward the planet along the angle between them.
        float distance = Math.abs(Utils.distance(centerIconX, mCenterX, centerIconY, mCenterY) - minDistance);
        if (distance > dragMaxDistance) {
            distance = dragMaxDistance;
        }
        double vectorAngle = Utils.calculateVectorAngle(centerIconX, centerIconY, mCenterX, mCenterY);
        float cos = (float) Math.cos(Math.toRadians(vectorAngle));
        float sin = (float) Math.sin(Math.toRadians(vectorAngle));
        float centerViewLocationX = mCenterX - mCenterView.getCenterDeviceIcon().getWidth() / 2f + distance * cos;
        float centerViewLocationY = mCenterY - mCenterView.getCenterDeviceIcon().getHeight() / 2f - distance * sin;
        return new float[]{centerViewLocationX, centerViewLocationY};
    }

    private void changeCenterViewLocation(Planet planet, DragEvent dragEvent) {
        // While any planet is CONNECTING, the center view is flagged as connecting and stays where
        // it is.
        boolean findConnect = mPlanets.stream().anyMatch(it -> it.getContinuityState() == ContinuityState.CONNECTING);
        this.mCenterView.setConnecting(findConnect);
        if (findConnect) {
            HwLog.info(TAG, "exist connecting planet");
            return;
        }

        float[] location;
        // A continuing planet pulls the center toward its own position, while other planets follow
        // the drag finger.
        if (planet.getContinuityState() == ContinuityState.CONTINUING) {
            location = calculateCenterViewLocationWithContinuing(planet.getView());
        } else {
            location = calculateCenterViewLocation(dragEvent);
        }

        // The shift is measured before moving, from the icon's current absolute position, so it
        // can be applied to other planets afterwards.
        float distanceX = location[0] - (mCenterView.getX() + mCenterView.getCenterDeviceIcon().getX());
        float distanceY = location[1] - (mCenterView.getY() + mCenterView.getCenterDeviceIcon().getY());
        // The icon's offset inside CenterDeviceView is subtracted so the icon itself, not the
        // view's corner, lands on the computed point.
        mCenterView.setX(location[0] - mCenterView.getCenterDeviceIcon().getX());
        mCenterView.setY(location[1] - mCenterView.getCenterDeviceIcon().getY());

        // Planets inside the center circle move by the same shift so they stay attached to the
        // center; the dragged planet is skipped because it follows the finger.
        mPlanets.forEach(it -> {
            if (it.isInCenterCircle()) {
                ViewGroup planetView = it.getView();
                if (!planetView.equals(planet.getView())) {
                    planetView.setX(planetView.getX() + distanceX);
                    planetView.setY(planetView.getY() + distanceY);
                }
            }
        });
    }

    private void changePlanetLocation() {
        mPlanets.forEach(Planet::changeLocation);
    }

    private void checkSelectPlanet() {
        // Clears the selection only when no planet's device equals the selected one, so a planet
        // that was rebuilt for the same device keeps the selection.
        Planet target = mPlanets.stream().filter(it -> isSelectedPlanet(it)).findAny().orElse(null);
        if (target == null) {
            mSelectPlanet = null;
        }
    }

    private Optional<Planet> copyPlanet(Planet planet, SuperTerminalDeviceItemView planetView) {
        // The copy reuses the original's task and position info and takes the original's offset as
        // both its current and destination offset, so it appears exactly where the original is. It
        // is given the view passed in, not the original's. The result is never empty.
        Planet newPlanet = new Planet(this, planetView, planet.getContinuityTask(), planet.getPositionInfo());
        newPlanet.setIndex(planet.getIndex());
        newPlanet.setOffsetTime(planet.getOffsetTime());
        newPlanet.setDstOffsetTime(planet.getOffsetTime());
        newPlanet.setCurrentTimeMillis(mCurrentTimeMillis);
        newPlanet.setOnPressListener(this);
        newPlanet.setAccessibilityListener(this);
        return Optional.of(newPlanet);
    }

    private void applyCenterPoint() {
        // The view is placed by its light size so its middle sits on the new center. It becomes
        // visible here for the first time after initCenterView.
        int size = SceneLayoutUtil.getCenterPointLightSize(mContext);
        mCenterView.setX(mCenterX - size / 2f);
        mCenterView.setY(mCenterY - size / 2f);
        mCenterView.setVisibility(View.VISIBLE);
        HwLog.info(TAG, "updateCenterPoint mCenterX:", mCenterX, "mCenterY:", mCenterY);
        mPlanets.forEach(it -> updatePlanetCenterPoint(it));
        // Resumes orbiting only if resumeDeviceLayer's checks pass.
        resumeDeviceLayer();
    }

    private void dismissMoreImage() {
        // Nothing is hidden while any multi-business device is still CONTINUING.
        if (isHasMultiBusinessDeviceContinuing()) {
            HwLog.warn(TAG, "executeCallBack dismissMoreImage has device continuing");
            return;
        }
        if (mDeviceBusinessTipView != null) {
            mDeviceBusinessTipView.dismiss();
            HwLog.info(TAG, "dismissMoreImage close tips dialog");
        }
        HwLog.warn(TAG, "executeCallBack dismissMoreImage");
        mBaseView.dismissMoreImage();
    }

    private void doDragAction(Planet planet, DragEvent dragEvent) {
        // Maps each drag phase to its handler: entering records the start point and measures
        // distances, moving drags the center and its light, exit and drop re-centre the planets,
        // and long click opens the planet menu.
        switch (dragEvent.getDragAction()) {
            case ACTION_DRAG_STARTED:
                handleDragStarted(planet);
                break;
            case ACTION_DRAG_ENTERED:
                handleDragEntered(planet, dragEvent);
                break;
            case ACTION_DRAG_LOCATION:
                changeCenterViewLocation(planet, dragEvent);
                updateCenterLight(planet.getView(), dragEvent);
                break;
            case ACTION_DRAG_EXITED:
                handleDropExitAction(planet);
                break;
            case ACTION_DROP_FINISH:
                handleDropFinishAction(planet);
                break;
            case ACTION_DRAG_CANCEL:
                doDragCancel(planet);
                break;
            case ACTION_DRAG_LONG_CLICK:
                doDragLongClick(planet);
                break;
            default:
                HwLog.error(TAG, "do not support dragAction type. DragAction:", dragEvent.getDragAction());
                break;
        }
    }

    private void doDragCancel(Planet planet) {
        // Only an operable planet stops its continuity here; the others snap back and show why.
        // Multi-business controls are torn down only when a stop actually started for a
        // multi-business device. The planet becomes selected so its new state shows in the tips.
        PlanetOperateType operateType = getPlanetOperateType(planet);
        HwLog.debug(TAG, "doDragCancel", planet.getDevice().getMaskedId(), operateType);
        if (operateType == PlanetOperateType.TYPE_CAN_OPERATE) {
            if (planet.doStopContinuity() && planet.getDevice() != null && isCanMutilateBusiness(planet.getDevice())) {
                removeMultiBusiness();
            }
            mSelectPlanet = planet;
            updateTips();
        } else {
            handleActionByOperateType(planet, operateType);
        }
        // Marked finished in every case so resumeDeviceLayer stops counting this planet as being
        // dragged.
        planet.setDragFinished(true);
    }

    private void doDragLongClick(Planet planet) {
        HwLog.info(TAG, "do doDragLongClick.",
                StringUtils.mask(planet.getDevice().getDeviceId()), planet.getDevice().getDeviceName());
        // No menu items means the device cannot be deleted, so a long click does nothing.
        List<MenuItem> items = genPlanetMenuItems(planet);
        if (CollectionUtil.isEmpty(items)) {
            HwLog.error(TAG, "no menu need to show, ignore doDragLongClick.");
            return;
        }
        // A freshly inflated item view backs a copy of the planet, which the menu layer shows in
        // its place. The original planet stays in mPlanets.
        Optional<SuperTerminalDeviceItemView> planetViewOptional = getDeviceItemView(planet.getDevice());
        if (!planetViewOptional.isPresent()) {
            HwLog.error(TAG, "doDragLongClick failed. planetViewOptional is not Present.");
            return;
        }
        Optional<Planet> newPlanetOptional = copyPlanet(planet, planetViewOptional.get());
        if (!newPlanetOptional.isPresent()) {
            HwLog.error(TAG, "doDragLongClick failed. newPlanetOptional is not Present.");
            return;
        }
        // Orbiting stops before the menu layer is added, and the center is animated back after any
        // drag offset.
        stopDeviceLayer();
        Planet newPlanet = newPlanetOptional.get();
        newPlanet.setDeviceNameVisibility(false);
        PlanetMenuLayer planetMenuLayer = new PlanetMenuLayer(mParentView, planet, newPlanet, items);
        SuperTerminalViewManager.getInstance().getSolarSystem().addLayer(planetMenuLayer);
        translatePlanetsToCenter(planet);
    }

    private void dismissPlantBusinessDialog() {
        mPlantBusinessView.dismissDialog();
    }

    private void removeExpiredRemoveRecord(String key, Long removeTime) {
        // Example: a device removed at time t is dropped from the map on the first update after t
        // + 3000 ms, and from then on updateDevices no longer filters it out.
        if (System.currentTimeMillis() - removeTime > UI_REMOVE_DEVICE_KEEP_TIME) {
            mRemoveDeviceMap.remove(key);
        }
    }

    private Optional<Planet> findPlanetByDevice(Device device) {
        // Matches by Device equality and returns the first planet found.
        return mPlanets.stream()
                .filter(it -> Objects.equals(device, it.getDevice()))
                .findFirst();
    }

    private void onPlantBusinessViewRemoved(Planet planet) {
        removePlantBusinessView(planet);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private List<MenuItem> genPlanetMenuItems(Planet planet) {
        MenuItem removeItem;
        // Returns no items for devices that SuperTerminalPanelUtil says cannot be deleted.
        // Otherwise it returns a single remove item with id 1, whose icon may be null if the ROM
        // drawable is not found, and whose click deauthorizes the device.
        if (!SuperTerminalPanelUtil.canDeleteDevice(planet.getDevice())) {
            return Collections.emptyList();
        } else {
            View.OnClickListener listener = view -> onRemoveDeviceClick(planet, view);

            Drawable drawable = DeviceSetIconUtil.getDrawableFormRom(mContext, "ic_public_delete").orElse(null);
            removeItem = new MenuItem(1, mContext.getString(R.string.button_remove),
                    drawable, listener);
        }
        return Collections.singletonList(removeItem);
    }

    private String getAllTips() {
        // Priority is CONNECTING, then INTERRUPTING, then CONTINUING; with none of these, the drag
        // hint is returned. The first two cases also make the first matching planet the selection,
        // a side effect callers rely on for later tips.
        String strTips = mContext.getString(R.string.super_terminal_tips_drag_devices);
        if (CollectionUtil.isEmpty(mPlanets)) {
            return strTips;
        }
        List<Planet> connectingPlanets = getPlanetsByState(ContinuityState.CONNECTING);
        if (!CollectionUtil.isEmpty(connectingPlanets)) {
            mSelectPlanet = connectingPlanets.get(0);
            return getSelPlanetPersistentMsg();
        }
        List<Planet> interruptingPlanets = getPlanetsByState(ContinuityState.INTERRUPTING);
        if (!CollectionUtil.isEmpty(interruptingPlanets)) {
            mSelectPlanet = interruptingPlanets.get(0);
            if (mSelectPlanet != null && mSelectPlanet.getView().isTransferTask()) {
                HwLog.error(TAG, "Is transfer task & continuityState is INTERRUPTING, error scene");
            }
            return mContext.getString((R.string.collaboration_device_interrupting));
        }
        List<Planet> continuingPlanets = getPlanetsByState(ContinuityState.CONTINUING);
        if (!CollectionUtil.isEmpty(continuingPlanets)) {
            // A single continuing device fills the one placeholder with its name, choosing
            // tethering, audio or general wording. Several devices use a count-specific template
            // whose numbered placeholders are replaced in list order. Example: with two devices,
            // "%1$s" becomes the first name and "%2$s" the second. More than six yields an empty
            // string.
            if (continuingPlanets.size() == 1) {
                if (continuingPlanets.get(0).getDevice().isSingleIconShow("CATEGORY_SINGLE_HW_TETHERING")) {
                    boolean isPhone = UiUtil.isPhone();
                    String tips = isPhone ? mContext.getString(R.string.super_terminal_tips_sharing_mobile)
                            : mContext.getString(R.string.device_communication_capability_tethering);
                    strTips = String.format(tips, continuingPlanets.get(0).getView().getDeviceName());
                } else {
                    String strSingle = isMusicSwitchScene(continuingPlanets.get(0).getDevice())
                            ? mContext.getString(R.string.super_terminal_tips_collaborated_audio)
                            : mContext.getString(R.string.super_terminal_tips_collaborated_devices);
                    strTips = strSingle.replace("%s", continuingPlanets.get(0).getView().getDeviceName());
                }
            } else {
                strTips = getContinuingTips(continuingPlanets.size());
                for (int i = 0; i < continuingPlanets.size(); i++) {
                    strTips = strTips.replace("%" + (i + 1) + "$s",
                            continuingPlanets.get(i).getView().getDeviceName());
                }
            }
        }
        return strTips;
    }

    private List<String> getContinuingDeviceIdList() {
        // Collects ids of multi-business devices that are CONTINUING. A pad/phone device is listed
        // whatever its state while an ability switch runs, so its dialog entry is not pruned
        // mid-switch.
        List<String> deviceIdList = new ArrayList<>();
        for (Planet planet : mPlanets) {
            if (!isCanMutilateBusiness(planet.getDevice())) {
                continue;
            }
            if (isPadPhoneCollaboration(planet.getDevice()) && isInSwitchingAbility) {
                HwLog.info(TAG, "switchAbility padPhone in switch ability processing");
                deviceIdList.add(planet.getDevice().getDeviceId());
                continue;
            }

            if (planet.getContinuityState() == ContinuityState.CONTINUING) {
                deviceIdList.add(planet.getDevice().getDeviceId());
            }
        }
        return deviceIdList;
    }

    private String getContinuingTips(int size) {
        // Counts from two to six each have their own string; any other count logs an error and
        // returns an empty string.
        switch (size) {
            case 2:
                return mContext.getString(R.string.super_terminal_tips_collaborated_two_devices);
            case 3:
                return mContext.getString(R.string.super_terminal_tips_collaborated_three_devices);
            case 4:
                return mContext.getString(R.string.super_terminal_tips_collaborated_four_devices);
            case 5:
                return mContext.getString(R.string.super_terminal_tips_collaborated_five_devices);
            case 6:
                return mContext.getString(R.string.super_terminal_tips_collaborated_six_devices);
            default:
                HwLog.error(TAG, "getContinuingTips error.size:", size);
                break;
        }
        return EMPTY_STRING;
    }

    public static String getCurrentScene() {
        return sCurrentScene;
    }

    private Optional<SuperTerminalDeviceItemView> getDeviceItemView(Device device) {
        // Inflates a new, unattached item view on each call and binds the device to it. The result
        // is empty when the inflated root is not a SuperTerminalDeviceItemView.
        View view = LayoutInflater.from(mContext)
                .inflate(SceneLayoutUtil.getDeviceItemLayout(), null, false);
        if (view instanceof SuperTerminalDeviceItemView) {
            SuperTerminalDeviceItemView planetView = (SuperTerminalDeviceItemView) view;
            planetView.setDevice(device);
            return Optional.of(planetView);
        }
        HwLog.error(TAG, "add device fail.");
        return Optional.empty();
    }

    private void getPeerDevice(List<Device> devices, String deviceType) {
        // Looks up the peer share state for every device of the given type; the first device in
        // each pair of arguments is matched by exact type string.
        for (int i = 0; i < devices.size(); i++) {
            if (devices.get(i).getDeviceType().equals(deviceType)) {
                setPeerDeviceState(devices.get(i).getDeviceId(), devices.get(i).isSameHwAccount());
            }
        }
    }

    private Optional<Planet> getPlanetByView(View view) {
        // Matches planets by view equality, so a view from a copied planet, such as the menu
        // layer's, finds no planet here.
        if (view == null) {
            HwLog.warn(TAG, "view is null.");
            return Optional.empty();
        }
        return mPlanets.stream().filter(it -> view.equals(it.getView())).findFirst();
    }

    private PlanetOperateType getPlanetOperateType(Planet planet) {
        // The checks run in this order, so a planet that cannot be operated at all reports that
        // first, even if another planet is connecting or the device lacks continuity support.
        if (!planet.canOperatePlanet()) {
            return PlanetOperateType.TYPE_NO_OPERATE;
        }
        if (isExistOtherConnectingPlanet(planet)) {
            return PlanetOperateType.TYPE_EXIST_CONNECTING_TASK;
        }
        if (!planet.isDeviceSupportContinuity()) {
            return PlanetOperateType.TYPE_NO_SUPPORT_CONTINUITY;
        }
        return PlanetOperateType.TYPE_CAN_OPERATE;
    }

    private List<Planet> getPlanetsByState(ContinuityState state) {
        // Null planets are skipped, and the result is a new list that callers may change without
        // affecting mPlanets.
        if (state == null) {
            HwLog.warn(TAG, "getPlanetsByState error.continuityState is null");
            return Collections.emptyList();
        }
        return mPlanets.stream().filter(
                        it -> it != null
                                && state.equals(it.getContinuityState())
                )
                .collect(Collectors.toList());
    }

    private List<Planet> getPlanetsByType(int type) {
        // Type 1 keeps planets of distributed devices and type 0 the rest, matching the categories
        // cacheDeviceStates replaces. Planets with no device, and any other type, are left out.
        return mPlanets.stream().filter(it -> {
            if (type == 1) {
                if (it.getDevice() != null
                        && DeviceType.isDistributedDevice(it.getDevice().getDeviceType())) {
                    return true;
                } else {
                    return false;
                }
            } else if (type == 0) {
                if (it.getDevice() != null
                        && !DeviceType.isDistributedDevice(it.getDevice().getDeviceType())) {
                    return true;
                } else {
                    return false;
                }
            } else {
                HwLog.warn(TAG, "do not support this type.type:", type);
                return false;
            }
        }).collect(Collectors.toList());
    }

    private String getSelPlanetPersistentMsg() {
        // Shows the toast text of the selected planet's cached error code when that code is a
        // persistent one; otherwise it shows the connecting wording, or the transfer wording for
        // transfer tasks.
        ContinuityTask task = mSelectPlanet != null ? mCacheContinuityTaskMap.get(mSelectPlanet.getDevice()) : null;
        if (task == null || !MsgCode.MSG_PERSISTENT_STATES.contains(task.getErrorCode())) {
            return getSelPlanetTips(R.string.collaboration_device_connecting,
                    R.string.device_list_status_hopping);
        }

        return ToastUtil.getToast(task.getErrorCode());
    }

    /**
     * transferResId is used for app transfer tasks and for device type "A0F"; otherwise
     * defaultResId.
     */
    private String getSelPlanetTips(int defaultResId, int transferResId) {
        String title = mContext.getString(defaultResId);
        if (mSelectPlanet != null
                && (mSelectPlanet.getView().isTransferTask()
                || mSelectPlanet.getDevice() != null && "A0F".equals(mSelectPlanet.getDevice().getDeviceType()))) {
            title = mContext.getString(transferResId);
        }
        return title;
    }

    private String getTaskAbility(ContinuityTask continuityTask) {
        // Camera service maps to the single-camera category and the virtual modem service to the
        // tethering category; any other service stays in the default category.
        String taskAbility = "CATEGORY_DEFAULT";
        if (Objects.equals(continuityTask.getServiceType(), "DistributedCamera")) {
            taskAbility = "CATEGORY_SINGLE_CAMERA";
        }

        if (Objects.equals(continuityTask.getServiceType(), "DistributedVirtualModem")) {
            taskAbility = "CATEGORY_SINGLE_HW_TETHERING";
        }
        HwLog.info(TAG, " switchAbility taskAbility = " + taskAbility + " continuityState = " + continuityTask.getStatus());
        return taskAbility;
    }

    private boolean isRemovingDevice(Device device) {
        // True while the device id is still in the removal map, including records that have
        // expired but not yet been pruned.
        return mRemoveDeviceMap.containsKey(device.getDeviceId());
    }

    private void handleActionByOperateType(Planet planet, PlanetOperateType operateType) {
        // When resetLocation returns false, no message is shown. TYPE_NO_OPERATE and any other
        // type only reset the planet's location.
        if (!planet.resetLocation(planet.getContinuityState())) {
            return;
        }
        switch (operateType) {
            case TYPE_NO_SUPPORT_CONTINUITY:
                showToast(planet.getSupportContinuityType());
                break;
            case TYPE_EXIST_CONNECTING_TASK:
                ToastUtil.showToast(mContext, mContext.getString(R.string.blocked_exist_connecting_task));
                break;
            default:
                break;
        }
    }

    private void handleDragEntered(Planet planet, DragEvent dragEvent) {
        // The entry point is the reference for how far the user has pulled since entering, as used
        // by calculateCenterViewLocation.
        mEnterX = dragEvent.getX();
        mEnterY = dragEvent.getY();

        // A running re-centre animation is cancelled so it does not fight the drag;
        // playTranslationAnimation's cancel handler snaps the center view to its target first.
        if (mAnimatorSet != null && mAnimatorSet.isRunning()) {
            mAnimatorSet.cancel();
        }
        // Measured once at entry and then used as the full-scale distance for the light intensity.
        maxDistance = Utils.getViewIntervalDistance(planet.getView().getDeviceImage(), mCenterView.getCenterDeviceIcon());
        mCenterLightDrawable.addLightLayer(planet.getView());
    }

    private void handleDragStarted(Planet planet) {
        // 拖动到开始
        planet.setDragFinished(false);
        planet.setDeviceNameVisibility(false);
        planet.cancelMoveToDstAnimation();
        stopDeviceLayer();
        if (mMoveActionListener != null) {
            // Forwards the stop to the listener too; stopDeviceLayer above has already sent the
            // same action.
            mMoveActionListener.onMoveChangeAction(MoveAction.ACTION_MOVE_STOP);
        }
    }

    private void handleDropExitAction(Planet planet) {
        // The center returns to rest, and this planet's light layer is removed from the center
        // drawable.
        HwLog.debug(TAG, "handleDropExitAction begin.", planet.getDevice());
        translatePlanetsToCenter(planet);
        mCenterLightDrawable.removeLightLayer(planet.getView());
    }

    private void handleDropFinishAction(Planet planet) {
        // translatePlanetsToCenter runs first, so mAnimatorSet is the fresh re-centre animation
        // that showDeviceBusinessDialog attaches to.
        mCenterView.setConnecting(true);
        translatePlanetsToCenter(planet);
        PlanetOperateType operateType = getPlanetOperateType(planet);
        HwLog.debug(TAG, "handleDropFinishAction", planet.getContinuityState(), planet.getDevice(), operateType);
        // A wear device does not start continuity on drop. Its planet is set to PREPARING locally,
        // orbiting stops, and the business view is considered once the re-centre animation ends.
        // It stays drag-unfinished until removePlantBusinessView marks it finished.
        if (DeviceUtil.isWearDevice(planet.getDevice())) {
            if (operateType == PlanetOperateType.TYPE_CAN_OPERATE) {
                planet.updateState(new ContinuityTask(planet.getDevice(), ContinuityState.PREPARING));
                stopDeviceLayer();
                planet.setWearAnimation(true);
                showDeviceBusinessDialog(planet);
            } else {
                handleActionByOperateType(planet, operateType);
            }
            return;
        }
        planet.setDragFinished(true);
        // An operable non-wear planet starts continuity and becomes the selection. The tips are
        // refreshed now and again after six seconds.
        if (operateType == PlanetOperateType.TYPE_CAN_OPERATE) {
            planet.doStartContinuity();
            mSelectPlanet = planet;
            updateTips();
            ThreadPoolManager.getInstance().getUiHandler().postDelayed(this::updateTips, 6000L);
        } else {
            handleActionByOperateType(planet, operateType);
        }
        planet.setDragFinished(true);
    }

    private void refreshMoreImage(Planet planet) {
        // Re-runs showMoreImage so the base view picks up new remote views.
        showMoreImage(planet);
    }

    private void initCenterView() {
        HwLog.debug(TAG, "add CenterDeviceView");
        // The center view starts invisible at the initial center and is shown by applyCenterPoint
        // after the first updateCenterPoint.
        mCenterView = new CenterDeviceView(mContext);
        mCenterLightDrawable = mCenterView.getLightDrawable();
        int size = SceneLayoutUtil.getCenterPointLightSize(mContext);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(size, size);

        mCenterView.setX(mCenterX - size / 2f);
        mCenterView.setY(mCenterY - size / 2f);
        mCenterView.setVisibility(View.INVISIBLE);
        mBaseView.addView(mCenterView, layoutParams);
        updatePeerDevice(mDeviceList);
    }

    private boolean isAddedDevice(Device device) {
        // True when a planet's device equals the given one; a null device never matches.
        return mPlanets.stream().anyMatch(it -> device != null && device.equals(it.getDevice()));
    }

    private boolean isAnyPlanetDoTransferring() {
        // True only for a planet whose task is an app transfer currently CONTINUING; such a planet
        // keeps the layer from resuming.
        return mPlanets.stream().anyMatch(it -> {
            ContinuityTask continuityTask = it.getContinuityTask();
            if (continuityTask != null && continuityTask.isAppTransfer()) {
                return ContinuityState.CONTINUING.equals(continuityTask.getStatus());
            } else {
                return false;
            }
        });
    }

    private boolean isAnyPlanetNotFinishDrag() {
        return mPlanets.stream().anyMatch(it -> !it.isDragFinished());
    }

    private boolean isAnyPlanetTranslating() {
        return mPlanets.stream().anyMatch(Planet::isTranslationRunning);
    }

    private boolean isAnyTaskHandling() {
        // CONNECTING, INTERRUPTING and PREPARING count as in progress for resumeDeviceLayer.
        List<ContinuityState> processingStates = Arrays.asList(
                ContinuityState.CONNECTING,
                ContinuityState.INTERRUPTING,
                ContinuityState.PREPARING);
        return mPlanets.stream().anyMatch(it -> processingStates.contains(it.getContinuityState()));
    }

    /**
     * isCanAddPhoneView
     *
     * @param continuityState continuityState
     * @return boolean
     */
    private boolean isCanAddPhoneView(ContinuityState continuityState) {
        // Returning true makes addPadPhoneView skip the device: only CONTINUING, or CONNECTING and
        // PREPARING during a switch, return false.
        if (continuityState == ContinuityState.CONTINUING) {
            return false;
        }
        if (isInSwitchingAbility && (continuityState == ContinuityState.CONNECTING || continuityState == ContinuityState.PREPARING)) {
            HwLog.warn(TAG, "executeCallBack addPadPhoneView in switch ability");
            return false;
        }

        return true;
    }

    /**
     * isCanMutilateBusiness
     *
     * @param device device
     * @return boolean
     */
    private boolean isCanMutilateBusiness(Device device) {
        // A headset-type device qualifies only when its spatial audio state is 1, its continuity
        // support status is not 7601, and remote views are stored for it. A pad/phone
        // collaboration device qualifies through isPadPhoneCollaboration. Every other device
        // returns false.
        if (isHeadsetBusiness(device)) {
            int isSpatialAudio = device.getSpatialAudioState();
            if (isSpatialAudio == 1) {
                int headset = device.getSupportContinuityStatus();

                MultiBusinessRemoteViewInfo remoteViewInfo = MultiBusinessUtils.getInstance()
                        .getRemoteView(device.getDeviceId());
                boolean isExistRemoteView = remoteViewInfo != null && remoteViewInfo.getRemoteViews() != null;

                HwLog.info(TAG, "isSpatialAudio headset supportContinuityStatus = ", headset,
                        " isExistRemoteView = ", isExistRemoteView);
                if (headset != 7601 && isExistRemoteView) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        if (isPadPhoneCollaboration(device)) {
            HwLog.info(TAG, "pad phone can multiBusiness");
            return true;
        }
        return false;
    }

    private boolean isCollideWithCenterView(SuperTerminalDeviceItemView deviceView) {
        // A null view is reported as not colliding, which leads the wear flow to remove its
        // business view.
        if (deviceView == null) {
            HwLog.warn(TAG, "isCollideWithCenterView deviceImage is null");
            return false;
        }
        float distance = Utils.getViewIntervalDistance(deviceView.getDeviceImage(), mCenterView.getCenterDeviceIcon());
        HwLog.info(TAG, "deviceBusiness distanceToCenter = " + distance);
        return distance <= DEFAULT_DEVIATION;
    }

    private boolean isExistOtherConnectingPlanet(Planet planet) {
        // A PREPARING planet counts as well as a CONNECTING one; the planet being checked is
        // skipped by device equality.
        return mPlanets.stream().anyMatch(it -> {
            if (Objects.equals(planet.getDevice(), it.getDevice())) {
                return false;
            }
            return Arrays.asList(ContinuityState.CONNECTING, ContinuityState.PREPARING).contains(it.getContinuityState());
        });
    }

    private boolean isFinishSwitchingAbility(Planet planet, ContinuityTask continuityTask, String taskAbility) {
        // Returns false only while the business view exists, so updatePadPhoneMultiBusiness goes
        // on to update that view. Otherwise it returns true and ends the switch on CONTINUING,
        // recording the new ability, or on a failure status.
        if (mDeviceBusinessView != null) {
            HwLog.info(TAG, "executeCallBack isFinishSwitchingAbility dialog showing");
            return false;
        }

        if (continuityTask.getStatus() == ContinuityState.CONTINUING) {
            isInSwitchingAbility = false;
            mSwitchToAbility = null;
            planet.setNowAbility(taskAbility);
            HwLog.info(TAG, "executeCallBack isFinishSwitchingAbility success");
            return true;
        }

        if (isSwitchFail(continuityTask.getStatus())) {
            isInSwitchingAbility = false;
            mSwitchToAbility = null;
            HwLog.info(TAG, "executeCallBack isFinishSwitchingAbility fail");
        }
        return true;
    }

    /**
     * isHasMultiBusinessDeviceContinuing
     *
     * @return boolean
     */
    private boolean isHasMultiBusinessDeviceContinuing() {
        // True as soon as one planet is a multi-business device in CONTINUING state; an empty
        // planet list gives false.
        if (CollectionUtil.isEmpty(mPlanets)) {
            HwLog.warn(TAG, "isHasMultiBusinessDeviceContinuing planets is empty");
            return false;
        }

        for (Planet it : mPlanets) {
            if (isCanMutilateBusiness(it.getDevice()) && it.getContinuityState() == ContinuityState.CONTINUING) {
                return true;
            }
        }
        return false;
    }

    /**
     * isHasMultiBusinessViewShow
     *
     * @return boolean
     */
    private boolean isHasMultiBusinessViewShow() {
        // Returns true while a multi-business device is CONTINUING or a switch is running.
        // Otherwise it removes the multi-business controls and returns false, so calling it has a
        // side effect.
        if (isHasMultiBusinessDeviceContinuing()) {
            HwLog.warn(TAG, "executeCallBack has device continuing");
            return true;
        }

        if (isInSwitchingAbility) {
            HwLog.warn(TAG, "executeCallBack device in switch ability processing");
            return true;
        }

        HwLog.warn(TAG, "executeCallBack ready to remove");
        removeMultiBusiness();
        return false;
    }

    /**
     * isHeadsetBusiness
     *
     * @param device device
     * @return boolean
     */
    private boolean isHeadsetBusiness(Device device) {
        // An empty or null device type never counts as a headset.
        if (TextUtils.isEmpty(device.getDeviceType())) {
            return false;
        }

        return device.getDeviceType().equals("082");
    }

    private boolean isMusicSwitchScene(Device device) {
        // Two device types always use audio wording. The third uses it only while its screen is
        // off, and all other types use general wording.
        final String deviceType = device.getDeviceType();
        switch (deviceType) {
            case "00A":
            case "082":
                return true;
            case "09C":
                return !device.isScreenOn();
            default:
                return false;
        }
    }

    private boolean isNoNeedUpdatePosition(List<Device> devices) {
        // Keeps positions only when the device count equals both the presenter's slot count and
        // the planet count, and no account flag changed. An empty list with no slots also counts.
        // A single-planet path skips the account check. Example: three devices, three slots and
        // three planets with unchanged flags keep their positions.
        if (devices.size() != mPositionPresenter.getPositionSize()) {
            return false;
        }
        if (devices.size() == 0) {
            return true;
        }
        if (devices.size() != mPlanets.size()) {
            return false;
        }
        if (mPlanets.get(0).getPositionInfo().isSinglePlanetPath()) {
            return true;
        }
        return devices.stream().noneMatch(it -> isPlanetAccountChanged(it));
    }

    /**
     * isPadPhoneCollaboration
     *
     * @param device device
     * @return boolean
     */
    private boolean isPadPhoneCollaboration(Device device) {
        // Only two device types can qualify. A single business rule depends on whether the local
        // and peer modem share modes allow the modem ability; more than one rule always qualifies;
        // no rules or a null list does not.
        if (!"00E".equals(device.getDeviceType())
                && !"011".equals(device.getDeviceType())) {
            return false;
        }

        List<String> ruleList = device.getBusinessRuleList();
        HwLog.info(TAG, "switchAbility padPhone rule list = " + ruleList);
        Object peerShareMode = MultiBusinessUtils.getInstance().getPeerDeviceMap(device.getDeviceId());
        int myShareMode = (int) MultiBusinessUtils.getInstance()
                .getLocalDeviceState("DistributeModemService");
        boolean isShowProp = ModemPropAbilityUtil.isShowModemPropAbility(myShareMode, (int) peerShareMode);
        if (ruleList != null && ruleList.size() == 1) {
            return isShowProp;
        } else {
            return ruleList != null && ruleList.size() > 1;
        }
    }

    /**
     * isPrinterBusiness
     *
     * @param device device
     * @return boolean
     */
    private boolean isPrinterBusiness(Device device) {
        if (TextUtils.isEmpty(device.getDeviceType())) {
            return false;
        }

        return device.getDeviceType().equals("A09");
    }

    private boolean isSupportServerType(Planet planet) {
        // Accepts only planets whose task service is camera, virtual modem or pad/phone
        // collaboration; no planet or no task means false.
        if (planet == null) {
            HwLog.info(TAG, "executeCallBack isSupportServerType planet is null");
            return false;
        }
        ContinuityTask continuityTask = planet.getContinuityTask();
        if (continuityTask == null) {
            HwLog.info(TAG, "executeCallBack isSupportServerType continuityTask is null");
            return false;
        }
        String serviceType = continuityTask.getServiceType();
        HwLog.info(TAG, "executeCallBack serviceType = " + serviceType);
        return Arrays.asList("DistributedCamera", "DistributedVirtualModem", "PhonePadCollaboration")
                .contains(serviceType);
    }

    private boolean isSwitchFail(ContinuityState status) {
        // These five states end an ability switch as failed; any other state is treated as still
        // in progress or as success.
        switch (status) {
            case CONNECT_FAILED:
            case INTERRUPT_FAILED:
            case NOT_WORK:
            case NOT_READY:
            case ERROR:
                return true;
            default:
                return false;
        }
    }

    private void onRemoteViewsUpdated(String deviceId) {
        // Handles remote-view changes for one device id, but refreshes for the first continuing
        // multi-business planet, whichever device sent the update. The refresh is posted to the UI
        // handler.
        HwLog.info(TAG, "executeCallBack callBack deviceId = " + StringUtils.mask(deviceId));
        if (CollectionUtil.isEmpty(mPlanets)) {
            HwLog.warn(TAG, "executeCallBack remoteViewCallBack planets is empty");
            return;
        }

        for (Planet it : mPlanets) {
            if (isCanMutilateBusiness(it.getDevice()) && it.getContinuityState() == ContinuityState.CONTINUING) {
                HwLog.info(TAG, "executeCallBack remoteViewCallBack update moreImage");
                ThreadPoolManager.getInstance().getUiHandler().post(() -> refreshMoreImage(it));
                return;
            }
        }
    }

    private boolean isMultiBusinessContinuing(Planet planet) {
        // All three conditions must hold: multi-business device, supported service type, and
        // CONTINUING state.
        return isCanMutilateBusiness(planet.getDevice()) && isSupportServerType(planet) && planet.getContinuityState() == ContinuityState.CONTINUING;
    }

    private void cacheContinuityTask(ContinuityTask task) {
        // Replaces any earlier task for the same target device.
        mCacheContinuityTaskMap.put(task.getTargetDevice(), task);
    }

    private void updateMultiBusinessForPlanet(Planet planet) {
        HwLog.info(TAG, "executeCallBack updateMultiBusiness show more image");
        // Uses the cached task; a device without one skips the pad/phone update but still shows
        // the more image.
        ContinuityTask continuityTask = mCacheContinuityTaskMap.getOrDefault(planet.getDevice(), null);
        updatePadPhoneMultiBusiness(planet, continuityTask);
        showMoreImage(planet);
    }

    private void updatePeerDeviceState(List<Device> devices) {
        // A phone looks up peers of one device type and pad mode the other; if both hold, both are
        // looked up.
        if (UiUtil.isPhone()) {
            getPeerDevice(devices, "011");
        }
        if (UiUtil.isPadMode()) {
            getPeerDevice(devices, "00E");
        }
    }

    private ObjectAnimator playTranslationAnimation(View view, final float offsetX, final float offsetY) {
        // Targets are relative to the view's current translation. A near-zero offset gets a 1 ms
        // duration so the animation ends at once. When this animator runs inside
        // translatePlanetsToCenter's set, the set's duration replaces these values.
        PathInterpolator pathInterpolator = new PathInterpolator(CONTROL_X, 0, CONTROL_X, 1);
        final float targetX = view.getTranslationX() + offsetX;
        final float targetY = view.getTranslationY() + offsetY;
        HwLog.debug(TAG, "playTranslationAnimation", targetX, targetY);
        final PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat("translationX", targetX);
        final PropertyValuesHolder translationY = PropertyValuesHolder.ofFloat("translationY", targetY);
        ObjectAnimator objectAnimator = ObjectAnimator.ofPropertyValuesHolder(view, translationX, translationY);
        final long playDuration = 300;
        objectAnimator.setDuration(Math.abs(offsetX) < 1E-7 && Math.abs(offsetY) < 1E-7 ? 1 : playDuration);
        objectAnimator.setInterpolator(pathInterpolator);
        // Cancelling snaps the view to its target, so a re-centre cut short by a new drag still
        // leaves the view where it would have ended.
        objectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationCancel(Animator animator) {
                view.setTranslationX(targetX);
                view.setTranslationY(targetY);
            }
        });
        return objectAnimator;
    }

    private boolean isSelectedPlanet(Planet planet) {
        // Compares by device equality, so a rebuilt planet for the same device counts as selected.
        return mSelectPlanet != null
                && mSelectPlanet.getDevice().equals(planet.getDevice());
    }

    private void removeAuthorizeDevice(Planet planet) {
        DeviceAuthorizeManager.RemoveAuthorizeDeviceListener listener = result ->
                postRemoveAuthorizeResult(planet, result);
        // Continuity is stopped first when possible, and multi-business controls are dropped for
        // such devices. The listener then handles the result of the deauthorization.
        if (planet.canStopContinuity()) {
            planet.doStopContinuity();
            if (isCanMutilateBusiness(planet.getDevice())) {
                dismissMoreImage();
            }
        }
        DeviceAuthorizeManager.removeAuthorizeDevice(planet.getDevice(), listener);
    }

    private void removeDeviceBusinessTipView() {
        // Clears the dialog flag in the solar system, then detaches and forgets the tip view. A
        // NullPointerException during this is logged and not rethrown.
        try {
            SolarSystem solarSystem = SuperTerminalViewManager.getInstance().getSolarSystem();
            if (solarSystem != null) {
                solarSystem.setDeviceBusinessDialogShow(false);
            }
            if (mDeviceBusinessTipView != null) {
                HwLog.info(TAG, "remove deviceBusinessTipView");
                mParentView.removeView(mDeviceBusinessTipView);
                mDeviceBusinessTipView = null;
            }
        } catch (NullPointerException exception) {
            HwLog.error(TAG, "removeDeviceBusinessTipView with nullPointerException");
        }
    }

    private void removeMultiBusiness() {
        // Nothing is removed while a multi-business device still CONTINUING. If the dialog is open
        // it is only dismissed, and its close callback finishes the teardown through
        // onMultiBusinessDialogClosed.
        if (isHasMultiBusinessDeviceContinuing()) {
            HwLog.warn(TAG, "executeCallBack has device continuing");
            return;
        }

        if (mMultiBusinessLayout != null) {
            HwLog.info(TAG, "executeCallBack removeMultiBusiness");
            mMultiBusinessLayout.dismissDialog();
            return;
        }

        removeMultiDeviceBusinessLayout();
        dismissMoreImage();
    }

    private void removeMultiDeviceBusinessLayout() {
        // Restores the no-dialog state: detaches the layout, drops the business view and its list,
        // and makes the base view fully opaque with the more layout visible again.
        SolarSystem solarSystem = SuperTerminalViewManager.getInstance().getSolarSystem();
        if (solarSystem != null) {
            solarSystem.setDeviceBusinessDialogShow(false);
        }

        if (mMultiBusinessLayout != null && mParentView != null) {
            HwLog.info(TAG, "executeCallBack remove multiBusinessLayout");
            mParentView.removeView(mMultiBusinessLayout);
            mMultiBusinessLayout = null;
        }

        if (mDeviceBusinessView != null) {
            mDeviceBusinessView = null;
        }

        if (mDeviceViewList != null) {
            mDeviceViewList.clear();
        }
        if (mBaseView != null) {
            mBaseView.setAlpha(1.0f);
            mBaseView.setMoreLayoutVisible(View.VISIBLE);
        }
    }

    private void removeNoExistPlanets(List<Device> devices) {
        // Planets whose device is no longer in the list, by equality, have their views detached
        // from mBaseView and are dropped.
        Iterator<Planet> iterator = mPlanets.iterator();
        while (iterator.hasNext()) {
            Planet planet = iterator.next();
            if (devices.indexOf(planet.getDevice()) < 0) {
                HwLog.info(TAG, "removeDevice:", planet.getDevice());
                planet.removeViewToViewGroup(mBaseView);
                iterator.remove();
            }
        }
    }

    private void removePlantBusinessView(Planet planet) {
        // Resets the wear planet to DEFAULT, detaches the business view, ends the wear animation
        // and marks the drag finished before trying to resume orbiting. An
        // UnsupportedOperationException during this is logged and not rethrown.
        try {
            SolarSystem solarSystem = SuperTerminalViewManager.getInstance().getSolarSystem();
            if (solarSystem != null) {
                solarSystem.setDeviceBusinessDialogShow(false);
            }

            planet.updateState(new ContinuityTask(planet.getDevice(), ContinuityState.DEFAULT));
            if (mPlantBusinessView != null) {
                HwLog.info(TAG, "deviceBusiness remove view");
                mParentView.removeView(mPlantBusinessView);
                mPlantBusinessView = null;
            }
            planet.setWearAnimation(false);
            HwLog.info(TAG, "removePlantBusinessView resume deviceLayer");
            planet.setDragFinished(true);
            resumeDeviceLayer();
        } catch (UnsupportedOperationException exception) {
            HwLog.warn(TAG, "removePlantBusinessView remove view exception");
        }
    }

    private void resumeDeviceLayer() {
        // Orbiting resumes only when a listener is set and no planet is mid-drag, handling a task,
        // translating, or transferring an app. Any of these leaves the layer stopped until a later
        // call.
        if (mMoveActionListener == null) {
            HwLog.error(TAG, "resumeDeviceLayer failed. mMoveActionListener is null.");
            return;
        }
        if (isAnyPlanetNotFinishDrag()) {
            HwLog.info(TAG, "resumeDeviceLayer failed. exist planet dragging.");
            return;
        }
        if (isAnyTaskHandling()) {
            HwLog.info(TAG, "resumeDeviceLayer failed. exist planet handling");
            return;
        }
        if (isAnyPlanetTranslating()) {
            HwLog.info(TAG, "resumeDeviceLayer failed. exist planet translating");
            return;
        }
        if (isAnyPlanetDoTransferring()) {
            HwLog.info(TAG, "resumeDeviceLayer failed. exist planet transferring");
            return;
        }
        mMoveActionListener.onMoveChangeAction(MoveAction.ACTION_MOVE_RESUME);
    }

    private static void setCurrentScene(String currentScene) {
        DeviceLayer.sCurrentScene = currentScene;
    }

    private void setPeerDeviceState(String devId, boolean isAcc) {
        // Walks from the first peer profile to its first service and then to the characteristics
        // map, stopping with a log at the first null or empty link. The map's "shareStatus" value
        // is stored for the device id. Runs on a worker thread through updatePeerDevice.
        HwLog.info(TAG, "setPeerDeviceState: deviceId", Device.maskId(devId));
        List<DeviceProfileEx> deviceProfileExList = ProfileClientProxy.getInstance().getPeerDevice(devId, isAcc);

        if (CollectionUtil.isEmpty(deviceProfileExList)) {
            HwLog.error(TAG, "getPeerDevice DeviceProfileEx list is null.");
            return;
        }
        DeviceProfileEx deviceProfileEx = deviceProfileExList.get(0);
        if (deviceProfileEx == null) {
            HwLog.error(TAG, " getPeerDevice deviceProfileEx is null.");
            return;
        }
        List<ServiceProfileEx> services = deviceProfileEx.f();
        if (services == null) {
            HwLog.error(TAG, " getPeerDevice services is null.");
            return;
        }
        if (CollectionUtil.isEmpty(services)) {
            HwLog.error(TAG, "getPeerDevice services list is null.");
            return;
        }
        ServiceProfileEx serviceProfileEx = services.get(0);
        if (serviceProfileEx == null) {
            HwLog.error(TAG, "getPeerDevice serviceProfileEx is null.");
            return;
        }
        ServiceCharacteristicProfile serviceCharacters = serviceProfileEx.e();
        if (serviceCharacters == null) {
            HwLog.error(TAG, "getPeerDevice characters is null.");
            return;
        }
        Map<String, Object> stringObjectMap = serviceCharacters.c();
        if (stringObjectMap == null) {
            HwLog.error(TAG, " DistributeModemService stringObjectMap is null.");
        } else {
            Object getPeerDeviceState = stringObjectMap.get("shareStatus");
            MultiBusinessUtils.getInstance().putPeerDeviceMap(devId, getPeerDeviceState);
        }
    }

    /**
     * Draws nothing; everything this layer shows is a child view of mBaseView or mParentView.
     */
    @Override
    public void onDraw(Canvas canvas) {

    }

    private void showDeviceBusinessDialog(Planet selectedPlanet) {
        // Hooks the current re-centre animation once. When it ends, the wear business view is
        // added if the planet image touches the center icon. Otherwise a single retry runs 300 ms
        // later, which adds the view or tears the wear state down.
        if (isAlreadyAddListener) {
            HwLog.warn(TAG, "deviceBusiness already add listener");
            return;
        }
        isAlreadyAddListener = true;
        // The listener stays on this AnimatorSet; a later drag builds a new set, so the old one
        // does not fire again from here.
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            private void delayAddPlantBusinessView(Planet planet) {
                boolean isCollide = isCollideWithCenterView(planet.getView());
                HwLog.info(TAG, "deviceBusiness delay add isCollide = " + isCollide);
                isAlreadyAddListener = false;
                if (isCollide) {
                    addPlantBusinessView(planet);
                } else {
                    removePlantBusinessView(planet);
                }
            }

            @Override
            public void onAnimationStart(Animator animation, boolean isReverse) {
                // Empty
            }

            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                if (isCollideWithCenterView(selectedPlanet.getView())) {
                    HwLog.info(TAG, "deviceBusiness can add view");
                    addPlantBusinessView(selectedPlanet);
                    isAlreadyAddListener = false;
                } else {
                    final int delayTime = 300;
                    if (mDelayAddWearViewHandler == null) {
                        mDelayAddWearViewHandler = new Handler();
                    }
                    mDelayAddWearViewHandler.postDelayed(() -> delayAddPlantBusinessView(selectedPlanet), delayTime);
                }
            }
        });
    }

    private void showDeviceTipView() {
        // At most one tip view; it removes itself through its business listener.
        if (mDeviceBusinessTipView != null) {
            HwLog.warn(TAG, "device tip has create");
            return;
        }

        mDeviceBusinessTipView = new DeviceBusinessTipLayout(mContext, mBaseView.getMoreImagePosition());
        mParentView.addView(mDeviceBusinessTipView);
        mDeviceBusinessTipView.initView();
        mDeviceBusinessTipView.setBusinessListener(() -> {
            removeDeviceBusinessTipView();
        });
    }

    private void showDeviceTips() {
        // No selection, or a selection without a task, counts as DEFAULT and shows the overall
        // tips.
        ContinuityState continuityState = mSelectPlanet != null && mSelectPlanet.getContinuityTask() != null
                ? mSelectPlanet.getContinuityTask().getStatus() : ContinuityState.DEFAULT;
        HwLog.warn(TAG, "continuityState:", continuityState, "Device:",
                mSelectPlanet == null ? null : mSelectPlanet.getDevice());
        boolean transferTask = mSelectPlanet != null && mSelectPlanet.getView().isTransferTask();
        // Failure states show an error toast. Connecting, preparing and interrupting show
        // persistent tips for the selected planet. Settled states show getAllTips, which may pick
        // a new selection.
        switch (continuityState) {
            case CONNECT_FAILED:
            case INTERRUPT_FAILED:
                if (mSelectPlanet != null) {
                    showErrorMsg(mSelectPlanet.getContinuityTask());
                }
                return;
            case CONNECTING:
                mBaseView.setTipsView(getSelPlanetPersistentMsg(), false, true);
                return;
            case PREPARING:
                String switchState = mContext.getString(R.string.collaboration_device_preparing);
                String switchAbilityState = MultiBusinessUtils.getInstance().getSwitchAbilityState();
                // During an ability switch, a non-empty switch state from MultiBusinessUtils
                // replaces the generic preparing wording.
                if (isInSwitchingAbility && !StringUtils.isEmpty(switchAbilityState)) {
                    switchState = switchAbilityState;
                }
                HwLog.info(TAG, " switchAbilityState = ", switchAbilityState + " deviceState = ", switchState);
                mBaseView.setTipsView(switchState, false, true);
                return;
            case INTERRUPTING:
                if (transferTask) {
                    HwLog.error(TAG, "isTransferTask is true & continuityState is INTERRUPTING, error scene");
                }
                mBaseView.setTipsView(getSelPlanetTips(R.string.collaboration_device_interrupting,
                        R.string.device_list_status_disconnecting), false, true);
                return;
            case CONTINUING:
            case NOT_WORK:
            case DEFAULT:
            case INTERRUPTED:
                mBaseView.setTipsView(getAllTips(), false, false);
                return;
            default:
                HwLog.warn(TAG, "do not support continuityState:", continuityState);
                break;
        }
    }

    private void showErrorMsg(ContinuityTask continuityTask) {
        // Runs only for the two failure states. A non-zero error code shows its own toast.
        // Otherwise, if no temporary tip is showing, the message depends on connect or disconnect
        // failure and on whether it was an app transfer; the message then hides after the usual
        // delay.
        if (continuityTask == null) {
            HwLog.error(TAG, "showErrorMsg failed. continuityTask is null.");
            return;
        }
        List<ContinuityState> continuityStates = Arrays.asList(ContinuityState.CONNECT_FAILED,
                ContinuityState.INTERRUPT_FAILED);
        if (!continuityStates.contains(continuityTask.getStatus())) {
            HwLog.error(TAG, "showErrorMsg failed. task is not failed state.");
            return;
        }
        if (continuityTask.getErrorCode() != 0) {
            showToast(continuityTask.getErrorCode());
            return;
        }
        if (mBaseView.isShowTempTips()) {
            return;
        }
        String msg;
        if (continuityStates.get(0).equals(continuityTask.getStatus())) {
            msg = continuityTask.isAppTransfer()
                    ? mContext.getString(R.string.bubble_hop_failed)
                    : mContext.getString(R.string.collaboration_device_continuity_fail);
        } else {
            msg = continuityTask.isAppTransfer()
                    ? mContext.getString(R.string.msg_cancel_connection_failed)
                    : mContext.getString(R.string.collaboration_device_continuity_fail);
        }
        showToastMsg(msg, true);
    }

    private void showMoreImage(Planet planet) {
        // Clearing the shared switch state first keeps old switch wording from reappearing in the
        // preparing tips.
        HwLog.info(TAG, "executeCallBack show more image");
        MultiBusinessUtils.getInstance().setSwitchAbilityState(EMPTY_STRING);
        mBaseView.showMoreImageView(isInitMultiBusiness, new BaseLayoutView.OnMoreClickListener() {
            private void runShowMoreImageView() {
                showMoreImageView();
            }

            @Override
            public void onFinishInflate() {
                showMultiDeviceTipView(planet);
            }

            @Override
            public void onMoreClick() {
                HwLog.info(TAG, "executeCallBack oMoreClick");
                if (mDeviceBusinessTipView != null) {
                    mDeviceBusinessTipView.dismiss();
                    HwLog.info(TAG, "onMoreClick close tips dialog");
                }
                MultiBusinessAnimationUtils.playMoreLayoutClickAnima(mContext, mBaseView,
                        () -> runShowMoreImageView());
            }
        });

        isInitMultiBusiness = false;
    }

    private void showMoreImageView() {
        // Blocked during the debounce window or while a dialog exists. The reset is posted before
        // the list is built, so an empty list still starts the window.
        if (isDialogPreparing) {
            HwLog.warn(TAG, "executeCallBack dialog in preparing");
            return;
        }
        if (mMultiBusinessLayout != null) {
            HwLog.warn(TAG, "executeCallBack multi device business dialog has create");
            return;
        }

        isDialogPreparing = true;
        ThreadPoolManager.getInstance().getUiHandler().postDelayed(mDialogPreparingRunnable, DIALOG_PREPARING_TIME);
        buildMultiBusinessLayoutList();
        if (mDeviceViewList == null || mDeviceViewList.isEmpty()) {
            HwLog.warn(TAG, "executeCallBack deviceViewList is empty");
            return;
        }
        mBaseView.setMoreLayoutVisible(View.INVISIBLE);
        showMultiBusinessLayout();
    }

    private void showMultiBusinessLayout() {
        HwLog.info(TAG, "executeCallBack showMultiBusinessLayout");
        // The layout shares mDeviceViewList rather than copying it. The solar system's remove
        // callback dismisses it, and closing leads to onMultiBusinessDialogClosed.
        mMultiBusinessLayout = new MultiBusinessLayout(mContext, mDeviceViewList);
        SolarSystem solarSystem = SuperTerminalViewManager.getInstance().getSolarSystem();
        if (solarSystem != null) {
            solarSystem.setDeviceBusinessDialogShow(true);
            solarSystem.setOnRemoveViewListener(() -> dismissMultiBusinessDialog());
        }
        mParentView.addView(mMultiBusinessLayout);
        mMultiBusinessLayout.setOnDeviceBusinessListener(() -> onMultiBusinessDialogClosed());
    }

    private void showMultiDeviceTipView(Planet planet) {
        // Shown only when no dialog is open and a multi-business device is CONTINUING, and only
        // once per device type. The seen types are stored as one comma-joined string in shared
        // preferences, and a substring check decides whether a type was seen.
        if (mMultiBusinessLayout != null) {
            HwLog.warn(TAG, "multi business dialog is showing");
            return;
        }
        if (!isHasMultiBusinessDeviceContinuing()) {
            HwLog.warn(TAG, "showMultiDeviceTipView not has continuing device");
            return;
        }

        Device device = planet.getDevice();
        if (device == null) {
            HwLog.warn(TAG, "device is null.");
            return;
        }
        String deviceType = device.getDeviceType();
        SharedPreferences sh = AppContextUtil.getContext().getSharedPreferences(PERSISTENCE_KEY, Context.MODE_PRIVATE);
        String localSaveDevType = sh.getString("devType", EMPTY_STRING);
        HwLog.info(TAG, "localSaveDevType = ", localSaveDevType);
        if (localSaveDevType.contains(deviceType)) {
            return;
        }
        showDeviceTipView();
        SharedPreferences.Editor sharedEdit = sh.edit();
        sharedEdit.putString("devType", localSaveDevType + SPLIT_STRING + deviceType);
        boolean isCommit = sharedEdit.commit();
        HwLog.info(TAG, "saveDeviceType:", isCommit);
    }

    private void stopDeviceLayer() {
        // With no listener set, nothing is stopped.
        if (mMoveActionListener != null) {
            mMoveActionListener.onMoveChangeAction(MoveAction.ACTION_MOVE_STOP);
        }
    }

    private void switchAbility(DeviceBusinessInfo deviceBusinessInfo, int position, Planet planet) {
        // Switch state is set before starting so the state callbacks that follow treat the device
        // as switching. The ability is cleared on the planet until a task confirms the new one.
        // The scene comes from the device for the chosen ability, and the result comes back
        // through onSwitchAbilityStarted.
        switchAbilityStartTime = System.currentTimeMillis();
        isInSwitchingAbility = true;
        mSwitchToAbility = deviceBusinessInfo.getAbility();
        planet.setNowAbility(EMPTY_STRING);
        HwLog.info(TAG, "executeCallBack switchToAbility = " + mSwitchToAbility);
        Device device = planet.getDevice();
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("isExternalCall", true);
        paramMap.put("cameraType", "back");
        String actualScene = planet.getDevice().getActualScene(mSwitchToAbility);
        ContinuityServiceUtil.startContinuity(device, actualScene,
                3, paramMap, isStartSuccess
                        -> onSwitchAbilityStarted(device, position, isStartSuccess));
    }

    private void translatePlanetsToCenter(Planet planet) {
        // Offsets bring the center view back to rest. Continuing planets other than the dragged
        // one move with it. Example: a center view left 20 px right of rest gives ofsTranslateX =
        // -20.
        float ofsTranslateX = mCenterX - mCenterView.getWidth() / 2f - mCenterView.getX();
        float ofsTranslateY = mCenterY - mCenterView.getHeight() / 2f - mCenterView.getY();
        List<Planet> continuingPlanets = getPlanetsByState(ContinuityState.CONTINUING);
        continuingPlanets.remove(planet);
        List<Animator> animations = new ArrayList<>();
        animations.add(playTranslationAnimation(mCenterView, ofsTranslateX, ofsTranslateY));
        continuingPlanets.forEach(it -> {
            animations.add(it.genTranslationAnimation(ofsTranslateX, ofsTranslateY, false));
        });
        PathInterpolator pathInterpolator = new PathInterpolator(CONTROL_X, 0, CONTROL_X, 1);
        mAnimatorSet = new AnimatorSet();
        final double minOfsTranslate = 1E-7;
        // The set's duration is applied to every child animator, so 1 ms is used when already at
        // rest and 300 ms otherwise.
        long animDuration = Math.abs(ofsTranslateX) < minOfsTranslate && Math.abs(ofsTranslateY) < minOfsTranslate
                ? 1 : 300L;
        mAnimatorSet.setDuration(animDuration);
        mAnimatorSet.setInterpolator(pathInterpolator);
        mAnimatorSet.playTogether(animations);
        mAnimatorSet.start();
    }

    private void onRemoveDeviceClick(Planet planet, View view) {
        removeAuthorizeDevice(planet);
    }

    private void updateCenterLight(SuperTerminalDeviceItemView view, DragEvent dragEvent) {
        // Light strength is (maxDistance - distance) / maxDistance. Example: 200 at entry and 50
        // now gives 0.75, reaching 1 at contact.
        float distance = Utils.getViewIntervalDistance(view.getDeviceImage(), mCenterView.getCenterDeviceIcon());
        float vectorAngle = Utils.calculateVectorAngle(dragEvent.getX(), dragEvent.getY(), mCenterX, mCenterY);
        mCenterLightDrawable.rotationLightDrawable(view, vectorAngle, (maxDistance - distance) / maxDistance);
    }

    private void updateDevices(List<Device> deviceList) {
        // Keeps the first twelve devices. mDeviceList stores that capped list before devices being
        // removed are filtered out, so they can come back on a later refresh. The expired-removal
        // pruning above runs first.
        final int maxViewCount = 12;
        List<Device> maxCountDevices = CollectionUtil.isEmpty(deviceList) ? Collections.emptyList()
                : deviceList.subList(0, Math.min(deviceList.size(), maxViewCount));
        mRemoveDeviceMap.forEach((key, it) -> removeExpiredRemoveRecord(key, it));
        mDeviceList.clear();
        mDeviceList.addAll(maxCountDevices);
        maxCountDevices.removeIf(it -> isRemovingDevice(it));
        HwLog.info(TAG, "updateDevices mPlanets.size():",
                mPlanets.size(), maxCountDevices.size());
        // Stale planets are removed before the position check so the counts it compares reflect
        // the new list.
        removeNoExistPlanets(maxCountDevices);
        if (isNoNeedUpdatePosition(maxCountDevices)) {
            HwLog.info(TAG, "no need update device position.");
            updateExistPlanets(maxCountDevices);
            return;
        }
        updateExistPlanets(maxCountDevices);
        // The layout is anchored on the first planet's destination offset, or on a fixed start
        // value when no planets remain.
        long startOffsetTime = CollectionUtil.isEmpty(mPlanets)
                ? 149999L : mPlanets.get(0).getDstOffsetTime();
        mPositionPresenter.buildPositions(startOffsetTime, maxCountDevices);
        mPositionPresenter.updateExistPlanetPositions(mPlanets);
        // Existing planets get their new slots before new devices are added in account-priority
        // order.
        addSpecifiedPriorityDevice(maxCountDevices, true);
        addSpecifiedPriorityDevice(maxCountDevices, false);
        mPositionPresenter.updateAllAdsorptionPlanet();
        // Sorting ascending and then reversing leaves planets in descending destination-offset
        // order.
        mPlanets.sort(Comparator.comparingLong(Planet::getDstOffsetTime));
        Collections.reverse(mPlanets);
        mPlanets.forEach(it -> HwLog.info(TAG, "getPositionInfo", it.getPositionInfo()));
        changePlanetLocation();
        resumeDeviceLayer();
    }

    private void updateExistPlanets(List<Device> devices) {
        // Each planet takes the fresh device data and list index of its equal device.
        mPlanets.forEach(it -> {
            int position = devices.indexOf(it.getDevice());
            if (position >= 0) {
                HwLog.info(TAG, "updateDevice:", devices.get(position));
                it.updateDevice(devices.get(position));
                it.setIndex(position);
            } else {
                HwLog.error(TAG, "updateDevice error.", devices.get(position));
            }
        });
    }

    private void updateMultiBusiness() {
        // Nothing to do without cached tasks or planets. Otherwise each continuing multi-business
        // planet of a supported service re-shows its more image.
        if (mCacheContinuityTaskMap.isEmpty()) {
            HwLog.warn(TAG, "executeCallBack taskMap is empty");
            return;
        }

        if (CollectionUtil.isEmpty(mPlanets)) {
            HwLog.warn(TAG, "executeCallBack planets is empty");
            return;
        }

        for (Planet it : mPlanets) {
            if (isMultiBusinessContinuing(it)) {
                updateMultiBusinessForPlanet(it);
            }
        }
    }

    private void updateMultiBusinessView() {
        // Stops when no multi-business view should exist (that check removes it), when no dialog
        // is open, or when it has no entries. It then removes dialog entries whose device id is no
        // longer continuing, iterating over a copy.
        if (!isHasMultiBusinessViewShow()) {
            HwLog.info(TAG, "executeCallBack remove offline device no continuing device");
            return;
        }

        if (mMultiBusinessLayout == null) {
            HwLog.info(TAG, "executeCallBack remove offline device dialog not show");
            return;
        }

        if (mDeviceViewList == null || mDeviceViewList.isEmpty()) {
            HwLog.info(TAG, "executeCallBack remove offline device deviceViewList is empty");
            return;
        }

        List<String> deviceIdList = getContinuingDeviceIdList();
        ArrayList<MultiLayoutViewInfo> deviceViewListCopy = new ArrayList<>(mDeviceViewList);
        for (MultiLayoutViewInfo item : deviceViewListCopy) {
            if (!deviceIdList.contains(item.getDeviceId())) {
                HwLog.info(TAG, "executeCallBack remove offline device deviceName = " + item.getDeviceName());
                mMultiBusinessLayout.removeViewByDeviceId(item.getDeviceId());
            }
        }
    }

    private void updateMultiDeviceBusiness(Planet planet, ContinuityTask continuityTask) {
        Device device = planet.getDevice();
        // Returns early unless there is a task, a device, multi-business support and a supported
        // service type. It then updates pad/phone state and shows the more image once CONTINUING.
        if (continuityTask == null) {
            HwLog.warn(TAG, "executeCallBack task is null");
            return;
        }

        if (device == null) {
            HwLog.warn(TAG, "executeCallBack device is null");
            return;
        }

        HwLog.info(TAG, "executeCallBack updateMultiDeviceBusiness continuityState = " + continuityTask.getStatus()
                + " name = " + device.getDeviceName()
                + " deviceType = " + device.getDeviceType()
                + " spatialAudioState = " + device.getSpatialAudioState());

        if (!isCanMutilateBusiness(device)) {
            return;
        }

        if (!isSupportServerType(planet)) {
            return;
        }

        updatePadPhoneMultiBusiness(planet, continuityTask);

        if (continuityTask.getStatus() == ContinuityState.CONTINUING) {
            showMoreImage(planet);
        }
    }

    private void updatePadPhoneMultiBusiness(Planet planet, ContinuityTask continuityTask) {
        if (continuityTask == null) {
            HwLog.warn(TAG, "executeCallBack updatePadPhoneMultiBusiness task is null");
            return;
        }
        Device device = planet.getDevice();
        // Only pad/phone devices are handled. The switching branches below run only while the
        // business view exists, because isFinishSwitchingAbility returns true otherwise.
        if (!isPadPhoneCollaboration(device)) {
            HwLog.warn(TAG, "executeCallBack not pad phone switchAbility");
            return;
        }

        String taskAbility = getTaskAbility(continuityTask);
        if (isFinishSwitchingAbility(planet, continuityTask, taskAbility)) {
            HwLog.warn(TAG, "executeCallBack in layer page");
            return;
        }
        HwLog.info(TAG, "executeCallBack taskAbility = " + taskAbility + " state = " + continuityTask.getStatus()
                + " errorCode = " + continuityTask.getErrorCode());

        // A switch that reaches CONTINUING records the ability, reports success with result 1 and
        // updates the rule list. A failed switch updates the list with the error text. Anything
        // else goes to updateStateInSwitchAbility.
        if (isInSwitchingAbility) {
            if (continuityTask.getStatus() == ContinuityState.CONTINUING) {
                isInSwitchingAbility = false;
                mSwitchToAbility = null;
                ReporterUtil.reportUserOperation(device.getDeviceType(), taskAbility,
                        System.currentTimeMillis() - switchAbilityStartTime, 1);
                planet.setNowAbility(taskAbility);
                mDeviceBusinessView.notifyRuleListDataChanged(taskAbility, true, null);
            } else if (isSwitchFail(continuityTask.getStatus())) {
                isInSwitchingAbility = false;
                mSwitchToAbility = null;
                mDeviceBusinessView.notifyRuleListDataChanged(taskAbility, false,
                        ToastUtil.getToast(continuityTask.getErrorCode()));
            } else {
                updateStateInSwitchAbility(continuityTask, taskAbility);
            }
        } else if (continuityTask.getStatus() == ContinuityState.CONTINUING) {
            HwLog.info(TAG, "executeCallBack init taskAbility = " + taskAbility);
            isInSwitchingAbility = false;
            mSwitchToAbility = null;
            planet.setNowAbility(taskAbility);
            mSelectPlanet = planet;
        }
    }

    private void updatePeerDevice(List<Device> devices) {
        // Peer lookups go to the thread pool. With a null list, none runs.
        if (devices == null) {
            HwLog.info(TAG, "updateDevice is devices null.");
            return;
        }

        ThreadPoolManager.getInstance().executeRunnable(() -> updatePeerDeviceState(devices));
    }

    private void updateStateInSwitchAbility(ContinuityTask taskStatus, String taskAbility) {
        // Only a CONNECTING or PREPARING task carrying error code 8009 or 8014 updates the switch
        // target with that code's toast text.
        boolean isPreparingQuickPairState = taskStatus.getStatus() == ContinuityState.CONNECTING
                || taskStatus.getStatus() == ContinuityState.PREPARING;
        boolean isSwitchAbilityExceedDeadline = taskStatus.getErrorCode() == 8009
                || taskStatus.getErrorCode() == 8014;
        if (isPreparingQuickPairState && isSwitchAbilityExceedDeadline) {
            int errorCode = taskStatus.getErrorCode();
            HwLog.info(TAG, "executeCallBack errorCode = " + errorCode);
            mDeviceBusinessView.notifySwitchToDataChanged(taskAbility, ToastUtil.getToast(errorCode));
        }
    }

    private void updateTaskState(Planet planet, ContinuityTask continuityTask) {
        // Only acts during a switch, with a device and a task. CONTINUING and failure statuses
        // pass unchanged, the latter also setting the failure flag. Any other status is saved and
        // then overwritten with PREPARING on the cached task object itself.
        if (!isInSwitchingAbility) {
            HwLog.warn(TAG, "executeCallBack not switch ability");
            return;
        }

        if (planet.getDevice() == null) {
            HwLog.warn(TAG, "executeCallBack device is null");
            return;
        }

        if (continuityTask == null) {
            HwLog.warn(TAG, "executeCallBack task is null");
            return;
        }

        HwLog.info(TAG, "executeCallBack dialog showing state = " + continuityTask.getStatus());

        if (continuityTask.getStatus() == ContinuityState.CONTINUING) {
            HwLog.warn(TAG, "executeCallBack device is continuing");
            return;
        }

        isInSwitchingAbilityFail = (isInSwitchingAbility && isSwitchFail(continuityTask.getStatus()));

        if (isInSwitchingAbilityFail) {
            HwLog.warn(TAG, "executeCallBack switch ability fail");
            return;
        }

        mSwitchContinuityState = continuityTask.getStatus();
        continuityTask.setStatus(ContinuityState.PREPARING);
    }

    /**
     * getCenterView
     *
     * @return mCenterView
     */
    public CenterDeviceView getCenterView() {
        return mCenterView;
    }

    /**
     * getCenterX
     *
     * @return mCenterX
     */
    public float getCenterX() {
        return mCenterX;
    }

    /**
     * getCenterY
     *
     * @return mCenterY
     */
    public float getCenterY() {
        return mCenterY;
    }

    @Override
    public String getLayerName() {
        return TAG;
    }

    /**
     * isShowCenterView
     *
     * @return whether mCenterView is attached to a window
     */
    public boolean isShowCenterView() {
        // True only when the center view exists and is attached to a window.
        return mCenterView != null && mCenterView.isAttachedToWindow();
    }

    @Override
    public void onDelete(View view) {
        HwLog.info(TAG, "OnAccessibilityDelete DeleteEvent:", "delete");
        // Accessibility delete follows the same deauthorization path as the long-press menu, for
        // the planet whose view matches.
        if (view == null) {
            return;
        }
        Optional<Planet> item = getPlanetByView(view);
        if (!item.isPresent()) {
            HwLog.error(TAG, "OnAccessibilityDelete DeleteEvent:", "getPlanetByView error.view:", view);
            return;
        }
        removeAuthorizeDevice(item.get());
    }

    /**
     * onDeviceStateChange
     *
     * @param changedStatusList changedStatusList
     * @param type type
     */
    public void onDeviceStateChange(List<ContinuityTask> changedStatusList, int type) {
        HwLog.info(TAG, "onDeviceStateChange mPlanets.size():", mPlanets.size());
        // The cache is updated even when there are no planets. In that case multi-business
        // controls are removed and nothing else runs.
        cacheDeviceStates(changedStatusList, type);
        if (CollectionUtil.isEmpty(mPlanets)) {
            HwLog.warn(TAG, "onDeviceStateChange mPlanets is empty");
            removeMultiBusiness();
            return;
        }

        List<Planet> planets = getPlanetsByType(type);
        // Switch bookkeeping is reset for each batch before updateTaskState runs again for every
        // planet of the batch's category.
        mSwitchContinuityState = ContinuityState.DEFAULT;
        isInSwitchingAbilityFail = false;
        planets.forEach(it -> updatePlanetState(it));
        updateMultiBusinessView();
        updateTips();
    }

    @Override
    public boolean onDrag(View view, DragEvent dragEvent) {
        // Returns false in every case, whether or not the event was handled.
        HwLog.info(TAG, "onDrag DragEvent:", dragEvent.getDragAction());
        if (!(view instanceof SuperTerminalDeviceItemView)) {
            HwLog.error(TAG, "view type error.view:", view);
            return false;
        }
        Optional<Planet> item = getPlanetByView(view);
        if (!item.isPresent()) {
            HwLog.error(TAG, "getPlanetByView error.view:", view);
            return false;
        }
        Planet selectedPlanet = item.get();

        doDragAction(selectedPlanet, dragEvent);
        return false;
    }

    @Override
    public void onMoveChangeAction(MoveAction moveAction) {
        HwLog.debug(TAG, "onMoveChangeAction:", moveAction);
        // A stop or resume from another layer is passed to this layer's own stop and resume
        // handling, so the resume checks still apply.
        switch (moveAction) {
            case ACTION_MOVE_STOP:
                stopDeviceLayer();
                break;
            case ACTION_MOVE_RESUME:
                resumeDeviceLayer();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onUpdate(long currentTimeMillis) {
        // Returns true after shifting the frame time and pushing it to every planet.
        mCurrentTimeMillis = currentTimeMillis + FIRST_PLANET_TIME_OFFSET;
        mPlanets.forEach(it -> updatePlanetTime(it));
        return true;
    }

    /**
     * onTouchListener
     *
     * @param moveActionListener moveActionListener
     */
    public void setOnTouchListener(MoveActionListener moveActionListener) {
        this.mMoveActionListener = moveActionListener;
    }

    /**
     * showToast
     *
     * @param code code
     */
    public void showToast(int code) {
        // Persistent codes keep their tip on screen; other codes hide after the tip duration.
        String tip = ToastUtil.getToast(code);
        showToastMsg(tip, !MsgCode.MSG_PERSISTENT_STATES.contains(code));
    }

    /**
     * showToastMsg
     *
     * @param toastMsg toastMsg
     * @param isNeedHide isNeedHide
     */
    public void showToastMsg(String toastMsg, boolean isNeedHide) {
        HwLog.info(TAG, "showToast toastMsg:", toastMsg, isNeedHide);
        // Empty text does nothing. Any pending clear is cancelled first, so the new tip gets its
        // full duration or stays.
        if (TextUtils.isEmpty(toastMsg)) {
            return;
        }
        mBaseView.setTipsView(toastMsg, isNeedHide, true);
        mBaseView.removeCallbacks(mTipsRunnable);
        if (isNeedHide) {
            mBaseView.postDelayed(mTipsRunnable, TIPS_DURATION_MILLIS);
        }
    }

    @Override
    public void stop() {
        // Detaches every view under mBaseView, including the center view, and forgets all planets.
        super.stop();
        mBaseView.removeAllViews();
        mPlanets.clear();
    }

    @Override
    public void updateCenterPoint(float x, float y) {
        // A center of (0, 0) is ignored. Orbiting stops at once, and the new center is applied on
        // the view's next message, where orbiting may resume.
        if (Math.abs(x) < 1E-07 && Math.abs(y) < 1E-07) {
            return;
        }
        UiUtil.setDefaultDisplay(mContext);
        stopDeviceLayer();
        mCenterX = x;
        mCenterY = y;
        mBaseView.post(() -> applyCenterPoint());
    }

    /**
     * updateDeviceList
     *
     * @param scene scene
     * @param devices devices
     */
    public synchronized void updateDeviceList(String scene, List<Device> devices) {
        // The scene is recorded before the null check, so it changes even when nothing else runs.
        // Planets are updated first, then peer states, multi-business controls and tips.
        HwLog.info(TAG, "updateDeviceList", scene, devices);
        setCurrentScene(scene);
        if (mBaseView == null) {
            HwLog.error(TAG, "mBaseView is null.");
            return;
        }
        updateDevices(devices);
        updatePeerDevice(devices);
        updateMultiBusiness();
        updateTips();
    }

    /**
     * updateTips
     */
    public void updateTips() {
        // checkSelectPlanet runs first so the tips never describe a planet that no longer exists.
        if (mBaseView == null) {
            HwLog.error(TAG, "mBaseView is null, update Tips fail.");
            return;
        }
        checkSelectPlanet();
        showDeviceTips();
    }

    /**
     * Result of getPlanetOperateType; only TYPE_CAN_OPERATE lets a drop or cancel act on
     * continuity.
     */
    private enum PlanetOperateType {
        TYPE_CAN_OPERATE,
        TYPE_NO_OPERATE,
        TYPE_EXIST_CONNECTING_TASK,
        TYPE_NO_WATCH_OPERATE,
        TYPE_NO_SUPPORT_CONTINUITY // 设备不支持连续性操作
    }
}
