/*
 * Shared state of the stand-ins in stubs/: the devices near this phone. The phone's discovery, trust,
 * profile, decision and connection services can't be had here; each of their stand-ins reports only the
 * devices of this one list, so a device looks the same to all of them.
 */
package nearby;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The list of nearby devices that the run was given: a JSON file whose path is the system property
 * {@code nearby.devices} (or is passed to {@link #use(String)}). The file is an array of objects:
 * <pre>
 * {"deviceId": "...", "networkId": "...", "udid": "...", "deviceName": "...", "deviceType": "00C",
 *  "trusted": true, "online": true, "connected": false, "pin": "123456",
 *  "targetScenes": ["CATEGORY_DEFAULT"], "profile": {...}}
 * </pre>
 * {@code deviceType} is the three-character type code the app uses (model.DeviceType). {@code profile}
 * holds the extra fields the device-profile service reports for it ({@code deviceProfileMap}). Connect,
 * authenticate and disconnect change a device's state here, and every registered listener hears it.
 */
public final class NearbyDevices {
    /** System property naming the JSON file. */
    public static final String PROPERTY = "nearby.devices";

    private static final List<JSONObject> DEVICES = new CopyOnWriteArrayList<>();

    private static final List<Runnable> LISTENERS = new CopyOnWriteArrayList<>();

    private static String sLoadedPath;

    private NearbyDevices() {
    }

    /**
     * Reads the list from the given file, replacing any list read before, and tells the listeners.
     */
    public static synchronized void use(String path) {
        System.setProperty(PROPERTY, path);
        DEVICES.clear();
        sLoadedPath = path;
        try {
            JSONArray array = new JSONArray(new String(Files.readAllBytes(Paths.get(path)),
                    StandardCharsets.UTF_8));
            for (int i = 0; i < array.length(); i++) {
                DEVICES.add(array.getJSONObject(i));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalArgumentException("cannot read nearby devices from " + path, e);
        }
        changed();
    }

    /**
     * Every device of the list, in the file's order. Empty when the run gave no list.
     */
    public static List<JSONObject> all() {
        String path = System.getProperty(PROPERTY);
        if (path != null && !path.equals(sLoadedPath)) {
            use(path);
        }
        return new ArrayList<>(DEVICES);
    }

    /**
     * The device whose deviceId, networkId or udid is the given id, or null.
     */
    public static JSONObject find(String id) {
        if (id == null) {
            return null;
        }
        for (JSONObject device : all()) {
            if (id.equals(device.optString("deviceId")) || id.equals(device.optString("networkId"))
                    || id.equals(device.optString("udid"))) {
                return device;
            }
        }
        return null;
    }

    /**
     * Sets a state flag ("trusted", "online", "connected") of a device and tells the listeners.
     *
     * @return false when no such device is near
     */
    public static boolean set(String id, String flag, boolean value) {
        JSONObject device = find(id);
        if (device == null) {
            return false;
        }
        try {
            device.put(flag, value);
        } catch (JSONException e) {
            return false;
        }
        changed();
        return true;
    }

    /**
     * Registers a listener that runs whenever the list or a device's state changes.
     */
    public static void addListener(Runnable listener) {
        LISTENERS.add(listener);
    }

    /**
     * Removes a listener added before.
     */
    public static void removeListener(Runnable listener) {
        LISTENERS.remove(listener);
    }

    private static void changed() {
        for (Runnable listener : LISTENERS) {
            listener.run();
        }
    }
}
