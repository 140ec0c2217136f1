/*
 * Holds the mutable state shared by time-based animations: current value, target position, start
 * time, velocity and two rest thresholds. Subclasses answer the abstract queries about motion at a
 * given time.
 */
package app.animation;

public abstract class AnimationState {
    protected float value = 0.0f;
    protected float position = 0.0f;
    protected long startTime = 0;
    protected float velocity = 0.0f;
    protected float valueThreshold = Float.MIN_VALUE;
    protected float velocityThreshold = Float.MIN_VALUE;

    
    public abstract float getVelocityAt(float time);

    
    public abstract float getPositionAt(float time);

    public abstract float getAccelerationAt(float time);

    
    public abstract boolean isAtRest(float time);

    
    public abstract float getDuration();

    public float getValue() {
        return this.value;
    }

    public float getPosition() {
        return this.position;
    }

    public float getStartTime() {
        return (float) this.startTime;
    }

    
    public AnimationState setValueThreshold(float threshold) {
        this.valueThreshold = Math.abs(threshold);
        // The velocity threshold is derived as 62.5 times the value threshold, so a threshold of
        // -0.02 is stored as 0.02 and gives 1.25.
        this.velocityThreshold = this.valueThreshold * 62.5f;
        return this;
    }
}
