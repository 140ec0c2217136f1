/*
 * Contract for a named layer that is drawn on a Canvas around a movable center point; by default a
 * layer cannot exit, and both exit methods do nothing.
 */
package com.huawei.controlcenter.galaxy.model;

import android.graphics.Canvas;

public interface ILayer {
    void onDraw(Canvas canvas);
    void updateCenterPoint(float x, float y);
    String getLayerName();

    default boolean canExit() {
        return false;
    }

    default void exitWithAnimator() {

    }

    default void exitWithoutAnimator() {

    }
}
