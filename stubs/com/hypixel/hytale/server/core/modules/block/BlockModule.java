// Stand-in for the Hytale server API.
package com.hypixel.hytale.server.core.modules.block;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockComponentSection;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

public final class BlockModule {
    private BlockModule() { }

    public static Ref<ChunkStore> getBlockEntity(World world, int x, int y, int z) {
        Ref<ChunkStore> section = world.getChunkStore().getChunkSectionReferenceAtBlock(x, y, z);
        return section == null ? null : world.getChunkStore().getStore()
                .getComponent(section, BlockComponentSection.getComponentType()).getReference(ChunkUtil.indexBlock(x, y, z));
    }
}
