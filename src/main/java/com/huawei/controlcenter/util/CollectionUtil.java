package com.huawei.controlcenter.util;

import java.util.Collection;

/**
 * Collection helpers.
 */
public final class CollectionUtil {
    private CollectionUtil() {
    }

    /**
     * Checks whether a collection is null or has no element.
     *
     * @param collection collection to check
     * @return true if null or empty
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }
}
