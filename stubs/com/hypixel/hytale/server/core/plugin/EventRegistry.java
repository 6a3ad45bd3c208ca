// Stand-in for the Hytale server API.
package com.hypixel.hytale.server.core.plugin;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class EventRegistry {
    private static final Map<Class<?>, List<Consumer<Object>>> LISTENERS = new ConcurrentHashMap<>();

    @SuppressWarnings("unchecked")
    public <E> void registerGlobal(Class<E> type, Consumer<E> listener) {
        LISTENERS.computeIfAbsent(type, k -> new CopyOnWriteArrayList<>()).add((Consumer<Object>) listener);
    }

    public static void dispatch(Object event) {
        LISTENERS.getOrDefault(event.getClass(), List.of()).forEach(listener -> listener.accept(event));
    }
}
