// Stand-in for the WorldEdit API.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.world.World;

public final class BukkitAdapter {
    public static World adapt(org.bukkit.World world) {
        return new World(world.getName());
    }
}
