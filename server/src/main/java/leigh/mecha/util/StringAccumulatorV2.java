package leigh.mecha.util;

import java.util.StringJoiner;

/**
 * Joins the strings added to it with a separator.
 */
public class StringAccumulatorV2 {
    private final StringJoiner joiner;

    public StringAccumulatorV2(String separator) {
        joiner = new StringJoiner(separator);
    }

    public void add(String s) {
        joiner.add(s);
    }

    public String asString() {
        return joiner.toString();
    }
}
