// Stand-in for the Hytale server API.
package com.hypixel.hytale.server.core.universe.world;

import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class World {
    private final String name;
    private final WorldConfig worldConfig = new WorldConfig();
    private volatile Thread thread;
    private final Executor executor = Executors.newSingleThreadExecutor(task -> {
        thread = new Thread(task, "world-" + getName());
        thread.setDaemon(true);
        return thread;
    });
    private final ChunkStore chunkStore = new ChunkStore(this);

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ChunkStore getChunkStore() {
        return chunkStore;
    }

    public WorldConfig getWorldConfig() {
        return worldConfig;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }

    public boolean isInThread() {
        return Thread.currentThread() == thread;
    }
}
