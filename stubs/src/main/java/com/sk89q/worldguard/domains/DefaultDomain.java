// Stand-in for the WorldGuard API.
package com.sk89q.worldguard.domains;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultDomain {
    private final Set<UUID> ids = ConcurrentHashMap.newKeySet();
    /**
     * Names keep their case here; WorldGuard lowercases them, so its matching ignores case.
     */
    private final Set<String> names = ConcurrentHashMap.newKeySet();

    public void addPlayer(UUID id) {
        ids.add(id);
    }

    public void addPlayer(String name) {
        names.add(name);
    }

    public void removePlayer(String name) {
        names.remove(name);
    }

    public boolean contains(UUID id) {
        return ids.contains(id);
    }

    public boolean contains(String name) {
        return names.contains(name);
    }
}
