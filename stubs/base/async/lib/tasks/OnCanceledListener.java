/*
 * Stand-in for the task library's cancel listener (the account SDK's sign-in task).
 */
package base.async.lib.tasks;

/**
 * Hears that a task was cancelled.
 */
public interface OnCanceledListener {
    /**
     * Called when the task is cancelled.
     */
    void onCanceled();
}
