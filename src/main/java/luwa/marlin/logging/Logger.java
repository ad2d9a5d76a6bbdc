/*
 * Process-wide logger that prefixes each line with the current zoned timestamp and a level and
 * writes it to standard error. Callers reach the single instance through log().
 */
package luwa.marlin.logging;

import java.io.PrintStream;
import java.time.ZonedDateTime;

/**
 * Schreibt Log-Zeilen mit Zeitstempel und Level nach System.err.
 */
public final class Logger {
    private static final Logger instance = new Logger(System.err);

    private final PrintStream out;

    private Logger(PrintStream out) {
        this.out = out;
    }

    public static Logger log() {
        return instance;
    }

    public void info(String message) {
        write("INFO", message);
    }

    public void warn(String message) {
        write("WARN", message);
    }

    public void error(String message) {
        write("ERROR", message);
    }

    /**
     * Stack traces go to the same stream as the log lines, but without timestamp or level.
     */
    public void stackTrace(Throwable t) {
        t.printStackTrace(out);
    }

    /**
     * Timestamp, level and message are separated by single spaces, as in "<ZonedDateTime.now()>
     * WARN Health-Check: ...".
     */
    private void write(String level, String message) {
        out.println(ZonedDateTime.now() + " " + level + " " + message);
    }
}
