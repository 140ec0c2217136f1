/*
 * Stand-in for the task library's Tasks helper.
 */
package base.async.lib.tasks;

import java.util.concurrent.Callable;

/**
 * Makes tasks from work.
 */
public final class Tasks {
    private Tasks() {
    }

    /**
     * Runs the callable now and returns a task completed with its result, or with the exception
     * it threw.
     */
    public static <T> Task<T> call(Callable<T> callable) {
        Task<T> task = new Task<>();
        try {
            task.setResult(callable.call());
        } catch (Exception e) {
            task.setException(e);
        }
        return task;
    }
}
