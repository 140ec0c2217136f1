/*
 * Stand-in for the task library's failure listener (the wear and account SDKs return its tasks).
 */
package base.async.lib.tasks;

/**
 * Hears the exception of a task that failed.
 */
public interface OnFailureListener {
    /**
     * Called with the exception the task failed with.
     */
    void onFailure(Exception exception);
}
