/*
 * Stand-in for the phone framework's HiEventEx (com.huawei.android.app), one event for the vendor's
 * event reporting, part of the device's system image and not served by any registry.
 */
package com.huawei.android.app;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An event to report: an id and its fields.
 */
public class HiEventEx {
    private final int mEventId;

    private final JSONObject mFields;

    /**
     * Creates an event with no fields.
     */
    public HiEventEx(int eventId) {
        this(eventId, new JSONObject());
    }

    HiEventEx(int eventId, JSONObject fields) {
        mEventId = eventId;
        mFields = fields == null ? new JSONObject() : fields;
    }

    /**
     * Adds an int field.
     */
    public HiEventEx putInt(String key, int value) {
        return put(key, value);
    }

    /**
     * Adds a text field.
     */
    public HiEventEx putString(String key, String value) {
        return put(key, value);
    }

    /**
     * Adds the reporting app's package name.
     */
    public HiEventEx putAppInfo(Context context) {
        return context == null ? this : put("package", context.getPackageName());
    }

    private HiEventEx put(String key, Object value) {
        try {
            mFields.put(key, value);
        } catch (JSONException e) {
            // a null key: the field is left out
        }
        return this;
    }

    @Override
    public String toString() {
        return mEventId + " " + mFields;
    }
}
