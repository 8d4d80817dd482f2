// Stand-in for the Bukkit API.
package org.bukkit;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.ServicesManager;

public class Server {
    protected final Map<String, World> worlds = new ConcurrentHashMap<>();
    protected final Map<String, Player> players = new ConcurrentHashMap<>();
    private final ServicesManager servicesManager = new ServicesManager();
    private final PluginManager pluginManager = new PluginManager();

    public World getWorld(String name) {
        return worlds.get(name);
    }

    /**
     * Matches the name exactly, case included, whereas Bukkit matches names case-insensitively and
     * may also match by prefix.
     */
    public Player getPlayer(String name) {
        return players.get(name);
    }

    public Player getPlayer(UUID id) {
        return players.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player player = getPlayer(id);
        return player != null ? player : new OfflinePlayer(id, null);
    }

    public ServicesManager getServicesManager() {
        return servicesManager;
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }
}
