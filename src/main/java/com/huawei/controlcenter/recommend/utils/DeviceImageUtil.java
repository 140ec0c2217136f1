/*
 * Maps a device type code to a drawable resource, loads it through a themed context and can render
 * it into a bitmap. For speakers, the stereo mode and product id pick the exact image.
 * getDeviceImgBitmap calls getDeviceImgDrawable, which resolves the resource id through
 * getDevTypeDrawable; the speaker case is handed to getSpeakerDrawable. drawableToBitmap then
 * converts the result. An empty or unknown type yields an empty Optional and no resource lookup
 * happens.
 */
package com.huawei.controlcenter.recommend.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import com.huawei.controlcenter.HiPlayApplication;
import com.huawei.controlcenter.R;
import com.huawei.controlcenter.model.SpeakerProductId;
import com.huawei.controlcenter.util.HwLog;

import java.util.Optional;

public final class DeviceImageUtil {
    private static final String TAG = "DeviceImageUtil";
    /**
     * Sentinel that getDevTypeDrawable returns for unknown types; getDeviceImgDrawable checks for
     * it before calling getDrawable.
     */
    private static final int INVALID_RES_ID = -1;

    private DeviceImageUtil() {
    }

    /**
     * A BitmapDrawable hands back its own backing bitmap. Any other drawable is drawn onto a fresh
     * ARGB_8888 bitmap at its intrinsic size, so a drawable reporting 48 by 48 yields a 48 by 48
     * bitmap.
     */
    private static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        Bitmap bitmap = Bitmap.createBitmap(
            drawable.getIntrinsicWidth(),
            drawable.getIntrinsicHeight(),
            Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Bounds are set to the whole canvas so the drawable fills the new bitmap, whatever bounds
        // it carried before.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Only reached after getDeviceImgDrawable has rejected null or empty types, which matters
     * because a switch on a String cannot take null.
     */
    private static int getDevTypeDrawable(String devType, String stereoMode, String productId) {
        switch (devType) {
            case "00A":
                return getSpeakerDrawable(stereoMode, productId);
            case "00E":
                return R.drawable.ic_device_phone_filled_bg;
            case "A02":
                return R.drawable.ic_device_monitor_filled_bg;
            case "06D":
                return R.drawable.ic_device_watch_filled_bg;
            case "083":
                return R.drawable.ic_device_car_filled_bg;
            case "011":
                return R.drawable.ic_device_pad_filled_bg;
            case "00C":
            // Both codes share one drawable.
            case "00B":
                return R.drawable.ic_device_matebook_filled_bg;
            case "09C":
                return R.drawable.ic_device_smartscreen_filled_bg;
            default:
                HwLog.error(TAG, "invalid devType:", devType);
                return INVALID_RES_ID;
        }
    }

    /**
     * get device bitmap
     *
     * @param deviceType device type
     * @param stereoMode stereo mode
     * @param productId product id
     * @return Optional bitmap
     */
    public static Optional<Bitmap> getDeviceImgBitmap(String deviceType, String stereoMode, String productId) {
        // The bitmap step runs only when a drawable was found, so an unknown type never reaches
        // drawableToBitmap.
        Optional<Drawable> drawable = getDeviceImgDrawable(deviceType, stereoMode, productId);
        if (drawable.isPresent()) {
            return Optional.ofNullable(drawableToBitmap(drawable.get()));
        }
        return Optional.empty();
    }

    /**
     * get device drawable by device type
     *
     * @param deviceType device type
     * @param stereoMode stereo mode
     * @param productId  product id
     * @return optional drawable
     */
    public static Optional<Drawable> getDeviceImgDrawable(String deviceType, String stereoMode,
            String productId) {
        if (TextUtils.isEmpty(deviceType)) {
            HwLog.error(TAG, "getDeviceDrawable, invalid deviceType");
            return Optional.empty();
        }
        int resourceId = getDevTypeDrawable(deviceType, stereoMode, productId);
        if (resourceId == INVALID_RES_ID) {
            return Optional.empty();
        }
        // wrap with the theme resource 33947656 so themed attributes in the drawable resolve
        ContextThemeWrapper wrappedContext = new ContextThemeWrapper(
            HiPlayApplication.getContext(), 33947656);
        // ofNullable turns a null from getDrawable into an empty Optional instead of a null inside
        // it.
        return Optional.ofNullable(wrappedContext.getDrawable(resourceId));
    }

    private static int getSpeakerDrawable(String stereoMode, String productId) {
        // Mono when the mode is null, empty or "0"; any other value, for example "2", selects the
        // group variant.
        boolean isMono = TextUtils.isEmpty(stereoMode) || "0".equals(stereoMode);
        // The product checks run in order and the first match wins; a product id matching neither
        // falls back to the soundx pair.
        if (SpeakerProductId.isSklkSpeaker(productId)) {
            return isMono ? R.drawable.ic_device_sklk_bg : R.drawable.ic_device_sklk_group_bg;
        }
        if (SpeakerProductId.isGgrtSpeaker(productId)) {
            return isMono ? R.drawable.ic_device_egrt_bg : R.drawable.ic_device_egrt_group_bg;
        }
        return isMono ? R.drawable.ic_device_soundx_filled_bg : R.drawable.ic_device_soundx_group_filled_bg;
    }
}
