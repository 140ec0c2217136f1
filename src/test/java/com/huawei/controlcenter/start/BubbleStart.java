/*
 * Drives a recommendation bubble from request to tap under Robolectric. The phone is prepared from
 * the nearby-devices fixture and the provider's "showPopup" method is called for one device. The
 * test then waits for the floating bubble, prints its text and draws its icon to a PNG. Finally it
 * taps the icon and waits for that device to report itself connected. Each step prints a "START:"
 * line, and a missing bubble ends the test early instead of failing it.
 */
package com.huawei.controlcenter.start;

import static com.huawei.controlcenter.recommend.RecommendCaller.await;
import static com.huawei.controlcenter.recommend.RecommendCaller.bubble;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.huawei.controlcenter.R;
import com.huawei.controlcenter.recommend.RecommendCaller;
import com.huawei.controlcenter.recommend.view.FloatBubbleView;

import host.Phone;

import nearby.NearbyDevices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * J8 start: a recommending app calls ControlProvider "showPopup" with the speaker of the start's list; the
 * bubble that offers it is written to target/bubble.png, then tapped, which hops to the speaker.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BubbleStart {
    /**
     * Device id used both in the popup request and later to look the device up in NearbyDevices,
     * so the two uses must match.
     */
    private static final String SPEAKER = "spk-living";

    /**
     * Runs after each test, including the early return when no bubble appears, so the signed-in
     * state is undone through Phone every time.
     */
    @After
    public void signOut() {
        Phone.signOut();
    }

    private static String text(FloatBubbleView view) {
        return String.valueOf(((TextView) view.findViewById(R.id.recommend_layout_text)).getText());
    }

    /**
     * Builds a tap at the centre of the icon: a DOWN and an UP at the same point, 50 ms apart,
     * both sent straight to the bubble view. For example, an icon at left 10 with width 40 gives x
     * = 10 + 40 / 2 = 30.
     */
    private static void tap(FloatBubbleView view) {
        View icon = view.findViewById(R.id.default_recommend_layout_icon);
        float x = icon.getLeft() + icon.getWidth() / 2f;
        float y = icon.getTop() + icon.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void start() throws Exception {
        RecommendCaller.preparePhone("src/test/resources/start/nearby-devices.json");
        boolean isCalled = RecommendCaller.call("showPopup", "CATEGORY_DEFAULT", RecommendCaller.jsonDevices(SPEAKER));
        System.out.println("START: showPopup " + SPEAKER + " -> isMethodCalled " + isCalled);
        // The bubble appears after the suppression check (0.5 s) and settles after its entry animation.
        await(3, () -> bubble() != null);
        FloatBubbleView view = bubble();
        if (view == null) {
            System.out.println("START: no bubble shown");
            return;
        }
        // The condition never holds, so this waits out the full second, only to let the entry
        // animation finish before the text and picture are taken.
        await(1, () -> false);
        System.out.println("START: bubble shows \"" + text(view) + "\"");
        View card = view.findViewById(R.id.default_recommend_layout_icon);
        Screens.shot(card, "bubble", card.getWidth(), card.getHeight());

        tap(view);
        // Waits up to three seconds for the tap to connect the device; the outcome is printed, not
        // asserted.
        await(3, () -> NearbyDevices.find(SPEAKER).optBoolean("connected"));
        System.out.println("START: tapped; " + SPEAKER + " connected: " + NearbyDevices.find(SPEAKER).optBoolean("connected"));
    }
}
