// Stand-in for the Hytale server API.
package com.hypixel.hytale.server.core.universe.world.events;

import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

public class ChunkPreLoadProcessEvent {
    private final World world;
    private final Holder<ChunkStore> holder;

    public ChunkPreLoadProcessEvent(World world, Holder<ChunkStore> holder) {
        this.world = world;
        this.holder = holder;
    }

    public World getWorld() {
        return world;
    }

    public Holder<ChunkStore> getHolder() {
        return holder;
    }
}
