// Stand-in for the Hytale server API.
package com.hypixel.hytale.math.vector;

public class Transform {
    public final double x, y, z;

    public Transform(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
