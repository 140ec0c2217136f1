package com.huawei.controlcenter.plugincard.presenter;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.systemui.plugins.qs.ControlCenterPlugin;
import com.huawei.controlcenter.R;

import host.Phone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * Plays SystemUI for the control-centre card under Robolectric: sets up the phone the card reads
 * (nearby devices, sign-in, Wi-Fi and Bluetooth, the decision engine and the continuity service as
 * the phone serves them), then loads DevPlugin as the host does and shows the views it is handed
 * in a panel (a LinearLayout in a window).
 */
public final class CardHost implements ControlCenterPlugin.DevAdapter {
    /** The host's panel, holding the plug-in's views. */
    public final LinearLayout panel;

    /** The plug-in the host loaded. */
    public final DevPlugin plugin = new DevPlugin();

    /** Whether the host's control-centre panel is expanded, as its remote provider answers. */
    private static volatile boolean sExpanded;

    private CardHost(LinearLayout panel) {
        this.panel = panel;
    }

    /**
     * Sets up the phone: the nearby devices, Wi-Fi and Bluetooth on, signed in with the given account
     * (null: signed out), the decision engine, the PC assistant's services and the app's continuity
     * service bindable.
     */
    public static void phone(String nearbyDevicesPath, String account) {
        Phone.setUp(nearbyDevicesPath, account);
        Robolectric.buildContentProvider(SystemUiRemote.class).create(SystemUiRemote.AUTHORITY);
        // The card binds ContinuityService by class name (base/utils/ContinuityServiceUtil.pluginInit).
        Phone.serveContinuity();
        Phone.servePcAssistant();
    }

    /**
     * Loads the plug-in as SystemUI does: onCreate with the app's contexts, onCreateAdapter with this
     * host's adapter while the panel is open, and the panel's state OPENED.
     */
    public static CardHost open() {
        Application app = RuntimeEnvironment.getApplication();
        Activity window = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout panel = new LinearLayout(window);
        panel.setOrientation(LinearLayout.VERTICAL);
        window.setContentView(panel);
        CardHost host = new CardHost(panel);
        host.plugin.onCreate(app, app);
        sExpanded = true;
        host.plugin.onCreateAdapter(host, ControlCenterPlugin.PanelState.OPENED);
        host.plugin.notifyPanelState(ControlCenterPlugin.PanelState.OPENED);
        return host;
    }

    /**
     * Closes the host's panel and tells the plug-in, as SystemUI does.
     */
    public void closePanel() {
        sExpanded = false;
        plugin.notifyPanelState(ControlCenterPlugin.PanelState.CLOSED);
    }

    /**
     * The card's row of device items.
     */
    public ViewGroup deviceList() {
        return panel.findViewById(R.id.control_center_device_list_content);
    }

    /**
     * Unloads the plug-in and signs out, as the run found the phone.
     */
    public void close() {
        sExpanded = false;
        plugin.onDestroy();
        Phone.signOut();
    }

    @Override
    public boolean notifyPluginDataSetChanged(List<View> views) {
        panel.removeAllViews();
        views.forEach(panel::addView);
        return true;
    }

    @Override
    public void notifyPluginItemInserted(int position, View view) {
    }

    @Override
    public void notifyPluginItemRemoved(int position, View view) {
    }

    @Override
    public void showSubPanel() {
    }

    @Override
    public void showSubPanel(boolean isAnimate) {
    }

    @Override
    public void dismissSubPanel() {
    }

    @Override
    public boolean isSubPanelShowing() {
        return false;
    }

    /**
     * SystemUI's remote provider, which the card asks whether the control-centre panel is expanded
     * (UiUtil.isControlCenterPanelExpand: the galaxy panel opens from the card only then) and asks to
     * dismiss the sub panel.
     */
    public static class SystemUiRemote extends ContentProvider {
        /** The provider's authority in SystemUI. */
        public static final String AUTHORITY = "com.android.systemui.remote";

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            if ("getControlPanelState".equals(method)) {
                Bundle state = new Bundle();
                state.putBoolean("isControlPanelExpand", sExpanded);
                return state;
            }
            return null;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }
}
