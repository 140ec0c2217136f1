package com.huawei.controlcenter.model;

import java.util.Objects;

/**
 * One entry of the settings lists: a device or a settings switch. Two items are equal when they
 * have the same id and type; the name plays no part, so a renamed device is still the same item.
 */
public abstract class BaseItem {
    private final String id;

    private final String name;

    private final ItemType type;

    /**
     * Creates an item.
     *
     * @param id   item id (device id or settings key)
     * @param name shown name
     * @param type item type
     */
    protected BaseItem(String id, String name, ItemType type) {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ItemType getType() {
        return type;
    }

    /**
     * Equal when the other object is an item of the same class with the same id and type.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || getClass() != other.getClass()) {
            return false;
        }
        BaseItem item = (BaseItem) other;
        return Objects.equals(id, item.id) && type == item.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, type);
    }
}
