/*
 * Builds the central device graphic of the scene from an inflated layout. It holds tinted inner
 * and outer device images, a light image backed by a CenterLightDrawable, and a point-light image
 * that swings back and forth. Attaching to a window reapplies the theme tint and, 300 ms later,
 * starts the entry animation. The end of that animation hands over to an alternating swing, which
 * stops scheduling new swings once the view is no longer attached. Other code reaches the light
 * drawable and the top device icon through getters.
 */
package com.huawei.controlcenter.galaxy.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.constant.InterpolatorType;
import com.huawei.controlcenter.base.utils.InterpolatorUtil;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.galaxy.utils.SceneLayoutUtil;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;

/**
 * Implementation for CenterDeviceView.
 *
 */
public class CenterDeviceView extends RelativeLayout {
    private static final String TAG = CenterDeviceView.class.getSimpleName();

    private static final int ROTATION_ENTER_DURATION = 3000;

    /**
     * One loop swing takes 3000 + 1000 + 3000 = 7000 ms, more than twice the entry's 3000 ms.
     */
    private static final int ROTATION_LOOP_DURATION = ROTATION_ENTER_DURATION + 1000 + 3000;

    private static final float DEVICE_INNER_ALPHA = 0.6f;

    private static final float DEVICE_OUTER_ALPHA = 1.0f;

    /**
     * The entry animation rotates the point light from -45 to ROTATION_LOOP_MAX, and the loop then
     * swings between ROTATION_LOOP_MAX and ROTATION_LOOP_MIN.
     */
    private static final int ROTATION_ENTER = -45;

    private static final int ROTATION_LOOP_MAX = 15;

    private static final int ROTATION_LOOP_MIN = -2;

    private CenterLightDrawable mLightDrawable;

    private View mCenterDeviceIcon;

    private ImageView mPointLightImage;

    private boolean isConnecting;

    /**
     * Constructor for CenterDeviceView.
     *
     * @param context Context
     */
    public CenterDeviceView(Context context) {
        this(context, null);
    }

    /**
     * Constructor for CenterDeviceView.
     *
     * @param context Context
     * @param attrs   AttributeSet
     */
    public CenterDeviceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Constructor for CenterDeviceView.
     *
     * @param context  Context
     * @param attrs    AttributeSet
     * @param defStyle defStyle
     */
    public CenterDeviceView(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, 0);
    }

    /**
     * Constructor for CenterDeviceView.
     *
     * @param context      Context
     * @param attrs        AttributeSet
     * @param defStyleAttr defStyleAttr
     * @param defStyleRes  defStyleRes
     */
    public CenterDeviceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        // Every shorter constructor chains here, so the layout is inflated once per instance.
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    private void initView(Context context) {
        HwLog.info(TAG, "do initView");
        // The layout and both device images come from SceneLayoutUtil. The ids looked up below
        // must exist in whichever layout it returns, or findViewById yields null and the calls on
        // it fail.
        LayoutInflater.from(context).inflate(SceneLayoutUtil.getCenterDeviceLayout(), this, true);
        ImageView sceneInnerIcon = findViewById(R.id.super_terminal_center_device_inner);
        sceneInnerIcon.setImageResource(SceneLayoutUtil.getCenterDeviceInnerDrawable());
        ImageView sceneOutIcon = findViewById(R.id.super_terminal_center_device_outer);
        sceneOutIcon.setImageResource(SceneLayoutUtil.getCenterDeviceOuterDrawable());
        // The light ImageView shows this drawable and getLightDrawable exposes it, so layers that
        // other code adds to it appear inside this view.
        mLightDrawable = new CenterLightDrawable(context, R.drawable.ic_icon_blue_ball_big_light);
        ImageView imageView = findViewById(R.id.super_terminal_center_device_light);
        imageView.setImageDrawable(mLightDrawable);

        mPointLightImage = findViewById(R.id.super_terminal_light_point);
        mCenterDeviceIcon = findViewById(R.id.super_terminal_device_icon);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the tint so the icons take the theme color of the new configuration.
        resetBackgroundAndColor();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        resetBackgroundAndColor();
        // Each attach posts its own entry animation after 300 ms.
        postDelayed(() -> startEnterPointLightAni(), 300);
    }

    /**
     * Obtain the top device icon.
     *
     * @return device top view
     */
    public View getCenterDeviceIcon() {
        return mCenterDeviceIcon;
    }

    /**
     * Obtain center light drawable.
     *
     * @return center light drawable
     */
    public CenterLightDrawable getLightDrawable() {
        return mLightDrawable;
    }

    /**
     * Both device images get the theme's colorPrimaryDark as a color filter and differ only in
     * alpha: 0.6 for the inner one and 1.0 for the outer one.
     */
    private void resetBackgroundAndColor() {
        ImageView sceneInnerIcon = findViewById(R.id.super_terminal_center_device_inner);
        sceneInnerIcon.setColorFilter(
            UiUtil.getThemeColor(AppContextUtil.getContext(), android.R.attr.colorPrimaryDark));
        sceneInnerIcon.setAlpha(DEVICE_INNER_ALPHA);

        ImageView sceneOutIcon = findViewById(R.id.super_terminal_center_device_outer);
        sceneOutIcon
            .setColorFilter(UiUtil.getThemeColor(AppContextUtil.getContext(), android.R.attr.colorPrimaryDark));
        sceneOutIcon.setAlpha(DEVICE_OUTER_ALPHA);
    }

    /**
     * Start enter point light animation.
     */
    private void startEnterPointLightAni() {
        HwLog.info(TAG, "startEnterPointLightAni");
        AnimatorSet animatorSet = new AnimatorSet();
        // Alpha and rotation run together for 3000 ms on the friction curve.
        ObjectAnimator enterAlphaAni = ObjectAnimator.ofFloat(mPointLightImage, "alpha", 0.0f, 1.0f);
        ObjectAnimator enterRotationAni = ObjectAnimator
            .ofFloat(mPointLightImage, "rotation", ROTATION_ENTER, ROTATION_LOOP_MAX);
        animatorSet.play(enterAlphaAni).with(enterRotationAni);
        animatorSet
            .setInterpolator(InterpolatorUtil.getInterpolator(getContext(), InterpolatorType.FRICTION_CURVE));
        animatorSet.setDuration(ROTATION_ENTER_DURATION);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Alpha is zeroed before the view is made visible so it fades in instead of
                // flashing. bringToFront keeps it above its siblings.
                mPointLightImage.setAlpha(0.0f);
                mPointLightImage.setVisibility(VISIBLE);
                mPointLightImage.bringToFront();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The entry ends at 15 degrees, so the first loop swing heads to -2.
                startLoopPointLightAni(false);
            }
        });
        animatorSet.start();
    }

    /**
     * Start loop point light animation.
     *
     * @param direction direction
     */
    private void startLoopPointLightAni(boolean direction) {
        // True heads to 15 degrees and false to -2. Each swing starts from the current rotation,
        // so there is no jump, and its end starts the opposite swing while the view is attached.
        float rotation = direction ? ROTATION_LOOP_MAX : ROTATION_LOOP_MIN;
        ObjectAnimator animator = ObjectAnimator
            .ofFloat(mPointLightImage, "rotation", mPointLightImage.getRotation(), rotation);
        // Each swing uses the sharp curve, unlike the friction curve of the entry.
        animator.setInterpolator(InterpolatorUtil.getInterpolator(getContext(), InterpolatorType.SHARP_CURVE));
        animator.setDuration(ROTATION_LOOP_DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (mPointLightImage != null) {
                    mPointLightImage.bringToFront();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (isAttachedToWindow()) {
                    startLoopPointLightAni(!direction);
                }
            }
        });
        animator.start();
    }

    /**
     * Check whether the center device is connecting.
     *
     * @return boolean
     */
    public boolean isConnecting() {
        return isConnecting;
    }

    /**
     * Set the status of connecting.
     *
     * @param connecting boolean
     */
    public void setConnecting(boolean connecting) {
        // This only stores the flag, and nothing in this view reads it.
        isConnecting = connecting;
    }
}
