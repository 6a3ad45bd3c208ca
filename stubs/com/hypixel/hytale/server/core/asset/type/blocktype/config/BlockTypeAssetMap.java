// Stand-in for the Hytale server API.
package com.hypixel.hytale.server.core.asset.type.blocktype.config;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class BlockTypeAssetMap {
    private final List<BlockType> assets = new CopyOnWriteArrayList<>(List.of(new BlockType("Empty")));

    public BlockType getAsset(int id) {
        return id < 0 || id >= assets.size() ? null : assets.get(id);
    }

    public int getIndex(String name) {
        for (int i = 0; i < assets.size(); i++) if (assets.get(i).getId().equals(name)) return i;
        return -1;
    }

    public synchronized int register(BlockType type) {
        assets.add(type);
        return assets.size() - 1;
    }
}
