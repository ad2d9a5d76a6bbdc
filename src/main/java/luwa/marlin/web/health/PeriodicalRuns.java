/*
 * Adds fields about a periodically running service to a caller's details map, and builds simple
 * LastRunResult values from plain arguments.
 */
package luwa.marlin.web.health;

import java.time.ZonedDateTime;
import java.util.Map;
import java.util.Optional;

import luwa.marlin.web.health.periodic.LastRunResult;

public final class PeriodicalRuns {

    private PeriodicalRuns() {}

    /**
     * Mutates and returns the given map, so the map must be writable, and existing keys are
     * overwritten. Null values are written as the text "null". The three last-run keys appear only
     * when a result is present.
     */
    public static Map<String, String> expressInDetail(Optional<LastRunResult> lastResult, ZonedDateTime bootTime, Map<String, String> details) {
        details.put("runs_periodically", String.valueOf(true));
        details.put("service_start_date", String.valueOf(bootTime));
        lastResult.ifPresent(
                last -> {
                    details.put("last_run_date", String.valueOf(last.end()));
                    details.put("last_run_result", String.valueOf(last.success()));
                    details.put("last_run_details", String.valueOf(last.details()));
                });
        return details;
    }


    /**
     * Returns an anonymous LastRunResult whose getters return the captured arguments unchanged.
     */
    public static LastRunResult lastRunResultFor(boolean success, ZonedDateTime end, String details) {
        return new LastRunResult() {
            @Override
            public boolean success() {
                return success;
            }


            @Override
            public ZonedDateTime end() {
                return end;
            }


            @Override
            public String details() {
                return details;
            }
        };
    }
}
