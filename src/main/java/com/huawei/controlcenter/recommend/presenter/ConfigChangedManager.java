/*
 * Fans Android configuration changes out to any number of tagged listeners through one app-wide
 * ComponentCallbacks. The application-level registration exists only while at least one tag is
 * registered: the first registerCallback adds it and the unregisterCallback that empties the map
 * removes it. Register and unregister are synchronized on the singleton, while dispatch reads the
 * concurrent map from a thread-pool task, so listeners are called off the thread that delivered
 * the change.
 */
package com.huawei.controlcenter.recommend.presenter;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;

import com.huawei.controlcenter.HiPlayApplication;
import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.util.HwLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Config changed manager
 */
public class ConfigChangedManager {

    private static final String TAG = "ConfigChangedManager";

    /**
     * Keyed by caller tag, so each tag holds at most one callback; concurrent map because dispatch
     * iterates it on a pool thread while register/unregister may mutate it.
     */
    private final Map<String, ConfigChangedCallback> mCallbacks = new ConcurrentHashMap<>();

    private final ComponentCallbacks mComponentCallbacks = new ConfigChangedComponentCallbacks();

    /**
     * get instance
     *
     * @return new instance
     */
    public static ConfigChangedManager getInstance() {
        return ConfigChangedManagerHolder.instance;
    }

    /**
     * register callback
     *
     * @param tag tag
     * @param callback callback
     */
    public synchronized void registerCallback(String tag, ConfigChangedCallback callback) {
        HwLog.info(TAG, "registerCallback, tag:", tag);
        // Re-registering an existing tag only swaps the callback; the size is unchanged, so the
        // component callbacks are not registered a second time.
        if (mCallbacks.containsKey(tag)) {
            mCallbacks.put(tag, callback);
            HwLog.warn(TAG, "registerCallback before, tag:", tag);
            return;
        }

        // 执行registerComponentCallbacks
        if (mCallbacks.size() == 0) {
            HwLog.info(TAG, "registerComponentCallbacks");
            HiPlayApplication.getContext().registerComponentCallbacks(mComponentCallbacks);
        }
        mCallbacks.put(tag, callback);
    }

    /**
     * unregister callback
     *
     * @param tag tag
     */
    public synchronized void unregisterCallback(String tag) {
        if (!mCallbacks.containsKey(tag)) {
            HwLog.warn(TAG, "unregisterCallback before, tag:", tag);
            return;
        }
        mCallbacks.remove(tag);

        // 执行unregisterComponentCallbacks
        if (mCallbacks.size() == 0) {
            HwLog.info(TAG, "unregisterComponentCallbacks");
            HiPlayApplication.getContext().unregisterComponentCallbacks(mComponentCallbacks);
        }
    }

    private ConfigChangedManager() {
    }

    private class ConfigChangedComponentCallbacks implements ComponentCallbacks {

        private void dispatchConfigChanged(Configuration configuration) {
            // Iterates the map as it stands when the pool task runs, so a tag registered or
            // removed between the event and this point may or may not be notified.
            mCallbacks.values().forEach(callback -> callback.onConfigurationChanged(configuration));
        }

        @Override
        public void onConfigurationChanged(final Configuration newConfig) {
            if (newConfig == null) {
                HwLog.error(TAG, "onConfigurationChanged, configuration is null.");
                return;
            }

            if (mCallbacks.isEmpty()) {
                HwLog.error(TAG, "onConfigurationChanged, but mCallbacks is empty.");
                return;
            }
            HwLog.info(TAG, "onConfigurationChanged, callback start");
            // Listeners run on the shared thread pool rather than the thread delivering the
            // configuration change, so they must post to the main thread themselves before
            // touching views.
            ThreadPoolManager.getInstance().executeRunnable(() -> dispatchConfigChanged(newConfig));
        }

        @Override
        public void onLowMemory() {
            HwLog.error(TAG, "onLowMemory");
        }
    }

    /**
     * Holder class gives lazy, class-loader-guarded creation of the single instance on the first
     * getInstance call.
     */
    private static class ConfigChangedManagerHolder {

        private static final ConfigChangedManager instance = new ConfigChangedManager();
    }

    /**
     * config changed callback
     */
    public interface ConfigChangedCallback {

        /**
         * on configuration changed
         *
         * @param configuration new configuration
         */
        void onConfigurationChanged(final Configuration configuration);
    }
}
