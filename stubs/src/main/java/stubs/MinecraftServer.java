// Stand-in for a Minecraft server that loads this project's plug-in; no registry here serves one. It does the
// host's part and no more, and stands in for an economy plug-in behind Vault too.
package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Usage: MinecraftServer starting_balance (the plug-in's data folder is plugins/NAME under the working folder).
 */
public class MinecraftServer extends Server implements Economy {
    private final double startingBalance;
    private final Map<String, Double> balances = new ConcurrentHashMap<>();

    public MinecraftServer(double startingBalance) {
        this.startingBalance = startingBalance;
        worlds.put("world", new World("world"));
        getServicesManager().register(Economy.class, this);
        Bukkit.setServer(this);
    }

    public static void main(String[] args) throws Exception {
        MinecraftServer server = new MinecraftServer(Double.parseDouble(args[0]));
        server.loadPlugin(new File("plugins"));
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = console.readLine(); line != null; line = console.readLine()) {
            server.handleLine(line);
        }
        System.exit(0);
    }

    /**
     * Creates the plug-in that plugin.yml names, hands it its data folder under pluginsFolder and enables it.
     */
    public JavaPlugin loadPlugin(File pluginsFolder) throws Exception {
        Properties description = new Properties();
        try (InputStream in = MinecraftServer.class.getResourceAsStream("/plugin.yml")) {
            description.load(in);
        }
        JavaPlugin plugin = (JavaPlugin) Class.forName(description.getProperty("main")).getConstructor().newInstance();
        plugin.init(this, new File(pluginsFolder, description.getProperty("name")));
        plugin.onEnable();
        return plugin;
    }

    /**
     * Handles one console line "player text": a player is online from its first line; text starting with "/" is a
     * command, other text is chat.
     */
    public void handleLine(String line) throws ReflectiveOperationException {
        String[] words = line.split(" ", 2);
        Player player = players.computeIfAbsent(words[0], name ->
                new Player(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
        String text = words.length > 1 ? words[1] : "";
        getPluginManager().callEvent(text.startsWith("/") ? new PlayerCommandPreprocessEvent(player, text)
                : new AsyncPlayerChatEvent(player, text));
    }

    @Override
    public synchronized EconomyResponse withdrawPlayer(String playerName, double amount) {
        double balance = balances.getOrDefault(playerName, startingBalance);
        if (amount > balance) {
            return new EconomyResponse(amount, balance, EconomyResponse.ResponseType.FAILURE, "Insufficient funds");
        }
        balances.put(playerName, balance - amount);
        return new EconomyResponse(amount, balance - amount, EconomyResponse.ResponseType.SUCCESS, null);
    }
}
