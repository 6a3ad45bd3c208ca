// Stand-in for the Hytale server API.
package com.hypixel.hytale.protocol;

public class BlockPosition {
    public int x, y, z;

    public BlockPosition(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
