/*
 * Opens a tips page for a feature ID and type, choosing among three tips apps by region, system
 * level and which app is installed. When no app applies, it shows the not-installed text in the
 * tips dialog. The public jump methods log and report the request, then hand off to one of three
 * private starters. Each starter builds an explicit intent in a new task and returns true only if
 * the activity started.
 */
package com.huawei.controlcenter.base.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.huawei.android.os.BuildEx;
import com.huawei.android.os.SystemPropertiesEx;
import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.animation.HwAnimationReflection;
import com.huawei.controlcenter.util.AppInfoUtil;
import com.huawei.controlcenter.util.HwLog;
import com.huawei.controlcenter.util.ReporterUtil;

public class TipsJumper {
    private static final String TAG = "TipsJumper";
    public static final String TIP_SUPER_CAMERA_ID = "SF-10044606_f132_a03";
    private static final String FEATURE_ADVISOR_APP = "com.huawei.tips";
    private static final String FEATURE_ADVISOR_ACTION = "com.huawei.tips.JUMP_TO_TIPS";
    private static final String JUMP_FIELD_KEY_CALLER = "caller";
    private static final String JUMP_FIELD_KEY_FEATURE_ID = "featureID";
    private static final String JUMP_FIELD_KEY_TYPE = "recommendType";
    private static final String JUMP_FIELD_KEY_BIZ_CATEGORY = "bizCategory";
    private static final String TYPE_NOTICE = "2";

    private static final String HW_EMUI_MANUAL_APP = "com.huawei.android.tips";
    private static final String HW_SOVE_MANUAL_APP = "com.huawei.tipsove";
    private static final String HW_EMUI_MANUAL_ACTION = "com.huawei.android.tips.ACTION_FEATURE_ID";
    private static final String JUMP_CN_FIELD_KEY_FEATURE_ID = "featureId";
    private static final String JUMP_FIELD_TYPE = "type";

    public static final String TIP_CAMERA_LIST_ID = "SF-10044606_f132";
    public static final String TYPE_SUPER_FIRST_CAMERA = "57";
    public static final String TYPE_SUPER_LIST_CAMERA = "58";
    public static final String TYPE_SUPER_TERMINAL_CARD = "45";
    public static final String TYPE_SUPER_TERMINAL_CARD_SUBPAGE = "46";
    public static final String TYPE_SUPER_TERMINAL_SETTING = "47";
    private static final String TIP_FEATURE_ID = "SF-10044640_f112";

    /**
     * Read once when the class loads; a missing property yields "" and so counts as outside China.
     */
    private static final boolean IS_CHINA_AREA = "CN".equalsIgnoreCase(
            SystemPropertiesEx.get("ro.product.locale.region", ""));

    private TipsJumper() {
    }

    /**
     * Shortcut that pairs the class's default feature ID with the caller's type.
     */
    public static boolean jump(Context context, String type) {
        if (context == null) {
            HwLog.error(TAG, "jump context is null");
            return false;
        }
        return jump(context, TIP_FEATURE_ID, type);
    }

    /**
     * The only shown caller, jump, passes TYPE_NOTICE and a null category; the intent carries the
     * caller package, feature ID, type and category.
     */
    private static boolean jumpTipsByFeatureAdvisor(Context context, String featureId,
                                                    String recommendType, String bizCategory) {
        Intent intent = new Intent(FEATURE_ADVISOR_ACTION)
                .setPackage(FEATURE_ADVISOR_APP)
                .putExtra(JUMP_FIELD_KEY_CALLER, context.getPackageName())
                .putExtra(JUMP_FIELD_KEY_FEATURE_ID, featureId)
                .putExtra(JUMP_FIELD_KEY_TYPE, recommendType)
                .putExtra(JUMP_FIELD_KEY_BIZ_CATEGORY, bizCategory)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Only a missing activity or a refused permission is caught; either makes the method
        // return false with no dialog, unlike a missing app, which jump handles before calling
        // here.
        try {
            context.startActivity(intent);
            new HwAnimationReflection(context).overrideTransition(1);
            return true;
        } catch (ActivityNotFoundException | SecurityException ignore) {
            Log.e(TAG, ignore.getClass().getName());
        }
        return false;
    }

    private static boolean jumpToTips(Context context, String featureId, String type) {
        Intent intent = new Intent(HW_EMUI_MANUAL_ACTION)
                .setPackage(HW_EMUI_MANUAL_APP)
                .putExtra(JUMP_FIELD_KEY_CALLER, context.getPackageName())
                .putExtra(JUMP_CN_FIELD_KEY_FEATURE_ID, featureId)
                .putExtra(JUMP_FIELD_TYPE, type)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(intent);
            new HwAnimationReflection(context).overrideTransition(1);
            return true;
        } catch (ActivityNotFoundException | SecurityException ignore) {
            HwLog.error(TAG, ignore.getClass().getName());
        }
        return false;
    }

    /**
     * Checks for its own app and shows the not-installed dialog when it is missing, so in the
     * overseas branch no other tips app is tried; its intent has no caller extra, only feature ID
     * and type.
     */
    private static boolean overseasJumpToTips(Context context, String featureId, String type) {
        if (!AppInfoUtil.isAppExist(context, HW_SOVE_MANUAL_APP)) {
            String content = context.getResources().getString(R.string.dialog_tips_not_install);
            TipsDialogManager.getInstance().showTipsDialog(context, content);
            return false;
        }
        Intent intent = new Intent(HW_EMUI_MANUAL_ACTION)
                .setPackage(HW_SOVE_MANUAL_APP)
                .putExtra(JUMP_CN_FIELD_KEY_FEATURE_ID, featureId)
                .putExtra(JUMP_FIELD_TYPE, type)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        try {
            context.startActivity(intent);
            new HwAnimationReflection(context).overrideTransition(1);
            return true;
        } catch (ActivityNotFoundException | SecurityException ignore) {
            HwLog.error(TAG, ignore.getClass().getName());
        }
        return false;
    }

    /**
     * Order: report the jump; on EMUI SDK 25 or later outside China, go the overseas route and
     * stop there; otherwise try the EMUI manual app, then the feature advisor app, and if neither
     * is installed show the not-installed dialog. E.g. a China device with only the feature
     * advisor installed gets type "2" instead of the caller's type.
     */
    public static boolean jump(Context context, String featureId, String type) {
        HwLog.info(TAG, "featureId: " + featureId + ", type:" + type);
        if (context == null) {
            HwLog.error(TAG, "jump context is null");
            return false;
        }
        // Reported before any app check, so a request that ends in the not-installed dialog is
        // still counted.
        ReporterUtil.reportJumpReadMore(featureId, type);
        if (BuildEx.VERSION.EMUI_SDK_INT >= 25
                && !IS_CHINA_AREA) {
            HwLog.info(TAG, "current area is oversea");
            return overseasJumpToTips(context, featureId, type);
        }
        if (AppInfoUtil.isAppExist(context, HW_EMUI_MANUAL_APP)) {
            return jumpToTips(context, featureId, type);
        }
        if (AppInfoUtil.isAppExist(context, FEATURE_ADVISOR_APP)) {
            return jumpTipsByFeatureAdvisor(context, featureId, TYPE_NOTICE, null);
        }
        String content = context.getResources().getString(R.string.dialog_tips_not_install);
        TipsDialogManager.getInstance().showTipsDialog(context, content);
        return false;
    }
}
