package com.huawei.controlcenter.start;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.plugincard.presenter.CardHost;

import host.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start's SystemUI: loads the control-centre card (plugincard/presenter/DevPlugin) as the host
 * does (onCreate with the app's contexts, onCreateAdapter with an adapter that puts the views it is
 * handed in a panel, notifyPanelState(OPENED)) and writes target/plugin-card.png of the card showing
 * the start's nearby devices.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PluginCardStart {
    @Test
    public void start() throws Exception {
        CardHost.phone("src/test/resources/start/nearby-devices.json", "Alice");
        CardHost host = CardHost.open();
        try {
            ViewGroup list = host.deviceList();
            Phone.await(() -> list.getChildCount() > 0);
            Phone.await(() -> false);
            StringBuilder names = new StringBuilder();
            for (int i = 0; i < list.getChildCount(); i++) {
                names.append(i == 0 ? "" : ", ")
                        .append(((TextView) list.getChildAt(i).findViewById(R.id.device_name)).getText());
            }
            System.out.println("START: control-centre card lists " + list.getChildCount() + " nearby devices: "
                    + names);
            View card = host.panel.getChildAt(0);
            Screens.shot(card, "plugin-card", card.getWidth(), card.getHeight());
        } finally {
            host.close();
        }
    }
}
