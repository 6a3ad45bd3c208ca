/*
 * Shared fixtures: block types registered once in the static asset map, worlds created by name, a
 * blocking chunk load, and a helper that runs work on a world's thread and waits for the result.
 */
package de.fenmenex.obelisk;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

final class TestWorlds {
    static final int STONE = BlockType.getAssetMap().register(new BlockType("Stone"));
    static final int DOOR_OPEN = BlockType.getAssetMap().register(new BlockType("DoorOpen"));
    /**
     * Declared after DOOR_OPEN because Door's "open" state needs that id.
     */
    static final int DOOR = BlockType.getAssetMap().register(new BlockType("Door", Map.of("open", DOOR_OPEN)));
    static final int CHEST = BlockType.getAssetMap().register(new BlockType("Chest"));

    private TestWorlds() { }

    static World world(String name) {
        return Universe.get().addWorld(name);
    }

    static World loaded(String name) {
        World world = world(name);
        load(world, 0, 0);
        return world;
    }

    static Ref<ChunkStore> load(World world, int chunkX, int chunkZ) {
        // join blocks until the chunk is in memory and wraps a failure in CompletionException.
        return WorldBlocks.getChunkRefAsync(world, ChunkUtil.indexChunk(chunkX, chunkZ)).join();
    }

    static <T> T onWorldThread(World world, Supplier<T> work) {
        // world::execute serves as the executor, so work runs on the world's thread; join waits
        // and wraps anything work throws in CompletionException.
        return CompletableFuture.supplyAsync(work, world::execute).join();
    }
}
