// Stand-in for the Hytale server API.
package com.hypixel.hytale.server.core.universe.world.chunk.section;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

import java.util.Arrays;

public class BlockSection implements Component<ChunkStore> {
    private static final ComponentType<ChunkStore, BlockSection> TYPE = new ComponentType<>(null);
    private final int[] ids = new int[32 * 32 * 32];
    private final int[] rotations = new int[ids.length];
    private final int[] fillers = new int[ids.length];
    private final int[] fluids = new int[ids.length];
    private final boolean[] ticking = new boolean[ids.length];

    public static ComponentType<ChunkStore, BlockSection> getComponentType() {
        return TYPE;
    }

    public int get(int x, int y, int z) {
        return ids[ChunkUtil.indexBlock(x, y, z)];
    }

    public int getRotationIndex(int x, int y, int z) {
        return rotations[ChunkUtil.indexBlock(x, y, z)];
    }

    public int getFiller(int x, int y, int z) {
        return fillers[ChunkUtil.indexBlock(x, y, z)];
    }

    public synchronized boolean set(int x, int y, int z, int id, int rotation, int filler) {
        int i = ChunkUtil.indexBlock(x, y, z);
        boolean changed = ids[i] != id || rotations[i] != rotation || fillers[i] != filler;
        ids[i] = id;
        rotations[i] = rotation;
        fillers[i] = filler;
        return changed;
    }

    public boolean contains(int id) {
        return Arrays.stream(ids).anyMatch(block -> block == id);
    }

    public boolean setTicking(int blockIndex, boolean on) {
        ticking[blockIndex] = on;
        return true;
    }

    public boolean isTicking(int blockIndex) {
        return ticking[blockIndex];
    }

    public int getFluidId(int x, int y, int z) {
        return fluids[ChunkUtil.indexBlock(x, y, z)];
    }

    public void setFluidId(int x, int y, int z, int fluid) {
        fluids[ChunkUtil.indexBlock(x, y, z)] = fluid;
    }
}
