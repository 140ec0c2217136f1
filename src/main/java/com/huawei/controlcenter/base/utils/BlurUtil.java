/*
 * Produces blurred screen backgrounds. screenShotBitmap captures the display through a reflected
 * SurfaceControl method at one eighth of its size, and blurMaskImage runs a RenderScript Gaussian
 * blur on a mutable copy. The public getBlurBg overloads chain these two steps or blur a given
 * bitmap directly, with radius 25 by default. When capture fails, a solid gray bitmap of the
 * requested size is used instead, so callers still get a bitmap. getMaskedBackground layers a
 * plain base, the image and a mask filled with COLOR, and the remaining checks report whether blur
 * is available for this device and screen size.
 */
package com.huawei.controlcenter.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSInvalidStateException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.huawei.android.os.BuildEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.android.view.WindowManagerEx;
import com.huawei.controlcenter.HiPlayApplication;
import com.huawei.controlcenter.util.HwLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class BlurUtil {
    private static final String TAG = "BlurUtil";

    private static final int COLOR = 0x26000000;

    /**
     * Both screenshot sides are scaled by this factor before blurring; e.g. 1080 x 2340 px becomes
     * 135 x 292.
     */
    private static final float BLUR_SCALE = 1f / 8f;

    private static final int ARGB_GRAY = 0xff888888;

    /**
     * Upper radius bound for blurMaskImage, matching the largest radius ScriptIntrinsicBlur
     * accepts; radii outside RADIUS_MIN to RADIUS_MAX leave the image unblurred.
     */
    private static final int RADIUS_MAX = 25;

    private static final int RADIUS_MIN = 1;

    private static final String CLASS_SURFACE_CONTROL = "android.view.SurfaceControl";

    private static final String METHOD_SCREEN_SHOT_EXT_HW = "screenshot_ext_hw";

    /**
     * Upper bound, in dp of the longer screen side, for isSmallTablet.
     */
    private static final int DP_WIDTH_FOR_EIGHT_INCHES = 853;

    private static final String SPLIT_WIDTH_HEIGHT = "|";

    private static final int EVEN_NUMBER = 2;

    private static final String HW_MC_SYSUI_QS_BLACK_BACKGROUND = "hw_mc.sysui.qs_black_background";

    /**
     * Evaluated once at class load. isBlurFeatureEnable returns this cached value, while
     * isBlurFeatureEnabled asks the window manager on every call.
     */
    private static boolean isBlurFeatureEnable = BuildEx.VERSION.EMUI_SDK_INT >= 25
        && WindowManagerEx.getBlurFeatureEnabled();

    private BlurUtil() {
    }

    /**
     * 高斯模糊
     *
     * @param bitmap 需要进行模糊的图片
     * @return 模糊后的图片
     */
    private static Bitmap blurMaskImage(Bitmap bitmap, int radius) {
        Context context = HiPlayApplication.getContext();
        // Checked before copying, so an out-of-range radius returns the caller's own bitmap rather
        // than a copy.
        if (radius < RADIUS_MIN || radius > RADIUS_MAX) {
            Log.e(TAG, "invalid radius " + radius);
            return bitmap;
        }
        // The blur writes into this mutable ARGB_8888 copy, so the source bitmap keeps its pixels.
        Bitmap outputBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        RenderScript rsRender = RenderScript.create(context);
        if (rsRender == null) {
            Log.e(TAG, "render script is null");
            // Without a RenderScript context, the unblurred copy is returned.
            return outputBitmap;
        }
        // 用来传递数据的类
        Allocation input = Allocation.createFromBitmap(rsRender, outputBitmap, Allocation.MipmapControl.MIPMAP_NONE, 1);
        Allocation output = Allocation.createTyped(rsRender, input.getType());
        // U8_4 matches the four 8-bit channels of the ARGB_8888 copy.
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(rsRender, Element.U8_4(rsRender));
        blurScript.setRadius(radius);
        blurScript.setInput(input);
        blurScript.forEach(output);
        // Copies the blurred pixels back into outputBitmap, which is the object returned.
        output.copyTo(outputBitmap);
        // Each release is guarded separately, so one failed destroy does not skip the others.
        try {
            input.destroy();
        } catch (RSInvalidStateException e) {
            Log.e(TAG, "destroy allocation in failed");
        }
        try {
            output.destroy();
        } catch (RSInvalidStateException e) {
            Log.e(TAG, "destroy allocation out failed");
        }
        try {
            blurScript.destroy();
        } catch (RSInvalidStateException e) {
            Log.e(TAG, "destroy blur script failed");
        }
        // The RenderScript context is destroyed last, after every object created from it.
        rsRender.destroy();

        return outputBitmap;
    }

    public static Bitmap getBlurBg() {
        return getBlurBg(true);
    }

    /**
     * 获取灰色图片
     *
     * @param width  宽度
     * @param height 高度
     * @return 灰色图片
     */
    public static Bitmap getGrayBitmap(int width, int height) {
        // Filled with ARGB_GRAY and used as the fallback when a screenshot cannot be taken. Width
        // and height must be positive, because Bitmap.createBitmap rejects zero.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(ARGB_GRAY);
        return bitmap;
    }

    /**
     * 获取带有蒙层的背景图
     *
     * @param bitmap 背景图
     * @return 带有蒙层的背景图
     */
    public static Bitmap getMaskedBackground(Bitmap bitmap) {
        // The output has the input's size. All three layers are drawn onto one canvas with the
        // same full rect, so nothing is scaled.
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        Bitmap colorBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        // This opaque base shows through any transparent pixels of the input: black in dark mode,
        // white otherwise.
        colorBitmap.eraseColor(UiUtil.isDarkModeEnabled() ? Color.BLACK : Color.WHITE);
        Bitmap maskBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        maskBitmap.eraseColor(COLOR);
        Bitmap bitmapMerge = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmapMerge);
        Rect rect = new Rect(0, 0, bitmapWidth, bitmapHeight);
        canvas.drawBitmap(colorBitmap, rect, rect, null);
        canvas.drawBitmap(bitmap, rect, rect, null);
        // The mask is drawn last, so it tints the whole result, base and image alike.
        canvas.drawBitmap(maskBitmap, rect, rect, null);
        bitmapMerge.prepareToDraw();
        return bitmapMerge;
    }

    private static int getTabletWidthDp(Context context) {
        // Uses the longer side, so the result does not depend on orientation; e.g. a 1600 x 2560
        // px screen measures its 2560 px side.
        int maxScreenSize = Math.max(ScreenUtil.getScreenWidthByDisplayMetrics(context),
            ScreenUtil.getScreenHeightByDisplayMetrics(context));
        return ScreenUtil.convertPxToDip(context, maxScreenSize);
    }

    public static boolean isBlurFeatureEnable() {
        return isBlurFeatureEnable;
    }

    /**
     * 判断是否有模糊功能
     *
     * @param context 上下文
     * @return true为有模糊功能
     */
    public static boolean isBlurFeatureEnabled(Context context) {
        // Requires pad mode, a tablet above the small-tablet limit, and the window manager blur
        // flag.
        return UiUtil.isPadMode() && !isSmallTablet(context) && WindowManagerEx.getBlurFeatureEnabled();
    }

    public static boolean isNoBlurFeatureEnable() {
        // Reads the HW_MC_SYSUI_QS_BLACK_BACKGROUND system property, and gives false when it is
        // not set.
        return SystemPropertiesEx.getBoolean(HW_MC_SYSUI_QS_BLACK_BACKGROUND, false);
    }

    /**
     * 判断是否为小平板
     *
     * @param context 上下文
     * @return true为小平板
     */
    public static boolean isSmallTablet(Context context) {
        // A null context counts as not small.
        if (context == null) {
            return false;
        }
        boolean isPadMode = UiUtil.isPadMode();

        // True only in pad mode with a longer side of at most 853 dp; e.g. 800 dp is small and 900
        // dp is not.
        return isPadMode && getTabletWidthDp(context) <= DP_WIDTH_FOR_EIGHT_INCHES;
    }

    private static Bitmap screenShotBitmap(boolean isFullScreen) {
        Context context = HiPlayApplication.getContext();
        WindowManager windowManager = context.getSystemService(WindowManager.class);
        // Starts at 1x1, so the early gray fallback below has a valid size.
        int[] widthHeight = new int[] {1, 1};
        if (windowManager == null) {
            HwLog.error(TAG, "get window manger failed");
            return getGrayBitmap(widthHeight[0], widthHeight[1]);
        }
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Real metrics give the full physical display size, including system decorations.
        display.getRealMetrics(displayMetrics);
        // 防止宽高为0
        widthHeight[0] = displayMetrics.widthPixels > 0 ? displayMetrics.widthPixels : 1;
        widthHeight[1] = displayMetrics.heightPixels > 0 ? displayMetrics.heightPixels : 1;
        HwLog.debug(TAG, "get width|height: ", widthHeight[0], SPLIT_WIDTH_HEIGHT, widthHeight[1]);

        Rect rect = null;
        // In lazy mode, the capture area comes from LazyModeUtils and the output is first shrunk
        // to three quarters. E.g. a width of 1080 becomes 810, then 101 after BLUR_SCALE.
        if (LazyModeUtils.isLazyMode(context)) {
            rect = LazyModeUtils.getScreenshotRect(context);
            widthHeight[0] = (int) (widthHeight[0] * 0.75F);
            widthHeight[1] = (int) (widthHeight[1] * 0.75F);
            HwLog.info(TAG, "LazyMode w:" + widthHeight[0] + " h:" + widthHeight[1] + " rect:" + rect);
        }
        // Rect is still null when lazy mode is off or LazyModeUtils returned none. It then covers
        // the whole display, or everything but the status bar.
        if (rect == null) {
            if (isFullScreen) {
                rect = new Rect(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
            } else {
                // 截取非状态栏部分
                int statusBarHeight = UiUtil.getStatusBarHeight(context);
                // In landscape, the status bar height is cut from the left edge instead of the
                // top.
                if (UiUtil.isLand(context)) {
                    rect = new Rect(statusBarHeight, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
                } else {
                    rect = new Rect(0, statusBarHeight, displayMetrics.widthPixels, displayMetrics.heightPixels);
                }
            }
        }
        // 按模糊比例缩小截图尺寸
        widthHeight[0] = (int) (widthHeight[0] * BLUR_SCALE / EVEN_NUMBER * EVEN_NUMBER);
        widthHeight[1] = (int) (widthHeight[1] * BLUR_SCALE / EVEN_NUMBER * EVEN_NUMBER);

        Bitmap bitmap = takeScreenShot(rect, widthHeight[0], widthHeight[1], display.getRotation());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    private static Bitmap takeScreenShot(Rect rect, int screenShotWidth, int screenShotHeight, int rotation) {
        try {
            Class<?> surfaceControlCls = Class.forName(CLASS_SURFACE_CONTROL);
            // The method is looked up on SurfaceControl and called as static with the source rect,
            // output width and height, two zero ints, false and the rotation. A lookup or call
            // failure, or a non-Bitmap result, falls through to the gray bitmap below.
            Method screenShotMethodExtHw = surfaceControlCls.getDeclaredMethod(METHOD_SCREEN_SHOT_EXT_HW,
                Rect.class, int.class, int.class, int.class, int.class, boolean.class, int.class);
            Object obj = screenShotMethodExtHw.invoke(null, rect, screenShotWidth, screenShotHeight, 0, 0, false,
                rotation);
            if (obj instanceof Bitmap) {
                return (Bitmap) obj;
            } else {
                HwLog.error(TAG, "get screen shot result not bitmap");
            }
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            HwLog.error(TAG, "get screen shot interface failed");
        } catch (IllegalAccessException | InvocationTargetException ex) {
            HwLog.error(TAG, "take screen shot failed");
        }
        // Every failure path ends here, so failures yield a gray bitmap of the requested size
        // rather than null.
        return getGrayBitmap(screenShotWidth, screenShotHeight);
    }

    /**
     * 获取模糊后的截图
     *
     * @param isFullScreen true为截取整个屏幕
     * @return 模糊后的截图
     */
    public static Bitmap getBlurBg(boolean isFullScreen) {
        // Uses RADIUS_MAX, the strongest blur that blurMaskImage accepts.
        Bitmap bitmap = screenShotBitmap(isFullScreen);
        return blurMaskImage(bitmap, RADIUS_MAX);
    }

    /**
     * 获取模糊后的截图
     *
     * @param radius 模糊半径
     * @param isFullScreen true为截取整个屏幕
     * @return 模糊后的截图
     */
    public static Bitmap getBlurBg(int radius, boolean isFullScreen) {
        Bitmap bitmap = screenShotBitmap(isFullScreen);
        // A radius outside 1 to 25 leaves the screenshot unblurred.
        return blurMaskImage(bitmap, radius);
    }

    /**
     * 获取模糊后的截图
     *
     * @param bitmap 需要模糊的图
     * @param radius 模糊半径
     * @return 模糊后的截图
     */
    public static Bitmap getBlurBg(Bitmap bitmap, int radius) {
        // Blurs a copy; the given bitmap itself comes back unchanged when the radius is out of
        // range.
        return blurMaskImage(bitmap, radius);
    }
}
