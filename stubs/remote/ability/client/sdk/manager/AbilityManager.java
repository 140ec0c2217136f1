/*
 * Stand-in for the remote-ability client SDK's AbilityManager (remote.ability.client.sdk.manager), which the
 * phone provides: which abilities a nearby device offers. A device of the shared nearby-devices list
 * (nearby.NearbyDevices) offers those its entry lists ("abilities": [{"packageName", "abilityName"}])
 * and no others.
 */
package remote.ability.client.sdk.manager;

import nearby.NearbyDevices;

import org.json.JSONArray;
import org.json.JSONObject;

import remote.ability.client.sdk.model.bean.AbilityIntent;
import remote.ability.client.sdk.model.bean.RemoteAbility;
import remote.ability.client.sdk.model.request.AbilityRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries of the abilities nearby devices offer.
 */
public final class AbilityManager {
    private AbilityManager() {
    }

    /**
     * The abilities of the intent's device that match its package and ability names (a name the
     * intent leaves empty matches any). Empty when the device is not near or lists none.
     */
    public static List<RemoteAbility> queryAbilities(AbilityRequest request) {
        List<RemoteAbility> result = new ArrayList<>();
        AbilityIntent intent = request == null ? null : request.getIntent();
        JSONObject device = intent == null ? null : NearbyDevices.find(intent.getNetworkId());
        JSONArray abilities = device == null ? null : device.optJSONArray("abilities");
        if (abilities == null) {
            return result;
        }
        for (int i = 0; i < abilities.length(); i++) {
            JSONObject ability = abilities.optJSONObject(i);
            if (ability == null) {
                continue;
            }
            String packageName = ability.optString("packageName");
            String abilityName = ability.optString("abilityName");
            if (matches(intent.getPackageName(), packageName) && matches(intent.getAbilityName(), abilityName)) {
                result.add(new RemoteAbility(packageName, abilityName));
            }
        }
        return result;
    }

    private static boolean matches(String wanted, String offered) {
        return wanted == null || wanted.isEmpty() || wanted.equals(offered);
    }
}
