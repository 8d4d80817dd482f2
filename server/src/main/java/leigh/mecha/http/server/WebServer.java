package leigh.mecha.http.server;

import jakarta.servlet.Servlet;

import java.util.HashMap;
import java.util.Map;

import leigh.BuildVersion;
import leigh.mecha.log.MechaLogger;
import leigh.mecha.log.MechaLoggerFactory;

import org.eclipse.jetty.server.Connector;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.HandlerList;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.util.thread.QueuedThreadPool;
import org.eclipse.jetty.websocket.server.JettyWebSocketCreator;
import org.eclipse.jetty.websocket.server.JettyWebSocketServlet;
import org.eclipse.jetty.websocket.server.JettyWebSocketServletFactory;
import org.eclipse.jetty.websocket.server.config.JettyWebSocketServletContainerInitializer;

/**
 * This class is a basic HTTP server using Jetty.  It provides two main features:
 * - The ability to register handlers for WebSockets
 * - The ability to register general http handlers
 */
public class WebServer {
    private static final MechaLogger logger = MechaLoggerFactory.getLogger(WebServer.class);
    
    private final WebPipeline handlerPack = new WebPipeline();
    private final int port;
    private final int maxThreads;
    
    private Server server = null;
    private boolean running = false;
    
    private String banner = "HttpServer " + BuildVersion.MASSIVE_VERSION;
    /**
     * Keyed by path spec, so adding the same path twice keeps only the later handler. Only start()
     * reads this map, so handlers added after start are not served.
     */
    private final HashMap<String, WebSocketConnectionFactory> socketHandlers = new HashMap<>();
    
    public WebServer(int plaintextListenPort, int maxThreads) {
        this.port = plaintextListenPort;
        this.maxThreads = maxThreads;
    }
    
    /**
     * This method adds a new handler for dealing with web sockets received on the given path.
     * 
     * @param handler The handler for socket connections.
     * @param path This is a path-like string indicating which path should be directed to the supplied handler.  For
     *             example, "/ws/*".
     */
    public void addSocketHandler(WebSocketConnectionFactory handler, String path) {
        socketHandlers.put(path, handler);
    }
    
    public String getBanner() { return banner; }
    
    public void setBanner(String banner) { this.banner = banner; }
    
    /**
     * Returns the {@link WebPipeline} that represents the HTTP sub-system.  This can be used to query various aspects
     * of the pipeline.
     */
    public WebPipeline getWebPipeline() { return handlerPack; }
    
    /**
     * Starts the server.  Assembles the WebSocket handlers and the {@link WebPipeline} into a handler structure and
     * starts Jetty with it.  It also starts a thread that reports the thread pool status every 10 seconds.
     */
    public void start() {
        // A repeated start on a running server does nothing.
        if (running) {
            return;
        }
        
        // The pool keeps at least 32 threads, and maxThreads is the upper bound.
        QueuedThreadPool pool = new QueuedThreadPool(maxThreads, 32); // (maxThreads, minThreads)
        
        // Logs pool usage every 10000 ms (10 s) for as long as the process runs. The loop has no
        // exit condition and keeps going after an interrupt.
        new Thread(() -> {
            while (true) {
                logger.info("HTTP Server Status: [port: {}] [busy: {}] [idle: {}] [max: {}]",
                        port, pool.getBusyThreads(), pool.getIdleThreads(), pool.getMaxThreads());

                try {
                    Thread.sleep(10000);
                }
                catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
            }
        }).start();
        
        // Must come before makeConnector(), which builds the connector from this server field.
        server = new Server(pool);
        server.addConnector(makeConnector());
        
        // Tried in order until one handles the request.
        HandlerList handlers = new HandlerList();
        
        //add all WebSocket handlers individually
        for (Map.Entry<String, WebSocketConnectionFactory> entry : socketHandlers.entrySet()) {
            logger.info("Adding WebSocket handler. [path: {}] [handler: {}]", entry.getKey(), entry.getValue());
            
            // Each path gets its own context and servlet, so every WebSocket handler is configured
            // separately.
            ServletContextHandler servletContextHandler = new ServletContextHandler();
            // Without a default servlet, paths that no socket handler maps pass on to the handlerPack.
            servletContextHandler.getServletHandler().setEnsureDefaultServlet(false);
    
            // Configure the Servlet context and Servlet stack to support WebSockets
            JettyWebSocketServletContainerInitializer.configure(servletContextHandler, null);
    
            Servlet websocketServlet = new JettyWebSocketServlet() {
                @Override
                protected void configure(JettyWebSocketServletFactory factory) {
                    // The cast requires each registered factory to also be a
                    // JettyWebSocketCreator. Otherwise it fails when Jetty configures the servlet.
                    factory.setCreator((JettyWebSocketCreator) entry.getValue());
                }
            };
    
            servletContextHandler.addServlet(new ServletHolder(websocketServlet), entry.getKey());
    
            handlers.addHandler(servletContextHandler);
        }
        
        
        // This is the element that takes HTTP requests and routes them to receivers.  It's at the end, so if
        // everything else fails (which includes failing the more-specific WebSocket handlers) the HTTP request
        // will be passed to the handlerPack, which may handle it.
        handlers.addHandler(handlerPack);
        server.setHandler(handlers);
    
        logger.info("Starting web server. [port: {}] [maxThreads: {}]", port, maxThreads);
        
        try {
            server.start();
            // Set only after Jetty reports a successful start.
            running = true;
            
            for (Connector connector : server.getConnectors()) {
                logger.info("Connector2: {}", connector);
            }
        }
        catch (Exception e) {
            logger.warn("Failure to start Jetty", e);
            // A failed start ends the JVM with status 3, so callers never see the exception.
            System.exit(3);
        }
    }
    
    private Connector makeConnector() {
        // Create HTTP connector
        logger.info("Setting up HTTP listen port: [port: {}]", port);
        
        HttpConfiguration http_config = new HttpConfiguration();
        // Leaves the Server and X-Powered-By headers out of responses.
        http_config.setSendServerVersion(false);
        http_config.setSendXPoweredBy(false);
        ServerConnector http = new ServerConnector(server, new HttpConnectionFactory(http_config));
        http.setPort(port);
        // Closes idle connections after 30000 ms (30 s).
        http.setIdleTimeout(30000);
        
        return http;
    }
    
    @Override
    public String toString() {
        return "WebServer{" +
                "handlerPack=" + handlerPack +
                ", port=" + port +
                ", maxThreads=" + maxThreads +
                ", server=" + server +
                ", running=" + running +
                '}';
    }
    
    /**
     * Does nothing but log when the server is not running. Otherwise it waits for Jetty to finish
     * stopping and then ends the JVM with status 0, so it never returns normally.
     */
    public void stop() throws Exception {
        logger.info("Stopping server...");
        
        if (! running) {
            return;
        }
        
        server.stop();
        
        // Polls every 250 ms until Jetty leaves the stopping state. An interrupt is logged and
        // polling continues.
        while (server.isStopping()) {
            try {
                Thread.sleep(250);
            }
            catch (InterruptedException e) {
                logger.warn("Timer failed: {}", e);
            }
        }
        
        running = false;
        
        logger.info("Server stopped.");
        
        System.exit(0);
    }
}
