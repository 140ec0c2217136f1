/*
 * Stand-in for the vendor animation library's particle emitter.
 */
package base.anim.effect.particle;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Emits particles (copies of a drawable) at random points of given areas and draws them as they
 * age: each lives timeToLive milliseconds, its alpha and scale set by the modifiers. A particle's
 * age counts from the first draw after its emission. When all particles of an emission have died,
 * the listener hears onAnimationEnd.
 */
public class ParticleSystem {
    private final int mMaxParticles;

    private final Drawable mDrawable;

    private final long mTimeToLive;

    private final List<Modifier> mAlphaModifiers = new ArrayList<>();

    private final List<Modifier> mScaleModifiers = new ArrayList<>();

    private final List<Particle> mParticles = new ArrayList<>();

    private final Random mRandom = new Random();

    private float mScaleMin = 1f;

    private float mScaleMax = 1f;

    private AnimationListener mListener;

    /**
     * An emitter of at most maxParticles live particles drawn with the drawable. The parent view
     * and the last flag are not used by this emitter.
     */
    public ParticleSystem(ViewGroup parentView, int maxParticles, Drawable drawable, long timeToLive,
            boolean flag) {
        mMaxParticles = maxParticles;
        mDrawable = drawable;
        mTimeToLive = timeToLive;
    }

    /**
     * Hears when an emission starts and when all its particles have died.
     */
    public interface AnimationListener {
        /**
         * Particles were emitted.
         */
        void onAnimationStart();

        /**
         * All particles of the emission have died.
         */
        void onAnimationEnd();
    }

    /**
     * Sets the listener.
     */
    public synchronized void setAnimationListener(AnimationListener listener) {
        mListener = listener;
    }

    /**
     * Each particle gets a random scale in this range.
     */
    public synchronized void setScaleRange(float min, float max) {
        mScaleMin = min;
        mScaleMax = max;
    }

    /**
     * Between the ages start and end (ms) the alpha moves from one value to the other (0-255).
     */
    public synchronized void addAlphaModifier(int from, int to, long start, long end, Interpolator interpolator) {
        mAlphaModifiers.add(new Modifier(from, to, start, end, interpolator));
    }

    /**
     * Between the ages start and end (ms) the scale moves from one value to the other; a negative
     * value stands for the particle's own scale from the scale range.
     */
    public synchronized void addScaleModifier(float from, float to, long start, long end, Interpolator interpolator) {
        mScaleModifiers.add(new Modifier(from, to, start, end, interpolator));
    }

    /**
     * Emits count particles in each area, at random points, up to the maximum of live particles.
     */
    public void emit(Rect[] areas, int count) {
        AnimationListener listener;
        synchronized (this) {
            if (areas == null) {
                return;
            }
            for (Rect area : areas) {
                for (int i = 0; i < count && mParticles.size() < mMaxParticles; i++) {
                    float x = area.left + mRandom.nextFloat() * Math.max(0, area.width());
                    float y = area.top + mRandom.nextFloat() * Math.max(0, area.height());
                    float scale = mScaleMin + mRandom.nextFloat() * (mScaleMax - mScaleMin);
                    mParticles.add(new Particle(x, y, scale));
                }
            }
            listener = mListener;
        }
        if (listener != null) {
            listener.onAnimationStart();
        }
    }

    /**
     * Draws the live particles at the given time (ms).
     */
    public void draw(long timeMillis, Canvas canvas) {
        AnimationListener listener = null;
        synchronized (this) {
            if (mParticles.isEmpty() || mDrawable == null) {
                return;
            }
            List<Particle> dead = new ArrayList<>();
            for (Particle particle : mParticles) {
                if (particle.mBirth == Long.MIN_VALUE) {
                    particle.mBirth = timeMillis;
                }
                long age = timeMillis - particle.mBirth;
                if (age >= mTimeToLive) {
                    dead.add(particle);
                } else if (age >= 0) {
                    drawParticle(particle, age, canvas);
                }
            }
            mParticles.removeAll(dead);
            if (!dead.isEmpty() && mParticles.isEmpty()) {
                listener = mListener;
            }
        }
        if (listener != null) {
            listener.onAnimationEnd();
        }
    }

    /**
     * Removes all particles; no listener is told.
     */
    public synchronized void cancel() {
        mParticles.clear();
    }

    private void drawParticle(Particle particle, long age, Canvas canvas) {
        float alpha = 255f;
        for (Modifier modifier : mAlphaModifiers) {
            alpha = modifier.apply(age, alpha, particle.mScale);
        }
        float scale = particle.mScale;
        for (Modifier modifier : mScaleModifiers) {
            scale = modifier.apply(age, scale, particle.mScale);
        }
        int halfWidth = (int) (mDrawable.getIntrinsicWidth() * scale / 2);
        int halfHeight = (int) (mDrawable.getIntrinsicHeight() * scale / 2);
        mDrawable.setBounds((int) particle.mX - halfWidth, (int) particle.mY - halfHeight,
                (int) particle.mX + halfWidth, (int) particle.mY + halfHeight);
        mDrawable.setAlpha(Math.max(0, Math.min(255, Math.round(alpha))));
        mDrawable.draw(canvas);
    }

    private static final class Particle {
        private final float mX;

        private final float mY;

        private final float mScale;

        private long mBirth = Long.MIN_VALUE;

        Particle(float x, float y, float scale) {
            mX = x;
            mY = y;
            mScale = scale;
        }
    }

    private static final class Modifier {
        private final float mFrom;

        private final float mTo;

        private final long mStart;

        private final long mEnd;

        private final Interpolator mInterpolator;

        Modifier(float from, float to, long start, long end, Interpolator interpolator) {
            mFrom = from;
            mTo = to;
            mStart = start;
            mEnd = end;
            mInterpolator = interpolator;
        }

        /**
         * The value at the given age: unchanged before start, the end value after end.
         */
        float apply(long age, float current, float own) {
            if (age < mStart) {
                return current;
            }
            float from = mFrom < 0 ? own : mFrom;
            float to = mTo < 0 ? own : mTo;
            float fraction = mEnd <= mStart ? 1f : Math.min(1f, (age - mStart) / (float) (mEnd - mStart));
            if (mInterpolator != null) {
                fraction = mInterpolator.getInterpolation(fraction);
            }
            return from + (to - from) * fraction;
        }
    }
}
