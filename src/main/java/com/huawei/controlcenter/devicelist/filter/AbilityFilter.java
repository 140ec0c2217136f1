/*
 * Keeps a device only when the remote ability named by the filter can be found on it.
 * isMatchedRule rejects missing input, accepts every device when no ability name is set, and
 * accepts type "00C" without a query. Otherwise it builds an intent from the package, the ability
 * name and the device's network id, and asks AbilityManager for matching abilities.
 */
package com.huawei.controlcenter.devicelist.filter;

import android.text.TextUtils;

import remote.ability.client.sdk.manager.AbilityManager;
import remote.ability.client.sdk.model.bean.RemoteAbility;
import remote.ability.client.sdk.model.bean.AbilityIntent;
import remote.ability.client.sdk.model.request.AbilityRequest;

import com.huawei.controlcenter.devicelist.model.DeviceFilter;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.HwLog;

import java.util.List;

/**
 * Filter for ability
 */
public class AbilityFilter extends IBaseFilter {
    private static final String TAG = AbilityFilter.class.getSimpleName();

    /**
     * Wraps the three values in an AbilityIntent inside an AbilityRequest; the remote device is
     * addressed by its network id, not its device id.
     */
    private List<RemoteAbility> queryRemoteAbilityByIntent(
            String hostPkgName, String targetAbilityName, String deviceId) {
        AbilityIntent intent = new AbilityIntent();
        intent.setNetworkId(deviceId);
        intent.setPackageName(hostPkgName);
        intent.setAbilityName(targetAbilityName);

        AbilityRequest abilityRequest = new AbilityRequest();
        abilityRequest.setIntent(intent);
        return AbilityManager.queryAbilities(abilityRequest);
    }

    @Override
    public boolean isMatchedRule(String hostPkgName, DeviceFilter filter, Device device) {
        if (filter == null || device == null || TextUtils.isEmpty(hostPkgName)) {
            HwLog.error(TAG, "isMatchedRule, filter or device or hostPkgName is null.", device);
            return false;
        }
        if (TextUtils.isEmpty(filter.getTargetAbilityName())) {
            HwLog.info(TAG, "isMatchedRule, matched, targetAbilityName is empty.");
            return true;
        }
        // Devices of type "00C" are accepted without querying them.
        if ("00C".equals(device.getDeviceType())) {
            return true;
        }
        // An empty target package falls back to the caller's package, so a filter that names only
        // an ability looks it up in the host app.
        String targetPkgName = filter.getTargetPkgName();
        if (TextUtils.isEmpty(targetPkgName)) {
            targetPkgName = hostPkgName;
        }
        List<RemoteAbility> remoteAbilities =
                queryRemoteAbilityByIntent(
                        targetPkgName, filter.getTargetAbilityName(), device.getNetworkId());
        // A null result counts the same as an empty one: no ability found, so no match.
        boolean result = remoteAbilities != null && !remoteAbilities.isEmpty();
        HwLog.info(TAG, "isMatchedRule, hasAbility:", result, device);
        return result;
    }
}
