/*
 * Stand-in for the kit service's JSON result entity.
 */
package app.hms.data.entity;

import org.json.JSONObject;

/**
 * A result that carries a JSON object.
 */
public class JsonResponseEntity extends AccessResult {
    private final JSONObject mJsonObject;

    /**
     * A result carrying the given object.
     */
    public JsonResponseEntity(JSONObject jsonObject) {
        mJsonObject = jsonObject;
    }

    /**
     * The carried object.
     */
    public JSONObject getJsonObject() {
        return mJsonObject;
    }
}
