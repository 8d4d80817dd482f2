// Stand-in for the WorldGuard API.
package com.sk89q.worldguard.protection.regions;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.domains.DefaultDomain;

/**
 * A box of blocks from min to max, both included, with its owners and members.
 */
public abstract class ProtectedRegion {
    private final String id;
    private final BlockVector3 min;
    private final BlockVector3 max;
    private final DefaultDomain owners = new DefaultDomain();
    private final DefaultDomain members = new DefaultDomain();

    /**
     * Any id is accepted here; WorldGuard throws IllegalArgumentException for an id with
     * characters it does not allow.
     */
    protected ProtectedRegion(String id, BlockVector3 min, BlockVector3 max) {
        this.id = id;
        this.min = min;
        this.max = max;
    }

    public String getId() {
        return id;
    }

    public DefaultDomain getOwners() {
        return owners;
    }

    public DefaultDomain getMembers() {
        return members;
    }

    public boolean intersects(ProtectedRegion other) {
        return min.x() <= other.max.x() && other.min.x() <= max.x()
                && min.y() <= other.max.y() && other.min.y() <= max.y()
                && min.z() <= other.max.z() && other.min.z() <= max.z();
    }
}
