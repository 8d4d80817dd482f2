// Stand-in for the Bukkit API.
package org.bukkit.entity;

import java.util.UUID;

import org.bukkit.OfflinePlayer;

public class Player extends OfflinePlayer {
    public Player(UUID id, String name) {
        super(id, name);
    }

    /**
     * The stand-in server has no clients: what is sent to a player is printed.
     */
    public void sendMessage(String message) {
        System.out.println(getName() + " <- " + message);
    }
}
