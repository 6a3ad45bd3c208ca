// Stand-in for the Hytale server API.
package com.hypixel.hytale.component;

import com.hypixel.hytale.component.query.Query;

import java.util.function.Supplier;

public class ComponentType<ECS, T extends Component<ECS>> implements Query<ECS> {
    final Supplier<T> factory;

    public ComponentType(Supplier<T> factory) {
        this.factory = factory;
    }

    @Override public boolean test(Holder<ECS> entity) {
        return entity.getComponent(this) != null;
    }
}
