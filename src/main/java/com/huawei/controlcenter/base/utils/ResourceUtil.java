/*
 * Looks up resources by name at runtime through Resources.getIdentifier, mostly in the
 * com.android.systemui package, so this app can reuse another package's drawables, ids and colors.
 * A failed lookup yields 0 for an id or Optional.empty() for a drawable. Bad arguments are logged
 * and return the same values, so callers cannot tell the two cases apart.
 */
package com.huawei.controlcenter.base.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.huawei.controlcenter.util.HwLog;

import java.util.Optional;

/**
 * 通过资源名称获取systemui资源ID
 *
 */
public final class ResourceUtil {
    private static final String TAG = "ResourceUtil";

    private static final String DRAWABLE = "drawable";

    private static final String ID = "id";

    private static final String COLOR = "color";

    private static final String SYSTEM_UI_PACKAGE_NAME = "com.android.systemui";

    private ResourceUtil() {
    }

    /**
     * 获取图片资源Id为name的packageName包下的Drawable
     *
     * @param context 环境上下文
     * @param name 资源Id名称
     * @param packageName 包名
     * @return Drawable 如果没有匹配的资源返回Optional.empty()
     */
    public static Optional<Drawable> getDrawable(Context context, String name, String packageName) {
        // packageName is not checked and is passed straight to getIdentifier.
        if (context == null || name == null) {
            HwLog.error(TAG, "getSystemUiDrawable param null.");
            return Optional.empty();
        }
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, DRAWABLE, packageName);
        // getIdentifier returns 0 when nothing matches, so the id > 0 guard skips loading a
        // drawable for an unknown name.
        Drawable drawable = id > 0 ? ContextCompat.getDrawable(context, id) : null;
        // Wraps a null drawable as empty rather than calling Optional.of, which would throw on
        // null.
        return drawable == null ? Optional.empty() : Optional.of(drawable);
    }

    /**
     * 根据名字获取id的value
     *
     * @param context 环境上下文
     * @param name 资源Id名称
     * @return id的value int
     */
    public static int getIdValue(Context context, String name) {
        // Only null is rejected here; an empty name goes on to the lookup.
        if (context == null || name == null) {
            HwLog.error(TAG, "getIdValue param null.");
            return 0;
        }
        Resources resources = context.getResources();
        // The id type is always looked up in the systemui package, unlike getDrawable, which takes
        // the package as a parameter.
        int id = resources.getIdentifier(name, ID, SYSTEM_UI_PACKAGE_NAME);
        HwLog.debug(TAG, "getIdValue:", id);
        return id;
    }

    /**
     * 获取systemui的颜色id
     *
     * @param context 环境上下文
     * @param name systemui的资源名称
     * @return id int
     */
    public static int getSystemUiColorId(Context context, String name) {
        // An empty name is also rejected here, unlike in getIdValue.
        if (context == null || TextUtils.isEmpty(name)) {
            HwLog.error(TAG, "getSystemUiDrawable param null.");
            return 0;
        }
        Resources resources = context.getResources();
        return resources.getIdentifier(name, COLOR, SYSTEM_UI_PACKAGE_NAME);
    }

    /**
     * 获取systemui的图片
     *
     * @param context 环境上下文
     * @param name systemui的资源名称
     * @return 图片
     */
    public static Optional<Drawable> getSystemUiDrawable(Context context, String name) {
        // Fixes the package to systemui and reuses getDrawable's null handling and id > 0 check.
        return ResourceUtil.getDrawable(context, name, SYSTEM_UI_PACKAGE_NAME);
    }
}
