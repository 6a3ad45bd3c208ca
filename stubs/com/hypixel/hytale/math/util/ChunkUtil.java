// Stand-in for the Hytale server API.
package com.hypixel.hytale.math.util;

public final class ChunkUtil {
    private ChunkUtil() { }

    public static long indexChunk(int x, int z) {
        return (long) x << 32 | (z & 0xFFFFFFFFL);
    }

    public static long indexChunkFromBlock(int blockX, int blockZ) {
        return indexChunk(blockX >> 5, blockZ >> 5);
    }

    public static int xOfChunkIndex(long index) {
        return (int) (index >> 32);
    }

    public static int zOfChunkIndex(long index) {
        return (int) index;
    }

    public static int indexSection(int y) {
        return y >> 5;
    }

    public static int indexBlock(int x, int y, int z) {
        return (x & 31) | (z & 31) << 5 | (y & 31) << 10;
    }
}
