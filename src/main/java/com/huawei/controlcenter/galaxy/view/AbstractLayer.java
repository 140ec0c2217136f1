package com.huawei.controlcenter.galaxy.view;

import android.os.SystemClock;

import com.huawei.controlcenter.base.animation.OscarAnimationHandler;

/**
 * Abstract layer.
 *
 */
public abstract class AbstractLayer implements OscarAnimationHandler.AnimationFrameCallback {
    /**
     * Uptime in milliseconds taken in start(); doAnimationFrame subtracts it, so frameTime must be
     * on the same clock.
     */
    private long mStartTime;

    private long mElapsedTime;

    private OscarAnimationHandler oscarAnimationHandler = OscarAnimationHandler.getInstance();

    private boolean hasAddCallBack;

    /**
     * Update view.
     *
     * @param elapsedTime elapsedTime
     * @return boolean
     */
    public abstract boolean onUpdate(long elapsedTime);

    @Override
    public boolean doAnimationFrame(long frameTime) {
        // Elapsed time counts from the start() call, so any start delay is included in the first
        // value onUpdate receives.
        mElapsedTime = frameTime - mStartTime;
        onUpdate(mElapsedTime);
        return true;
    }

    /**
     * When the animation is paused, AbstractLayer need to pause.
     */
    public void pause() {
        oscarAnimationHandler.pause(this);
    }

    /**
     * When the animation resume, AbstractLayer need to resume.
     */
    public void resume() {
        oscarAnimationHandler.resume(this);
    }

    /**
     * Start the the layer.
     *
     * @param delay delay
     */
    public void start(long delay) {
        // Repeated start calls neither register twice nor reset the start time. stop() clears the
        // flag, so the next start begins again from zero.
        if (!hasAddCallBack) {
            oscarAnimationHandler.addAnimationFrameCallback(this, delay);
            mStartTime = SystemClock.uptimeMillis();
            hasAddCallBack = true;
        }
    }

    /**
     * Stop the the layer.
     */
    public void stop() {
        oscarAnimationHandler.removeCallback(this);
        hasAddCallBack = false;
    }
}
