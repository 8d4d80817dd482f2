/*
 * Writes each EO as newline-terminated UTF-8 JSON through a writer wrapped around the caller's
 * stream. Text may stay buffered until flush() or close() is called. Closing also closes the
 * underlying stream.
 */
package leigh.eo.json;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import leigh.eo.EO;

/**
 * Writes each EO as one JSON object on its own line.
 */
public class JsonOutput implements Closeable {
    private final Writer writer;

    public JsonOutput(OutputStream out) {
        writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
    }

    public void writeEo(EO eo) throws IOException {
        // The EO's toString() is its JSON object text.
        writer.write(eo + "\n");
    }

    public void flush() throws IOException {
        writer.flush();
    }

    @Override
    public void close() throws IOException {
        writer.close();
    }
}
