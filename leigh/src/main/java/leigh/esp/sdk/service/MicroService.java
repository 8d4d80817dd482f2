/*
 * Abstract base that gives a service an embedded HTTP server on a free local port and advertises
 * that server's URL through KeikaiClient. Subclasses answer requests under the /svc prefix. The
 * constructor builds the local URL from the host name and chosen port, creates the registration
 * client and the server, and subscribes itself to the server's service pipeline. run then starts
 * the registration thread and the web server.
 */
package leigh.esp.sdk.service;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashSet;

import leigh.eo.EO;
import leigh.esp.keikai.sdk.KeikaiClient;
import leigh.esp.sdk.service.schema.v1.MicroServiceCfgElementDAO;
import leigh.mecha.fabric.LiteralMessageSubscription;
import leigh.mecha.http.server.PrefixedHandler;
import leigh.mecha.http.server.WebPipeline;
import leigh.mecha.http.server.WebServer;
import leigh.mecha.log.MechaLogger;
import leigh.mecha.log.MechaLoggerFactory;
import leigh.mecha.net.NetworkPortUtils;

public abstract class MicroService extends PrefixedHandler implements Runnable {
    private static final MechaLogger logger = MechaLoggerFactory.getLogger(MicroService.class);
    public static final String LOCAL_PREFIX = "/svc";
    private final KeikaiClient keikaiClient;
    private final WebServer webserver;
    private boolean isRunning = false;
    /**
     * Static set shared by every instance and handed to the superclass. Only this class adds to
     * it, and it only ever adds LOCAL_PREFIX, so adding it again in the constructor leaves the set
     * unchanged.
     */
    private static final HashSet<String> prefixes = new HashSet<>();

    static {
        prefixes.add(LOCAL_PREFIX);
    }

    public MicroService(EO cfg) throws IOException {
        super(prefixes);
        String hostName = InetAddress.getLocalHost().getHostName();
        // The port is chosen before the server exists, so the advertised URL and the WebServer are
        // given the same number.
        int localPort = NetworkPortUtils.findFreePort();
        String localUrl = "http://" + hostName + ":" + localPort + LOCAL_PREFIX;
        logger.info("Initializing. [host: {}] [localUrl: {}]", hostName, localUrl);
        keikaiClient =
                new KeikaiClient(MicroServiceCfgElementDAO.getKabeUrl(cfg),
                        MicroServiceCfgElementDAO.getSrcUri(cfg),
                        localUrl);
        webserver = new WebServer(localPort, 1000);
        prefixes.add(LOCAL_PREFIX);
        webserver.getWebPipeline().getServicePipeline().getSubscriptionBase()
                .subscribe(new LiteralMessageSubscription<>(this, WebPipeline.KEY_SERVICE));
    }

    @Override
    public void run() {
        isRunning = true;
        // Registration runs on its own thread because its loop never returns, and it would
        // otherwise block the web server from starting.
        new Thread(keikaiClient).start();
        webserver.start();
    }

    public boolean isRunning() {
        return isRunning;
    }

    @Override
    public String toString() {
        return "MicroService{" +
                "keikaiClient=" + keikaiClient +
                ", webserver=" + webserver +
                ", isRunning=" + isRunning +
                '}';
    }
}
