/*
 * Reads the export settings with one query per call and uses only the first row. The caller owns
 * the JDBC connection and it stays open, while the statement and result set are closed each time.
 */
package luwa.marlin.ship_library.tool.extremwerte.repository;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Optional;

import luwa.marlin.ship_library.tool.extremwerte.Konfiguration;
import luwa.marlin.sql.SqlHelpers;

/**
 * Liest die Einstellungen des HVZ-Extremwerteexports (Referenzzeitraum von/bis, Ausgabeverzeichnis)
 * aus der Tabelle extremwerte_konfiguration.
 */
public class SQLKonfigurationRepository {
    private final Connection connection;

    public SQLKonfigurationRepository(Connection connection) {
        this.connection = connection;
    }

    /**
     * @return die Konfiguration; leer, wenn die Tabelle keine Zeile enthält.
     */
    public Optional<Konfiguration> konfiguration() {
        String sql = "SELECT referenzzeitraum_jahr_von, referenzzeitraum_jahr_bis, ausgabeverzeichnis FROM extremwerte_konfiguration";
        try (PreparedStatement query = connection.prepareStatement(sql)) {
            try (ResultSet rs = query.executeQuery()) {
                // Only the first row is read and any further rows are ignored. A NULL year column
                // comes back as 0, since JDBC getInt returns 0 for SQL NULL.
                if (rs.next()) {
                    return Optional.of(new Konfiguration(
                            rs.getInt("referenzzeitraum_jahr_von"),
                            rs.getInt("referenzzeitraum_jahr_bis"),
                            SqlHelpers.getNullSafeString(rs, "ausgabeverzeichnis")));
                }
            }
        } catch (SQLException e) {
            // Callers get either a configuration, an empty result, or an unchecked exception that
            // carries the SQL cause.
            throw new RuntimeException("Konnte die Konfiguration des Extremwerteexports nicht aus der Datenbank laden", e);
        }
        // Reached only when the query returned no row.
        return Optional.empty();
    }
}
