/*
 * Wraps the server's chunk store so callers can read and write blocks, sections, chunks,
 * environments and heightmaps by world block coordinates, or work directly on chunk holders while
 * a chunk is still loading. Component reads go through comp, which reads inline on the world
 * thread and otherwise queues the read there and waits briefly. Block writes instead re-queue
 * themselves on the world thread and return at once. A chunk's ticking state is the presence or
 * absence of the NonTicking component on the chunk and each of its sections, and the static PINNED
 * map, checked by the TickingPin system once installTickingPin has registered it, strips
 * NonTicking again from pinned chunks.
 */
package de.fenmenex.obelisk;

import com.hypixel.hytale.builtin.adventure.worldevents.WorldEventsPlugin;
import com.hypixel.hytale.builtin.adventure.worldevents.WorldEventsWorldConfig;
import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.NonTicking;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;
import com.hypixel.hytale.component.system.RefChangeSystem;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.math.vector.Transform;
import com.hypixel.hytale.protocol.BlockPosition;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.modules.block.BlockEntity;
import com.hypixel.hytale.server.core.modules.block.BlockModule;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.accessor.SectionReader;
import com.hypixel.hytale.server.core.universe.world.chunk.BlockOperations;
import com.hypixel.hytale.server.core.universe.world.chunk.ChunkColumn;
import com.hypixel.hytale.server.core.universe.world.chunk.WorldChunk;
import com.hypixel.hytale.server.core.universe.world.chunk.heightmap.HeightmapColumn;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockComponentSection;
import com.hypixel.hytale.server.core.universe.world.chunk.section.BlockSection;
import com.hypixel.hytale.server.core.universe.world.chunk.section.ChunkSection;
import com.hypixel.hytale.server.core.universe.world.chunk.section.EnvironmentSection;
import com.hypixel.hytale.server.core.universe.world.events.AddWorldEvent;
import com.hypixel.hytale.server.core.universe.world.events.ChunkPreLoadProcessEvent;
import com.hypixel.hytale.server.core.universe.world.events.StartWorldEvent;
import com.hypixel.hytale.server.core.universe.world.spawn.ISpawnProvider;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.function.Supplier;

import org.joml.Vector3i;
import org.joml.Vector3ic;

/**
 * The low-level Hytale world/chunk/block API in one place: the ECS store and
 * chunk/column/section refs, block reads/writes, thread-safe dispatch,
 * ticking state and ticking pins.
 *
 * <p>World methods take world block coordinates. For chunks that are still
 * being loaded, use the {@link Holder} overloads from your
 * {@link ChunkPreLoadProcessEvent} callback.</p>
 */
public final class WorldBlocks {

    /** Pinned ticking chunks: {@code world-name -> set(chunk-index)}. */
    private static final Map<String, Set<Long>> PINNED = new ConcurrentHashMap<>();
    /**
     * Written only inside the synchronized installTickingPin, so the system is registered once for
     * the whole process; volatile makes the flag visible to any thread.
     */
    private static volatile boolean pinSystemInstalled = false;

    /**
     * Runs whenever NonTicking is added to or replaced on a chunk or section entity, and takes it
     * off again if that chunk's index is pinned in its world.
     */
    public static final class TickingPin extends RefChangeSystem<ChunkStore, NonTicking<ChunkStore>> {
        @Override public Query<ChunkStore> getQuery() {
            // Sections are matched as well as chunks because setTicking toggles NonTicking on
            // every section separately, so each one needs its own veto.
            return Query.or(WorldChunk.getComponentType(), ChunkSection.getComponentType());
        }
        @Override public ComponentType<ChunkStore, NonTicking<ChunkStore>> componentType() {
            return ChunkStore.REGISTRY.getNonTickingComponentType();
        }
        @Override public void onComponentAdded(Ref<ChunkStore> ref, NonTicking<ChunkStore> comp,
                Store<ChunkStore> store, CommandBuffer<ChunkStore> buf) { veto(ref, store, buf); }
        @Override public void onComponentSet(Ref<ChunkStore> ref, NonTicking<ChunkStore> old,
                NonTicking<ChunkStore> now, Store<ChunkStore> store, CommandBuffer<ChunkStore> buf) { veto(ref, store, buf); }
        /**
         * Removal needs no action, since an entity losing NonTicking is already ticking.
         */
        @Override public void onComponentRemoved(Ref<ChunkStore> ref, NonTicking<ChunkStore> comp,
                Store<ChunkStore> store, CommandBuffer<ChunkStore> buf) { }

        /**
         * Every exception is swallowed, so a failed lookup only skips the veto and never breaks
         * the store's change handling.
         */
        private void veto(Ref<ChunkStore> ref, Store<ChunkStore> store, CommandBuffer<ChunkStore> buf) {
            try {
                // Cheap exit when nothing is pinned in any world, so most NonTicking changes cost
                // no component lookups.
                if (PINNED.isEmpty()) return;
                ChunkStore cs = store.getExternalData();
                World w = cs == null ? null : cs.getWorld();
                if (w == null) return;
                // Pins are keyed by world name, so the world is first recovered from the store's
                // external data; an unknown world or empty set means nothing to veto.
                Set<Long> pinned = PINNED.get(w.getName());
                if (pinned == null || pinned.isEmpty()) return;
                long idx;
                // A chunk entity carries its own index in WorldChunk, while a section entity's
                // index is rebuilt from its X/Z with ChunkUtil.indexChunk, so both are matched
                // against the same set of chunk indices.
                WorldChunk wc = buf.getComponent(ref, WorldChunk.getComponentType());
                if (wc != null) {
                    idx = wc.getIndex();
                } else {
                    ChunkSection sec = buf.getComponent(ref, ChunkSection.getComponentType());
                    if (sec == null) return;
                    idx = ChunkUtil.indexChunk(sec.getX(), sec.getZ());
                }
                // The removal is queued on the command buffer passed to the callback, not applied
                // to the store directly.
                if (pinned.contains(idx)) buf.removeComponent(ref, ChunkStore.REGISTRY.getNonTickingComponentType());
            } catch (Throwable ignored) { }
        }
    }

    /**
     * Static helpers only; no instances.
     */
    private WorldBlocks() { }

    // ---- chunk store / ECS ----

    public static ChunkStore store(World world) {
        return world.getChunkStore();
    }

    public static Store<ChunkStore> ecs(World world) {
        return world.getChunkStore().getStore();
    }

    /**
     * Thread-safe component read, dispatched to the world thread when needed;
     * waits up to 250 ms and returns null on failure or timeout.
     */
    public static <T extends Component<ChunkStore>> T comp(World world, Ref<ChunkStore> ref,
                                                           ComponentType<ChunkStore, T> type) {
        // Null ref or world yields null instead of throwing.
        if (ref == null || world == null) return null;
        Store<ChunkStore> cs = ecs(world);
        // On the world thread the read is done inline, so no task is queued onto the very thread
        // that would then block waiting for it.
        if (cs.isInThread()) return cs.getComponent(ref, type);
        try {
            // Off-thread, the read runs on the world thread and re-checks ref.isValid() there,
            // because the entity may have been removed meanwhile. A timeout, an exception or an
            // invalid ref all give null, so callers cannot tell a missing component from a slow
            // world thread.
            return CompletableFuture.supplyAsync(
                    () -> ref.isValid() ? cs.getComponent(ref, type) : null, world::execute)
                    .get(250, TimeUnit.MILLISECONDS);
        } catch (Throwable swallowed) {
            return null;
        }
    }

    // ---- block sections ----

    public static Ref<ChunkStore> section(World world, int x, int y, int z) {
        // Null when the section holding the block is not in memory; the methods below treat that
        // null as "not loaded".
        return world.getChunkStore().getChunkSectionReferenceAtBlock(x, y, z);
    }

    public static BlockSection blockSection(World world, int x, int y, int z) {
        Ref<ChunkStore> ref = section(world, x, y, z);
        return ref == null ? null : comp(world, ref, BlockSection.getComponentType());
    }

    public static BlockSection blockSection(World world, Ref<ChunkStore> ref) {
        return ref == null ? null : comp(world, ref, BlockSection.getComponentType());
    }

    public static boolean isLoaded(World world, int x, int y, int z) {
        // Only checks that the section exists, not that it is ticking.
        return section(world, x, y, z) != null;
    }

    public static int getBlock(World world, int x, int y, int z) {
        BlockSection sect = blockSection(world, x, y, z);
        // An unloaded position reads as 0, which is also the id breakBlock writes, so the two
        // cases look the same to callers.
        return sect == null ? 0 : sect.get(x, y, z);
    }

    public static int getBlock(World world, Vector3ic pos) {
        return getBlock(world, pos.x(), pos.y(), pos.z());
    }

    public static BlockType blockType(int id) {
        return BlockType.getAssetMap().getAsset(id);
    }

    public static int blockId(String blockName) {
        // Unknown names give a negative index; the name-based setBlock overloads check for that.
        return BlockType.getAssetMap().getIndex(blockName);
    }

    public static BlockType getBlockType(World world, int x, int y, int z) {
        BlockSection sect = blockSection(world, x, y, z);
        // Null both when the section is missing and when the asset map has no entry for the id.
        return sect == null ? null : blockType(sect.get(x, y, z));
    }

    public static BlockType getBlockType(World world, Vector3ic pos) {
        return getBlockType(world, pos.x(), pos.y(), pos.z());
    }

    public static int getRotationIndex(World world, int x, int y, int z) {
        BlockSection sect = blockSection(world, x, y, z);
        // Rotation 0 is returned when the section is not loaded.
        return sect == null ? 0 : sect.getRotationIndex(x, y, z);
    }

    public static int getFiller(World world, int x, int y, int z) {
        BlockSection sect = blockSection(world, x, y, z);
        // Filler 0 is returned when the section is not loaded.
        return sect == null ? 0 : sect.getFiller(x, y, z);
    }

    public static int getFluidId(World world, int x, int y, int z) {
        // Uses a fresh SectionReader over the chunk store, not comp, so this read is not
        // dispatched to the world thread.
        return new SectionReader(world.getChunkStore()).getFluidId(x, y, z);
    }

    public static BlockPosition getBaseBlock(World world, BlockPosition pos) {
        // Resolves a filler cell of a multi-block to its base position; breakBlock relies on this.
        return BlockOperations.resolveBaseBlockPosition(world.getChunkStore(), pos);
    }

    public static Ref<ChunkStore> getBlockEntity(World world, int x, int y, int z) {
        return BlockModule.getBlockEntity(world, x, y, z);
    }

    public static Holder<ChunkStore> getBlockComponentHolder(World world, int x, int y, int z) {
        return new SectionReader(world.getChunkStore()).getBlockComponentHolder(x, y, z);
    }

    public static SectionReader reader(World world) {
        return new SectionReader(world.getChunkStore());
    }

    // ---- block writes ----

    public static boolean setBlock(World world, int x, int y, int z, String blockName) {
        // Settings 0 means no flag bits are set.
        return setBlock(world, x, y, z, blockName, 0);
    }

    public static boolean setBlock(World world, int x, int y, int z, String blockName, int settings) {
        int id = blockId(blockName);
        // An unknown name throws here, whereas the Holder overload at the end returns false
        // instead.
        if (id < 0) throw new IllegalArgumentException("Unknown block type: " + blockName);
        // Rotation and filler are written as 0.
        return setBlock(world, x, y, z, id, blockType(id), 0, 0, settings);
    }

    public static boolean setBlock(World world, int x, int y, int z, BlockType blockType) {
        return setBlock(world, x, y, z, blockType, 0);
    }

    public static boolean setBlock(World world, int x, int y, int z, BlockType blockType, int settings) {
        // The id is looked up again from the type's asset id in the asset map.
        return setBlock(world, x, y, z, blockId(blockType.getId()), blockType, 0, 0, settings);
    }

    public static boolean setBlock(World world, int x, int y, int z, int blockId) {
        return setBlock(world, x, y, z, blockId, blockType(blockId), 0, 0, 0);
    }

    public static boolean setBlock(World world, int x, int y, int z, int blockId, int settings) {
        return setBlock(world, x, y, z, blockId, blockType(blockId), 0, 0, settings);
    }

    public static boolean setBlock(World world, int x, int y, int z, int blockId, BlockType blockType,
                                   int rotation, int filler, int settings) {
        // Off the world thread the call re-queues itself and returns true at once, so true only
        // means "scheduled"; if the section turns out to be unloaded, that failure is never
        // reported.
        if (!ecs(world).isInThread()) {
            world.execute(() -> setBlock(world, x, y, z, blockId, blockType, rotation, filler, settings));
            return true;
        }
        Ref<ChunkStore> ref = section(world, x, y, z);
        // On the world thread, false means the section is not loaded.
        if (ref == null) return false;
        return BlockOperations.setBlock(world.getChunkStore(), ref, x, y, z,
                blockId, blockType, rotation, filler, settings);
    }

    public static void setBlockInteractionState(World world, Vector3i pos, BlockType newBlockType, String interactionState) {
        // Uses update = false.
        setBlockInteractionState(world, pos.x, pos.y, pos.z, newBlockType, interactionState, false);
    }

    public static void setBlockInteractionState(World world, int x, int y, int z, BlockType newBlockType,
                                                String interactionState, boolean update) {
        // Same fire-and-forget dispatch as setBlock: off-thread calls return before anything is
        // applied.
        if (!ecs(world).isInThread()) {
            world.execute(() -> setBlockInteractionState(world, x, y, z, newBlockType, interactionState, update));
            return;
        }
        Ref<ChunkStore> ref = section(world, x, y, z);
        if (ref == null) return;
        BlockOperations.setBlockInteractionState(world.getChunkStore(), ref, x, y, z,
                newBlockType, interactionState, update);
    }

    public static void setState(World world, int x, int y, int z, BlockType blockType,
                                int rotation, Holder<ChunkStore> holder) {
        if (!ecs(world).isInThread()) {
            world.execute(() -> setState(world, x, y, z, blockType, rotation, holder));
            return;
        }
        Ref<ChunkStore> ref = section(world, x, y, z);
        if (ref == null) return;
        // On the world thread, comp reads inline; a section without a BlockComponentSection is
        // left untouched.
        BlockComponentSection bcs = comp(world, ref, BlockComponentSection.getComponentType());
        if (bcs == null) return;
        BlockEntity.setBlockEntity(ecs(world), ref, bcs, x, y, z, blockType, rotation, holder);
    }

    public static boolean breakBlock(World world, int x, int y, int z, int settings) {
        // Unless NO_BREAK_FILLER is set, the target moves to the base block, so breaking any
        // filler cell clears the multi-block's base. Example: settings 0x10 keeps (x,y,z);
        // settings 0 resolves it first.
        if ((settings & NO_BREAK_FILLER) == 0) {
            BlockPosition base = getBaseBlock(world, new BlockPosition(x, y, z));
            if (base != null) {
                x = base.x;
                y = base.y;
                z = base.z;
            }
        }
        // Writes id 0 with rotation and filler 0; settings are passed through unchanged, including
        // NO_BREAK_FILLER, and off-thread this reports true as soon as it is queued.
        return setBlock(world, x, y, z, 0, blockType(0), 0, 0, settings);
    }

    // ---- block ticking ----

    public static boolean performBlockUpdate(World world, int x, int y, int z) {
        BlockSection sect = blockSection(world, x, y, z);
        // Turns on the ticking flag at the block's index within its section; false if the section
        // is unloaded or setTicking reports no change.
        return sect != null && sect.setTicking(ChunkUtil.indexBlock(x, y, z), true);
    }

    public static boolean performBlockUpdate(World world, int x, int y, int z, boolean on) {
        // Unlike the overload above, this one can also switch the flag off.
        return setBlockTicking(world, x, y, z, on);
    }

    public static void updateBlockArea(World world, int x, int y, int z) {
        Ref<ChunkStore> ref = section(world, x, y, z);
        if (ref == null) return;
        // Both components are needed, each read through comp; if either is missing, nothing
        // happens.
        ChunkSection sect = comp(world, ref, ChunkSection.getComponentType());
        BlockSection bs = comp(world, ref, BlockSection.getComponentType());
        if (sect == null || bs == null) return;
        BlockOperations.updateBlockArea(world.getChunkStore(), sect, bs, x, y, z);
    }

    // ---- chunk columns ----

    public static Ref<ChunkStore> chunkRef(World world, long index) {
        // The index is the packed chunk index from ChunkUtil; null when the chunk is not in
        // memory.
        return world.getChunkStore().getChunkReference(index);
    }

    public static Ref<ChunkStore> chunkRefAtBlock(World world, int blockX, int blockZ) {
        return chunkRef(world, ChunkUtil.indexChunkFromBlock(blockX, blockZ));
    }

    public static boolean isTicking(World world, Ref<ChunkStore> ref) {
        // A chunk counts as ticking when it has no NonTicking component; a null ref is never
        // ticking.
        return ref != null && comp(world, ref, ChunkStore.REGISTRY.getNonTickingComponentType()) == null;
    }

    public static boolean isChunkLoaded(World world, long index) {
        // Needs the chunk in memory and ticking; isChunkInMemory below only needs the ref.
        return isTicking(world, chunkRef(world, index));
    }

    public static boolean isChunkInMemory(World world, long index) {
        return chunkRef(world, index) != null;
    }

    public static WorldChunk worldChunk(World world, Ref<ChunkStore> ref) {
        return ref == null ? null : comp(world, ref, WorldChunk.getComponentType());
    }

    public static WorldChunk getChunkIfLoaded(World world, long index) {
        Ref<ChunkStore> ref = chunkRef(world, index);
        return isTicking(world, ref) ? worldChunk(world, ref) : null;
    }

    public static WorldChunk getChunkIfInMemory(World world, long index) {
        return worldChunk(world, chunkRef(world, index));
    }

    public static WorldChunk getChunk(World world, long index) {
        // Same lookup as getChunkIfInMemory: it never triggers a load.
        return worldChunk(world, chunkRef(world, index));
    }

    public static CompletableFuture<Ref<ChunkStore>> getChunkRefAsync(World world, long index) {
        Ref<ChunkStore> ref = chunkRef(world, index);
        // Fast path: an in-memory chunk gives an already completed future without touching the
        // async loader.
        if (ref != null) return CompletableFuture.completedFuture(ref);
        return world.getChunkStore().getChunkReferenceAsync(index);
    }

    public static CompletableFuture<WorldChunk> getChunkAsync(World world, long index) {
        // The component read runs on whatever thread completes the future; comp handles the
        // dispatch to the world thread.
        return getChunkRefAsync(world, index).thenApply(ref -> worldChunk(world, ref));
    }

    // ---- aliases ----

    public static Ref<ChunkStore> getBlockComponentEntity(World world, int x, int y, int z) {
        return getBlockEntity(world, x, y, z);
    }

    public static WorldChunk getNonTickingChunk(World world, long index) {
        return getChunkIfInMemory(world, index);
    }

    public static WorldChunk loadChunkIfInMemory(World world, long index) {
        return getChunkIfInMemory(world, index);
    }

    public static WorldChunk getChunkIfNonTicking(World world, long index) {
        WorldChunk chunk = getChunkIfInMemory(world, index);
        // Only chunks that are in memory and carry NonTicking are returned; ticking or absent
        // chunks give null.
        return chunk == null || isTicking(world, chunk.getReference()) ? null : chunk;
    }

    // ---- heights by chunk ----

    /**
     * Height at the chunk-local column {@code (x & 31, z & 31)} of the given
     * chunk, or {@link Integer#MIN_VALUE} if the chunk is null.
     */
    public static int getHeight(World world, WorldChunk chunk, int x, int z) {
        // x and z are wrapped into the chunk's 32-wide column and offset by its origin. Example:
        // chunk X = 3, x = 70 gives (3 << 5) + (70 & 31) = 96 + 6 = 102; chunk X = -1, x = 5 gives
        // -32 + 5 = -27.
        return chunk == null ? Integer.MIN_VALUE
                : getHeight(world, (chunk.getX() << 5) + (x & 31), (chunk.getZ() << 5) + (z & 31));
    }

    public static int getHeight(World world, Ref<ChunkStore> chunkRef, int x, int z) {
        return getHeight(world, worldChunk(world, chunkRef), x, z);
    }

    // ---- chunk <-> ref bridge ----

    public static ChunkColumn column(World world, Ref<ChunkStore> ref) {
        // Null for a null ref or a chunk without a ChunkColumn.
        return ref == null ? null : comp(world, ref, ChunkColumn.getComponentType());
    }

    /**
     * The BlockSection of the section containing world-block Y.
     */
    public static BlockSection sectionAtBlockY(World world, Ref<ChunkStore> chunkRef, int y) {
        ChunkColumn column = column(world, chunkRef);
        if (column == null) return null;
        // ChunkUtil.indexSection(y) picks the vertical section, whose ref is then read through
        // comp.
        return blockSection(world, column.getSection(ChunkUtil.indexSection(y)));
    }

    /**
     * The BlockSection at a raw section index of the column.
     */
    public static BlockSection sectionAtIndex(World world, Ref<ChunkStore> chunkRef, int sectionIndex) {
        ChunkColumn column = column(world, chunkRef);
        return column == null ? null : blockSection(world, column.getSection(sectionIndex));
    }

    /**
     * True if ANY of the chunk's sections contains the block.
     */
    public static boolean chunkContains(World world, Ref<ChunkStore> chunkRef, int blockId) {
        ChunkColumn column = column(world, chunkRef);
        if (column == null) return false;
        // Sections are scanned in order, each read through comp (possibly a world-thread hop per
        // section), stopping at the first match.
        for (Ref<ChunkStore> sectionRef : column.getSections()) {
            BlockSection section = blockSection(world, sectionRef);
            if (section != null && section.contains(blockId)) return true;
        }
        return false;
    }

    /**
     * The world a chunk belongs to.
     */
    public static World worldOf(WorldChunk chunk) {
        Ref<ChunkStore> ref = chunk == null ? null : chunk.getReference();
        if (ref == null) return null;
        // The world is recovered from the store's external data, as TickingPin does.
        ChunkStore cs = ref.getStore().getExternalData();
        return cs == null ? null : cs.getWorld();
    }

    // ---- ticking state (NonTicking toggle on chunk + all sections) ----

    /**
     * Set a chunk's ticking state (chunk and all its sections). Making it
     * ticking also pins it; making it non-ticking releases the pin.
     */
    public static void setTicking(World world, Ref<ChunkStore> ref, boolean ticking) {
        // A null ref is ignored.
        if (ref == null) return;
        if (!ecs(world).isInThread()) {
            // Unlike the block writes, this blocks the caller with join until the world thread has
            // applied the change; exceptions surface as a CompletionException.
            CompletableFuture.runAsync(() -> setTicking(world, ref, ticking), world::execute).join();
            return;
        }
        ComponentType<ChunkStore, NonTicking<ChunkStore>> nonTicking = ChunkStore.REGISTRY.getNonTickingComponentType();

        // The pin changes before NonTicking does: when ticking, the pin is in place so later
        // re-adds are vetoed; when going non-ticking, the pin is released first so TickingPin does
        // not strip the NonTicking added below.
        WorldChunk wc = comp(world, ref, WorldChunk.getComponentType());
        // Only an entity with WorldChunk gets pinned; a section ref passed here is toggled without
        // any pin.
        if (wc != null) {
            if (ticking) pinTicking(world, wc.getIndex());
            else unpinTicking(world, wc.getIndex());
        }

        // removeComponentIfExists and ensureComponent make repeat calls harmless.
        if (ticking) ecs(world).removeComponentIfExists(ref, nonTicking);
        else ecs(world).ensureComponent(ref, nonTicking);
        ChunkColumn column = column(world, ref);
        if (column == null) return;
        // Null or invalid section refs are skipped so one stale section does not stop the rest.
        for (Ref<ChunkStore> sec : column.getSections()) {
            if (sec == null || !sec.isValid()) continue;
            if (ticking) ecs(world).removeComponentIfExists(sec, nonTicking);
            else ecs(world).ensureComponent(sec, nonTicking);
        }
    }

    /**
     * Run {@code work} with the chunk containing {@code (x,z)} made ticking,
     * then release its pin unless it was already pinned before.
     */
    public static <T> T awake(World world, int x, int z, Supplier<T> work) {
        // Chunk index of the column containing block (x, z).
        long index = ChunkUtil.indexChunkFromBlock(x, z);
        Ref<ChunkStore> ref = chunkRef(world, index);
        // pinnedHere is true only when the chunk is in memory and not already pinned, so a pin
        // someone else set survives the call. Example: already pinned gives false, and the finally
        // block leaves the pin alone.
        boolean pinnedHere = ref != null && !isPinned(world, index);
        // If the chunk is not in memory, work runs without waking or pinning anything.
        if (ref != null) setTicking(world, ref, true);
        try {
            return work.get();
        } finally {
            // Released even if work throws; only the pin goes away, so the chunk stays ticking
            // until something adds NonTicking again.
            if (pinnedHere) unpinTicking(world, index);
        }
    }

    /**
     * Keep world events from running in the selected worlds. Pass
     * {@code v -> true} to disable events everywhere.
     */
    public static void disableWorldEventsIn(JavaPlugin host, Predicate<String> matchWorld) {
        // Each world is handled in its own try blocks so one failing world does not stop the rest;
        // the config change runs on that world's thread.
        Consumer<World> disable = w -> {
            try {
                if (w == null || !matchWorld.test(w.getName())) return;
                w.execute(() -> {
                    try {
                        WorldEventsWorldConfig we = WorldEventsWorldConfig.getOrCreate(w.getWorldConfig());
                        // An already disabled world is skipped, so markChanged and
                        // stopAllWorldEvents run once per world even though several events can
                        // reach it.
                        if (!we.isEnableWorldEvents()) return;
                        we.setEnableWorldEvents(false);
                        // Flags the world config as modified after the setting was changed.
                        w.getWorldConfig().markChanged();
                        WorldEventsPlugin.stopAllWorldEvents(w);
                    } catch (Throwable ignored) {
                    }
                });
            } catch (Throwable ignored) {
            }
        };

        try {
            // Hooks both world add and start so worlds created after this call are covered too.
            host.getEventRegistry().registerGlobal(AddWorldEvent.class, e -> disable.accept(e.getWorld()));
            host.getEventRegistry().registerGlobal(StartWorldEvent.class, e -> disable.accept(e.getWorld()));
        } catch (Throwable ignored) {
        }

        try {
            // Covers worlds that already exist when this is called.
            for (World w : Universe.get().getWorlds().values()) disable.accept(w);
        } catch (Throwable ignored) {
        }
    }

    // ---- block ticking state (BlockSection flag) ----

    /**
     * Set the block's ticking flag; false if its section isn't loaded.
     */
    public static boolean setBlockTicking(World world, int x, int y, int z, boolean ticking) {
        BlockSection bs = blockSection(world, x, y, z);
        // Uses the block's index within its section from ChunkUtil.indexBlock.
        return bs != null && bs.setTicking(ChunkUtil.indexBlock(x, y, z), ticking);
    }

    /**
     * The environment id at world coords, or 0.
     */
    public static int getEnvironment(World world, int x, int y, int z) {
        Ref<ChunkStore> ref = section(world, x, y, z);
        if (ref == null) return 0;
        EnvironmentSection env = comp(world, ref, EnvironmentSection.getComponentType());
        // 0 when the section or its environment component is missing.
        return env == null ? 0 : env.get(x, y, z);
    }

    // ==========================================================
    // Constants
    // ==========================================================

    /**
     * Don't notify neighbors on block change
     */
    public static final int NO_NOTIFY = 0x1;
    /**
     * Don't update block states
     */
    public static final int NO_UPDATE_STATE = 0x2;
    /**
     * Don't send block change particles
     */
    public static final int NO_SEND_PARTICLES = 0x4;
    /**
     * Don't set filler block data
     */
    public static final int NO_SET_FILLER = 0x8;
    /**
     * Don't break filler blocks
     */
    public static final int NO_BREAK_FILLER = 0x10;
    /**
     * Trigger physics updates
     */
    public static final int PHYSICS = 0x20;
    /**
     * Force block update even if not changed
     */
    public static final int FORCE_CHANGED = 0x40;
    /**
     * Don't update neighbor connections
     */
    public static final int NO_UPDATE_NEIGHBOR_CONNECTIONS = 0x80;
    /**
     * Perform block update
     */
    public static final int PERFORM_BLOCK_UPDATE = 0x100;
    /**
     * Don't update chunk heightmaps
     */
    public static final int NO_UPDATE_HEIGHTMAP = 0x200;

    // ==========================================================
    // Pinned ticking
    // ==========================================================

    /**
     * Install the one-time component-change system that removes NonTicking
     * again from pinned chunks and their sections. Only the first call
     * registers it.
     */
    public static synchronized void installTickingPin(JavaPlugin host) {
        // synchronized makes the check and the set atomic, so concurrent callers cannot register
        // the system twice.
        if (pinSystemInstalled) return;
        // Before this runs, pins are recorded but nothing re-removes NonTicking.
        host.getChunkStoreRegistry().registerSystem(new TickingPin());
        pinSystemInstalled = true;
    }

    /**
     * Mark a chunk to stay ticking (enforced once {@link #installTickingPin} ran).
     */
    public static void pinTicking(World world, long chunkIndex) {
        // The set is created on first use as a concurrent key set; pinning the same chunk twice
        // leaves one entry.
        PINNED.computeIfAbsent(world.getName(), k -> ConcurrentHashMap.newKeySet()).add(chunkIndex);
    }

    /**
     * Release a pin; the engine may make the chunk non-ticking again.
     */
    public static void unpinTicking(World world, long chunkIndex) {
        Set<Long> p = PINNED.get(world.getName());
        // An emptied set stays in PINNED; the isEmpty check in veto covers that case.
        if (p != null) p.remove(chunkIndex);
    }

    /**
     * True if the chunk is pinned ticking.
     */
    public static boolean isPinned(World world, long chunkIndex) {
        Set<Long> p = PINNED.get(world.getName());
        return p != null && p.contains(chunkIndex);
    }

    // ==========================================================
    // Block READS — accessors on the events' Holder<ChunkStore>
    // ==========================================================

    /**
     * The {@link World} that fired a chunk preload event.
     */
    public static World worldOf(ChunkPreLoadProcessEvent event) {
        return event.getWorld();
    }

    /**
     * The chunk holder's section holders, or null if it has no
     * {@link ChunkColumn}.
     */
    public static Holder<ChunkStore>[] sectionHolders(Holder<ChunkStore> chunk) {
        ChunkColumn column = chunk == null ? null : chunk.getComponent(ChunkColumn.getComponentType());
        // Null for a null holder or one without a ChunkColumn.
        return column == null ? null : column.getSectionHolders();
    }

    /**
     * The BlockSection of the section holder containing world-block Y.
     */
    public static BlockSection sectionAtBlockY(Holder<ChunkStore> chunk, int y) {
        Holder<ChunkStore>[] holders = sectionHolders(chunk);
        // Unlike the World variant, the index is bounds-checked: a y whose section index is
        // negative or past the array gives null.
        int i = ChunkUtil.indexSection(y);
        return holders == null || i < 0 || i >= holders.length || holders[i] == null ? null
                : holders[i].getComponent(BlockSection.getComponentType());
    }

    /**
     * The block id at world coords from a holder, or 0.
     */
    public static int getBlock(Holder<ChunkStore> chunk, int x, int y, int z) {
        BlockSection s = sectionAtBlockY(chunk, y);
        // 0 when no section holds y; the section read takes world coordinates.
        return s == null ? 0 : s.get(x, y, z);
    }

    /**
     * The block type at world coords from a holder, or null.
     */
    public static BlockType getBlockType(Holder<ChunkStore> chunk, int x, int y, int z) {
        BlockSection s = sectionAtBlockY(chunk, y);
        return s == null ? null : blockType(s.get(x, y, z));
    }

    /**
     * The rotation index at world coords from a holder.
     */
    public static int getRotationIndex(Holder<ChunkStore> chunk, int x, int y, int z) {
        BlockSection s = sectionAtBlockY(chunk, y);
        // Rotation 0 when no section holds y.
        return s == null ? 0 : s.getRotationIndex(x, y, z);
    }

    // ==========================================================
    // Block WRITES onto a held holder
    // ==========================================================

    /**
     * Write a block at world coords directly into a chunk holder's section.
     */
    public static boolean setBlock(Holder<ChunkStore> chunk, int x, int y, int z, int block, int rotation, int filler) {
        BlockSection s = sectionAtBlockY(chunk, y);
        // Writes straight into the holder's BlockSection, with no settings flags and no
        // world-thread dispatch; false if no section holds y or set reports failure.
        return s != null && s.set(x, y, z, block, rotation, filler);
    }

    /**
     * Name overload of {@link #setBlock(Holder, int, int, int, int, int, int)}.
     */
    public static boolean setBlock(Holder<ChunkStore> chunk, int x, int y, int z, String blockName, int rotation) {
        int block = blockId(blockName);
        // An unknown name returns false instead of throwing; filler is written as 0.
        return block >= 0 && setBlock(chunk, x, y, z, block, rotation, 0);
    }

    /**
     * Fill every section's environment with {@code env}, adding the
     * environment component where it is missing.
     */
    public static void setEnvironment(Holder<ChunkStore> chunk, int env) {
        Holder<ChunkStore>[] holders = sectionHolders(chunk);
        if (holders == null) return;
        for (Holder<ChunkStore> holder : holders) {
            // Null entries in the section array are skipped.
            if (holder == null) continue;
            EnvironmentSection section = holder.getComponent(EnvironmentSection.getComponentType());
            // A missing component is created with the value through its constructor; an existing
            // one is overwritten with setUniform.
            if (section == null) holder.putComponent(EnvironmentSection.getComponentType(), new EnvironmentSection(env));
            else section.setUniform(env);
        }
    }

    // ---- spawn helpers ----

    /**
     * The resolved spawn transform: the async result if it has already
     * completed, else the first configured spawn, else null.
     */
    public static Transform spawnPoint(ISpawnProvider provider, Ref<EntityStore> player, ComponentAccessor<EntityStore> accessor) {
        // Does not wait: an async lookup still in progress falls back to the configured spawns.
        return resolve(provider, provider.getSpawnPointAsync(player, accessor));
    }

    /**
     * Variant of {@link #spawnPoint(ISpawnProvider, Ref, ComponentAccessor)}
     * for a world and player UUID.
     */
    public static Transform spawnPoint(ISpawnProvider provider, World world, UUID playerUuid) {
        return resolve(provider, provider.getSpawnPointAsync(world, playerUuid));
    }

    private static Transform resolve(ISpawnProvider provider,
                                     CompletableFuture<Transform> async) {
        // Only a normally completed future counts, and a null result still falls through to the
        // fallback.
        if (async != null && async.isDone() && !async.isCompletedExceptionally()) {
            Transform now = async.getNow(null);
            if (now != null) return now;
        }
        Transform[] spawns = provider.getSpawnPoints();
        // Falls back to the first configured spawn; a null or empty array gives null.
        return spawns == null || spawns.length == 0 ? null : spawns[0];
    }

    // ---- heightmap ----

    /**
     * The heightmap value at a world column (from the heightmap component on
     * the chunk column), or {@link Integer#MIN_VALUE} if it isn't available.
     */
    public static int getHeight(World world, int x, int z) {
        Ref<ChunkStore> chunk = chunkRefAtBlock(world, x, z);
        // Integer.MIN_VALUE when the chunk column is not in memory.
        if (chunk == null) return Integer.MIN_VALUE;
        HeightmapColumn column = comp(world, chunk, HeightmapColumn.getComponentType());
        // The heightmap is queried with world coordinates; a missing component also gives
        // Integer.MIN_VALUE.
        return column == null ? Integer.MIN_VALUE : column.getHeight(x, z);
    }
}
