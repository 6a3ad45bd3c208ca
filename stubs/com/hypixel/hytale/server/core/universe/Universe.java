// Stand-in for the Hytale server API.
package com.hypixel.hytale.server.core.universe;

import com.hypixel.hytale.server.core.plugin.EventRegistry;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.events.AddWorldEvent;
import com.hypixel.hytale.server.core.universe.world.events.StartWorldEvent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Universe {
    private static final Universe INSTANCE = new Universe();
    private final Map<String, World> worlds = new ConcurrentHashMap<>();

    public static Universe get() {
        return INSTANCE;
    }

    public Map<String, World> getWorlds() {
        return worlds;
    }

    public World addWorld(String name) {
        World world = new World(name);
        worlds.put(name, world);
        EventRegistry.dispatch(new AddWorldEvent(world));
        EventRegistry.dispatch(new StartWorldEvent(world));
        return world;
    }
}
