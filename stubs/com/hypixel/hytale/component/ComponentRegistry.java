// Stand-in for the Hytale server API.
package com.hypixel.hytale.component;

import com.hypixel.hytale.component.system.RefChangeSystem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ComponentRegistry<ECS> {
    private final ComponentType<ECS, NonTicking<ECS>> nonTicking = new ComponentType<>(NonTicking::new);
    final List<RefChangeSystem<ECS, ?>> systems = new CopyOnWriteArrayList<>();

    public ComponentType<ECS, NonTicking<ECS>> getNonTickingComponentType() {
        return nonTicking;
    }

    public void registerSystem(RefChangeSystem<ECS, ?> system) {
        systems.add(system);
    }
}
