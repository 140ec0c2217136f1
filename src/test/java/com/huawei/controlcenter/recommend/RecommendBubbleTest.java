/*
 * Plays a recommending app against ControlProvider through RecommendCaller. Before each test the
 * phone is set up and the kitchen speaker's entry is turned into the decision engine's JSON; each
 * test then calls showPopup or hidePopup and waits for the FloatBubbleView window, which bubble()
 * finds or gives as null. await moves the clock in 50 ms steps, so a limit of n seconds is n times
 * 20 steps. The bubble is kept in static state, so the @After method hides it and waits for it to
 * go before the next test starts.
 */
package com.huawei.controlcenter.recommend;

import static com.huawei.controlcenter.recommend.RecommendCaller.await;
import static com.huawei.controlcenter.recommend.RecommendCaller.bubble;
import static com.huawei.controlcenter.recommend.RecommendCaller.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.recommend.presenter.RecommendNotificationService;
import com.huawei.controlcenter.recommend.view.FloatBubbleView;

import host.Phone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/**
 * J8: the recommending app calls ControlProvider showPopup/hidePopup with one nearby speaker; the bubble
 * offers it, times out into the notification, and the notification's intent goes to
 * RecommendNotificationService.
 */
@RunWith(RobolectricTestRunner.class)
public class RecommendBubbleTest {
    /**
     * The speaker's id in recommend-bubble.json; the bubble and notification text checks rely on
     * its name in that file being Kitchen Speaker.
     */
    private static final String SPEAKER = "spk-kitchen";

    /**
     * Sent as the "scene" extra of every showPopup call.
     */
    private static final String SCENE = "CATEGORY_DEFAULT";

    /**
     * The id under which the app posts its recommendation notification; the shadow
     * NotificationManager is asked for it by this id.
     */
    private static final int NOTIFICATION_ID = 291388489;

    private final Application mApplication = RuntimeEnvironment.getApplication();

    /**
     * Built after preparePhone, because jsonDevices reads the entries that Phone.setUp has just
     * loaded.
     */
    private String mJsonDevices;

    @Before
    public void preparePhone() throws Exception {
        RecommendCaller.preparePhone("src/test/resources/recommend-bubble.json");
        mJsonDevices = RecommendCaller.jsonDevices(SPEAKER);
    }

    @After
    public void hideAndSignOut() {
        // The app keeps the bubble in static state: leave none for the next test.
        call("hidePopup", null, null);
        // The result is ignored: when no bubble was ever shown the condition holds at once.
        await(2, () -> bubble() == null);
        Phone.signOut();
    }

    /**
     * Throws a NullPointerException when no bubble is shown; String.valueOf turns a null text into
     * "null" instead.
     */
    private static String bubbleText() {
        return String.valueOf(((TextView) bubble().findViewById(R.id.recommend_layout_text)).getText());
    }

    @Test
    public void showPopupShowsTheSpeakerAndHidePopupRemovesIt() {
        // Withdraws the overlay permission that preparePhone granted.
        ShadowSettings.setCanDrawOverlays(false);
        // The provider still takes the call even though no window can be shown.
        assertTrue(call("showPopup", SCENE, mJsonDevices));
        // Its result is ignored: the wait only gives the app a full second in which a bubble would
        // have appeared.
        await(1, () -> bubble() != null);
        assertFalse("no overlay permission, no bubble",
                Phone.windows().stream().anyMatch(FloatBubbleView.class::isInstance));

        // With the permission given back, the same call must now show the bubble.
        Phone.allowOverlays();
        assertTrue(call("showPopup", SCENE, mJsonDevices));
        assertTrue(await(2, () -> bubble() != null));
        assertTrue(bubbleText(), bubbleText().contains("Kitchen Speaker"));

        assertTrue(call("hidePopup", null, null));
        assertTrue(await(2, () -> bubble() == null));
    }

    @Test
    public void timeOutPostsTheNotificationWhoseIntentEndsTheRecommendation() {
        // The overlay permission comes from preparePhone here.
        assertTrue(call("showPopup", SCENE, mJsonDevices));
        assertTrue(await(2, () -> bubble() != null));
        NotificationManager notifications = mApplication.getSystemService(NotificationManager.class);
        // Up to 8 s, that is 160 steps of 50 ms: the bubble must close by itself and the
        // notification must be posted by then.
        assertTrue(await(8, () -> bubble() == null && shadowOf(notifications).getNotification(NOTIFICATION_ID) != null));
        Notification notification = shadowOf(notifications).getNotification(NOTIFICATION_ID);
        assertTrue(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("Kitchen Speaker"));

        // A tap on it: the host removes it (auto-cancel) and sends its intent to the service, which
        // shows the bubble again (Wi-Fi, Bluetooth on, signed in) and ends the recommendation.
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // getSavedIntent gives the intent wrapped in the notification's PendingIntent, which names
        // the service as its component.
        Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(RecommendNotificationService.class.getName(), tapped.getComponent().getClassName());
        // While the notification is up, the recommended device's id is held in the
        // RecommendContent preferences.
        assertTrue(mApplication.getSharedPreferences("RecommendContent", 0).contains("deviceId"));
        // Robolectric does not send the pending intent, so the service is created and started with
        // the tapped intent by hand (flags 0, start id 1).
        Robolectric.buildService(RecommendNotificationService.class, tapped).create().startCommand(0, 1);
        assertTrue(await(3, () -> bubble() != null));
        assertTrue(bubbleText(), bubbleText().contains("Kitchen Speaker"));
        // Ending the recommendation clears every entry in those preferences.
        assertTrue(mApplication.getSharedPreferences("RecommendContent", 0).getAll().isEmpty());
    }
}
