/*
 * Stand-in for the task library's Task, the result type of the wear and account SDKs' calls.
 */
package base.async.lib.tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * The result of an operation: once complete it holds either a result or an exception. Listeners
 * added before completion are called when it completes; listeners added after are called at once.
 *
 * @param <T> the type of the result
 */
public class Task<T> {
    private final List<OnSuccessListener<? super T>> mSuccessListeners = new ArrayList<>();

    private final List<OnFailureListener> mFailureListeners = new ArrayList<>();

    private boolean mComplete;

    private T mResult;

    private Exception mException;

    /**
     * Adds a listener that hears the result when the task succeeds.
     */
    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        boolean callNow;
        synchronized (this) {
            callNow = mComplete;
            if (!callNow) {
                mSuccessListeners.add(listener);
            }
        }
        if (callNow && mException == null) {
            listener.onSuccess(mResult);
        }
        return this;
    }

    /**
     * Adds a listener that hears the exception when the task fails.
     */
    public Task<T> addOnFailureListener(OnFailureListener listener) {
        boolean callNow;
        synchronized (this) {
            callNow = mComplete;
            if (!callNow) {
                mFailureListeners.add(listener);
            }
        }
        if (callNow && mException != null) {
            listener.onFailure(mException);
        }
        return this;
    }

    /**
     * Adds a listener that hears when the task is cancelled. Nothing here cancels a task, so it
     * is kept and never called.
     */
    public Task<T> addOnCanceledListener(OnCanceledListener listener) {
        return this;
    }

    /**
     * Whether the task has completed, with a result or an exception.
     */
    public synchronized boolean isComplete() {
        return mComplete;
    }

    /**
     * Whether the task completed with a result.
     */
    public synchronized boolean isSuccessful() {
        return mComplete && mException == null;
    }

    /**
     * The result of a successful task, or null.
     */
    public synchronized T getResult() {
        return mResult;
    }

    /**
     * The exception of a failed task, or null.
     */
    public synchronized Exception getException() {
        return mException;
    }

    /**
     * Completes the task with a result and calls the success listeners.
     */
    void setResult(T result) {
        List<OnSuccessListener<? super T>> listeners;
        synchronized (this) {
            mResult = result;
            mComplete = true;
            listeners = new ArrayList<>(mSuccessListeners);
            mSuccessListeners.clear();
            mFailureListeners.clear();
        }
        for (OnSuccessListener<? super T> listener : listeners) {
            listener.onSuccess(result);
        }
    }

    /**
     * Completes the task with an exception and calls the failure listeners.
     */
    void setException(Exception exception) {
        List<OnFailureListener> listeners;
        synchronized (this) {
            mException = exception;
            mComplete = true;
            listeners = new ArrayList<>(mFailureListeners);
            mSuccessListeners.clear();
            mFailureListeners.clear();
        }
        for (OnFailureListener listener : listeners) {
            listener.onFailure(exception);
        }
    }
}
