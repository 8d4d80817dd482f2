// Stand-in for the Bukkit API.
package org.bukkit;

import java.util.UUID;

public class OfflinePlayer {
    private final UUID id;
    private final String name;

    public OfflinePlayer(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getUniqueId() {
        return id;
    }

    /**
     * The name, or null for a player this server has never seen.
     */
    public String getName() {
        return name;
    }
}
