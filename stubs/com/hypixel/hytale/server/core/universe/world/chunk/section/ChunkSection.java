// Stand-in for the Hytale server API.
package com.hypixel.hytale.server.core.universe.world.chunk.section;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

public class ChunkSection implements Component<ChunkStore> {
    private static final ComponentType<ChunkStore, ChunkSection> TYPE = new ComponentType<>(null);
    private final int x, z;

    public ChunkSection(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public static ComponentType<ChunkStore, ChunkSection> getComponentType() {
        return TYPE;
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }
}
