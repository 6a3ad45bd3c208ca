/*
 * Checks the block-level helpers of WorldBlocks: reads and writes by coordinates, by vector and by
 * chunk holder, block types and states, fillers, ticking flags, environment, and writes made
 * during a chunk's pre-load event. Most tests call loaded, so chunk (0, 0), covering x and z 0 to
 * 31, is in memory, and they use x 100, in chunk column 3, as the unloaded case. Each test passes
 * its own world name, and block ids come from the static fields of TestWorlds.
 */
package de.fenmenex.obelisk;

import static de.fenmenex.obelisk.TestWorlds.*;
import static de.fenmenex.obelisk.WorldBlocks.*;
import static org.junit.jupiter.api.Assertions.*;

import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.protocol.BlockPosition;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.chunk.WorldChunk;
import com.hypixel.hytale.server.core.universe.world.chunk.section.EnvironmentSection;
import com.hypixel.hytale.server.core.universe.world.events.ChunkPreLoadProcessEvent;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import java.util.Arrays;
import org.joml.Vector3i;
import org.junit.jupiter.api.Test;

class BlockJobsTest {

    @Test
    void compReadsOffAndOnTheWorldThread() {
        World w = world("comp");
        Ref<ChunkStore> chunk = load(w, 0, 0);
        assertSame(store(w).getStore(), ecs(w));
        // comp is expected to work from the test thread and from a task on the world thread; the
        // chunk's x of 0 shows the right component came back.
        assertEquals(0, comp(w, chunk, WorldChunk.getComponentType()).getX());
        assertNotNull(onWorldThread(w, () -> comp(w, chunk, WorldChunk.getComponentType())));
    }

    @Test
    void compGivesNullForNullRefOrWorldAndBusyWorldThread() {
        World w = world("comp-null");
        Ref<ChunkStore> chunk = load(w, 0, 0);
        assertNull(comp(w, null, WorldChunk.getComponentType()));
        assertNull(comp(null, chunk, WorldChunk.getComponentType()));
        // Keeps the world thread busy for 600 ms; comp from the test thread is then expected to
        // give null instead of waiting for that task to end.
        w.execute(() -> {
            try { Thread.sleep(600); } catch (InterruptedException ignored) { }
        });
        assertNull(comp(w, chunk, WorldChunk.getComponentType()));
    }

    @Test
    void readsWhatWasWritten() {
        World w = loaded("reads");
        // Full form: id, type, rotation 2, filler 33 and a trailing 0; rotation and filler are
        // read back below.
        setBlock(w, 3, 40, 4, STONE, blockType(STONE), 2, 33, 0);
        Vector3i pos = new Vector3i(3, 40, 4);
        assertEquals(STONE, getBlock(w, 3, 40, 4));
        assertEquals(STONE, getBlock(w, pos));
        assertEquals("Stone", getBlockType(w, 3, 40, 4).getId());
        assertEquals("Stone", getBlockType(w, pos).getId());
        assertEquals(2, getRotationIndex(w, 3, 40, 4));
        assertEquals(33, getFiller(w, 3, 40, 4));
        assertTrue(isLoaded(w, 3, 40, 4));
        // The section found by coordinates and the one found by the Ref from section must be the
        // same object.
        assertSame(blockSection(w, 3, 40, 4), blockSection(w, section(w, 3, 40, 4)));
    }

    @Test
    void readsWhereTheChunkIsNotLoaded() {
        World w = loaded("reads-unloaded");
        // x 100 is in a chunk that was never loaded: lookups that return objects give null,
        // isLoaded gives false and numeric reads give 0. Arrays.asList is used because List.of
        // rejects null elements.
        assertEquals(Arrays.asList(null, null, false, 0, null, 0, 0), Arrays.asList(section(w, 100, 1, 1),
                blockSection(w, 100, 1, 1), isLoaded(w, 100, 1, 1), getBlock(w, 100, 1, 1),
                getBlockType(w, new Vector3i(100, 1, 1)), getRotationIndex(w, 100, 1, 1), getFiller(w, 100, 1, 1)));
    }

    @Test
    void blockTypeLookup() {
        assertEquals("Door", blockType(blockId("Door")).getId());
        // An unknown name gives a negative id, not an exception.
        assertTrue(blockId("NoSuchBlock") < 0);
    }

    @Test
    void fluidBaseBlockAndBlockEntity() {
        World w = loaded("entities");
        // The fluid is written straight into the section, so getFluidId and the reader must both
        // read that storage.
        blockSection(w, 1, 2, 3).setFluidId(1, 2, 3, 5);
        assertEquals(5, getFluidId(w, 1, 2, 3));
        assertEquals(5, reader(w).getFluidId(1, 2, 3));
        // Filler 2 | 1 << 10, that is 1026, is expected to point two blocks back in x and one in
        // z, so the base of (6, 2, 6) is (4, 2, 5).
        setBlock(w, 6, 2, 6, STONE, blockType(STONE), 0, 2 | 1 << 10, 0);
        Holder<ChunkStore> holder = new Holder<>();
        // The holder passed to setState must come back as the same object from
        // getBlockComponentHolder, and both entity getters must return one entity.
        setState(w, 7, 2, 7, blockType(CHEST), 0, holder);
        assertEquals(CHEST, getBlock(w, 7, 2, 7));
        BlockPosition base = getBaseBlock(w, new BlockPosition(6, 2, 6));
        assertArrayEquals(new int[] {4, 2, 5}, new int[] {base.x, base.y, base.z});
        assertNotNull(getBlockEntity(w, 7, 2, 7));
        assertSame(getBlockEntity(w, 7, 2, 7), getBlockComponentEntity(w, 7, 2, 7));
        assertSame(holder, getBlockComponentHolder(w, 7, 2, 7));
    }

    @Test
    void setBlockInEachFormPassesItsSettingsOn() {
        World w = loaded("writes");
        // Odd x use NO_UPDATE_HEIGHTMAP and even x do not; x 6 uses the full form with rotation 1.
        int noHeight = NO_UPDATE_HEIGHTMAP;
        assertTrue(setBlock(w, 0, 5, 0, "Stone"));
        assertTrue(setBlock(w, 1, 5, 0, "Stone", noHeight));
        assertTrue(setBlock(w, 2, 5, 0, blockType(STONE)));
        assertTrue(setBlock(w, 3, 5, 0, blockType(STONE), noHeight));
        assertTrue(setBlock(w, 4, 5, 0, STONE));
        assertTrue(setBlock(w, 5, 5, 0, STONE, noHeight));
        assertTrue(setBlock(w, 6, 5, 0, STONE, blockType(STONE), 1, 0, 0));
        for (int x = 0; x <= 6; x++) {
            assertEquals(STONE, getBlock(w, x, 5, 0));
            // Even columns report height 5; odd ones keep -1, the value expected where the
            // heightmap was never updated. For x 3, 3 % 2 is 1, so -1.
            assertEquals(x % 2 == 0 ? 5 : -1, getHeight(w, x, 0));
        }
        assertEquals(1, getRotationIndex(w, 6, 5, 0));
    }

    @Test
    void setBlockThreadingAndUnknownName() {
        World w = loaded("writes-threads");
        // Off the world thread, a write into the unloaded chunk at x 100 is expected to report
        // true; run on the world thread the same write reports false, while one into the loaded
        // chunk succeeds.
        assertTrue(setBlock(w, 100, 5, 0, STONE));
        assertFalse(onWorldThread(w, () -> setBlock(w, 100, 5, 0, STONE)));
        assertTrue(onWorldThread(w, () -> setBlock(w, 1, 5, 0, STONE)));
        assertEquals(STONE, getBlock(w, 1, 5, 0));
        // An unknown name throws here, unlike the holder form in the pre-load test, which returns
        // false.
        assertThrows(IllegalArgumentException.class, () -> setBlock(w, 1, 5, 0, "NoSuchBlock"));
    }

    @Test
    void breakBlockClearsTheBaseOfAFillerUnlessNoBreakFiller() {
        World w = loaded("break");
        setBlock(w, 10, 5, 10, STONE);
        // Filler 1 marks (11, 5, 10) as part of the block whose base is one step back in x, at
        // (10, 5, 10).
        setBlock(w, 11, 5, 10, STONE, blockType(STONE), 0, 1, 0);
        assertEquals(STONE, getBlock(w, 11, 5, 10));
        // With settings 0, breaking the filler clears the base at x 10 and leaves the cell at x
        // 11; with NO_BREAK_FILLER the cell at x 11 itself is cleared.
        breakBlock(w, 11, 5, 10, 0);
        assertEquals(0, getBlock(w, 10, 5, 10));
        assertEquals(STONE, getBlock(w, 11, 5, 10));
        breakBlock(w, 11, 5, 10, NO_BREAK_FILLER);
        assertEquals(0, getBlock(w, 11, 5, 10));
    }

    @Test
    void interactionStateAndBlockEntityState() {
        World w = loaded("states");
        setBlock(w, 1, 1, 1, DOOR, blockType(DOOR), 3, 0, 0);
        // Door maps state "open" to DOOR_OPEN, so the id changes while rotation 3 is kept.
        setBlockInteractionState(w, new Vector3i(1, 1, 1), blockType(DOOR), "open");
        assertEquals(DOOR_OPEN, getBlock(w, 1, 1, 1));
        assertEquals(3, getRotationIndex(w, 1, 1, 1));
        // "closed" is not in Door's state map, so getBlockIdForState falls back to Door's own
        // index; with the final true the block is also expected to be ticking.
        setBlockInteractionState(w, 2, 1, 1, blockType(DOOR), "closed", true);
        assertEquals(DOOR, getBlock(w, 2, 1, 1));
        assertTrue(blockSection(w, 2, 1, 1).isTicking(ChunkUtil.indexBlock(2, 1, 1)));
        setState(w, 3, 1, 1, blockType(CHEST), 2, new Holder<>());
        assertEquals(CHEST, getBlock(w, 3, 1, 1));
        assertEquals(2, getRotationIndex(w, 3, 1, 1));
    }

    @Test
    void blockTicking() {
        World w = loaded("ticking-blocks");
        // Key of (1, 2, 3) inside its section: 1 | 3 << 5 | 2 << 10 = 2145.
        int at = ChunkUtil.indexBlock(1, 2, 3);
        // Without a flag performBlockUpdate marks the block ticking; the boolean forms set the
        // flag to the given value.
        assertTrue(performBlockUpdate(w, 1, 2, 3));
        assertTrue(blockSection(w, 1, 2, 3).isTicking(at));
        assertTrue(setBlockTicking(w, 1, 2, 3, false));
        assertFalse(blockSection(w, 1, 2, 3).isTicking(at));
        assertTrue(performBlockUpdate(w, 1, 2, 3, true));
        assertTrue(blockSection(w, 1, 2, 3).isTicking(at));
        assertTrue(performBlockUpdate(w, 1, 2, 3, false));
        assertFalse(blockSection(w, 1, 2, 3).isTicking(at));
        // Updating at y 31 is expected to mark (10, 32, 10) ticking, which sits in the next
        // section since 32 >> 5 is 1.
        updateBlockArea(w, 10, 31, 10);
        assertTrue(blockSection(w, 10, 32, 10).isTicking(ChunkUtil.indexBlock(10, 32, 10)));
        assertFalse(performBlockUpdate(w, 100, 2, 3));
        assertFalse(setBlockTicking(w, 100, 2, 3, true));
    }

    @Test
    void environment() {
        World w = loaded("environment");
        assertEquals(0, getEnvironment(w, 1, 1, 1));
        // The EnvironmentSection is put on the section's holder directly; before that, and in
        // unloaded chunks, 0 is expected.
        ecs(w).getHolder(section(w, 1, 1, 1)).putComponent(EnvironmentSection.getComponentType(), new EnvironmentSection(4));
        assertEquals(4, getEnvironment(w, 1, 1, 1));
        assertEquals(0, getEnvironment(w, 100, 1, 1));
    }

    @Test
    void preLoadListenerReadsAndWritesTheChunkHolder() {
        World w = world("preload");
        // The listener is global and stays registered, so it returns early for events from other
        // worlds.
        new JavaPlugin() { }.getEventRegistry().registerGlobal(ChunkPreLoadProcessEvent.class, event -> {
            if (worldOf(event) != w) return;
            Holder<ChunkStore> chunk = event.getHolder();
            // Ten sections of 32 blocks: y 400 lies above the top and y -1 below the bottom, and
            // those calls are expected to give false, null or 0.
            assertEquals(10, sectionHolders(chunk).length);
            assertTrue(setBlock(chunk, 1, 40, 1, STONE, 2, 0));
            assertTrue(setBlock(chunk, 2, 40, 1, "Door", 0));
            assertEquals(STONE, getBlock(chunk, 1, 40, 1));
            assertEquals("Door", getBlockType(chunk, 2, 40, 1).getId());
            assertEquals(2, getRotationIndex(chunk, 1, 40, 1));
            assertFalse(setBlock(chunk, 3, 40, 1, "NoSuchBlock", 0));
            assertFalse(setBlock(chunk, 1, 400, 1, STONE, 0, 0));
            assertNull(sectionAtBlockY(chunk, -1));
            assertEquals(0, getBlock(chunk, 1, 400, 1));
            assertNull(getBlockType(chunk, 1, 400, 1));
            assertEquals(0, getRotationIndex(chunk, 1, -1, 1));
            // Sets one environment for the whole chunk; it is read back at y 300, in the top
            // section, since 300 >> 5 is 9.
            setEnvironment(chunk, 9);
        });
        // Loading fires the pre-load event, so the holder writes show up in the live world.
        load(w, 0, 0);
        assertEquals(STONE, getBlock(w, 1, 40, 1));
        assertEquals(DOOR, getBlock(w, 2, 40, 1));
        assertEquals(9, getEnvironment(w, 1, 300, 1));
    }
}
