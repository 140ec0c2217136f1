/*
 * Part of the stand-in for the device trust-group framework (com.huawei.security.deviceauth), which the
 * phone's ROM provides: the trust groups of the devices of the shared nearby-devices list.
 */
package com.huawei.security.deviceauth;

import nearby.NearbyDevices;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The trust groups of the list's devices. Only trusted devices ("trusted": true) are in groups: those
 * the entry names ("groups": [{"groupId", "groupName", "groupOwner", "groupType", "groupVisibility"}],
 * which a PIN authentication through the device manager also writes), or else the public group of
 * this app that the device manager owns (its same-account group, groupType 1, when the entry says
 * "isSameHwAccount": true).
 */
final class TrustGroups {
    private static final String DEFAULT_GROUP = "com.huawei.controlcenter";

    private TrustGroups() {
    }

    /**
     * The groups the device is trusted in; empty for an untrusted device.
     */
    static List<JSONObject> of(JSONObject device) {
        List<JSONObject> groups = new ArrayList<>();
        if (device == null || !device.optBoolean("trusted")) {
            return groups;
        }
        JSONArray named = device.optJSONArray("groups");
        try {
            if (named != null) {
                for (int i = 0; i < named.length(); i++) {
                    groups.add(named.getJSONObject(i));
                }
                return groups;
            }
            boolean isSameAccount = device.optBoolean("isSameHwAccount");
            JSONObject group = new JSONObject();
            group.put("groupId", isSameAccount ? DEFAULT_GROUP + ".account" : DEFAULT_GROUP);
            group.put("groupName", DEFAULT_GROUP);
            group.put("groupOwner", "com.huawei.devicemanager");
            group.put("groupVisibility", -1);
            if (isSameAccount) {
                group.put("groupType", 1);
            }
            groups.add(group);
        } catch (JSONException e) {
            // a malformed "groups" entry yields the groups read before it
        }
        return groups;
    }

    /**
     * The id trust groups know a device by: its udid, or its deviceId when the list gives none.
     */
    static String idOf(JSONObject device) {
        return device.optString("udid", device.optString("deviceId"));
    }

    /**
     * Whether the device is trusted in the group with that id.
     */
    static boolean isIn(JSONObject device, String groupId) {
        for (JSONObject group : of(device)) {
            if (group.optString("groupId").equals(groupId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Every group of every trusted device, each once.
     */
    static List<JSONObject> all() {
        List<JSONObject> groups = new ArrayList<>();
        List<String> ids = new ArrayList<>();
        for (JSONObject device : NearbyDevices.all()) {
            for (JSONObject group : of(device)) {
                if (!ids.contains(group.optString("groupId"))) {
                    ids.add(group.optString("groupId"));
                    groups.add(group);
                }
            }
        }
        return groups;
    }
}
