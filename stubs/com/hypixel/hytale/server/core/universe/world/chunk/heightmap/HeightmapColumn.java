// Stand-in for the Hytale server API.
package com.hypixel.hytale.server.core.universe.world.chunk.heightmap;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.universe.world.chunk.ChunkColumn;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockSection;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

public class HeightmapColumn implements Component<ChunkStore> {
    private static final ComponentType<ChunkStore, HeightmapColumn> TYPE = new ComponentType<>(null);
    private final int[] heights = new int[32 * 32];

    public static ComponentType<ChunkStore, HeightmapColumn> getComponentType() {
        return TYPE;
    }

    public int getHeight(int x, int z) {
        return heights[(x & 31) | (z & 31) << 5];
    }

    public void update(Store<ChunkStore> store, ChunkColumn column, int x, int z) {
        int y = 319;
        while (y >= 0 && store.getComponent(column.getSection(y >> 5), BlockSection.getComponentType()).get(x, y, z) == 0) y--;
        heights[(x & 31) | (z & 31) << 5] = y;
    }
}
