/*
 * Keeps one device item view orbiting the center device view and places it by a clock:
 * OscarAnimator turns (current time + mOffsetTime) into a point on the circle mSportPath, one lap
 * per 150000 ms. The layer feeds frame times to update(). That call either snaps the view onto the
 * orbit or, while offset, radius, scale or alpha differ from their targets, tweens them over one
 * second. Continuity task changes move the planet between a small orbit hugging the center
 * (adsorption states) and its own wider orbit (rebound). That move is a short translation that
 * also steers the light drawables shared with the center view. addViewToViewGroup builds the path
 * and OscarAnimator that the movement methods read, so it must run before them.
 */
package com.huawei.controlcenter.galaxy.view;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.PathInterpolator;
import android.widget.FrameLayout;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.constant.InterpolatorType;
import com.huawei.controlcenter.base.presenter.SoundPlayer;
import com.huawei.controlcenter.base.utils.InterpolatorUtil;
import com.huawei.controlcenter.base.utils.SuperTerminalPanelUtil;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.galaxy.model.MoveAction;
import com.huawei.controlcenter.galaxy.model.PositionInfo;
import com.huawei.controlcenter.galaxy.presenter.SolarSystem;
import com.huawei.controlcenter.galaxy.presenter.SuperTerminalViewManager;
import com.huawei.controlcenter.galaxy.utils.SceneLayoutUtil;
import com.huawei.controlcenter.galaxy.utils.Utils;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.model.ContinuityTask;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.settings.utils.AccessibilityUtil;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.AppInfoUtil;
import com.huawei.controlcenter.util.CommonUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.StringUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * 行星
 */
public class Planet {
    /**
     * 角度范围最大值
     */
    public static final int ANGLE_RANGE_MAX = 16;

    /**
     * 移动一周所需要的时间（毫秒）
     */
    public static final long DEFAULT_SPEED = 150000L;

    private static final String TAG = Planet.class.getSimpleName();

    /**
     * Wait between retries, both while the icon view is not laid out yet and while a translation
     * blocks resetLocation.
     */
    private static final long RETRY_DELAY_MILLIS = 50L;

    private static final int REVERSED_ANGLE_MAX = 180;

    /**
     * Delay between the start of a translation and the collide sound, when a sound is requested.
     */
    private static final long SOUND_DELAY = 250L;

    private static final long NAME_CHANGE_DURATION = 250L;

    /**
     * Duration of the whole changeLocation animator set; each child tween (offset, radius, scale,
     * alpha) inherits it.
     */
    private static final long UPDATE_LOCATION_TIME = 1000L;

    /**
     * Target alpha for same-account devices and for any planet in an adsorption state.
     */
    private static final float MAX_ALPHA_SAME_ACCOUNT = 1.0f;

    private static final float MAX_ALPHA_DIFF_ACCOUNT = 0.8f;

    private static final float CONTROL_X = 0.2f; // 贝塞尔曲线相关参数

    /**
     * States in which the planet orbits on mCenterRadius; shouldRebound is the exact complement of
     * this list.
     */
    private static final List<ContinuityState> ADSORPTION_STATES = Arrays.asList(ContinuityState.PREPARING, ContinuityState.CONNECTING,
        ContinuityState.CONTINUING);

    private final DeviceLayer mDeviceLayer;

    private final SuperTerminalDeviceItemView mPlanetView;

    private final CenterDeviceView mCenterView;

    private final Context mContext;

    /**
     * Current phase on the orbit in ms, kept in 0..DEFAULT_SPEED by getFormatOffset; added to the
     * frame time to find the point on the path.
     */
    private long mOffsetTime = 0L;

    /**
     * Phase the planet should settle on; update() tweens mOffsetTime toward it whenever the two
     * differ.
     */
    private long mDstOffsetTime = 0L;

    private PositionInfo mPositionInfo;

    private Path mSportPath;

    /**
     * Radius of this planet's own orbit, from its PositionInfo; mCenterRadius is the tighter orbit
     * used while adsorbed.
     */
    private float mPlanetRadius;

    private float mCenterRadius;

    /**
     * Radius of mSportPath right now; mDstRadius is where the radius tween ends.
     */
    private float mCurRadius;

    private float mDstRadius;

    /**
     * mCurScale and mDstScale are compared by isOnDstLocation; mDiffScale is subtracted from the
     * time-based scale so a scale change eases in instead of jumping.
     */
    private float mCurScale = 1.0f;

    private float mDstScale = 1.0f;

    private float mDiffScale = 0.0f;

    /**
     * mCurAlpha follows the alpha tween; mDstAlpha is 1.0 or 0.8 depending on account and state.
     */
    private float mCurAlpha;

    private float mDstAlpha;

    private OscarAnimator mOscarAnimator;

    private float mCenterX, mCenterY;

    /**
     * Passed to mPlanetView.doUserItemClick when starting or stopping continuity.
     */
    private int mIndex = 0;

    private long mCurrentTimeMillis;

    /**
     * Frame time at which refreshPlanetScale first ran after the appear animation; 0 means it has
     * not run yet.
     */
    private long mAppearTimeMillis = 0L;

    /**
     * Random phase in 0..149999 ms added to the time before asking SceneLayoutUtil for the scale,
     * so each planet reads its own point on the scale curve.
     */
    private long mRandomOffset;

    /**
     * While false, changeLocation() does nothing, so dragging is not fought by the
     * return-to-target tween.
     */
    private boolean isDragFinished = true;

    /**
     * Last requested name visibility; setDeviceNameVisibility animates only when the request
     * differs from it.
     */
    private boolean isDeviceNameVisibility;

    /**
     * Set while resetLocation is waiting for a running translation; the translation's end handler
     * then leaves the layer's move action alone.
     */
    private boolean isNeedResetLocation = false;

    private ViewGroup mDeviceIconView;

    private View mDeviceNameView;

    /**
     * Angle and alpha last applied to the light drawables, exposed through getLightDrawableAngle.
     */
    private float mAngle;

    private float mAlpha;

    private DeviceLightDrawable mLightDrawable;

    private CenterLightDrawable mCenterLightDrawable;

    private Device mDevice;

    /**
     * mNowAbility is the active ability; setting it clears mSwitchToAbility, the ability waiting
     * to be switched to.
     */
    private String mNowAbility = null;

    private String mSwitchToAbility = null;

    private ContinuityTask mContinuityTask;

    /**
     * mTranslationObjectAnimator is the short move between orbits. mChangeLocationAni is the
     * one-second settle tween. mAppearAnimatorSet is the pop-in. mDeviceNameChangeAnimator fades
     * the name.
     */
    private ObjectAnimator mTranslationObjectAnimator;

    private AnimatorSet mChangeLocationAni;

    private AnimatorSet mAppearAnimatorSet;

    private AnimatorSet mDeviceNameChangeAnimator;

    /**
     * planet
     *
     * @param deviceLayer 当前场景图对应的deviceLayer
     * @param view 当前行星的ui控件
     * @param task 当前行星的任务
     * @param positionInfo 当前行星的位置信息
     */
    public Planet(DeviceLayer deviceLayer, SuperTerminalDeviceItemView view, ContinuityTask task,
                  PositionInfo positionInfo) {
        // Captures views, drawables, center point and position info; the path and OscarAnimator
        // are not built until addViewToViewGroup.
        this.mDeviceLayer = deviceLayer;
        this.mPlanetView = view;
        // Links the view back to this planet; PositionInfo gets the same back reference a few
        // lines down.
        this.mPlanetView.setPlanetRef(this);
        this.mContinuityTask = task;
        this.mContext = view.getContext();
        this.mLightDrawable = view.getLightDrawable();
        this.mDevice = view.getDevice();
        this.mCenterView = deviceLayer.getCenterView();
        this.mCenterLightDrawable = mCenterView.getLightDrawable();
        this.mCenterX = deviceLayer.getCenterX();
        this.mCenterY = deviceLayer.getCenterY();
        this.mPositionInfo = positionInfo;
        mPositionInfo.setPlanet(this);
        this.mPlanetRadius = SceneLayoutUtil.getPlanetMoveRadius(mContext, mPositionInfo);
        // Both current and target phase start at the rebound offset, so the planet begins on its
        // target phase and only radius, scale or alpha can trigger a tween.
        this.setOffsetTime(positionInfo.getReboundOffset());
        this.setDstOffsetTime(positionInfo.getReboundOffset());
        // A missing task counts as DEFAULT; the view is only told the state when it differs from
        // what it already shows.
        ContinuityState continuityState = mContinuityTask == null ? ContinuityState.DEFAULT : mContinuityTask.getStatus();
        if (!Objects.equals(continuityState, view.getDeviceStatus())) {
            view.setState(continuityState);
        }
        this.mDeviceNameView = view.findViewById(R.id.device_name_layout);
        this.mDeviceIconView = view.findViewById(R.id.device_image_all);
        // Adsorbed planets start with their name hidden; since isDeviceNameVisibility starts
        // false, this sets GONE directly without animating.
        if (shouldAdsorption(continuityState)) {
            setDeviceNameVisibility(false);
        }
    }

    /**
     * 是否允许吸附
     *
     * @param continuityState 行星状态
     * @return true 允许吸附，否则不允许
     */
    public boolean shouldAdsorption(ContinuityState continuityState) {
        // True for PREPARING, CONNECTING and CONTINUING.
        return ADSORPTION_STATES.contains(continuityState);
    }

    /**
     * 把view添加到ViewGroup中
     */
    public void addViewToViewGroup(ViewGroup viewGroup) {
        // mSportPath and mOscarAnimator are created here, so resetPath, updateCenterPoint and the
        // radius tween depend on this call having happened.
        mSportPath = new Path();
        int curIconSize = SceneLayoutUtil.getDeviceIconSize(mContext);
        int centerIconSize = SceneLayoutUtil.getCenterIconSize(mContext);
        // Adsorbed orbit radius is half the sum of both icon sizes, e.g. center 96 and item 48
        // give 72, the distance at which two round icons touch.
        this.mCenterRadius = (centerIconSize + curIconSize) / 2.0f;
        this.mCurRadius = shouldRebound(getContinuityState()) ? mPlanetRadius : mCenterRadius;
        this.mDstRadius = mCurRadius;
        HwLog.info(TAG, "addViewToViewGroup mSportPath mCenterX:", mCenterX, " mCenterY:", mCenterY,
            " mRadius:", mPlanetRadius, "mCurRadius:", mCurRadius, mDevice.getDeviceName());
        mSportPath.addCircle(mCenterX, mCenterY, mCurRadius, Path.Direction.CCW);
        // One lap per DEFAULT_SPEED ms; a null interpolator makes OscarAnimator use linear timing.
        this.mOscarAnimator = new OscarAnimator(mSportPath, DEFAULT_SPEED, null);
        float curPlanetWidth = SceneLayoutUtil.getDeviceItemWidth(mContext);
        float curPlanetHeight = SceneLayoutUtil.getDeviceItemHeight(mContext);
        FrameLayout.LayoutParams layoutParam = new FrameLayout.LayoutParams((int) curPlanetWidth, (int) curPlanetHeight);
        mDstAlpha = getDstAlpha();
        mCurAlpha = mDstAlpha;
        // The view starts transparent; the appear animation raises it to the max alpha stored
        // here.
        mPlanetView.setMaxAlpha(mDstAlpha);
        mPlanetView.setAlpha(0.0f);
        mDstScale = getDstScale();
        mCurScale = mDstScale;
        mPlanetView.setMaxScale(mDstScale);
        viewGroup.addView(mPlanetView, layoutParam);
        mPlanetView.setPlanetRef(this);

        // Taking abs of the remainder keeps the value in 0..149999 even when nextLong is negative.
        this.mRandomOffset = Math.abs(new SecureRandom().nextLong() % DEFAULT_SPEED);
        // Initial placement works before layout: X subtracts (width - icon)/2 + icon/2, which is
        // width/2 (e.g. 100 and 48 give 26 + 24 = 50), and Y subtracts the icon's top margin and
        // half its size to put the icon center on the path point.
        float[] value = mOscarAnimator.getMoveValue(mCurrentTimeMillis + mOffsetTime);
        float targetY = value[1] - mDeviceIconView.getResources().getDimension(R.dimen.device_item_pic_margin_top)
            - curIconSize / 2.0f;
        float diff = (curPlanetWidth - curIconSize) / 2.0f + curIconSize / 2.0f;
        mPlanetView.setX(value[0] - diff);
        mPlanetView.setY(targetY);
        // Shows the bound view only for devices not on the same account.
        updatePlanetBoundVisibility();
        doPlanetViewAppearAnimator();
    }

    /**
     * Pops the view in: scale 0.8→1.05 of max scale over 250 ms, then 1.05→1.0 over 250 ms, while
     * alpha fades from 0 to the max alpha over the first 500 ms.
     */
    private void doPlanetViewAppearAnimator() {
        float startScale = Utils.getMultiplyNum(0.8f, mPlanetView.getMaxScale());
        float overScale = Utils.getMultiplyNum(1.05f, mPlanetView.getMaxScale());
        float endScale = Utils.getMultiplyNum(1.0f, mPlanetView.getMaxScale());
        AnimatorSet enlargeAnimator = getAppearScaleAnimator(mPlanetView, startScale, overScale, 250L);
        AnimatorSet shrinkAnimator = getAppearScaleAnimator(mPlanetView, overScale, endScale, 250L);
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mPlanetView, "alpha", 0.0f, mPlanetView.getMaxAlpha());
        alphaAnimator.setDuration(500L);
        alphaAnimator.setInterpolator(new FastOutSlowInInterpolator());
        mAppearAnimatorSet = new AnimatorSet();
        // The first play call chains shrink after enlarge; the second starts alpha together with
        // enlarge, so the whole set lasts 500 ms.
        mAppearAnimatorSet.play(enlargeAnimator).before(shrinkAnimator);
        mAppearAnimatorSet.play(enlargeAnimator).with(alphaAnimator);
        mAppearAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Hands alpha back to the view's own logic once the pop-in ends.
                mPlanetView.refreshAlpha();
            }
        });
        mAppearAnimatorSet.start();
    }

    /**
     * Scales X and Y together so the view grows uniformly.
     */
    private AnimatorSet getAppearScaleAnimator(View view, float startScale, float endScale, long duration) {
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(view, "scaleX", startScale, endScale).setDuration(duration);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(view, "scaleY", startScale, endScale).setDuration(duration);
        AnimatorSet scaleAnimatorSet = new AnimatorSet();
        scaleAnimatorSet.play(scaleXAnimator).with(scaleYAnimator);
        return scaleAnimatorSet;
    }

    /**
     * Adsorbed planets are fully opaque; otherwise same-account devices get 1.0 and others 0.8.
     */
    private float getDstAlpha() {
        if (shouldAdsorption(getContinuityState())) {
            return MAX_ALPHA_SAME_ACCOUNT;
        } else {
            return this.mDevice.isSameHwAccount() ? MAX_ALPHA_SAME_ACCOUNT : MAX_ALPHA_DIFF_ACCOUNT;
        }
    }

    /**
     * 记录移动起点位置
     */
    public void setOffsetTime(long offsetTime) {
        this.mOffsetTime = getFormatOffset(offsetTime);
    }

    /**
     * Adsorbed planets use scale 1.0. Otherwise the scale comes from the position curve, read 500
     * ms ahead of mCurrentTimeMillis plus the random phase.
     */
    private float getDstScale() { // 计算目标大小，或者开始大小
        if (shouldAdsorption(getContinuityState())) {
            return 1.0f;
        }
        return SceneLayoutUtil.getCurPlanetScale(mCurrentTimeMillis + mRandomOffset + 500L, mPositionInfo);
    }

    /**
     * 计算 OffsetTime
     * 防止超过一周期
     *
     * @param oldOffsetTime 目标起点位置的偏移量（以时间为单位）
     * @return 格式化后的起点位置偏移量
     */
    public static long getFormatOffset(long oldOffsetTime) {
        // Wraps into 0..DEFAULT_SPEED: 160000 gives 10000, -10000 gives -10000 + 150000 = 140000,
        // 0 gives 150000, and 150000 gives 0.
        long formatOffSet = oldOffsetTime % DEFAULT_SPEED;
        if (oldOffsetTime <= 0) {
            formatOffSet += DEFAULT_SPEED;
        }
        return formatOffSet;
    }

    /**
     * 记录目标起点位置
     */
    public void setDstOffsetTime(long dstOffsetTime) {
        this.mDstOffsetTime = getFormatOffset(dstOffsetTime);
        HwLog.debug(TAG, "deviceName:", mDevice == null ? "" : mDevice.getDeviceName(), "updateDstOffsetTime mDstOffsetTime:", mDstOffsetTime);
    }

    /**
     * 记录当前时间，不在目标位置时移动到目标位置，否则刷新位置
     */
    public boolean update(long currentTimeMillis) {
        // Stores the frame time first because both the tween and refreshLocation read
        // mCurrentTimeMillis.
        this.mCurrentTimeMillis = currentTimeMillis;
        if (!isOnDstLocation()) {
            // A settle tween already running is left alone rather than restarted every frame.
            if (mChangeLocationAni == null || !mChangeLocationAni.isRunning()) {
                changeLocation();
            }
        } else {
            refreshLocation();
        }
        // Always reports true.
        return true;
    }

    /**
     * All four values must match; radius, alpha and scale use a 0.001 tolerance while the phase
     * must match exactly.
     */
    private boolean isOnDstLocation() {
        boolean isSameOffset = mDstOffsetTime == mOffsetTime;
        boolean isSameRadius = CommonUtil.equals(mCurRadius, mDstRadius, 0.001f);
        boolean isSameAlpha = CommonUtil.equals(mCurAlpha, mDstAlpha, 0.001f);
        boolean isSameScale = CommonUtil.equals(mCurScale, mDstScale, 0.001f);
        return isSameOffset && isSameRadius && isSameAlpha && isSameScale;
    }

    /**
     * 拖动结束且不在目标位置时，行星移动回目标位置的动画
     */
    public void changeLocation() {
        // Nothing happens while a drag is in progress or when the planet is already on target.
        if (isDragFinished && !isOnDstLocation()) {
            changeLocation(isNeedMoveReversed());
        }
    }

    /**
     * Chooses the shorter way round: with the target ahead, it goes backward if the gap exceeds
     * half a lap; with the target behind, it goes backward if the gap is under half a lap.
     * Example: current 10000, target 100000, gap 90000 > 75000, so it moves backward.
     */
    private boolean isNeedMoveReversed() {
        float dstOffset = (float) mDstOffsetTime % DEFAULT_SPEED;
        float range = dstOffset - mOffsetTime;
        if (dstOffset > mOffsetTime) {
            return range % DEFAULT_SPEED > DEFAULT_SPEED / 2f;
        } else {
            return (mOffsetTime - dstOffset) % DEFAULT_SPEED < DEFAULT_SPEED / 2f;
        }
    }

    /**
     * Cancels any running settle tween first, so two sets never write the same fields at once.
     */
    private void changeLocation(boolean isReversed) {
        cancelMoveToDstAnimation();
        this.mChangeLocationAni = new AnimatorSet();
        List<Animator> animators = getChangeLocationAnimator(isReversed);
        mChangeLocationAni.playTogether(animators);
        mChangeLocationAni.setDuration(UPDATE_LOCATION_TIME);
        // The friction curve and one-second duration apply to every child tween in the set.
        mChangeLocationAni.setInterpolator(InterpolatorUtil.getInterpolator(mContext, InterpolatorType.FRICTION_CURVE));
        mChangeLocationAni.start();
    }

    /**
     * 取消移动到终点的移动动画
     */
    public void cancelMoveToDstAnimation() {
        if (this.mChangeLocationAni != null && mChangeLocationAni.isRunning()) {
            mChangeLocationAni.cancel();
        }
    }

    /**
     * Only the values that differ get a tween, so a pure phase change never rebuilds the path.
     */
    private List<Animator> getChangeLocationAnimator(boolean isReversed) {
        List<Animator> animators = new ArrayList<>();
        if (mDstOffsetTime != mOffsetTime) {
            animators.add(getOffsetTimeAnimator(isReversed));
        }
        if (!CommonUtil.equals(mCurRadius, mDstRadius)) {
            animators.add(getRadiusAnimator());
        }
        if (!CommonUtil.equals(mCurScale, mDstScale)) {
            animators.add(getScaleAnimator());
        }
        if (!CommonUtil.equals(mCurAlpha, mDstAlpha)) {
            animators.add(getAlphaAnimator());
        }
        return animators;
    }

    /**
     * Tweens mCurAlpha and re-places the view each frame; the end handler pins the value exactly
     * to the target.
     */
    private ValueAnimator getAlphaAnimator() {
        ValueAnimator alphaAnimator = ValueAnimator.ofFloat(mCurAlpha, mDstAlpha);
        alphaAnimator.addUpdateListener(valueAnimator -> {
            onAlphaUpdate(valueAnimator);
        });
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mCurAlpha = mDstAlpha;
                refreshLocation();
            }
        });
        return alphaAnimator;
    }

    private void onAlphaUpdate(ValueAnimator valueAnimator) {
        this.mCurAlpha = (float) valueAnimator.getAnimatedValue();
        refreshLocation();
    }

    /**
     * Backward with the target ahead unwraps it below the current value, e.g. 10000 to 100000 -
     * 150000 = -50000, a 60000 ms trip instead of 90000. Forward with the target behind adds a lap
     * instead.
     */
    private ValueAnimator getOffsetTimeAnimator(boolean isReversed) {
        long endValue;
        if (isReversed) {
            endValue = mDstOffsetTime > mOffsetTime ? mDstOffsetTime - DEFAULT_SPEED : mDstOffsetTime;
        } else {
            endValue = mDstOffsetTime > mOffsetTime ? mDstOffsetTime : mDstOffsetTime + DEFAULT_SPEED;
        }
        // Offsets fit in an int because they stay within about one lap either side of
        // 0..DEFAULT_SPEED.
        ValueAnimator offsetTimeAnimator = ValueAnimator.ofInt((int) mOffsetTime, (int) endValue);
        offsetTimeAnimator.addUpdateListener(valueAnimator -> {
            onOffsetTimeUpdate(valueAnimator);
        });
        return offsetTimeAnimator;
    }

    private void onOffsetTimeUpdate(ValueAnimator valueAnimator) {
        // Each frame value goes through setOffsetTime, so unwrapped values such as -50000 are
        // stored wrapped as 100000.
        float value = (int) valueAnimator.getAnimatedValue();
        setOffsetTime((long) value);
        refreshLocation();
    }

    /**
     * Each frame rebuilds mSportPath as a circle of the tweened radius and hands it to
     * OscarAnimator; the point is found as a fraction of path length, so the planet keeps its
     * angle while the orbit grows or shrinks.
     */
    private ValueAnimator getRadiusAnimator() {
        ValueAnimator radiusAnimator = ValueAnimator.ofFloat(mCurRadius, mDstRadius);
        radiusAnimator.addUpdateListener(valueAnimator -> {
            onRadiusUpdate(valueAnimator);
        });
        radiusAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Snaps to the exact target radius and rebuilds the path once more, since the last
                // frame value may be slightly off.
                mCurRadius = mDstRadius;
                mSportPath.reset();
                mSportPath.addCircle(mCenterX, mCenterY, mCurRadius, Path.Direction.CCW);
                mOscarAnimator.updatePath(mSportPath);
            }
        });
        return radiusAnimator;
    }

    private void onRadiusUpdate(ValueAnimator valueAnimator) {
        this.mCurRadius = (float) valueAnimator.getAnimatedValue();
        mSportPath.reset();
        mSportPath.addCircle(mCenterX, mCenterY, mCurRadius, Path.Direction.CCW);
        mOscarAnimator.updatePath(mSportPath);
        refreshLocation();
    }

    private ValueAnimator getScaleAnimator() {
        // Tweens mDiffScale from the gap (target - current) down to 0. refreshPlanetScale
        // subtracts it from the curve value, so the visible scale drifts from the old value onto
        // the curve.
        float start = this.mDstScale - this.mCurScale;
        float end = 0f;
        ValueAnimator scaleAnimator = ValueAnimator.ofFloat(start, end);
        scaleAnimator.addUpdateListener(valueAnimator -> {
            onScaleUpdate(valueAnimator);
        });
        scaleAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Once the gap reaches 0, the current scale is declared equal to the target, which
                // stops further scale tweens.
                mCurScale = mDstScale;
                mDiffScale = 0f;
                refreshLocation();
            }
        });
        return scaleAnimator;
    }

    private void onScaleUpdate(ValueAnimator valueAnimator) {
        this.mDiffScale = (float) valueAnimator.getAnimatedValue();
        refreshLocation();
    }

    /**
     * Only reposts through playChangePathAnimation; it is used as the delayed retry when the icon
     * is not laid out.
     */
    private void postChangePath(boolean isAdsorption) {
        playChangePathAnimation(isAdsorption);
    }

    /**
     * Moves the planet onto its new orbit: adsorb (true) or rebound (false).
     */
    private void changePathWhenReady(boolean isAdsorption) {
        // A zero width or an X of 0 means the icon view has not been laid out; the whole step is
        // retried after 50 ms.
        if (mDeviceIconView.getWidth() == 0 || Math.abs(mDeviceIconView.getX()) < 1.0E-7) {
            mPlanetView.postDelayed(() -> {
                postChangePath(isAdsorption);
            }, RETRY_DELAY_MILLIS);
            return;
        }
        // Name shows when rebounding and hides when adsorbing.
        setDeviceNameVisibility(!isAdsorption);
        cancelMoveToDstAnimation();
        // Jumps the path radius straight to the new orbit; the visible move is done by the
        // translation below, not by the radius tween.
        resetPath(isAdsorption); // 重置路线
        // Rebound returns to the position info's phase; adsorption keeps the current target phase.
        if (!isAdsorption) {
            setDstOffsetTime(mPositionInfo.getReboundOffset());
        }
        mDstAlpha = isAdsorption || this.mDevice.isSameHwAccount() ? MAX_ALPHA_SAME_ACCOUNT : MAX_ALPHA_DIFF_ACCOUNT;
        // The rebound scale is read at the current time, without the 500 ms lead used in
        // getDstScale.
        mDstScale = isAdsorption ? 1.0f : SceneLayoutUtil.getCurPlanetScale(mCurrentTimeMillis + mRandomOffset, mPositionInfo);
        mPlanetView.setMaxScale(mDstScale);
        // Finds where the icon center should land on the new orbit and how far the view must
        // travel to get there.
        float[] values = mOscarAnimator.getMoveValue(mCurrentTimeMillis + mDstOffsetTime);
        float targetX = values[0] - mDeviceIconView.getX() - (mDeviceIconView.getWidth() / 2.0f);
        float targetY = values[1] - mDeviceIconView.getY() - (mDeviceIconView.getHeight() / 2.0f);
        float distanceX = targetX - getView().getX();
        float distanceY = targetY - getView().getY();
        // The phase is set to the target now, so when the translation ends the view is already
        // where refreshLocation would put it.
        setOffsetTime(mDstOffsetTime);
        // Stops the pop-in so its scale and alpha do not fight the translation.
        if (mAppearAnimatorSet != null && mAppearAnimatorSet.isRunning()) {
            mAppearAnimatorSet.cancel();
        }
        genTranslationAnimation(distanceX, distanceY, false).start();
    }

    /**
     * Plays the center circle wave zoom when the solar system instance exists; does nothing
     * otherwise.
     */
    private void playCenterCircleAnimation() {
        SolarSystem solarSystem = SuperTerminalViewManager.getInstance().getSolarSystem();
        if (solarSystem != null) {
            solarSystem.getCircleWaveLayer().playZoomAnimation();
        }
    }

    /**
     * Posts to the view's queue so the work runs after pending layout passes.
     */
    private void playChangePathAnimation(boolean isAdsorption) {
        mPlanetView.post(() -> {
            changePathWhenReady(isAdsorption);
        });
    }

    /**
     * 判断是否需要处理播放动画
     * 根据状态来处理对应的播放动画
     * 再次刷新位置
     */
    public boolean resetLocation(ContinuityState oldState) {
        // While a translation runs, the reset is retried every 50 ms with the state current at
        // that time. It returns false, and the translation's end handler skips its move action.
        if (this.mTranslationObjectAnimator != null && this.mTranslationObjectAnimator.isRunning()) {
            this.isNeedResetLocation = true;
            mPlanetView.postDelayed(this::resetLocationDelayed, RETRY_DELAY_MILLIS);
            return false;
        }
        this.isNeedResetLocation = false;
        // Decides by where the planet sits relative to the adsorption radius. It returns true only
        // when the planet is sent across that boundary, either out of the center or into it, and
        // false when it stays on its side.
        if (isInCenterCircle()) {
            if (shouldRebound(oldState)) {
                rebound();
                return true;
            } else {
                // The planet was dropped inside the center and may stay adsorbed, so it settles at
                // its current angle instead of a preset phase.
                adsorptionByCurPosition(false);
                return false;
            }
        } else {
            if (shouldAdsorption(oldState)) {
                adsorption();
                return true;
            } else {
                rebound();
                return false;
            }
        }
    }

    /**
     * Retry entry point; it reads the state at retry time, not the state given to the first call.
     */
    private void resetLocationDelayed() {
        resetLocation(getContinuityState());
    }

    /**
     * 行星的移动位置，自动更新行星控件对应位置。
     */
    private void refreshLocation() {
        // Guards against being called before addViewToViewGroup created the OscarAnimator.
        if (mOscarAnimator == null || mPlanetView == null || mDeviceIconView == null) {
            HwLog.warn(TAG, "update error, pls check params.");
            return;
        }
        // Same not-laid-out test as changePathWhenReady; the icon's offsets inside the item are
        // needed below.
        if (mDeviceIconView.getWidth() == 0 || Math.abs(mDeviceIconView.getX()) < 1.0E-7) {
            mPlanetView.postDelayed(this::refreshLocation, RETRY_DELAY_MILLIS);
            return;
        }
        refreshPlanetScale();

        // Point on the orbit for this frame: frame time plus the planet's phase.
        float[] values = mOscarAnimator.getMoveValue(mCurrentTimeMillis + mOffsetTime);

        // Shifts the item view so that the center of its icon, not its top-left corner, sits on
        // the orbit point.
        float targetX = values[0] - mDeviceIconView.getX() - (mDeviceIconView.getWidth() / 2.0f);
        float targetY = values[1] - mDeviceIconView.getY() - (mDeviceIconView.getHeight() / 2.0f);

        mPlanetView.setX(targetX);
        mPlanetView.setY(targetY);

        // Pivot at the icon center makes scaling grow and shrink around the point on the orbit.
        mPlanetView.setPivotX(mDeviceIconView.getX() + (mDeviceIconView.getWidth() / 2.0f));
        mPlanetView.setPivotY(mDeviceIconView.getY() + (mDeviceIconView.getHeight() / 2.0f));

        // Light rays follow the planet only while it is CONTINUING.
        updateCenterLight(targetX, targetY);
    }

    /**
     * Tracks the time-based scale curve once the pop-in has finished; adsorbed planets keep the
     * scale the translation gave them.
     */
    private void refreshPlanetScale() {// 刷新scale
        if (!mPlanetView.isFinishAppear()) {
            return;
        }
        if (shouldAdsorption(getContinuityState())) {
            return;
        }
        // On the first pass, records the gap between the view's current scale and the curve value,
        // so the next frame does not jump. Example: view at 0.9, curve 1.0, gap 0.1, so it shows
        // 0.9 until the scale tween shrinks the gap.
        if (mAppearTimeMillis == 0) { // 录制首次开始时间
            mAppearTimeMillis = mCurrentTimeMillis;
            mCurScale = mPlanetView.getScaleX();
            mDstScale = SceneLayoutUtil.getCurPlanetScale(mCurrentTimeMillis + mRandomOffset, mPositionInfo);
            mDiffScale = mDstScale - mCurScale;
        }
        // The curve value minus the gap still being tweened; also stored as max scale so the
        // view's own scaling uses the same limit.
        float scale = SceneLayoutUtil.getCurPlanetScale(mCurrentTimeMillis + mRandomOffset, mPositionInfo) - mDiffScale;
        mPlanetView.setMaxScale(scale); // planet_view缩放
        mPlanetView.setScaleX(scale);
        mPlanetView.setScaleY(scale);
    }

    /**
     * True for every state outside ADSORPTION_STATES, including DEFAULT.
     */
    private boolean shouldRebound(ContinuityState continuityState) {
        return !ADSORPTION_STATES.contains(continuityState);
    }

    /**
     * 获取当前行星的连接状态
     */
    public ContinuityState getContinuityState() {
        return mContinuityTask == null ? ContinuityState.DEFAULT : mContinuityTask.getStatus();
    }

    /**
     * 获取当前行星的连接任务
     */
    public ContinuityTask getContinuityTask() {
        return mContinuityTask;
    }

    public Device getDevice() {
        return mDevice;
    }

    /**
     * 当前行星是否可以操作
     */
    public boolean canOperatePlanet() {
        // False when there is no view or the view refuses operation.
        return mPlanetView != null && mPlanetView.canOperateView();
    }

    /**
     * 当前行星对应的设备是否支持流转
     */
    public boolean isDeviceSupportContinuity() {
        return mPlanetView.isSupportContinuity();
    }

    /**
     * 状态变化时按需重置位置；从Connecting变为Continuing时播放中心圆动画
     */
    private void doStateChangeAnimation(ContinuityState oldState, ContinuityState newState) {
        // Same state means no animation. Leaving or entering the adsorption group re-evaluates the
        // position. A change within one group only resumes movement on the layer.
        if (Objects.equals(oldState, newState)) {
            return;
        }
        if (isNeedResetLocation(oldState, newState)) {
            resetLocation(newState);
        } else {
            mDeviceLayer.onMoveChangeAction(MoveAction.ACTION_MOVE_RESUME);
        }
        // Only the CONNECTING to CONTINUING step plays the center wave zoom.
        if (oldState == ContinuityState.CONNECTING && newState == ContinuityState.CONTINUING) {
            playCenterCircleAnimation();
        }
    }

    /**
     * True when exactly one of the two states is an adsorption state.
     */
    private boolean isNeedResetLocation(ContinuityState oldState, ContinuityState newState) {
        return !Boolean.valueOf(shouldRebound(oldState)).equals(shouldRebound(newState));
    }

    private void updateContinuityState(ContinuityTask task) {
        // Logs and ignores the update if the device or view is missing.
        if (mDevice == null || mPlanetView == null) {
            HwLog.warn(TAG, "mDevice or mView is null,mDevice:", mDevice);
            return;
        }
        // A task equal to the current one changes nothing.
        if (Objects.equals(mContinuityTask, task)) {
            return;
        }
        ContinuityState newState = task.getStatus();
        String scene = task.getScene();
        String pkg = task.getDevicePackageName();
        boolean isAppTransfer = task.isAppTransfer();
        // The old state is read before mContinuityTask is replaced; the task is stored before the
        // animations run, so anything they read through getContinuityState sees the new state.
        ContinuityState oldState = getContinuityState();
        HwLog.info(TAG, "updateState deviceId:",
            StringUtils.mask(mDevice.getDeviceId()), "scene:", scene, "oldState:", oldState,
            "newState:", newState,
            "pkg:", pkg, "transfer:", isAppTransfer);
        this.mContinuityTask = task;
        // With a package name the small icon and app name come from that app; without one both are
        // cleared.
        if (!TextUtils.isEmpty(pkg)) {
            Drawable icon = AppInfoUtil.getAppIcon(mContext, pkg);
            String appName = AppInfoUtil.getAppName(mContext, pkg);
            mPlanetView.configDeviceSmallIcon(icon);
            mPlanetView.configTransferAppName(appName);
        } else {
            mPlanetView.configDeviceSmallIcon(null);
            mPlanetView.configTransferAppName("");
        }

        // The view is put out of work state only for an app transfer in CONNECTING; every other
        // combination sets it working.
        if (!isAppTransfer || !ContinuityState.CONNECTING.equals(newState)) {
            mPlanetView.setViewWorkState(true);
        } else {
            mPlanetView.setViewWorkState(false);
        }
        mPlanetView.getDevice().updateSingleIconShowByTask(mContinuityTask);
        mPlanetView.setAppTransferTask(isAppTransfer);
        mPlanetView.setState(newState);
        mPlanetView.setServiceType(mContinuityTask.getServiceType());
        // View state is updated before the animation so the light and sound checks read the new
        // device status.
        doStateChangeAnimation(oldState, newState);
        // Tips are refreshed last, after state and position work has started.
        mDeviceLayer.updateTips();
    }

    /**
     * 获取当前行星支持的流转类型
     */
    public int getSupportContinuityType() {
        return mPlanetView.getSupportContinuityType();
    }

    /**
     * Called on every refresh, but draws light only while the view shows CONTINUING. The planet's
     * light points away from the center (angle - 180) and the center's light points toward the
     * planet, both at full alpha.
     */
    private void updateCenterLight(float deviceTx, float deviceTy) {
        if (mPlanetView.getDeviceStatus() == ContinuityState.CONTINUING) {
            // X uses half the whole item width and Y the icon center, matching where
            // refreshLocation puts the icon on the orbit.
            float centerX = deviceTx + (mPlanetView.getWidth() / 2.0f);
            float centerY = deviceTy + mDeviceIconView.getY() + (mDeviceIconView.getHeight() / 2.0f);
            this.mAngle = Utils.calculateVectorAngle(centerX, centerY, mCenterX, mCenterY);
            this.mAlpha = 1.0f;
            mLightDrawable.rotationLightDrawable(mAngle - REVERSED_ANGLE_MAX, 1.0f);
            mCenterLightDrawable.rotationLightDrawable(mPlanetView, mAngle, 1.0f);
        }
    }

    /**
     * Drag and translation variant: light alpha falls with the gap between the two icons, e.g. 0
     * gives 1.0 and 40 gives (100 - 40) / 100 = 0.6.
     */
    private void updateCenterLight(SuperTerminalDeviceItemView planetView, float deviceTx, float deviceTy) {
        float distance = Utils.getViewIntervalDistance(planetView.getDeviceImage(), mCenterView.getCenterDeviceIcon());
        float centerX = deviceTx + (mPlanetView.getWidth() / 2.0f);
        float centerY = deviceTy + mDeviceIconView.getY() + (mDeviceIconView.getHeight() / 2.0f);
        this.mAngle = Utils.calculateVectorAngle(centerX, centerY, mCenterX, mCenterY);
        this.mAlpha = (100.0f - distance) / 100.0f;
        this.mLightDrawable.rotationLightDrawable(mAngle - REVERSED_ANGLE_MAX, mAlpha);
        mCenterView.getLightDrawable().rotationLightDrawable(planetView, mAngle, mAlpha);
    }

    /**
     * 重置mPath,需要移动到目标位置
     */
    public void adsorption() { // 吸附
        HwLog.info(TAG, "doStateChangeAnimation do adsorption. deviceName:", mDevice.getDeviceName());
        // Adsorbs at the current target phase, not at the planet's present angle.
        playChangePathAnimation(true);
    }

    /**
     * 从当前位置吸附到中心圆的路径上
     */
    public void adsorptionByCurPosition(boolean isPlaySound) {
        HwLog.info(TAG, "doStateChangeAnimation do adsorptionByCurPosition.deviceName:", mDevice.getDeviceName());
        // Posted so the view's current coordinates are read after pending layout.
        mPlanetView.post(() -> {
            moveToCurrentPosition(isPlaySound);
        });
    }

    /**
     * Adsorbs where the planet is now: it shrinks the path to the center radius and turns the
     * icon's angle around the center into a phase.
     */
    private void moveToCurrentPosition(boolean isPlaySound) {
        // The path is rebuilt first so the phase below maps to a point on the inner circle.
        resetPath(true);
        float deviceTx = mPlanetView.getX() + mDeviceIconView.getX() + (mDeviceIconView.getWidth() / 2.0f);
        float deviceTy = mPlanetView.getY() + mDeviceIconView.getY() + (mDeviceIconView.getHeight() / 2.0f);
        float angle = Utils.calculateVectorAngle(deviceTx, deviceTy, mCenterX, mCenterY);
        // The phase fraction is the angle over 360 minus the frame time, so frame time plus phase
        // lands at that fraction of the lap; e.g. 90 degrees gives 37500 - mCurrentTimeMillis,
        // then wrapped.
        setOffsetTime((long) (angle / 360.0f * DEFAULT_SPEED) - mCurrentTimeMillis);
        setDeviceNameVisibility(false);
        // Adsorbed planets always end fully opaque and at scale 1.0, whatever their account.
        mDstAlpha = MAX_ALPHA_SAME_ACCOUNT;
        mDstScale = 1.0f;
        mPlanetView.setMaxScale(1.0f);
        float[] values = mOscarAnimator.getMoveValue(mCurrentTimeMillis + mOffsetTime);
        float targetX = values[0] - mDeviceIconView.getX() - (mDeviceIconView.getWidth() / 2.0f);
        float targetY = values[1] - mDeviceIconView.getY() - (mDeviceIconView.getHeight() / 2.0f);
        float distanceX = targetX - getView().getX();
        float distanceY = targetY - getView().getY();
        // With isPlaySound true the collide sound may play 250 ms into the move.
        genTranslationAnimation(distanceX, distanceY, isPlaySound).start();
    }

    /**
     * 重置mPath,需要移动到后台对应的初始位置
     */
    public void rebound() { // 重置path位置，回到后台对应的开始的位置
        HwLog.info(TAG, "doStateChangeAnimation do rebound. deviceName:", mDevice.getDeviceName());
        // Rebound goes back to the phase stored in the position info.
        playChangePathAnimation(false);
    }

    /**
     * 重置mPath
     */
    public void resetPath(boolean adsorption) { // 重置path
        // Stops movement on the layer, puts the path on the new radius, and sets both current and
        // target radius so no radius tween follows.
        mDeviceLayer.onMoveChangeAction(MoveAction.ACTION_MOVE_STOP);
        this.mSportPath.reset();
        float newRadius = adsorption ? this.mCenterRadius : this.mPlanetRadius;
        // Passes the adsorption flag on to the position info before the radius is applied.
        this.mPositionInfo.updateOtherAdsorptionOffset(adsorption);
        this.mCurRadius = newRadius;
        this.mDstRadius = newRadius;
        this.mSportPath.addCircle(mCenterX, mCenterY, newRadius, Path.Direction.CCW);
        this.mOscarAnimator.updatePath(mSportPath);
    }

    public long getOffsetTime() {
        return mOffsetTime;
    }

    public long getDstOffsetTime() {
        return mDstOffsetTime;
    }

    public PositionInfo getPositionInfo() {
        return this.mPositionInfo;
    }

    public void updatePositionInfo(PositionInfo positionInfo) {
        // The current scale is read from the old position info at the same phase-shifted time, so
        // the comparison with the new target is like-for-like.
        long formatTime = mCurrentTimeMillis + mRandomOffset;
        mCurScale = SceneLayoutUtil.getCurPlanetScale(formatTime, this.mPositionInfo);
        // The new target phase is assigned directly; update() then tweens toward it.
        mDstOffsetTime = positionInfo.getReboundOffset();
        // When both old and new infos are single-planet paths, the scale target equals the current
        // scale and the radius is untouched, so only the phase moves.
        if (positionInfo.isSinglePlanetPath() && this.mPositionInfo.isSinglePlanetPath()) {
            this.mPositionInfo = positionInfo;
            mDstScale = mCurScale;
            return;
        }
        this.mPositionInfo = positionInfo;
        mDstScale = SceneLayoutUtil.getCurPlanetScale(formatTime, this.mPositionInfo);
        mPlanetRadius = SceneLayoutUtil.getPlanetMoveRadius(mContext, this.mPositionInfo);
        ContinuityState continuityState = mPlanetView.getDeviceStatus();
        // Adsorbed planets keep the center radius even when their own orbit changes.
        mDstRadius = shouldRebound(continuityState) ? mPlanetRadius : mCenterRadius;
    }

    /**
     * 根据是否同账号显示或隐藏行星边框
     */
    private void updatePlanetBoundVisibility() {
        // Bound view is hidden for same-account devices and shown otherwise; nothing happens if
        // the view has no bound or there is no device.
        View bound = mPlanetView.findViewById(R.id.super_terminal_bound);
        if (bound != null && mDevice != null) {
            if (mDevice.isSameHwAccount()) {
                bound.setVisibility(View.GONE);
            } else {
                bound.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * 设置index
     */
    public void setIndex(int index) {
        this.mIndex = index;
    }

    /**
     * 当前行星是否正在播放动画中。
     */
    public boolean isTranslationRunning() {
        // resetLocation and this check use the same test, so a caller can wait for the move to
        // end.
        return this.mTranslationObjectAnimator != null && mTranslationObjectAnimator.isRunning();
    }

    /**
     * 生成行星整体移动动画
     */
    public ObjectAnimator genTranslationAnimation(float distanceX, float distanceY, boolean isPlaySound) {
        View view = getView();
        // Translation targets are relative to the current translation; alpha and scale go to the
        // current targets, so this must be called after mDstAlpha and mDstScale are set.
        this.mTranslationObjectAnimator = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("translationX", view.getTranslationX() + distanceX),
                PropertyValuesHolder.ofFloat("translationY", view.getTranslationY() + distanceY),
                PropertyValuesHolder.ofFloat("alpha", mDstAlpha),
                PropertyValuesHolder.ofFloat("scaleX", mDstScale),
                PropertyValuesHolder.ofFloat("scaleY", mDstScale));
        this.mTranslationObjectAnimator.setDuration(300L);
        // Cubic easing with control points (0.2, 0) and (0.2, 1).
        PathInterpolator interpolator = new PathInterpolator(CONTROL_X, 0, CONTROL_X, 1.0f);

        mTranslationObjectAnimator.setInterpolator(interpolator);
        mTranslationObjectAnimator.removeAllListeners();
        mTranslationObjectAnimator.addUpdateListener(valueAnimator -> {
            onTranslationUpdate(valueAnimator);
        });
        mTranslationObjectAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                HwLog.debug(TAG, "playTranslationAnimation end. deviceName", mDevice.getDeviceName());
                // Lets the settle tween pick up any remaining phase, radius, scale or alpha
                // difference, if no drag is active.
                changeLocation();
                // Clears light on both drawables when the planet ended outside the adsorption
                // radius.
                if (!isInCenterCircle()) {
                    mLightDrawable.rotationLightDrawable(0f, 0f);
                    mCenterLightDrawable.removeLightLayer(getView());
                }
                mCurAlpha = mDstAlpha;
                // A pending reset will run its own move, so the layer's move action is left
                // unchanged here.
                if (isNeedResetLocation) {
                    return;
                }
                // While connecting, interrupting or preparing, the layer's movement stays stopped;
                // any other state resumes it.
                List<ContinuityState> movingState = Arrays.asList(
                        ContinuityState.CONNECTING,
                        ContinuityState.INTERRUPTING,
                        ContinuityState.PREPARING);
                if (movingState.contains(getContinuityState())) {
                    mDeviceLayer.onMoveChangeAction(MoveAction.ACTION_MOVE_STOP);
                } else {
                    mDeviceLayer.onMoveChangeAction(MoveAction.ACTION_MOVE_RESUME);
                }
            }

            @Override
            public void onAnimationStart(Animator animation) {
                HwLog.debug(TAG, "playTranslationAnimation start. deviceName:", mDevice.getDeviceName());
                // Sound plays only when requested, when the view is not already colliding and when
                // it is not CONTINUING.
                if (isPlaySound && !mPlanetView.isCollide() && mPlanetView.getDeviceStatus() != ContinuityState.CONTINUING) {
                    // The Handler uses the looper of the thread that starts the animation.
                    new Handler().postDelayed(() -> {
                        playCollideSound();
                    }, SOUND_DELAY);
                }
                // Lets the layer adjust the other adsorbed planets as soon as this one starts
                // moving.
                mDeviceLayer.changeOtherAdsorptionPlanet(Planet.this);
            }

            private void playCollideSound() {
                SoundPlayer.getInstance().playInThread(mContext, SoundPlayer.SoundType.COLLIDE);
            }
        });
        return mTranslationObjectAnimator;
    }

    private void onTranslationUpdate(ValueAnimator valueAnimator) {
        updateCenterLight(this.mPlanetView, mPlanetView.getX(), mPlanetView.getY());
    }

    /**
     * 获取planet对应的view
     */
    public SuperTerminalDeviceItemView getView() {
        return mPlanetView;
    }

    /**
     * 判断当前行星是否进入了中心园的图标位置
     */
    public boolean isInCenterCircle() {
        // Uses the target scale for the icon size, so the test matches the size the planet is
        // heading to.
        float curIconSize = SceneLayoutUtil.getDeviceIconSize(mContext) * mDstScale;
        float iconX = mPlanetView.getX() + mDeviceIconView.getX();
        float iconCenterY = mPlanetView.getY() + mDeviceIconView.getY() + (curIconSize / 2.0f);
        // Icon center to layer center; inside means closer than the adsorption radius from
        // SceneLayoutUtil.
        double distance = Utils.distance(iconX + (curIconSize / 2.0f), mCenterX, iconCenterY, mCenterY);
        return distance < SceneLayoutUtil.getPlanetAdsorptionRadius(mContext);
    }

    /**
     * 行星开始连接
     */
    public boolean doStartContinuity() {
        if (mPlanetView == null) {
            HwLog.warn(TAG, "doStartContinuity failed. mView is null.");
            return false;
        }
        if (mDevice == null) {
            HwLog.warn(TAG, "doStartContinuity failed. mDevice is null.");
            return false;
        }
        // doUserItemClick runs only when the state allows a start. On any refusal the planet is
        // sent back by resetLocation and false is returned.
        if (!canStartContinuity() || !mPlanetView.doUserItemClick(mIndex)) {
            HwLog.warn(TAG, "can not do doStartContinuity.continuityState:", getContinuityState());
            resetLocation(getContinuityState());
            return false;
        }
        HwLog.info(TAG, "doStartContinuity success.");
        // On success the planet adsorbs at its current angle with the collide sound.
        adsorptionByCurPosition(true);
        return true;
    }

    /**
     * Start is allowed from DEFAULT, INTERRUPTED, CONNECT_FAILED, INTERRUPT_FAILED and NOT_WORK.
     */
    private boolean canStartContinuity() {
        List<ContinuityState> startStatus = Arrays.asList(
                ContinuityState.DEFAULT,
                ContinuityState.INTERRUPTED,
                ContinuityState.CONNECT_FAILED,
                ContinuityState.INTERRUPT_FAILED,
                ContinuityState.NOT_WORK);
        return startStatus.contains(getContinuityState());
    }

    /**
     * 能够中断连接时返回true；否则返回false
     */
    public boolean canStopContinuity() {
        // Stop is allowed only from CONNECTING and CONTINUING.
        List<ContinuityState> stopStatus = Arrays.asList(
                ContinuityState.CONNECTING,
                ContinuityState.CONTINUING);
        return stopStatus.contains(getContinuityState());
    }

    /**
     * 行星断开连接
     */
    public boolean doStopContinuity() {
        if (mPlanetView == null) {
            HwLog.warn(TAG, "doStopContinuity failed. mView is null.");
            return false;
        }
        if (mDevice == null) {
            HwLog.warn(TAG, "doStopContinuity failed. mDevice is null.");
            return false;
        }
        // Same pattern as the start path: a refused stop sends the planet back to where its state
        // says it belongs.
        if (!canStopContinuity() || !mPlanetView.doUserItemClick(mIndex)) {
            HwLog.warn(TAG, "can not do doStopContinuity.continuityState:", getContinuityState());
            resetLocation(getContinuityState());
            return false;
        }
        HwLog.info(TAG, "doStopContinuity success.");
        // A successful stop moves the planet back to its own orbit.
        rebound();
        return true;
    }

    /**
     * 设置行星图标的触摸监听
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setOnPressListener(OnDragListener onDragListener) {
        // The touch listener needs the current center point; a later updateCenterPoint does not
        // change this listener.
        PlanetOnTouchListener listener = new PlanetOnTouchListener(mCenterView, onDragListener);
        listener.setCenterX(mCenterX);
        listener.setCenterY(mCenterY);
        mPlanetView.getDeviceImage().setOnTouchListener(listener);
    }

    /**
     * 设置设备名字是否可见
     */
    public void setDeviceNameVisibility(boolean isVisible) {
        HwLog.debug(TAG, "setDeviceNameVisibility", isVisible);
        // When the request matches the flag, the name is set at once with no fade; this also
        // cancels nothing already running.
        if (isDeviceNameVisibility == isVisible) {
            mDeviceNameView.setAlpha(isVisible ? 1.0f : 0.0f);
            mDeviceNameView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            return;
        }
        isDeviceNameVisibility = isVisible;
        // A new request cancels any fade still running before starting the opposite one.
        if (mDeviceNameChangeAnimator != null && mDeviceNameChangeAnimator.isRunning()) {
            mDeviceNameChangeAnimator.cancel();
        }
        this.mDeviceNameChangeAnimator = new AnimatorSet();
        mDeviceNameChangeAnimator.setInterpolator(InterpolatorUtil.getInterpolator(mContext, InterpolatorType.FRICTION_CURVE));
        mDeviceNameChangeAnimator.setDuration(NAME_CHANGE_DURATION);
        // A 250 ms fade from 0 to 1 or 1 to 0; the name is made visible at the start so it can
        // fade out.
        float startAlpha = isVisible ? 0.0f : 1.0f;
        float endAlpha = isVisible ? 1.0f : 0.0f;
        mDeviceNameChangeAnimator.play(ObjectAnimator.ofFloat(mDeviceNameView, View.ALPHA, startAlpha, endAlpha));
        mDeviceNameChangeAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Start alpha and visibility are applied when the fade begins, not when it is
                // built.
                mDeviceNameView.setAlpha(startAlpha);
                mDeviceNameView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mDeviceNameView.setAlpha(endAlpha);
                // GONE is set only at the end of a fade-out, so the name disappears after it turns
                // fully transparent.
                mDeviceNameView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        });
        mDeviceNameChangeAnimator.start();
    }

    public void setDragFinished(boolean isDragFinished) {
        HwLog.info(TAG, mDevice == null ? "" : StringUtils.mask(mDevice.getDeviceId()), "setDragFinished", isDragFinished);
        // Only the masked device id is logged.
        this.isDragFinished = isDragFinished;
    }

    /**
     * 拖动是否已结束
     */
    public boolean isDragFinished() {
        return this.isDragFinished;
    }

    /**
     * 获取当前行星对应的index
     */
    public int getIndex() {
        return mIndex;
    }

    /**
     * 更新行星对应的设备信息
     */
    public void updateDevice(Device newDevice) {
        if (mPlanetView == null || newDevice == null) {
            HwLog.error(TAG, "updateDevice error.mView or device is null.");
            return;
        }
        this.mDevice = newDevice;
        mPlanetView.updateDeviceInfo(newDevice);
        // Without a task, a DEFAULT task for the new device is used so the view still gets a
        // state.
        ContinuityTask task = mContinuityTask == null ? new ContinuityTask(mDevice, ContinuityState.DEFAULT) : this.mContinuityTask;
        // Same alpha rule as getDstAlpha, applied to the new device's account.
        mDstAlpha = mDevice.isSameHwAccount() || shouldAdsorption(task.getStatus()) ? MAX_ALPHA_SAME_ACCOUNT : MAX_ALPHA_DIFF_ACCOUNT;
        updatePlanetBoundVisibility();
        mPlanetView.setMaxAlpha(mDstAlpha);
        mPlanetView.updateStateByTask(task);
    }

    /**
     * 更新行星的连接状态
     */
    public void updateState(ContinuityTask task) {
        // A real task goes straight to the state update.
        if (task != null) {
            updateContinuityState(task);
            return;
        }
        // A null task resets to a DEFAULT, non-transfer task with an empty package, except while
        // PREPARING, which is kept.
        if (!ContinuityState.PREPARING.equals(getContinuityState())) {
            ContinuityTask tempTask = new ContinuityTask(mDevice, ContinuityState.DEFAULT);
            tempTask.setAppTransfer(false);
            tempTask.setScene("CATEGORY_DEFAULT");
            tempTask.setDevicePackageName("");
            updateContinuityState(tempTask);
        }
    }

    /**
     * 获取当前行星的能力
     *
     * @return 当前能力
     */
    public String getNowAbility() {
        return mNowAbility;
    }

    /**
     * 设置当前行星的能力，并清空待切换的能力
     */
    public void setNowAbility(String nowAbility) {
        // A new current ability clears any pending switch.
        this.mNowAbility = nowAbility;
        setSwitchToAbility(null);
    }

    /**
     * 获取待切换的能力类型
     */
    public String getSwitchToAbility() {
        return mSwitchToAbility;
    }

    /**
     * 设置待切换的能力类型
     */
    public void setSwitchToAbility(String switchToAbility) {
        this.mSwitchToAbility = switchToAbility;
    }

    /**
     * 更新中心点并刷新行星路径和位置
     */
    public void updateCenterPoint(float centerX, float centerY) {
        this.mCenterX = centerX;
        this.mCenterY = centerY;
        // Radius follows the state: the inner orbit while adsorbed, the planet's own orbit
        // otherwise; the target radius matches, so no tween follows.
        this.mCurRadius = shouldAdsorption(getContinuityState()) ? this.mCenterRadius : mPlanetRadius;
        this.mDstRadius = this.mCurRadius;
        this.mSportPath.reset();
        this.mSportPath.addCircle(this.mCenterX, this.mCenterY, this.mCurRadius, Path.Direction.CCW);
        this.mOscarAnimator.updatePath(mSportPath);
        // The phase snaps to its target, so the view is placed directly without a settle tween.
        setOffsetTime(mDstOffsetTime);
        HwLog.info(TAG, "updateCenterPoint mSportPath mCenterX:", this.mCenterX, " mCenterY:", this.mCenterY, " mRadius:", mPlanetRadius);
        refreshLocation();
    }

    /**
     * 获取Planet的位置
     */
    public Pair<Integer, Integer> getDeviceImagePosition() {
        // Rounded X and Y of the whole item view.
        return new Pair<>(Math.round(this.mPlanetView.getX()), Math.round(this.mPlanetView.getY()));
    }

    /**
     * 获取当前行星光效的角度和透明度
     */
    public Pair<Float, Float> getLightDrawableAngle() {
        return new Pair<>(this.mAngle, this.mAlpha);
    }

    /**
     * 获取当前行星对应的deviceLayer
     */
    public DeviceLayer getDeviceLayer() {
        return mDeviceLayer;
    }

    /**
     * 淡出后把当前行星的view从ViewGroup中移除
     */
    public void removeViewToViewGroup(ViewGroup viewGroup) {
        HwLog.info(TAG, "removeViewToViewGroup", mDevice.getDeviceName());
        // Fades from the view's present alpha to 0 over 250 ms.
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(mPlanetView, "alpha", mPlanetView.getAlpha(), 0.0f);
        alphaAnimator.setDuration(250L);
        alphaAnimator.setInterpolator(new FastOutSlowInInterpolator());
        alphaAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The view and its light layer are removed only after the fade ends.
                viewGroup.removeView(mPlanetView);
                mCenterLightDrawable.removeLightLayer(mPlanetView);
            }
        });
        alphaAnimator.start();
    }

    /**
     * 设置当前行星的穿戴动画
     */
    public void setWearAnimation(boolean isWearAnimation) {
        SuperTerminalDeviceItemView view = this.mPlanetView;
        if (view == null) {
            HwLog.warn(TAG, "doStartWearContinuity failed. mView is null.");
            return;
        }
        view.setWearAnimation(isWearAnimation);
        // Wear animation on adsorbs at the current angle with sound; off lets resetLocation decide
        // by position and state.
        if (isWearAnimation) {
            adsorptionByCurPosition(true);
        } else {
            resetLocation(getContinuityState());
        }
    }

    /**
     * 设置无障碍删除监听
     */
    public void setAccessibilityListener(OnAccessibilityDeleteListener listener) {
        HwLog.info(TAG, "addAccessibilityListener");
        Context context = AppContextUtil.getHiPlayContext();
        // Installs the remove action only for deletable devices and only when accessibility and
        // its read mode are both on.
        if (!SuperTerminalPanelUtil.canDeleteDevice(getDevice())
                || !UiUtil.isAccessibilityEnabled(context) || !UiUtil.isAccessibilityReadEnabled(context)) {
            return;
        }
        AccessibilityUtil.setAccessibility(mPlanetView, R.string.button_remove, listener);
    }

    /**
     * 当前刷新所用的时间参数记
     */
    public void setCurrentTimeMillis(long currentTimeMillis) {
        this.mCurrentTimeMillis = currentTimeMillis;
    }

    /**
     * 更新dev内容
     */
    public void setDevice(Device device) {
        this.mDevice = device;
    }

    /**
     * 按时间计算行星在路径上的位置
     */
    public static class OscarAnimator {
        /**
         * Measures the current path; updatePath replaces what it measures without making a new
         * animator.
         */
        PathMeasure mPathMeasure;
        private float mMoveCycleTime = 1f;
        private TimeInterpolator mTimeInterpolator;

        /**
         * OscarAnimator
         *
         * @param path 行星所用路径
         * @param dstCycleTime 行星移动一圈的时间
         * @param interpolator 时间插值器
         */
        public OscarAnimator(Path path, float dstCycleTime, TimeInterpolator interpolator) {
            // forceClosed is true, so the length includes the closing segment of the path.
            mPathMeasure = new PathMeasure(path, true);
            if (interpolator == null) {
                mTimeInterpolator = new LinearInterpolator();
            } else {
                mTimeInterpolator = interpolator;
            }
            this.mMoveCycleTime = dstCycleTime;
        }

        /**
         * Turns a lap fraction into a point: distance = path length × fraction; the tangent is
         * computed but not returned.
         */
        private float[] calculateMoveValue(float time) {
            float distance = mPathMeasure.getLength() * time;
            float[] pos = new float[2];
            float[] tan = new float[2];
            mPathMeasure.getPosTan(distance, pos, tan);
            return pos;
        }

        /**
         * 根据时间计算行星在路径上的位置
         *
         * @param currentTime 当前时间
         * @return 坐标系下的位置
         */
        public float[] getMoveValue(float currentTime) {
            // Lap count from time; only its fractional part is used, e.g. 187500 / 150000 = 1.25,
            // which gives 0.25, a quarter of the path.
            float time = currentTime / mMoveCycleTime;
            // The fraction goes through the interpolator; the default linear one leaves it
            // unchanged.
            time = mTimeInterpolator.getInterpolation(time - (int) time);
            return calculateMoveValue(time);
        }

        /**
         * 更新路径
         *
         * @param path 新的路径
         */
        public void updatePath(Path path) {
            // Remeasures with forceClosed true; later position queries use the new length.
            mPathMeasure.setPath(path, true);
        }
    }
}
