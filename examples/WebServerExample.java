/*
 * Starts a web server on the port given as the only argument and serves three things. A GET under
 * /hello prints "Hello" plus the path after the prefix, and a request under /fail throws. Text
 * sent to a WebSocket under /ws/ is echoed back. Both HTTP handlers subscribe under
 * WebPipeline.KEY_SERVICE on the server's service pipeline and are asked in the order they were
 * subscribed. The server runs until standard input ends and is then stopped.
 */
import java.io.IOException;
import java.util.Set;

import leigh.mecha.fabric.HandlerStatus;
import leigh.mecha.fabric.LiteralMessageSubscription;
import leigh.mecha.http.server.PrefixedHandler;
import leigh.mecha.http.server.WebPipeline;
import leigh.mecha.http.server.WebServer;
import leigh.mecha.http.server.WebSocketConnectionFactory;
import leigh.mecha.http.server.WebTransaction;

import org.eclipse.jetty.websocket.api.WebSocketAdapter;
import org.eclipse.jetty.websocket.server.JettyServerUpgradeRequest;
import org.eclipse.jetty.websocket.server.JettyServerUpgradeResponse;
import org.eclipse.jetty.websocket.server.JettyWebSocketCreator;

/**
 * The library's example (see README.md). Usage: WebServerExample port
 */
public class WebServerExample {
    public static void main(String[] args) throws Exception {
        // args[0] must be present and numeric, or this line throws before any server exists.
        WebServer server = new WebServer(Integer.parseInt(args[0]), 64);
        server.getWebPipeline().getServicePipeline().getSubscriptionBase().subscribe(
                new LiteralMessageSubscription<>(new PrefixedHandler(Set.of("/hello")) {
                    @Override
                    public HandlerStatus handlePrefixedWebRequest(WebTransaction t) throws IOException {
                        // getPathInfo() here is the path with "/hello" cut off, so /hello/world
                        // prints "Hello /world".
                        t.httpServletResponse.getWriter().println("Hello " + t.getPathInfo());
                        // BREAK stops delivery, so subscriptions made later under the same key
                        // never see a /hello request.
                        return HandlerStatus.BREAK;
                    }
                }, WebPipeline.KEY_SERVICE));
        server.getWebPipeline().getServicePipeline().getSubscriptionBase().subscribe(
                new LiteralMessageSubscription<>(new PrefixedHandler(Set.of("/fail")) {
                    @Override
                    public HandlerStatus handlePrefixedWebRequest(WebTransaction t) {
                        // The exception leaves the fabric and reaches the server, which answers
                        // 500 as WebServerTest checks.
                        throw new IllegalStateException("fails on purpose");
                    }
                }, WebPipeline.KEY_SERVICE));
        // addSocketHandler takes a WebSocketConnectionFactory, and EchoFactory is one.
        server.addSocketHandler(new EchoFactory(), "/ws/*");
        server.start();
        // System.in.read() blocks until a byte comes and returns -1 only at end of input, so typed
        // lines keep the server up.
        while (System.in.read() != -1) {
            // runs until standard input ends
        }
        server.stop();
    }
}

/**
 * Implements both interfaces so that one object serves as the factory type and as Jetty's creator
 * of endpoints.
 */
class EchoFactory implements WebSocketConnectionFactory, JettyWebSocketCreator {
    @Override
    public Object createWebSocket(JettyServerUpgradeRequest request, JettyServerUpgradeResponse response) {
        return new WebSocketAdapter() {
            @Override
            public void onWebSocketText(String message) {
                // Sends each received text frame back to the same connection, unchanged.
                getRemote().sendString(message, null);
            }
        };
    }
}
