/*
 * Stand-in for the vendor animation library's spring interpolator (obfuscated in the code as
 * b.a.i.g.c_2, with its base b.a.i.g.b_2 whose b() is the duration; the call sites are mended to
 * this name).
 */
package base.anim.spring;

import android.animation.TimeInterpolator;

/**
 * Moves from 0 to 1 like a damped spring of unit mass released at the start with the given
 * displacement and velocity; the duration is the time until it has settled.
 */
public class SpringInterpolator implements TimeInterpolator {
    /** The motion has settled when its remaining displacement is below this share of the distance. */
    private static final float SETTLED = 0.001f;

    private static final float MAX_SECONDS = 10f;

    private static final float STEP_SECONDS = 0.001f;

    private final double mOmega;

    private final double mZeta;

    private final double mStartVelocity;

    private final float mDurationSeconds;

    /**
     * A spring with the given stiffness and damping, moving over distance with the start
     * velocity (distance units per second, toward the end).
     */
    public SpringInterpolator(float stiffness, float damping, float distance, float velocity) {
        mOmega = Math.sqrt(stiffness);
        mZeta = damping / (2 * mOmega);
        mStartVelocity = distance == 0 ? 0 : velocity / distance;
        mDurationSeconds = settleTime();
    }

    /**
     * The time in milliseconds the spring takes to settle.
     */
    public float getDuration() {
        return mDurationSeconds * 1000f;
    }

    @Override
    public float getInterpolation(float input) {
        return (float) (1 + displacement(input * mDurationSeconds));
    }

    /**
     * The displacement from the end at time t (seconds), as a share of the distance; -1 at t=0.
     */
    private double displacement(double t) {
        double x0 = -1;
        double v0 = mStartVelocity;
        if (mZeta < 1) {
            double omegaD = mOmega * Math.sqrt(1 - mZeta * mZeta);
            double b = (v0 + mZeta * mOmega * x0) / omegaD;
            return Math.exp(-mZeta * mOmega * t) * (x0 * Math.cos(omegaD * t) + b * Math.sin(omegaD * t));
        }
        if (mZeta == 1) {
            return (x0 + (v0 + mOmega * x0) * t) * Math.exp(-mOmega * t);
        }
        double root = Math.sqrt(mZeta * mZeta - 1);
        double r1 = -mOmega * (mZeta - root);
        double r2 = -mOmega * (mZeta + root);
        double c1 = (v0 - r2 * x0) / (r1 - r2);
        return c1 * Math.exp(r1 * t) + (x0 - c1) * Math.exp(r2 * t);
    }

    private float settleTime() {
        float last = 0;
        for (float t = 0; t <= MAX_SECONDS; t += STEP_SECONDS) {
            if (Math.abs(displacement(t)) >= SETTLED) {
                last = t;
            }
        }
        return last + STEP_SECONDS;
    }
}
