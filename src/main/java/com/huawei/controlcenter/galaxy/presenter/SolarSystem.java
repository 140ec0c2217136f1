/*
 * Drives a layered ring animation inside a parent ViewGroup and passes continuity-service events
 * on to its device layer. The constructor adds a BaseLayoutView to the parent.
 * startSolarLayersAnimation then rebuilds the ordered layer list (circle wave, particles,
 * devices), gives it to that view and registers the frame callback, after which each frame only
 * asks the view to redraw. The layer list is handed to the view again by setLayers whenever it
 * changes. Device list and state events are deferred onto a handler bound to the constructing
 * thread's looper, and a started flag gates pause and resume until stop clears it.
 */
package com.huawei.controlcenter.galaxy.presenter;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.animation.OscarAnimationHandler;
import com.huawei.controlcenter.base.listener.IViewEventListener;
import com.huawei.controlcenter.base.model.SystemStatus;
import com.huawei.controlcenter.base.presenter.SoundPlayer;
import com.huawei.controlcenter.base.utils.SystemStatUtil;
import com.huawei.controlcenter.base.utils.ToastUtil;
import com.huawei.controlcenter.galaxy.model.ILayer;
import com.huawei.controlcenter.galaxy.model.MoveAction;
import com.huawei.controlcenter.galaxy.view.AbstractLayer;
import com.huawei.controlcenter.galaxy.view.BaseLayoutView;
import com.huawei.controlcenter.galaxy.view.CircleWaveLayer;
import com.huawei.controlcenter.galaxy.view.DeviceLayer;
import com.huawei.controlcenter.galaxy.view.MoveActionListener;
import com.huawei.controlcenter.galaxy.view.ParticleLayer;
import com.huawei.controlcenter.model.ContinuityTask;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.plugincard.presenter.GlobalDataManager;
import com.huawei.controlcenter.util.CollectionUtil;
import com.huawei.controlcenter.util.HwLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class SolarSystem implements OscarAnimationHandler.AnimationFrameCallback, MoveActionListener, IViewEventListener {
    private static final String TAG = SolarSystem.class.getSimpleName();

    // 延时100ms更新设备总列表
    private static final long DEVICE_UPDATE_DELAYED = 100;

    /**
     * Ordered layers, where the last entry counts as the top layer for canExitTopLayer and
     * exitTopLayer; it is emptied on every rebuild and by stop.
     */
    private ArrayList<ILayer> mLayers = new ArrayList<>();

    private CircleWaveLayer mCircleWaveLayer;

    private DeviceLayer mDeviceLayer;

    private ParticleLayer mParticleLayer;

    private BaseLayoutView mBaseView;

    private OscarAnimationHandler oscarAnimationHandler = OscarAnimationHandler.getInstance();

    private ViewGroup mParentView;

    /**
     * Bound to the looper of the thread that built this object; it stays null when the parent was
     * null, and the event callbacks then return early.
     */
    private Handler mHandler;

    /**
     * Set only by start and cleared only by stop; pause and resume never change it, so they act
     * only between those two calls.
     */
    private boolean isSolarSystemStarted = false;

    private boolean isDeviceBusinessDialogShow = false;

    public interface OnBackPressListener {
        void backPress();
    }

    private OnBackPressListener mBackPressListener;

    public void setOnRemoveViewListener(OnBackPressListener listener) {
        this.mBackPressListener = listener;
    }

    /**
     * With a null parent the constructor only logs, leaving the base view, the handler and the
     * parent unset.
     */
    public SolarSystem(ViewGroup parent) {
        if (parent == null) {
            HwLog.error(TAG, "init SolarSystem error. ParentView is null.");
            return;
        }

        HwLog.info(TAG, "init SolarSystem");

        mParentView = parent;
        mHandler = new Handler(Looper.myLooper());
        initBaseView();
    }

    /**
     * 构建环形动画相关layer
     */
    private void buildSolarLayers() {
        // 每次重新构建layer时，先清空上一次的数据
        mLayers.clear();
        // The order of these calls fixes the list order: wave, particles, devices. The device
        // layer therefore ends up last and is the top layer unless addLayer appends more.
        initCircleWaveLayer();
        initParticleSystem();
        initDeviceLayer();
        // 将layers信息设置到base view中
        mBaseView.setLayers(mLayers);
        mBaseView.resetCenterPlanet();
    }

    @Override
    public boolean doAnimationFrame(long frameTimeNanos) {
        // postInvalidate is used rather than invalidate, so the redraw request is valid even when
        // the frame callback runs off the UI thread.
        if (mBaseView != null) {
            mBaseView.postInvalidate();
        }
        return true;
    }

    public DeviceLayer getDeviceLayer() {
        return mDeviceLayer;
    }

    public CircleWaveLayer getCircleWaveLayer() {
        return mCircleWaveLayer;
    }

    @Override
    public void onMoveChangeAction(MoveAction moveAction) {
        HwLog.info(TAG, "MoveAction:", moveAction);
        // Any other move action is only logged and has no effect.
        switch (moveAction) {
            case ACTION_MOVE_STOP:
                pause();
                break;
            case ACTION_MOVE_RESUME:
                resume();
                break;
        }
    }

    @Override
    public void onSystemStatChange()  {
        // Skipped when the constructor returned early; the new status is stored in
        // GlobalDataManager before the view is told to react.
        if (mHandler != null && mBaseView != null) {
            SystemStatus newSysStat = SystemStatUtil.getGlobalSysStage();
            GlobalDataManager.setCurSystemStatus(newSysStat);
            HwLog.debug(TAG, "do onSystemStatChange newSysStat = ", newSysStat);
            mBaseView.doBySystemStatChange();
        }
    }

    @Override
    public void onDeviceListChange(String category, List<Device> deviceList) {
        HwLog.info(TAG, "do onDeviceListChange");
        if (mHandler == null) {
            HwLog.error(TAG, "onDeviceListChange error. mHandler is null.");
            return;
        }
        // 延时100ms更新设备总列表
        mHandler.postDelayed(() -> updateDeviceLayerList(category, deviceList), DEVICE_UPDATE_DELAYED);
    }

    /**
     * Runs on the handler's looper 100 ms after the change is reported. If
     * startSolarLayersAnimation has not yet built the device layer, the update is logged and
     * dropped.
     */
    private void updateDeviceLayerList(String category, List<Device> deviceList) {
        if (mDeviceLayer == null) {
            HwLog.error(TAG, "onDeviceListChange error. mDeviceLayer is null.");
            return;
        }
        mDeviceLayer.updateDeviceList(category, deviceList);
    }

    private void initBaseView() {
        // Built once per SolarSystem; the setLayers call below hands the view the still-empty
        // shared list.
        mBaseView = new BaseLayoutView(mParentView.getContext());
        // The view fills the parent in both directions.
        mParentView.addView(mBaseView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mBaseView.setLayers(mLayers);
    }

    private void initCircleWaveLayer() {
        // A layer is created only once and is reused by later rebuilds, so the view's center point
        // is read only at first creation.
        if (mCircleWaveLayer == null) {
            mCircleWaveLayer = new CircleWaveLayer(mBaseView.getCenterPointX(), mBaseView.getCenterPointY());
        }
        mLayers.add(mCircleWaveLayer);
    }

    private void initDeviceLayer() {
        if (mDeviceLayer == null) {
            mDeviceLayer = new DeviceLayer(mParentView, mBaseView, mBaseView.getCenterPointX(), mBaseView.getCenterPointY());
            // Registers this object as the device layer's listener, so its events come back
            // through the IViewEventListener methods here, such as showToast.
            mDeviceLayer.setOnTouchListener(this);
        }
        mLayers.add(mDeviceLayer);
    }

    private void initParticleSystem() {
        if (mParticleLayer == null) {
            mParticleLayer = new ParticleLayer(mParentView, mBaseView.getCenterPointX(), mBaseView.getCenterPointY());
        }
        mLayers.add(mParticleLayer);
    }

    /**
     * Rebuilds the layers and then starts them. If the system is already started, start returns at
     * once, leaving the rebuilt layers without a new start call.
     */
    public void startSolarLayersAnimation() {
        buildSolarLayers();
        start();
    }

    public void startContinuityService() {
        // Initialization runs on a pool thread, and this object is the listener that later
        // receives device list, state and process callbacks.
        SuperTerminalManager.getInstance().startContinuityService(this);
    }

    public void stopContinuityService() {
        SuperTerminalManager.getInstance().stopContinuityService();
    }

    public synchronized void start() {
        if (isSolarSystemStarted) {
            HwLog.warn(TAG, "solarSystem is started. no need started again.");
            return;
        }
        HwLog.info(TAG, "Start Animation. mLayers.size:", mLayers.size());
        isSolarSystemStarted = true;
        // Clearing every callback before adding this one leaves it as the only frame callback on
        // the shared handler instance.
        oscarAnimationHandler.removeAllCallback();
        oscarAnimationHandler.addAnimationFrameCallback(this, 0);
        // 启动相应的动画
        mLayers.forEach(layer -> {
            // Only AbstractLayer entries are started; other ILayer entries added through addLayer
            // are skipped here, and the same check applies in pause, resume and stop.
            if (layer instanceof AbstractLayer) {
                AbstractLayer abstractLayer = (AbstractLayer) layer;
                abstractLayer.start(0);
            }
        });
    }

    public synchronized void pause() {
        if (!isSolarSystemStarted) {
            HwLog.warn(TAG, "solarSystem is not started. ignores pause action.");
            return;
        }
        HwLog.info(TAG, "Pause Animation. mLayers.size:", mLayers.size());
        for (ILayer layer : mLayers) {
            if (layer instanceof AbstractLayer) {
                AbstractLayer abstractLayer = (AbstractLayer) layer;
                abstractLayer.pause();
            }
        }
    }

    public synchronized void resume() {
        if (!isSolarSystemStarted) {
            HwLog.warn(TAG, "solarSystem is not started. ignores resume action.");
            return;
        }
        HwLog.info(TAG, "Continue Animation. mLayers.size:", mLayers.size());
        for (ILayer layer : mLayers) {
            if (layer instanceof AbstractLayer) {
                AbstractLayer abstractLayer = (AbstractLayer) layer;
                abstractLayer.resume();
            }
        }
    }

    /**
     * Unlike pause and resume, stop runs without checking the flag. It empties the layer list, so
     * a later start needs startSolarLayersAnimation to rebuild the layers first.
     */
    public synchronized void stop() {
        isSolarSystemStarted = false;
        HwLog.info(TAG, "Stop Animation. mLayers.size:", mLayers.size());
        oscarAnimationHandler.removeCallback(this);
        for (ILayer layer : mLayers) {
            if (layer instanceof AbstractLayer) {
                AbstractLayer abstractLayer = (AbstractLayer) layer;
                abstractLayer.stop();
            }
        }
        mLayers.clear();
        oscarAnimationHandler.removeAllCallback();
    }

    /**
     * With no layers, nothing can exit; otherwise the last layer decides, which after a plain
     * build is the device layer.
     */
    public boolean canExitTopLayer() {
        if (CollectionUtil.isEmpty(mLayers)) {
            return false;
        }
        return mLayers.get(mLayers.size() - 1).canExit();
    }

    public void exitTopLayer() {
        if (CollectionUtil.isEmpty(mLayers)) {
            return;
        }
        mLayers.get(mLayers.size() - 1).exitWithAnimator();
    }

    /**
     * Appended after the built layers, so the new layer becomes the top layer; the view is given
     * the list again.
     */
    public void addLayer(ILayer iLayer) {
        mLayers.add(iLayer);
        mBaseView.setLayers(mLayers);
    }

    /**
     * called by application to exit layer with animator
     *
     * @param layerName layer name
     */
    public void exitLayerWithAnimator(String layerName) {
        HwLog.info(TAG, "exitLayerWithAnimator layerName:", layerName);
        // Every layer with a matching name animates out, and the list itself is left unchanged.
        // Objects.equals also lets a null name match layers whose name is null.
        mLayers.stream()
            .filter(layer -> Objects.equals(layerName, layer.getLayerName()))
            .forEach(ILayer::exitWithAnimator);
    }

    /**
     * called by application to exit layer without animator
     *
     * @param layerName layer name
     */
    public void exitLayerWithoutAnimator(String layerName) {
        HwLog.info(TAG, "exitLayerWithoutAnimator layerName:", layerName);
        // Matching layers exit at once and are removed in the same pass; then the view receives
        // the shortened list.
        mLayers.removeIf(layer -> {
            if (Objects.equals(layerName, layer.getLayerName())) {
                layer.exitWithoutAnimator();
                return true;
            }
            return false;
        });
        mBaseView.setLayers(mLayers);
    }

    @Override
    public void showToast(int resId) {
        // Toasts go through the device layer and are silently dropped until that layer exists.
        if (mDeviceLayer != null) {
            mDeviceLayer.showToast(resId);
        }
    }

    public boolean isDeviceBusinessDialogShow() {
        return isDeviceBusinessDialogShow;
    }

    public void setDeviceBusinessDialogShow(boolean isShow) {
        this.isDeviceBusinessDialogShow = isShow;
    }

    public OnBackPressListener getBackPressListener() {
        return mBackPressListener;
    }

    /**
     * 连接设备或推流成功后，播放提示音并按业务类型处理
     */
    @Override
    public void onProcessDone(Device device, final ContinuityTask continuityTask, int state) {
        HwLog.info(TAG, "do onProcessDone");
        if (mParentView.getContext() == null) {
            HwLog.warn(TAG, "do onProcessDone context is null");
            return;
        }
        // The connection sound plays for every completed task. The service type then picks extra
        // handling: a camera shows a toast with the device name in place of "%s", and a printer
        // closes the super-terminal view.
        SoundPlayer.getInstance().playInThread(mParentView.getContext(), SoundPlayer.SoundType.CONNECTED);
        if ("DistributedCamera".equals(continuityTask.getServiceType())) {
            String toastHint = mParentView.getContext().getString(R.string.camera_connect_success_tips)
                .replace("%s", device.getDeviceName());
            ToastUtil.showToast(mParentView.getContext(), toastHint);
        }
        if ("Printer".equals(continuityTask.getServiceType())) {
            if (mHandler != null && mBaseView != null) {
                // Posted so the view is closed on the handler's looper rather than on the thread
                // that reported the result.
                mHandler.post(() -> closeSuperTerminal());
            }
        }
    }

    private void closeSuperTerminal() {
        mBaseView.closeSuperTerminalView(true);
    }

    /**
     * Card visibility changes are ignored here.
     */
    @Override
    public void onSuperTerminalCardVisibleChange(boolean visible) {

    }

    @Override
    public void onDeviceStateChange(List<ContinuityTask> newTaskList, int position) {
        HwLog.info(TAG, "do onDeviceStateChange");
        if (mHandler == null) {
            return;
        }
        // The device layer is updated on the handler thread, not the caller's. The first reports
        // come from a pool thread while that thread may still be building the layer, so the layer
        // is looked up there.
        mHandler.post(() -> updateDeviceState(newTaskList, position));
    }

    /**
     * A state report that arrives before the device layer is built is dropped.
     */
    private void updateDeviceState(List<ContinuityTask> newTaskList, int position) {
        if (mDeviceLayer != null) {
            mDeviceLayer.onDeviceStateChange(newTaskList, position);
        }
    }

}
