package leigh.esp.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import leigh.eo.EO;
import leigh.eo.json.JsonInput;

/**
 * Sends requests to a service at a base URL.
 */
public class ClientContext {
    private static final HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build();
    private final String baseUrl;

    public ClientContext(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * POSTs the request as JSON to baseUrl + path and returns the reply; a failure or a status other than 200
     * throws.
     */
    public EO request(String path, EO request) throws IOException, InterruptedException {
        HttpResponse<InputStream> response = client.send(HttpRequest.newBuilder(URI.create(baseUrl + path))
                .header("Content-Type", "application/json")
                .POST(HttpRequest.BodyPublishers.ofString(request.toString())).build(),
                HttpResponse.BodyHandlers.ofInputStream());
        if (response.statusCode() != 200) {
            throw new IOException("HTTP " + response.statusCode() + " from " + baseUrl + path);
        }
        return new JsonInput(response.body()).readEo();
    }
}
