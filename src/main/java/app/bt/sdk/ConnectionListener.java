/*
 * Callbacks through which SdkHelper reports the bind result, a disconnection and the death of the
 * bound service.
 */
package app.bt.sdk;

public interface ConnectionListener {
    void onBinderDied();

    void onConnectionResult(int result);

    void onDisconnected();
}
