// Stand-in for the Hytale server API.
package com.hypixel.hytale.server.core.universe.world.events;

import com.hypixel.hytale.server.core.universe.world.World;

public class StartWorldEvent {
    private final World world;

    public StartWorldEvent(World world) {
        this.world = world;
    }

    public World getWorld() {
        return world;
    }
}
