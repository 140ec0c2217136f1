/*
 * Abstracts loading the version table through a client; the callback gets 0 on success and another
 * code otherwise.
 */
package app.kit.update;

import android.support.annotation.NonNull;

import app.hms.api.client.core.AccessService;

public interface VersionSource {
    void loadVersions(@NonNull AccessService hmsClient, @NonNull ResultCallback callback);

    interface ResultCallback {
        void onResult(int result);
    }
}
