package leigh.eo.json;

import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import leigh.eo.EO;

/**
 * Reads EOs from a stream of JSON objects, one after another.
 */
public class JsonInput {
    private final JsonReader reader;

    public JsonInput(InputStream in) {
        reader = new JsonReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    /**
     * Reads the next object, waiting only until it has come whole.
     */
    public EO readEo() {
        return new EO(JsonParser.parseReader(reader).getAsJsonObject());
    }
}
