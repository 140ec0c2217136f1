/*
 * Stand-in for the phone framework's HwFoldScreenManagerEx (com.huawei.android.fsm), which reports the
 * fold state of a foldable phone's screen; part of the device's system image and not served by any
 * registry. Gives the answer of an ordinary phone that does not fold: its display mode never changes.
 */
package com.huawei.android.fsm;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Fold-screen API: only the members the app calls.
 */
public final class HwFoldScreenManagerEx {
    /** The display mode of a screen that does not fold. */
    private static final int DISPLAY_MODE_UNKNOWN = 0;

    private static final List<FoldDisplayModeListener> LISTENERS = new CopyOnWriteArrayList<>();

    private HwFoldScreenManagerEx() {
    }

    /**
     * Returns whether the phone folds: no.
     */
    public static boolean isFoldable() {
        return false;
    }

    /**
     * Returns the display mode of the folding screen: unknown (0), the screen does not fold.
     */
    public static int getDisplayMode() {
        return DISPLAY_MODE_UNKNOWN;
    }

    /**
     * Registers a listener of display-mode changes; on a phone that does not fold none come.
     */
    public static void registerFoldDisplayMode(FoldDisplayModeListener listener) {
        if (listener != null && !LISTENERS.contains(listener)) {
            LISTENERS.add(listener);
        }
    }

    /**
     * Removes a listener registered before.
     */
    public static void unregisterFoldDisplayMode(FoldDisplayModeListener listener) {
        LISTENERS.remove(listener);
    }

    /**
     * Told when the display mode of the folding screen changes.
     */
    public interface FoldDisplayModeListener {
        /**
         * The display mode is now the given one.
         */
        void onScreenDisplayModeChange(int displayMode);
    }
}
