/*
 * Receives a version number; UpdateReceiver passes it only after the number passes isValid.
 */
package app.kit.update;

import android.support.annotation.NonNull;

public interface UpdateListener {
    void onVersion(@NonNull VersionNumber versionNumber);
}
