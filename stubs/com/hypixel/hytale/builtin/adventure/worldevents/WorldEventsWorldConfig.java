// Stand-in for the Hytale server API.
package com.hypixel.hytale.builtin.adventure.worldevents;

import com.hypixel.hytale.server.core.universe.world.WorldConfig;

public class WorldEventsWorldConfig {
    private volatile boolean enableWorldEvents = true;

    public static WorldEventsWorldConfig getOrCreate(WorldConfig worldConfig) {
        return worldConfig.getPluginConfig(WorldEventsWorldConfig.class, WorldEventsWorldConfig::new);
    }

    public boolean isEnableWorldEvents() {
        return enableWorldEvents;
    }

    public void setEnableWorldEvents(boolean enableWorldEvents) {
        this.enableWorldEvents = enableWorldEvents;
    }
}
