// Stand-in for the WorldGuard API.
package com.sk89q.worldguard.protection.managers;

import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class RegionManager {
    private final Map<String, ProtectedRegion> regions = new ConcurrentHashMap<>();

    /**
     * Returns the live, writable map; WorldGuard gives an unmodifiable snapshot.
     */
    public Map<String, ProtectedRegion> getRegions() {
        return regions;
    }

    public void addRegion(ProtectedRegion region) {
        regions.put(region.getId(), region);
    }

    /**
     * The stored regions that overlap the given one.
     */
    public ApplicableRegionSet getApplicableRegions(ProtectedRegion region) {
        return new ApplicableRegionSet(regions.values().stream().filter(region::intersects).toList());
    }
}
