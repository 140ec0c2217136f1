package com.huawei.controlcenter.settings.model;

/**
 * Base of the switch entries a SwitchPresenter lists. It only keeps the key it was created with;
 * the subclasses carry the data.
 */
public class Item {
    private final String key;

    /**
     * Creates an item.
     *
     * @param key item key, may be null
     */
    public Item(String key) {
        this.key = key;
    }
}
