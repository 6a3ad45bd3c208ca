// Stand-in for the Hytale server API.
package com.hypixel.hytale.component.system;

import com.hypixel.hytale.component.CommandBuffer;
import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.component.query.Query;

public abstract class RefChangeSystem<ECS, T extends Component<ECS>> {
    public abstract Query<ECS> getQuery();

    public abstract ComponentType<ECS, T> componentType();

    public abstract void onComponentAdded(Ref<ECS> ref, T component, Store<ECS> store, CommandBuffer<ECS> buf);

    public abstract void onComponentSet(Ref<ECS> ref, T old, T now, Store<ECS> store, CommandBuffer<ECS> buf);

    public abstract void onComponentRemoved(Ref<ECS> ref, T component, Store<ECS> store, CommandBuffer<ECS> buf);
}
