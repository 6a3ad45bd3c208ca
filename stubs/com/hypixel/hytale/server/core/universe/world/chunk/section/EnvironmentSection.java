// Stand-in for the Hytale server API.
package com.hypixel.hytale.server.core.universe.world.chunk.section;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

public class EnvironmentSection implements Component<ChunkStore> {
    private static final ComponentType<ChunkStore, EnvironmentSection> TYPE = new ComponentType<>(null);
    private volatile int environment;

    public EnvironmentSection(int environment) {
        this.environment = environment;
    }

    public static ComponentType<ChunkStore, EnvironmentSection> getComponentType() {
        return TYPE;
    }

    public int get(int x, int y, int z) {
        return environment;
    }

    public void setUniform(int environment) {
        this.environment = environment;
    }
}
