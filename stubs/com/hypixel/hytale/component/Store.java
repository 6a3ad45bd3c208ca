// Stand-in for the Hytale server API.
package com.hypixel.hytale.component;

import com.hypixel.hytale.component.system.RefChangeSystem;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

public class Store<ECS> implements ComponentAccessor<ECS> {
    private final Map<Ref<ECS>, Holder<ECS>> entities = new ConcurrentHashMap<>();
    private final ECS externalData;
    private final ComponentRegistry<ECS> registry;
    private final BooleanSupplier inThread;

    public Store(ECS externalData, ComponentRegistry<ECS> registry, BooleanSupplier inThread) {
        this.externalData = externalData;
        this.registry = registry;
        this.inThread = inThread;
    }

    public ECS getExternalData() {
        return externalData;
    }

    public boolean isInThread() {
        return inThread.getAsBoolean();
    }

    public Ref<ECS> addEntity(Holder<ECS> holder) {
        Ref<ECS> ref = new Ref<>(this);
        entities.put(ref, holder);
        return ref;
    }

    public Holder<ECS> getHolder(Ref<ECS> ref) {
        return entities.get(ref);
    }

    public <T extends Component<ECS>> T getComponent(Ref<ECS> ref, ComponentType<ECS, T> type) {
        Holder<ECS> holder = entities.get(ref);
        return holder == null ? null : holder.getComponent(type);
    }

    public <T extends Component<ECS>> void ensureComponent(Ref<ECS> ref, ComponentType<ECS, T> type) {
        T component = type.factory.get();
        if (entities.get(ref).components.putIfAbsent(type, component) == null) changed(ref, type, component, true);
    }

    @SuppressWarnings("unchecked")
    public <T extends Component<ECS>> void removeComponentIfExists(Ref<ECS> ref, ComponentType<ECS, T> type) {
        Holder<ECS> holder = entities.get(ref);
        T component = holder == null ? null : (T) holder.components.remove(type);
        if (component != null) changed(ref, type, component, false);
    }

    @SuppressWarnings("unchecked")
    private <T extends Component<ECS>> void changed(Ref<ECS> ref, ComponentType<ECS, T> type, T component, boolean added) {
        for (RefChangeSystem<ECS, ?> s : registry.systems) {
            if (s.componentType() != type || !s.getQuery().test(entities.get(ref))) continue;
            RefChangeSystem<ECS, T> system = (RefChangeSystem<ECS, T>) s;
            CommandBuffer<ECS> buf = new CommandBuffer<>(this);
            if (added) system.onComponentAdded(ref, component, this, buf);
            else system.onComponentRemoved(ref, component, this, buf);
            buf.changes.forEach(Runnable::run);
        }
    }
}
