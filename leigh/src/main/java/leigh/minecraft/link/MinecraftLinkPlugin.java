package leigh.minecraft.link;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.UUID;

import leigh.eo.EO;
import leigh.mecha.mq.Fanout;
import leigh.minecraft.link.cmd.PlayerCommand;
import leigh.minecraft.link.event.ChatMessage;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * The plug-in that the Minecraft server loads: it hands the players' commands and chat to a LinkMicroService and
 * lets that service reach the players.
 */
public class MinecraftLinkPlugin extends JavaPlugin implements Listener {
    private final Fanout<PlayerCommand> commandFanout = new Fanout<>();
    private final Fanout<ChatMessage> chatFanout = new Fanout<>();
    private String realmAbv;

    /**
     * Reads link.properties in the data folder (the default one is written there first), then starts the service
     * with those settings.
     */
    @Override
    public void onEnable() {
        try {
            Path settingsFile = new File(getDataFolder(), "link.properties").toPath();
            if (!Files.exists(settingsFile)) {
                Files.createDirectories(getDataFolder().toPath());
                try (InputStream in = MinecraftLinkPlugin.class.getResourceAsStream("/link.properties")) {
                    Files.copy(in, settingsFile);
                }
            }
            Properties settings = new Properties();
            try (Reader reader = Files.newBufferedReader(settingsFile)) {
                settings.load(reader);
            }
            EO cfg = new EO();
            settings.stringPropertyNames().forEach(key -> cfg.setValue(key, settings.getProperty(key)));
            realmAbv = cfg.getValueString("realmAbv");
            getServer().getPluginManager().registerEvents(this, this);
            new LinkMicroService(cfg, commandFanout, chatFanout, this).run();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @EventHandler
    public void onCommand(PlayerCommandPreprocessEvent event) {
        commandFanout.write(new PlayerCommand(event.getPlayer(), event.getMessage()));
    }

    @EventHandler
    public void onChat(AsyncPlayerChatEvent event) {
        chatFanout.write(new ChatMessage(event.getPlayer(), event.getMessage()));
    }

    public void sendMessage(UUID playerId, String msg) {
        Bukkit.getPlayer(playerId).sendMessage(msg);
    }

    public void sendMessage(String playerName, String msg) {
        Bukkit.getPlayer(playerName).sendMessage(msg);
    }

    public String getRealmAbv() {
        return realmAbv;
    }

    /**
     * Gives a lot number never given before; the last one is kept in the data folder, across restarts.
     */
    public synchronized int getNewLotNumber() throws IOException {
        Path lastFile = new File(getDataFolder(), "last-lot-number").toPath();
        int number = Files.exists(lastFile) ? Integer.parseInt(Files.readString(lastFile).trim()) + 1 : 1;
        Files.writeString(lastFile, Integer.toString(number));
        return number;
    }
}
