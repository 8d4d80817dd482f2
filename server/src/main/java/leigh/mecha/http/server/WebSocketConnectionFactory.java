package leigh.mecha.http.server;

/**
 * The type of a WebSocket handler for WebServer.addSocketHandler(); each one is also Jetty's
 * JettyWebSocketCreator, which makes the endpoint for a connection.
 */
public interface WebSocketConnectionFactory {
}
