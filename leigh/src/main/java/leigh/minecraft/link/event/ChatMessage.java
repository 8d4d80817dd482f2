/*
 * Pairs a chat line with its player. getAsEO() builds the element that chat readers get; unlike
 * commands it carries no "type" field.
 */
package leigh.minecraft.link.event;

import leigh.eo.EO;

import org.bukkit.entity.Player;

/**
 * A line that a player said in chat.
 */
public class ChatMessage {
    private final Player player;
    private final String message;

    public ChatMessage(Player player, String message) {
        this.player = player;
        this.message = message;
    }

    /**
     * {"srcId":player's UUID,"src":player's name,"msg":message}
     */
    public EO getAsEO() {
        EO eo = new EO();
        eo.setValue("srcId", player.getUniqueId());
        eo.setValue("src", player.getName());
        eo.setValue("msg", message);
        return eo;
    }
}
