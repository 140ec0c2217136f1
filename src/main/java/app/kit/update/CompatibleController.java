/*
 * Loads the kit version list through the client and reports the outcome to a callback, guarded by
 * a 3000 ms timer on the given looper. loadVersions arms the timer under key 1010 before sending
 * the request. The response reports only if cancel(1010) still finds the timer, so in the usual
 * case the response or the timeout reports, but not both. A successful response marks the list as
 * loaded, after which later calls answer 0 at once.
 */
package app.kit.update;

import android.os.Looper;
import android.support.annotation.NonNull;

import app.kit.task.MessageScheduler;
import app.kit.task.util.HwLogger;
import app.hms.data.entity.AccessResult;
import app.hms.data.entity.JsonResponseEntity;
import app.hms.api.client.core.AccessService;
import app.hms.api.client.core.HmsResponseCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompatibleController implements VersionSource {
    /**
     * Refilled from scratch on every successful response.
     */
    private List<KitVersion> versions = new ArrayList<>();
    /**
     * Holds the callback from the latest loadVersions call; both the timer and the response report
     * to it.
     */
    private VersionSource.ResultCallback listener;
    private final MessageScheduler scheduler;
    /**
     * Set only on result 0, so a failed or timed-out load leaves it false and the next
     * loadVersions sends a new request.
     */
    private boolean loaded = false;
    private String pkgName;

    public CompatibleController(String pkgName, Looper looper) {
        this.scheduler = new MessageScheduler(looper);
        this.pkgName = pkgName;
    }

    private void handleLoadResult(int result, AccessResult response) {
        HwLogger.logInfo("CompatibleController", "onLoadDataResult result ", result);
        // Success counts as loaded even when the entity is not JSON and the list stays empty.
        if (result == 0) {
            if (response instanceof JsonResponseEntity) {
                parseVersions((JsonResponseEntity) response);
            } else {
                HwLogger.logWarn("CompatibleController", "onLoadDataResult get unexpected entity type");
            }
            loaded = true;
        }
        // If the timer has already fired and reported 800, a late response still updates the list
        // and loaded but is not reported.
        if (scheduler.cancel(1010)) {
            if (listener != null) {
                listener.onResult(result);
            }
        }
    }

    private void parseVersions(JsonResponseEntity response) {
        // Cleared first, so a missing root or list leaves the list empty rather than stale.
        versions.clear();
        JSONObject root = response.getJsonObject();
        if (root == null) {
            return;
        }
        JSONArray array;
        try {
            array = root.getJSONArray("kit_verion_list");
        } catch (JSONException e) {
            HwLogger.logWarn("CompatibleController", "retrieveFromJson got JSONException when parsing root");
            return;
        }
        int count = array.length();
        for (int i = 0; i < count; i++) {
            try {
                // A malformed entry is skipped and the rest are still parsed; a null returned by
                // fromJson is added as it is.
                versions.add(KitVersion.fromJson(array.getJSONObject(i)));
            } catch (JSONException e) {
                HwLogger.logWarn("CompatibleController", "retrieveFromJson got JSONException ", i);
            }
        }
    }

    @Override
    public void loadVersions(@NonNull AccessService hmsClient, @NonNull ResultCallback callback) {
        // Null arguments return silently, with no callback at all.
        if (hmsClient == null || callback == null) {
            return;
        }
        listener = callback;
        // An already loaded instance answers synchronously on the caller's thread.
        if (loaded) {
            callback.onResult(0);
        } else {
            HwLogger.logInfo("CompatibleController", "loadData called");
            // Armed before the request is sent, so even an immediate answer finds it. It reports
            // 800 after 3000 ms unless handleLoadResult cancels it first.
            scheduler.schedule(1010, 3000L, new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onResult(800);
                    }
                }
            });
            hmsClient.requestVersions(pkgName, new HmsResponseCallback() {
                @Override
                public void onResult(int result, String auxiliary, AccessResult response) {
                    handleLoadResult(result, response);
                }
            });
        }
    }
}
