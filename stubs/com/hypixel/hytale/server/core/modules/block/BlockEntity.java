// Stand-in for the Hytale server API.
package com.hypixel.hytale.server.core.modules.block;

import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.universe.world.chunk.BlockOperations;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockComponentSection;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

public final class BlockEntity {
    private BlockEntity() { }

    public static void setBlockEntity(Store<ChunkStore> store, Ref<ChunkStore> sectionRef, BlockComponentSection section,
                                      int x, int y, int z, BlockType type, int rotation, Holder<ChunkStore> holder) {
        BlockOperations.setBlock(store.getExternalData(), sectionRef, x, y, z,
                BlockType.getAssetMap().getIndex(type.getId()), type, rotation, 0, 0);
        section.setReference(ChunkUtil.indexBlock(x, y, z), store.addEntity(holder));
    }
}
