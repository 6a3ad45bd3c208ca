// Stand-in for the Hytale server API.
package com.hypixel.hytale.builtin.adventure.worldevents;

import com.hypixel.hytale.server.core.universe.world.World;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class WorldEventsPlugin {
    private static final Map<World, Set<String>> RUNNING = new ConcurrentHashMap<>();

    public static boolean startWorldEvent(World world, String event) {
        return WorldEventsWorldConfig.getOrCreate(world.getWorldConfig()).isEnableWorldEvents()
                && getRunningWorldEvents(world).add(event);
    }

    public static Set<String> getRunningWorldEvents(World world) {
        return RUNNING.computeIfAbsent(world, w -> ConcurrentHashMap.newKeySet());
    }

    public static void stopAllWorldEvents(World world) {
        getRunningWorldEvents(world).clear();
    }
}
