// Stand-in for the WorldGuard API.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.world.World;
import com.sk89q.worldguard.protection.managers.RegionManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RegionContainer {
    private final Map<World, RegionManager> managers = new ConcurrentHashMap<>();

    public RegionManager get(World world) {
        // Never gives null here, because a missing manager is made on first use; WorldGuard
        // returns null when a world's regions are not loaded or are disabled.
        return managers.computeIfAbsent(world, w -> new RegionManager());
    }
}
