/*
 * Animates a recommendation bubble that shows this device, a remote device, a status text and
 * three dots, collapsing it into a small circle with a looping Lottie animation while a connection
 * runs. The constructor loads a theme colour and an interpolator and creates one shared 0-to-1
 * animator. buildAnimators binds the views from a layout, measures them after the next layout pass
 * and sets mIsInitialized. startConnectAnimator runs the animator forward; its update listener
 * resizes and fades every view by the same progress, and reaching 1 hides the bubble and starts
 * the loop. stopConnectAnimator either jumps to that end or reverses back to the full bubble, and
 * most public methods that touch views return early until buildAnimators has succeeded.
 */
package com.huawei.controlcenter.recommend.presenter;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.huawei.android.view.ViewEx;
import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.DeviceSetIconUtil;
import com.huawei.controlcenter.base.utils.FaAccessibilityUtil;
import com.huawei.controlcenter.base.utils.ScreenUtil;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.model.ContinuityState;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.model.SpeakerProductId;
import com.huawei.controlcenter.recommend.view.DoubleCircleRotation;
import com.huawei.controlcenter.recommend.view.ThreeDotsView;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;

import huawei.android.widget.loader.ResLoaderUtil;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * animator manager
 *
 */
public class RecommendDeviceManager {
    private static final String TAG = RecommendDeviceManager.class.getSimpleName();

    /**
     * Themed wrapper around the app context, used in the constructor to read the bubble colour and
     * convert the shadow radius.
     */
    private ContextThemeWrapper emuiContext;

    /**
     * Delay in ms before the dots reverse their tilt in stopConnectAnimator; times 5/2 it also
     * gives the 500 ms fade of the blue background.
     */
    private static final long THREE_DOTS_DELAY_TIME = 200;

    private static final long DEVICE_ANIMATOR_DURATION_TIME = 500;

    /**
     * Duration in ms of one run of the collapse animator, forward or reverse.
     */
    private static final long CONTINUE_ANIMATOR_DURATION_TIME = 500;

    private static final float IMAGE_HALF_ALPHA = 0.6f;

    private static final float IMAGE_NO_ALPHA = 1f;

    /**
     * Lottie asset loaded into mConnectAnimation and repeated without end once the bubble has
     * collapsed.
     */
    private static final String START_CONTINUE_LOOP_JSON_FILE_NAME = "Pairing_loop_48dp_bubble.json";

    /**
     * Divisor that turns a side length into a corner radius, so a square of that side is drawn as
     * a circle.
     */
    private static final float HALF = 2f;

    private static final float MARGIN_EIGHT = 8f;

    private static final float MARGIN_FOUR = 4f;

    /**
     * Fill alpha of the bubble background: 0.85 * 255 = 216.75, truncated by the cast to 216.
     */
    private static final int ALPHA = (int) (0.85 * 255);

    private static final int SHADOW_COLOR = 0x33000000;

    /**
     * In dp, converted to pixels once in the constructor.
     */
    private static final float SHADOW_RADIUS = 50.0f;

    /**
     * Diameter in dp that the bubble shrinks to at progress 1; half of it in pixels is also the
     * starting corner radius.
     */
    private static final float FINAL_CIRCLE_SIZE_DP = 56.0f;

    /**
     * Width floor in dp used by calculateReverseWidth when the bubble is expanded again.
     */
    private static final float INIT_DEVICE_WIDTH = 132f;

    /**
     * Padding in dp added to the measured text width in calculateReverseWidth.
     */
    private static final float INIT_RECOMMEND_TEXT_PADDING = 48f;

    /**
     * Resource name that ResLoaderUtil resolves to a font family name for the status text.
     */
    private static final String EMUI_TEXT_FONT_FAMILY_MEDIUM = "emui_text_font_family_medium";
    /**
     * Set by buildAnimators only when the required views were found, cleared by clearAnimators;
     * guarded public methods do nothing while it is false.
     */
    private final AtomicBoolean mIsInitialized = new AtomicBoolean(false);

    private int mCircleColor = 0;

    private int mShadowRadius = 0;

    /**
     * Bubble width at progress 0; taken from the measured width capped by the maximum, then
     * replaced by calculateReverseWidth before each reverse run.
     */
    private int mInitContinueLayoutWidth = 0;

    /**
     * Cap from setBubbleMaxWidth; it must be set before measureContinueLayout runs, because
     * Math.min with the default 0 gives a start width of 0.
     */
    private int mMaxContinueLayoutWidth = 0;

    /**
     * Pixels the bubble width loses over a full run: start width minus the final circle size.
     */
    private int mContinueWidthSize = 0;

    /**
     * Pixels the double-circle view's width loses over a full run, measured the same way.
     */
    private int mConnectWidthSize = 0;

    private int mInitContinueLayoutHeight = 0;

    private int mContinueHeightSize = 0;

    /**
     * Icon sizes measured at progress 0; the update methods scale them by (1 - progress).
     */
    private int mMyDeviceIconWidth = 0;

    private int mMyDeviceIconHeight = 0;

    private int mRemoteDeviceIconWidth = 0;

    private int mRemoteDeviceIconHeight = 0;

    /**
     * Horizontal shift reached at progress 1: 8 dp in pixels, positive for this device's icon and
     * negative for the remote one, so the two move toward each other.
     */
    private float mDeviceOffsetX = 0;

    /**
     * Vertical shift reached at progress 1: half the height of this device's icon.
     */
    private float mDeviceOffsetY = 0;

    private int mFinalCircleSizePx = 0;

    /**
     * Context of the layout given to buildAnimators, used for strings, icon tint and dp
     * conversions.
     */
    private Context mContext;

    /**
     * Only used in log messages.
     */
    private String mMaskDeviceId;

    /**
     * Bubble container whose size and rounded background follow the animator progress.
     */
    private LinearLayout mContinueLayout;

    /**
     * Lottie loop shown only once the bubble has collapsed.
     */
    private LottieAnimationView mConnectAnimation;

    /**
     * Shown during the collapse, fading in as progress rises, and set to GONE when the loop takes
     * over.
     */
    private DoubleCircleRotation mDoubleCircleRotation;

    private ImageView mRecommendMyDeviceIcon;

    private ImageView mRecommendRemoteDeviceIcon;

    private TextView mRecommendDeviceStatusText;

    private ThreeDotsView mDotsAnimation;

    private ImageView mRecommendDeviceBackground;

    /**
     * Single 0-to-1 animator shared by the forward collapse and the reverse expansion; created
     * once in the constructor.
     */
    private ValueAnimator mContinueLayoutAnimator;

    /**
     * If loading fails this stays null, and ValueAnimator treats a null interpolator as linear.
     */
    private Interpolator mFrictionCurveInterpolator;

    /**
     * Main-thread handler, so the delayed dots reversal touches views on the UI thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Frame animation taken from the confirm view's background; once found it stays cached for
     * later CONTINUING calls.
     */
    private AnimationDrawable mTickDrawable;

    private ImageView mRecommendDeviceConfirm;

    private int mInitConnectLayoutWidth = 0;

    public RecommendDeviceManager() {
        Context appContext = AppContextUtil.getHiPlayContext();
        // system theme resource id
        emuiContext = new ContextThemeWrapper(appContext, 33947656);
        // Colour used for both the fill and the stroke of the bubble background.
        mCircleColor = emuiContext.getColor(R.color.emui_dialog_bg);
        mShadowRadius = ScreenUtil.convertDipToPx(emuiContext, SHADOW_RADIUS);
        // system friction curve interpolator resource id
        mFrictionCurveInterpolator = AnimationUtils.loadInterpolator(appContext,
                34078893);
        // A missing interpolator is only logged; construction goes on and the animators run
        // linearly.
        if (mFrictionCurveInterpolator == null) {
            HwLog.error(TAG, "mFrictionCurveInterpolator is null ");
        }
        // Created here rather than in buildAnimators, so rebuilding the views never adds a second
        // set of listeners.
        initContinueLayoutAnimator();
    }

    /**
     * build anim
     *
     * @param layout layout
     */
    public void buildAnimators(View layout) {
        // initAnimatorViews fails only on a null layout; isViewInitialized then checks that the
        // lookups found the views.
        if (!initAnimatorViews(layout) || !isViewInitialized()) {
            HwLog.warn(TAG, "build some of view failed");
            return;
        }
        // Computed before setBubbleBackground so the first background has a corner radius of half
        // the final circle size.
        mFinalCircleSizePx = ScreenUtil.convertDipToPx(layout.getContext(), FINAL_CIRCLE_SIZE_DP);
        setBubbleBackground(mFinalCircleSizePx / HALF);
        // Deferred with post so getWidth and getHeight return laid-out sizes instead of 0.
        layout.post(() -> this.measureContinueLayout(layout));
        initLottieAnimators();
        // Set last, so guarded methods ignore calls until the views and the Lottie view are fully
        // set up.
        mIsInitialized.set(isViewInitialized());
        HwLog.info(TAG, "build continuity animator, result " + mIsInitialized.get());
    }

    /**
     * clear anim
     */
    public void clearAnimators() {
        HwLog.info(TAG, "clear continuity animator " + mMaskDeviceId);
        // Cleared first so that guarded methods stop touching views before the view references are
        // dropped.
        mIsInitialized.set(false);
        mConnectAnimation = null;
        mRecommendMyDeviceIcon = null;
        mRecommendRemoteDeviceIcon = null;
        mRecommendDeviceStatusText = null;
    }

    /**
     * set continue layout width
     *
     * @param maxWidth max width
     */
    public void setBubbleMaxWidth(int maxWidth) {
        // Non-positive widths are ignored and the previous cap stays in place.
        if (maxWidth <= 0) {
            HwLog.error(TAG, "setBubbleInitWidth maxWidth <= 0");
            return;
        }
        mMaxContinueLayoutWidth = maxWidth;
    }

    /**
     * set type and device name
     *
     * @param device device
     */
    public void setDeviceTypeAndName(Device device) {
        if (!mIsInitialized.get()) {
            return;
        }
        // The device name is inserted into the localised "hop to peer device" format string.
        setRecommendText(mContext.getString(R.string.bubble_hop_to_peer_device,
                device.getDeviceName()));
        mRecommendRemoteDeviceIcon.setImageResource(getDeviceResId(device));
        // In pad mode this device is shown with the pad icon looked up by name, otherwise with the
        // bundled phone icon.
        int resMe = UiUtil.isPadMode() ? DeviceSetIconUtil.getResIdFormRom(mContext, "ic_device_pad_filled") : R.drawable.ic_public_devices_phone_filled;
        mRecommendMyDeviceIcon.setImageResource(resMe);
        // Both icons get the same tint, so the pair stays visually consistent.
        int colorId = DeviceSetIconUtil.getDeviceImageColor(mContext, false);
        mRecommendRemoteDeviceIcon.setColorFilter(colorId);
        mRecommendMyDeviceIcon.setColorFilter(colorId);
        ViewGroup.LayoutParams layoutParams = mDotsAnimation.getLayoutParams();
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layoutParams;
            // These four type codes get an 8 dp end margin after the dots and every other type
            // gets 4 dp.
            if ("00B".equals(device.getDeviceType())
                    || "00C".equals(device.getDeviceType())
                    || "011".equals(device.getDeviceType())
                    || "09C".equals(device.getDeviceType())) {
                params.setMarginEnd(UiUtil.dipToPx(mDotsAnimation.getContext(), MARGIN_EIGHT));
            } else {
                params.setMarginEnd(UiUtil.dipToPx(mDotsAnimation.getContext(), MARGIN_FOUR));
            }

            // Only pad mode sets a start margin; otherwise the start margin from the layout is
            // kept.
            if (UiUtil.isPadMode()) {
                params.setMarginStart(UiUtil.dipToPx(mDotsAnimation.getContext(), MARGIN_EIGHT));
            }

            // Assigned back so the new margins take effect on the next layout.
            mDotsAnimation.setLayoutParams(params);
        }


    }

    /**
     * set mask id
     *
     * @param maskDeviceId maskDeviceId
     */
    public void setMaskDeviceId(String maskDeviceId) {
        mMaskDeviceId = maskDeviceId;
    }

    /**
     * set device background state
     *
     * @param state   state
     * @param context context
     */
    public void setRecommendDeviceBackgroundByState(ContinuityState state, Context context) {
        if (!mIsInitialized.get()) {
            return;
        }
        // The accessibility announcement is made for every state, before any of the branches
        // below.
        FaAccessibilityUtil.populateAnnounceByContinuityState(state);
        if (state == ContinuityState.CONTINUING) {
            // CONTINUING drops the bubble background and shadow and shows the blue icon, which the
            // animator below fades in from 0 to 1 over 200 * 5 / 2 = 500 ms.
            mContinueLayout.setBackground(null);
            setBubbleShadowOff();
            mRecommendDeviceBackground.setImageResource(R.drawable.ic_icon_blue_48);
            mRecommendDeviceBackground.setVisibility(View.VISIBLE);
            mRecommendDeviceBackground.setAlpha(IMAGE_NO_ALPHA);
            // 蓝色背景淡入
            ValueAnimator continuingAnimator = getAnimator(THREE_DOTS_DELAY_TIME * 5 / 2);
            // Uses the interpolated fraction, so the fade follows the same curve as the collapse.
            continuingAnimator.addUpdateListener(booleanAnimator -> updateBackgroundAlpha(booleanAnimator));
            mRecommendDeviceConfirm.setVisibility(View.VISIBLE);
            Drawable b = mRecommendDeviceConfirm.getBackground();
            if (b instanceof AnimationDrawable) {
                mTickDrawable = (AnimationDrawable) b;
            }

            // With no frame animation on the confirm view and none cached, this returns before the
            // fade starts, leaving the blue icon at full alpha.
            if (mTickDrawable == null) {
                HwLog.error(TAG, "mTickDrawable is null,should never be here");
                return;
            }
            continuingAnimator.start();
            mTickDrawable.start();
        } else if (state == ContinuityState.CONNECT_FAILED
                || state == ContinuityState.CONNECTING
                || state == ContinuityState.INTERRUPTING) {
            // The three states below first hide the background and the tick.
            mRecommendDeviceBackground.setVisibility(View.INVISIBLE);
            mRecommendDeviceConfirm.setVisibility(View.INVISIBLE);

            switch (state) {
                case CONNECTING:
                case INTERRUPTING:
                    // The white icon is loaded at 0.85 alpha while still invisible;
                    // startedConnecting or the end of the collapse later makes it visible.
                    mRecommendDeviceBackground.setImageResource(R.drawable.ic_icon_white_48);
                    mRecommendDeviceBackground.setAlpha(0.85f);
                    break;
                case CONNECT_FAILED:
                    // connect failed animation
                    mContinueLayout.setVisibility(View.VISIBLE);
                    mDoubleCircleRotation.setVisibility(View.INVISIBLE);
                    break;
                default:
                    break;
            }
        } else {
            // Any other state leaves the views unchanged.
            HwLog.info(TAG, "skipped set recommend device background by state: " + state);
        }
    }

    /**
     * set dialog text
     *
     * @param text text
     */
    public void setRecommendText(String text) {
        if (!mIsInitialized.get()) {
            return;
        }
        // Same guard as the resource-id overload below.
        mRecommendDeviceStatusText.setText(text);
    }

    /**
     * set text feature
     *
     * @param state   state
     * @param context context
     */
    public void setRecommendTextFeatureByState(ContinuityState state, Context context) {
        if (!mIsInitialized.get()) {
            return;
        }
        // The medium font is applied for every state; only the text colour depends on the state.
        String platFormString = ResLoaderUtil.getString(context,
                EMUI_TEXT_FONT_FAMILY_MEDIUM);
        mRecommendDeviceStatusText.setTypeface(Typeface.create(platFormString,
                Typeface.NORMAL));
        // Only failure and error states turn the text red; other states keep whatever colour was
        // set before.
        if (state == ContinuityState.CONNECT_FAILED || state == ContinuityState.ERROR) {
            mRecommendDeviceStatusText.setTextColor(context.getColor(R.color.error_color));
        } else {
            HwLog.info(TAG, "skipped set recommend layout text feature by state: " + state);
        }
    }

    /**
     * start touch connect anim
     *
     * @param curState curState
     */
    public void startConnectAnimator(ContinuityState curState) {
        if (!mIsInitialized.get()) {
            HwLog.warn(TAG, mMaskDeviceId + " startConnectAnimator, not initialized");
            return;
        }
        // A visible, running loop means the bubble is already collapsed, so a repeated call does
        // not restart the collapse.
        if (isLottieAnimatorRunning(mConnectAnimation)) {
            HwLog.debug(TAG, mMaskDeviceId + " connect animator is running");
            return;
        }

        HwLog.info(TAG, "startConnectAnimator curState:", curState);
        // Shown here but drawn at alpha 0 until the update listener raises its alpha with the
        // progress.
        mDoubleCircleRotation.setVisibility(View.VISIBLE);
        // Kept hidden until onAnimationEnd reaches progress 1 and starts the loop.
        mConnectAnimation.setVisibility(View.INVISIBLE);
        // Starts the forward run from progress 0.
        mContinueLayoutAnimator.start();
        mDotsAnimation.startTiltAnimation();
    }


    /**
     * show connecting state
     */
    public void startedConnecting() {
        // Puts the views into the same collapsed state as the end of the forward run, without
        // running the animator and without the initialisation guard.
        mContinueLayout.setVisibility(View.INVISIBLE);
        mRecommendDeviceBackground.setVisibility(View.VISIBLE);
        mDoubleCircleRotation.setVisibility(View.GONE);
        startLottieAnimator(mConnectAnimation);
    }

    /**
     * stop connect anim
     *
     * @param curState curState
     */
    public void stopConnectAnimator(final ContinuityState curState) {
        if (!mIsInitialized.get()) {
            HwLog.warn(TAG, mMaskDeviceId + " stopConnectAnimator, not initialized");
            return;
        }

        HwLog.debug(TAG, mMaskDeviceId + " stopConnectAnimator " + curState);
        // The loop is cancelled and hidden in both branches below.
        cancelLottieAnimator(mConnectAnimation);
        mDoubleCircleRotation.setVisibility(View.GONE);
        if (curState == ContinuityState.CONTINUING) {
            if (mContinueLayoutAnimator != null && mContinueLayoutAnimator.isRunning()) {
                // Jumps to the end of the collapse, so onAnimationEnd runs now and hands off to
                // the Lottie loop.
                mContinueLayoutAnimator.setCurrentFraction(1.0f);
            }
        } else {
            // Any state other than CONTINUING expands the bubble back with a reverse run.
            HwLog.info(TAG, " reverse animation,new state is " + curState);
            //需要重新计算下宽度
            calculateReverseWidth();
            if (mContinueLayoutAnimator != null) {
                // A collapse still in progress is paused and moved to fraction 0 before reverse()
                // is called.
                if (mContinueLayoutAnimator.isRunning()) {
                    mContinueLayoutAnimator.pause();
                    mContinueLayoutAnimator.setCurrentFraction(0.0f);
                }
                // On a finished forward run this plays from 1 back to 0, restoring the bubble at
                // the width from calculateReverseWidth; onAnimationEnd then returns early because
                // the value is below 1.
                mContinueLayoutAnimator.reverse();
            }
            // 延时
            mHandler.postDelayed(() -> reverseDotsTiltAnimation(), THREE_DOTS_DELAY_TIME);
        }
    }

    private void measureContinueLayout(View view) {
        // For example, a laid-out width of 600 px with a cap of 500 and a final circle of 168 px
        // (56 dp at density 3) gives a start width of 500 and a shrink of 332.
        int mInitContinueLayoutWidthTemp = mContinueLayout.getWidth();
        mInitContinueLayoutWidth = Math.min(mMaxContinueLayoutWidth, mInitContinueLayoutWidthTemp);
        int mInitConnectLayoutWidthTemp = mDoubleCircleRotation.getWidth();
        mInitConnectLayoutWidth = mInitConnectLayoutWidthTemp;
        mContinueWidthSize = mInitContinueLayoutWidth - mFinalCircleSizePx;
        mConnectWidthSize = mInitConnectLayoutWidth - mFinalCircleSizePx;
        mInitContinueLayoutHeight = mContinueLayout.getHeight();
        mContinueHeightSize = mInitContinueLayoutHeight - mFinalCircleSizePx;
        mMyDeviceIconWidth = mRecommendMyDeviceIcon.getWidth();
        mMyDeviceIconHeight = mRecommendMyDeviceIcon.getHeight();
        mRemoteDeviceIconWidth = mRecommendRemoteDeviceIcon.getWidth();
        mRemoteDeviceIconHeight = mRecommendRemoteDeviceIcon.getHeight();
        // The icon moves down by half its own height by the end of the collapse.
        mDeviceOffsetY = mRecommendMyDeviceIcon.getHeight() / 2.0f;
        mDeviceOffsetX = ScreenUtil.convertDipToPx(view.getContext(), MARGIN_EIGHT);
    }

    private void onContinueAnimatorUpdate(ValueAnimator animator) {
        // The interpolated value runs from 0 to 1; every view is driven by the same progress, so
        // they stay in step.
        float progress = (Float) animator.getAnimatedValue();
        updateContinueLayout(progress);
        updateMyDeviceIcon(progress);
        updateRemoteDeviceIcon(progress);
        updateDeviceStatus(progress);
        updateDoubleCircle(progress);
        updateDots(progress);
    }

    private void calculateReverseWidth() {
        String text = mRecommendDeviceStatusText.getText().toString();
        // At density 3, text 300 px wide gives 300 + 48 * 3 = 444 px.
        float deviceTextWidth = mRecommendDeviceStatusText.getPaint().measureText(text)
                + ScreenUtil.convertDipToPx(mContext, INIT_RECOMMEND_TEXT_PADDING);
        HwLog.info(TAG, "text->" + text + ",textLength->" + deviceTextWidth + "," + mRecommendDeviceStatusText.getMaxWidth() + "," + mRecommendDeviceStatusText.getMinWidth());
        // 132 dp at density 3 is 396 px; both widths are clamped to the text view's min and max
        // width, and the larger is used, 444 in the example.
        float deviceWidth = ScreenUtil.convertDipToPx(mContext, INIT_DEVICE_WIDTH);
        if (deviceTextWidth > mRecommendDeviceStatusText.getMaxWidth()) {
            deviceTextWidth = mRecommendDeviceStatusText.getMaxWidth();
        } else if (deviceTextWidth < mRecommendDeviceStatusText.getMinWidth()) {
            deviceTextWidth = mRecommendDeviceStatusText.getMinWidth();
        }
        if (deviceWidth > mRecommendDeviceStatusText.getMaxWidth()) {
            deviceWidth = mRecommendDeviceStatusText.getMaxWidth();
        } else if (deviceWidth < mRecommendDeviceStatusText.getMinWidth()) {
            deviceWidth = mRecommendDeviceStatusText.getMinWidth();
        }
        float targetSize = Math.max(deviceTextWidth, deviceWidth);
        // The shrink amount is recomputed as well, so the reverse run interpolates from the new
        // width; the height values stay as measured.
        mInitContinueLayoutWidth = (int) (targetSize);
        mContinueWidthSize = mInitContinueLayoutWidth - mFinalCircleSizePx;

    }


    /**
     * cancel lottie animator and record progress
     *
     * @param connectAnimation the connectAnimation ui
     */
    private float cancelLottieAnimator(LottieAnimationView connectAnimation) {
        // Returns 0 for a null view; otherwise the progress at the moment of cancelling is
        // returned after the view is hidden.
        if (connectAnimation == null) {
            HwLog.warn(TAG, mMaskDeviceId + " cancelLottieAnimator view is null");
            return 0.0f;
        }
        connectAnimation.cancelAnimation();
        connectAnimation.setVisibility(View.INVISIBLE);
        HwLog.debug(TAG, mMaskDeviceId + " cancelLottieAnimator");
        return connectAnimation.getProgress();
    }

    private void updateBackgroundAlpha(ValueAnimator booleanAnimator) {
        // The animated fraction already has the interpolator applied.
        float alpha = booleanAnimator.getAnimatedFraction();
        mRecommendDeviceBackground.setAlpha(alpha);
    }

    private void reverseDotsTiltAnimation() {
        mDotsAnimation.reverseTiltAnimation();
    }

    private ValueAnimator getAnimator(long time) {
        // Each call builds a new one-shot 0-to-1 animator with the shared interpolator.
        ValueAnimator repositionAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(time);
        repositionAnimator.setInterpolator(mFrictionCurveInterpolator);
        repositionAnimator.setRepeatCount(0);
        return repositionAnimator;
    }

    private int getDeviceResId(Device device) {
        // Some icons are looked up by name through DeviceSetIconUtil, others are bundled
        // drawables; any type not listed falls back to the pad icon.
        final Context context = AppContextUtil.getContext();
        int res;
        switch (device.getDeviceType()) {
            case "06D":
                res = DeviceSetIconUtil.getResIdFormRom(context, "ic_device_watch_filled");
                break;
            case "09C":
                res = DeviceSetIconUtil.getResIdFormRom(context, "ic_device_smartscreen_filled");
                break;
            case "00B":
            case "00C":
                res = DeviceSetIconUtil.getResIdFormRom(context, "ic_device_matebook_filled");
                break;
            case "00E":
                res = R.drawable.ic_public_devices_phone_filled;
                break;
            case "00A":
                // This type code picks one of several speaker icons from the stereo mode and
                // product id.
                res = getSpeakerDrawable(device.getStereoMode(),
                        device.getProductId());
                break;
            case "A02":
                res = R.drawable.ic_device_monitor_filled;
                break;
            case "A0F":
                res = R.drawable.ic_device_smartbook_filled;
                break;
            case "083":
                res = DeviceSetIconUtil.getResIdFormRom(context, "ic_public_car_filled");
                break;
            default:
                res = DeviceSetIconUtil.getResIdFormRom(context, "ic_device_pad_filled");
                break;
        }
        return res;
    }

    /**
     * getSpeakerDrawable
     *
     * @param stereoMode   stereoMode
     * @param deviceSubId deviceSubId
     * @return id
     */
    private static int getSpeakerDrawable(String stereoMode, String deviceSubId) {
        // A null, empty or "0" stereo mode counts as a single speaker; any other value selects the
        // group icon.
        boolean defaultSingle =
                TextUtils.isEmpty(stereoMode) || "0"
                        .equals(stereoMode);
        // Two product id checks pick their own icon pairs; any other id uses the generic speaker
        // icons.
        if (SpeakerProductId.isSklkSpeaker(deviceSubId)) {
            return defaultSingle
                    ? R.drawable.ic_icon_collaboration_sklk_single
                    : R.drawable.ic_icon_collaboration_sklk_group;
        } else if (SpeakerProductId.isGgrtSpeaker(deviceSubId)) {
            return defaultSingle
                    ? R.drawable.ic_icon_collaboration_egrt_single
                    : R.drawable.ic_icon_collaboration_egrt_group;
        }
        return defaultSingle
                ? R.drawable.ic_device_soundx_filled
                : R.drawable.ic_device_soundx_group_filled;
    }


    private boolean initAnimatorViews(View view) {
        if (view == null) {
            HwLog.warn(TAG, "the input view is null");
            return false;
        }
        // Returns true even when lookups return null; buildAnimators checks the results afterwards
        // with isViewInitialized.
        mContext = view.getContext();
        mContinueLayout = view.findViewById(R.id.recommend_devices_layout);
        mConnectAnimation = view.findViewById(R.id.recommend_device_connect_loop);
        mDoubleCircleRotation = view.findViewById(R.id.recommend_double_circle);
        mRecommendMyDeviceIcon = view.findViewById(R.id.recommend_device_icon_inner);
        mRecommendRemoteDeviceIcon = view.findViewById(R.id.recommend_device_icon_outer);
        mRecommendDeviceStatusText = view.findViewById(R.id.recommend_layout_text);
        mDotsAnimation = view.findViewById(R.id.recommend_dots_icon);
        mRecommendDeviceBackground = view.findViewById(R.id.recommend_device_background);
        mRecommendDeviceConfirm = view.findViewById(R.id.recommend_device_confirm);
        return true;
    }

    private void initContinueLayoutAnimator() {
        // The null check means a second call adds no duplicate listeners.
        if (mContinueLayoutAnimator == null) {
            mContinueLayoutAnimator = getAnimator(CONTINUE_ANIMATOR_DURATION_TIME);
            mContinueLayoutAnimator.addUpdateListener(
                    animator -> this.onContinueAnimatorUpdate(animator));
            //动画结束时需要对不需要显示的view做处理
            mContinueLayoutAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Only a forward run that reaches the collapsed circle hands off to the Lottie
                    // loop; a reverse() run ends at 0 and skips it.
                    if ((Float) ((ValueAnimator) animation).getAnimatedValue() < 1f) {
                        return;
                    }
                    // Reached only at progress 1: the collapsed bubble is swapped for the
                    // background icon and the Lottie loop.
                    mContinueLayout.setVisibility(View.INVISIBLE);
                    mRecommendDeviceBackground.setVisibility(View.VISIBLE);
                    mDoubleCircleRotation.setVisibility(View.GONE);
                    startLottieAnimator(mConnectAnimation);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
        }
    }

    private void initLottieAnimators() {
        HwLog.info(TAG, "start initLottieAnimators");
        UiUtil.setLottieAnimationViewJsonFile(mConnectAnimation,
                START_CONTINUE_LOOP_JSON_FILE_NAME);
        HwLog.info(TAG, "set lottieAnimators,name is " + START_CONTINUE_LOOP_JSON_FILE_NAME);
        // Loops until cancelLottieAnimator stops it.
        mConnectAnimation.setRepeatCount(ObjectAnimator.INFINITE);
        // system icon color attribute id
        UiUtil.fillAnimationColorByAttrId(AppContextUtil.getContext(),
                mConnectAnimation, 33620227);
    }

    private boolean isLottieAnimatorRunning(LottieAnimationView lottieAnimator) {
        // Visibility is part of the test because cancelLottieAnimator hides the view after
        // cancelling it.
        return lottieAnimator != null
                && lottieAnimator.isAnimating()
                && lottieAnimator.getVisibility() == View.VISIBLE;
    }

    private boolean isViewInitialized() {
        // mContinueLayout, mDoubleCircleRotation and mDotsAnimation are not part of this check.
        return mConnectAnimation != null
                && mRecommendMyDeviceIcon != null
                && mRecommendRemoteDeviceIcon != null
                && mRecommendDeviceStatusText != null
                && mRecommendDeviceBackground != null
                && mRecommendDeviceConfirm != null;
    }

    private void setBubbleBackground(float radius) {
        if (mContinueLayout == null) {
            return;
        }
        // Rounded rectangle filled with mCircleColor at alpha 216 and a zero-width stroke; a
        // radius of half the shorter side gives a pill, or a circle once width equals height.
        mContinueLayout.setBackground(
                UiUtil.createRectangleDrawable(mCircleColor, ALPHA, mCircleColor, 0,
                        radius));
    }

    private void setBubbleShadowOff() {
        if (mContinueLayout == null) {
            return;
        }
        HwLog.info(TAG, "setBubbleShadowOff");
        // Called when CONTINUING removes the bubble background.
        ViewEx.setShadowStyle(mContinueLayout, Color.WHITE,
                1, 1);
    }

    private void startLottieAnimator(LottieAnimationView lottieAnimator) {
        if (lottieAnimator == null) {
            HwLog.warn(TAG, mMaskDeviceId + " startLottieAnimator view is null");
            return;
        }

        lottieAnimator.setVisibility(View.VISIBLE);
        // resumeAnimation continues from the current progress rather than starting from frame 0.
        lottieAnimator.resumeAnimation();
    }

    private void updateContinueLayout(float progress) {
        if (mContinueLayout == null) {
            HwLog.error(TAG, " mContinueLayout is null");
            return;
        }
        // With a start size of 500 x 240 px and a final size of 168 px, progress 0.5 gives 500 -
        // 332 * 0.5 = 334 by 240 - 72 * 0.5 = 204.
        int tempWidth = (int) (mInitContinueLayoutWidth - mContinueWidthSize * progress);
        int tempHeight = (int) (mInitContinueLayoutHeight - mContinueHeightSize * progress);
        ViewGroup.LayoutParams layoutParams = mContinueLayout.getLayoutParams();

        layoutParams.height = tempHeight;
        layoutParams.width = tempWidth;
        mContinueLayout.setLayoutParams(layoutParams);
        // Radius is half the shorter side, 102 px in the example above and 84 px at progress 1,
        // where the bubble becomes a 168 px circle.
        setBubbleBackground((tempWidth > tempHeight ? tempHeight : tempWidth) / HALF);
    }

    private void updateDeviceStatus(float progress) {
        if (mRecommendDeviceStatusText == null) {
            HwLog.error(TAG, " mRecommendDeviceStatusText is null");
            return;
        }
        // The text fades out as the bubble collapses and fades back in on the reverse run.
        mRecommendDeviceStatusText.setAlpha(1.0f - progress);
    }

    private void updateDots(float progress) {
        mDotsAnimation.setAlpha(1.0f - progress);
    }

    private void updateDoubleCircle(float progress) {
        if (mDoubleCircleRotation == null) {
            HwLog.error(TAG, " mConnectAnimation is null");
            return;
        }

        // Width shrinks toward the final circle size while alpha rises with the progress, the
        // opposite of the other views, which fade out.
        int tempWidth = (int) (mInitConnectLayoutWidth - mConnectWidthSize * progress);
        ViewGroup.LayoutParams layoutParams = mDoubleCircleRotation.getLayoutParams();

        layoutParams.width = tempWidth;
        mDoubleCircleRotation.setLayoutParams(layoutParams);
        mDoubleCircleRotation.setAlpha(progress);
    }

    private void updateMyDeviceIcon(float progress) {
        if (mRecommendMyDeviceIcon == null) {
            HwLog.error(TAG, " mRecommendMyDeviceIcon is null");
            return;
        }
        mRecommendMyDeviceIcon.setAlpha(1.0f - progress);
        ViewGroup.LayoutParams layoutParams = mRecommendMyDeviceIcon.getLayoutParams();
        // The icon scales down to 0 by progress 1 while moving right by 8 dp and down by half its
        // height.
        layoutParams.width = (int) (mMyDeviceIconWidth * (1.0f - progress));
        layoutParams.height = (int) (mMyDeviceIconHeight * (1.0f - progress));
        mRecommendMyDeviceIcon.setLayoutParams(layoutParams);

        mRecommendMyDeviceIcon.setTranslationX(mDeviceOffsetX * progress);
        mRecommendMyDeviceIcon.setTranslationY(mDeviceOffsetY * progress);
    }

    private void updateRemoteDeviceIcon(float progress) {
        if (mRecommendRemoteDeviceIcon == null) {
            HwLog.error(TAG, " mRecommendRemoteDeviceIcon is null");
            return;
        }
        mRecommendRemoteDeviceIcon.setAlpha(1.0f - progress);
        ViewGroup.LayoutParams layoutParams = mRecommendRemoteDeviceIcon.getLayoutParams();
        layoutParams.width = (int) (mRemoteDeviceIconWidth * (1.0f - progress));
        layoutParams.height = (int) (mRemoteDeviceIconHeight * (1.0f - progress));
        mRecommendRemoteDeviceIcon.setLayoutParams(layoutParams);

        // Mirrors this device's icon: the same scale and downward move, but shifted left.
        mRecommendRemoteDeviceIcon.setTranslationX(-mDeviceOffsetX * progress);
        mRecommendRemoteDeviceIcon.setTranslationY(mDeviceOffsetY * progress);
    }

    public void setRecommendText(int id) {
        if (!mIsInitialized.get()) {
            return;
        }
        // Resource-id overload of setRecommendText with the same initialisation guard.
        mRecommendDeviceStatusText.setText(id);
    }
}
