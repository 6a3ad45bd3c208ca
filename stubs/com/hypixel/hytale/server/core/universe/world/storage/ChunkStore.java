// Stand-in for the Hytale server API.
package com.hypixel.hytale.server.core.universe.world.storage;

import com.hypixel.hytale.component.ComponentRegistry;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.plugin.EventRegistry;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.chunk.ChunkColumn;
import com.hypixel.hytale.server.core.universe.world.chunk.WorldChunk;
import com.hypixel.hytale.server.core.universe.world.chunk.heightmap.HeightmapColumn;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockComponentSection;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockSection;
import com.hypixel.hytale.server.core.universe.world.chunk.section.ChunkSection;
import com.hypixel.hytale.server.core.universe.world.events.ChunkPreLoadProcessEvent;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

public class ChunkStore {
    public static final ComponentRegistry<ChunkStore> REGISTRY = new ComponentRegistry<>();
    private final Map<Long, Ref<ChunkStore>> chunks = new ConcurrentHashMap<>();
    private final World world;
    private final Store<ChunkStore> store;

    public ChunkStore(World world) {
        this.world = world;
        this.store = new Store<>(this, REGISTRY, world::isInThread);
    }

    public World getWorld() {
        return world;
    }

    public Store<ChunkStore> getStore() {
        return store;
    }

    public Ref<ChunkStore> getChunkReference(long index) {
        return chunks.get(index);
    }

    public Ref<ChunkStore> getChunkSectionReferenceAtBlock(int x, int y, int z) {
        Ref<ChunkStore> chunk = chunks.get(ChunkUtil.indexChunkFromBlock(x, z));
        return chunk == null ? null
                : store.getComponent(chunk, ChunkColumn.getComponentType()).getSection(ChunkUtil.indexSection(y));
    }

    public CompletableFuture<Ref<ChunkStore>> getChunkReferenceAsync(long index) {
        Ref<ChunkStore> ref = chunks.get(index);
        return ref != null ? CompletableFuture.completedFuture(ref)
                : CompletableFuture.supplyAsync(() -> chunks.computeIfAbsent(index, this::load), world::execute);
    }

    @SuppressWarnings("unchecked")
    private Ref<ChunkStore> load(long index) {
        Holder<ChunkStore>[] sections = new Holder[10];
        Ref<ChunkStore>[] sectionRefs = new Ref[10];
        for (int i = 0; i < 10; i++) {
            sections[i] = new Holder<>();
            sections[i].putComponent(ChunkSection.getComponentType(),
                    new ChunkSection(ChunkUtil.xOfChunkIndex(index), ChunkUtil.zOfChunkIndex(index)));
            sections[i].putComponent(BlockSection.getComponentType(), new BlockSection());
            sections[i].putComponent(BlockComponentSection.getComponentType(), new BlockComponentSection());
        }
        ChunkColumn column = new ChunkColumn(sections, sectionRefs);
        HeightmapColumn heightmap = new HeightmapColumn();
        Holder<ChunkStore> chunk = new Holder<>();
        chunk.putComponent(WorldChunk.getComponentType(), new WorldChunk(this, index));
        chunk.putComponent(ChunkColumn.getComponentType(), column);
        chunk.putComponent(HeightmapColumn.getComponentType(), heightmap);
        EventRegistry.dispatch(new ChunkPreLoadProcessEvent(world, chunk));
        for (int i = 0; i < 10; i++) sectionRefs[i] = store.addEntity(sections[i]);
        for (int i = 0; i < 1024; i++) heightmap.update(store, column, i, i >> 5);
        return store.addEntity(chunk);
    }
}
