/*
 * Registers a source URI against a destination URL with a remote service by sending the same
 * request once a second in an endless loop. main takes the server, source and destination from
 * exactly three arguments and runs the loop on the calling thread, while MicroService starts it on
 * a thread of its own. A failed request is ignored so that registration keeps repeating.
 */
package leigh.esp.keikai.sdk;

import leigh.eo.EO;
import leigh.esp.sdk.ClientContext;
import leigh.mecha.log.MechaLogger;
import leigh.mecha.log.MechaLoggerFactory;

public class KeikaiClient implements Runnable {
    private static final MechaLogger logger = MechaLoggerFactory.getLogger(KeikaiClient.class);

    public static String SRC_URI = "srcUri";
    public static String DST_URI = "dstUri";

    private final String kabeServer;
    private final String srcUri;
    private final String dstUri;

    public KeikaiClient(String kabeServer, String srcUri, String dstUri) {
        this.kabeServer = kabeServer;
        this.srcUri = srcUri;
        this.dstUri = dstUri;
    }

    public static void main(String[] args) {
        if (args.length != 3) {
            logger.info("Usage: KeikaiClient kabe_url src_uri dst_url");
            System.exit(2);
        }
        KeikaiClient client = new KeikaiClient(args[0], args[1], args[2]);
        client.run();
    }

    /*
    * Fire and forget method for registering with Keikai service; repeats the registration every second until interrupted.
     */
    @Override
    public void run() {
        // The context and request body are built once and reused for every repeated registration.
        ClientContext ctx = new ClientContext(kabeServer);
        EO req = new EO();
        req.setValue(SRC_URI, srcUri);
        req.setValue(DST_URI, dstUri);
        logger.info("Attempting to register service... [src: {}] [dst: {}]", srcUri, dstUri);
        while (true) {
            try {
                ctx.request("/keikai/v1", req);
                logger.debug("Done.");
            } catch (Exception e) {
                // left intentionally blank
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                // Only an interrupt during the sleep ends the loop. Request failures never do,
                // because they are caught above.
                return;
            }
        }
    }
}
