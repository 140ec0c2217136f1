/*
 * Decides whether to keep a device from the bit flags in the filter's trusted type and the JSON
 * group records attached to the device. Once the inputs are present, type "06D" passes, and a type
 * "00C" device with no groups passes if it is on the same account or bit 2 is set. Otherwise the
 * device passes on the first group that meets one of the rules below, and is rejected if none
 * does.
 */
package com.huawei.controlcenter.devicelist.filter;

import android.text.TextUtils;

import com.huawei.controlcenter.devicelist.model.DeviceFilter;
import com.huawei.controlcenter.model.Device;
import com.huawei.controlcenter.util.CollectionUtil;
import com.huawei.controlcenter.util.HwLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TrustedType filter for device list
 */
public class TrustedTypeFilter extends IBaseFilter {
    private static final String TAG = TrustedTypeFilter.class.getSimpleName();
    private static final int GROUP_VISIBILITY_ALL = -1;
    private static final int GROUP_TYPE_SAME_ACCOUNT = 1;
    private static final String KEY_GROUP_VISIBILITY = "groupVisibility";
    private static final String KEY_GROUP_TYPE = "groupType";
    private static final String KEY_GROUP_NAME = "groupName";

    @Override
    public boolean isMatchedRule(String hostPkgName, DeviceFilter filter, Device device) {
        if (TextUtils.isEmpty(hostPkgName) || device == null || filter == null) {
            HwLog.error(TAG, "isMatchedRule, hostPkgName or filter or device is null.", device);
            return false;
        }
        if ("06D".equals(device.getDeviceType())) {
            return true;
        }
        if (CollectionUtil.isEmpty(device.getGroupInfo())
                && "00C".equals(device.getDeviceType())) {
            // Bit 2 of the trusted type admits such a device even from another account; for
            // example, trusted type 3 has bit 2 set and trusted type 1 does not.
            return device.isSameHwAccount()
                    || (filter.getTrustedType() & 2) == 2;
        }

        for (String group : device.getGroupInfo()) {
            try {
                JSONObject jsonObject = new JSONObject(group);
                // A missing groupType or groupVisibility reads as 0, which meets none of the rules
                // below.
                int groupType = jsonObject.optInt(KEY_GROUP_TYPE, 0);

                // A same-account group matches whatever the flags are.
                if (groupType == GROUP_TYPE_SAME_ACCOUNT) {
                    return true;
                }

                int groupVisibility = jsonObject.optInt(KEY_GROUP_VISIBILITY, 0);
                if (groupVisibility == GROUP_VISIBILITY_ALL
                        && ((filter.getTrustedType() & 2) == 2)) {
                    return true;
                }
                // The package to look for is the filter's target package, or the caller's package
                // when that is empty.
                String pkgName =
                        TextUtils.isEmpty(filter.getTargetPkgName())
                                ? hostPkgName
                                : filter.getTargetPkgName();
                String groupName = jsonObject.optString(KEY_GROUP_NAME);
                // With bit 4 set, a group matches when its name contains the package; for trusted
                // type 4 and package "com.a.app", the group name "com.a.app_share" matches. A
                // missing name reads as an empty string and so never contains the package.
                if ((filter.getTrustedType() & 4)
                        == 4) {
                    if (groupName.contains(pkgName)) {
                        return true;
                    }
                }
            } catch (JSONException e) {
                // A group that is not valid JSON is logged and skipped, and the remaining groups
                // are still checked.
                HwLog.error(TAG, "isRelatedGroup JSONException", e.getMessage());
            }
        }
        HwLog.warn(TAG, "isMatchedRule, trust type not matched.", device);
        return false;
    }
}
