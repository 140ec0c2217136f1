/*
 * Keeps the recommendation engine subscribed to at most one scene at a time by sending JSON
 * register/unregister messages through DecisionManager. register first unregisters the previously
 * stored scene, then sends the new registration and stores it; both methods are synchronized on
 * the singleton, so the stored scene and the messages sent stay in step.
 */
package com.huawei.controlcenter.recommend.presenter;

import android.text.TextUtils;
import android.util.ArrayMap;

import app.decision.DecisionManager;

import com.huawei.controlcenter.util.HwLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Register/Unregister scene
 */
public class RecommendChangedManager {

    private static final String TAG = "RecommendChangedManager";

    /**
     * The single currently registered scene, or null when none; only register sets it and only
     * unregister clears it.
     */
    private String mScene;

    /**
     * getInstance
     *
     * @return recommend change manager
     */
    public static RecommendChangedManager getInstance() {
        return RecommendChangedManagerHolder.instance;
    }

    /**
     * Builds for example
     * {"header":{"namespace":"Scene","name":"RegisterScenes"},"payload":{"scenes":[{"sceneId":"S"}]}},
     * with name unRegisterScenes when isRegister is false; on a JSONException the empty string is
     * returned and still sent.
     */
    private String getMessage(boolean isRegister, String scene) {
        String messageString = "";
        try {
            JSONObject headerObj = new JSONObject();
            headerObj.put("namespace", "Scene");
            headerObj.put("name", isRegister ? "RegisterScenes" : "unRegisterScenes");

            JSONObject payloadObj = new JSONObject();
            JSONObject sceneObj = new JSONObject();
            sceneObj.put("sceneId", scene);
            JSONArray scenesObj = new JSONArray();
            scenesObj.put(sceneObj);
            payloadObj.put("scenes", scenesObj);

            JSONObject messageObj = new JSONObject();
            messageObj.put("header", headerObj);
            messageObj.put("payload", payloadObj);
            messageString = messageObj.toString();
        } catch (JSONException e) {
            HwLog.error(TAG, "getMessage exception");
        }
        HwLog.debug(TAG, "message:", messageString, ", isRegister:", isRegister);
        return messageString;
    }

    /**
     * Register and unregister extras differ only in category and the message built by getMessage.
     */
    private ArrayMap<String, Object> getRegisterExtras(String scene) {
        ArrayMap<String, Object> extras = new ArrayMap<>();
        extras.put("id", "hiplay");
        extras.put("category", "huawei.intent.hiplay.registerRecommendChange");
        extras.put("message", getMessage(true, scene));
        return extras;
    }

    private ArrayMap<String, Object> getUnregisterExtras(String scene) {
        ArrayMap<String, Object> extras = new ArrayMap<>();
        extras.put("id", "hiplay");
        extras.put("category", "huawei.intent.hiplay.unregisterRecommendChange");
        extras.put("message", getMessage(false, scene));
        return extras;
    }

    /**
     * register
     *
     * @param scene scene
     */
    public synchronized void register(String scene) {
        if (TextUtils.isEmpty(scene)) {
            HwLog.error(TAG, "registered, scene is empty.");
            return;
        }

        // Registering the stored scene again is a no-op, so no duplicate register message is sent.
        if (scene.equals(mScene)) {
            HwLog.error(TAG, "registered before.");
            return;
        }

        // When nothing is registered mScene is null and unregister returns early on the empty
        // check, so only the register message is sent.
        unregister(mScene);
        DecisionManager.getInstance().bindAndExecute(getRegisterExtras(scene), null);
        // Stored after the register call regardless of its outcome, since bindAndExecute returns
        // nothing here.
        mScene = scene;
    }

    /**
     * unregister
     *
     * @param scene scene
     */
    public synchronized void unregister(String scene) {
        HwLog.info(TAG, "unregister, scene:", scene);
        if (TextUtils.isEmpty(scene)) {
            HwLog.error(TAG, "unregister, mScene is null.");
            return;
        }

        // The unregister message is sent for any non-empty scene, even one that is not the stored
        // scene.
        DecisionManager.getInstance().bindAndExecute(getUnregisterExtras(scene), null);
        // Clears mScene only when the scene passed is the registered scene.
        if (scene.equals(mScene)) {
            mScene = null;
        }
    }

    private RecommendChangedManager() {
    }

    private static class RecommendChangedManagerHolder {

        private static final RecommendChangedManager instance = new RecommendChangedManager();
    }
}
