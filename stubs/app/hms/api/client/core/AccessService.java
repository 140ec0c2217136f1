/*
 * Stand-in for the kit service client (imported also as core.service.AccessService, pointed
 * here): connection, kit version table, and the permission and signature checks of the apps that
 * bind this app. It grants only what the run sets in system properties:
 *   access.permissions.<uid>  comma-separated permissions granted to the app with that uid;
 *   access.signatures         comma-separated uids whose signature is authorized;
 *   access.kit.versions       the kit version table, a JSON array.
 * Unset, no app has a permission or an authorized signature, and the table is empty.
 */
package app.hms.api.client.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import app.hms.data.entity.JsonResponseEntity;

import core.entity.PermissionResult;
import core.entity.SignatureResult;
import core.service.ResponseCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Client of the kit service.
 */
public class AccessService {
    private static final int RESULT_OK = 0;

    private static final int RESULT_BAD_DATA = 1;

    private final ConnectionCallbacks mConnectionCallbacks;

    private boolean mIsConnected;

    private AccessService(ConnectionCallbacks connectionCallbacks) {
        mConnectionCallbacks = connectionCallbacks;
    }

    /**
     * Hears the connection's state.
     */
    public interface ConnectionCallbacks {
        /**
         * The client is connected.
         */
        void onConnected();

        /**
         * The connection was suspended for the given cause.
         */
        void onConnectionSuspended(int cause);
    }

    /**
     * Hears a failed connection.
     */
    public interface ConnectionFailedListener {
        /**
         * The connection failed.
         */
        void onConnectionFailed(ConnectionResult result);
    }

    /**
     * Builds a client.
     */
    public static class HmsClientBuilder {
        private ConnectionCallbacks mConnectionCallbacks;

        /**
         * A builder for the given context.
         */
        public HmsClientBuilder(Context context) {
        }

        /**
         * Sets the listener of the connection's state.
         */
        public HmsClientBuilder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            mConnectionCallbacks = callbacks;
            return this;
        }

        /**
         * Sets the listener of a failed connection (no connection fails here).
         */
        public HmsClientBuilder addConnectionFailedListener(ConnectionFailedListener listener) {
            return this;
        }

        /**
         * The client.
         */
        public AccessService build() {
            return new AccessService(mConnectionCallbacks);
        }
    }

    /**
     * Connects to the kit service and tells the connection callbacks.
     */
    public void connect(Context context) {
        synchronized (this) {
            mIsConnected = true;
        }
        if (mConnectionCallbacks != null) {
            mConnectionCallbacks.onConnected();
        }
    }

    /**
     * Disconnects.
     */
    public synchronized void disconnect() {
        mIsConnected = false;
    }

    /**
     * Whether the client is connected.
     */
    public synchronized boolean isConnected() {
        return mIsConnected;
    }

    /**
     * Whether a connection is being made (connect completes at once here).
     */
    public boolean isConnecting() {
        return false;
    }

    /**
     * Asks for the kit version table; the answer, {"kit_verion_list": [...]}, comes on the calling
     * thread's looper after this call returns.
     */
    public void requestVersions(String pkgName, HmsResponseCallback callback) {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        new Handler(looper).post(() -> {
            try {
                JSONArray versions = new JSONArray(System.getProperty("access.kit.versions", "[]"));
                callback.onResult(RESULT_OK, "", new JsonResponseEntity(
                        new JSONObject().put("kit_verion_list", versions)));
            } catch (JSONException e) {
                callback.onResult(RESULT_BAD_DATA, "access.kit.versions is not a JSON array", null);
            }
        });
    }

    /**
     * Answers the permissions granted to the app with the given uid.
     */
    public void pullPermissionList(String appId, int appUid, String uidAppId, ResponseCallback callback) {
        String granted = System.getProperty("access.permissions." + appUid, "");
        List<String> permissions = new ArrayList<>();
        for (String permission : granted.split(",")) {
            if (!permission.trim().isEmpty()) {
                permissions.add(permission.trim());
            }
        }
        callback.onResponse(RESULT_OK, "", new PermissionResult(appUid, permissions));
    }

    /**
     * Answers whether the signature of the app with the given uid is authorized.
     */
    public void pullSignature(int appUid, ResponseCallback callback) {
        List<String> uids = Arrays.asList(System.getProperty("access.signatures", "").split(","));
        boolean isAuthorized = uids.stream().anyMatch(uid -> uid.trim().equals(String.valueOf(appUid)));
        callback.onResponse(RESULT_OK, "", new SignatureResult(appUid, isAuthorized));
    }
}
