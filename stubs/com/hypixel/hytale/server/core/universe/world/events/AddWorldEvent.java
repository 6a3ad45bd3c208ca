// Stand-in for the Hytale server API.
package com.hypixel.hytale.server.core.universe.world.events;

import com.hypixel.hytale.server.core.universe.world.World;

public class AddWorldEvent {
    private final World world;

    public AddWorldEvent(World world) {
        this.world = world;
    }

    public World getWorld() {
        return world;
    }
}
