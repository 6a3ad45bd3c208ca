/*
 * Checks the chunk- and world-level helpers of WorldBlocks: lookups that tell ticking, non-ticking
 * and absent chunks apart, async loading, heights, columns and sections, the ticking flag and its
 * pin, temporary wake-ups through awake, turning world events off by world name, and choosing a
 * spawn point. Chunks are 32 blocks wide here, so block x 40 falls in chunk x 1 at local x 8,
 * which several tests rely on.
 */
package de.fenmenex.obelisk;

import static com.hypixel.hytale.math.util.ChunkUtil.indexChunk;
import static de.fenmenex.obelisk.TestWorlds.*;
import static de.fenmenex.obelisk.WorldBlocks.*;
import static org.junit.jupiter.api.Assertions.*;

import com.hypixel.hytale.builtin.adventure.worldevents.WorldEventsPlugin;
import com.hypixel.hytale.builtin.adventure.worldevents.WorldEventsWorldConfig;
import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.math.vector.Transform;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.chunk.WorldChunk;
import com.hypixel.hytale.server.core.universe.world.spawn.ISpawnProvider;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;
import java.util.function.LongFunction;
import org.junit.jupiter.api.Test;

class WorldJobsTest {

    @Test
    void chunkLookupsForTickingNonTickingAndAbsentChunks() {
        World w = world("lookups");
        Ref<ChunkStore> ticking = load(w, 0, 0), idle = load(w, 1, 0);
        setTicking(w, idle, false);
        // (0, 0) stays ticking, (1, 0) was just made non-ticking, and (5, 5) was never loaded.
        long t = indexChunk(0, 0), n = indexChunk(1, 0), none = indexChunk(5, 5);
        // Runs one lookup on the three indices in that order; Arrays.asList is used because the
        // expected lists hold null, which List.of rejects.
        Function<LongFunction<Object>, List<Object>> each = f -> Arrays.asList(f.apply(t), f.apply(n), f.apply(none));
        WorldChunk tc = worldChunk(w, ticking), nc = worldChunk(w, idle);
        assertEquals(n, nc.getIndex());
        assertEquals(Arrays.asList(ticking, idle, null), each.apply(i -> chunkRef(w, i)));
        // Block (40, 31) lies in chunk (1, 0): 40 >> 5 is 1 and 31 >> 5 is 0.
        assertSame(idle, chunkRefAtBlock(w, 40, 31));
        assertEquals(List.of(true, false), List.of(isTicking(w, ticking), isTicking(w, idle)));
        // Loaded counts only the ticking chunk, while in memory covers both.
        assertEquals(List.of(true, false, false), each.apply(i -> isChunkLoaded(w, i)));
        assertEquals(List.of(true, true, false), each.apply(i -> isChunkInMemory(w, i)));
        assertEquals(Arrays.asList(tc, null, null), each.apply(i -> getChunkIfLoaded(w, i)));
        assertEquals(Arrays.asList(null, nc, null), each.apply(i -> getChunkIfNonTicking(w, i)));
        // The four lookups below give both chunks and none of them loads (5, 5).
        List<Object> inMemory = Arrays.asList(tc, nc, null);
        assertEquals(inMemory, each.apply(i -> getChunkIfInMemory(w, i)));
        assertEquals(inMemory, each.apply(i -> getChunk(w, i)));
        assertEquals(inMemory, each.apply(i -> getNonTickingChunk(w, i)));
        assertEquals(inMemory, each.apply(i -> loadChunkIfInMemory(w, i)));
    }

    @Test
    void asyncLoadLoadsAChunkOrGivesTheOneInMemory() {
        World w = world("async");
        // Once (2, 3) is in memory, a second future is expected to be done already, so getNow
        // gives the Ref, not the null fallback.
        Ref<ChunkStore> ref = getChunkRefAsync(w, indexChunk(2, 3)).join();
        assertSame(ref, chunkRef(w, indexChunk(2, 3)));
        assertSame(ref, getChunkRefAsync(w, indexChunk(2, 3)).getNow(null));
        // A negative chunk x works; the z of 3 confirms the index was decoded.
        assertEquals(3, getChunkAsync(w, indexChunk(-1, 3)).join().getZ());
    }

    @Test
    void heights() {
        World w = world("heights");
        Ref<ChunkStore> chunk = load(w, 1, 0);
        setBlock(w, 40, 70, 3, STONE);
        // x 40 is local x 8 in chunk (1, 0), so the world and chunk-local forms agree on 70, the
        // stone's y.
        assertEquals(70, getHeight(w, 40, 3));
        assertEquals(70, getHeight(w, worldChunk(w, chunk), 8, 3));
        assertEquals(70, getHeight(w, chunk, 8, 3));
        // Chunk (0, 0) was never loaded, so Integer.MIN_VALUE comes back, as it does for a null
        // WorldChunk and for the null Ref that chunkRef gives for index 0.
        assertEquals(Integer.MIN_VALUE, getHeight(w, 0, 3));
        assertEquals(Integer.MIN_VALUE, getHeight(w, (WorldChunk) null, 0, 3));
        assertEquals(Integer.MIN_VALUE, getHeight(w, chunkRef(w, 0), 0, 3));
    }

    @Test
    void columnAndSections() {
        World w = world("columns");
        Ref<ChunkStore> chunk = load(w, 0, 0);
        setBlock(w, 1, 70, 1, STONE);
        assertEquals(10, column(w, chunk).getSections().length);
        // y 70 is in section 2 since 70 >> 5 is 2, so both lookups must give the same section.
        assertEquals(STONE, sectionAtBlockY(w, chunk, 70).get(1, 70, 1));
        assertSame(sectionAtBlockY(w, chunk, 70), sectionAtIndex(w, chunk, 2));
        assertTrue(chunkContains(w, chunk, STONE));
        assertFalse(chunkContains(w, chunk, CHEST));
        assertSame(w, worldOf(worldChunk(w, chunk)));
    }

    @Test
    void setTickingTogglesChunkSectionsAndPin() {
        World w = world("ticking");
        Ref<ChunkStore> chunk = load(w, 0, 0);
        Ref<ChunkStore> section = column(w, chunk).getSection(3);
        long i = indexChunk(0, 0);
        // Turning ticking off is expected to clear it on the chunk and its sections and drop the
        // pin; turning it on sets all three.
        setTicking(w, chunk, false);
        assertEquals(List.of(false, false, false), List.of(isTicking(w, chunk), isTicking(w, section), isPinned(w, i)));
        setTicking(w, chunk, true);
        assertEquals(List.of(true, true, true), List.of(isTicking(w, chunk), isTicking(w, section), isPinned(w, i)));
        unpinTicking(w, i);
        assertFalse(isPinned(w, i));
        pinTicking(w, i);
        assertTrue(isPinned(w, i));
    }

    @Test
    void pinnedChunkStaysTickingWhenTheServerAddsNonTicking() {
        // The test expects the pinned chunk and its section to stay ticking after NonTicking is
        // added below, while the unpinned pair turns non-ticking.
        installTickingPin(new JavaPlugin() { });
        World w = world("pins");
        Ref<ChunkStore> pinned = load(w, 0, 0), free = load(w, 1, 0);
        Ref<ChunkStore> section = column(w, pinned).getSection(0), freeSection = column(w, free).getSection(0);
        pinTicking(w, indexChunk(0, 0));
        for (Ref<ChunkStore> ref : List.of(pinned, section, free, freeSection)) {
            // Adds NonTicking through the store, bypassing setTicking.
            ecs(w).ensureComponent(ref, ChunkStore.REGISTRY.getNonTickingComponentType());
        }
        assertEquals(List.of(true, true, false, false),
                List.of(isTicking(w, pinned), isTicking(w, section), isTicking(w, free), isTicking(w, freeSection)));
    }

    @Test
    void awakeReleasesOnlyThePinItMade() {
        World w = world("awake");
        Ref<ChunkStore> own = load(w, 0, 0), sleeping = load(w, 1, 0);
        setTicking(w, sleeping, false);
        // Block (40, 0) is in the sleeping chunk (1, 0); inside the callback it is expected to
        // tick and be pinned, and the callback's result is passed through.
        assertEquals("done", awake(w, 40, 0, () -> {
            assertTrue(isTicking(w, sleeping));
            assertTrue(isPinned(w, indexChunk(1, 0)));
            return "done";
        }));
        assertFalse(isPinned(w, indexChunk(1, 0)));
        // setTicking(true) pins the chunk first, so awake is expected to leave that pin in place.
        setTicking(w, own, true);
        awake(w, 0, 0, () -> null);
        assertTrue(isPinned(w, indexChunk(0, 0)));
    }

    @Test
    void disableWorldEventsInMatchingWorldsOnly() {
        // early exists before disableWorldEventsIn is called and late only after; both match the
        // prefix, other does not.
        World early = world("quiet-early"), other = world("loud");
        WorldEventsPlugin.startWorldEvent(early, "storm");
        WorldEventsPlugin.startWorldEvent(other, "storm");
        disableWorldEventsIn(new JavaPlugin() { }, name -> name.startsWith("quiet-"));
        World late = world("quiet-late");
        for (World w : List.of(early, late, other)) {
            // Waits for an empty task on each world's thread before the checks.
            onWorldThread(w, () -> null);
            boolean quiet = w != other;
            // Matching worlds must have events disabled, their config marked changed and the storm
            // stopped; other keeps its storm.
            assertEquals(!quiet, WorldEventsWorldConfig.getOrCreate(w.getWorldConfig()).isEnableWorldEvents());
            assertEquals(quiet, w.getWorldConfig().isChanged());
            assertEquals(quiet ? Set.of() : Set.of("storm"), WorldEventsPlugin.getRunningWorldEvents(w));
        }
    }

    @Test
    void spawnPointPrefersACompletedAnswerThenTheFirstConfigured() {
        Transform answer = new Transform(1, 2, 3), first = new Transform(4, 5, 6);
        // Fields stay mutable so each step can swap the async answer and the configured points.
        class Provider implements ISpawnProvider {
            CompletableFuture<Transform> async = CompletableFuture.completedFuture(answer);
            Transform[] points = {first, answer};

            @Override public CompletableFuture<Transform> getSpawnPointAsync(Ref<EntityStore> player,
                    ComponentAccessor<EntityStore> accessor) { return async; }
            @Override public CompletableFuture<Transform> getSpawnPointAsync(World world, UUID uuid) { return async; }
            @Override public Transform[] getSpawnPoints() { return points; }
        }
        Provider provider = new Provider();
        assertSame(answer, spawnPoint(provider, null, (ComponentAccessor<EntityStore>) null));
        assertSame(answer, spawnPoint(provider, (World) null, UUID.randomUUID()));
        // An unfinished future, and below a failed one, fall back to the first configured point.
        provider.async = new CompletableFuture<>();
        assertSame(first, spawnPoint(provider, (World) null, null));
        provider.async = CompletableFuture.failedFuture(new IllegalStateException());
        assertSame(first, spawnPoint(provider, null, (ComponentAccessor<EntityStore>) null));
        // With no configured points and a failed future, null comes back.
        provider.points = new Transform[0];
        assertNull(spawnPoint(provider, (World) null, null));
    }
}
