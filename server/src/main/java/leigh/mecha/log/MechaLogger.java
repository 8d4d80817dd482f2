package leigh.mecha.log;

import org.slf4j.Logger;

/**
 * Logger with {} placeholders that hands each call on to SLF4J; a trailing Throwable is logged as such.
 */
public final class MechaLogger {
    private final Logger logger;

    MechaLogger(Logger logger) {
        this.logger = logger;
    }

    public void debug(String msg, Object... args) {
        logger.debug(msg, args);
    }

    public void info(String msg, Object... args) {
        logger.info(msg, args);
    }

    public void warn(String msg, Object... args) {
        logger.warn(msg, args);
    }

    public void error(String msg, Object... args) {
        logger.error(msg, args);
    }
}
