// Stand-in for the Hytale server API.
package com.hypixel.hytale.component;

public class Ref<ECS> {
    private final Store<ECS> store;

    Ref(Store<ECS> store) {
        this.store = store;
    }

    public Store<ECS> getStore() {
        return store;
    }

    public boolean isValid() {
        return store.getHolder(this) != null;
    }
}
