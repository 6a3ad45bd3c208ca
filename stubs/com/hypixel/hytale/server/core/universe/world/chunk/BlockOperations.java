// Stand-in for the Hytale server API.
package com.hypixel.hytale.server.core.universe.world.chunk;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.protocol.BlockPosition;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.universe.world.chunk.heightmap.HeightmapColumn;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockSection;
import com.hypixel.hytale.server.core.universe.world.chunk.section.ChunkSection;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

public final class BlockOperations {
    private static final int FORCE_CHANGED = 0x40, PERFORM_BLOCK_UPDATE = 0x100, NO_UPDATE_HEIGHTMAP = 0x200;
    private static final int[] SELF_AND_NEIGHBOURS = {0, 0, 0, 1, 0, 0, -1, 0, 0, 0, 1, 0, 0, -1, 0, 0, 0, 1, 0, 0, -1};

    private BlockOperations() { }

    public static boolean setBlock(ChunkStore chunkStore, Ref<ChunkStore> sectionRef, int x, int y, int z,
                                   int id, BlockType type, int rotation, int filler, int settings) {
        Store<ChunkStore> store = chunkStore.getStore();
        BlockSection section = store.getComponent(sectionRef, BlockSection.getComponentType());
        boolean changed = section.set(x, y, z, id, rotation, filler);
        if ((settings & NO_UPDATE_HEIGHTMAP) == 0) {
            Ref<ChunkStore> chunk = chunkStore.getChunkReference(ChunkUtil.indexChunkFromBlock(x, z));
            store.getComponent(chunk, HeightmapColumn.getComponentType())
                    .update(store, store.getComponent(chunk, ChunkColumn.getComponentType()), x, z);
        }
        if ((settings & PERFORM_BLOCK_UPDATE) != 0) section.setTicking(ChunkUtil.indexBlock(x, y, z), true);
        return changed || (settings & FORCE_CHANGED) != 0;
    }

    public static BlockPosition resolveBaseBlockPosition(ChunkStore chunkStore, BlockPosition pos) {
        Ref<ChunkStore> sectionRef = chunkStore.getChunkSectionReferenceAtBlock(pos.x, pos.y, pos.z);
        if (sectionRef == null) return null;
        int filler = chunkStore.getStore().getComponent(sectionRef, BlockSection.getComponentType()).getFiller(pos.x, pos.y, pos.z);
        return filler == 0 ? pos
                : new BlockPosition(pos.x - (filler & 31), pos.y - (filler >> 5 & 31), pos.z - (filler >> 10 & 31));
    }

    public static void setBlockInteractionState(ChunkStore chunkStore, Ref<ChunkStore> sectionRef, int x, int y, int z,
                                                BlockType type, String state, boolean update) {
        int rotation = chunkStore.getStore().getComponent(sectionRef, BlockSection.getComponentType()).getRotationIndex(x, y, z);
        setBlock(chunkStore, sectionRef, x, y, z, type.getBlockIdForState(state), type, rotation, 0,
                update ? PERFORM_BLOCK_UPDATE : 0);
    }

    public static void updateBlockArea(ChunkStore chunkStore, ChunkSection chunkSection, BlockSection blockSection,
                                       int x, int y, int z) {
        int[] d = SELF_AND_NEIGHBOURS;
        for (int i = 0; i < d.length; i += 3) {
            Ref<ChunkStore> sectionRef = chunkStore.getChunkSectionReferenceAtBlock(x + d[i], y + d[i + 1], z + d[i + 2]);
            if (sectionRef != null) chunkStore.getStore().getComponent(sectionRef, BlockSection.getComponentType())
                    .setTicking(ChunkUtil.indexBlock(x + d[i], y + d[i + 1], z + d[i + 2]), true);
        }
    }
}
