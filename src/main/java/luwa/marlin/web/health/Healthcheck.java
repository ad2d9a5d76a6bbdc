/*
 * Renders a health status and optional string details as a pretty-printed JSON object whose first
 * field is overall_health, followed by the details in the map's iteration order. The two shorter
 * overloads funnel into the String-status overload, which creates and owns the generator.
 */
package luwa.marlin.web.health;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Map;

/**
 * Class to express simple system checks.
 */
public final class Healthcheck {

    private static final String overallHealth = "overall_health";

    public enum Status {
        good,
        bad
    }

    private Healthcheck() {}

    public static String overallHealthAs(Status status) {
        return overallHealthAs(status, Collections.emptyMap());
    }


    public static String overallHealthAs(Status status, Map<String, String> details) {
        return overallHealthAs(status.name(), details);
    }


    public static String overallHealthAs(String status, Map<String, String> details) {
        StringWriter out = new StringWriter();
        try (JsonGenerator json = new JsonFactory().createGenerator(out)) {
            json.setPrettyPrinter(new DefaultPrettyPrinter());
            // Closing here flushes the generator's buffered output into the StringWriter, so the
            // buffer read on the next line is complete.
            Healthcheck.asJSON(status, details, json).close();
            return out.getBuffer().toString();
        } catch (IOException e) {
            // When generation fails, a fixed JSON string still reports the status as bad, whatever
            // status was requested.
            return "{\"" + overallHealth + "\":\"bad\",\"json_generation\":\"failed\"}";
        }
    }


    private static JsonGenerator asJSON(String status, Map<String, String> details, JsonGenerator json) throws IOException {
        json.writeStartObject();
        json.writeStringField(overallHealth, status);

        for (Map.Entry<String, String> each : details.entrySet()) {
            json.writeStringField(each.getKey(), each.getValue());
        }

        json.writeEndObject();
        return json;
    }

}
