// Stand-in for the Hytale server API.
package com.hypixel.hytale.component;

import java.util.ArrayList;
import java.util.List;

public class CommandBuffer<ECS> {
    private final Store<ECS> store;
    final List<Runnable> changes = new ArrayList<>();

    CommandBuffer(Store<ECS> store) {
        this.store = store;
    }

    public <T extends Component<ECS>> T getComponent(Ref<ECS> ref, ComponentType<ECS, T> type) {
        return store.getComponent(ref, type);
    }

    public <T extends Component<ECS>> void removeComponent(Ref<ECS> ref, ComponentType<ECS, T> type) {
        changes.add(() -> store.removeComponentIfExists(ref, type));
    }
}
