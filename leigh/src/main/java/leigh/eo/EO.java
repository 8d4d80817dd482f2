package leigh.eo;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * A set of named values, held as a JSON object; toString gives that JSON.
 */
public class EO {
    private static final Gson gson = new Gson();
    private final JsonObject fields;

    public EO() {
        this(new JsonObject());
    }

    public EO(JsonObject fields) {
        this.fields = fields;
    }

    public void setValue(String key, Object value) {
        fields.add(key, gson.toJsonTree(value));
    }

    /**
     * The value as a string, or null when the key is missing or null.
     */
    public String getValueString(String key) {
        JsonElement value = fields.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    public Integer getValueInteger(String key) {
        String value = getValueString(key);
        return value == null ? null : Integer.valueOf(value);
    }

    public UUID getValueUUID(String key) {
        String value = getValueString(key);
        return value == null ? null : UUID.fromString(value);
    }

    @Override
    public String toString() {
        return fields.toString();
    }
}
