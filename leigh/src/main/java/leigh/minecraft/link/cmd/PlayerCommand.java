/*
 * Holds the player and the raw command line from a command event. makeEo() turns them into the
 * "cmd" element that command readers receive, where Gson writes the UUID as a JSON string.
 */
package leigh.minecraft.link.cmd;

import leigh.eo.EO;

import org.bukkit.entity.Player;

/**
 * A command that a player typed, "/" included.
 */
public class PlayerCommand {
    private final Player player;
    private final String command;

    public PlayerCommand(Player player, String command) {
        this.player = player;
        this.command = command;
    }

    /**
     * {"type":"cmd","srcId":player's UUID,"src":player's name,"cmd":command}
     */
    public EO makeEo() {
        EO eo = new EO();
        eo.setValue("type", "cmd");
        // The UUID goes through Gson, so it appears in quotes, as the stream test expects.
        eo.setValue("srcId", player.getUniqueId());
        eo.setValue("src", player.getName());
        eo.setValue("cmd", command);
        return eo;
    }
}
