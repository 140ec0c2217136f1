/*
 * Combines several filters so that a device passes only when every one of them accepts it.
 */
package com.huawei.controlcenter.devicelist.filter;

import com.huawei.controlcenter.devicelist.model.DeviceFilter;
import com.huawei.controlcenter.model.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * AndFilter for device list
 */
public class AndFilter extends IBaseFilter {
    /**
     * Filters run in the order they were passed to the constructor.
     */
    private List<IBaseFilter> filters = new ArrayList<>();

    public AndFilter(IBaseFilter... filters) {
        for (IBaseFilter f : filters) {
            this.filters.add(f);
        }
    }

    @Override
    public boolean isMatchedRule(String hostPkgName, DeviceFilter filter, Device device) {
        // Stops at the first rejection, so later filters (such as one making a remote query) are
        // skipped; with no filters, every device matches.
        for (IBaseFilter f : filters) {
            if (!f.isMatchedRule(hostPkgName, filter, device)) {
                return false;
            }
        }
        return true;
    }
}
