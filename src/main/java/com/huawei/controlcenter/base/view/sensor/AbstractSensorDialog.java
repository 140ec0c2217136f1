/*
 * Overlay view that turns accelerometer readings into one of four orientation codes, then rotates,
 * moves and resizes a rotation view supplied by the subclass to match. Attaching registers the
 * listener and detaching removes it. Each accepted reading goes through getOrientationByDegree,
 * and a changed code reaches doRotationAnimator, as does every configuration change. That method
 * maps the code to an angle and asks the subclass for the target rectangle. It then either
 * animates angle, size and position together or, while canRotationDialog is false, applies them at
 * once. mFormatDegree and mCurRect keep the last target, so a repeated request for the same result
 * does nothing.
 */
package com.huawei.controlcenter.base.view.sensor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.huawei.controlcenter.HiPlayApplication;
import com.huawei.controlcenter.base.utils.OldSceneUtil;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.util.HwLog;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSensorDialog extends FrameLayout implements SensorEventListener {
    private static final String TAG = AbstractSensorDialog.class.getSimpleName();

    /**
     * Target rectangle of the last rotation or reset. It starts null, so the first animated
     * request never matches it.
     */
    private Rect mCurRect;

    /**
     * Rotation angle last targeted. New requests are compared with it to skip work that would
     * change nothing.
     */
    private int mFormatDegree;

    /**
     * Orientation code from the sensor. It is -1 until a reading falls inside one of the bands,
     * then 1 to 4 as returned by getOrientationByDegree.
     */
    private int mOrientation = -1;

    private static final float SUPER_BIG_2_TEXT_SCALE = 2.0f;

    /**
     * Degrees per radian, used to convert the atan2 result.
     */
    private static final float ONE_EIGHTY_OVER_PI = 57.2957795f;

    private static final int DATA_X = 0;

    private static final int DATA_Y = 1;

    private static final int DATA_Z = 2;

    /**
     * Flatness factor: a reading is used only when z squared is at most 4 times x squared plus y
     * squared, that is when the in-plane component is at least half the size of z.
     */
    private static final int MAGNITUDE_TYPE = 4;

    /**
     * use to limit the sensitivity
     */
    private static final int SENSITIVITY_RANGE = 30;
    /**
     * Half-width of each orientation band, 15 degrees. Each band is open, so 75 and 105 both fall
     * outside the band around 90.
     */
    private static final int SENSITIVITY_RANGE_HALF = SENSITIVITY_RANGE / 2;

    private boolean isSupportSensorEvent = false;

    private SensorManager mSensorManager;

    private Sensor mSensor;

    /**
     * The last combined rotation set, kept so that a new request can tell whether one is still
     * playing.
     */
    private AnimatorSet rotationAnimatorSet;

    /**
     * The constructor runs inflateLayoutXml and initFrameLayout before any subclass constructor
     * body or field initializer, so those hooks must not depend on subclass fields.
     */
    public AbstractSensorDialog(Context context, boolean isSupportSensorEvent) {
        super(context);
        this.isSupportSensorEvent = isSupportSensorEvent;
        initSensorDialog();
    }

    private void postResetDialogSize(int formatDegree, Rect dstRect) {
        resetDialogSize(formatDegree, dstRect);
    }

    /**
     * When reached from a configuration change before any usable reading, mOrientation is -1. With
     * the base canRotationDialog the direct path below is then used, with angle 0 from the default
     * case of getFormatDegree.
     */
    private void doRotationAnimator() {
        int formatDegree = getFormatDegree(mOrientation);
        Rect dstRect = getCalDisplayRect();
        if (canRotationDialog()) {
            doRotationAnimator(formatDegree, dstRect);
        } else {
            // The size is applied on a later pass of the message loop, but the state below is
            // stored now. A request made before that pass therefore already sees the new target.
            post(() -> postResetDialogSize(formatDegree, dstRect));
            mFormatDegree = formatDegree;
            mCurRect = dstRect;
        }
    }

    /**
     * Height moves from the current height to the target over 300 ms. Each frame writes into the
     * same LayoutParams object and posts setLayoutParams, so the new height takes effect through a
     * layout request.
     */
    private ValueAnimator getHeightAnimation(Rect dstRect, ViewGroup rotationView) {
        ValueAnimator heightAnimator = ValueAnimator.ofInt(rotationView.getHeight(), dstRect.height());
        heightAnimator.setDuration(300);
        heightAnimator.addUpdateListener(animation -> {
            ViewGroup.LayoutParams layoutParams = rotationView.getLayoutParams();
            layoutParams.height = (int) animation.getAnimatedValue();
            rotationView.post(() -> rotationView.setLayoutParams(layoutParams));
        });
        return heightAnimator;
    }

    private ValueAnimator getLocationAnimationX(Rect dstRect, ViewGroup rotationView) {
        ValueAnimator xLocationAnimator = ValueAnimator.ofInt((int) rotationView.getX(), dstRect.left);
        xLocationAnimator.setDuration(300);
        xLocationAnimator.addUpdateListener(animation -> rotationView.setX((int) animation.getAnimatedValue()));
        return xLocationAnimator;
    }

    private ValueAnimator getLocationAnimationY(Rect dstRect, ViewGroup rotationView) {
        ValueAnimator yLocationAnimator = ValueAnimator.ofInt((int) rotationView.getY(), dstRect.top);
        yLocationAnimator.setDuration(300);
        yLocationAnimator.addUpdateListener(animation -> rotationView.setY((int) animation.getAnimatedValue()));
        return yLocationAnimator;
    }

    private ObjectAnimator getRotationAnimation(ViewGroup rotationView, float targetDegree) {
        ObjectAnimator rotationAnimation = ObjectAnimator.ofFloat(rotationView, "rotation",
                rotationView.getRotation(), targetDegree);
        rotationAnimation.setDuration(300);
        return rotationAnimation;
    }

    /**
     * Example: current rotation 270 and target 0 take the else branch; 270 minus 0 is over 180, so
     * the target becomes 360 and the view turns 90 degrees instead of 270 back. Current 0 and
     * target 270 give -90. The current rotation is truncated to int before comparing.
     */
    private int getRotationDegree(ViewGroup rotationView, int expectRotationDegree) {
        // keep the rotation within half a turn of the current rotation
        if (expectRotationDegree > (int) rotationView.getRotation()) {
            while ((expectRotationDegree - (int) rotationView.getRotation()) > 180) {
                expectRotationDegree -= 360;
            }
        } else {
            while (((int) rotationView.getRotation() - expectRotationDegree) > 180) {
                expectRotationDegree += 360;
            }
        }
        return expectRotationDegree;
    }

    private ValueAnimator getWidthAnimation(Rect dstRect, ViewGroup rotationView) {
        ValueAnimator widthAnimator = ValueAnimator.ofInt(rotationView.getWidth(), dstRect.width());
        widthAnimator.setDuration(300);
        widthAnimator.addUpdateListener(animation -> {
            ViewGroup.LayoutParams layoutParams = rotationView.getLayoutParams();
            layoutParams.width = (int) animation.getAnimatedValue();
            rotationView.post(() -> rotationView.setLayoutParams(layoutParams));
        });
        return widthAnimator;
    }

    /**
     * Resource scaling runs before the subclass hooks inflate and set up the layout.
     */
    private void initSensorDialog() {
        updateResScale();
        inflateLayoutXml();
        initFrameLayout();
    }

    /**
     * Default rule: rotate by animation only once the sensor has produced an orientation.
     */
    protected boolean canRotationDialog() {
        return mOrientation != -1;
    }

    protected abstract void inflateLayoutXml();

    protected abstract void initFrameLayout();

    protected int getFormatDegree() {
        return mFormatDegree;
    }

    /**
     * Normalises the angle into 0 to 359, then picks the band it falls in. Example: -90 becomes
     * 270, which lies inside 255 to 285 and gives 3. An angle between bands, such as 45, keeps the
     * current code, so readings near a diagonal never change the orientation.
     */
    protected int getOrientationByDegree(int degrees) {
        while(degrees >= 360) {
            degrees = degrees - 360;
        }

        while (degrees < 0) {
            degrees = degrees + 360;
        }
        if (isReverseLandscape(degrees)) {
            // top of the place is right
            return 1;
        } else if (isReversePortrait(degrees)) {
            // top of the place is down
            return 2;
        } else if (isFrontLandscape(degrees)) {
            // top of the place is left
            return 3;
        } else if (isFrontPortrait(degrees)) {
            // top of the place is up
            return 4;
        }
        return mOrientation;
    }

    protected abstract Rect getCalDisplayRect();

    protected abstract ViewGroup getRotationView();

    /**
     * doRotationAnimator reads this set's child animators and plays them in its own set together
     * with the rotation. The set returned here is never started itself, and its own listeners or
     * settings are not carried over.
     */
    protected AnimatorSet getResizeAnimatorSet(Rect dstRect, ViewGroup rotationView) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(getWidthAnimation(dstRect, rotationView),
                getHeightAnimation(dstRect, rotationView),
                getLocationAnimationX(dstRect, rotationView),
                getLocationAnimationY(dstRect, rotationView));
        return animatorSet;
    }

    /**
     * Every call returns the resources passed through OldSceneUtil.updateResScale with the 2.0
     * scale constant.
     */
    @Override
    public Resources getResources() {
        return updateResScale();
    }

    /**
     * Before any sensor orientation, the context's landscape check decides. After that, codes 1
     * and 3, the two sideways ones, count as landscape.
     */
    public boolean isLandMode() {
        return mOrientation == -1 ? UiUtil.isLand(getContext())
                : mOrientation == 3
                || mOrientation == 1;
    }

    public boolean isSupportSensorEvent() {
        return isSupportSensorEvent;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        HwLog.info(TAG, "onAccuracyChanged sensor:", sensor, "accuracy:", accuracy);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        registerSensorCallback();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        doRotationAnimator();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unRegisterSensorCallback();
    }

    /**
     * Axes are negated before use. Example: a reading of x 0, y 9.8 gives y -9.8 and atan2(9.8, 0)
     * of 90 degrees; 90 minus 90 is 0, which gives code 4. A reading of x 9.8, y 0 gives atan2(0,
     * -9.8) of 180; 90 minus 180 is -90, normalised to 270, which gives code 3.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = -event.values[DATA_X];
        float y = -event.values[DATA_Y];
        float z = -event.values[DATA_Z];
        float magnitude = x * x + y * y;

        // Don't trust the angle if the magnitude is small compared to the z value
        if (!(z * z <= MAGNITUDE_TYPE * magnitude)) {
            return;
        }

        float atan2 = (float) Math.atan2(-y, x) * ONE_EIGHTY_OVER_PI;
        int newOrientation = getOrientationByDegree(90 - Math.round(atan2));

        // 只有成功识别到方向时才去刷新方向
        if (mOrientation != newOrientation) {
            mOrientation = newOrientation;
            doRotationAnimator();
        }
    }

    /**
     * The accelerometer is requested through the application context at normal delay. Nothing is
     * registered when sensor support was turned off in the constructor or the service has the
     * wrong type.
     */
    protected void registerSensorCallback() {
        HwLog.info(TAG, "registerSensorCallback");
        if (!isSupportSensorEvent) {
            HwLog.info(TAG, "registerSensorCallback failed. do not support sensor");
            return;
        }
        Object sensorService = HiPlayApplication.getContext().getSystemService(Context.SENSOR_SERVICE);
        if (!(sensorService instanceof SensorManager)) {
            HwLog.error(TAG, "registerSensorCallback failed. type error.");
            return;
        }
        mSensorManager = (SensorManager) sensorService;
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Applies angle, position and size at once with no animation. It does nothing when the
     * subclass returns no rotation view.
     */
    protected void resetDialogSize(int formatDegree, Rect dstRect) {
        ViewGroup rotationView = getRotationView();
        if (rotationView != null) {
            rotationView.setRotation(formatDegree);
            rotationView.setX(dstRect.left);
            rotationView.setY(dstRect.top);
            ViewGroup.LayoutParams layoutParams = rotationView.getLayoutParams();
            layoutParams.width = dstRect.width();
            layoutParams.height = dstRect.height();
            rotationView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Does nothing if registration never reached the manager lookup, because mSensorManager is
     * then still null.
     */
    protected void unRegisterSensorCallback() {
        HwLog.info(TAG, "unRegisterSensorCallback");
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this, mSensor);
        }
    }

    protected Resources updateResScale() {
        return OldSceneUtil.updateResScale(getContext(), super.getResources(), SUPER_BIG_2_TEXT_SCALE);
    }

    /**
     * Maps orientation codes to view angles, with different values on phones and on other devices.
     * For example, code 1 gives 270 on a phone and 180 otherwise, and -1 or any other value gives
     * 0.
     */
    private int getFormatDegree(int sceneType) {
        switch (sceneType) {
            case 1:
                return UiUtil.isPhone() ? 270 : 180;
            case 2:
                return UiUtil.isPhone() ? 180 : 90;
            case 3:
                return UiUtil.isPhone() ? 90 : 0;
            case 4:
                return UiUtil.isPhone() ? 0 : 270;
            default:
                return 0;
        }
    }

    /**
     * Order matters: a running set blocks the request, null inputs are logged and dropped, and an
     * unchanged angle and rectangle end it. Only after these checks are the state fields updated
     * and the combined set started.
     */
    private void doRotationAnimator(int formatDegree, Rect dstRect) {
        ViewGroup rotationView = getRotationView();

        if (rotationAnimatorSet != null && rotationAnimatorSet.isRunning()) {
            HwLog.debug(TAG, "doRotationAnimator running. return");
            return;
        }

        if (rotationView == null || dstRect == null) {
            HwLog.error(TAG, "doRotationAnimator error. rotationView or dstRect is null. rotationView:",
                    rotationView, "dstRect:", dstRect);
            return;
        }

        // do not need to rotate
        if ((formatDegree == mFormatDegree) && dstRect.equals(mCurRect)) {
            return;
        }

        rotationAnimatorSet = new AnimatorSet();

        ObjectAnimator rotation = getRotationAnimation(rotationView, getRotationDegree(rotationView, formatDegree));

        AnimatorSet sizeAnimator = getResizeAnimatorSet(dstRect, rotationView);

        // collect all animators
        List<Animator> animatorList = new ArrayList<>(sizeAnimator.getChildAnimations());
        animatorList.add(rotation);

        rotationAnimatorSet.playTogether(animatorList);
        rotationAnimatorSet.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {
                AbstractSensorDialog.this.onRotationAnimationStart();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                AbstractSensorDialog.this.onRotationAnimationEnd();
            }
        });
        // Stored before start, so the onRotationAnimationStart hook already sees the new angle
        // through getFormatDegree.
        mFormatDegree = formatDegree;
        mCurRect = dstRect;
        rotationAnimatorSet.start();
    }

    /**
     * Hooks for subclasses, called when the combined rotation set starts and when it ends.
     */
    protected void onRotationAnimationStart() {
        // do nothing:  on Rotating animation start
    }

    protected void onRotationAnimationEnd() {
        // do nothing: on Rotating animation end
    }

    /**
     * Open band from 255 to 285, mapped to code 3.
     */
    private boolean isFrontLandscape(int degrees) {
        return ((degrees > 270 - SENSITIVITY_RANGE_HALF) && (degrees < 270 + SENSITIVITY_RANGE_HALF));
    }

    /**
     * Wraps around zero: above 345 or below 15 after normalisation.
     */
    private boolean isFrontPortrait(int degrees) {
        return (degrees > 360 - SENSITIVITY_RANGE_HALF || degrees < 0 + SENSITIVITY_RANGE_HALF);
    }

    private boolean isReverseLandscape(int degrees) {
        return ((degrees > 90 - SENSITIVITY_RANGE_HALF) && (degrees < 90 + SENSITIVITY_RANGE_HALF));
    }

    private boolean isReversePortrait(int degrees) {
        return ((degrees > 180 - SENSITIVITY_RANGE_HALF) && (degrees < 180 + SENSITIVITY_RANGE_HALF));
    }
}
