package leigh.minecraft.link.bukkit;

import java.util.UUID;

import org.bukkit.Bukkit;

/**
 * Names players through the server.
 */
public class BukkitPlayerNameProvider {
    /**
     * The player's name, or null for a player the server has never seen.
     */
    public String getName(UUID playerId) {
        return Bukkit.getOfflinePlayer(playerId).getName();
    }
}
