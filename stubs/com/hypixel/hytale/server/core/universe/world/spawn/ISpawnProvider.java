// Stand-in for the Hytale server API.
package com.hypixel.hytale.server.core.universe.world.spawn;

import com.hypixel.hytale.component.ComponentAccessor;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.math.vector.Transform;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import java.util.UUID;
import java.util.concurrent.CompletableFuture;

public interface ISpawnProvider {
    CompletableFuture<Transform> getSpawnPointAsync(Ref<EntityStore> player, ComponentAccessor<EntityStore> accessor);

    CompletableFuture<Transform> getSpawnPointAsync(World world, UUID playerUuid);

    Transform[] getSpawnPoints();
}
