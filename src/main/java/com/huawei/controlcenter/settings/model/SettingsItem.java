/*
 * Holds one settings entry: an item fixed to the SETTINGS type that carries the activity and
 * package to open, a state string, and a group and sort order set after construction. Equality and
 * hashing defer to BaseItem, so the fields added here play no part in them, while sorting uses
 * only the order field.
 */
package com.huawei.controlcenter.settings.model;

import com.huawei.controlcenter.model.BaseItem;
import com.huawei.controlcenter.model.ItemType;

/**
 * 设置条目对象
 */
public class SettingsItem extends BaseItem implements Comparable<SettingsItem> {
    private String activityName;

    private String packageName;

    private String state;

    private String group;

    /**
     * Stays 0 until setOrder is called, so items whose order was never set compare equal to each
     * other.
     */
    private int order;

    /**
     * 设置条目对象
     *
     * @param id           id
     * @param name         name
     * @param activityName activityName
     * @param packageName  packageName
     * @param state        state
     */
    public SettingsItem(String id, String name, String activityName, String packageName, String state) {
        super(id, name, ItemType.SETTINGS);
        this.activityName = activityName;
        this.packageName = packageName;
        this.state = state;
    }

    @Override
    public boolean equals(Object obj) {
        return super.equals(obj);
    }

    public String getActivityName() {
        return activityName;
    }

    public String getGroup() {
        return group;
    }

    public int getOrder() {
        return order;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getState() {
        return state;
    }

    @Override
    public int hashCode() {
        return super.hashCode();
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public String toString() {
        return "SettingsItem{" + "activityName='" + activityName + '\'' + ", packageName='" + packageName + '\''
                + ", state='" + state + '\'' + ", group='" + group + '\'' + ", order=" + order + '}';
    }

    /**
     * Orders ascending by order alone; for example orders 2 and 5 give a negative result, so the
     * item with order 2 sorts first.
     */
    @Override
    public int compareTo(SettingsItem other) {
        // A null argument returns 0 instead of throwing, so null ranks equal to any item.
        if (other == null) {
            return 0;
        }
        return Integer.compare(this.order, other.order);
    }
}
