package luwa.marlin.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;
import java.util.Optional;

import luwa.marlin.time.TimeZone;

public final class SqlHelpers {

    /**
     * Liefert eine als MEZ konfigurierte Calendar-Instanz.
     */
    public static Calendar calendar() {
        // Returns a new instance on each call, so a Calendar is never shared between statements or
        // threads.
        return Calendar.getInstance(TimeZone.calendarTimeZoneMEZ);
    }

    /**
     * Liefert ein {@link ZonedDateTime}, das aus dem Feld 'columnName' des Result Sets gelesen wurde. Die Zeitzone ist dabei MEZ.
     *
     * @return <code>null</code>, wenn der Wert in der Datenbank 'null' ist.
     */
    public static ZonedDateTime getDateTime(final ResultSet resultSet, final String columnName) throws SQLException {
        // The calendar makes the driver read the stored timestamp as MEZ wall-clock time. wasNull
        // must be checked right after this read, before any other column access.
        final Timestamp timestamp = resultSet.getTimestamp(columnName, calendar());
        if (resultSet.wasNull()) {
            return null;
        }
        return timestamp.toInstant().atZone(TimeZone.timeZoneMEZ);
    }

    /**
     * Drops seconds and fractions: 10:15:42.5 becomes 10:15. A null column still gives null.
     */
    public static ZonedDateTime getDateTimeTruncatedToMinutes(ResultSet rs, String columnName) throws SQLException {
        ZonedDateTime dateTime = getDateTime(rs, columnName);
        if (null == dateTime) {
            return null;
        }
        return dateTime.truncatedTo(ChronoUnit.MINUTES);
    }

    /**
     * Liefert ein {@link ZonedDateTime}, das aus dem Feld 'columnName' des Result Sets gelesen wurde. Die Zeitzone ist dabei MEZ.
     * Das Ergebnis ist ein {@link Optional}.
     */
    public static Optional<ZonedDateTime> getNullableDateTime(final ResultSet resultSet, final String columnName) throws SQLException {
        return Optional.ofNullable(getDateTime(resultSet, columnName));
    }

    /**
     * Setzt ein Prepared Statement auf einen gegebenen Parameter auf einen gegebenen Wert. Der Wert kann auch null sein.
     */
    public static void setDateTime(final PreparedStatement statement, final int parameterIndex, final ZonedDateTime dateTime) throws SQLException {
        statement.setTimestamp(parameterIndex, timestamp(dateTime), calendar());
    }

    /**
     * Keeps a null dateTime as null, so setDateTime passes a null timestamp to the statement.
     */
    private static Timestamp timestamp(final ZonedDateTime dateTime) {
        if (null == dateTime) {
            return null;
        }
        return Timestamp.from(dateTime.toInstant());
    }

    public static String getNullSafeString(final ResultSet rs, final String columnLabel) throws SQLException {
        // A SQL NULL and an empty string both come back as "".
        return getOptionalString(rs, columnLabel).orElse("");
    }

    public static Optional<String> getOptionalString(final ResultSet rs, final String columnLabel) throws SQLException {
        final String value = rs.getString(columnLabel);
        if (null == value || rs.wasNull()) {
            return Optional.empty();
        } else {
            return Optional.of(value);
        }
    }

    public static Optional<Double> getOptionalDouble(final ResultSet rs, final String columnLabel) throws SQLException {
        // getDouble returns 0 for SQL NULL, so only wasNull tells a real 0 from a missing value.
        // The same holds for getOptionalInt and getOptionalLong.
        final double value = rs.getDouble(columnLabel);
        if (rs.wasNull()) {
            return Optional.empty();
        }
        return Optional.of(value);
    }

    public static Optional<Integer> getOptionalInt(final ResultSet rs, final String columnLabel) throws SQLException {
        final int value = rs.getInt(columnLabel);
        if (rs.wasNull()) {
            return Optional.empty();
        }
        return Optional.of(value);
    }

    public static Optional<Long> getOptionalLong(final ResultSet rs, final String columnLabel) throws SQLException {
        final long value = rs.getLong(columnLabel);
        if (rs.wasNull()) {
            return Optional.empty();
        }
        return Optional.of(value);
    }

    public static String eventuellFromDual(final Connection connection) throws SQLException {
        // Returns the suffix with its leading space, ready to append to a SELECT that has no
        // table, or an empty string.
        return istOracleDatenbank(connection) ? " FROM dual" : "";
    }

    public static boolean istOracleDatenbank(final Connection connection) throws SQLException {
        final String treiberName = connection.getMetaData().getDriverName();
        // Every driver whose name does not start with "PostgreSQL" counts as Oracle.
        return !treiberName.startsWith("PostgreSQL");
    }
}
