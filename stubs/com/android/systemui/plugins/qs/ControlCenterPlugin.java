/*
 * Stand-in for SystemUI's plug-in API (the host's interface of the control-centre card), which ships
 * inside the phone's SystemUI and is served by no registry. Only the members the app's plug-in
 * (plugincard/presenter/DevPlugin, DevPluginManager) uses. The host itself is not rebuilt.
 */
package com.android.systemui.plugins.qs;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * A card that SystemUI's control centre loads from another app and shows in its panel.
 */
public interface ControlCenterPlugin {
    /**
     * Intent action the plug-in's service declares in its manifest so the host finds it. The host's
     * own value is not in the app's code; this one follows the plug-in naming of SystemUI.
     */
    String ACTION = "com.android.systemui.action.PLUGIN_CONTROL_CENTER";

    /**
     * The state of the host's panel.
     */
    enum PanelState {
        OPENING,
        OPENED,
        CLOSED
    }

    /**
     * Host-side adapter that shows the plug-in's views in the panel.
     */
    interface DevAdapter {
        /**
         * Replaces the plug-in's views in the panel.
         *
         * @param views the views to show
         * @return whether the host took them
         */
        boolean notifyPluginDataSetChanged(List<View> views);

        /**
         * Inserts one view at a position.
         */
        void notifyPluginItemInserted(int position, View view);

        /**
         * Removes one view at a position.
         */
        void notifyPluginItemRemoved(int position, View view);

        /**
         * Shows the sub panel.
         */
        void showSubPanel();

        /**
         * Shows the sub panel.
         *
         * @param isAnimate as the caller passes it
         */
        void showSubPanel(boolean isAnimate);

        /**
         * Dismisses the sub panel.
         */
        void dismissSubPanel();

        /**
         * Whether the sub panel shows.
         */
        boolean isSubPanelShowing();
    }

    /**
     * Called once with the host's context and the plug-in's own context.
     */
    void onCreate(Context sysuiContext, Context pluginContext);

    /**
     * Called when the plug-in is unloaded.
     */
    void onDestroy();

    /**
     * The kind of card.
     */
    int getType();

    /**
     * Asks the plug-in for a view for a slot of the panel.
     */
    View inflateView(ViewGroup root, int slotIndex);

    /**
     * Hands the plug-in the host's adapter and the panel's current state.
     */
    void onCreateAdapter(DevAdapter devAdapter, PanelState panelState);

    /**
     * Tells the plug-in the panel's state.
     */
    void notifyPanelState(PanelState panelState);

    /**
     * Tells the plug-in whether its card is visible.
     */
    void notifyPluginCardVisible(boolean isVisible);

    /**
     * Hands the plug-in the blurred image of what lies under the panel.
     */
    void notifyBlurImage(Bitmap blurImage);
}
