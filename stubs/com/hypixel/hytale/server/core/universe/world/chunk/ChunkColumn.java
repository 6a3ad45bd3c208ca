// Stand-in for the Hytale server API.
package com.hypixel.hytale.server.core.universe.world.chunk;

import com.hypixel.hytale.component.Component;
import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.component.Holder;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.server.core.universe.world.storage.ChunkStore;

public class ChunkColumn implements Component<ChunkStore> {
    private static final ComponentType<ChunkStore, ChunkColumn> TYPE = new ComponentType<>(null);
    private final Holder<ChunkStore>[] sectionHolders;
    private final Ref<ChunkStore>[] sections;

    public ChunkColumn(Holder<ChunkStore>[] sectionHolders, Ref<ChunkStore>[] sections) {
        this.sectionHolders = sectionHolders;
        this.sections = sections;
    }

    public static ComponentType<ChunkStore, ChunkColumn> getComponentType() {
        return TYPE;
    }

    public Holder<ChunkStore>[] getSectionHolders() {
        return sectionHolders;
    }

    public Ref<ChunkStore>[] getSections() {
        return sections;
    }

    public Ref<ChunkStore> getSection(int index) {
        return index < 0 || index >= sections.length ? null : sections[index];
    }
}
