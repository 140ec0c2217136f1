package com.huawei.controlcenter.continuity;

/**
 * Told when a multi-business animation has finished.
 */
@FunctionalInterface
public interface IMultiBusinessAnimationListener {
    /**
     * Called when the animation has finished.
     */
    void animationFinishCallBack();
}
