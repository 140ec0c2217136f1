/*
 * Value object pairing a DragAction with x and y floats; all three are set only by the constructor
 * and read through getters.
 */
package com.huawei.controlcenter.galaxy.presenter;

public class DragEvent {
    public enum DragAction {
        ACTION_DRAG_STARTED,

        ACTION_DRAG_LOCATION,

        ACTION_DROP_FINISH,

        ACTION_DRAG_CANCEL,

        ACTION_DRAG_ENTERED,

        ACTION_DRAG_EXITED,

        ACTION_DRAG_LONG_CLICK,
    }

    private DragAction mDragAction;
    private float mX;
    private float mY;

    public DragEvent(DragAction action, float x, float y) {
        mDragAction = action;
        mX = x;
        mY = y;
    }

    public DragAction getDragAction() {
        return mDragAction;
    }

    public float getX() {
        return mX;
    }

    public float getY() {
        return mY;
    }
}
