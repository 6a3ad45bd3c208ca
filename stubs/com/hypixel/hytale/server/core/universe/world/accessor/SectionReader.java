// Stand-in for the Hytale server API.
package com.hypixel.hytale.server.core.universe.world.accessor;

import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.modules.block.BlockModule;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockSection;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

public class SectionReader {
    private final ChunkStore chunkStore;

    public SectionReader(ChunkStore chunkStore) {
        this.chunkStore = chunkStore;
    }

    public int getFluidId(int x, int y, int z) {
        Ref<ChunkStore> section = chunkStore.getChunkSectionReferenceAtBlock(x, y, z);
        return section == null ? 0
                : chunkStore.getStore().getComponent(section, BlockSection.getComponentType()).getFluidId(x, y, z);
    }

    public Holder<ChunkStore> getBlockComponentHolder(int x, int y, int z) {
        Ref<ChunkStore> entity = BlockModule.getBlockEntity(chunkStore.getWorld(), x, y, z);
        return entity == null ? null : chunkStore.getStore().getHolder(entity);
    }
}
