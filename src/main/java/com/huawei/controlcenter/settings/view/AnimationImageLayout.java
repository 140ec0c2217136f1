/*
 * Shows a looping Lottie animation card and sizes it to the screen. The layout file depends on the
 * phone orientation and fold state, and the JSON file and image folder depend on pad or phone mode
 * and dark mode. init loads the animation, starts it, and then posts setViewSize, which uses
 * getFinalWidth to fix the view's width and derives the height from the image aspect ratio. unInit
 * cancels the animation.
 */
package com.huawei.controlcenter.settings.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.UiUtil;
import com.huawei.controlcenter.settings.view.base.BaseCardViewLayout;
import com.huawei.controlcenter.util.DisplayModeUtil;
import com.huawei.controlcenter.util.HwLog;

/**
 * 首页图片动效卡片布局类
 *
 */
public class AnimationImageLayout extends BaseCardViewLayout {
    private static final String TAG = "ST:AnimationImageLayout";

    private static final String ASSERT_BASE_FOLDER = "images/";

    private static final String ASSERT_PHONE_FOLDER = "phone/";

    private static final String ASSERT_PAD_FOLDER = "pad/";

    private static final String PHONE_IMAGE_DARK_JSON = "phone_image_animation_dark.json";

    private static final String PHONE_IMAGE_WHITE_JSON = "phone_image_animation_white.json";

    private static final String PAD_IMAGE_DARK_JSON = "pad_image_animation_dark.json";

    private static final String PAD_IMAGE_WHITE_JSON = "pad_image_animation_white.json";

    /**
     * Width-to-height divisor for the pad animation, used in setViewSize the same way as
     * PHONE_IMAGE_SCALE.
     */
    private static final float PAD_IMAGE_SCALE = 1.9212008f;

    /**
     * Width-to-height ratio of the phone images, 1440 / 750 = 1.92; setViewSize divides the width
     * by it to get the height.
     */
    private static final float PHONE_IMAGE_SCALE = 1440 / 750f;

    private static final int NUM_DOUBLE = 2;

    /**
     * Upper bound on the view width in pad mode; getFinalWidth never returns more than this.
     */
    private static final float PAD_IMAGE_WIDTH = 2048;

    private static final float PAD_IMAGE_HEIGHT = 1066;

    /**
     * Share of the phone landscape width, less the status-bar margins, that the animation takes.
     */
    private static final float LAYOUT_WEIGHT_SCALE = 0.4f;

    private static final float PHONE_IMAGE_WIDTH = 1440;

    private static final float PHONE_IMAGE_HEIGHT = 750;

    private LottieAnimationView mLottieAnimationView;

    public AnimationImageLayout(Context context) {
        super(context);
    }

    public AnimationImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimationImageLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getChildLayoutId() {
        // The landscape layout is used only on a phone in landscape that is not a fully unfolded
        // foldable; every other case gets the default layout.
        if (UiUtil.isPhoneLandMode(getContext()) && !UiUtil.isFoldingScreenFull()) {
            return R.layout.layout_setting_image_animation_land;
        }
        return R.layout.layout_setting_image_animation;
    }

    @Override
    protected void init() {
        initView();
        // initView must run first so mLottieAnimationView is set. Sizing is posted so it runs
        // after the root view has had a chance to be laid out, because before layout getWidth and
        // getHeight return 0.
        post(this::setViewSize);
        playAnimation();
    }

    @Override
    protected boolean isSupport() {
        // The card hides itself and reports unsupported when plate animation is disabled for the
        // current display mode.
        if (DisplayModeUtil.disablePlateAnimation()) {
            setVisibility(GONE);
            return false;
        }
        setVisibility(VISIBLE);
        return true;
    }

    @Override
    protected void unInit() {
        if (mLottieAnimationView != null) {
            // Stops the endless loop started in playAnimation so it doesn't keep running after the
            // card is torn down.
            mLottieAnimationView.cancelAnimation();
            HwLog.info(TAG, "cancel lottie animation");
        }
    }

    private void initView() {
        mLottieAnimationView = findViewById(R.id.lottie_animation_view);
        String fileName;
        String assertFolder;
        if (UiUtil.isPadMode()) {
            fileName = UiUtil.isDarkModeEnabled() ? PAD_IMAGE_DARK_JSON : PAD_IMAGE_WHITE_JSON;
            assertFolder = ASSERT_BASE_FOLDER + ASSERT_PAD_FOLDER;
        } else {
            fileName = UiUtil.isDarkModeEnabled() ? PHONE_IMAGE_DARK_JSON : PHONE_IMAGE_WHITE_JSON;
            assertFolder = ASSERT_BASE_FOLDER + ASSERT_PHONE_FOLDER;
        }
        HwLog.info(TAG, "initLottieAnimationView fileName : " + fileName);
        UiUtil.setLottieAnimationViewJsonFile(mLottieAnimationView, fileName);
        // The folder under assets where Lottie looks up the bitmaps that the chosen JSON refers
        // to, images/pad/ or images/phone/.
        mLottieAnimationView.setImageAssetsFolder(assertFolder);
    }

    private void playAnimation() {
        if (mLottieAnimationView != null) {
            // -1: repeat forever
            mLottieAnimationView.setRepeatCount(-1);
            // Rewinds to the first frame so each init starts the loop from the beginning.
            mLottieAnimationView.setProgress(0f);
            mLottieAnimationView.playAnimation();
            HwLog.info(TAG, "play lottie animation");
        }
    }

    /**
     * 获取视图区域的宽度
     *
     * @return 浮点数字
     */
    private float getFinalWidth() {
        View view = getRootView();
        if (view == null) {
            HwLog.warn(TAG, "getFinalWidth parent is null");
            return 0f;
        }
        // isLand affects only the phone branch below.
        boolean isLand = UiUtil.isLand(getContext());
        float resourceRatioWidth = UiUtil.isPadMode() ? PAD_IMAGE_WIDTH : PHONE_IMAGE_WIDTH;
        int parentWidth = view.getWidth();
        float width;
        // Phone, not fully unfolded: in portrait the full root width is used. In landscape the
        // width is (width − 2 × status bar) × 0.4; for example, a root width of 2400 with a status
        // bar of 100 gives 2200 × 0.4 = 880.
        if (UiUtil.isPhone() && !UiUtil.isFoldingScreenFull()) {
            int statesHeight = UiUtil.getStatusBarHeight(getContext());
            width = isLand ? (parentWidth - (statesHeight * NUM_DOUBLE)) * LAYOUT_WEIGHT_SCALE : parentWidth;
        } else {
            // Pads and unfolded foldables get the smaller of the width and half the height. Height
            // / 2 is integer division, so a 2560 × 1600 root gives min(2560, 800) = 800.
            width = Math.min(parentWidth, view.getHeight() / NUM_DOUBLE);
        }
        // Caps the result at the animation's native width, 1440 for phone and 2048 for pad.
        return Math.min(width, resourceRatioWidth);
    }

    private void setViewSize() {
        float imageScale;
        if (UiUtil.isPhone()) {
            imageScale = PHONE_IMAGE_SCALE;
        } else {
            imageScale = PAD_IMAGE_SCALE;
        }
        float finalWidth = getFinalWidth();
        // For example, on a phone with a width of 1080 the height is 1080 / 1.92 = 562.5, stored
        // as 562 after the int cast. A width of 0 from a missing root view gives a 0 × 0 view.
        float finalHeight = finalWidth / imageScale;
        if (mLottieAnimationView == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = mLottieAnimationView.getLayoutParams();
        // Sizes are applied only when the parent hands out LinearLayout params; otherwise the
        // layout's own sizes are kept.
        if (!(layoutParams instanceof LinearLayout.LayoutParams)) {
            return;
        }
        layoutParams.width = (int) finalWidth;
        layoutParams.height = (int) finalHeight;
        mLottieAnimationView.setLayoutParams(layoutParams);
    }
}
