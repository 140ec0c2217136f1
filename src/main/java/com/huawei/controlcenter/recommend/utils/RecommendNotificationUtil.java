/*
 * Shows a single recommendation notification for a device and scene, keeps its content in
 * SharedPreferences, and removes it again. sendNotification builds the notification: the image
 * comes from DeviceImageUtil, the text depends on the scene, and tap and delete PendingIntents
 * both go to RecommendNotificationService. It posts the notification under a fixed id, saves the
 * content and registers scene, configuration and Wi-Fi/Bluetooth callbacks. The static
 * sRecommendContent caches the shown content, and refreshRecommendContent refills it from
 * preferences when it is null. cancelRecommend(int) unregisters, reports and then deletes in that
 * order, because reporting reads the cache that deletion clears.
 */
package com.huawei.controlcenter.recommend.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.base.utils.SystemStatUtil;
import com.huawei.controlcenter.broadcast.WifiBtBroadcastManager;
import com.huawei.controlcenter.broadcast.callback.BroadcastCallback;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.recommend.model.RecommendContent;
import com.huawei.controlcenter.recommend.presenter.ConfigChangedManager;
import com.huawei.controlcenter.recommend.presenter.RecommendChangedManager;
import com.huawei.controlcenter.recommend.presenter.RecommendNotificationService;
import com.huawei.controlcenter.reporter.RecommendReporterUtil;
import com.huawei.controlcenter.util.AppContextUtil;
import com.huawei.controlcenter.util.HwLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendNotificationUtil {
    /**
     * identification for whether to delete
     */
    public static final String IS_DELETE = "isDelete";

    /**
     * shared preferences name for the persisted recommend content
     */
    private static final String PERSISTENCE_KEY = "RecommendContent";
    /**
     * notification id
     */
    private static final int NOTIFICATION_ID = 291388489;
    private static final String TAG = "RecommendNotificationUtil";
    /**
     * Extra key under which constructBuilder stores the substitute app name string.
     */
    private static final String EXTRA_SUBSTITUTE_APP_NAME = "android.substName";
    private static final String CHANNEL_ID = "Recommend4ControlCenter";
    /**
     * Header name that makes isNeedCancelNotification return true without checking the payload.
     */
    private static final String SCENE_CHANGE = "SceneChange";
    private static final String EMPTY_STRING = "";

    /**
     * Created lazily and kept, so every registration under TAG hands over the same callback
     * instance.
     */
    private static ConfigChangedManager.ConfigChangedCallback sConfigChangedCallback;

    private static BroadcastCallback sBroadcastCallback;

    /**
     * Content currently shown. registerCallbacks sets it, refreshRecommendContent refills it from
     * preferences when it is null, and deleteRecommendContent clears it.
     */
    private static RecommendContent sRecommendContent;

    private static void cancelNotification(int notificationId) {
        HwLog.info(TAG, "cancelNotification, notificationId:", notificationId);
        // When no NotificationManager is available, the cancel is skipped and only the log line
        // remains.
        getNotificationManager().ifPresent(notificationManager -> notificationManager.cancel(notificationId));
    }

    /**
     * cancel recommend, unregister callbacks and delete in persistence
     *
     * @param bodyString device message
     */
    public static void cancelRecommend(String bodyString) {
        // Reloads the cache first because isNeedCancelNotification compares the message against
        // it. If the cache is still null, that check returns true and the cancel goes ahead.
        refreshRecommendContent();
        if (isNeedCancelNotification(bodyString)) {
            // Reason 3 is above 2, so the posted notification is removed as well.
            cancelRecommend(3);
        } else {
            HwLog.info(TAG, "cancelRecommend, but scene and device not changed");
        }
    }

    /**
     * cancel recommendation when the FA with the given token unregisters
     *
     * @param token token
     */
    public static void cancelRecommendByFaUnregister(int token) {
        // Unlike the other entry points, this does not call refreshRecommendContent, so only the
        // in-memory content is checked.
        if (sRecommendContent == null) {
            HwLog.info(TAG, "not recommend before");
            return;
        }
        // Both the token and the FA scene must match. For example, a matching token with scene
        // CATEGORY_VIDEO leaves the recommendation in place.
        if (sRecommendContent.getToken() == token && "CATEGORY_FA".equals(sRecommendContent.getScene())) {
            // Reason 6 is above 2, so the notification is removed too.
            cancelRecommend(6);
        } else {
            HwLog.info(TAG, "cancelRecommendByFaUnregister, token not matched");
        }
    }

    private static Notification.Builder constructBuilder(Context context, RecommendContent recommendContent) {
        // replace app name as super terminal
        Bundle extras = new Bundle();
        extras.putString(EXTRA_SUBSTITUTE_APP_NAME, context.getString(R.string.control_center_super_terminal));
        Device device = recommendContent.getDevice();
        // A missing image becomes null, so setLargeIcon receives null and the notification has no
        // large icon.
        Bitmap img = DeviceImageUtil
            .getDeviceImgBitmap(device.getDeviceType(), device.getStereoMode(), device.getProductId())
            .orElse(null);
        String content = getNotificationContent(context, recommendContent);
        // bigText, support multiple lines
        Notification.Builder builder = new Notification.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_icon_notification)
            .setContentTitle(device.getDeviceName())
            .setContentText(content)
            .setStyle(new Notification.BigTextStyle().bigText(content))
            .setWhen(recommendContent.getTime())
            .setLargeIcon(img)
            .setAutoCancel(true)
            .addExtras(extras);

        // Request codes 0 and 1 keep the two PendingIntents apart. Both target the same service,
        // and Intent matching ignores extras, so with one code FLAG_UPDATE_CURRENT would merge
        // them and the delete intent's IS_DELETE=true would overwrite the tap's.
        PendingIntent pendingIntent = PendingIntent
            .getService(context, 0, constructIntent(context, recommendContent),
                PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent deletePendingIntent = PendingIntent
            .getService(context, 1, constructDeleteIntent(context, recommendContent),
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setDeleteIntent(deletePendingIntent);
        builder.setContentIntent(pendingIntent);
        return builder;
    }

    private static NotificationChannel constructDefaultChannel(String channelId, String channelName) {
        // Minimum importance and a null sound keep the recommendation silent.
        NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName,
            NotificationManager.IMPORTANCE_MIN);
        notificationChannel.setSound(null, null);
        return notificationChannel;
    }

    private static Intent constructDeleteIntent(Context context, RecommendContent recommendContent) {
        // Carries every extra from constructIntent and only flips IS_DELETE to true.
        Intent intent = constructIntent(context, recommendContent);
        intent.putExtra(IS_DELETE, true);
        return intent;
    }

    /**
     * Carries the same fields under the same key names that saveRecommendContent writes. A renamed
     * key must be changed in the save, read, delete and intent code together.
     */
    private static Intent constructIntent(Context context, RecommendContent recommendContent) {
        Intent intent = new Intent(context, RecommendNotificationService.class);
        intent.putExtra("scene", recommendContent.getScene());
        intent.putExtra("deviceName", recommendContent.getDevice().getDeviceName());
        intent.putExtra("deviceId", recommendContent.getDevice().getDeviceId());
        intent.putExtra("devType", recommendContent.getDevice().getDeviceType());
        intent.putExtra("networkId", recommendContent.getDevice().getNetworkId());
        intent.putExtra("packageName", recommendContent.getPackageName());
        intent.putExtra("stereoMode", recommendContent.getDevice().getStereoMode());
        intent.putExtra("prodId", recommendContent.getDevice().getProductId());
        intent.putExtra("token", recommendContent.getToken());
        intent.putExtra("devReportTime", recommendContent.getTime());
        intent.putExtra(IS_DELETE, false);
        return intent;
    }

    private static void deleteRecommendContent() {
        SharedPreferences sharedPreferences = AppContextUtil.getContext()
            .getSharedPreferences(PERSISTENCE_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Removes each of the ten keys saveRecommendContent writes. commit is synchronous, and its
        // boolean result is only logged.
        editor.remove("scene");
        editor.remove("deviceName");
        editor.remove("deviceId");
        editor.remove("devType");
        editor.remove("networkId");
        editor.remove("packageName");
        editor.remove("stereoMode");
        editor.remove("prodId");
        editor.remove("token");
        editor.remove("devReportTime");
        HwLog.info(TAG, "deleteRecommendContent:", editor.commit());
        // Cleared so the next refreshRecommendContent reads from preferences, which now hold no
        // scene and so yield nothing.
        sRecommendContent = null;
    }

    /**
     * Returns an empty string when there is no package manager, the package is unknown or the
     * label is null, so the notification text still formats, just with an empty app name.
     */
    private static String getAppName(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            HwLog.error(TAG, "packageManager is null.");
            return EMPTY_STRING;
        }
        PackageInfo packageInfo = null;
        try {
            // Flags 0 requests the basic package info, which is enough to reach applicationInfo
            // for the label.
            packageInfo = packageManager.getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException exception) {
            HwLog.error(TAG, "getApplicationIcon error,packageName:" + packageName);
        }
        if (packageInfo == null) {
            HwLog.error(TAG, "packageInfo is null.");
            return EMPTY_STRING;
        }
        CharSequence appName = packageInfo.applicationInfo.loadLabel(packageManager);
        if (appName == null) {
            HwLog.error(TAG, "appName is null.");
            return EMPTY_STRING;
        }
        return appName.toString();
    }

    private static BroadcastCallback getBroadcastCallback() {
        if (sBroadcastCallback == null) {
            sBroadcastCallback = notifyMsg -> {
                if (notifyMsg == null) {
                    HwLog.error(TAG, "BroadcastCallback, notifyMsg is null");
                    return;
                }
                switch (notifyMsg.getMsgType()) {
                    case WIFI:
                    case BLUETOOTH:
                        // On any Wi-Fi or Bluetooth message, the recommendation is cancelled with
                        // reason 4 if Bluetooth or Wi-Fi is off or no account is logged in.
                        // Because 4 is above 2, the notification is removed too.
                        if (!SystemStatUtil.isBtEnable() || !SystemStatUtil.isWifiEnable()
                            || !SystemStatUtil.isHwAccountLogin()) {
                            cancelRecommend(4);
                        }
                        break;
                    default:
                        HwLog.error(TAG, "invalid msg type");
                }
            };
        }
        return sBroadcastCallback;
    }

    private static ConfigChangedManager.ConfigChangedCallback getConfigChangedCallback() {
        if (sConfigChangedCallback == null) {
            sConfigChangedCallback = configuration -> {
                if (configuration == null) {
                    HwLog.error(TAG, "ConfigChangedCallback, configuration is null");
                    return;
                }
                // Only the night bits of uiMode are kept. NIGHT_YES or NIGHT_NO rebuild the
                // notification with current resources, while NIGHT_UNDEFINED is ignored.
                int configUiMode = configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK;
                if (configUiMode == Configuration.UI_MODE_NIGHT_YES
                    || configUiMode == Configuration.UI_MODE_NIGHT_NO) {
                    refreshNotification();
                }
            };
        }
        return sConfigChangedCallback;
    }

    private static String getNotificationContent(Context context, RecommendContent recommendContent) {
        // These three scenes get the transfer text, formatted with the app name and device name.
        // Every other scene gets the collaboration text with the device name only.
        if ("CATEGORY_FA".equals(recommendContent.getScene())
            || "CATEGORY_HW_VIDEO".equals(recommendContent.getScene())
            || "CATEGORY_VIDEO".equals(recommendContent.getScene())) {
            return context.getString(R.string.click_transfer_to_device,
                getAppName(context, recommendContent.getPackageName()),
                recommendContent.getDevice().getDeviceName());
        }
        return context.getString(R.string.click_collaboration_to_device,
            recommendContent.getDevice().getDeviceName());
    }

    private static Optional<NotificationManager> getNotificationManager() {
        Object manager = AppContextUtil.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // instanceof is also false for null, so a null service lands in the empty branch.
        if (!(manager instanceof NotificationManager)) {
            HwLog.error(TAG, "deleteNotification, not instanceof NotificationManager");
            return Optional.empty();
        }
        return Optional.ofNullable((NotificationManager) manager);
    }

    /**
     * check if scene and device in fcs are changed
     *
     * @param bodyString device message
     * @return true if scene and device are changed
     */
    private static boolean isNeedCancelNotification(String bodyString) {
        // Every doubtful case returns true and so leads to cancelling. That includes an empty
        // body, a SceneChange header, a missing part or a parse error.
        if (TextUtils.isEmpty(bodyString)) {
            HwLog.error(TAG, "message is empty.");
            return true;
        }
        try {
            JSONObject jsonObject = new JSONObject(bodyString);
            JSONObject header = jsonObject.getJSONObject("header");
            if (header == null) {
                return true;
            } else if (SCENE_CHANGE.equals(header.getString("name"))) {
                return true;
            }
            // in fcs, device or scene may disappear
            JSONObject payload = jsonObject.getJSONObject("payload");
            if (payload == null) {
                HwLog.error(TAG, "payload is null");
                return true;
            }
            JSONArray scenes = payload.getJSONArray("scenes");
            if (scenes == null) {
                HwLog.error(TAG, "scenes is null");
                return true;
            }
            JSONArray devices = payload.getJSONArray("devices");
            if (devices == null) {
                HwLog.error(TAG, "devices is null");
                return true;
            }
            // Collects the ids and then checks membership. For example, scenes A and B, device d1
            // and a cached scene B on device d2 return true because d2 is absent.
            List<String> sceneList = new ArrayList<>();
            for (int i = 0; i < scenes.length(); i++) {
                sceneList.add(scenes.getJSONObject(i).getString("sceneId"));
            }
            List<String> deviceList = new ArrayList<>();
            for (int i = 0; i < devices.length(); i++) {
                deviceList.add(devices.getJSONObject(i).getString("deviceId"));
            }
            // With no cached content, there is nothing left to keep, so the result is true.
            return sRecommendContent == null || !sceneList.contains(sRecommendContent.getScene())
                || !deviceList.contains(sRecommendContent.getDevice().getDeviceId());
        } catch (JSONException exception) {
            HwLog.error(TAG, "messageNotify exception");
            return true;
        }
    }

    private static void notifyNotification(int notificationId, Notification.Builder builder,
            NotificationChannel channel) {
        getNotificationManager().ifPresent(notificationManager -> {
            // The channel is created before notify because the notification is built against
            // CHANNEL_ID; the channel API exists only from O.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationManager.createNotificationChannel(channel);
            }
            HwLog.info(TAG, "notificationManager notify, notificationId:", notificationId);
            notificationManager.notify(notificationId, builder.build());
        });
    }

    private static Optional<RecommendContent> readRecommendContent() {
        SharedPreferences sharedPreferences = AppContextUtil.getContext()
            .getSharedPreferences(PERSISTENCE_KEY, Context.MODE_PRIVATE);
        String scene = sharedPreferences.getString("scene", "");
        String deviceId = sharedPreferences.getString("deviceId", "");
        // Scene and deviceId are required. Without either, nothing is rebuilt, which is also the
        // state right after deleteRecommendContent.
        if (TextUtils.isEmpty(scene) || TextUtils.isEmpty(deviceId)) {
            HwLog.warn(TAG, "readRecommendContent, content is empty");
            return Optional.empty();
        }
        String deviceName = sharedPreferences.getString("deviceName", "");
        String deviceType = sharedPreferences.getString("devType", "");
        // The remaining string fields default to an empty string, the token to 0 and the report
        // time to 0 when they are absent.
        Device device = new Device(deviceId, deviceName, deviceType, "");
        device.setNetworkId(sharedPreferences.getString("networkId", ""));
        device.setStereoMode(sharedPreferences.getString("stereoMode", ""));
        device.setProductId(sharedPreferences.getString("prodId", ""));
        HwLog.info(TAG, "readRecommendContent, device:", device, ",scene:", scene);
        String packageName = sharedPreferences.getString("packageName", "");
        int token = sharedPreferences.getInt("token", 0);
        long time = sharedPreferences.getLong("devReportTime", 0);

        RecommendContent recommendContent = new RecommendContent(scene, device, packageName, token);
        recommendContent.setTime(time);
        return Optional.ofNullable(recommendContent);
    }

    /**
     * refresh notification content when day and night mode is changed
     */
    public static void refreshNotification() {
        HwLog.info(TAG, "refreshNotification.");
        refreshRecommendContent();
        // Nothing is shown when neither memory nor preferences hold content.
        if (sRecommendContent == null) {
            HwLog.error(TAG, "refreshNotification, sRecommendContent is null.");
            return;
        }
        // Reposts through sendNotification, so the same id is replaced with fresh text and icon,
        // and the content is saved and registered again under the same TAG.
        sendNotification(sRecommendContent);
    }

    /**
     * refresh recommend content
     */
    public static void refreshRecommendContent() {
        // Loads at most once while the cache is set. Later preference changes are not seen until
        // deleteRecommendContent clears it.
        if (sRecommendContent != null) {
            return;
        }
        HwLog.info(TAG, "refreshRecommendContent");
        Optional<RecommendContent> contentOptional = readRecommendContent();
        if (contentOptional.isPresent()) {
            sRecommendContent = contentOptional.get();
        } else {
            HwLog.error(TAG, "refreshRecommendContent, readRecommendContent not present");
        }
    }

    private static void registerCallbacks(RecommendContent recommendContent) {
        // Set only after the notification has been posted and saved in sendNotification.
        sRecommendContent = recommendContent;
        RecommendChangedManager.getInstance().register(recommendContent.getScene());
        // Both callbacks are keyed by TAG, and unregisterCallbacks removes them by that same key.
        ConfigChangedManager.getInstance().registerCallback(TAG, getConfigChangedCallback());
        WifiBtBroadcastManager.getInstance().addCallback(TAG, getBroadcastCallback());
    }

    private static void reporter(int reason) {
        if (sRecommendContent == null || sRecommendContent.getDevice() == null) {
            HwLog.error(TAG, "reporter, sRecommendContent is null");
            return;
        }
        long time = System.currentTimeMillis();
        // Elapsed time since the stored report time, in the milliseconds of currentTimeMillis. For
        // example, a time of 1000 cancelled at 61000 gives 60000, which is then cast to int.
        long duration = time - sRecommendContent.getTime();
        RecommendReporterUtil.reportNotificationDismiss(sRecommendContent.getScene(),
            sRecommendContent.getPackageName(), sRecommendContent.getDevice().getDeviceType(), (int) duration,
            reason);
    }

    /**
     * Writes ten fields; readRecommendContent needs at least scene and deviceId to be non-empty to
     * rebuild them.
     */
    private static void saveRecommendContent(RecommendContent recommendContent) {
        SharedPreferences preferences = AppContextUtil.getContext()
            .getSharedPreferences(PERSISTENCE_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("scene", recommendContent.getScene());
        editor.putString("deviceName", recommendContent.getDevice().getDeviceName());
        editor.putString("deviceId", recommendContent.getDevice().getDeviceId());
        editor.putString("devType", recommendContent.getDevice().getDeviceType());
        editor.putString("networkId", recommendContent.getDevice().getNetworkId());
        editor.putString("packageName", recommendContent.getPackageName());
        editor.putString("stereoMode", recommendContent.getDevice().getStereoMode());
        editor.putString("prodId", recommendContent.getDevice().getProductId());
        editor.putInt("token", recommendContent.getToken());
        editor.putLong("devReportTime", recommendContent.getTime());
        HwLog.info(TAG, "saveRecommendContent:", editor.commit());
    }

    /**
     * recommend
     *
     * @param recommendContent content
     */
    public static void sendNotification(RecommendContent recommendContent) {
        HwLog.debug(TAG, "sendNotification, recommendContent:", recommendContent);
        if (recommendContent == null || recommendContent.getDevice() == null) {
            HwLog.error(TAG, "sendNotification, invalid param.");
            return;
        }
        HwLog.debug(TAG, "sendNotification, recommendContent, device:", recommendContent.getDevice());
        Context context = AppContextUtil.getContext();
        // The order is build, post, save, register; registerCallbacks also fills
        // sRecommendContent, which the callbacks and cancel paths rely on.
        Notification.Builder builder = constructBuilder(context, recommendContent);
        NotificationChannel channel = constructDefaultChannel(CHANNEL_ID,
            context.getString(R.string.notification_channel_default));
        // One fixed id means a new recommendation replaces the previous one instead of stacking.
        notifyNotification(NOTIFICATION_ID, builder, channel);
        saveRecommendContent(recommendContent);
        registerCallbacks(recommendContent);
    }

    /**
     * unregister callbacks
     */
    public static void unregisterCallbacks() {
        // Reloads so the scene passed to RecommendChangedManager matches what was registered even
        // if the cache was empty. An empty string is passed when nothing is known.
        refreshRecommendContent();
        WifiBtBroadcastManager.getInstance().removeCallback(TAG);
        ConfigChangedManager.getInstance().unregisterCallback(TAG);
        RecommendChangedManager
            .getInstance()
            .unregister(sRecommendContent == null ? "" : sRecommendContent.getScene());
    }

    /**
     * cancel recommend, the notification itself is removed only when the reason is greater than 2
     *
     * @param reason dismiss reason
     */
    public static void cancelRecommend(int reason) {
        HwLog.info(TAG, "cancelRecommend");
        // Every reason this class passes itself (3, 4 and 6) exceeds 2. Only callers passing 2 or
        // less leave the posted notification in place.
        if (reason > 2) {
            cancelNotification(NOTIFICATION_ID);
        }
        unregisterCallbacks();
        // Reports before deleting because reporter reads sRecommendContent, and
        // deleteRecommendContent sets it to null.
        reporter(reason);
        deleteRecommendContent();
    }
}
