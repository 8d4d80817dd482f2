package leigh.mecha.net;

import java.io.IOException;
import java.net.ServerSocket;

public final class NetworkPortUtils {
    private NetworkPortUtils() {
    }

    /**
     * Returns a TCP port that was free when asked.
     */
    public static int findFreePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }
}
