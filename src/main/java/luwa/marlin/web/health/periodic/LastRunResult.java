package luwa.marlin.web.health.periodic;

import java.time.ZonedDateTime;

/**
 * Ergebnis des letzten Laufs einer periodischen Aufgabe.
 */
public interface LastRunResult {
    boolean success();

    ZonedDateTime end();

    String details();
}
