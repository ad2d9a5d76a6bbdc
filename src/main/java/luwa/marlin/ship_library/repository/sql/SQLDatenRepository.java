/*
 * Reads a gauging network's data from a relational database through one shared JDBC Connection and
 * maps the rows to the domain model of the DatenRepository interface. The data covers station
 * master data, water-level and discharge time series at several aggregation levels, and the same
 * series for the redundancy measuring system. It also covers edit and check ranges, notes, rating
 * curves and their validity, discharge measurements, remarks and statistics. Every timestamp is
 * written and read through a fixed UTC+1 Calendar and wrapped in a matching Joda zone, so database
 * times are treated as UTC+1 wall-clock values. Table and column names come from Parameter,
 * Stammdaten or Messsystem and are spliced into the SQL, while station numbers and times are bound
 * as parameters. SQL NULL values become NaN or valueless gap entries, Optional.empty or empty
 * strings, and values in Ausfalljahre are dropped before they reach the result containers.
 */
package luwa.marlin.ship_library.repository.sql;

import static javax.measure.MetricPrefix.CENTI;
import static luwa.marlin.ship_library.model.Bearbeitungstyp.echteBearbeitunug;
import static luwa.marlin.ship_library.model.Bearbeitungstyp.gelöscht;
import static luwa.marlin.ship_library.model.Bearbeitungstyp.übernommenAusRedundanz;
import static luwa.marlin.ship_library.model.Messsystem.haupt;
import static luwa.marlin.ship_library.model.Messsystem.redundanz;
import static luwa.marlin.ship_library.model.value.NHNTransformationOfTimestampedValues.doNothing;
import static luwa.marlin.ship_library.util.Benchmark.benchmark;
import static luwa.marlin.sql.SqlHelpers.getDateTime;
import static org.joda.time.DateTimeZone.forOffsetHours;
import static tech.units.indriya.unit.Units.METRE;
import static tech.units.indriya.unit.Units.METRE_PER_SECOND;
import static tech.units.indriya.unit.Units.SQUARE_METRE;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.TimeZone;
import java.util.stream.Collectors;

import javax.measure.Quantity;
import javax.measure.Unit;
import javax.measure.quantity.Length;

import luwa.marlin.configuration.stammdaten.Stammdaten;
import luwa.marlin.configuration.stammdaten.StammdatenKonfiguration;
import luwa.marlin.ship_library.model.Abflusskurve;
import luwa.marlin.ship_library.model.Abflussmessung;
import luwa.marlin.ship_library.model.AbflussmessungErgebnisse;
import luwa.marlin.ship_library.model.Abflussnullpunkt;
import luwa.marlin.ship_library.model.AnzahlAbflussmessungen;
import luwa.marlin.ship_library.model.Aufluf6sungsZeitbereich;
import luwa.marlin.ship_library.model.BearbeiteterZeitbereich;
import luwa.marlin.ship_library.model.Bearbeitungstyp;
import luwa.marlin.ship_library.model.Bemerkungstext;
import luwa.marlin.ship_library.model.BemerkungstextDGJMessstellenSpezifisch;
import luwa.marlin.ship_library.model.Benutzer;
import luwa.marlin.ship_library.model.Datenprufcfung;
import luwa.marlin.ship_library.model.DatenprufcfungTyp;
import luwa.marlin.ship_library.model.HandUndSystemWerte;
import luwa.marlin.ship_library.model.Kurvengufcltigkeit;
import luwa.marlin.ship_library.model.Messart;
import luwa.marlin.ship_library.model.Messstelle;
import luwa.marlin.ship_library.model.Messsystem;
import luwa.marlin.ship_library.model.Notizen;
import luwa.marlin.ship_library.model.Parameter;
import luwa.marlin.ship_library.model.Scheitelwerte;
import luwa.marlin.ship_library.model.Stundenmittelwerte;
import luwa.marlin.ship_library.model.Tageshuf6chstwerte;
import luwa.marlin.ship_library.model.Tagesmittelwerte;
import luwa.marlin.ship_library.model.Verkettung;
import luwa.marlin.ship_library.model.ZeitbereicheMitErgue4nztenWerten;
import luwa.marlin.ship_library.model.datenprufcfung.GeprufcfteZeitbereiche;
import luwa.marlin.ship_library.model.datenprufcfung.GeprufcfterZeitbereich;
import luwa.marlin.ship_library.model.units.Abfluss;
import luwa.marlin.ship_library.model.value.NHNTransformationOfTimestampedValues;
import luwa.marlin.ship_library.model.value.Scheitelwert;
import luwa.marlin.ship_library.model.value.Stundenmittelwert;
import luwa.marlin.ship_library.model.value.Tageshuf6chstwert;
import luwa.marlin.ship_library.model.value.Tagesmittelwert;
import luwa.marlin.ship_library.model.value.TimestampedValue;
import luwa.marlin.ship_library.model.value.WQPaar;
import luwa.marlin.ship_library.model.value.WQWert;
import luwa.marlin.ship_library.model.year.Ausfalljahre;
import luwa.marlin.ship_library.model.year.Day;
import luwa.marlin.ship_library.model.year.HydrologicalHalfYear;
import luwa.marlin.ship_library.model.year.Jue4hrlichkeiten;
import luwa.marlin.ship_library.model.year.YearMonth;
import luwa.marlin.ship_library.repository.DatenRepository;
import luwa.marlin.ship_library.repository.udcbersichtsRepository;
import luwa.marlin.wasserstand.Pegelnullpunkt;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;

import tech.units.indriya.quantity.Quantities;

public class SQLDatenRepository implements DatenRepository {
    /**
     * Fixed offset with no daylight-saving switch; calendar() builds every Calendar passed to JDBC
     * from it, so all bound and read timestamps use the same UTC+1 interpretation.
     */
    private static final TimeZone calendarTimeZone = TimeZone.getTimeZone("GMT+1:00");
    /**
     * Joda counterpart of calendarTimeZone, used to wrap each timestamp read back; both must keep
     * the same offset, otherwise every returned time is shifted by the difference.
     */
    private static final DateTimeZone timeZone = forOffsetHours(1);
    /**
     * Resolved once when the class loads; it supplies view names and SQL fragments (joins, column
     * expressions) that several queries splice in verbatim.
     */
    private static final Stammdaten stammdaten = StammdatenKonfiguration.stammdaten();
    /**
     * Shared by every method and never closed here; each method closes only its own statement and
     * result set through try-with-resources.
     */
    private final Connection connection;

    public SQLDatenRepository(Connection connection) {
        this.connection = connection;
    }

    /**
     * The query sorts the gauge-datum rows newest first and only the first row is mapped, so the
     * returned station carries the most recent messtellen_nullpunkt; an unknown number yields an
     * empty Messstelle rather than null.
     */
    @Override
    public Messstelle messstelle(long messstellenNummer) throws Exception {
        // The Stammdaten fragments must produce a column labelled landkreis and the lage column,
        // because messtelleAus reads those labels; the left joins keep the station even when
        // datum, owner or operator rows are missing.
        var sql = "" +
            "SELECT " +
            "  p.messtellen_nr," +
            "  gwd.gwd_langname AS betreiber," +
            "  gwb.gwb_langname AS dienstsitz," +
            "  p.standort," +
            "  p.gewaesser," +
            "  p.bearbeitungsgebiet," +
            "  p.flussgebiet," +
            "  p.lage_gewaesser," +
            "  " + stammdaten.lageName() + "," +
            "  p.entfernung_muendung," +
            "  p.einzugsgebiet_oberirdisch," +
            "  pnp.messtellen_nullpunkt," +
            "  p.pegeltyp, p.pegeltyp_nr," +
            "  p.messnetz," +
            "  p.betrieb_von_datum AS von," +
            "  p.betrieb_bis_datum AS bis," +
            "  " + stammdaten.landkreisName() + " " +
            "FROM " + stammdaten.pegeldatenView() + " p" +
            "  LEFT OUTER JOIN " + stammdaten.pegelnullpunktView() + " pnp ON p.messtellen_nr=pnp.messtellen_nr" +
            "  LEFT OUTER JOIN sl_eigentuemer gwd ON p.gwd_nr=gwd.gwd_nr" +
            "  LEFT OUTER JOIN v_pegeldaten_betreiber gwb ON p.gwb_nr=gwb.gwb_nr" +
            "  " + stammdaten.joinLandkreis() + " " +
            " " + stammdaten.joinLage() +
            "WHERE p.messtellen_nr=? " +
            "ORDER BY pnp.gueltig_von_datum DESC";
        try (PreparedStatement query = connection.prepareStatement(sql))
        {
            query.setLong(1, messstellenNummer);
            try (ResultSet rs = query.executeQuery()) {
                if (rs.next()) {
                    return messtelleAus(rs);
                }
            }
        }
        return new Messstelle();
    }

    /**
     * Maps one row field by field; getDouble and getInt return 0 for SQL NULL, so missing numeric
     * master data shows up as 0 rather than as an absent value.
     */
    private static Messstelle messtelleAus(ResultSet rs) throws SQLException {
        Messstelle messstelle = new Messstelle();
        messstelle.setNummer(rs.getLong("messtellen_nr"));
        messstelle.setStandort(rs.getString("standort"));
        messstelle.setGewässer(rs.getString("gewaesser"));
        messstelle.setBearbeitungsgebiet(rs.getString("bearbeitungsgebiet"));
        messstelle.setLageAmGewässer(rs.getString("lage_gewaesser"));
        messstelle.setEntfernungZurMündung(rs.getDouble("entfernung_muendung"));
        messstelle.setEinzugsgebiet(rs.getDouble("einzugsgebiet_oberirdisch"));
        messstelle.setPegelnullpunkt(rs.getDouble("messtellen_nullpunkt"));
        messstelle.setPegeltyp(rs.getString("pegeltyp"));
        messstelle.setPegeltypId(rs.getInt("pegeltyp_nr"));
        messstelle.setFlussgebiet(rs.getString("flussgebiet"));
        messstelle.setBetreiber(rs.getString("betreiber"));
        messstelle.setDienstsitz(rs.getString("dienstsitz"));
        messstelle.setLandkreis(rs.getString("landkreis"));
        messstelle.setMessnetz(rs.getString("messnetz"));
        messstelle.setErbautAm(new DateTime(rs.getTimestamp("von", calendar()), timeZone));
        // The end of operation is optional: a NULL bis keeps AufgehobenAm null, and only a present
        // timestamp is read again and wrapped in the UTC+1 zone.
        messstelle.setAufgehobenAm(rs.getTimestamp("bis", calendar()) == null ? null : new DateTime(rs.getTimestamp("bis", calendar()), timeZone));
        return messstelle;
    }

    /**
     * Adds a network restriction to the same status filter that alleVAktivenUndTeilaktivenPegel
     * uses, so this list is always a subset of that one.
     */
    public List<Long> aktiveLandespegel() {
        return messstellenNummernFür("messnetz_nr=1 AND status IN (1, 4, 5, 6)", "aktive Landespegel");
    }

    /**
     * Uses only the status filter, so stations of every network are returned; the second argument
     * only names the list in the error message.
     */
    public List<Long> alleAktivenUndTeilaktivenPegel() {
        return messstellenNummernFür("status IN (1, 4, 5, 6)", "alle Pegel");
    }

    /**
     * Runs a number-only query with the given condition, ascending by station number; any failure
     * is rethrown unchecked with the label, so callers need no throws clause.
     */
    private List<Long> messstellenNummernFür(String whereClause, String bezeichnungFürLogausgabe)
    {
        try {
            // The condition is wrapped in parentheses so that an OR inside it cannot combine with
            // anything appended later; it is trusted text, not a bound parameter.
            String sql = "SELECT messtellen_nr FROM " + stammdaten.pegeldatenView() + " WHERE (" + whereClause + ") " + "ORDER BY messtellen_nr";

            try (PreparedStatement query = connection.prepareStatement(sql))
            {
                try (ResultSet rs = query.executeQuery()) {
                    ArrayList<Long> messtellennummern = new ArrayList<>();
                    while (rs.next()) {
                        messtellennummern.add(rs.getLong("messtellen_nr"));
                    }
                    return messtellennummern;
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("Konnte " + bezeichnungFürLogausgabe + " nicht aus der Datenbank laden", e);
        }
    }

    /**
     * Collects hydrological years to exclude from two sources: every month inside the interval
     * that has a NULL daily mean, and the edges of the interval that lie outside the range where
     * daily means exist at all.
     */
    @Override
    public Ausfalljahre ausfalljahre(long messstellenNummer, Parameter parameter, Interval interval) throws Exception
    {
        var ausfalljahre = new Ausfalljahre();
        // benchmark takes a lambda that cannot return a value, so results are written into the
        // ausfalljahre object declared outside it.
        benchmark("Laden der Ausfalljahre für " + parameter.symbol(), () -> {
            // to_char/to_number extract month and year numbers so that YearMonth can be built;
            // DISTINCT returns each affected month once, although several months can still map to
            // the same Abflussjahr.
            String sql =
                "SELECT DISTINCT" +
                "  to_number(to_char(zeit, 'MM'), '99999999999999') AS month," +
                "  to_number(to_char(zeit, 'YYYY'), '99999999999999') AS year" +
                "  FROM " + parameter.table_tagesmittel() +
                " WHERE" +
                "    zeit>=? AND zeit<? AND" +
                "    messtellen_nr=? AND" +
                "    " + parameter.valueColumnName() + " IS NULL";
            try (PreparedStatement query = connection.prepareStatement(sql)) {
                // Start is inclusive and end exclusive (zeit>=? AND zeit<?), the half-open
                // convention used by most loaders in this class.
                query.setTimestamp(1, timestamp(interval.getStart()), calendar());
                query.setTimestamp(2, timestamp(interval.getEnd()), calendar());
                query.setLong(3, messstellenNummer);

                try (ResultSet resultSet = query.executeQuery()) {
                    while (resultSet.next()) {
                        YearMonth ausfallmonat = new YearMonth(resultSet.getInt("year"), resultSet.getInt("month"));
                        ausfalljahre.add(ausfallmonat.abflussjahr());
                    }
                }
            }

            // Runs after the NULL-month query and only adds years; when the station has no daily
            // means at all the Optional is empty and no edge years are added.
            var datenVorhanden = zeitraumDatenVorhanden(messstellenNummer, parameter);
            datenVorhanden.ifPresent(zeitraum -> {
                if (zeitraum.getStart().isAfter(interval.getStart())) {
                    // das Abflussjahr, in dem die Lücke vor dem Datenbeginn endet
                    ausfalljahre.add(new YearMonth(zeitraum.getStart().minusMillis(1)).abflussjahr());
                }

                if (zeitraum.getEnd().isBefore(interval.getEnd())) {
                    // zeitraum's end is already moved to 23:59:59.999 of the last data day, so the
                    // comparison treats that day as fully covered before its month is taken.
                    var ausfallmonat = new YearMonth(zeitraum.getEnd().getYear(), zeitraum.getEnd().getMonthOfYear());
                    ausfalljahre.add(ausfallmonat.abflussjahr());
                }
            });
        });

        return ausfalljahre;
    }

    /**
     * An aggregate without GROUP BY returns one row even for an unknown station, with NULL min and
     * max; the null check on beginn is what signals that there is no data.
     */
    private Optional<Interval> zeitraumDatenVorhanden(long messstellenNummer, Parameter parameter)
    {
        try {
            String sql = "SELECT min(zeit) AS beginn, max(zeit) AS ende " +
                    " FROM " + parameter.table_tagesmittel() +
                    " WHERE messtellen_nr=?";
            try (PreparedStatement query = connection.prepareStatement(sql))
            {
                query.setLong(1, messstellenNummer);
                try (ResultSet resultSet = query.executeQuery()) {
                    if (resultSet.next() && resultSet.getTimestamp("beginn") != null) {
                        var beginn = new DateTime(resultSet.getTimestamp("beginn", calendar()), timeZone);
                        // Moving the end to the last millisecond of the day lets an interval that
                        // ends on that same day count as covered.
                        var ende = new DateTime(resultSet.getTimestamp("ende", calendar()), timeZone).withTime(23, 59, 59, 999);
                        return Optional.of(new Interval(beginn, ende));
                    }
                }
            }
        }
        catch(SQLException e) {
            // Only SQLException is caught and wrapped with the parameter symbol and station
            // number; the method declares no checked exception.
            throw new RuntimeException("Konnte Zeitraum vorhandener " + parameter.symbol() + "-Daten für Messstelle " + messstellenNummer + " nicht laden", e);
        }
        return Optional.empty();
    }

    @SuppressWarnings("unused")
    @Override
    public List<TimestampedValue> lücken(long messstellenNummer, Parameter parameter) throws Exception {
        var fehlwerte = new ArrayList<TimestampedValue>();
        benchmark("Laden der Lücken " + parameter.symbol(), () -> {
            String sql = "SELECT zeit FROM " + parameter.table() + " WHERE messtellen_nr=? AND " + parameter.valueColumnName() + " IS NULL ORDER BY zeit ASC";
            try (PreparedStatement query = connection.prepareStatement(sql)) {
                query.setLong(1, messstellenNummer);
                try (ResultSet rs = query.executeQuery()) {
                    while (rs.next()) {
                        DateTime zeit = new DateTime(rs.getTimestamp("zeit", calendar()), timeZone);
                        fehlwerte.add(new TimestampedValue(zeit));
                    }
                }
            }
        });
        return fehlwerte;
    }

    @Override
    public List<Aufluf6sungsZeitbereich> auflösungen(long messstellenNummer) throws Exception {
        var auflösungen = new ArrayList<Aufluf6sungsZeitbereich>();
        benchmark("Laden der Auflösungen", () -> {
            String sql = "SELECT von, bis, raster_minuten FROM aufloesungen WHERE messtellen_nr=? ORDER BY bis ASC";
            try (PreparedStatement query = connection.prepareStatement(sql)) {
                query.setLong(1, messstellenNummer);
                try (ResultSet rs = query.executeQuery()) {
                    while (rs.next()) {
                        DateTime from = rs.getTimestamp("von", calendar()) != null ? new DateTime(rs.getTimestamp("von", calendar()), timeZone) : null;
                        DateTime to = rs.getTimestamp("bis", calendar()) != null ? new DateTime(rs.getTimestamp("bis", calendar()), timeZone) : null;
                        int minutes = rs.getInt("raster_minuten");
                        auflösungen.add(new Aufluf6sungsZeitbereich(from, to, minutes));
                    }
                }
            }
        });
        return auflösungen;
    }

    @Override
    public Interval datenbestand(long messstellenNummer, Parameter parameter) throws Exception {
        var sql = "SELECT min(zeit) as von, max(zeit) as bis from " + parameter.table_tagesmittel() + " where messtellen_nr=?";

        try (PreparedStatement stmt = connection.prepareStatement(sql)) {
            stmt.setLong(1, messstellenNummer);

            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    DateTime from = new DateTime(rs.getTimestamp("von", calendar()), timeZone);
                    DateTime to = new DateTime(rs.getTimestamp("bis", calendar()), timeZone);
                    return new Interval(from, to);
                }
            }
        }
        return null;
    }

    /**
     * Scales the hourly means in SQL, keeps NULL rows as NaN gaps, and drops every entry that
     * Ausfalljahre contains; the NHN transformation is handed to the container, not applied here.
     */
    @Override
    public Stundenmittelwerte stundenmittelwerte
        (
            long messstellenNummer,
            Parameter parameter,
            Interval interval,
            Ausfalljahre ausfalljahre,
            double factor,
            NHNTransformationOfTimestampedValues nhnTransformation
        )
        throws Exception
    {
        var werte = new Stundenmittelwerte(nhnTransformation);
        String spalteWert = parameter.valueColumnName();
        // The factor is the first bind parameter, multiplied in the database, and the product
        // keeps the column's own name so getDouble(spalteWert) finds it; for example factor 0.01
        // and a stored 250 give 2.5, while a NULL stays NULL.
        String sql = "SELECT zeit, ? * " + spalteWert + " AS " + spalteWert + "" +
            " FROM " + parameter.table_stundenmittel() + " " +
            " WHERE zeit>=? AND zeit<? AND messtellen_nr=? " +
            "  ORDER BY zeit ASC";
        benchmark("Laden der Stundenmittelwerte für " + parameter.symbol(), () -> {
            try (PreparedStatement query = connection.prepareStatement(sql)) {
                // Fetch size 1000 lets the driver stream rows in batches rather than making one
                // round trip per row.
                query.setFetchSize(1000);
                query.setDouble(1, factor);
                query.setTimestamp(2, timestamp(interval.getStart()), calendar());
                query.setTimestamp(3, timestamp(interval.getEnd()), calendar());
                query.setLong(4, messstellenNummer);
                try (ResultSet rs = query.executeQuery()) {
                    while (rs.next()) {
                        DateTime zeit = new DateTime(rs.getTimestamp("zeit", calendar()), timeZone);
                        double wert = rs.getDouble(spalteWert);
                        // wasNull must be checked right after getDouble, because getDouble returns
                        // 0 for NULL and would otherwise turn a gap into a real zero.
                        if (!rs.wasNull()) {
                            Stundenmittelwert stundenmittelwert = new Stundenmittelwert(zeit, wert);
                            if (!ausfalljahre.contain(stundenmittelwert))
                            {
                                werte.add(stundenmittelwert);
                            }
                        } else {
                            // A gap is kept as a NaN value so that later consumers can still see
                            // the missing hour, unless Ausfalljahre excludes that time.
                            Stundenmittelwert lücke = new Stundenmittelwert(zeit, Double.NaN);
                            if (!ausfalljahre.contain(lücke))
                            {
                                werte.add(lücke);
                            }
                        }
                    }
                }
            }
        });
        return werte;
    }

    /**
     * Delegates to the private loader with the daily-mean table and doNothing(), so values are
     * scaled by factor but not height-transformed and are kept in the caller's order.
     */
    @Override
    public Tagesmittelwerte tagesmittelwerte(long messstellenNummer, Parameter parameter, Interval interval, Ausfalljahre ausfalljahre, double factor, Comparator<Tagesmittelwert> comparator) throws Exception {
        return tagesmittelwerte(messstellenNummer, parameter, interval, ausfalljahre, parameter.table_tagesmittel(), factor, comparator, doNothing());
    }

    /**
     * Same as the comparator-only overload but passes the NHN transformation; the private method
     * expects the comparator before the transformation, the reverse of this signature.
     */
    @Override
    public Tagesmittelwerte tagesmittelwerte(
        long messstellenNummer,
        Parameter parameter,
        Interval interval,
        Ausfalljahre ausfalljahre,
        double factor,
        NHNTransformationOfTimestampedValues maybeNHNTransform,
        Comparator<Tagesmittelwert> comparator
    ) throws Exception
    {
        return tagesmittelwerte(messstellenNummer, parameter, interval, ausfalljahre, parameter.table_tagesmittel(), factor, comparator, maybeNHNTransform);
    }

    /**
     * Uses the natural TimestampedValue ordering and no transformation.
     */
    @Override
    public Tagesmittelwerte tagesmittelwerte(
            long messstellenNummer,
            Parameter parameter,
            Interval interval,
            Ausfalljahre ausfalljahre,
            double factor
        ) throws Exception
    {
        return tagesmittelwerte(messstellenNummer, parameter, interval, ausfalljahre, factor, doNothing(), TimestampedValue::compareTo);
    }

    /**
     * Loads the whole history with the natural TimestampedValue ordering.
     */
    @Override
    public Tagesmittelwerte tagesmittelwerte(long messstellenNummer, Parameter parameter, Ausfalljahre ausfalljahre) throws Exception {
        return tagesmittelwerte(messstellenNummer, parameter, ausfalljahre, TimestampedValue::compareTo);
    }

    /**
     * Loads the station's complete daily-mean history without interval, factor or transformation,
     * so values arrive exactly as stored apart from the Ausfalljahre filter.
     */
    @SuppressWarnings("unused")
    @Override
    public Tagesmittelwerte tagesmittelwerte(long messstellenNummer, Parameter parameter, Ausfalljahre ausfalljahre, Comparator<Tagesmittelwert> comparator) throws Exception {
        var values = new Tagesmittelwerte(comparator);
        final var valueColumnName = parameter.valueColumnName();
        benchmark("Laden der Tagesmittelwerte für " + parameter.symbol(), () -> {
            try (PreparedStatement stmt = connection.prepareStatement("SELECT zeit, " + valueColumnName + " from " + parameter.table_tagesmittel() + " where messtellen_nr=? order by zeit asc")) {
                // Fetch size 40000 suits the long unbounded series; with a few rows per batch a
                // full history would need many round trips.
                stmt.setFetchSize(40000);
                stmt.setLong(1, messstellenNummer);
                try (ResultSet rs = stmt.executeQuery()) {
                    while (rs.next()) {
                        DateTime timestamp = new DateTime(rs.getTimestamp("zeit", calendar()), timeZone);
                        double stage = rs.getDouble(valueColumnName);

                        if (!rs.wasNull()) {
                            Tagesmittelwert value = new Tagesmittelwert(timestamp, stage);
                            if (!ausfalljahre.contain(value)) {
                                values.add(value);
                            }
                        } else {
                            // Add NaN value where no data is available
                            Tagesmittelwert value = new Tagesmittelwert(timestamp, Double.NaN);
                            if (!ausfalljahre.contain(value)) {
                                values.add(value);
                            }
                        }
                    }
                }
            }
        });
        return values;
    }

    @Override
    public List<TimestampedValue> stunden15MinutenMittelwerte(
            long messstellenNummer,
            Parameter parameter,
            Interval interval,
            double factor,
            NHNTransformationOfTimestampedValues transformation
    ) throws Exception {
        return hour15minMeanValues(messstellenNummer, parameter, interval, parameter.table(), factor, transformation);
    }

    /**
     * Shared loader for the 15-minute/hourly, main, redundancy and raw tables; it applies the
     * transformation to each value here, keeps NULL rows as valueless gaps, and does no
     * Ausfalljahre filtering.
     */
    private List<TimestampedValue> hour15minMeanValues(
            long messstellenNummer,
            Parameter parameter,
            Interval interval,
            String tableName,
            double factor,
            NHNTransformationOfTimestampedValues transformation
    ) throws Exception {
        var values = new ArrayList<TimestampedValue>();
        final var valueColumnName = parameter.valueColumnName();

        benchmark("Laden der Stunden/15min-Werte für  " + parameter.symbol(), () -> {
            // BETWEEN includes both ends, unlike the half-open loaders, so a value stamped exactly
            // at the interval end is returned as well.
            String sql =
                "SELECT zeit, ? * " + valueColumnName + " AS " + valueColumnName +
                " FROM " + tableName +
                " WHERE zeit BETWEEN ? AND ? AND messtellen_nr=? " +
                "ORDER BY zeit ASC";

            try (PreparedStatement stmt = connection.prepareStatement(sql)) {
                stmt.setFetchSize(40000);

                stmt.setDouble(1, factor);
                stmt.setTimestamp(2, timestamp(interval.getStart()), calendar());
                stmt.setTimestamp(3, timestamp(interval.getEnd()), calendar());
                stmt.setLong(4, messstellenNummer);

                try (ResultSet rs = stmt.executeQuery()) {
                    while (rs.next()) {
                        DateTime timestamp = new DateTime(rs.getTimestamp("zeit", calendar()), timeZone);
                        double stage = rs.getDouble(valueColumnName);

                        if (!rs.wasNull()) {
                            // The transformation's result replaces the value, so the list holds
                            // transformed values only.
                            values.add(transformation.forValue(new TimestampedValue(timestamp, stage)));
                        } else {
                            // Add gap without value
                            values.add(transformation.forValue(new TimestampedValue(timestamp)));
                        }
                    }
                }
            }
        });
        return values;
    }

    /**
     * Common daily-mean loader behind the public overloads; the table name is passed in so the
     * redundancy table can reuse it, and the transformation goes into the container.
     */
    private Tagesmittelwerte tagesmittelwerte(long messstellenNummer, Parameter parameter, Interval interval, Ausfalljahre ausfalljahre, String tableName, double factor, Comparator<Tagesmittelwert> comparator, NHNTransformationOfTimestampedValues transformation) throws Exception {
        var values = new Tagesmittelwerte(comparator, transformation);
        final String valueColumnName = parameter.valueColumnName();
        benchmark("Laden der Tagesmittelwerte für " + parameter.symbol(), () -> {
            try (PreparedStatement stmt = connection.prepareStatement("SELECT zeit, ? * " + valueColumnName + " as " + valueColumnName + " from " + tableName + " where zeit >= ? and zeit < ? and messtellen_nr=? order by zeit asc")) {
                stmt.setFetchSize(40000);
                stmt.setDouble(1, factor);
                stmt.setTimestamp(2, timestamp(interval.getStart()), calendar());

                // The upper bound is capped at today's midnight in UTC+1, so with the exclusive
                // end no value stamped today (an unfinished day) is loaded even when the interval
                // reaches into the future.
                if (interval.getEnd().isBefore(new DateTime(timeZone).withTimeAtStartOfDay())) {
                    stmt.setTimestamp(3, timestamp(interval.getEnd()), calendar());
                }
                else {
                    // Here the interval end lies at or after today's midnight, so midnight itself
                    // is bound instead.
                    stmt.setTimestamp(3, timestamp(new DateTime(timeZone).withTimeAtStartOfDay()), calendar());
                }

                stmt.setLong(4, messstellenNummer);
                try (ResultSet rs = stmt.executeQuery()) {
                    while (rs.next()) {
                        DateTime timestamp = new DateTime(rs.getTimestamp("zeit", calendar()), timeZone);
                        double stage = rs.getDouble(valueColumnName);

                        if (!rs.wasNull()) {
                            Tagesmittelwert value = new Tagesmittelwert(timestamp, stage);
                            if (!ausfalljahre.contain(value)) {
                                values.add(value);
                            }
                        } else {
                            // Add NaN value where no data is available
                            Tagesmittelwert value = new Tagesmittelwert(timestamp, Double.NaN);
                            if (!ausfalljahre.contain(value)) {
                                values.add(value);
                            }
                        }
                    }
                }
            }
        });
        return values;
    }

    /**
     * Tries the daily-maximum table first and uses the view only when that yields no entries at
     * all; rows that are NULL or fall into Ausfalljahre also count as none, so these cases fall
     * back to the view too.
     */
    @Override
    public Tageshuf6chstwerte tageshöchstwerte(
            long messstellenNummer,
            Parameter parameter,
            Interval interval,
            Ausfalljahre ausfalljahre,
            double factor,
            NHNTransformationOfTimestampedValues nhnTransformation
    ) throws Exception {
        var höchstwerte = tageshöchstwerte(messstellenNummer, parameter, interval, ausfalljahre, parameter.table_max(), factor, nhnTransformation);
        if (höchstwerte.values().isEmpty()) {
            return tageshöchstwerte_view(messstellenNummer, parameter, interval, ausfalljahre, parameter.table_max_view(), factor, nhnTransformation);
        }
        return höchstwerte;
    }

    /**
     * Daily maxima skip NULL rows and instead fill every whole calendar day missing between two
     * kept values with a null-valued entry; there is no filling before the first or after the last
     * kept value.
     */
    private Tageshuf6chstwerte tageshöchstwerte(
            long messstellenNummer,
            Parameter parameter,
            Interval interval,
            Ausfalljahre ausfalljahre,
            String tableName,
            double factor,
            NHNTransformationOfTimestampedValues nhnTransformation
    ) throws Exception {
        var values = new Tageshuf6chstwerte(nhnTransformation);
        final var valueColumnName = parameter.valueColumnName();
        benchmark("Laden der Tagesmaxima für " + parameter.symbol(), () -> {
            try (var stmt = connection.prepareStatement("SELECT zeit, ? * " + valueColumnName + " as " + valueColumnName + " from " + tableName + " where zeit >= ? and zeit < ? and messtellen_nr=? order by zeit asc")) {
                stmt.setDouble(1, factor);
                stmt.setTimestamp(2, timestamp(interval.getStart()), calendar());
                stmt.setTimestamp(3, timestamp(interval.getEnd()), calendar());
                stmt.setLong(4, messstellenNummer);
                stmt.setFetchSize(40000);

                try (var rs = stmt.executeQuery()) {
                    // lastValueDay advances only on kept values, so days dropped by Ausfalljahre
                    // or NULL become filler entries once the next kept value arrives.
                    Day lastValueDay = null;
                    while (rs.next()) {
                        DateTime timestamp = new DateTime(rs.getTimestamp("zeit", calendar()), timeZone);
                        double stage = rs.getDouble(valueColumnName);
                        if (!rs.wasNull()) {
                            var value = new Tageshuf6chstwert(timestamp, stage);
                            if (!ausfalljahre.contain(value)) {
                                final var currentValueDay = new Day(timestamp);
                                // Filling before adding keeps the entries chronological: kept
                                // values on day D and day D+3 give fillers for D+1 and D+2,
                                // followed by the value of D+3.
                                fillDayMaxGapsBetween(values, lastValueDay, currentValueDay);
                                values.add(value);
                                lastValueDay = currentValueDay;
                            }
                        }
                    }
                }
            }
        });
        return values;
    }

    /**
     * Same gap filling as the table variant, but the view column is read unscaled and factor is
     * applied in Java, and no fetch size is set.
     */
    private Tageshuf6chstwerte tageshöchstwerte_view(
            long messstellenNummer,
            Parameter parameter,
            Interval interval,
            Ausfalljahre ausfalljahre,
            String tableName, double factor, NHNTransformationOfTimestampedValues nhnTransformation
    ) throws Exception {
        var values = new Tageshuf6chstwerte(nhnTransformation);
        final var valueColumnName = parameter.valueColumnName();
        
        benchmark("Laden der Tagesmaxima aus View für " + parameter.symbol(), () -> {
            try (var stmt = connection.prepareStatement("SELECT zeit, " + valueColumnName + " from " + tableName + 
                    " where zeit >= ? and zeit < ? and messtellen_nr=? order by zeit asc")) {
                stmt.setTimestamp(1, timestamp(interval.getStart()), calendar());
                stmt.setTimestamp(2, timestamp(interval.getEnd()), calendar());
                stmt.setLong(3, messstellenNummer);
                
                try (var rs = stmt.executeQuery()) {
                    Day lastValueDay = null;
                    while (rs.next()) {
                        DateTime timestamp = new DateTime(rs.getTimestamp("zeit", calendar()), timeZone);
                        double stage = rs.getDouble(valueColumnName);
                        
                        if (!rs.wasNull()) {
                            var value = new Tageshuf6chstwert(timestamp, factor * stage);
                            if (!ausfalljahre.contain(value)) {
                                final var currentValueDay = new Day(timestamp);
                                fillDayMaxGapsBetween(values, lastValueDay, currentValueDay);
                                values.add(value);
                                lastValueDay = currentValueDay;
                            }
                        }
                    }
                }
            }
        });
        return values;
    }

    /**
     * Adds a null daily maximum for each day strictly between start and end; a null start (no
     * earlier value) adds nothing, and adjacent days add nothing.
     */
    private void fillDayMaxGapsBetween(Tageshuf6chstwerte values, Day start, Day end) {
        if (null == start) return;

        var day = start.successor();
        while (day.isBefore(end)) {
            values.add(new Tageshuf6chstwert(day.dateTime(), null));
            day = day.successor();
        }
    }

    /**
     * Half-year counterpart of fillDayMaxGapsBetween: for each hydrological half-year strictly
     * between start and end it adds a peak with an empty value.
     */
    private void fillPeakGapsBetween(Scheitelwerte values, HydrologicalHalfYear start, HydrologicalHalfYear end) {
        if (null == start) return;

        var halfYear = start.successor();
        while (halfYear.isBefore(end)) {
            values.add(new Scheitelwert(halfYear.dateTime(), Optional.empty()));
            halfYear = halfYear.successor();
        }
    }

    /**
     * Unlike daily maxima, NULL peaks are kept as entries with an empty Optional; half-years
     * without any row get filler entries between values and up to the interval end, but none
     * before the first value.
     */
    @Override
    public Scheitelwerte scheitelwerte(long messstellenNummer, Parameter parameter, Interval interval, Ausfalljahre ausfalljahre, double factor, NHNTransformationOfTimestampedValues nhnTransformation) throws Exception {
        var values = new Scheitelwerte(nhnTransformation);
        final String valueColumnName = parameter.valueColumnName();

        benchmark("Laden der Scheitelwerte für " + parameter.symbol(), () -> {
            try (
                PreparedStatement stmt = connection.prepareStatement(
                    "SELECT zeit, ? * " + valueColumnName + " as " + valueColumnName +
                    " from " + parameter.table_scheitel() +
                    " where zeit >= ? and zeit < ? " +
                    "and messtellen_nr=? order by zeit asc")
            )
            {
                stmt.setDouble(1, factor);
                stmt.setTimestamp(2, timestamp(interval.getStart()), calendar());
                stmt.setTimestamp(3, timestamp(interval.getEnd()), calendar());
                stmt.setLong(4, messstellenNummer);
                stmt.setFetchSize(1000);

                try (ResultSet rs = stmt.executeQuery()) {
                    HydrologicalHalfYear lastHalfYear = null;
                    while (rs.next()) {
                        DateTime timestamp = new DateTime(rs.getTimestamp("zeit", calendar()), timeZone);
                        Optional<Double> value = getNullableDouble(rs, valueColumnName);
                        var scheitelwert = new Scheitelwert(timestamp, value);

                        var currentHalfYear = new HydrologicalHalfYear(timestamp);

                        // This checks the timestamp rather than a value object, so the exclusion
                        // also covers NULL peaks.
                        if (!ausfalljahre.contain(timestamp)) {
                            fillPeakGapsBetween(values, lastHalfYear, currentHalfYear);
                            values.add(scheitelwert);
                            lastHalfYear = currentHalfYear;
                        }
                    }

                    // Trailing fill up to the interval end's half-year, which is excluded: a last
                    // value in half-year H and an end in H+2 add one filler for H+1; if no row was
                    // kept, lastHalfYear is null and nothing is added.
                    fillPeakGapsBetween(values, lastHalfYear, new HydrologicalHalfYear(interval.getEnd()));
                }
            }
        });
        return values;
    }

    /**
     * Loads the full gap-filled peaks and keeps only the entries that istLücke reports; the new
     * container is built without the transformation.
     */
    @Override
    public Scheitelwerte scheitelwertLücken(long messstellenNummer, Parameter parameter, Interval interval, Ausfalljahre ausfalljahre, double factor, NHNTransformationOfTimestampedValues transformation) throws Exception {
        var peaks = scheitelwerte(messstellenNummer, parameter, interval, ausfalljahre, factor, transformation).values();
        return new Scheitelwerte(
            peaks.stream()
                .filter(TimestampedValue::istLücke)
                .collect(Collectors.toList())
        );
    }

    /**
     * Whole-history peaks with no interval, factor, transformation or gap filling; NULL rows are
     * dropped instead of being kept as empty peaks.
     */
    @Override
    public Scheitelwerte scheitelwerte(long messstellenNummer, Parameter parameter, Ausfalljahre ausfalljahre) throws Exception {
        var values = new Scheitelwerte();
        final var valueColumnName = parameter.valueColumnName();
        benchmark("Laden der Scheitelwerte für " + parameter.symbol(), () -> {
            try (var stmt = connection.prepareStatement("SELECT zeit, " + valueColumnName + " from " + parameter.table_scheitel() + " where messtellen_nr=? order by zeit asc")) {
                stmt.setLong(1, messstellenNummer);
                stmt.setFetchSize(1000);
                try (var rs = stmt.executeQuery()) {
                    while (rs.next()) {
                        DateTime timestamp = new DateTime(rs.getTimestamp("zeit", calendar()), timeZone);
                        double stage = rs.getDouble(valueColumnName);
                        if (!rs.wasNull()) {
                            var value = new Scheitelwert(timestamp, stage);
                            if (!ausfalljahre.contain(value)) {
                                values.add(value);
                            }
                        }
                    }
                }
            }
        });
        return values;
    }

    /**
     * Redundancy series are loaded with factor 1.0, so values are returned unscaled apart from the
     * transformation.
     */
    @Override
    @SuppressWarnings("unused")
    public List<TimestampedValue> stunden15MinutenMittelwerte_redundanz(long messstellenNummer, Parameter parameter, Interval interval, NHNTransformationOfTimestampedValues transformation) throws Exception {
        return hour15minMeanValues(messstellenNummer, parameter, interval, parameter.table_redundanz(), 1.0, transformation);
    }

    @Override
    @SuppressWarnings("unused")
    public Tagesmittelwerte tagesmittelwerte_redundanz(long messstellenNummer, Parameter parameter, Interval interval, Ausfalljahre ausfalljahre, NHNTransformationOfTimestampedValues transformation) throws Exception {
        // Redundancy daily means use factor 1.0 and the natural ordering, and share the clamp to
        // today's midnight of the private loader.
        return tagesmittelwerte(messstellenNummer, parameter, interval, ausfalljahre, parameter.table_tagesmittel_redundanz(), 1.0, TimestampedValue::compareTo, transformation);
    }

    @Override
    @SuppressWarnings("unused")
    public Tageshuf6chstwerte tageshöchstwerte_redundanz(
            long messstellenNummer,
            Parameter parameter,
            Interval interval,
            Ausfalljahre ausfalljahre,
            NHNTransformationOfTimestampedValues transformation
    ) throws Exception
    {
        // Redundancy daily maxima go through the same gap filling but never fall back to a view.
        return tageshöchstwerte(messstellenNummer, parameter, interval, ausfalljahre, parameter.table_max_redundanz(), 1.0, transformation);
    }

    @Override
    @SuppressWarnings("unused")
    public List<TimestampedValue> werteUnbearbeitetHauptsystem(
            long messstellenNummer,
            Parameter parameter,
            Interval interval,
            double factor,
            NHNTransformationOfTimestampedValues transformation
    ) throws Exception
    {
        // Reads the unedited main-system table through the shared loader, with inclusive interval
        // bounds and per-value transformation.
        return hour15minMeanValues(messstellenNummer, parameter, interval, parameter.table_haupt(), factor, transformation);
    }

    @Override
    public List<TimestampedValue> werteUnbearbeitetRedundanzsystem(
            long messstellenNummer,
            Parameter parameter,
            Interval interval,
            double factor,
            NHNTransformationOfTimestampedValues transformation
    ) throws Exception
    {
        // Reads the unedited redundancy-system table with the caller's factor, unlike the other
        // redundancy loaders.
        return hour15minMeanValues(messstellenNummer, parameter, interval, parameter.table_redundanz(), factor, transformation);
    }

    /**
     * Returns the timestamps in the fixed w and q tables where a water level exists but the
     * discharge is NULL, ascending and with inclusive bounds; only SQLException is converted into
     * an unchecked exception.
     */
    @Override
    public List<TimestampedValue> werteFehlendeAbflüsse(long messstellenNummer, Interval interval) {
        try {
            List<TimestampedValue> werte = new ArrayList<>();
            String sql =
                "SELECT w.messtellen_nr, w.zeit, w.w, q.q" +
                " FROM q LEFT OUTER JOIN w ON w.messtellen_nr=q.messtellen_nr AND w.zeit=q.zeit" +
                " WHERE" +
                "   w.messtellen_nr=? AND" +
                "   w.zeit BETWEEN ? AND ? AND" +
                "   w.w IS NOT NULL AND" +
                "   q.q IS NULL" +
                " ORDER BY w.zeit ASC";
            try (PreparedStatement stmt = connection.prepareStatement(sql)) {
                stmt.setFetchSize(40000);
                stmt.setLong(1, messstellenNummer);
                stmt.setTimestamp(2, timestamp(interval.getStart()), calendar());
                stmt.setTimestamp(3, timestamp(interval.getEnd()), calendar());

                try (ResultSet rs = stmt.executeQuery()) {
                    while (rs.next())
                    {
                        DateTime timestamp = new DateTime(rs.getTimestamp("zeit", calendar()), timeZone);
                        double W = rs.getDouble("w");
                        if(!rs.wasNull()) {
                            werte.add(new TimestampedValue(timestamp, W));
                        }
                        else {
                            werte.add(new TimestampedValue(timestamp));
                        }
                    }
                }
            }
            return werte;
        } catch (SQLException e) {
            throw new RuntimeException("Konnte fehlende Abflüsse für " + messstellenNummer + " nicht aus SQL-Datenbank laden");
        }
    }

    @Override
    public HandUndSystemWerte handUndSystemWerte(long messstellenNummer, Parameter parameter, Interval interval) throws Exception {
        // Hand and system values are loaded by two separate queries before they are merged into
        // one container.
        var handValues = handOrSystemValues(messstellenNummer, parameter, parameter.table_hand(), interval);
        var systemValues = handOrSystemValues(messstellenNummer, parameter, parameter.table_system(), interval);

        return combineHandAndSystemValues(handValues, systemValues);
    }

    @Override
    public HandUndSystemWerte handUndSystemWerte_redundanz(long messstellenNummer, Parameter parameter, Interval interval) throws Exception {
        var handValues = handOrSystemValues(messstellenNummer, parameter, parameter.table_hand_redundanz(), interval);
        var systemValues = handOrSystemValues(messstellenNummer, parameter, parameter.table_system_redundanz(), interval);

        return combineHandAndSystemValues(handValues, systemValues);
    }

    /**
     * Adds all hand values first and then all system values; how entries with equal timestamps
     * relate is up to HandUndSystemWerte.
     */
    private HandUndSystemWerte combineHandAndSystemValues(List<TimestampedValue> handValues, List<TimestampedValue> systemValues) {
        var result = new HandUndSystemWerte();

        for (TimestampedValue value : handValues) {
            result.addHandValue(value.timestamp(), value.wert());
        }

        for (TimestampedValue value : systemValues) {
            result.addSystemValue(value.timestamp(), value.wert());
        }

        return result;
    }

    /**
     * Shared by the main and redundancy variants; NULL rows are dropped, and the table name also
     * appears in the benchmark label.
     */
    @SuppressWarnings("unused")
    private List<TimestampedValue> handOrSystemValues(long messstellenNummer, Parameter parameter, String tableName, Interval interval) throws Exception {
        var values = new ArrayList<TimestampedValue>();
        final var valueColumnName = parameter.valueColumnName();
        benchmark("Laden der " + tableName + " Werte für " + parameter.symbol(), () -> {
            try (PreparedStatement stmt = connection.prepareStatement("SELECT zeit, " + valueColumnName + " from " + tableName + " where zeit >= ? and zeit < ? and messtellen_nr=? order by zeit asc")) {
                stmt.setTimestamp(1, timestamp(interval.getStart()), calendar());
                stmt.setTimestamp(2, timestamp(interval.getEnd()), calendar());
                stmt.setLong(3, messstellenNummer);
                stmt.setFetchSize(1000);
                try (ResultSet rs = stmt.executeQuery()) {
                    while (rs.next()) {
                        // Seconds and milliseconds are truncated so hand and system readings line
                        // up on whole minutes, for example 10:15:42.300 becomes 10:15:00.000.
                        DateTime timestamp = new DateTime(rs.getTimestamp("zeit", calendar()), timeZone).withSecondOfMinute(0).withMillisOfSecond(0);
                        double value = rs.getDouble(valueColumnName);
                        if (!rs.wasNull()) {
                            values.add(new TimestampedValue(timestamp, value));
                        }
                    }
                }
            }
        });
        return values;
    }

    /**
     * Main-system notes are added before redundancy notes, each sorted by time within its own
     * system and tagged with its Messsystem.
     */
    @SuppressWarnings("unused")
    @Override
    public Notizen notizen(long messstellenNummer, Interval zeitbereich) throws Exception {
        var notizen = new Notizen();

        notizen.addAll(notizenFürMesssystem(messstellenNummer, zeitbereich, haupt));
        notizen.addAll(notizenFürMesssystem(messstellenNummer, zeitbereich, redundanz));

        return notizen;
    }

    /**
     * The table comes from the Messsystem, so one query serves both systems; the interval is
     * half-open and the call is not benchmarked.
     */
    private Notizen notizenFürMesssystem(long messstellenNummer, Interval zeitbereich, Messsystem messsystem) throws Exception
    {
        var notizen = new Notizen();
        try (PreparedStatement query = connection.prepareStatement(
            "SELECT zeit, notiz, notiztext from " + messsystem.pegelnotizTabellenname() +
            " where zeit >= ? and zeit < ? and messtellen_nr=? order by zeit asc"))
        {
            query.setTimestamp(1, timestamp(zeitbereich.getStart()), calendar());
            query.setTimestamp(2, timestamp(zeitbereich.getEnd()), calendar());
            query.setLong(3, messstellenNummer);
            try (ResultSet rs = query.executeQuery()) {
                while(rs.next()) {
                    DateTime zeit = new DateTime(rs.getTimestamp("zeit", calendar()), timeZone);
                    int nummer = rs.getInt("notiz");
                    String text = rs.getString("notiztext");
                    notizen.addNotiz(zeit, nummer, text, messsystem);
                }
            }
        }
        return notizen;
    }

    /**
     * Returns every checked range that overlaps the half-open interval, ordered by start.
     */
    @Override
    public GeprufcfteZeitbereiche geprüfteZeitbereiche(long messstellenNummer, Parameter parameter, Interval interval) throws Exception {
        final Timestamp start = timestamp(interval.getStart());
        final Timestamp end = timestamp(interval.getEnd());
        List<GeprufcfterZeitbereich> ranges = new ArrayList<>();
        benchmark("Laden der geprüften Zeitbereiche für " + parameter.symbol(), () -> {

            try (PreparedStatement stmt = connection.prepareStatement(
                "select von, bis from " + parameter.table_pruefung() +
                " where messtellen_nr=? and ((von >= ? and von < ?) or (bis >= ? and bis < ?) or (von <= ? and bis >=?)) " +
                "order by von asc"))
            {
                // The bind order repeats start and end for each clause, so any change to the WHERE
                // clause must keep positions 2 to 7 in step.
                stmt.setLong(1, messstellenNummer);
                stmt.setTimestamp(2, start, calendar());
                stmt.setTimestamp(3, end, calendar());
                stmt.setTimestamp(4, start, calendar());
                stmt.setTimestamp(5, end, calendar());
                stmt.setTimestamp(6, start, calendar());
                stmt.setTimestamp(7, end, calendar());
                stmt.setFetchSize(100);
                try (ResultSet rs = stmt.executeQuery()) {
                    while (rs.next()) {
                        var von = new DateTime(rs.getTimestamp("von", calendar()), timeZone);
                        var bis = new DateTime(rs.getTimestamp("bis", calendar()), timeZone);
                        ranges.add(new GeprufcfterZeitbereich(von, bis));
                    }
                }
            }
        });
        return new GeprufcfteZeitbereiche(ranges);
    }

    /**
     * Returns datums in ascending validity order; the NHN height is optional and selects the
     * shorter constructor when it is missing.
     */
    @Override
    public List<Pegelnullpunkt> pegelnullpunkte(long messstellenNummer) throws Exception {
        var points = new ArrayList<Pegelnullpunkt>();
        benchmark("Laden der Pegelnullpunkte", () -> {
            try (
                var stmt = connection.prepareStatement(
                    "select gueltig_von_datum, messtellen_nullpunkt, vermessungssystem, dimension, nullpunkt_nhn_hs170 from " +
                    stammdaten.pegelnullpunktView() + " where messtellen_nr=? order by gueltig_von_datum asc"
                )
            )
            {
                stmt.setLong(1, messstellenNummer);
                try (var rs = stmt.executeQuery()) {
                    while (rs.next()) {
                        var validFrom = getDateTime(rs, "gueltig_von_datum");
                        var überNN = rs.getDouble("messtellen_nullpunkt");
                        var einheit = rs.getString("dimension");
                        var höhensystem = rs.getString("vermessungssystem");
                        var überNHNinHS170 = rs.getDouble("nullpunkt_nhn_hs170");
                        // wasNull refers to the last column read, so nullpunkt_nhn_hs170 must stay
                        // the final getter before this check.
                        var nhnNullpunktFehlt = rs.wasNull();
                        if(nhnNullpunktFehlt)
                        {
                            points.add(new Pegelnullpunkt(validFrom, überNN, einheit, höhensystem));
                        }
                        else
                        {
                            points.add(new Pegelnullpunkt(validFrom, überNN, einheit, höhensystem, überNHNinHS170));
                        }
                    }
                }
            }
        });
        return points;
    }

    /**
     * Returns discharge-zero points ascending by validity, with the stored value read as
     * centimetres; a NULL is read as 0 cm.
     */
    @Override
    public List<Abflussnullpunkt> abflussnullpunkte(long messstellenNummer) throws Exception {
        var points = new ArrayList<Abflussnullpunkt>();
        benchmark("Laden der Abflussnullpunkte", () -> {
            try (
                var stmt = connection.prepareStatement(
                    "SELECT gueltig_von_datum, abflussnull_entspricht_w from " +
                    stammdaten.abflussnullpunktView() + " where MESSTELLEN_NR=? order by gueltig_von_datum asc"
                )
            )
            {
                stmt.setLong(1, messstellenNummer);
                try (var rs = stmt.executeQuery()) {
                    while (rs.next()) {
                        var validFrom = getDateTime(rs, "gueltig_von_datum");
                        var zeroCorrespondsToW = Quantities.getQuantity(rs.getDouble("abflussnull_entspricht_w"), CENTI(METRE));
                        points.add(new Abflussnullpunkt(validFrom, zeroCorrespondsToW));
                    }
                }
            }
        });
        return points;
    }

    @Override
    public ZeitbereicheMitErgue4nztenWerten bearbeiteteZeitbereiche(
            long messstellenNummer,
            Parameter parameter,
            Interval interval
    ) throws Exception
    {
        // For q the ranges edited on w are merged with those edited on q; every other parameter
        // uses only its own edits.
        if (parameter == Parameter.q) {
            var wEdits = editedRangesOnlyForParameter(messstellenNummer, Parameter.w, interval);
            var qEdits = editedRangesOnlyForParameter(messstellenNummer, Parameter.q, interval);
            return wEdits.combinedWith(qEdits);
        }

        return editedRangesOnlyForParameter(messstellenNummer, parameter, interval);
    }

    /**
     * Loads the edits whose range overlaps the interval, newest edit first by angelegt_am,
     * filtered to the series named by updates_reihe.
     */
    private ZeitbereicheMitErgue4nztenWerten editedRangesOnlyForParameter(
            long messstellenNummer,
            Parameter parameter,
            Interval interval
    ) throws Exception
    {
        var bearbeiteteZeitbereiche = new ArrayList<BearbeiteterZeitbereich>();
        var start = timestamp(interval.getStart());
        var end = timestamp(interval.getEnd());
        benchmark("Laden der bearbeiteten Zeitbereiche für " + parameter.symbol(), () -> {
            try (
                var stmt = connection.prepareStatement(
                    "SELECT beginn, ende, angelegt_am, typ, zusatz_parameter from " + parameter.table_updates() +
                    " where messtellen_nr=? and reihe=? and ((beginn >= ? and beginn < ?) or (ende >= ? and ende < ?) or (beginn <= ? and ende >=?)) " +
                    "order by angelegt_am desc"
                )
            )
            {
                stmt.setLong(1, messstellenNummer);
                stmt.setString(2, parameter.updates_reihe());
                stmt.setTimestamp(3, start, calendar());
                stmt.setTimestamp(4, end, calendar());
                stmt.setTimestamp(5, start, calendar());
                stmt.setTimestamp(6, end, calendar());
                stmt.setTimestamp(7, start, calendar());
                stmt.setTimestamp(8, end, calendar());
                stmt.setFetchSize(100);
                try (var rs = stmt.executeQuery()) {
                    while (rs.next()) {
                        var from = new DateTime(rs.getTimestamp("beginn", calendar()), timeZone);
                        var to = new DateTime(rs.getTimestamp("ende", calendar()), timeZone);
                        var editDate = new DateTime(rs.getTimestamp("angelegt_am", calendar()), timeZone);
                        var typeKey = rs.getString("typ");
                        var additionalParameter = rs.getString("zusatz_parameter");
                        // A delete type wins over the redundancy marker, and everything else
                        // counts as a real edit.
                        Bearbeitungstyp type = editedRangeTypeFrom(typeKey, additionalParameter);
                        bearbeiteteZeitbereiche.add(new BearbeiteterZeitbereich(new Interval(from, to), editDate, type));
                    }
                }
            }
        });
        return new ZeitbereicheMitErgue4nztenWerten(bearbeiteteZeitbereiche);
    }

    /**
     * Returns the chaining periods ascending by start, each with its formula, factor and the
     * station whose peaks it uses.
     */
    @Override
    public List<Verkettung> verkettungen(long messstellenNummer) throws Exception {
        List<Verkettung> result = new ArrayList<>();
        String sql = "select von, bis, formel, faktor, scheitel " +
                " from q_verkettung " +
                " where messtellen_nr=? " +
                " order by von asc";
        try (var query = connection.prepareStatement(sql)) {
            query.setLong(1, messstellenNummer);

            try (var rs = query.executeQuery()) {
                while (rs.next()) {
                    var messstellenNummerFürScheitelwerte = rs.getLong("scheitel");
                    // getLong returns 0 for NULL, so wasNull decides: without a separate station
                    // the chaining uses this station's own peaks.
                    if (rs.wasNull()) {
                        messstellenNummerFürScheitelwerte = messstellenNummer;
                    }

                    var verkettung = new Verkettung(
                            new DateTime(rs.getTimestamp("von", calendar()), timeZone),
                            new DateTime(rs.getTimestamp("bis", calendar()), timeZone),
                            rs.getString("formel"),
                            rs.getDouble("faktor"),
                            messstellenNummerFürScheitelwerte);

                    result.add(verkettung);
                }
            }
        }

        return result;
    }

    /**
     * Collects the W/Q points of one curve ascending by W, with W in centimetres and Q in cubic
     * metres per second; station and name are taken from each row and stay -1 and "" when no row
     * exists.
     */
    @Override
    public Abflusskurve abflusskurve(long abflusskurvenId) throws Exception {
        List<WQWert> values = new ArrayList<>();
        int station = -1;
        String name = "";

        try (var s = connection.prepareStatement(
            "select k.messtellen_nr, k.kurve as name, w.w, w.q " +
            "from ak k left outer join ak_wert w on k.id=w.kurve " +
            "where k.id=? " +
            "order by w.w asc"
        )) {
            s.setLong(1, abflusskurvenId);
            try (ResultSet rs = s.executeQuery()) {
                while (rs.next()) {
                    station = rs.getInt("messtellen_nr");
                    name = rs.getString("name");
                    Quantity<Length> W = Quantities.getQuantity(rs.getDouble("w"), CENTI(METRE));
                    Quantity<Abfluss> Q = Quantities.getQuantity(rs.getDouble("q"), luwa.marlin.ship_library.model.units.Units.CUBIC_METRE_PER_SECOND);
                    values.add(new WQWert(W, Q));
                }
            }
        }

        return new Abflusskurve(station, name, values);
    }

    /**
     * Validities of all curves at one station, newest first; the joins replace the curve ids with
     * names for both the curve and the transition target.
     */
    @Override
    public List<Kurvengufcltigkeit> kurvengültigkeitenFürMessstelle(long messstellenNummer) throws Exception
    {
        try (var query = connection.prepareStatement(
            "select k1.kurve as kurve, k2.kurve as zu_kurve, g.von, g.bis, g.bemerkung " +
            "from ak_gueltigkeit g " +
            "left outer join ak k1 on g.kurve=k1.id " +
            "left outer join ak k2 on g.zu_kurve=k2.id " +
            "where g.messtellen_nr=? " +
            "order by g.von desc"
        )) {
            query.setLong(1, messstellenNummer);
            try (var rs = query.executeQuery()) {
                List<Kurvengufcltigkeit> gültigkeiten = new ArrayList<>();
                while (rs.next()) {
                    gültigkeiten.add(kurvengültigkeitAus(rs));
                }
                return gültigkeiten;
            }
        }
    }

    /**
     * Finds validities where the curve appears either as the curve itself or as the target of a
     * transition, so both bind positions receive the same id.
     */
    public List<Kurvengufcltigkeit> kurvengültigkeitenFürAbflusskurve(long abflusskurvenId) throws Exception
    {
        try (var query = connection.prepareStatement(
                "select k1.kurve as kurve, k2.kurve as zu_kurve, g.von, g.bis, g.bemerkung " +
                "from ak_gueltigkeit g " +
                "left outer join ak k1 on g.kurve=k1.id " +
                "left outer join ak k2 on g.zu_kurve=k2.id " +
                "where g.kurve=? or g.zu_kurve=? " +
                "order by g.von desc"
        )) {
            query.setLong(1, abflusskurvenId);
            query.setLong(2, abflusskurvenId);
            try (var rs = query.executeQuery()) {
                List<Kurvengufcltigkeit> gültigkeiten = new ArrayList<>();
                while (rs.next()) {
                    gültigkeiten.add(kurvengültigkeitAus(rs));
                }

                return gültigkeiten;
            }
        }
    }

    @Override
    public Optional<Kurvengufcltigkeit> letzteGültigkeitVon(long abflusskurvenId) throws Exception
    {
        // The list from kurvengültigkeitenFürAbflusskurve is reordered in place by
        // letzteGültigkeit.
        var kurvengültigkeiten = kurvengültigkeitenFürAbflusskurve(abflusskurvenId); 
        return letzteGültigkeit(kurvengültigkeiten);
    }

    private static Kurvengufcltigkeit kurvengültigkeitAus(ResultSet resultSet) throws SQLException {
        var von = new DateTime(resultSet.getTimestamp("von", calendar()), timeZone);
        // bis may be NULL (still valid), so it is read as an Optional; bemerkung is selected but
        // not read here.
        var bis = getNullableDateTime(resultSet, "bis");
        var kurvenname = resultSet.getString("kurve");
        var übergangZu = resultSet.getString("zu_kurve");
        return new Kurvengufcltigkeit(von, bis, kurvenname, übergangZu);
    }

    /**
     * Merges the newest validity with the unbroken run of earlier entries that use the same curve
     * or lead into it, stopping at a failure entry or an unrelated curve.
     */
    private Optional<Kurvengufcltigkeit> letzteGültigkeit(List<Kurvengufcltigkeit> kurvengültigkeiten) {
        if (kurvengültigkeiten.isEmpty()) {
            return Optional.empty();
        }

        // Sort by start, newest first
        kurvengültigkeiten.sort((o1, o2) -> -1 * (o1.von().compareTo(o2.von())));

        // Most recent validity
        var letzte = kurvengültigkeiten.get(0);

        var kurvengültigkeitStart = letzte;
        // The loop starts with the newest entry itself, which always matches its own name unless
        // it is a failure entry, in which case the start stays the newest entry.
        for (var kurvengültigkeit : kurvengültigkeiten) {
            if (kurvengültigkeit.istAusfall()) {
                break;
            }

            // Collect the entry if the name of the last curve is the same like the name of the next curve
            // or there was a continuous change due to a link-curve
            if (kurvengültigkeit.kurvenname().equals(letzte.kurvenname())
                    || (null != kurvengültigkeit.übergangZu() && kurvengültigkeit.übergangZu().equals(letzte.kurvenname()))) {
                // Example newest first: A from t3, then B with a transition to A from t2, then C
                // from t1; A and B are absorbed and C stops the run, giving von t2 with the bis
                // and name of A.
                kurvengültigkeitStart = kurvengültigkeit;
            }
            else {
                break;
            }
        }

        // The merged validity starts at the oldest absorbed entry but keeps the newest entry's
        // end, name and transition.
        return Optional.of(new Kurvengufcltigkeit(kurvengültigkeitStart.von(), letzte.bis(), letzte.kurvenname(), letzte.übergangZu()));
    }

    /**
     * Returns the later of the first daily mean and any release-block start for this component, by
     * taking the maximum over a union of both.
     */
    @Override
    public DateTime anfangDerAufzeichnungen(long messstellenNummer, Parameter parameter) throws Exception {
        String spaltenName = "zeit";
        try (PreparedStatement s = connection.prepareStatement(
                "select max(beginn) as " + spaltenName + " from (" +
                    "(select min(zeit) as beginn from " + parameter.table_tagesmittel() + " where messtellen_nr=?) " +
                    "union " +
                    "(select ausgabe_von_datum as beginn from datenausgabe_sperrung where messtellen_nr=? and komponente=?)" +
                ") t"
        )) {
            s.setLong(1, messstellenNummer);
            s.setLong(2, messstellenNummer);
            s.setString(3, parameter.name());

            try (ResultSet rs = s.executeQuery()) {
                if (rs.next()) {
                    return new DateTime(rs.getTimestamp(spaltenName, calendar()), timeZone);
                }
            }
        }

        return null;
    }

    /**
     * Unlike most lookups here, a missing user raises NoSuchElementException instead of returning
     * null or empty.
     */
    @Override
    @SuppressWarnings("unused")
    public Benutzer benutzer(long userId) throws Exception {
        try (PreparedStatement stmt = connection.prepareStatement("SELECT organisationseinheiten from v_pegeldaten_users where id=?")) {
            stmt.setLong(1, userId);

            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    String organisationseinheiten = rs.getString("organisationseinheiten");
                    return new Benutzer(userId, organisationseinheiten);
                }
            }
        }

        throw new NoSuchElementException("Could not find user with ID " + userId);
    }

    @Override
    public boolean abflussspendeRechnen(long messstellenNummer) throws Exception {
        // default: true

        try (PreparedStatement stmt = connection.prepareStatement("SELECT abflussspende_rechnen from konfiguration where messtellen_nr=?")) {
            stmt.setLong(1, messstellenNummer);

            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    // getBoolean reads a SQL NULL as false, so only a missing row gives the
                    // default of true.
                    return rs.getBoolean("abflussspende_rechnen");
                }

                // Default value, if no record was found
                return true;
            }
        }
    }

    /**
     * Loads every discharge measurement of the station in date order together with its protocol
     * and lookup names; results are attached only when datum_berechnet is set.
     */
    @Override
    public List<Abflussmessung> abflussmessungen(long messstellenNummer) throws Exception {
        List<Abflussmessung> result = new ArrayList<>();
        String sql = "SELECT am.*, p.*, "
                + "   ps.name AS pruefstatus_name, "
                + "   q.name AS qualitaet_name, "
                + "   CASE WHEN st.id=5 AND p.andere_stelle IS NOT NULL THEN p.andere_stelle ELSE st.name END AS stelle_name "
                + "FROM am_abflussmessung am "
                + "LEFT OUTER JOIN am_protokoll p ON p.abflussmessung_id=am.id "
                + "LEFT OUTER JOIN sl_am_pruefstatus ps ON ps.id=am.pruefstatus "
                + "LEFT OUTER JOIN sl_am_qualitaet q ON q.id=am.qualitaet "
                + "LEFT OUTER JOIN sl_am_stelle st ON st.id=p.stelle "
                + "WHERE am.messtellen_nr=? "
                + "ORDER BY am.datum ASC";

        try (PreparedStatement stmt = connection.prepareStatement(sql)) {
            // Fetch size 20 keeps batches small for these wide rows from am.* and p.*.
            stmt.setFetchSize(20);
            stmt.setLong(1, messstellenNummer);
            try (ResultSet rs = stmt.executeQuery()) {
                while (rs.next()) {
                    var at = new DateTime(rs.getTimestamp("datum", calendar()), timeZone);
                    // Numeric NULLs arrive as 0, so missing measurement values become zero
                    // quantities rather than being absent.
                    var W_m = Quantities.getQuantity(rs.getDouble("w_m"), CENTI(METRE));
                    var Q = Quantities.getQuantity(rs.getDouble("q"), luwa.marlin.ship_library.model.units.Units.CUBIC_METRE_PER_SECOND);
                    var A = Quantities.getQuantity(rs.getDouble("a"), SQUARE_METRE);
                    var b = Quantities.getQuantity(rs.getDouble("b"), METRE);
                    var v_m = Quantities.getQuantity(rs.getDouble("v_m"), METRE_PER_SECOND);

                    var checkStatus = getNullSafeString(rs, "pruefstatus_name");
                    var quality = getNullSafeString(rs, "qualitaet_name");
                    var messart = Messart.fromDb(rs.getInt("messart"));
                    var placeOfMeasurement = getNullSafeString(rs, "stelle_name");
                    var comment = getNullSafeString(rs, "bemerkung");
                    var specifics = getNullSafeString(rs, "ufer_sohl_eigenschaften");

                    var dateCalculated = getDateTime(rs, "datum_berechnet");
                    var  ergebnisse = dateCalculated != null
                            ? Optional.of(this.abflussmessungsErgebnisseAus(rs, dateCalculated))
                            : Optional.<AbflussmessungErgebnisse>empty();

                    result.add(new Abflussmessung(
                            at,
                            W_m,
                            Q,
                            A,
                            b,
                            v_m,
                            checkStatus,
                            quality,
                            messart,
                            placeOfMeasurement,
                            comment,
                            specifics,
                            ergebnisse));
                }
            }
        }

        return result;
    }
    
    /**
     * Reads the computed results from the same joined row; q_spende and both coverage shares may
     * be missing, the other numeric fields read NULL as 0.
     */
    private AbflussmessungErgebnisse abflussmessungsErgebnisseAus(ResultSet rs, ZonedDateTime berechnungszeitpunkt) throws SQLException
    {
        var Q = Quantities.getQuantity(rs.getDouble("q"), luwa.marlin.ship_library.model.units.Units.CUBIC_METRE_PER_SECOND);
        var A = Quantities.getQuantity(rs.getDouble("a"), SQUARE_METRE);
        var v_m = Quantities.getQuantity(rs.getDouble("v_m"), METRE_PER_SECOND);
        var vo_max = Quantities.getQuantity(rs.getDouble("vo_max"), METRE_PER_SECOND);
        var vo_m = Quantities.getQuantity(rs.getDouble("vo_m"), METRE_PER_SECOND);
        var b = Quantities.getQuantity(rs.getDouble("b"), METRE);
        var W_m = Quantities.getQuantity(rs.getDouble("w_m"), CENTI(METRE));
        var W_min = Quantities.getQuantity(rs.getDouble("w_min"), CENTI(METRE));
        var W_max = Quantities.getQuantity(rs.getDouble("w_max"), CENTI(METRE));
        var q = getNullableAmount(rs, "q_spende", luwa.marlin.ship_library.model.units.Units.LITRE_PER_SECOND_PER_SQUARE_KILOMETRE);
        var U = Quantities.getQuantity(rs.getDouble("u"), METRE);
        var hydraulischerRadius = Quantities.getQuantity(rs.getDouble("hydraulischer_radius"), METRE);
        var h_max = Quantities.getQuantity(rs.getDouble("h_max"), CENTI(METRE));
        var P_ManningStrickler = Quantities.getQuantity(rs.getDouble("p_manning_strickler"), luwa.marlin.ship_library.model.units.Units.METRE_POW_8_DIV_3);
        var anteilFlächeErfasst = Optional.of(rs.getDouble("anteil_flaeche_erfasst"));
        // This check must follow the matching getDouble directly, because wasNull reflects only
        // the most recent read.
        if (rs.wasNull()) {
            anteilFlächeErfasst = Optional.empty();
        }
        var anteilÜberSohleNichtErfasst = Optional.of(rs.getDouble("nicht_erfasst_ueber_sohle"));
        if (rs.wasNull()) {
            anteilÜberSohleNichtErfasst = Optional.empty();
        }

        var berechnungsverfahren = getNullSafeString(rs, "berechnungsverfahren");
        var methodeFürEinpunktmessungen = getNullSafeString(rs, "methode_einpunktmessung");
        var methodeFürZweipunktmessungen = getNullSafeString(rs, "methode_zweipunktmessung");
        var importiert =  rs.getBoolean("ergebnisse_importiert");

        return new AbflussmessungErgebnisse(Q, A, v_m, vo_max, vo_m, b, W_m, W_min, W_max, q, U, hydraulischerRadius, h_max, P_ManningStrickler, berechnungsverfahren, methodeFürEinpunktmessungen, methodeFürZweipunktmessungen, importiert, berechnungszeitpunkt, anteilFlächeErfasst, anteilÜberSohleNichtErfasst);
    }

    /**
     * Shared helper that turns SQL NULL into an empty Optional and otherwise attaches the given
     * unit to the value.
     */
    public static <Q extends Quantity<Q>> Optional<Quantity<Q>> getNullableAmount(ResultSet rs, String columnLabel, Unit<Q> unit) throws SQLException {
        var d = rs.getDouble(columnLabel);
        if (rs.wasNull()) return Optional.empty();
        return Optional.of(Quantities.getQuantity(d, unit));
    }

    /**
     * Returns null when the regionalisation view has no row for the station; NULL flood values in
     * an existing row are read as 0.
     */
    @Override
    public Jue4hrlichkeiten jährlichkeiten(long messstellenNummer) throws Exception {
        try (PreparedStatement stmt = connection.prepareStatement("SELECT hq2, hq5, hq10, hq20, hq50, hq100, hq200ber from v_pegeldaten_regionalisierung where MESSTELLEN_NR=?")) {
            stmt.setLong(1, messstellenNummer);

            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    double hq2 = rs.getDouble("hq2");
                    double hq5 = rs.getDouble("hq5");
                    double hq10 = rs.getDouble("hq10");
                    double hq20 = rs.getDouble("hq20");
                    double hq50 = rs.getDouble("hq50");
                    double hq100 = rs.getDouble("hq100");
                    double hq200ber = rs.getDouble("hq200ber");

                    return new Jue4hrlichkeiten(messstellenNummer, hq2, hq5, hq10, hq20, hq50, hq100, hq200ber);
                }
            }
        }

        return null;
    }

    /**
     * Only open-ended validities (bis NULL) count; with several of them the newest is used, and a
     * NULL curve reference yields empty.
     */
    @Override
    public Optional<Long> aktuelleAbflusskurveId(long messstellenNummer) throws Exception {
        try (var s = connection.prepareStatement(
            "select g.kurve as kurve from ak_gueltigkeit g " +
            "where g.messtellen_nr=? and g.bis is null " +
            "order by g.von desc"
        )) {
            s.setLong(1, messstellenNummer);
            try (ResultSet rs = s.executeQuery()) {
                if (rs.next()) {
                    var curveId = rs.getLong("kurve");
                    if (rs.wasNull()) {
                        return Optional.empty();
                    }
                    return Optional.of(curveId);
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Finds the highest discharge by trying the peak, daily-maximum and raw q tables in turn, and
     * pairs it with the water level stored at the same time in the matching w table, which is null
     * if none exists.
     */
    @Override
    public WQPaar HW_HQ(long messstellenNummer, Interval interval) throws Exception
    {
        TimestampedValue hq = maxFromTable(messstellenNummer, interval, "q", "q_scheitel");

        if (null != hq) {
            TimestampedValue wq = valueAtTimestamp(messstellenNummer, hq.timestamp(), "w", "w_scheitel");
            return new WQPaar(wq, hq);
        }
        else {
            hq = maxFromTable(messstellenNummer, interval, "q", "q_max");
            if (null != hq) {
                TimestampedValue wq = valueAtTimestamp(messstellenNummer, hq.timestamp(), "w", "w_max");
                return new WQPaar(wq, hq);
            }
            else {
                hq = maxFromTable(messstellenNummer, interval, "q", "q");
                if (null != hq) {
                    TimestampedValue wq = valueAtTimestamp(messstellenNummer, hq.timestamp(), "w", "w");
                    return new WQPaar(wq, hq);
                }
                else {
                    // Without any discharge the highest water level is searched with the same
                    // peak, daily-maximum and raw order, and the pair is returned with a null
                    // discharge.
                    TimestampedValue hw = maxFromTable(messstellenNummer, interval, "w", "w_scheitel");
                    if (null == hw) {
                        hw = maxFromTable(messstellenNummer, interval, "w", "w_max");
                    }
                    if (null == hw) {
                        hw = maxFromTable(messstellenNummer, interval, "w", "w");
                    }

                    return new WQPaar(hw, null);
                }
            }
        }
    }

    /**
     * Exact-time lookup; null means no row at that instant or a NULL value there.
     */
    private TimestampedValue valueAtTimestamp(
        long messstellenNummer,
        DateTime timestamp,
        String valueColumnName,
        String tableName
    ) throws Exception
    {
        try (var stmt = connection.prepareStatement("select " + valueColumnName + " from " + tableName + " where messtellen_nr=? and zeit=?")) {
            stmt.setLong(1, messstellenNummer);
            stmt.setTimestamp(2, timestamp(timestamp), calendar());
            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    double value = rs.getDouble(valueColumnName);
                    if (!rs.wasNull()) {
                        return new TimestampedValue(timestamp, value);
                    }
                }
            }
        }

        return null;
    }

    /**
     * Returns the row with the largest non-NULL value inside the half-open interval, or null when
     * none exists; ties resolve to whichever row the database lists first.
     */
    private TimestampedValue maxFromTable(long messstellenNummer, Interval interval, String valueColumnName, String tableName) throws Exception
    {
        try (var stmt = connection.prepareStatement(
            "select " + valueColumnName + ", zeit from (select * from " + tableName + " where " + valueColumnName + " is not null and messtellen_nr=? " +
            "and zeit >= ? and zeit < ? order by " + valueColumnName + " desc fetch first 1 rows only) t"))
        {
            stmt.setLong(1, messstellenNummer);
            stmt.setTimestamp(2, timestamp(interval.getStart()), calendar());
            stmt.setTimestamp(3, timestamp(interval.getEnd()), calendar());
            try (ResultSet rs = stmt.executeQuery()) {
                if (rs.next()) {
                    DateTime timestamp = new DateTime(rs.getTimestamp("zeit", calendar()), timeZone);
                    double value = rs.getDouble(valueColumnName);
                    if (!rs.wasNull()) {
                        return new TimestampedValue(timestamp, value);
                    }
                }
            }
        }

        return null;
    }

    private static Bearbeitungstyp editedRangeTypeFrom(String typeKey, String additionalParameter)
    {
        if (isDelete(typeKey)) return gelöscht;
        if (indicatesRedundancyOrigin(additionalParameter)) return übernommenAusRedundanz;
        return echteBearbeitunug;
    }

    private static boolean indicatesRedundancyOrigin(String additionalParameter)
    {
        // This is a plain substring test on the stored JSON text, so it matches only this exact
        // spelling and spacing of the key and value.
        return null != additionalParameter && additionalParameter.contains("\"origin_series\":\"Redundanz\"");
    }

    private static boolean isDelete(String editTypeKey)
    {
        // The constant is placed first so that a NULL type yields false instead of a
        // NullPointerException.
        return "delete".equals(editTypeKey);
    }

    /**
     * Uses epoch milliseconds; the calendar passed alongside tells the driver to write the value
     * as UTC+1 wall time.
     */
    private java.sql.Timestamp timestamp(DateTime dateTime) {
        return new java.sql.Timestamp(dateTime.getMillis());
    }

    /**
     * A new Calendar each call, because Calendar is mutable and JDBC drivers may change the one
     * they receive.
     */
    private static Calendar calendar() {
        return Calendar.getInstance(calendarTimeZone);
    }

    /**
     * Loads a named additional series by joining the definition table on reihen_nr, skipping
     * deleted series; bounds are inclusive and values are transformed but not scaled.
     */
    @Override
    public List<TimestampedValue> weitereGanglinie(
            long messstellenNummer,
            Parameter parameter,
            String ganglinienName,
            Interval interval,
            NHNTransformationOfTimestampedValues transformation
    ) throws Exception {
        var values = new ArrayList<TimestampedValue>();
        final var valueColumnName = parameter.valueColumnName();
        final var tableName = parameter.table_temp();
        final var definitionTableName = parameter.table_temp_definition();

        benchmark("Laden weitere Ganglinie für " + parameter.symbol(), () -> {
            String sql =
                "SELECT zeit, " + valueColumnName +
                " FROM " + tableName + " v LEFT OUTER JOIN " + definitionTableName + " d ON d.id=v.reihen_nr" +
                " WHERE zeit BETWEEN ? AND ? AND messtellen_nr=? AND name=? AND geloescht=0 " +
                "ORDER BY zeit ASC";
            try (PreparedStatement stmt = connection.prepareStatement(sql)) {
                stmt.setFetchSize(40000);
                stmt.setTimestamp(1, timestamp(interval.getStart()), calendar());
                stmt.setTimestamp(2, timestamp(interval.getEnd()), calendar());
                stmt.setLong(3, messstellenNummer);
                stmt.setString(4, ganglinienName);
                try (ResultSet rs = stmt.executeQuery()) {
                    while (rs.next()) {
                        DateTime timestamp = new DateTime(rs.getTimestamp("zeit", calendar()), timeZone);
                        double stage = rs.getDouble(valueColumnName);

                        if (!rs.wasNull()) {
                            values.add(transformation.forValue(new TimestampedValue(timestamp, stage)));
                        }
                        else {
                            // Add gap without value
                            values.add(transformation.forValue(new TimestampedValue(timestamp)));
                        }
                    }
                }
            }
        });

        return values;
    }

    @Override
    public String allgemeineBemerkungDGJ() {
        try (
            var query = connection.prepareStatement("SELECT bemerkung FROM verwaltung_dgj_allgemein");
            var rs = query.executeQuery()
        ) {
            // Reads only the first row without ordering; no row or a NULL remark gives an empty
            // string.
            if (rs.next()) return getNullSafeString(rs, "bemerkung");
            return "";
        } catch (SQLException e) {
            throw new RuntimeException("Konnte allgemeine Bemerkung für DGJ nicht aus Datenbank laden", e);
        }
    }

    /**
     * Remarks are ordered by start; a NULL text becomes an empty string, and SQLException is
     * rethrown unchecked with the station number.
     */
    @Override
    public List<BemerkungstextDGJMessstellenSpezifisch> messstellenSpezifischeBemerkungenDGJ(
        long messstellenNummer
    ) {
        try {
            var sql = "SELECT von, bis, text FROM verwaltung_dgj_bemerkungstext WHERE messtellen_nr=? ORDER BY von";
            try (
                var query = connection.prepareStatement(sql)
            )
            {
                query.setLong(1, messstellenNummer);
                try (var rs = query.executeQuery()) {
                    var bemerkungen = new ArrayList<BemerkungstextDGJMessstellenSpezifisch>();
                    while (rs.next()) {
                        bemerkungen.add(new BemerkungstextDGJMessstellenSpezifisch(
                            getDateTime(rs, "von"),
                            getDateTime(rs, "bis"),
                            getNullSafeString(rs, "text")
                        ));
                    }
                    return bemerkungen;
                }
            }
        } catch (SQLException e) {
            throw new RuntimeException(
                "Konnte messstellenspezifische Bemerkungen (Messtellen-Nr. " + messstellenNummer +
                ") für DGJ nicht aus Datenbank laden",
                e
            );
        }
    }

    /**
     * Returns the non-deleted remarks for one parameter that overlap the half-open interval,
     * enriched with station, operator, author and type names through left joins.
     */
    @Override
    public List<Bemerkungstext> bemerkungstexte(long messstellenNummer, Parameter parameter, Interval zeitraum) {
        var start = timestamp(zeitraum.getStart());
        var end = timestamp(zeitraum.getEnd());

        var bemerkungen = new ArrayList<Bemerkungstext>();

        try {
            var sql =   "" +
                        "SELECT b.*, p.*, t.name typ_name, e.gwd_langname, betr.gwb_langname, u.organisationseinheiten " +
                        "  FROM bemerkung b " +
                        "  LEFT OUTER JOIN " + stammdaten.pegeldatenView() + " p ON p.messtellen_nr=b.messtellen_nr " +
                        "  LEFT OUTER JOIN v_pegeldaten_betreiber betr ON betr.gwb_nr=p.gwb_nr " +
                        "  LEFT OUTER JOIN sl_eigentuemer e ON e.gwd_nr=p.gwd_nr " +
                        "  LEFT OUTER JOIN v_pegeldaten_users u ON u.id=b.autor " +
                        "  LEFT OUTER JOIN sl_bemerkungstyp t ON t.id=b.typ " +
                        "  WHERE b.geloescht=0 " +
                        "    AND b.messtellen_nr=? " +
                        "    AND b.parameter=? " +
                        "    AND ((b.von >= ? AND b.von < ?) OR (b.bis >= ? AND b.bis < ?) OR (b.von <= ? AND b.bis >=?)) " +
                        "  ORDER BY b.von ASC";
            try (var query = connection.prepareStatement(sql)) {
                query.setLong(1, messstellenNummer);
                // The parameter column is matched by key(), while anfangDerAufzeichnungen matches
                // its component by name().
                query.setString(2, parameter.key());
                query.setTimestamp(3, start, calendar());
                query.setTimestamp(4, end, calendar());
                query.setTimestamp(5, start, calendar());
                query.setTimestamp(6, end, calendar());
                query.setTimestamp(7, start, calendar());
                query.setTimestamp(8, end, calendar());
                try (var rs = query.executeQuery()) {
                    while (rs.next()) {
                        bemerkungen.add(new Bemerkungstext(
                            messstellenNummer,
                            getNullSafeString(rs, "standort"),
                            getNullSafeString(rs, "gewaesser"),
                            getNullSafeString(rs, "messnetz"),
                            getNullSafeString(rs, "gwd_langname"),
                            getNullSafeString(rs, "gwb_langname"),
                            parameter,
                            new luwa.marlin.time.Interval(getDateTime(rs, "von"), getDateTime(rs, "bis")),
                            getNullSafeString(rs, "organisationseinheiten"),
                            getNullSafeString(rs, "typ_name"),
                            rs.getBoolean("abgearbeitet"),
                            getNullSafeString(rs, "bemerkung")
                        ));
                    }
                }
            }
            return bemerkungen;
        } catch (Exception e) {
            throw new RuntimeException("Konnte Bemerkungstexte für Pegel " + messstellenNummer + " nicht aus Datenbank laden", e);
        }
    }

    /**
     * Same overlap pattern as bemerkungstexte, on the table named by the check type; the checker's
     * name is built as last name, comma, first name.
     */
    @Override
    public List<Datenprufcfung> datenprüfungen(
        long messstellenNummer,
        DatenprufcfungTyp typ,
        Interval zeitraum
    ) {
        var start = timestamp(zeitraum.getStart());
        var end = timestamp(zeitraum.getEnd());

        var datenprüfungen = new ArrayList<Datenprufcfung>();

        try {
            var sql = "" +
            "SELECT pruefung.*, p.*, e.gwd_langname, betr.gwb_langname, (u.last_name || ', ' || u.first_name) pruefer_name, u.organisationseinheiten " +
            "  FROM " + typ.tabelle() + " pruefung " +
            "  LEFT OUTER JOIN " + stammdaten.pegeldatenView() + " p ON p.messtellen_nr=pruefung.messtellen_nr " +
            "  LEFT OUTER JOIN v_pegeldaten_betreiber betr ON betr.gwb_nr=p.gwb_nr " +
            "  LEFT OUTER JOIN sl_eigentuemer e ON e.gwd_nr=p.gwd_nr " +
            "  LEFT OUTER JOIN v_pegeldaten_users u ON u.id=pruefung.pruefer " +
            "  WHERE pruefung.messtellen_nr=? " +
            "    AND ((pruefung.von >= ? AND pruefung.von < ?) OR (pruefung.bis >= ? AND pruefung.bis < ?) OR (pruefung.von <= ? AND pruefung.bis >=?)) " +
            "  ORDER BY pruefung.von ASC";
            try (var query = connection.prepareStatement(sql)) {
                query.setLong(1, messstellenNummer);
                query.setTimestamp(2, start, calendar());
                query.setTimestamp(3, end, calendar());
                query.setTimestamp(4, start, calendar());
                query.setTimestamp(5, end, calendar());
                query.setTimestamp(6, start, calendar());
                query.setTimestamp(7, end, calendar());
                try (var rs = query.executeQuery()) {
                    while (rs.next()) {
                        datenprüfungen.add(new Datenprufcfung(
                            typ,
                            messstellenNummer,
                            getNullSafeString(rs, "standort"),
                            getNullSafeString(rs, "gewaesser"),
                            getNullSafeString(rs, "messnetz"),
                            getNullSafeString(rs, "gwd_langname"),
                            getNullSafeString(rs, "gwb_langname"),
                            new luwa.marlin.time.Interval(getDateTime(rs, "von"), getDateTime(rs, "bis")),
                            getNullSafeString(rs, "bemerkung"),
                            getNullSafeString(rs, "pruefer_name"),
                            getDateTime(rs, "zeit"),
                            getNullSafeString(rs, "organisationseinheiten")
                        ));
                    }
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("Konnte Datenprüfungen für Pegel " + messstellenNummer + " nicht aus Datenbank laden", e);
        }

        return datenprüfungen;
    }

    @Override
    public AnzahlAbflussmessungen abflussmessungenStatistik(List<Long> messstellenNummern, int jahr) {
        var statistik = new AnzahlAbflussmessungen();
        
        // An empty list would yield IN (), which is not valid SQL, so the query is skipped.
        if (messstellenNummern.isEmpty()) {
            return statistik; // Leere Statistik zurückgeben, wenn keine Messstellen vorhanden
        }

        // Konvertiere Messstellen-Nummern in kommagetrennte Liste
        var messstellenNummernKommasepariert = messstellenNummern.stream()
                .map(String::valueOf)
                .collect(Collectors.joining(", "));

        // Datum berechnen: 1. November des Vorjahres bis 1. November des angegebenen Jahres
        var datumVon = String.format("%d-11-01", jahr - 1);
        // The end date is exclusive in the query, so the window holds exactly one twelve-month
        // span.
        var datumBis = String.format("%d-11-01", jahr);
        
        // Only stations with at least one measurement in the window produce a row, because the
        // counts come from a GROUP BY over existing measurements.
        var sql = "" +
                "WITH statistik AS " +
                "    (SELECT " +
                "      am.messtellen_nr, " +
                "      COUNT(am.id) messungen " +
                "    FROM am_abflussmessung am " +
                "    WHERE " +
                "      messtellen_namensraum_id=0 AND " +
                "      am.messtellen_nr IN (" + messstellenNummernKommasepariert + ") AND " +
                "      datum>=DATE'" + datumVon + "' AND datum<DATE'" + datumBis + "' " +
                "    GROUP BY " +
                "      am.messtellen_nr " +
                "    ORDER BY " +
                "      messtellen_nr DESC) " +
                "  SELECT s.*, pd.standort, pd.gewaesser, pd.messnetz, pde.gwd_langname eigentuemer, pdb.gwb_langname betreiber, pd.pegeltyp from statistik s " +
                "    LEFT OUTER JOIN " + stammdaten.pegeldatenView() + " pd ON pd.messtellen_nr=s.messtellen_nr " +
                "    LEFT OUTER JOIN sl_eigentuemer pde ON pde.gwd_nr=pd.gwd_nr " +
                "    LEFT OUTER JOIN v_pegeldaten_betreiber pdb ON pdb.gwb_nr=pd.gwb_nr";
        
        try (var query = connection.prepareStatement(sql)) {
            try (var rs = query.executeQuery()) {
                while (rs.next()) {
                    statistik.add(new AnzahlAbflussmessungen.Eintrag(
                        rs.getLong("messtellen_nr"),
                        getNullSafeString(rs, "standort"),
                        getNullSafeString(rs, "gewaesser"),
                        getNullSafeString(rs, "messnetz"),
                        getNullSafeString(rs, "eigentuemer"),
                        getNullSafeString(rs, "betreiber"),
                        getNullSafeString(rs, "pegeltyp"),
                        rs.getLong("messungen")
                    ));
                }
            }
        } catch (Exception e) {
            throw new RuntimeException("Konnte Abflussmessungen-Statistiken für das Jahr " + jahr + " nicht aus der Datenbank laden", e);
        }

        return statistik;
    }

    @Override
    public udcbersichtsRepository übersicht() {
        // A new overview repository is created on each call and shares this instance's connection.
        return new SQLudcbersichtsRepository(connection);
    }

    private static boolean isExerciseStation(long messstellenNummer) {
        // Both bounds are inclusive, so exactly 100000 numbers match.
        return messstellenNummer >= 9800000 && messstellenNummer <= 9899999;
    }

    /**
     * Turns SQL NULL into an empty string so that model constructors receive no null text.
     */
    private static String getNullSafeString(ResultSet rs, String columnLabel) throws SQLException {
        String result = rs.getString(columnLabel);
        if (null == result) return "";
        return result;
    }

    /**
     * Reads a nullable double into an Optional; scheitelwerte uses it to keep NULL peaks as empty
     * entries.
     */
    private static Optional<Double> getNullableDouble(ResultSet rs, String columnLabel) throws SQLException {
        double value = rs.getDouble(columnLabel);
        if (rs.wasNull()) return Optional.empty();
        return Optional.of(value);
    }

    /**
     * Reads a nullable timestamp into an Optional and applies the same UTC+1 wrapping as
     * everywhere else.
     */
    private static Optional<DateTime> getNullableDateTime(ResultSet resultSet, String columnLabel) throws SQLException {
        var timestamp = resultSet.getTimestamp(columnLabel, calendar());
        if (resultSet.wasNull()) return Optional.empty();
        return Optional.of(new DateTime(timestamp, timeZone));
    }
}
