// Stand-in for the WorldGuard API.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.math.BlockVector3;

public class ProtectedCuboidRegion extends ProtectedRegion {
    /**
     * The two corners may come in any order.
     */
    public ProtectedCuboidRegion(String id, BlockVector3 a, BlockVector3 b) {
        super(id, BlockVector3.at(Math.min(a.x(), b.x()), Math.min(a.y(), b.y()), Math.min(a.z(), b.z())),
                BlockVector3.at(Math.max(a.x(), b.x()), Math.max(a.y(), b.y()), Math.max(a.z(), b.z())));
    }
}
