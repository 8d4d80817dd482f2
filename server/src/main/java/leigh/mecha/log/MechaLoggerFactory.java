/*
 * Wraps SLF4J's logger for a class in a new MechaLogger on each call.
 */
package leigh.mecha.log;

import org.slf4j.LoggerFactory;

public final class MechaLoggerFactory {
    private MechaLoggerFactory() {
    }

    public static MechaLogger getLogger(Class<?> clazz) {
        return new MechaLogger(LoggerFactory.getLogger(clazz));
    }
}
