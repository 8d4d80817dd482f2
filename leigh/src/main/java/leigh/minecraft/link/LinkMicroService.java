/*
 * HTTP bridge between a Minecraft server plugin and outside callers. It streams player commands
 * and chat out, delivers messages to players, lists shops, and creates WorldGuard region lots or
 * edits their members, charging for new lots through a Vault Economy. handlePrefixedWebRequest
 * counts each request by URI in the shared cnts map, dispatches on the path and writes JSON
 * replies. A background thread logs those counts every ten seconds. The command and chat endpoints
 * each open their own queue on a Fanout and stream from it until the loop ends.
 */
package leigh.minecraft.link;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.domains.DefaultDomain;
import com.sk89q.worldguard.protection.ApplicableRegionSet;
import com.sk89q.worldguard.protection.managers.RegionManager;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;
import com.sk89q.worldguard.protection.regions.ProtectedRegion;
import com.sk89q.worldguard.protection.regions.RegionContainer;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import leigh.eo.EO;
import leigh.eo.json.JsonInput;
import leigh.eo.json.JsonOutput;
import leigh.esp.sdk.link23.schema.HeartbeatElementDAO;
import leigh.esp.sdk.service.MicroService;
import leigh.mecha.fabric.HandlerStatus;
import leigh.mecha.http.server.WebTransaction;
import leigh.mecha.log.MechaLogger;
import leigh.mecha.log.MechaLoggerFactory;
import leigh.mecha.mq.Fanout;
import leigh.mecha.mq.Queue;
import leigh.mecha.util.StringAccumulatorV2;
import leigh.minecraft.link.bukkit.BukkitPlayerNameProvider;
import leigh.minecraft.link.cmd.PlayerCommand;
import leigh.minecraft.link.event.ChatMessage;
import leigh.minecraft.link.quickshop.QuickShopReader;
import leigh.minecraft.link.sdk.schema.v1.LandMemberAddRequestElementDAO;
import leigh.minecraft.link.sdk.schema.v1.LandMemberRemoveRequestElementDAO;
import leigh.minecraft.link.sdk.schema.v1.SimpleResponseElementDAO;

import net.milkbowl.vault.economy.Economy;
import net.milkbowl.vault.economy.EconomyResponse;

import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Player;
import org.bukkit.plugin.RegisteredServiceProvider;

public class LinkMicroService extends MicroService {
    private static final MechaLogger logger = MechaLoggerFactory.getLogger(LinkMicroService.class);
    /**
     * Source of per-request queues. Each command stream opens its own queue, so every client sees
     * every command.
     */
    private final Fanout<PlayerCommand> commandFanout;
    private final Fanout<ChatMessage> chatFanout;
    private final MinecraftLinkPlugin plugin;
    /**
     * Requests currently in progress for each request URI. The handler increments the count on
     * entry and decrements it after a normal return, and every access is synchronized on the map
     * itself.
     */
    private final HashMap<String, Integer> cnts = new HashMap<>();

    public LinkMicroService(EO serviceCfg, Fanout<PlayerCommand> commandFanout, Fanout<ChatMessage> chatFanout, MinecraftLinkPlugin plugin) throws IOException {
        super(serviceCfg);
        this.commandFanout = commandFanout;
        this.chatFanout = chatFanout;
        this.plugin = plugin;

        // The logging thread loops until it is interrupted and reads cnts only under the same lock
        // the handler uses.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while(true) {
                    synchronized (cnts) {
                        logger.info("Request counts: {}", cnts);
                    }
                    try {
                        // 10 * 1000 milliseconds gives one log line every ten seconds.
                        Thread.sleep(10 * 1000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }).start();
    }

    /**
     * Counts the request, picks a handler by path info, closes the response stream and returns
     * BREAK. Unknown paths get status 404. Any exception is logged and rethrown, and in that case
     * the count is not decremented.
     */
    @Override
    public HandlerStatus handlePrefixedWebRequest(WebTransaction request) throws Throwable {
        try {
            // The content type is set before anything is written to the response, while headers
            // can still change.
            request.httpServletResponse.setContentType("application/json");
            String url = request.httpServletRequest.getRequestURI();
            synchronized (cnts) {
                // The first request for a URL starts from 0 and stores 1. For example, two
                // overlapping chat streams on the same URI leave 2 in the map.
                Integer cnt = cnts.get(url);
                if (cnt == null) {
                    cnt = 0;
                }
                cnt += 1;
                cnts.put(url, cnt);
            }
            // try-with-resources closes the JsonOutput once the chosen handler returns, including
            // for the 404 case where nothing was written.
            try (JsonOutput out = new JsonOutput(request.httpServletResponse.getOutputStream())) {
                // A null path info makes this switch throw NullPointerException, which reaches the
                // catch below.
                switch (request.getPathInfo()) {
                    case "/v1/cmd/read":
                        cmdRead(out);
                        break;
                    case "/v1/chat/read":
                        chatRead(out);
                        break;
                    case "/v1/msg/write":
                        msgSend(new JsonInput(request.httpServletRequest.getInputStream()));
                        break;
                    case "/v1/land/create":
                        landBuy(out, new JsonInput(request.httpServletRequest.getInputStream()));
                        break;
                    case "/v1/shops/read":
                        shopsRead(out, new JsonInput(request.httpServletRequest.getInputStream()));
                        break;
                    case "/v1/land/member/add":
                        landMemberAdd(out, new JsonInput(request.httpServletRequest.getInputStream()));
                        break;
                    case "/v1/land/member/remove":
                        landMemberRemove(out, new JsonInput(request.httpServletRequest.getInputStream()));
                        break;
                    default:
                        request.httpServletResponse.setStatus(404);
                        break;
                }
            }
            synchronized (cnts) {
                Integer cnt = cnts.get(url);
                // The check keeps the count from going below zero. Entries that reach zero stay in
                // the map, so the periodic log also shows URLs that are idle.
                if (cnt != null && cnt > 0) {
                    cnt -= 1;
                    cnts.put(url, cnt);
                }
            }
            request.httpServletResponse.getOutputStream().close();
            return HandlerStatus.BREAK;
        } catch (Exception e) {
            logger.error("Request failed: {}", e);
            throw e;
        }
    }

    /**
     * Streams commands from a fresh queue with no exit condition. A command read is written as its
     * EO, and a null read writes the heartbeat instead, so the client gets a line for every read.
     * Only an exception, such as an IOException from a failed write, leaves the loop, and the try
     * then closes the queue.
     */
    public void cmdRead(JsonOutput out) throws IOException, InterruptedException {
        // One heartbeat EO is created up front and written again for every empty read.
        EO heartbeat = HeartbeatElementDAO.create();
        try (Queue<PlayerCommand> q = commandFanout.createQueue()) {
            while (true) {
                PlayerCommand cmd = q.read();
                if (cmd == null) {
                    out.writeEo(heartbeat);
                } else {
                    out.writeEo(cmd.makeEo());
                }
                out.flush();
            }
        }
    }

    /**
     * Streams chat like cmdRead, with one difference: the first null read ends the method and so
     * ends the response, instead of sending a heartbeat. Each message is flushed as soon as it is
     * written.
     */
    public void chatRead(JsonOutput out) throws IOException, InterruptedException {
        try (Queue<ChatMessage> q = chatFanout.createQueue()) {
            while(q != null) {
                ChatMessage msg = q.read();
                if (msg == null) {
                    return;
                } else {
                    out.writeEo(msg.getAsEO());
                    out.flush();
                }
            }
        }
    }

    /**
     * A dstId UUID takes precedence, and the dst name is used only when dstId is absent. No reply
     * is written by this method.
     */
    private void msgSend(JsonInput in) throws IOException {
        EO request = in.readEo();
        logger.info("Got msg send request: {}", request);
        UUID dstId = request.getValueUUID("dstId");
        if (dstId != null) {
            String msg = request.getValueString("msg");
            plugin.sendMessage(dstId, msg);
        } else {
            String dst = request.getValueString("dst");
            String msg = request.getValueString("msg");
            plugin.sendMessage(dst, msg);
        }
    }

    private void shopsRead(JsonOutput out, JsonInput in) throws IOException {
        // The export file at a fixed path is parsed again on every request, with player names
        // resolved through Bukkit. The request body is not read.
        QuickShopReader qsr = new QuickShopReader(new File("/opt/mc/plugins/QuickShop/export.txt"), new BukkitPlayerNameProvider());
        for (EO obj : qsr.getShops()) {
            out.writeEo(obj);
        }
    }

    /**
     * Runs three checks in order, and each failure writes a message reply and returns. The lot
     * must exist in the world's regions under the given name. The requester's UUID must be among
     * its owners. The player name must be among its members. Only after all three pass is the
     * player removed. Ownership is matched by UUID, while membership is matched by player name.
     */
    private void landMemberRemove(JsonOutput out, JsonInput in) throws IOException {
        EO request = in.readEo();
        EO reply = SimpleResponseElementDAO.create();
        UUID owner = LandMemberRemoveRequestElementDAO.getSrc(request);
        String player = LandMemberRemoveRequestElementDAO.getPlayer(request);
        String lotName = LandMemberRemoveRequestElementDAO.getLot(request);
        // verify the lot
        World world = Bukkit.getWorld("world");
        WorldGuard worldGuard = WorldGuard.getInstance();
        RegionContainer container = worldGuard.getPlatform().getRegionContainer();
        RegionManager regions = container.get(BukkitAdapter.adapt(world));
        ProtectedRegion lot = regions.getRegions().get(lotName);
        if (lot == null) {
            SimpleResponseElementDAO.setMsg(reply, "Could not find lot: " + lotName);
            out.writeEo(reply);
            return;
        }
        // verify that the owner actually owns the lot
        DefaultDomain owners = lot.getOwners();
        if (!owners.contains(owner)) {
            SimpleResponseElementDAO.setMsg(reply, "Permission denied.");
            out.writeEo(reply);
            return;
        }
        // verify that the player is actually a member of the lot
        DefaultDomain members = lot.getMembers();
        if (!members.contains(player)) {
            SimpleResponseElementDAO.setMsg(reply, "That Survivor is not a member of that lot.");
            out.writeEo(reply);
            return;
        }
        // the player is a member, remove it
        members.removePlayer(player);
        SimpleResponseElementDAO.setMsg(reply, "Survivor removed from lot.");
        out.writeEo(reply);
    }

    /**
     * Uses the same lot and ownership checks as landMemberRemove, but reverses the last one. A
     * player who is already a member is refused with a message, so adding twice leaves the region
     * unchanged.
     */
    private void landMemberAdd(JsonOutput out, JsonInput in) throws IOException {
        EO request = in.readEo();
        EO reply = SimpleResponseElementDAO.create();
        UUID owner = LandMemberAddRequestElementDAO.getSrc(request);
        String player = LandMemberAddRequestElementDAO.getPlayer(request);
        String lotName = LandMemberAddRequestElementDAO.getLot(request);
        // verify the lot
        World world = Bukkit.getWorld("world");
        WorldGuard worldGuard = WorldGuard.getInstance();
        RegionContainer container = worldGuard.getPlatform().getRegionContainer();
        RegionManager regions = container.get(BukkitAdapter.adapt(world));
        ProtectedRegion lot = regions.getRegions().get(lotName);
        if (lot == null) {
            SimpleResponseElementDAO.setMsg(reply, "Could not find lot: " + lotName);
            out.writeEo(reply);
            return;
        }
        // verify that the owner actually owns the lot
        DefaultDomain owners = lot.getOwners();
        if (!owners.contains(owner)) {
            SimpleResponseElementDAO.setMsg(reply, "Permission denied.");
            out.writeEo(reply);
            return;
        }
        // verify that the player isn't already a member of the lot
        DefaultDomain members = lot.getMembers();
        if (members.contains(player)) {
            SimpleResponseElementDAO.setMsg(reply, "That Survivor is already a member of this lot.");
            out.writeEo(reply);
            return;
        }
        // the player is not yet a member, add it
        members.addPlayer(player);
        SimpleResponseElementDAO.setMsg(reply, "Survivor added to lot.");
        out.writeEo(reply);
    }

    /**
     * Creates a lot for an online player. It builds a full-height cuboid from the request's x and
     * z corners and names it from the plugin's realm abbreviation and next lot number. It rejects
     * the lot if it overlaps any region whose id does not start with ctl-. It then makes the
     * player the owner and withdraws the price. The region is added only after a successful
     * withdrawal, and each failure writes a msg reply and returns.
     */
    private void landBuy(JsonOutput out, JsonInput in) throws IOException {
        logger.info("PROCESSING LAND BUY REQUEST");
        EO request = in.readEo();
        EO reply = new EO();
        // The player is looked up by the name in src. null means no online player matches that
        // name.
        Player p = Bukkit.getPlayer(request.getValueString("src"));
        if (p == null) {
            reply.setValue("msg", "That Survivor is not online.");
            out.writeEo(reply);
            return;
        }
        // For example, a price of 1250 becomes 12 below, so 12.0 is withdrawn. Any price under 100
        // charges 0.
        int price = request.getValueInteger("price");
        // The Economy registration is fetched here but used only after the overlap check has
        // passed.
        RegisteredServiceProvider<Economy> economyProvider = Bukkit.getServer().getServicesManager().getRegistration(Economy.class);
        // price is divided by 100 in integer arithmetic, fractions are dropped
        double marbles = price / 100;

        // only the "world" world is checked
        World world = Bukkit.getWorld("world");

        WorldGuard worldGuard = WorldGuard.getInstance();
        RegionContainer container = worldGuard.getPlatform().getRegionContainer();
        RegionManager regions = container.get(BukkitAdapter.adapt(world));
        // The y range is fixed at 0 to 256 whatever the request says, so the lot covers the whole
        // column above its corners.
        BlockVector3 min = BlockVector3.at(request.getValueInteger("x1"), 0, request.getValueInteger("z1"));
        BlockVector3 max = BlockVector3.at(request.getValueInteger("x2"), 256, request.getValueInteger("z2"));
        logger.info("Calculated min/max {} {}", min, max);

        // For example, an abbreviation of ab with lot number 7 gives AB-7 after upper-casing with
        // the default locale.
        String lotName = plugin.getRealmAbv() + "-" + plugin.getNewLotNumber();
        lotName = lotName.toUpperCase(Locale.getDefault());
        ProtectedRegion candidateLot = new ProtectedCuboidRegion(lotName, min, max);
        // check the candidate lot for overlaps with existing regions
        ApplicableRegionSet set = regions.getApplicableRegions(candidateLot);
        // Every overlapping id is collected, so the reply lists all conflicts at once, for example
        // AB-3,AB-5.
        StringAccumulatorV2 sa = new StringAccumulatorV2(",");
        boolean foundCollision = false;
        for (ProtectedRegion reg : set) {
            // ignore collisions on the control lot id
            if (reg.getId().toLowerCase(Locale.getDefault()).startsWith("ctl-")) {
                continue;
            }
            foundCollision = true;
            sa.add(reg.getId());
        }
        if (foundCollision) {
            reply.setValue("msg", "Could not create lot due to overlaps with existing lots: " + sa.asString());
            out.writeEo(reply);
            return;
        }
        // The owner is set on the candidate before payment. Because the region is added only after
        // the withdrawal succeeds, a failed payment leaves no region behind.
        DefaultDomain owners = candidateLot.getOwners();
        owners.addPlayer(p.getUniqueId());
        Economy economy = economyProvider.getProvider();
        // The withdrawal is made by player name, using the whole-number amount computed from
        // price.
        EconomyResponse er = economy.withdrawPlayer(p.getName(), marbles);
        logger.info("Economy response: {} {}", er.transactionSuccess(), er.errorMessage);
        if (!er.transactionSuccess()) {
            reply.setValue("msg", "Insufficient funds.");
            out.writeEo(reply);
            return;
        }

        // The region becomes live only here, after the overlap check and the payment have both
        // passed.
        regions.addRegion(candidateLot);

        reply.setValue("msg", "Lot created. [name: " + lotName + "]");
        out.writeEo(reply);
    }
}
