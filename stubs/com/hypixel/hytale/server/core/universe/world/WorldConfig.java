// Stand-in for the Hytale server API.
package com.hypixel.hytale.server.core.universe.world;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

public class WorldConfig {
    private final Map<Class<?>, Object> pluginConfigs = new ConcurrentHashMap<>();
    private volatile boolean changed;

    public void markChanged() {
        changed = true;
    }

    public boolean isChanged() {
        return changed;
    }

    public <T> T getPluginConfig(Class<T> type, Supplier<T> create) {
        return type.cast(pluginConfigs.computeIfAbsent(type, k -> create.get()));
    }
}
