/*
 * Stand-in for the vendor animation library's follow-hand damping rate.
 */
package lib.app.animation.follow;

/**
 * How much of a finger's movement a dragged view follows: 1 at the touch point, falling off
 * exponentially with the distance from it, over a length of range times rate.
 */
public class FollowHandRate {
    private final float mFalloff;

    /**
     * A rate for the given range (for example half a view's size) and rate factor.
     */
    public FollowHandRate(float range, float rate) {
        mFalloff = range * rate;
    }

    /**
     * The share (0 to 1) of the movement to follow at the given distance from the touch point.
     */
    public float getRate(float distance) {
        if (mFalloff <= 0) {
            return 1f;
        }
        return (float) Math.exp(-Math.abs(distance) / mFalloff);
    }
}
