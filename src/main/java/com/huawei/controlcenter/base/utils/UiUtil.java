/*
 * Static helpers that size text and views for large font scales and for screen orientation, read
 * device and system state (display size and density, system bars, fold and night modes,
 * accessibility services, system properties), tint icons and Lottie animations with theme colors,
 * and load Lottie JSON assets. The class holds no mutable state, so each result is worked out
 * again from the Context, Resources, settings or properties given on that call. Helpers build on
 * each other: the font adjusters end in px2sp, adjustViewSize uses isPhone, isFoldingScreenFull,
 * isLand, getStatusBarHeight and calLayoutParams, the color fillers go through getThemeColor, and
 * isAccessibilityEnabled combines AccessibilityManager with isScreenReaderActive and
 * isAccessibilitySettingsOn. Theme colors and dimensions are resolved through a
 * ContextThemeWrapper built on one fixed theme resource id.
 */
package com.huawei.controlcenter.base.utils;

import android.app.Activity;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristics;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.LottieTask;
import com.airbnb.lottie.SimpleColorFilter;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.huawei.android.fsm.HwFoldScreenManagerEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.controlcenter.HiPlayApplication;
import com.huawei.controlcenter.R;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.CommonUtil;
import com.huawei.controlcenter.util.DisplayModeUtil;
import com.huawei.controlcenter.util.HwLog;

import huawei.android.widget.HwToolbar;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;

/**
 * ui相关工具类
 */
public final class UiUtil {

    /**
     * appname最大支持字体
     */
    public static final float APP_NAME_MAX_FONT_SCALE = 2;
    /**
     * subtitle支持字体
     */
    public static final float SUB_TITLE_MAX_FONT_SCALE = 1.45f;
    /**
     * 最大支持字体
     */
    public static final float DEFAULT_MAX_FONT_SCALE = 1.75f;

    private static final String TAG = "UiUtil";

    /**
     * Font-scale threshold and cap used by adjustTitleMaxTextSize: at or above 1.3 the title is
     * sized as if the scale were exactly 1.3.
     */
    private static final float HUGE_FONT_LEVEL_SCALE = 1.3f;

    /**
     * Multiplier of 1 in setTextSizeUnchanged, so the resolved dimen pixel value is used as it is.
     */
    private static final float NORMAL_TEXT_SCALE = 1f;

    /**
     * Value TextView.getMaxLines returns when no line limit is set; getStaticLayout and
     * getTextViewLines treat it as no cap.
     */
    private static final int INVALID_INDEX = -1;

    /**
     * Added before the int cast in dipToPx and px2sp so positive results round to nearest instead
     * of down, e.g. 110.6 becomes 111 and 110.4 becomes 110.
     */
    private static final float DP_PX_SCALE = 0.5f;

    /**
     * 默认状态栏高度
     */
    private static final int DEFAULT_STATUS_BAR_HEIGHT = 48;

    /**
     * 隐藏导航栏判断的属性
     */
    private static final String NAVIGATIONBAR_IS_MIN = "navigationbar_is_min";
    /**
     * Boolean system property read by isLiteEnable; false when unset.
     */
    private static final String LITE_ENABLE = "ro.build.hw_emui_lite.enable";
    /**
     * Key of the boolean inside the Bundle returned by the provider call in
     * isControlCenterPanelExpand.
     */
    private static final String IS_CONTROL_CENTER_PANEL_EXPAND = "isControlPanelExpand";
    /**
     * Provider authority that PROVIDER_URI is built from.
     */
    private static final String SYSTEMUI_INTERACTION = "com.android.systemui.remote";
    /**
     * Method name passed to ContentResolver.call in isControlCenterPanelExpand.
     */
    private static final String GET_CONTROL_PANEL_STATE = "getControlPanelState";
    private static final int MAX_ALPHA = 255;
    /**
     * opt/b 国家版本标签，156为中国
     */
    private static final String RO_CONFIG_HW_OPTB = "ro.config.hw_optb";
    private static final String OPTB_156 = "156";
    /**
     * Fallback when the property is unset, so an unset property never matches OPTB_156 and
     * isChinaArea returns false.
     */
    private static final String OPTB_DEFAULT = "0";
    /**
     * Boolean system property read by isBrandMode; false when unset.
     */
    private static final String BRAND_CUST_MODE = "hw_sc.product.useBrandCust";
    /**
     * Build characteristics property; isPhone treats any value except DEVICE_TYPE_TABLET,
     * including a missing one, as a phone.
     */
    private static final String SYSTEM_DEVICE_TYPE_CHARACTERISTICS = "ro.build.characteristics";
    private static final String DEVICE_TYPE_TABLET = "tablet";
    /**
     * Height-to-width ratio calLayoutParams uses when the box need not be square: 600 wide gives
     * 400 high.
     */
    private static final float LAYOUT_RES_SCALE = 2f / 3f;
    /**
     * Share of the shorter available side that calLayoutParams takes as the box width.
     */
    private static final float LAYOUT_SCALE = 0.8f;
    /**
     * Share of the padded root width given to the image area in phone landscape by adjustViewSize.
     */
    private static final float LAYOUT_WEIGHT_SCALE = 0.4f;
    /**
     * Secure setting read by isHideTopArea; any value other than DISPLAY_NOTCH_STATUS_ENABLE means
     * the top area is hidden.
     */
    private static final String DISPLAY_NOTCH_STATUS = "display_notch_status";
    private static final int DISPLAY_NOTCH_STATUS_ENABLE = 0;
    /**
     * 读屏的action
     */
    private static final String SCREEN_READER_INTENT_ACTION = "android.accessibilityservice.AccessibilityService";

    /**
     * 读屏的category
     */
    private static final String SCREEN_READER_INTENT_CATEGORY = "android.accessibilityservice.category.FEEDBACK_SPOKEN";

    /**
     * 默认底部导航栏高度
     */
    private static final int DEFAULT_NAVIGATION_BAR_HEIGHT = 40;

    private static final Uri PROVIDER_URI = Uri.parse(
            "content://" + SYSTEMUI_INTERACTION);

    /**
     * Private so the class is only used through its static members.
     */
    private UiUtil() {
    }

    /**
     * 自动适应大字体场景下按钮大小
     *
     * @param appBarButton appBarButton
     * @param subTextResId textSize
     * @param scale        scale
     */
    public static void adjustButtonSize(AppCompatButton appBarButton, int subTextResId, float scale) {
        // A scale of 0 would shrink the text to nothing, so it is rejected along with a null
        // button.
        if (appBarButton == null || scale == 0) {
            return;
        }
        float curFontScale = appBarButton.getResources().getConfiguration().fontScale;
        // Only ever shrinks: when the system font scale is at or below the allowed scale the
        // button keeps whatever text size it already has.
        if (curFontScale > scale) {
            //文字尺寸根据系统字体调整
            float originTitleTxtSize = appBarButton.getResources().getDimensionPixelSize(subTextResId);
            // If the dimen is declared in sp, getDimensionPixelSize already includes the font
            // scale, so dividing by it gives the size at scale 1 and multiplying by scale caps it
            // there. Example: 48px at fontScale 2.0 with scale 1.75 gives 24, then 42px.
            float targetSizeRatio = originTitleTxtSize / curFontScale;
            // 缩放后文字尺寸
            float targetSizePx = targetSizeRatio * scale;
            // px2sp divides by scaledDensity and the SP unit multiplies by it again, so the 42px
            // survives apart from rounding to whole sp.
            appBarButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, px2sp(appBarButton.getContext(), targetSizePx));
        }
    }

    /**
     * 自动适应大字体场景下文字大小
     *
     * @param textView   textView
     * @param subTextResId 实际需要设置的 dimen id
     */
    public static void adjustTextSize(TextView textView, int subTextResId) {
        if (textView == null) {
            return;
        }
        float curFontScale = textView.getResources().getConfiguration().fontScale;
        // Same steps as the three-argument adjustTextSize with the cap fixed at
        // DEFAULT_MAX_FONT_SCALE, but the test is inclusive, so at exactly 1.75 the size is reset
        // to itself, changed only by sp rounding.
        if (curFontScale >= DEFAULT_MAX_FONT_SCALE) {
            //文字尺寸根据系统字体调整
            float originTitleTxtSize = textView.getResources().getDimensionPixelSize(subTextResId);
            // Example: a 54px dimen at fontScale 2.0 becomes 27px at scale 1, then 47.25px at
            // 1.75.
            float targetSizeRatio = originTitleTxtSize / curFontScale;
            // 缩放后文字尺寸
            float targetSizePx = targetSizeRatio * DEFAULT_MAX_FONT_SCALE;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, px2sp(textView.getContext(), targetSizePx));
        }
    }

    /**
     * 自动适应大字体场景下文字大小
     *
     * @param textView   textView
     * @param subTextResId 实际需要设置的 dimen id
     */
    public static void adjustTitleMaxTextSize(TextView textView, int subTextResId) {
        if (textView == null) {
            return;
        }
        float curFontScale = textView.getResources().getConfiguration().fontScale;
        // Inclusive threshold: at exactly 1.3 the text is set to the same size, rounded to whole
        // sp; above it, e.g. fontScale 2.0 on a 40px dimen, the size becomes 40 / 2 * 1.3 = 26px.
        if (curFontScale >= HUGE_FONT_LEVEL_SCALE) {
            //文字尺寸根据系统字体调整
            float originTitleTxtSize = textView.getResources().getDimensionPixelSize(subTextResId);
            float targetSizeRatio = originTitleTxtSize / curFontScale;
            // 缩放后文字尺寸
            float targetSizePx = targetSizeRatio * HUGE_FONT_LEVEL_SCALE;
            // 缩放后文字尺寸最大值为系统文字缩放后1.3
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, px2sp(textView.getContext(), targetSizePx));
        }
    }

    /**
     * 自动适应横屏场景下图片View的大小
     *
     * @param context            上下文
     * @param targetView         目标View
     * @param isEqualWidthHeight isEqualWidthHeight
     */
    public static void adjustViewSize(Context context, View targetView, boolean isEqualWidthHeight) {
        if (context == null || targetView == null) {
            HwLog.warn(TAG, "adjustViewSize input is error");
            return;

        }

        //默认认为该View都放在这个ContentView中
        View resourceView = targetView.findViewById(R.id.resource_view);
        // The lookup starts at targetView, so R.id.resource_view must be targetView itself or one
        // of its descendants. The root view's current size drives the result, so before the first
        // layout pass both sides are 0 and the box becomes 0 by 0.
        View rootView = targetView.getRootView();

        if (resourceView == null || rootView == null) {
            HwLog.warn(TAG, "adjustViewSize get resource error");
            return;
        }

        //获取layoutParams
        ViewGroup.LayoutParams layoutParams = resourceView.getLayoutParams();
        if (layoutParams == null) {
            HwLog.warn(TAG, "adjustViewSize getLayoutParams error");
            return;
        }

        HwLog.info(TAG,
                "root size width:" + rootView.getWidth() + " , height:" + rootView.getHeight(),
                ", isEqualWidthAndHeight:" + isEqualWidthHeight);

        //手机横屏且非折叠全屏时，图片区域宽度按根布局宽度的40%计算
        if (UiUtil.isPhone() && !UiUtil.isFoldingScreenFull() && UiUtil.isLand(context)) {
            //去掉多次padding的宽度
            int rootWidth = rootView.getWidth() - UiUtil.getStatusBarHeight(context) * 2;
            // Twice the status bar height is taken off the root width before the 40% share.
            // Example: a 2340px wide root with a 96px status bar gives 2340 - 192 = 2148, and 2148
            // * 0.4 = 859 after truncation.
            int resourceViewWidth = (int) (rootWidth * LAYOUT_WEIGHT_SCALE);
            // Landscape passes the full root height, so calLayoutParams takes the smaller of 859
            // and, e.g., 1080, giving a box width of 687.
            calLayoutParams(layoutParams, resourceViewWidth, rootView.getHeight(), isEqualWidthHeight);
            HwLog.info(TAG, "adjustImageView in right and left");
        } else {
            // Every other case (tablet, fully opened fold, portrait) sizes against the full width
            // and half the height. Example: a 1080 by 2340 root gives min(1080, 1170) * 0.8 = 864
            // wide.
            calLayoutParams(layoutParams, rootView.getWidth(), rootView.getHeight() / 2, isEqualWidthHeight);
            HwLog.info(TAG, "adjustImageView in up and down");
        }

        // The width and height were already written into this params object; setLayoutParams,
        // which requests a relayout, is only called when they are LinearLayout params.
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            resourceView.setLayoutParams(layoutParams);
            HwLog.info(TAG, "size : width = " + layoutParams.width + " , height : " + layoutParams.height);
        }

    }

    /**
     * Writes a box 80% of the smaller of width and height, either square or with height at two
     * thirds of the width. Example: 1080 and 1170, not square, gives width 864 and height 576; the
     * int casts round each value down.
     */
    private static void calLayoutParams(ViewGroup.LayoutParams layoutParams, int width, int height,
                                        boolean isEqualWidthHeight) {
        if (layoutParams == null) {
            HwLog.warn(TAG, "calLayoutParams layoutParams is null");
            return;
        }
        HwLog.info(TAG, "calLayoutParams width:" + width + " height:" + height + " " + isEqualWidthHeight);
        int w = (int) (Math.min(width, height) * LAYOUT_SCALE);
        layoutParams.width = w;
        layoutParams.height = isEqualWidthHeight ? w : (int) (w * LAYOUT_RES_SCALE);
    }

    /**
     * 创建矩形GradientDrawable
     *
     * @param color      color
     * @param alpha      alpha
     * @param strokeColor 框颜色
     * @param radius     框大小
     * @param widthPx    圆角大小
     * @return GradientDrawable
     */
    public static GradientDrawable createRectangleDrawable(int color, int alpha, int strokeColor, int radius,
                                                           float widthPx) {
        // As the code uses them, radius is passed to setStroke as the stroke width in pixels and
        // widthPx becomes the corner radius; alpha is applied to the whole drawable on top of the
        // fill color.
        GradientDrawable radiusDrawable = new GradientDrawable();
        radiusDrawable.setShape(GradientDrawable.RECTANGLE);
        radiusDrawable.setColor(color);
        radiusDrawable.setAlpha(alpha);
        radiusDrawable.setStroke(radius, strokeColor);
        radiusDrawable.setCornerRadius(widthPx);
        return radiusDrawable;
    }

    /**
     * dp转像素px
     *
     * @param dpValue dpValue
     * @param context context
     * @return pixel
     */
    public static int dipToPx(Context context, float dpValue) {
        // density is pixels per dp: 40dp at density 2.75 is 110 + 0.5 = 110.5, truncated to 110.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + DP_PX_SCALE);
    }

    /**
     * fillAnimationColor
     *
     * @param animationView LottieAnimationView
     * @param localColor    本地颜色
     */
    public static void fillAnimationColorByColorId(Context context, LottieAnimationView animationView, int localColor) {
        if (context == null || animationView == null) {
            HwLog.warn(TAG, "fillAnimationColor param null.");
            return;
        }
        // 在主题资源 33947656 下读取颜色
        Context newContext = new ContextThemeWrapper(context, 33947656);
        // localColor is a color resource id resolved through the wrapped theme, so theme-dependent
        // colors follow that theme; an unknown id makes getColor throw
        // Resources.NotFoundException, which is not caught here.
        int color = newContext.getColor(localColor);
        SimpleColorFilter solidColorFilter = new SimpleColorFilter(color);
        LottieValueCallback<ColorFilter> dynamicColorCallback = new LottieValueCallback<>(solidColorFilter);
        // The KeyPath "**" matches every layer, so the one color filter recolors the whole
        // animation.
        animationView.addValueCallback(new KeyPath("**"), LottieProperty.COLOR_FILTER, dynamicColorCallback);
    }

    /**
     * fillAnimationColor by theme color
     *
     * @param animationView LottieAnimationView
     * @param attrId        颜色属性id
     */
    public static void fillAnimationColorByAttrId(Context context, LottieAnimationView animationView, int attrId) {
        if (context == null || animationView == null) {
            HwLog.warn(TAG, "fillAnimationColor param null.");
            return;
        }
        // Unlike the color-id variant, this resolves a theme attribute; getThemeColor gives 0 when
        // the attribute does not resolve, and the filter then uses that value.
        int color = getThemeColor(context, attrId);
        SimpleColorFilter solidColorFilter = new SimpleColorFilter(color);
        LottieValueCallback<ColorFilter> dynamicColorCallback = new LottieValueCallback<>(solidColorFilter);
        animationView.addValueCallback(new KeyPath("**"), LottieProperty.COLOR_FILTER, dynamicColorCallback);
    }

    /**
     * 填充ImageView颜色
     *
     * @param context   context
     * @param imageView imageView
     * @param attrId    颜色属性id
     */
    public static void fillImageColor(Context context, ImageView imageView, int attrId) {
        // A drawable must already be set; the tint is applied to the current drawable object, so a
        // drawable set on the view later is not tinted.
        if (context == null || imageView == null || imageView.getDrawable() == null) {
            HwLog.error(TAG, "fillImageColor param null.");
            return;
        }
        int color = getThemeColor(context, attrId);
        imageView.getDrawable().setTint(color);
    }

    /**
     * 填充TextView颜色
     *
     * @param context  context
     * @param textView textView
     * @param attrId   颜色属性id
     */
    public static void fillTextViewColor(Context context, TextView textView, int attrId) {
        if (context == null || textView == null) {
            HwLog.warn(TAG, "fillTextViewColor param null.");
            return;
        }
        // An attribute that does not resolve yields color 0, which draws the text fully
        // transparent.
        int color = getThemeColor(context, attrId);
        textView.setTextColor(color);
    }

    /**
     * Converts a dimen resource to dp by dividing its unrounded pixel value by density, e.g. 48px
     * at density 3 gives 16.
     */
    private static float getDefaultDipSize(Context context, int id) {
        // 得到像素密度
        float density = context.getResources().getDisplayMetrics().density;
        HwLog.info(TAG, "getDefaultDipSize density:" + density);
        // 获取资源ID所对应的尺寸
        return context.getResources().getDimension(id) / density;
    }

    /**
     * getDefaultDisplayDensity
     *
     * @param context context
     * @return density
     */
    public static int getDefaultDisplayDensity(Context context) {
        // Works out the dpi at which the current screen area would match the initial display
        // setup: the physical diagonal in inches comes from the initial size and density reported
        // by the window manager service, and the current diagonal in pixels is divided by it. Any
        // reflection failure, a null service, or a non-positive density or diagonal returns 0.
        int density;
        try {
            Class<?> clWmshellManager = Class.forName("android.view.WindowManagerGlobal");
            Method mtGetWindowService = clWmshellManager.getMethod("getWindowManagerService");
            mtGetWindowService.setAccessible(true);
            // getWindowManagerService is static, so the receiver passed to invoke is ignored.
            Object objWms = mtGetWindowService.invoke(clWmshellManager);
            if (objWms == null) {
                HwLog.error(TAG, "getDefaultDisplayDensity error: iwm is null.");
                return 0;
            }

            Method mtGetDisplayDPI = objWms.getClass().getMethod("getInitialDisplayDensity", int.class);
            mtGetDisplayDPI.setAccessible(true);
            Object objDensity = mtGetDisplayDPI.invoke(objWms, Display.DEFAULT_DISPLAY);
            density = objDensity == null ? 0 : (Integer) objDensity;
            HwLog.debug(TAG, "getInitialDisplayDensity: " + density);
            if (density <= 0) {
                HwLog.error(TAG, "getDefaultDisplayDensity error: density <= 0");
                return 0;
            }

            Point point = new Point();
            Method mtGetRealScreenSize = objWms.getClass().getMethod("getInitialDisplaySize", int.class, Point.class);
            mtGetRealScreenSize.setAccessible(true);
            mtGetRealScreenSize.invoke(objWms, Display.DEFAULT_DISPLAY, point);
            int screenWidth = point.x;
            int screenHeight = point.y;
            // Physical diagonal in inches. Example: 1080 by 2340 at 480 dpi gives sqrt(6642000),
            // about 2577.2px, over 480, about 5.37 inches.
            double realScreenSize = Math.sqrt(screenWidth * screenWidth + screenHeight * screenHeight) / density;
            if (realScreenSize <= 0) {
                HwLog.error(TAG, "getDefaultDisplayDensity error: realScreenSize <= 0.");
                return 0;
            }

            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int screenWidthPx = displayMetrics.widthPixels;
            int statusBarHeight = getStatusBarHeight(context);
            // The status bar height is added to heightPixels before measuring the current
            // diagonal.
            int screenHeightPx = displayMetrics.heightPixels + statusBarHeight;
            double virtualScreenSize = Math.sqrt(screenWidthPx * screenWidthPx +
                    screenHeightPx * screenHeightPx) / realScreenSize;
            // Current diagonal in pixels over inches gives dots per inch, with Math.floor dropping
            // the fraction. Continuing the example, 1080 wide and 2244 + 96 = 2340 high again
            // gives about 2577.2 / 5.37, roughly 480.
            return (int) Math.floor(virtualScreenSize);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException
                | InvocationTargetException e) {
            HwLog.error(TAG, "getInitialDisplayDensity exception.ErrorMsg:", e.getMessage());
        }
        return 0;
    }

    /**
     * 获取主题属性对应的尺寸
     *
     * @param context context
     * @param id dimen id
     * @return pixel
     */
    public static int getDimension(Context context, int id) {
        // The attribute is resolved in the wrapped theme with references followed; if the theme
        // lacks it, resourceId stays 0, getDimensionPixelSize throws NotFoundException, and the
        // method returns 0.
        if (context == null) {
            HwLog.error(TAG, "context is null.");
            return 0;
        }
        try {
            Context newContext = new ContextThemeWrapper(context, 33947656);
            TypedValue typedValue = new TypedValue();
            newContext.getTheme().resolveAttribute(id, typedValue, true);
            // The pixel size is read from the original context's resources, not the wrapped
            // context's.
            return context.getResources().getDimensionPixelSize(typedValue.resourceId);
        } catch (Resources.NotFoundException e) {
            HwLog.error(TAG, "getDimension res not fount.");
            return 0;
        }
    }

    /**
     * 获取当前屏幕旋转角度
     *
     * @param context context
     * @return 角度，0，1，2，3，分别表示0，90，180，270
     */
    public static int getDisplayRotate(Context context) {
        // Returns a Surface rotation constant; a missing context or WindowManager gives 0, the
        // same value as no rotation.
        int rotation = 0;
        if (context != null) {
            WindowManager windowManager = context.getSystemService(WindowManager.class);
            if (windowManager != null) {
                rotation = windowManager.getDefaultDisplay().getRotation();
            }
        }
        return rotation;
    }

    /**
     * Returns only the extra size the font scale adds: fontScale 1.3 on 16 gives 4.8, and a scale
     * below 1 gives a negative amount.
     */
    private static float getFontScaleChangedSize(Context context, float defaultSize) {
        float fontScale = context.getResources().getConfiguration().fontScale;
        HwLog.info(TAG, "getFontScaleChangedSize:" + fontScale);
        return (fontScale - 1) * defaultSize;
    }

    /**
     * 获取底部导航栏高度
     *
     * @param context context
     * @return 底部导航栏高度
     */
    public static int getNavigationBarHeight(Context context) {
        if (context == null) {
            HwLog.error(TAG, "getNavigationBarHeight error. context is null");
            return 0;
        }

        // A nonzero NAVIGATIONBAR_IS_MIN global setting means the bar is hidden, so its height
        // counts as 0.
        if (isHideNavBar(context)) {
            HwLog.debug(TAG, "getNavigationBarHeight is hide.");
            return 0;
        }

        int resourceId;
        resourceId = context.getResources()
                .getIdentifier("navigation_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such dimen; only then is the 40dp
        // default used, e.g. 120px at density 3.
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return dipToPx(context, DEFAULT_NAVIGATION_BAR_HEIGHT);
    }

    /**
     * 获取屏幕高度
     *
     * @param context context
     * @return 屏幕高度
     */
    public static int getScreenHeight(Context context) {
        // No null check, so a null context throws here; the width is read only for the log.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels; // 屏幕宽度（像素）
        int height = displayMetrics.heightPixels; // 屏幕高度（像素）
        HwLog.debug(TAG, "screen width: ", width, " , height:", height);
        return height;
    }

    /**
     * 获取屏幕宽高
     *
     * @param context context
     * @return 宽高
     */
    public static Point getScreenSize(Context context) {
        // getRealSize reports the full display size including system bar areas; a missing context
        // or WindowManager yields a Point of 0 by 0.
        if (context == null) {
            HwLog.error(TAG, "get screen size context null");
            return new Point();
        }
        WindowManager windowManager = context.getSystemService(WindowManager.class);
        if (windowManager == null) {
            HwLog.error(TAG, "get window manger failed");
            return new Point();
        }
        Display display = windowManager.getDefaultDisplay();
        Point point = new Point();
        display.getRealSize(point);
        return point;
    }

    /**
     * 获取专属字符串产品
     *
     * @param stringResId 名称
     * @return 字符串
     */
    public static String getSpecialProductString(int stringResId) {
        // The resource is used as a format string and gets one argument, the product name chosen
        // below.
        String specialProductString = HiPlayApplication.getContext().getString(stringResId);
        // isDisplaySmartCollaboration and isDisplayDevicePlus both need
        // displayAsSmartCollaboration and differ only on displayAsDeviceAdd, so for the same flag
        // values at most one holds; when neither does, the default name is used.
        int nameResId = isDisplaySmartCollaboration()
                ? R.string.collaboration_header
                : isDisplayDevicePlus()
                        ? R.string.control_center_super_terminal_oversea
                        : R.string.control_center_super_terminal;
        return String.format(specialProductString, HiPlayApplication.getContext().getString(nameResId));
    }

    /**
     * Builds an off-screen layout from the TextView's text, paint, break strategy, spacing,
     * hyphenation and padding so its line count matches what the view would draw at the given
     * width; a maxLines of INVALID_INDEX becomes Integer.MAX_VALUE, meaning no limit.
     */
    private static StaticLayout getStaticLayout(TextView textView, int availableLayoutWidth) {
        StaticLayout.Builder builder = StaticLayout.Builder.obtain(textView.getText(), 0,
                textView.getText().length(), textView.getPaint(), availableLayoutWidth)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setBreakStrategy(textView.getBreakStrategy())
                .setTextDirection(TextDirectionHeuristics.FIRSTSTRONG_LTR)
                .setLineSpacing(textView.getLineSpacingExtra(), textView.getLineSpacingMultiplier())
                .setHyphenationFrequency(textView.getHyphenationFrequency())
                .setIncludePad(textView.getIncludeFontPadding())
                .setMaxLines(textView.getMaxLines() == INVALID_INDEX ? Integer.MAX_VALUE : textView.getMaxLines());
        // setJustificationMode exists on both classes only from API 26.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setJustificationMode(textView.getJustificationMode());
        }
        // Ellipsizing is copied only for text without a KeyListener, that is, non-editable text,
        // and truncates at the same width.
        if (textView.getEllipsize() != null && textView.getKeyListener() == null) {
            builder.setEllipsize(textView.getEllipsize()).setEllipsizedWidth(availableLayoutWidth);
        }
        return builder.build();
    }

    /**
     * 获取状态栏高度
     *
     * @param context context
     * @return statusBarHeight
     */
    public static int getStatusBarHeight(Context context) {
        // A null context gives 0; otherwise the platform dimen is used, or 48dp through
        // ScreenUtil.convertDipToPx when getIdentifier finds none.
        if (context == null) {
            return 0;
        }
        int statusBarHeight;
        int resourceId;
        resourceId = context.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        } else {
            statusBarHeight = ScreenUtil.convertDipToPx(context, DEFAULT_STATUS_BAR_HEIGHT);
        }
        return statusBarHeight;
    }

    /**
     * 获取在分享性和超端下合适的字段
     *
     * @param context           上下文
     * @param defaultStringId   默认普客id字符串
     * @param collaborationId   分享性
     * @param devicePlusId      超端
     */
    public static String getSuitableText(Context context, int defaultStringId, int collaborationId, int devicePlusId) {
        // Precedence is the collaboration string first, then the device-plus string, otherwise the
        // default; getString throws if the chosen id does not exist.
        int id = defaultStringId;
        if (isDisplaySmartCollaboration()) {
            id = collaborationId;
        } else if (isDisplayDevicePlus()) {
            id = devicePlusId;
        }
        return context.getString(id);
    }

    /**
     * 根据宽度计算TextView行数
     *
     * @param textView      TextView
     * @param viewLayoutParamsWidth layoutParams Width
     * @return 行数
     */
    public static int getTextViewLines(TextView textView, int viewLayoutParamsWidth) {
        // Text width is the given layout width minus left and right compound padding, e.g. 500 -
        // 20 - 20 = 460; Math.abs keeps it non-negative when the padding exceeds the width.
        StaticLayout staticLayout = getStaticLayout(textView, Math.abs(
                viewLayoutParamsWidth - textView.getCompoundPaddingLeft() - textView
                        .getCompoundPaddingRight()));
        // The line count is capped by maxLines when the view has one; the StaticLayout was built
        // with the same cap.
        return textView.getMaxLines() == INVALID_INDEX ? staticLayout.getLineCount()
                : Math.min(textView.getMaxLines(), staticLayout.getLineCount());
    }

    /**
     * 获取主题属性对应的颜色
     *
     * @param context context
     * @param id      attr值
     * @return 颜色值
     */
    public static int getThemeColor(Context context, int id) {
        // No null check on context. resolveAttribute follows references; an attribute missing from
        // the theme leaves resourceId 0, getColor then throws NotFoundException, and 0 is
        // returned.
        Context newContext = new ContextThemeWrapper(context, 33947656);
        TypedValue typedValue = new TypedValue();
        newContext.getTheme().resolveAttribute(id, typedValue, true);
        int color;
        try {
            color = newContext.getColor(typedValue.resourceId);
        } catch (Resources.NotFoundException e) {
            HwLog.warn(TAG, "getThemeColor res not fount.");
            color = 0;
        }
        return color;
    }

    /**
     * 判断无障碍是否开启
     *
     * @param context Context
     * @return 无障碍是否开启
     */
    public static boolean isAccessibilityEnabled(Context context) {
        if (context == null) {
            return false;
        }
        Object obj = context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (obj instanceof AccessibilityManager) {
            AccessibilityManager accessibilityManager = (AccessibilityManager) obj;
            boolean isEnableAccessibility = accessibilityManager.isEnabled();
            // True only when accessibility is on and, in addition, a spoken-feedback service is
            // enabled; other accessibility services on their own do not count.
            boolean isScreenReaderActive = isScreenReaderActive(context);
            return isEnableAccessibility && isScreenReaderActive;
        }
        return false;
    }

    /**
     * 关闭读屏 但是还会开启触摸浏览
     *
     * @param context Context
     * @return 是否
     */
    public static boolean isAccessibilityReadEnabled(Context context) {
        if (context == null) {
            return false;
        }
        Object obj = context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (obj instanceof AccessibilityManager) {
            AccessibilityManager accessibilityManager = (AccessibilityManager) obj;
            // Reports touch exploration only, without the screen-reader check that
            // isAccessibilityEnabled makes.
            return accessibilityManager.isTouchExplorationEnabled();
        }
        return false;
    }

    /**
     * 无障碍服务
     *
     * @param context 上下文
     * @param service 服务名
     * @return 是否
     */
    private static boolean isAccessibilitySettingsOn(Context context, String service) {
        // ENABLED_ACCESSIBILITY_SERVICES holds colon-separated component names; each entry is
        // compared case-insensitively with the package/class string. A null setting gives false.
        TextUtils.SimpleStringSplitter simpleStringSplitter = new TextUtils.SimpleStringSplitter(':');
        String settingValue = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (settingValue != null) {
            simpleStringSplitter.setString(settingValue);
            while (simpleStringSplitter.hasNext()) {
                String componentName = simpleStringSplitter.next();
                if (componentName.equalsIgnoreCase(service)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 是否品牌定制模式
     *
     * @return 是否
     */
    public static boolean isBrandMode() {
        boolean isBrandCustMode = SystemPropertiesEx.getBoolean(BRAND_CUST_MODE, false);
        HwLog.info(TAG, "isBrandMode : " + isBrandCustMode);
        return isBrandCustMode;
    }

    /**
     * 是否在中国地区
     *
     * @return 是否
     */
    public static boolean isChinaArea() {
        String optB = SystemPropertiesEx.get(RO_CONFIG_HW_OPTB, OPTB_DEFAULT);
        return OPTB_156.equals(optB);
    }

    /**
     * 控制中心面板是否展开
     *
     * @return isControlExpand
     */
    public static boolean isControlCenterPanelExpand() {
        boolean isControlExpand = false;
        try {
            // Asks the provider behind PROVIDER_URI through ContentResolver.call. A null Bundle, a
            // missing key (getBoolean defaults to false), or any exception, including
            // IllegalArgumentException for an unknown provider, all yield false.
            Bundle result = AppContextUtil.getHiPlayContext()
                    .getContentResolver().call(PROVIDER_URI, GET_CONTROL_PANEL_STATE, null, null);
            if (result != null) {
                isControlExpand = result.getBoolean(IS_CONTROL_CENTER_PANEL_EXPAND);
                HwLog.info(TAG, "isControlCenterExpand:" + isControlExpand);
            }
        } catch (IllegalArgumentException e) {
            HwLog.error(TAG, "IllegalArgumentException error");
        } catch (Exception e) {
            HwLog.error(TAG, "Exception error");
        }
        return isControlExpand;
    }

    /**
     * 判断深色模式是否打开
     *
     * @return 是否打开了深色
     */
    public static boolean isDarkModeEnabled() {
        // Reads the system night-mode setting from UiModeManager, and only MODE_NIGHT_YES counts;
        // isNightMode reads the context's current configuration instead.
        UiModeManager uiManager = AppContextUtil.getContext().getSystemService(UiModeManager.class);
        if (uiManager == null) {
            return false;
        }
        return uiManager.getNightMode() == UiModeManager.MODE_NIGHT_YES;
    }

    /**
     * 需要展示超端
     *
     * @return 是否
     */
    public static boolean isDisplayDevicePlus() {
        // Queries DisplayModeUtil afresh on each call; see isDisplaySmartCollaboration for how the
        // two flags split.
        return DisplayModeUtil.displayAsSmartCollaboration() && DisplayModeUtil.displayAsDeviceAdd();
    }

    /**
     * 是否分享性
     *
     * @return 是否
     */
    public static boolean isDisplaySmartCollaboration() {
        return DisplayModeUtil.displayAsSmartCollaboration() && !DisplayModeUtil.displayAsDeviceAdd();
    }

    /**
     * 手机是否是全屏展开模式
     *
     * @return isFoldingScreenFull
     */
    public static boolean isFoldingScreenFull() {
        // Compares the fold display mode with 1; any other mode returns false.
        return HwFoldScreenManagerEx.getDisplayMode() == 1;
    }

    /**
     * 是否隐藏导航栏
     *
     * @param context context
     * @return 是否隐藏导航栏
     */
    public static boolean isHideNavBar(Context context) {
        if (context == null) {
            HwLog.error(TAG, " context is null ");
            return false;
        }

        // A missing setting defaults to 0, so the bar counts as shown.
        return Settings.Global.getInt(context.getContentResolver(),
                NAVIGATIONBAR_IS_MIN, 0) != 0;
    }

    /**
     * 是否顶部打孔隐藏掉了
     *
     * @param context Context
     * @return 是否打开了隐藏顶部导航栏
     */
    public static boolean isHideTopArea(Context context) {
        boolean isHide = false;
        if (context == null) {
            HwLog.error(TAG, "isHideTopArea error. context is null.");
            return isHide;
        }
        int value = Settings.Secure.getInt(context.getContentResolver(),
                DISPLAY_NOTCH_STATUS, DISPLAY_NOTCH_STATUS_ENABLE);
        // An unset setting defaults to DISPLAY_NOTCH_STATUS_ENABLE; any other value counts as
        // hidden.
        isHide = value != DISPLAY_NOTCH_STATUS_ENABLE;
        HwLog.debug(TAG, "isHideTopArea display_notch_status:", value, isHide);
        return isHide;
    }

    /**
     * 是否可折叠
     *
     * @return isIsFoldAble
     */
    public static boolean isIsFoldAble() {
        // Either system property having a non-empty value counts as foldable.
        return !SystemPropertiesEx.get("ro.config.hw_fold_disp").isEmpty()
                || !SystemPropertiesEx.get("persist.sys.fold.disp.size").isEmpty();
    }

    /**
     *  是否横屏场景
     *
     * @param context context
     * @return 是否
     */
    public static boolean isLand(Context context) {
        // Orientation comes from the given context's configuration; a null context gives false.
        return context != null && context
                .getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 是否LiteEnable 更新的轻应用
     *
     * @return 是否
     */
    public static boolean isLiteEnable() {
        boolean isLiteEnable = SystemPropertiesEx.getBoolean(LITE_ENABLE, false);
        HwLog.info(TAG, "isLiteEnable : " + isLiteEnable);
        return isLiteEnable;
    }

    /**
     * 判断是否需要自适应大字体
     *
     * @param context 上下文
     * @return isNeedAdjustBigFontSize
     */
    public static boolean isNeedAdjustBigFontSize(Context context) {
        // Same inclusive threshold as adjustTextSize(TextView, int).
        return context != null && context.getResources().getConfiguration().fontScale >= DEFAULT_MAX_FONT_SCALE;
    }

    /**
     * 判断是夜间模式
     *
     * @param context context
     * @return 是否
     */
    public static boolean isNightMode(Context context) {
        // Masks the night bits out of uiMode; no null check on context.
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * 是否是Pad场景
     *
     * @return isPadMode
     */
    public static boolean isPadMode() {
        return CommonUtil.isPadMode();
    }

    /**
     * isPadModeOrFoldingScreenFull
     *
     * @return 是否
     */
    public static boolean isPadModeOrFoldingScreenFull() {
        // The fold branch needs both the foldable properties and the full display mode.
        return isPadMode() || (isIsFoldAble() && isFoldingScreenFull());
    }

    /**
     * 是否手机
     *
     * @return 是否
     */
    public static boolean isPhone() {
        return !DEVICE_TYPE_TABLET.equals(SystemPropertiesEx.get(SYSTEM_DEVICE_TYPE_CHARACTERISTICS));
    }

    /**
     * 是否手机横屏场景
     *
     * @return 是否
     */
    public static boolean isPhoneLandMode(Context context) {
        return context != null && isPhone() && isLand(context);
    }

    /**
     * 手机是否是竖屏并且打孔屏隐藏打孔区域
     *
     * @param context Context
     * @return 是否打开了隐藏顶部导航栏
     */
    public static boolean isPhoneLandNotchStatus(Context context) {
        // Requires a phone in portrait, that is, not landscape, with the top area hidden; a null
        // context makes isHideTopArea return false, so the result is false.
        return isPhone() && isHideTopArea(context) && !isLand(context);
    }

    /**
     * 手机是否是竖屏
     *
     * @param context Context
     * @return 是否
     */
    public static boolean isPhonePortraitMode(Context context) {
        return context != null && isPhone() && !isLand(context);
    }

    /**
     * 是否是rtl布局模式
     *
     * @return 是否
     */
    public static boolean isRtlLayout() {
        // Uses the default Locale, not a view's resolved layout direction, so per-view direction
        // settings are not reflected.
        boolean isRtl = TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
                == View.LAYOUT_DIRECTION_RTL;
        HwLog.debug(TAG, "rtl is ", isRtl);
        return isRtl;
    }

    /**
     * 判断读屏服务是否开启
     *
     * @param context Context
     * @return 是否开启了读屏服务
     */
    private static boolean isScreenReaderActive(Context context) {
        Intent screenReaderIntent = new Intent(SCREEN_READER_INTENT_ACTION);
        screenReaderIntent.addCategory(SCREEN_READER_INTENT_CATEGORY);
        PackageManager pm = context.getPackageManager();
        // Lists installed services declaring the spoken-feedback category; no candidates gives
        // false.
        List<ResolveInfo> screenReaders = pm.queryIntentServices(screenReaderIntent, 0);
        boolean ret = false;
        int iSize = screenReaders.size();
        if (iSize <= 0) {
            return false;
        }
        // Each candidate becomes a package/class string checked against the enabled list; all are
        // visited and the result is true if any is enabled.
        for (ResolveInfo screenReader : screenReaders) {
            String serviceId = screenReader.serviceInfo.packageName + "/" + screenReader.serviceInfo.name;
            boolean screenReaderOn = isAccessibilitySettingsOn(context, serviceId);
            ret = ret || screenReaderOn;
        }
        return ret;
    }

    /**
     * 是否展示view
     *
     * @param view View
     * @return view是否已经展示出来
     */
    public static boolean isViewShown(View view) {
        if (view == null) {
            return false;
        }
        // A view that fails isShown is not shown, whatever its alpha.
        boolean result = view.isShown();
        if (!result) {
            return false;
        }
        View target = view;
        // 逐级向上检查，任一层级透明即视为未展示
        while (!(target.getAlpha() < 0.0000001)) {
            ViewParent current = target.getParent();
            if (current == null) {
                return false;
            }
            // A parent that is not a View, such as the view root at the top of an attached
            // hierarchy, ends the walk as shown; a null parent earlier means detached, hence
            // false.
            if (!(current instanceof View)) {
                return true;
            }
            target = (View) current;
        }
        return false;
    }

    /**
     * px转sp
     *
     * @param fpxValue px
     * @param context  context
     * @return sp
     */
    public static int px2sp(Context context, float fpxValue) {
        // scaledDensity includes the user font scale, so 42px at scaledDensity 6 (density 3,
        // fontScale 2) gives 7 + 0.5, truncated to 7sp.
        final float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (fpxValue / scale + DP_PX_SCALE);
    }

    /**
     * readAccessibilityContent 触发朗读AccessibilityContent
     *
     * @param context Context
     * @param content String
     */
    public static void readAccessibilityContent(Context context, String content) {
        if (context == null || TextUtils.isEmpty(content)) {
            HwLog.error(TAG, "readAccessibilityContent context or content is null");
            return;
        }
        Object obj = context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (!(obj instanceof AccessibilityManager)) {
            HwLog.error(TAG, "readAccessibilityContent error:service type error");
            return;
        }
        AccessibilityManager accessibilityManager = (AccessibilityManager) obj;
        // The announcement is sent only while accessibility is on; the event carries the context's
        // class and package names.
        if (accessibilityManager.isEnabled()) {
            AccessibilityEvent event = AccessibilityEvent.obtain();
            event.setEventType(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            event.setClassName(context.getClass().getName());
            event.setPackageName(context.getPackageName());
            event.getText().add(content);
            accessibilityManager.sendAccessibilityEvent(event);
            // After sending, the event is recycled into the pool; an IllegalStateException from
            // recycle is only logged.
            try {
                event.recycle();
            } catch (IllegalStateException e) {
                HwLog.error(TAG, "AccessibilityEvent recycle exception");
            }
        }
    }

    /**
     * 开启无障碍服务，需要设置view的可以见状态和可以触摸状态
     *
     * @param view View
     */
    public static void setAccessibilityEnabledFocus(View view) {
        if (view == null) {
            HwLog.info(TAG, "setAccessibilityEnabledFocus context or view is null.");
            return;
        }
        // Checks through the application context and isAccessibilityEnabled, so views become
        // focusable only while a screen reader is enabled; otherwise their focus settings are left
        // as they were.
        boolean isEnableAccess = UiUtil.isAccessibilityEnabled(HiPlayApplication.getContext());
        if (isEnableAccess) {
            view.setFocusable(true);
            view.setFocusableInTouchMode(true);
        }
    }

    /**
     * 适配底部导航栏高度
     *
     * @param layoutParams layoutParams
     */
    public static void setBottomNavigation(Context context, ViewGroup.LayoutParams layoutParams, int deltaHeight) {
        // Only FrameLayout params are changed, others are skipped without a log. The margin is
        // written into the params object but not reapplied here, so it takes effect only once the
        // caller sets the params or a layout pass runs.
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            FrameLayout.LayoutParams itemLayoutParams = (FrameLayout.LayoutParams) layoutParams;
            if (context == null) {
                HwLog.error(TAG, "setBottomNavigation is context is null");
                return;
            }
            // The navigation bar height is added except on a phone in landscape. Example: a 126px
            // bar and deltaHeight 16 at density 3 gives 126 + 48 = 174px; in phone landscape or
            // with a hidden bar it is 48px.
            if (UiUtil.getNavigationBarHeight(context) > 0 && !UiUtil.isPhoneLandMode(context)) {
                itemLayoutParams.bottomMargin = UiUtil.getNavigationBarHeight(context)
                        + UiUtil.dipToPx(context, deltaHeight);
            } else {
                itemLayoutParams.bottomMargin = UiUtil.dipToPx(context, deltaHeight);
            }
        }
    }

    /**
     * 恢复屏幕密度
     *
     * @param context application context
     */
    public static void setDefaultDisplay(Context context) {
        if (context == null || context.getResources() == null) {
            HwLog.error(TAG, "setDefaultDisplay failed. context or context.getResources is null. context is null ? ",
                    context == null);
            return;
        }
        Configuration origConfig = context.getResources().getConfiguration();
        if (origConfig == null) {
            HwLog.error(TAG, "setDefaultDisplay failed. origConfig is null.");
            return;
        }

        // The densityDpi from getDefaultDisplayDensity is written into the resources'
        // configuration and applied with updateConfiguration, which changes how dp-based values of
        // that Resources object are scaled.
        origConfig.densityDpi = getDefaultDisplayDensity(context);
        HwLog.debug(TAG, "densityDpi: " + origConfig.densityDpi);
        context.getResources().updateConfiguration(origConfig, context.getResources().getDisplayMetrics());
    }

    /**
     * setLottieAnimationView
     *
     * @param lottieAnimationView LottieAnimationView
     * @param fileName            文件名字
     */
    public static void setLottieAnimationViewJsonFile(LottieAnimationView lottieAnimationView, String fileName) {
        if (lottieAnimationView == null) {
            HwLog.warn(TAG, "setLottieAnimationView param null.");
            return;
        }
        // Assets come from the plugin context, so fileName is a path inside that context's assets,
        // not the view's.
        AssetManager assetManager = AppContextUtil.getPluginContext().getAssets();
        if (assetManager == null) {
            HwLog.debug(TAG, "setLottieAnimationView assetManager null.");
            return;
        }
        try {
            // The cache key is the file name's hash code, so repeated loads of one file name share
            // one key.
            String cacheKey = String.valueOf(fileName.hashCode());
            InputStream input = assetManager.open(fileName);
            LottieTask<LottieComposition> lottieTask = LottieCompositionFactory.fromJsonInputStream(input, cacheKey);
            // setComposition is posted to the view so it runs on the view's UI thread message
            // queue.
            lottieTask.addListener(composition ->
                    lottieAnimationView.post(() -> lottieAnimationView.setComposition(composition)));
            lottieTask.addFailureListener(throwable -> HwLog.warn(TAG, "setLottieAnimationViewJsonFile failure:",
                    throwable.getMessage()));
        } catch (IOException iOException) {
            HwLog.warn(TAG, "setLottieAnimationViewJsonFile iOException.");
        }
    }

    /**
     * setLottieAnimationView
     *
     * @param lottieAnimationView LottieAnimationView
     * @param fileName            文件名字
     * @param cacheKey            缓存key
     */
    public static void setLottieAnimationViewJsonFileAutoPlay(LottieAnimationView lottieAnimationView,
                                                              String fileName,
                                                              String cacheKey) {
        if (lottieAnimationView == null) {
            HwLog.warn(TAG, "setLottieAnimationView param null.");
            return;
        }
        AssetManager assetManager = AppContextUtil.getPluginContext().getAssets();
        if (assetManager == null) {
            HwLog.debug(TAG, "setLottieAnimationView assetManager null.");
            return;
        }
        try {
            //循环播放
            lottieAnimationView.setRepeatCount(LottieDrawable.INFINITE);
            InputStream input = assetManager.open(fileName);
            // Unlike setLottieAnimationViewJsonFile, the cache key is supplied by the caller.
            LottieTask<LottieComposition> lottieTask = LottieCompositionFactory.fromJsonInputStream(input, cacheKey);
            // playAnimation runs right after setComposition in the same posted task, so playback
            // never starts before the composition is set.
            lottieTask.addListener(composition -> lottieAnimationView.post(() -> {
                lottieAnimationView.setComposition(composition);
                lottieAnimationView.playAnimation();
            }));
            lottieTask.addFailureListener(throwable -> HwLog.warn(TAG,
                    "setLottieAnimationViewJsonFileAutoPlay failure:", throwable.getMessage()));
        } catch (IOException iOException) {
            HwLog.warn(TAG, "setLottieAnimationViewJsonFileAutoPlay iOException.");
        }
    }

    /**
     * setStatusBarStatus
     *
     * @param activity activity
     * @param appBar   appBar
     */
    public static void setStatusBarStatus(Activity activity, View appBar) {
        if (activity == null || appBar == null) {
            HwLog.debug(TAG, "setFullScreen params is null");
            return;
        }
        ViewGroup.LayoutParams layoutParams = appBar.getLayoutParams();
        // The app bar is pushed down by the status bar height only when it sits in a LinearLayout;
        // setLayoutParams is called either way.
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) layoutParams;
            layoutParams1.topMargin = getStatusBarHeight(activity);
        }
        appBar.setLayoutParams(layoutParams);

        Window window = activity.getWindow();
        // Dark mode comes from the UiModeManager system setting, not the activity configuration.
        // The dark branch uses transparent bars without light-icon flags; the light branch adds
        // LIGHT_STATUS_BAR and LIGHT_NAVIGATION_BAR so bar icons are drawn dark.
        boolean isDarkModeEnabled = isDarkModeEnabled();
        if (isDarkModeEnabled) {
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
        } else {
            window.setStatusBarColor(activity.getResources().getColor(R.color.emui_color_subbg, null));
            window.setNavigationBarColor(
                    activity.getResources().getColor(R.color.emui_color_subbg, null));
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                            | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
        // These steps run after either branch and fix the final window state: translucent status
        // is added and then cleared, the navigation bar and decor background take emui_color_subbg
        // in both modes, and the status bar ends transparent.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.getDecorView().setBackgroundResource(R.color.emui_color_subbg);
        window.setNavigationBarColor(
                activity.getResources().getColor(R.color.emui_color_subbg, null));
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * 布局中设置的是什么大小，就用什么大小展示
     *
     * @param textView    需要调整的textView
     * @param textSizeId 实际需要设置的 dimen id
     */
    public static void setTextSizeUnchanged(TextView textView, int textSizeId) {
        if (textView == null) {
            HwLog.error(TAG, "setTextSizeUnchanged failed.textView is null.");
            return;
        }
        // getDimensionPixelSize rounds to whole pixels; COMPLEX_UNIT_PX adds no font scaling, so
        // only what the dimen value already holds is applied.
        float defaultSize = textView.getResources().getDimensionPixelSize(textSizeId);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, NORMAL_TEXT_SCALE * defaultSize);
    }

    /**
     * 按系统字体缩放比例设置文字大小
     *
     * @param context  context
     * @param textView textView
     * @param resId    dimen id
     */
    public static void setTextSizeWhenSystemFontScaleChanged(Context context, TextView textView, int resId) {
        if (context == null || textView == null) {
            HwLog.error(TAG, "setTextSizeWhenSystemFontScaleChanged context or textView is null.");
            return;
        }
        float textSize = getDefaultDipSize(context, resId);
        // The dp size is effectively multiplied by fontScale: 16dp at 1.3 gives 16 + 4.8 = 20.8dp,
        // which is 62.4 + 0.5 truncated to 62px at density 3. It is set in px so the system does
        // not scale it again.
        textSize += getFontScaleChangedSize(context, textSize);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dipToPx(context, textSize));
    }

    /**
     * 设置在分享性和超端下合适的标题
     *
     * @param context           上下文
     * @param view              需要设置标题的view
     * @param defaultStringId   默认普客id字符串
     * @param collaborationId   分享性
     * @param devicePlusId      超端
     */
    public static void setViewSuitableText(Context context, View view, int defaultStringId,
            int collaborationId, int devicePlusId) {
        if (view == null) {
            HwLog.info(TAG, "setSuitableTitle view is null");
            return;
        }
        // context is not null-checked here; getSuitableText calls getString on it.
        String stringId = getSuitableText(context, defaultStringId, collaborationId, devicePlusId);
        // The HwToolbar and TextView checks are independent, so a view matching both gets both
        // setters and any other view type is left untouched.
        if (view instanceof HwToolbar) {
            ((HwToolbar) view).setTitle(stringId);
        }
        if (view instanceof TextView) {
            ((TextView) view).setText(stringId);
        }
    }

    /**
     * 按最大支持倍数限制大字体场景下的文字大小
     *
     * @param textView    需要调整的textView
     * @param textSizeId 实际需要设置的 dimen id
     * @param scale         最大支持的界面适配字体倍数
     */
    public static void adjustTextSize(TextView textView, int textSizeId, float scale) {
        // A scale of 0 is rejected and the test is strict, so text changes only above scale. Same
        // arithmetic as adjustButtonSize: a 60px dimen at fontScale 2.0 with scale 1.45 becomes
        // 30, then 43.5px.
        if (textView == null || scale == 0) {
            return;
        }
        float curFontScale = textView.getResources().getConfiguration().fontScale;
        if (curFontScale > scale) {
            //文字尺寸根据系统字体调整
            float originTitleTxtSize = textView.getResources().getDimensionPixelSize(textSizeId);
            float targetSizeRatio = originTitleTxtSize / curFontScale;
            // 缩放后文字尺寸
            float targetSizePx = targetSizeRatio * scale;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, px2sp(textView.getContext(), targetSizePx));
        }
    }
}
