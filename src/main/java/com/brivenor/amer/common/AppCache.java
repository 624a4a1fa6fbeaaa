package com.brivenor.amer.common;

import java.util.HashMap;
import java.util.Map;

/** In-memory cache of the running app, emptied when the app exits. */
public class AppCache {

    private static final AppCache instance = new AppCache();

    private final Map<String, Object> cache = new HashMap<>();

    public static AppCache getInstance() {
        return instance;
    }

    public void clear() {
        cache.clear();
    }
}
