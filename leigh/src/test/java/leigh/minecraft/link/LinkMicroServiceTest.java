/*
 * Runs the plug-in against a Kabe server and a Minecraft server from the stubs package. It writes
 * link.properties, loads the plug-in and polls Kabe until the plug-in's service has registered its
 * URL. Every test then POSTs JSON to that URL and checks the reply text. All tests share one
 * plug-in, so state such as lots persists between them.
 */
package leigh.minecraft.link;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldguard.WorldGuard;
import com.sk89q.worldguard.protection.regions.ProtectedCuboidRegion;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import leigh.mecha.net.NetworkPortUtils;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import stubs.KabeServer;
import stubs.MinecraftServer;

/**
 * Runs the plug-in in the stand-in Minecraft server and reaches its service at the URL that Kabe learns.
 */
class LinkMicroServiceTest {
    /**
     * Forced to HTTP/1.1, the same as ClientContext uses.
     */
    static final HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
    static MinecraftServer server;
    static String url;
    static String alice;

    @BeforeAll
    static void start(@TempDir Path plugins) throws Exception {
        // The port was free when asked; Kabe then binds it.
        int kabePort = NetworkPortUtils.findFreePort();
        KabeServer kabe = new KabeServer(kabePort);
        Files.createDirectories(plugins.resolve("MinecraftLink"));
        // Written before the plug-in loads, so onEnable reads these settings instead of copying
        // its bundled default. With realmAbv "tst", lots are named TST-n.
        Files.writeString(plugins.resolve("MinecraftLink/link.properties"),
                "kabeUrl=http://localhost:" + kabePort + "\nsrcUri=test-link\nrealmAbv=tst\n");
        server = new MinecraftServer(100);
        server.loadPlugin(plugins.toFile());
        // Waits up to 100 × 100 ms, about 10 s. If the service never registers, url stays null and
        // the first test's assertNotNull reports it.
        for (int i = 0; i < 100 && url == null; i++) {
            Thread.sleep(100);
            url = kabe.getDstUri("test-link");
        }
        // Player lookups below depend on these joins; alice's UUID exists only afterwards.
        server.handleLine("alice joins");
        server.handleLine("bob joins");
        // alice's UUID text is used in expected JSON and as the lot owner's "src" in member
        // requests.
        alice = Bukkit.getPlayer("alice").getUniqueId().toString();
    }

    /**
     * Every route is reached by POST, read routes too, with an empty body when nothing is sent.
     */
    static HttpRequest request(String path, String body) {
        return HttpRequest.newBuilder(URI.create(url + path)).POST(HttpRequest.BodyPublishers.ofString(body)).build();
    }

    static String post(String path, String body) throws Exception {
        // Trims the trailing line end, so the reply compares as bare JSON.
        return client.send(request(path, body), HttpResponse.BodyHandlers.ofString()).body().trim();
    }

    /**
     * Asks for a 10 × 10 lot from (x, 0) to (x+9, 9). For example, x = 0 covers 0..9 and x = 5
     * covers 5..14, so those two overlap.
     */
    static String landCreate(int x, int price) throws Exception {
        return post("/v1/land/create", "{\"src\":\"alice\",\"price\":" + price + ",\"x1\":" + x + ",\"z1\":0,\"x2\":"
                + (x + 9) + ",\"z2\":9}");
    }

    @Test
    void registersWithKabeAndStreamsCommandsWithHeartbeats() throws Exception {
        assertNotNull(url);
        // Lines are read as they arrive rather than after the stream ends, because this stream
        // keeps running.
        Iterator<String> lines = client.send(request("/v1/cmd/read", ""), HttpResponse.BodyHandlers.ofLines())
                .body().iterator();
        // No command has been typed yet, so the stream's first element is the heartbeat it sends
        // while idle.
        assertEquals("{\"type\":\"heartbeat\"}", lines.next());
        // A line of the form "name text" where the text starts with "/" makes that player type a
        // command.
        server.handleLine("alice /home bed");
        assertEquals("{\"type\":\"cmd\",\"srcId\":\"" + alice + "\",\"src\":\"alice\",\"cmd\":\"/home bed\"}",
                lines.next());
    }

    @Test
    void chatStreamEndsWhenNoChatComes() throws Exception {
        // Sent asynchronously so chat can be produced while the reader waits. Chat is repeated
        // until the response is available, so some chat arrives after the reader's queue opens.
        CompletableFuture<HttpResponse<Stream<String>>> response =
                client.sendAsync(request("/v1/chat/read", ""), HttpResponse.BodyHandlers.ofLines());
        while (!response.isDone()) {
            server.handleLine("bob hello all");
            Thread.sleep(100);
        }
        // toList() waits for the end of the stream. That end comes only after the loop stops
        // sending chat.
        List<String> lines = response.get().body().toList();
        // endsWith is used because bob's UUID under srcId comes earlier in the object.
        assertTrue(lines.get(0).endsWith("\"src\":\"bob\",\"msg\":\"hello all\"}"), lines.get(0));
    }

    @Test
    void messagesReachPlayerByIdOrName() throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The players' messages are printed to standard output, so they are captured here with
        // autoflush.
        System.setOut(new PrintStream(printed, true));
        try {
            // Both an id and a name are given; the message reached alice, so dstId wins over dst.
            post("/v1/msg/write", "{\"dstId\":\"" + alice + "\",\"dst\":\"bob\",\"msg\":\"by id\"}");
            post("/v1/msg/write", "{\"dst\":\"bob\",\"msg\":\"by name\"}");
        } finally {
            // Restored in finally so a failing post cannot leave other tests printing into the
            // capture.
            System.setOut(stdout);
        }
        assertEquals("alice <- by id\nbob <- by name\n", printed.toString());
    }

    @Test
    void landCreateRefusesOverlapsAndInsufficientFunds() throws Exception {
        // A lot at x 0..9 priced 6000 is accepted.
        String created = landCreate(0, 6000);
        assertTrue(created.matches("\\{\"msg\":\"Lot created. \\[name: TST-\\d+]\"}"), created);
        // Pulls the lot name, for example TST-1, out of the reply.
        String lot = created.replaceAll(".*name: (TST-\\d+).*", "$1");
        assertEquals("{\"msg\":\"Could not create lot due to overlaps with existing lots: " + lot + "\"}",
                landCreate(5, 100));
        // Adds a WorldGuard region named ctl-spawn covering x 100..200 in "world". The lot at x
        // 150..159 lies inside it yet is still created, so this region is not counted as an
        // overlap.
        WorldGuard.getInstance().getPlatform().getRegionContainer().get(BukkitAdapter.adapt(Bukkit.getWorld("world")))
                .addRegion(new ProtectedCuboidRegion("ctl-spawn", BlockVector3.at(100, 0, 0), BlockVector3.at(200, 0, 9)));
        assertTrue(landCreate(150, 3000).contains("Lot created."));
        // x 300..309 is clear of every lot above, so this refusal comes from funds alone.
        assertEquals("{\"msg\":\"Insufficient funds.\"}", landCreate(300, 2000));
    }

    static String member(String action, String src, String lot) throws Exception {
        // The member is always carol. src must be a UUID string, since the request's "src" is
        // parsed as one.
        return post("/v1/land/member/" + action, "{\"src\":\"" + src + "\",\"player\":\"carol\",\"lot\":\"" + lot + "\"}");
    }

    @Test
    void landMembersAreAddedAndRemovedByTheOwnerOnly() throws Exception {
        // Price 0 at x -1000 keeps this lot clear of the other land test's lots.
        String lot = landCreate(-1000, 0).replaceAll(".*name: (TST-\\d+).*", "$1");
        String bob = Bukkit.getPlayer("bob").getUniqueId().toString();
        // An unknown lot is reported before ownership is checked.
        assertEquals("{\"msg\":\"Could not find lot: NONE\"}", member("add", alice, "NONE"));
        assertEquals("{\"msg\":\"Permission denied.\"}", member("add", bob, lot));
        assertEquals("{\"msg\":\"Survivor added to lot.\"}", member("add", alice, lot));
        // Adding the same member twice is refused and leaves the lot unchanged.
        assertEquals("{\"msg\":\"That Survivor is already a member of this lot.\"}", member("add", alice, lot));
        assertEquals("{\"msg\":\"Permission denied.\"}", member("remove", bob, lot));
        assertEquals("{\"msg\":\"Survivor removed from lot.\"}", member("remove", alice, lot));
        // A second removal finds carol gone.
        assertEquals("{\"msg\":\"That Survivor is not a member of that lot.\"}", member("remove", alice, lot));
    }

    @Test
    void shopsAreReadFromTheExportFileWithOwnerNames() throws Exception {
        // The service reads this fixed absolute path, so the test needs write access there. The
        // file is deleted in finally.
        Path export = Path.of("/opt/mc/plugins/QuickShop/export.txt");
        Files.createDirectories(export.getParent());
        // One shop in the "owner item price location" layout the reader splits.
        Files.writeString(export, alice + " DIAMOND 12.5 world,10,64,-20\n");
        try {
            assertEquals("{\"owner\":\"" + alice + "\",\"ownerName\":\"alice\",\"item\":\"DIAMOND\",\"price\":12.5,"
                    + "\"location\":\"world,10,64,-20\"}", post("/v1/shops/read", ""));
        } finally {
            Files.delete(export);
        }
    }

    @Test
    void otherPathsAnswer404() throws Exception {
        // No route exists for /v1/land/sell, so nothing handles it.
        assertEquals(404, client.send(request("/v1/land/sell", "{}"), HttpResponse.BodyHandlers.ofString())
                .statusCode());
    }
}
