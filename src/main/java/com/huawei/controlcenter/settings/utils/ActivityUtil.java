/*
 * Starts other apps' screens and holds the package, class and URI constants for those targets.
 * startActivity sends an explicit intent to a package and class pair, then applies a transition.
 * startActivityByUri sends an ACTION_VIEW intent for a URI, optionally limited to one package.
 * Both log and swallow ActivityNotFoundException and SecurityException, so callers get no failure
 * signal.
 */
package com.huawei.controlcenter.settings.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.huawei.controlcenter.base.animation.HwAnimationReflection;
import com.huawei.controlcenter.util.HwLog;

import java.util.Map;

/**
 * 跳转Activity util
 *
 */
public final class ActivityUtil {
    private static final String TAG = "ST:ActivityUtil";
    /**
     * HiAI包名
     */
    public static final String HIAI_PACKAGE_NAME = "com.huawei.hiai";
    /**
     * HiAI设置界面
     */
    public static final String HIAI_ACTIVITY_NAME = "com.huawei.hiai.settings.SettingActivity";
    /**
     * 助手包名
     */
    public static final String ASSISTANT_PACKAGE_NAME = "com.huawei.pcassistant";
    /**
     * 助手设置界面
     */
    public static final String ASSISTANT_ACTIVITY_NAME = "com.huawei.pcassistant.contentshare."
            + "intelligentlife.IntelligentLifeActivity";
    /**
     * 运动健康跳转uri
     */
    public static final String SPORT_HEALTH_URI = "huaweischeme://healthapp/home/main";
    /**
     * 智能家居包名
     */
    public static final String SMART_HOME_PKG_NAME = "com.huawei.smarthome";
    /**
     * 智能家居详情跳转uri
     */
    public static final String SMART_HOME_DETAIL_URI =
            "hilink://smarthome.huawei.com?action=device&devType=%s&devId=%s&para=transfer_device_info_flag";

    /**
     * Package, action string and activity class of one target screen, in the three-part form that
     * startActivity takes.
     */
    public static final String DMSDP_PACKAGE_NAME = "com.huawei.dmsdp";

    public static final String DMSDP_ACTION = "com.huawei.dmsdp.action.DMSDP_SENSITIVE_SWITCH";

    public static final String DMSDP_ACTIVITY_NAME = "com.huawei.dmsdpdevice.view.DMSDPSensitiveResourceSwitch";

    private ActivityUtil() {
    }

    /**
     * 跳转activity
     *
     * @param context      启动Activity的上下文
     * @param action       action
     * @param pkg          包名
     * @param activityName activity活动的类名
     * @param extras       intent携带值
     */
    public static void startActivity(Context context, String action, String pkg, String activityName,
                                     Map<String, String> extras) {
        // The null-context case only logs; nothing is launched.
        if (context == null) {
            HwLog.error(TAG, "context null");
            return;
        }
        Intent intent = new Intent();
        // The action is optional. Without it, only the component set below picks the target.
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }
        // Package and class are both required, since the target is an explicit ComponentName.
        if (TextUtils.isEmpty(pkg)) {
            HwLog.error(TAG, "packageName null");
            return;
        }
        if (TextUtils.isEmpty(activityName)) {
            HwLog.error(TAG, "activity null");
            return;
        }
        if (extras != null) {
            // Each entry becomes a String extra. With the same key twice in a map that is not
            // possible, so each key appears once.
            extras.forEach(intent::putExtra);
        }

        if (!(context instanceof Activity) && (context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.P)) {
            // targetSdk大于等于28时，调用方非Activity需添加FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        intent.setComponent(new ComponentName(pkg, activityName));
        try {
            context.startActivity(intent);
            // The transition override runs only after startActivity returned without throwing.
            HwAnimationReflection hwAnimation = new HwAnimationReflection(context);
            hwAnimation.overrideTransition(1);
        } catch (ActivityNotFoundException e) {
            HwLog.error(TAG, "activity not found exception");
        } catch (SecurityException e) {
            HwLog.error(TAG, "activity security exception");
        }
    }

    /**
     * 通过uri跳转
     *
     * @param context 启动Activity的上下文
     * @param pkg     包名
     * @param uriStr  跳转Uri
     */
    public static void startActivityByUri(Context context, String pkg, String uriStr, Map<String, Object> extras) {
        // The URI is required, but pkg may be empty, in which case any app that handles the URI
        // can open it.
        if (context == null || TextUtils.isEmpty(uriStr)) {
            HwLog.error(TAG, "startActivityByUri param is null");
            return;
        }
        try {
            // Uri.parse does not validate. A string that no app can handle surfaces as
            // ActivityNotFoundException below.
            Uri uri = Uri.parse(uriStr);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(pkg)) {
                intent.setPackage(pkg);
            }
            // NEW_TASK is added whatever the context type, unlike startActivity, which adds it
            // only for non-Activity contexts.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (extras != null) {
                // Only String and Boolean values are copied. Any other type, such as Integer 3, is
                // logged and left out of the intent.
                extras.forEach((key, value) -> {
                    if (value instanceof String) {
                        intent.putExtra(key, (String) value);
                    } else if (value instanceof Boolean) {
                        intent.putExtra(key, (Boolean) value);
                    } else {
                        HwLog.info(TAG, "not support type value");
                    }
                });
            }
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            HwLog.error(TAG, "startActivityByUri activity not found exception");
        } catch (SecurityException e) {
            HwLog.error(TAG, "startActivityByUri activity security exception");
        }
    }
}
