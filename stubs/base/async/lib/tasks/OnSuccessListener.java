/*
 * Stand-in for the task library's success listener (the wear and account SDKs return its tasks).
 */
package base.async.lib.tasks;

/**
 * Hears the result of a task that succeeded.
 *
 * @param <T> the type of the result
 */
public interface OnSuccessListener<T> {
    /**
     * Called with the task's result.
     */
    void onSuccess(T result);
}
