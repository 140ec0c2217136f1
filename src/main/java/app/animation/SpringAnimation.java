/*
 * Simulates a damped spring that carries a value toward a target position and answers position,
 * velocity and acceleration queries for a time since the animation start. Each call to animateTo,
 * startSpring or snapTo replaces the inner solver. createSolver picks the solver, which holds the
 * closed-form motion of the displacement from position for the underdamped, overdamped or
 * critically damped case; a snap gets a constant solver instead. Solvers read the outer mass,
 * stiffness, damping and thresholds and estimate an end time when built, and getDuration reports
 * it in milliseconds. Time arguments are in seconds, and any negative time means now, measured
 * from startTime in milliseconds.
 */
package app.animation;

import android.os.SystemClock;

import java.math.BigDecimal;

public class SpringAnimation extends AnimationState {
    
    /**
     * The exact quotient is 0.001; the division terminates, so divide without a rounding context
     * does not throw.
     */
    public static final float MILLIS_TO_SECONDS = new BigDecimal("1").divide(new BigDecimal("1000")).floatValue();
    /**
     * These are defaults only. The constructor and startSpring overwrite them with clamped values,
     * and startSpring always leaves mass at 1.
     */
    private float mass = 1.0f;
    private float stiffness = 800.0f;
    private float damping = 15.0f;
    /**
     * Holds the motion of the displacement from position. It is null until animateTo, startSpring
     * or snapTo runs, and while it is null the position, velocity and acceleration getters answer
     * 0.
     */
    private Solver solver;

    
    /**
     * Stiffness is clamped to [1, 999] and damping to [1, 99], so 2000 becomes 999 and 0 becomes
     * 1. The threshold is stored as its absolute value, and no solver exists until animateTo,
     * startSpring or snapTo runs.
     */
    public SpringAnimation(float newStiffness, float newDamping, float valueThreshold) {
        super.setValueThreshold(valueThreshold);
        this.mass = 1.0f;
        this.stiffness = Math.min(Math.max(1.0f, newStiffness), 999.0f);
        this.damping = Math.min(Math.max(1.0f, newDamping), 99.0f);
        this.solver = null;
        this.value = 0.0f;
        this.position = 0.0f;
        this.velocity = 0.0f;
        this.startTime = 0;
    }

    /**
     * Near zero means strictly inside (-threshold, threshold), as decided by isWithin.
     */
    private boolean isNearZero(float input, float threshold) {
        return isWithin(input, 0.0f, threshold);
    }

    
    /**
     * A negative time is replaced by the seconds elapsed since startTime, so 1250 ms after start
     * gives 1.25. The solver's acceleration needs no offset because position is constant.
     */
    @Override
    public float getAccelerationAt(float pt) {
        float time = pt;
        if (time < 0.0f) {
            time = (float) ((SystemClock.elapsedRealtime() - this.startTime) / 1000.0d);
        }
        Solver current = this.solver;
        return current != null ? current.getAccelerationAt(time) : 0.0f;
    }

    
    /**
     * Converts the solver's end time from seconds to milliseconds, so 0.42 becomes 420. An end
     * time of -1 means the solver found none, and it is reported as 500 ms. The solver is read
     * without a null check, so one must already exist.
     */
    @Override
    public float getDuration() {
        float duration = this.solver.getEndTime();
        if (Float.compare(duration, -1.0f) == 0) {
            return 500.0f;
        }
        return duration * 1000.0f;
    }

    
    /**
     * Solver positions are displacements from the target, so the target is added back: a target of
     * 100 with a displacement of -30 gives 70. Without a solver the result is 0, not the target.
     */
    @Override
    public float getPositionAt(float pt) {
        float time = pt;
        if (time < 0.0f) {
            time = (float) ((SystemClock.elapsedRealtime() - this.startTime) / 1000.0d);
        }
        Solver current = this.solver;
        return current != null ? this.position + current.getPositionAt(time) : 0.0f;
    }

    
    /**
     * Uses the same time rule as getPositionAt. The velocity comes straight from the solver
     * because the target offset is constant.
     */
    @Override
    public float getVelocityAt(float pt) {
        float time = pt;
        if (time < 0.0f) {
            time = (float) ((SystemClock.elapsedRealtime() - this.startTime) / 1000.0d);
        }
        Solver current = this.solver;
        return current != null ? current.getVelocityAt(time) : 0.0f;
    }

    
    /**
     * At rest means the position lies strictly within valueThreshold of the target and the
     * velocity lies within that same threshold of 0; velocityThreshold is not consulted here. A
     * negative time resolves to now through getStartTime.
     */
    @Override
    public boolean isAtRest(float pt) {
        float timeSeconds;
        if (pt < 0.0f) {
            timeSeconds = (SystemClock.elapsedRealtime() - getStartTime()) / 1000.0f;
        } else {
            timeSeconds = pt;
        }
        return isWithin(getPositionAt(timeSeconds), this.position, this.valueThreshold) && isNearZero(getVelocityAt(timeSeconds), this.valueThreshold);
    }

    /**
     * Returns the solver displacement at the time its findZeroCrossing picks, without adding
     * position; without a solver it returns 0.
     */
    public float getFinalPosition() {
        Solver current = this.solver;
        if (current != null) {
            return current.findZeroCrossing();
        }
        return 0.0f;
    }

    /**
     * The bounds are strict: with target 1 and threshold 0.1, both 0.9 and 1.1 fall outside, and a
     * threshold of 0 admits nothing.
     */
    private boolean isWithin(float value, float target, float threshold) {
        return value > target - threshold && value < target + threshold;
    }

    
    /**
     * Unlike isAtRest, this checks the velocity against velocityThreshold (62.5 times the value
     * threshold) and takes position and velocity from the caller rather than from the solver.
     */
    public boolean isAtEquilibrium(float pos, float vel) {
        return Math.abs(vel) < this.velocityThreshold && Math.abs(pos - this.position) < this.valueThreshold;
    }

    /**
     * Restarts the spring from its current state with new parameters. Mass is clamped to [1, 1],
     * so it becomes 1 for any input other than NaN.
     */
    public SpringAnimation startSpring(float newMass, float newStiffness, float newDamping, float threshold) {
        super.setValueThreshold(threshold);
        this.mass = Math.min(Math.max(1.0f, newMass), 1.0f);
        this.stiffness = Math.min(Math.max(1.0f, newStiffness), 999.0f);
        this.damping = Math.min(Math.max(1.0f, newDamping), 99.0f);
        // These reads must happen before the solver and startTime are replaced, because
        // getPositionAt(-1) and getVelocityAt(-1) evaluate the old solver at the current time.
        // With no solver both read 0, so the new spring starts at 0 with an offset of -position.
        this.value = getPositionAt(-1.0f);
        this.velocity = getVelocityAt(-1.0f);
        this.solver = createSolver(this.value - this.position, this.velocity);
        this.startTime = SystemClock.elapsedRealtime();
        return this;
    }

    /**
     * Retargets the spring to targetPosition, starting at animationStart in milliseconds, or at
     * now when animationStart is 0 or negative. Target and velocity are both clamped to [-99999,
     * 99999]. A call that asks for the current target with near-zero velocity changes nothing.
     */
    public SpringAnimation animateTo(float targetPosition, float targetVelocity, long animationStart) {
        float finalPosition = Math.min(99999.0f, Math.max(-99999.0f, targetPosition));
        float finalVelocity = Math.min(99999.0f, Math.max(-99999.0f, targetVelocity));
        long start = animationStart <= 0 ? SystemClock.elapsedRealtime() : animationStart;
        if (finalPosition == this.position && isNearZero(finalVelocity, this.valueThreshold)) {
            return this;
        }
        float lastPosition = this.position;
        // With a running solver, the new spring starts from where the old one is at the start
        // time. A near-zero requested velocity is replaced by the old spring's velocity there, so
        // the velocity carries over.
        if (this.solver != null) {
            if (isNearZero(finalVelocity, this.valueThreshold)) {
                finalVelocity = this.solver.getVelocityAt((start - this.startTime) / 1000.0f);
            }
            float valueAt = this.solver.getPositionAt((start - this.startTime) / 1000.0f);
            // Values inside the threshold are set to exactly 0 before the new start point and
            // offset are computed.
            if (isNearZero(finalVelocity, this.valueThreshold)) {
                finalVelocity = 0.0f;
            }
            if (isNearZero(valueAt, this.valueThreshold)) {
                valueAt = 0.0f;
            }
            float currentPosition = valueAt + this.position;
            lastPosition = currentPosition;
            // The spring is already at the new target and nearly still, so the current solver is
            // kept instead of being restarted.
            if (isNearZero(currentPosition - finalPosition, this.valueThreshold)) {
                if (isNearZero(finalVelocity, this.valueThreshold)) {
                    return this;
                }
            }
        }
        // Without a solver, lastPosition is the old target. For example, from position 0,
        // animateTo(100, 0, 0) builds a solver with offset -100 and velocity 0; its displacement
        // decays to 0, moving getPositionAt from 0 toward 100.
        this.position = finalPosition;
        this.value = lastPosition;
        this.velocity = finalVelocity;
        this.solver = createSolver(lastPosition - finalPosition, finalVelocity);
        this.startTime = start;
        return this;
    }

    
    /**
     * Restarts through startSpring with the current mass, stiffness and damping and a new
     * threshold, keeping the current position and velocity.
     */
    public SpringAnimation startWithVelocity(float threshold) {
        startSpring(this.mass, this.stiffness, this.damping, threshold);
        return this;
    }

    /**
     * Jumps straight to the clamped target. The ConstantSolver reports zero displacement, velocity
     * and acceleration, so getPositionAt returns the target and getDuration returns 0.
     */
    public SpringAnimation snapTo(float targetPosition) {
        float finalPosition = Math.min(99999.0f, Math.max(-99999.0f, targetPosition));
        this.startTime = SystemClock.elapsedRealtime();
        this.value = 0.0f;
        this.position = finalPosition;
        this.velocity = 0.0f;
        this.solver = new ConstantSolver();
        return this;
    }

    /**
     * Solves m·x'' + c·x' + k·x = 0 for displacement x, with x(0) = offset and x'(0) =
     * startVelocity; the sign of c² - 4mk picks the case. With the defaults m 1, k 800 and c 15,
     * 225 < 3200 gives the underdamped case, with decay -7.5 and a damped frequency of about 27.27
     * rad/s.
     */
    public Solver createSolver(float offset, float startVelocity) {
        float currentDamping = this.damping;
        float currentMass = this.mass;
        float currentStiffness = this.stiffness;
        float determinant = (currentDamping * currentDamping) - (4.0f * currentMass * currentStiffness);
        int compareResult = Float.compare(currentDamping * currentDamping, 4.0f * currentMass * currentStiffness);
        if (compareResult == 0) {
            // Critically damped
            float r = (-currentDamping) / (2.0f * currentMass);
            // Uses x(t) = (A + Bt)·e^(rt) with A = offset. Since x'(0) = B + rA, B = startVelocity
            // - r·offset. Mass 1, stiffness 100 and damping 20 land here, with r = -10.
            return new CriticallyDampedSolver(offset, startVelocity - (offset * r), r);
        } else if (compareResult > 0) {
            // Overdamped
            double sqrtDeterminant = Math.sqrt((double) determinant);
            double negDamping = (double) (-currentDamping);
            float r1 = (float) ((negDamping - sqrtDeterminant) / ((double) (2.0f * currentMass)));
            float r2 = (float) ((negDamping + sqrtDeterminant) / ((double) (2.0f * currentMass)));
            // Uses x(t) = c1·e^(r1·t) + c2·e^(r2·t) with c1 + c2 = offset and r1·c1 + r2·c2 =
            // startVelocity, solved here for c2, with c1 = offset - c2. With stiffness 1 and
            // damping 99, r1 is about -98.99 and r2 about -0.0101.
            float c2 = (startVelocity - (r1 * offset)) / (r2 - r1);
            return new OverdampedSolver(offset - c2, c2, r1, r2);
        } else {
            // Underdamped
            double negDeterminant = (double) ((4.0f * currentMass * currentStiffness) - (currentDamping * currentDamping));
            float omegaDamped = (float) (Math.sqrt(negDeterminant) / ((double) (2.0f * currentMass)));
            float alpha = (-currentDamping) / (2.0f * currentMass);
            // Uses x(t) = e^(αt)·(A·cos ωt + B·sin ωt) with A = offset. Since x'(0) = αA + ωB, B =
            // (startVelocity - α·offset)/ω.
            return new UnderdampedSolver(offset, (startVelocity - (alpha * offset)) / omegaDamped, omegaDamped, alpha);
        }
    }

    /**
     * Every caller passes a target of 0, so this reduces to value > threshold; isBelow below
     * likewise reduces to value < threshold.
     */
    private boolean isAbove(float value, float threshold, float target) {
        return value > threshold - target;
    }

    private boolean isBelow(float value, float threshold, float target) {
        return value < threshold - target;
    }

    /**
     * Models the displacement e^(decay·t)·(cosCoeff·cos(omega·t) + sinCoeff·sin(omega·t)). Damping
     * is at least 1, so decay is negative and the oscillation shrinks.
     */
    private class UnderdampedSolver extends Solver {
        float cosCoeff;
        float decay;
        float omega;
        float sinCoeff;

        UnderdampedSolver(float cosCoeff, float sinCoeff, float omega, float decay) {
            super();
            this.cosCoeff = cosCoeff;
            this.sinCoeff = sinCoeff;
            this.omega = omega;
            this.decay = decay;
            // Runs last because computeEndTime reads all four coefficients and calls
            // getVelocityAt. The other solvers' constructors follow the same order.
            computeEndTime();
        }

        @Override
        protected float getEndTime() {
            return this.endTime;
        }

        /**
         * Second derivative of the displacement: the sum of a 2·decay times oscillation-slope term
         * and a (decay² - omega²) times oscillation term. Each getter also stores its result in
         * the solver's matching field.
         */
        @Override
        public float getAccelerationAt(float time) {
            float expTerm = (float) Math.pow(Math.E, (double) (this.decay * time));
            float cosTerm = (float) Math.cos((double) (this.omega * time));
            float sinTerm = (float) Math.sin((double) (this.omega * time));
            float result = this.decay * expTerm * ((this.sinCoeff * this.omega * cosTerm) - (this.cosCoeff * this.omega * sinTerm))
                    + (((-this.sinCoeff) * this.omega * this.omega * sinTerm) - (this.cosCoeff * this.omega * this.omega * cosTerm)) * expTerm
                    + (this.decay * this.decay * expTerm * ((this.sinCoeff * sinTerm) + (this.cosCoeff * cosTerm)))
                    + (this.decay * expTerm * ((this.sinCoeff * this.omega * cosTerm) - (this.cosCoeff * this.omega * sinTerm)));
            this.acceleration = result;
            return result;
        }

        /**
         * Evaluates the displacement at (π/2 + atan(ω_d/(ζ·ω0)) + atan(sinCoeff/cosCoeff)) mod π,
         * divided by ω_d, where ζ = √(c²/4mk), ω0 = √(k/m) and ω_d = ω0·√(1 - ζ²). Returns 0 when
         * cosCoeff or a spring parameter is 0, or when ω_d is 0.
         */
        @Override
        protected float findZeroCrossing() {
            if (SpringAnimation.this.damping == 0.0f || SpringAnimation.this.mass == 0.0f || SpringAnimation.this.stiffness == 0.0f || this.cosCoeff == 0.0f) {
                return 0.0f;
            }
            float dampingRatio = (float) Math.sqrt((double) ((SpringAnimation.this.damping * SpringAnimation.this.damping) / (SpringAnimation.this.mass * 4.0f * SpringAnimation.this.stiffness)));
            float omegaNaught = (float) Math.sqrt((double) (SpringAnimation.this.stiffness / SpringAnimation.this.mass));
            float omegaDamped = (float) (((double) omegaNaught) * Math.sqrt((double) (1.0f - (dampingRatio * dampingRatio))));
            float maxHackSineStartTime = (float) Math.atan((double) (this.sinCoeff / this.cosCoeff));
            float crossingAngle = (float) Math.atan((double) (omegaDamped / (dampingRatio * omegaNaught)));
            if (omegaDamped == 0.0f) {
                return 0.0f;
            }
            return getPositionAt((float) ((Math.acos(0.0d) + crossingAngle + maxHackSineStartTime) % Math.PI / omegaDamped));
        }

        @Override
        public float getPositionAt(float time) {
            float expTerm = (float) Math.pow(Math.E, (double) (this.decay * time));
            float result = expTerm * ((this.cosCoeff * ((float) Math.cos((double) (this.omega * time)))) + (this.sinCoeff * ((float) Math.sin((double) (this.omega * time)))));
            this.position = result;
            return result;
        }

        @Override
        public float getVelocityAt(float time) {
            float expTerm = (float) Math.pow(Math.E, (double) (this.decay * time));
            float cosTerm = (float) Math.cos((double) (this.omega * time));
            float sinTerm = (float) Math.sin((double) (this.omega * time));
            float result = ((this.sinCoeff * this.omega * cosTerm) - (this.omega * this.cosCoeff * sinTerm)) * expTerm
                    + (this.decay * expTerm * ((this.sinCoeff * sinTerm) + (this.cosCoeff * cosTerm)));
            this.velocity = result;
            return result;
        }

        
        /**
         * Starts at the first velocity peak and steps by half periods until a peak's speed no
         * longer exceeds velocityThreshold, then runs findRoot on the half period beside the
         * matching zero-crossing estimate. With the defaults, the half period π/ω_d is about 0.115
         * s. endTime becomes 0 when atan(sinCoeff/cosCoeff) is NaN, and -1 when the peaks have not
         * settled within 998 steps.
         */
        protected final void computeEndTime() {
            float dampingRatio = (float) Math.sqrt((double) ((SpringAnimation.this.damping * SpringAnimation.this.damping) / (SpringAnimation.this.mass * 4.0f * SpringAnimation.this.stiffness)));
            float omegaNaught = (float) Math.sqrt((double) (SpringAnimation.this.stiffness / SpringAnimation.this.mass));
            float dampedOmega = omegaNaught * ((float) Math.sqrt((double) (1.0f - (dampingRatio * dampingRatio))));
            float halfPeriod = 6.2831855f / dampedOmega / 2.0f;
            float maxHackSineStartTime = (float) Math.atan((double) (this.sinCoeff / this.cosCoeff));
            if (Float.isNaN(maxHackSineStartTime)) {
                this.endTime = 0.0f;
                return;
            }
            // The first peak time: the phase is shifted by π/2, reduced modulo π and divided by
            // omega.
            float maxHackCosineStartTime = (((float) Math.acos(0.0d)) + maxHackSineStartTime) % 3.1415927f / this.omega;
            float maxHackCosineVelocity = getVelocityAt(maxHackCosineStartTime);
            float crossingAngle = (float) Math.atan((double) (dampedOmega / (dampingRatio * omegaNaught)));
            // This zero-crossing estimate advances by the same half period as the peak time, so
            // the order of the two is kept for the bracket choice below.
            float zeroCrossing = (((float) Math.acos(0.0d)) + crossingAngle + maxHackSineStartTime) % 3.1415927f / dampedOmega;
            float elapsedTime = 0.0f;
            int numOscillations = 0;
            // Step by half periods until the velocity peaks fall under the threshold.
            while (SpringAnimation.this.isAbove(Math.abs(maxHackCosineVelocity), SpringAnimation.this.velocityThreshold, 0.0f)) {
                boolean isWithinLimit = true;
                numOscillations++;
                if (((float) numOscillations) >= 999.0f) {
                    isWithinLimit = false;
                }
                if (!isWithinLimit) {
                    this.endTime = -1.0f;
                    return;
                }
                maxHackCosineStartTime += halfPeriod;
                maxHackCosineVelocity = getVelocityAt(maxHackCosineStartTime);
                elapsedTime += halfPeriod;
                zeroCrossing += halfPeriod;
            }
            float root = -1.0f;
            // If the crossing estimate falls at or before the settled peak, the following half
            // period is searched; if the peak comes first, the half period ending at the crossing
            // is searched, starting no earlier than 0. Otherwise root stays -1, which getDuration
            // reports as 500 ms.
            if ((elapsedTime <= zeroCrossing && zeroCrossing < maxHackCosineStartTime) || elapsedTime == maxHackCosineStartTime) {
                root = findRoot(zeroCrossing, zeroCrossing + halfPeriod);
            } else if (elapsedTime < maxHackCosineStartTime && maxHackCosineStartTime < zeroCrossing) {
                root = findRoot(Math.max(0.0f, zeroCrossing - halfPeriod), zeroCrossing);
            }
            this.endTime = root;
        }
    }

    /**
     * Models the displacement coeffA·e^(rateA·t) + coeffB·e^(rateB·t). Because √(c² - 4mk) < c,
     * both rates are negative and the motion does not oscillate.
     */
    private class OverdampedSolver extends Solver {
        float coeffA;
        float coeffB;
        float rateA;
        float rateB;

        OverdampedSolver(float coeffA, float coeffB, float rateA, float rateB) {
            super();
            this.coeffA = coeffA;
            this.coeffB = coeffB;
            this.rateA = rateA;
            this.rateB = rateB;
            computeEndTime();
        }

        @Override
        protected float getEndTime() {
            return this.endTime;
        }

        @Override
        public float getAccelerationAt(float time) {
            float termA = this.coeffA * this.rateA * this.rateA * ((float) Math.pow(Math.E, (double) (this.rateA * time)));
            float result = termA + (this.coeffB * this.rateB * this.rateB * ((float) Math.pow(Math.E, (double) (this.rateB * time))));
            this.acceleration = result;
            return result;
        }

        /**
         * Solves velocity = 0, that is coeffA·rateA·e^(rateA·t) = -coeffB·rateB·e^(rateB·t), by
         * taking logs. Negative or infinite times clamp to 0, and near-equal rates return 0 so
         * that the division by rateB - rateA is never near zero.
         */
        @Override
        protected float findZeroCrossing() {
            if (Math.abs(this.rateA - this.rateB) < 1.0E-6f) {
                return 0.0f;
            }
            float upperZeroSolution = (((float) Math.log((double) Math.abs(this.coeffA * this.rateA))) - ((float) Math.log((double) Math.abs((-this.coeffB) * this.rateB)))) / (this.rateB - this.rateA);
            if (upperZeroSolution < 0.0f || Float.isInfinite(upperZeroSolution)) {
                upperZeroSolution = 0.0f;
            }
            return getPositionAt(upperZeroSolution);
        }

        @Override
        public float getPositionAt(float time) {
            float termA = this.coeffA * ((float) Math.pow(Math.E, (double) (this.rateA * time)));
            float result = termA + (this.coeffB * ((float) Math.pow(Math.E, (double) (this.rateB * time))));
            this.position = result;
            return result;
        }

        @Override
        public float getVelocityAt(float time) {
            float termA = this.coeffA * this.rateA * ((float) Math.pow(Math.E, (double) (this.rateA * time)));
            float result = termA + (this.coeffB * this.rateB * ((float) Math.pow(Math.E, (double) (this.rateB * time))));
            this.velocity = result;
            return result;
        }

        
        /**
         * Seeds solveEndTime with the inflection time, where acceleration is 0, found the same way
         * as the zero crossing but with squared rates. Near-equal rates leave endTime at its
         * initial 0.
         */
        protected final void computeEndTime() {
            if (Math.abs(this.rateA - this.rateB) < 1.0E-6f) {
                return;
            }
            float inflectionTime = (((float) Math.log((double) Math.abs(this.coeffA * this.rateA * this.rateA))) - ((float) Math.log((double) Math.abs((-this.coeffB) * this.rateB * this.rateB)))) / (this.rateB - this.rateA);
            solveEndTime(0.0f, inflectionTime);
        }
    }

    /**
     * Models the displacement (offset + slope·t)·e^(rate·t).
     */
    private class CriticallyDampedSolver extends Solver {
        float offset;
        float rate;
        float slope;

        CriticallyDampedSolver(float offset, float slope, float rate) {
            super();
            this.offset = offset;
            this.slope = slope;
            this.rate = rate;
            computeEndTime();
        }

        @Override
        protected float getEndTime() {
            return this.endTime;
        }

        @Override
        public float getAccelerationAt(float time) {
            float c1PlusC2 = (float) Math.pow(Math.E, (double) (this.rate * time));
            float result = ((this.rate * this.rate) * (this.offset + (this.slope * time)) * c1PlusC2) + (this.slope * 2.0f * this.rate * c1PlusC2);
            this.acceleration = result;
            return result;
        }

        /**
         * The velocity e^(rate·t)·(rate·offset + slope + rate·slope·t) is 0 at t = -(offset +
         * slope/rate)/slope, and the displacement at that time is returned. Negative or infinite
         * times clamp to 0.
         */
        @Override
        protected float findZeroCrossing() {
            if (this.slope == 0.0f || this.rate == 0.0f) {
                return 0.0f;
            }
            float crossingTime = (-(this.offset + (this.slope / this.rate))) / this.slope;
            if (crossingTime < 0.0f || Float.isInfinite(crossingTime)) {
                crossingTime = 0.0f;
            }
            return getPositionAt(crossingTime);
        }

        @Override
        public float getPositionAt(float time) {
            float result = (float) ((this.offset + (this.slope * time)) * Math.pow(Math.E, (double) (this.rate * time)));
            this.position = result;
            return result;
        }

        @Override
        public float getVelocityAt(float time) {
            float c1PlusC2 = (float) Math.pow(Math.E, (double) (this.rate * time));
            float result = (this.rate * (this.offset + (this.slope * time)) * c1PlusC2) + (this.slope * c1PlusC2);
            this.velocity = result;
            return result;
        }

        
        /**
         * Acceleration is 0 at t = -(offset + 2·slope/rate)/slope, and that time seeds
         * solveEndTime. When slope or rate is 0, endTime stays 0.
         */
        protected final void computeEndTime() {
            if (this.slope != 0.0f && this.rate != 0.0f) {
                solveEndTime(0.0f, (-((2.0f * this.slope / this.rate) + this.offset)) / this.slope);
            }
        }
    }

    /**
     * Its inherited fields start at 0 and none of its methods change them. It therefore always
     * reports zero displacement, velocity and acceleration, and an end time of 0.
     */
    private class ConstantSolver extends Solver {
        private ConstantSolver() {
            super();
        }

        @Override
        public float getAccelerationAt(float time) {
            return this.acceleration;
        }

        @Override
        public float getPositionAt(float time) {
            return this.position;
        }

        @Override
        public float getVelocityAt(float time) {
            return this.velocity;
        }

        @Override
        protected float getEndTime() {
            return 0.0f;
        }

        @Override
        protected float findZeroCrossing() {
            return 0.0f;
        }
    }

    /**
     * Base for the motion cases. Subclasses supply closed-form displacement, velocity and
     * acceleration with time in seconds, and the helpers here search that displacement for the
     * settle time stored in endTime.
     */
    private abstract class Solver {
        /**
         * Scratch space that findRoot fills and bisect reads: 17 samples covering 16 equal steps,
         * both ends included.
         */
        private float[] samples = new float[17];
        protected float acceleration = 0.0f;
        /**
         * Measured in seconds. -1 marks that no end time was found; 0 remains when a search is
         * skipped or steps to an invalid time.
         */
        protected float endTime = 0.0f;
        protected float position = 0.0f;
        protected float velocity = 0.0f;

        
        protected abstract float findZeroCrossing();

        
        protected abstract float getAccelerationAt(float time);

        
        protected abstract float getEndTime();

        
        protected abstract float getPositionAt(float time);

        
        protected abstract float getVelocityAt(float time);

        protected Solver() {
        }

        // Interpolates the time at which the sampled positions reach targetValue.
        private float bisect(float targetValue, float intervalStart, float intervalEnd) {
            float totalMagnitude;
            float lastInterval = (intervalEnd - intervalStart) / 16.0f;
            // The velocity sign at the midpoint picks the direction: if rising, it finds the first
            // sample at or above targetValue, otherwise the first at or below it. The result is a
            // linear interpolation inside that step. For example, with steps of 0.1 from 0 and
            // samples 0.5 and 1.5 at indices 2 and 3, target 1.0 gives 0.25. intervalEnd is
            // returned when no sample qualifies.
            float positive = getVelocityAt(new BigDecimal(intervalEnd + intervalStart).divide(new BigDecimal("2")).floatValue());
            if (positive > 0.0f) {
                totalMagnitude = 1.0f;
            } else {
                totalMagnitude = 0.0f;
            }
            int i = 1;
            while (i < 17) {
                if (totalMagnitude != 0.0f && this.samples[i] >= targetValue) {
                    float deltaRatio = this.samples[i] - this.samples[i - 1];
                    // Equal neighbouring samples would cause a division by zero, so the earlier
                    // sample's time is returned.
                    if (deltaRatio == 0.0f) {
                        return ((float) (i - 1)) * lastInterval + intervalStart;
                    }
                    return intervalStart + ((((float) (i - 1)) + ((targetValue - this.samples[i - 1]) / deltaRatio)) * lastInterval);
                } else if (totalMagnitude != 0.0f || this.samples[i] > targetValue) {
                    i++;
                } else {
                    float deltaRatio = this.samples[i] - this.samples[i - 1];
                    if (deltaRatio == 0.0f) {
                        return ((float) (i - 1)) * lastInterval + intervalStart;
                    }
                    return intervalStart + (lastInterval * (((float) i) - ((this.samples[i] - targetValue) / deltaRatio)));
                }
            }
            return intervalEnd;
        }

        /**
         * Samples the displacement at 17 points between t0 and t1 and takes the first step that
         * crosses +valueThreshold or -valueThreshold. With no crossing it returns t0.
         */
        protected float findRoot(float t0, float t1) {
            float tolerance = SpringAnimation.this.valueThreshold;
            float targetValue = tolerance;
            float lastInterval = (t1 - t0) / 16.0f;
            for (int i = 0; i < 17; i++) {
                this.samples[i] = getPositionAt(((float) i) * lastInterval + t0);
            }
            boolean haveSolution = false;
            int index = 1;
            while (true) {
                if (index >= 17) {
                    break;
                } else if ((this.samples[index - 1] - tolerance) * (this.samples[index] - tolerance) < 0.0f) {
                    haveSolution = true;
                    targetValue = tolerance;
                    break;
                } else if ((this.samples[index - 1] + tolerance) * (this.samples[index] + tolerance) < 0.0f) {
                    haveSolution = true;
                    targetValue = -tolerance;
                    break;
                } else {
                    index++;
                }
            }
            if (!haveSolution) {
                return t0;
            }
            float currT0 = t0;
            float currTF = t1;
            float root = bisect(targetValue, currT0, currTF);
            // While the interpolated time is already inside the band and at least 0.0625 s remain
            // before the interval end, the end shrinks to that time and the range is resampled,
            // moving the estimate toward the earlier crossing.
            while (Math.abs(getPositionAt(root)) < SpringAnimation.this.valueThreshold && currTF - root >= 0.0625f) {
                currTF = root;
                float interval = (root - currT0) / 16.0f;
                for (int m = 0; m < 17; m++) {
                    this.samples[m] = getPositionAt(((float) m) * interval + currT0);
                }
                root = bisect(targetValue, currT0, currTF);
            }
            // Refine with Newton steps.
            float iterations = 0.0f;
            float currDist = getPositionAt(root);
            float slope = getVelocityAt(root);
            while (SpringAnimation.this.isAbove(Math.abs(currDist), SpringAnimation.this.valueThreshold, 0.0f)) {
                float nextIterations = iterations + 1.0f;
                // The loop stops on a zero slope, where a Newton step would divide by zero, or
                // after 999 steps, which clampIterations turns into -1.
                if (!(iterations < 999.0f) || slope == 0.0f) {
                    iterations = nextIterations;
                    break;
                }
                root -= currDist / slope;
                currDist = getPositionAt(root);
                slope = getVelocityAt(root);
                iterations = nextIterations;
            }
            return clampIterations(iterations, root);
        }

        /**
         * First halves the gap to t0 while the displacement is still inside the band: an estimate
         * of 0.4 with t0 = 0 tries 0.2, 0.1 and so on. Newton steps toward zero displacement then
         * run until |displacement| is at most valueThreshold. A negative, infinite or NaN estimate
         * falls back to t0.
         */
        protected void solveEndTime(float t0, float estimateEndTime) {
            if (estimateEndTime < 0.0f || Float.isInfinite(estimateEndTime) || Float.isNaN(estimateEndTime)) {
                estimateEndTime = t0;
            } else {
                float t = estimateEndTime;
                int loops = 0;
                for (float distFromEquilibrium = getPositionAt(t); SpringAnimation.this.isBelow(Math.abs(distFromEquilibrium), SpringAnimation.this.valueThreshold, 0.0f); distFromEquilibrium = getPositionAt(t)) {
                    loops++;
                    if (((float) loops) > 999.0f) {
                        break;
                    }
                    t = (t + t0) / 2.0f;
                }
                boolean tooManyLoops = false;
                // After 999 halvings, the last time tried becomes endTime without Newton
                // refinement.
                if (((float) loops) > 999.0f) {
                    tooManyLoops = true;
                }
                if (tooManyLoops) {
                    this.endTime = t;
                    return;
                }
                estimateEndTime = t;
            }
            float time = estimateEndTime;
            float distFromEquilibrium = getPositionAt(time);
            int newtonLoops = 0;
            float slope = getVelocityAt(time);
            while (SpringAnimation.this.isAbove(Math.abs(distFromEquilibrium), SpringAnimation.this.valueThreshold, 0.0f)) {
                newtonLoops++;
                boolean withinLimit = false;
                if (((float) newtonLoops) <= 999.0f) {
                    withinLimit = true;
                }
                if (!withinLimit) {
                    break;
                }
                time -= distFromEquilibrium / slope;
                // A step to a negative, NaN or infinite time ends the search with endTime 0.
                if (time < 0.0f || Float.isNaN(time) || Float.isInfinite(time)) {
                    this.endTime = 0.0f;
                    return;
                } else {
                    distFromEquilibrium = getPositionAt(time);
                    slope = getVelocityAt(time);
                }
            }
            // More than 999 Newton steps without settling sets endTime to -1, which getDuration
            // reports as 500 ms.
            if (newtonLoops > 999) {
                this.endTime = -1.0f;
                return;
            }
            this.endTime = time;
        }

        /**
         * -1 signals that the Newton loop ran out of steps.
         */
        private float clampIterations(float currentIterations, float root) {
            return currentIterations <= 999.0f ? root : -1.0f;
        }
    }
}
