// Stand-in for the Hytale server API.
package com.hypixel.hytale.server.core.universe.world.chunk.section;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BlockComponentSection implements Component<ChunkStore> {
    private static final ComponentType<ChunkStore, BlockComponentSection> TYPE = new ComponentType<>(null);
    private final Map<Integer, Ref<ChunkStore>> entities = new ConcurrentHashMap<>();

    public static ComponentType<ChunkStore, BlockComponentSection> getComponentType() {
        return TYPE;
    }

    public Ref<ChunkStore> getReference(int blockIndex) {
        return entities.get(blockIndex);
    }

    public void setReference(int blockIndex, Ref<ChunkStore> entity) {
        entities.put(blockIndex, entity);
    }
}
