/*
 * One process-wide map of string parameters, read by key. This class offers only keySet and get.
 */
package com.zalvovan.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Extra parameters that the SDK's store requests carry.
 */
public class NetworkExtensionCache {

    private static final NetworkExtensionCache instance = new NetworkExtensionCache();

    /**
     * A plain HashMap with no synchronization.
     */
    private final Map<String, String> values = new HashMap<>();

    public static NetworkExtensionCache getInstance() {
        return instance;
    }

    public Set<String> keySet() {
        // HashMap's keySet is a live view, not a copy, so removing a key from it removes that
        // entry from the map.
        return values.keySet();
    }

    public String get(String key) {
        return values.get(key);
    }
}
