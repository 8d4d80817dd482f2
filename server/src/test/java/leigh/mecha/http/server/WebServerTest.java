package leigh.mecha.http.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.concurrent.TimeUnit;

import leigh.mecha.fabric.HandlerStatus;
import leigh.mecha.fabric.LiteralMessageSubscription;
import leigh.mecha.net.NetworkPortUtils;

import org.eclipse.jetty.websocket.api.WebSocketAdapter;
import org.eclipse.jetty.websocket.server.JettyWebSocketCreator;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class WebServerTest {
    /**
     * The two supertypes together have just one abstract method, createWebSocket, so a lambda can
     * implement this interface.
     */
    interface EchoFactory extends WebSocketConnectionFactory, JettyWebSocketCreator {
    }

    static final HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
    static int port;

    @BeforeAll
    static void start() throws Exception {
        // The port was free when asked and is bound by server.start().
        port = NetworkPortUtils.findFreePort();
        WebServer server = new WebServer(port, 64);
        server.getWebPipeline().getServicePipeline().getSubscriptionBase().subscribe(
                new LiteralMessageSubscription<>(new PrefixedHandler(Set.of("/api")) {
                    @Override
                    public HandlerStatus handlePrefixedWebRequest(WebTransaction t) throws Exception {
                        // The prefix is already cut off, so /api/boom arrives here as /boom.
                        if (t.getPathInfo().equals("/boom")) {
                            throw new Exception("boom");
                        }
                        // print rather than println keeps the body exactly equal to the path.
                        t.httpServletResponse.getWriter().print(t.getPathInfo());
                        return HandlerStatus.BREAK;
                    }
                }, WebPipeline.KEY_SERVICE));
        // The cast gives the lambda a type that is both a factory and a creator.
        server.addSocketHandler((EchoFactory) (request, response) -> new WebSocketAdapter() {
            @Override
            public void onWebSocketText(String message) {
                getRemote().sendString("echo " + message, null);
            }
        }, "/ws/*");
        server.start();
    }

    static HttpResponse<String> get(String path) throws Exception {
        return client.send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + path)).build(),
                HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void prefixedHandlerSeesPathWithoutPrefix() throws Exception {
        HttpResponse<String> response = get("/api/users/7");
        assertEquals(200, response.statusCode());
        // /api/users/7 minus the "/api" prefix.
        assertEquals("/users/7", response.body());
    }

    @Test
    void throwingReceiverGives500AndPathUnderNoPrefixGives404() throws Exception {
        assertEquals(500, get("/api/boom").statusCode());
        // /other matches no prefix, so the handler returns CONTINUE and never marks the request
        // handled.
        assertEquals(404, get("/other/users").statusCode());
    }

    @Test
    void socketHandlerTalksToTheCallersFactory() throws Exception {
        CompletableFuture<String> reply = new CompletableFuture<>();
        WebSocket socket = client.newWebSocketBuilder().buildAsync(URI.create("ws://localhost:" + port + "/ws/chat"),
                new WebSocket.Listener() {
                    @Override
                    public CompletionStage<?> onText(WebSocket webSocket, CharSequence data, boolean last) {
                        reply.complete(data.toString());
                        // Returning null tells the WebSocket client it may reuse the text at once.
                        return null;
                    }
                }).get(10, TimeUnit.SECONDS);
        // true marks "hi" as the whole message, not a fragment.
        socket.sendText("hi", true);
        // The test fails if no echo arrives within 10 s.
        assertEquals("echo hi", reply.get(10, TimeUnit.SECONDS));
    }
}
