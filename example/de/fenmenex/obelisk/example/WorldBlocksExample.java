/*
 * Creates a world, registers three block types, installs the ticking pin on a bare plugin and
 * turns world events off, then registers a listener that lays stone at y 0 and grass at y 1 over
 * each loading chunk's 32 by 32 columns and sets its environment to 7. It then loads chunk (0, 0),
 * places and breaks a torch, and prints block ids, column heights, the environment and the chunk's
 * ticking flag after each step. The listener is registered before the chunk is requested, so the
 * fill reaches that chunk.
 */
package de.fenmenex.obelisk.example;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.asset.type.blocktype.config.BlockType;
import com.hypixel.hytale.server.core.plugin.JavaPlugin;
import com.hypixel.hytale.server.core.universe.Universe;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.events.ChunkPreLoadProcessEvent;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;
import de.fenmenex.obelisk.WorldBlocks;

/** A host plugin on the stand-in server: fills a chunk as it loads, then edits it. */
public final class WorldBlocksExample {

    public static void main(String[] args) throws Exception {
        World world = Universe.get().addWorld("example");
        // Only Stone's numeric index is kept, because the listener places it by id; Grass and
        // Torch are placed by name.
        int stone = BlockType.getAssetMap().register(new BlockType("Stone"));
        BlockType.getAssetMap().register(new BlockType("Grass"));
        BlockType.getAssetMap().register(new BlockType("Torch"));

        JavaPlugin plugin = new JavaPlugin() { };
        WorldBlocks.installTickingPin(plugin);
        // The predicate accepts every world name, so world events are turned off in all worlds.
        WorldBlocks.disableWorldEventsIn(plugin, name -> true);
        plugin.getEventRegistry().registerGlobal(ChunkPreLoadProcessEvent.class, event -> {
            for (int x = 0; x < 32; x++) {
                for (int z = 0; z < 32; z++) {
                    // Stone goes in by index with rotation 0, grass by name.
                    WorldBlocks.setBlock(event.getHolder(), x, 0, z, stone, 0, 0);
                    WorldBlocks.setBlock(event.getHolder(), x, 1, z, "Grass", 0);
                }
            }
            WorldBlocks.setEnvironment(event.getHolder(), 7);
        });

        // get blocks until chunk (0, 0), which covers x and z 0 to 31, is in memory; its Ref is
        // kept for the ticking calls at the end.
        Ref<ChunkStore> chunk = WorldBlocks.getChunkAsync(world, ChunkUtil.indexChunk(0, 0)).get().getReference();
        System.out.println("block at (5, 1, 5): " + WorldBlocks.getBlockType(world, 5, 1, 5).getId());
        WorldBlocks.setBlock(world, 5, 2, 5, "Torch");
        System.out.println("block at (5, 2, 5): " + WorldBlocks.getBlockType(world, 5, 2, 5).getId());
        // Height is printed before and after the torch is broken, so the change in the column's
        // top block shows.
        System.out.println("height at (5, 5): " + WorldBlocks.getHeight(world, 5, 5));
        WorldBlocks.breakBlock(world, 5, 2, 5, 0);
        System.out.println("block at (5, 2, 5) after breakBlock: " + WorldBlocks.getBlockType(world, 5, 2, 5).getId());
        System.out.println("height at (5, 5): " + WorldBlocks.getHeight(world, 5, 5));
        // Reads back the 7 that the pre-load listener stored.
        System.out.println("environment at (5, 1, 5): " + WorldBlocks.getEnvironment(world, 5, 1, 5));
        System.out.println("chunk ticking: " + WorldBlocks.isTicking(world, chunk));
        WorldBlocks.setTicking(world, chunk, false);
        System.out.println("chunk ticking after setTicking(false): " + WorldBlocks.isTicking(world, chunk));
    }
}
