// Stand-in for the Hytale server API.
package com.hypixel.hytale.server.core.asset.type.blocktype.config;

import java.util.Map;

public class BlockType {
    private static final BlockTypeAssetMap ASSET_MAP = new BlockTypeAssetMap();
    private final String id;
    private final Map<String, Integer> stateBlocks;

    public BlockType(String id) {
        this(id, Map.of());
    }

    public BlockType(String id, Map<String, Integer> stateBlocks) {
        this.id = id;
        this.stateBlocks = stateBlocks;
    }

    public static BlockTypeAssetMap getAssetMap() {
        return ASSET_MAP;
    }

    public String getId() {
        return id;
    }

    public int getBlockIdForState(String state) {
        return stateBlocks.getOrDefault(state, ASSET_MAP.getIndex(id));
    }
}
