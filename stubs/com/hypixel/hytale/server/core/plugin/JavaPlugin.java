// Stand-in for the Hytale server API.
package com.hypixel.hytale.server.core.plugin;

import com.hypixel.hytale.component.ComponentRegistry;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

public abstract class JavaPlugin {
    private final EventRegistry eventRegistry = new EventRegistry();

    public EventRegistry getEventRegistry() {
        return eventRegistry;
    }

    public ComponentRegistry<ChunkStore> getChunkStoreRegistry() {
        return ChunkStore.REGISTRY;
    }
}
