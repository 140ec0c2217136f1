/*
 * Stand-in for the phone framework's HiViewEx (com.huawei.android.app), the vendor's event reporting,
 * part of the device's system image and not served by any registry. An ordinary phone has no such
 * reporting service: a report goes nowhere, and never fails.
 */
package com.huawei.android.app;

import org.json.JSONObject;

/**
 * Event-reporting API: only the members the app calls.
 */
public final class HiViewEx {
    private HiViewEx() {
    }

    /**
     * Makes an event whose fields are those of the JSON object.
     */
    public static HiEventEx byJson(int eventId, JSONObject json) {
        return new HiEventEx(eventId, json);
    }

    /**
     * Reports the event: there is no reporting service on an ordinary phone, so nothing is sent.
     */
    public static void report(HiEventEx event) {
    }
}
