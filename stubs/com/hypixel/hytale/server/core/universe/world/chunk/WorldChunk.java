// Stand-in for the Hytale server API.
package com.hypixel.hytale.server.core.universe.world.chunk;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

public class WorldChunk implements Component<ChunkStore> {
    private static final ComponentType<ChunkStore, WorldChunk> TYPE = new ComponentType<>(null);
    private final ChunkStore chunkStore;
    private final long index;

    public WorldChunk(ChunkStore chunkStore, long index) {
        this.chunkStore = chunkStore;
        this.index = index;
    }

    public static ComponentType<ChunkStore, WorldChunk> getComponentType() {
        return TYPE;
    }

    public long getIndex() {
        return index;
    }

    public int getX() {
        return ChunkUtil.xOfChunkIndex(index);
    }

    public int getZ() {
        return ChunkUtil.zOfChunkIndex(index);
    }

    public Ref<ChunkStore> getReference() {
        return chunkStore.getChunkReference(index);
    }
}
