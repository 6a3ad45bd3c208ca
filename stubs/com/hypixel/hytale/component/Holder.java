// Stand-in for the Hytale server API.
package com.hypixel.hytale.component;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Holder<ECS> {
    final Map<ComponentType<ECS, ?>, Component<ECS>> components = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public <T extends Component<ECS>> T getComponent(ComponentType<ECS, T> type) {
        return (T) components.get(type);
    }

    public <T extends Component<ECS>> void putComponent(ComponentType<ECS, T> type, T component) {
        components.put(type, component);
    }
}
