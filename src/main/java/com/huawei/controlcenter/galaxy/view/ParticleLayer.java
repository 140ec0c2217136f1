/*
 * Draws a looping particle "energy field" around a center point using three particle systems. Each
 * system emits one particle at a time into four rectangles around the center, and the three are
 * staggered by 0, 500 and 1000 ms. The systems are built on a pool thread after construction, or
 * by start if that build has not finished. stop cancels the systems and nulls them, and the next
 * start rebuilds them. Access to the system fields is coordinated by the instance lock, the
 * mStopped flag and volatile fields. onUpdate stores the frame time and onDraw uses it.
 */
package com.huawei.controlcenter.galaxy.view;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.view.animation.PathInterpolator;

import base.anim.effect.particle.ParticleSystem;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.common.ThreadPoolManager;
import com.huawei.controlcenter.galaxy.model.ILayer;

/**
 * 拖拽互联区 能量场 粒子效果
 *
 */

public class ParticleLayer extends AbstractLayer implements ILayer {
    private static final float SCALE_MIN = 0.3f;

    private static final float SCALE_MAX = 0.6f;

    private static final float SCALE_FROM = 0.1f;

    private static final float CONTROL_X = 0.2f;

    /**
     * Particle lifetime in ms. The two alpha modifiers split it into a fade-in from 0 to 800 and a
     * fade-out from 800 to 2000.
     */
    private static final int TIME_TO_LIVE = 2000;

    private static final int ALPHA_TIME = 800;

    private static final int ALPHA_ANIMATION_VALUE = 255;

    private static final int MAX_PARTICLES = 3;

    /**
     * Half the side of the square around the center that the emitter rectangles leave free.
     */
    private static final int RADIUS = 280;

    /**
     * Offsets of the second and third systems, in ms. They are applied both to the delayed emit in
     * start and to the draw time in onDraw.
     */
    private static final int DELAY_MILLIS_TWO = 500;

    private static final int DELAY_MILLIS_THREE = 1000;

    /**
     * Holds the four emitter regions. The same array is kept for the object's lifetime, and
     * updateCenterPoint replaces its entries in place.
     */
    private Rect[] mRectList;

    private long mMilliseconds;

    private float mCenterX;

    private float mCenterY;

    /**
     * volatile because the systems are assigned on the pool thread or in start/stop, while onDraw
     * and the delayed restarts read them without the lock.
     */
    private volatile ParticleSystem mParticleSystemOne;

    private volatile ParticleSystem mParticleSystemTwo;

    private volatile ParticleSystem mParticleSystemThree;

    /**
     * Read and written only under the instance lock; it stops a late pool-thread build from
     * recreating systems after stop.
     */
    private boolean mStopped;

    private final ViewGroup mParentView;

    public ParticleLayer(ViewGroup parentView, float centerX, float centerY) {
        mParentView = parentView;
        mCenterX = centerX;
        mCenterY = centerY;
        initParticleEmitter();
        // The particle systems are built on a pool thread. Until that finishes, onDraw skips the
        // missing systems and start builds them itself.
        initParticleSystem();
    }

    private synchronized void prepareParticleSystems() {
        if (!mStopped) {
            ensureParticleSystems();
        }
    }

    /**
     * Fills only the null slots, so the pool thread and start can both call it and still get just
     * one set of systems.
     */
    private synchronized void ensureParticleSystems() {
        if (mParticleSystemOne == null) {
            mParticleSystemOne = genParticleSystem();
        }

        if (mParticleSystemTwo == null) {
            mParticleSystemTwo = genParticleSystem();
        }

        if (mParticleSystemThree == null) {
            mParticleSystemThree = genParticleSystem();
        }
    }

    private void restartParticleSystemTwo() {
        if (mParticleSystemTwo != null) {
            // Skipped if stop nulled the system before this delayed post ran.
            mParticleSystemTwo.emit(mRectList, 1);
        }
    }

    private void restartParticleSystemThree() {
        if (mParticleSystemThree != null) {
            mParticleSystemThree.emit(mRectList, 1);
        }
    }

    private ParticleSystem genParticleSystem() {
        // 创建差值器
        PathInterpolator interpolator = new PathInterpolator(CONTROL_X, 0, CONTROL_X, 1);
        ParticleSystem particleSystem = new ParticleSystem(null, MAX_PARTICLES, mParentView.getResources()
            .getDrawable(R.drawable.particle), TIME_TO_LIVE, false);
        particleSystem.setScaleRange(SCALE_MIN, SCALE_MAX);
        particleSystem.addAlphaModifier(0, ALPHA_ANIMATION_VALUE, 0, ALPHA_TIME, interpolator);
        particleSystem.addAlphaModifier(ALPHA_ANIMATION_VALUE, 0, ALPHA_TIME, TIME_TO_LIVE, interpolator);
        particleSystem.addScaleModifier(SCALE_FROM, -1, 0, TIME_TO_LIVE, interpolator);
        particleSystem.setAnimationListener(new ParticleSystem.AnimationListener() {
            @Override
            public void onAnimationEnd() {
                // 一轮结束后重新发射，循环播放
                if (mRectList != null) {
                    // Re-emits one particle when a round ends, so the system loops until
                    // cancelled. Because mRectList is read at that moment, regions changed by
                    // updateCenterPoint apply from the next round.
                    particleSystem.emit(mRectList, 1);
                }
            }

            @Override
            public void onAnimationStart() {
            }
        });

        return particleSystem;
    }

    private void initParticleEmitter() {
        // The regions use the parent's size at call time. Example with parent 1080x2000 and center
        // (540, 1000): top (0, 500, 2160, 720), bottom (0, 1280, 2160, 1500), left (-1040, 720,
        // 260, 1280), right (820, 720, 2160, 1280).
        if (mRectList == null) {
            mRectList = new Rect[4];
        }
        // 区域，上
        mRectList[0] = new Rect(0, mParentView.getHeight() / 4, mParentView.getWidth() * 2,
            (int) (mCenterY - RADIUS));
        // 区域，下
        mRectList[1] = new Rect(0, (int) (mCenterY + RADIUS), mParentView.getWidth() * 2,
            mParentView.getHeight() / 4 * 3);
        // 区域，左
        mRectList[2] = new Rect(-(int) (mCenterX - RADIUS) * 4, (int) (mCenterY - RADIUS),
            (int) (mCenterX - RADIUS), (int) (mCenterY + RADIUS));
        // 区域，右
        mRectList[3] = new Rect((int) (mCenterX + RADIUS), (int) (mCenterY - RADIUS),
            mParentView.getWidth() * 2, (int) (mCenterY + RADIUS));
    }

    private void initParticleSystem() {
        // The build runs off the calling thread; prepareParticleSystems skips it if stop ran
        // first.
        ThreadPoolManager.getInstance().executeRunnable(() -> prepareParticleSystems());
    }

    @Override
    public String getLayerName() {
        return ParticleLayer.class.getSimpleName();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Each null check covers both the not-yet-built and the stopped case.
        if (mParticleSystemOne != null) {
            mParticleSystemOne.draw(mMilliseconds, canvas);
        }

        if (mParticleSystemTwo != null) {
            // Drawn 500 ms behind the frame time to match the delayed emit; at frame time 1200
            // this system is drawn at 700.
            mParticleSystemTwo.draw(mMilliseconds - DELAY_MILLIS_TWO, canvas);
        }

        if (mParticleSystemThree != null) {
            mParticleSystemThree.draw(mMilliseconds - DELAY_MILLIS_THREE, canvas);
        }
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public boolean onUpdate(long timeMilliseconds) {
        // Only stores the time; drawing happens in the next onDraw.
        mMilliseconds = timeMilliseconds;
        return true;
    }

    @Override
    public void start(long timeMilliseconds) {
        super.start(timeMilliseconds);
        // Holding the lock here prevents racing the pool build. If that build has not finished,
        // the systems are created on this thread before the first emit.
        synchronized (this) {
            mStopped = false;
            ensureParticleSystems();
        }
        if (mParticleSystemOne != null) {
            mParticleSystemOne.emit(mRectList, 1);
        }

        // The second and third systems start 500 and 1000 ms after the first, posted to the UI
        // handler.
        ThreadPoolManager.getInstance().getUiHandler()
            .postDelayed(() -> restartParticleSystemTwo(), DELAY_MILLIS_TWO);
        ThreadPoolManager.getInstance().getUiHandler()
            .postDelayed(() -> restartParticleSystemThree(), DELAY_MILLIS_THREE);
    }

    @Override
    public void stop() {
        super.stop();
        // Nulling makes onDraw and pending restarts skip these systems. The next start builds
        // them again.
        synchronized (this) {
            // Set under the lock so that a pending pool build sees it and builds nothing.
            mStopped = true;
            if (mParticleSystemOne != null) {
                mParticleSystemOne.cancel();
                mParticleSystemOne = null;
            }
            if (mParticleSystemTwo != null) {
                mParticleSystemTwo.cancel();
                mParticleSystemTwo = null;
            }
            if (mParticleSystemThree != null) {
                mParticleSystemThree.cancel();
                mParticleSystemThree = null;
            }
        }
    }

    @Override
    public void updateCenterPoint(float centerX, float centerY) {
        // Only the emitter regions are rebuilt; running systems keep going and use the new regions
        // on their next emit.
        mCenterX = centerX;
        mCenterY = centerY;
        initParticleEmitter();
    }
}
