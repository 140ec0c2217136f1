package com.huawei.controlcenter.continuity.ability;

/**
 * Ability event listener.
 *
 */
public interface AbilityEventListener {
    /**
     * Callback to notify device status changes
     *
     * @param event AbilityEvent
     */
    void onStatusChanged(AbilityEvent event);

    /**
     * Event when device is disconnected
     *
     * @param netWorkId event device network Id
     */
    void onDisconnected(String netWorkId);

    /**
     * Execute tasks that required to be assigned to background threads
     *
     * @param task Runnable@task
     */
    void execute(Runnable task);

    /**
     * Execute tasks that required to be assigned to background threads
     *
     * @param task Runnable@task
     * @param delay when to exec
     */
    void execute(Runnable task, long delay);
}
