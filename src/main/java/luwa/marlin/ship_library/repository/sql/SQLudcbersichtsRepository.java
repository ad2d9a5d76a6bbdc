/*
 * Builds four tabular overviews of gauging stations from a relational database over one JDBC
 * connection. Each public method reads the station view name from StammdatenKonfiguration, inserts
 * it into a fixed SQL text, runs the query once and maps every row to a Zeile record of the
 * matching model. It then passes the list to that model's ausZeilen factory. Any exception raised
 * while preparing, running or mapping is wrapped in a RuntimeException with a message naming the
 * overview. The methods share only the connection and the status constants, so they can be called
 * in any order.
 */
package luwa.marlin.ship_library.repository.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import luwa.marlin.configuration.stammdaten.StammdatenKonfiguration;
import luwa.marlin.ship_library.model.uebersicht.PegelMitAbweichungVonDerRegelModel;
import luwa.marlin.ship_library.model.uebersicht.PegelMitNue4chsterPegelschauModel;
import luwa.marlin.ship_library.model.uebersicht.PegelMitUngufcltigerWQBeziehungModel;
import luwa.marlin.ship_library.model.uebersicht.ProjektHWGKAbgleichModel;
import luwa.marlin.ship_library.repository.udcbersichtsRepository;
import luwa.marlin.sql.SqlHelpers;

public class SQLudcbersichtsRepository implements udcbersichtsRepository {

    /**
     * Supplied and owned by the caller: this class never opens or closes it, but closes every
     * statement and result set it creates.
     */
    private final Connection connection;
    /**
     * Station status codes as stored in the view's status column; together with the two constants
     * below they drive the W and Q out-of-service flags in pegelMitUngültigerWQBeziehung, where
     * code 6 sets both.
     */
    private static final long statusWAußerBetrieb = 4L;
    private static final long statusQAußerBetrieb = 5L;
    private static final long statusWundQAußerBetrieb = 6L;



    /**
     * Stores the connection unchecked; a null connection surfaces at the first query as the
     * wrapped RuntimeException, because prepareStatement runs inside the try block.
     */
    public SQLudcbersichtsRepository(Connection connection) {
        this.connection = connection;
    }

    @Override
    public ProjektHWGKAbgleichModel projektHWGKAbgleich() {
        // The view name is spliced in with String.formatted rather than bound as a parameter,
        // because JDBC cannot bind table names; its text therefore becomes part of the SQL.
        String pegeldatenView = StammdatenKonfiguration.stammdaten().pegeldatenView();
        // erste_gueltigkeit gives the earliest start of validity per station and curve,
        // aktuelle_kurve_gueltig_von the latest start per station, and aktuelle_kurve the curve
        // whose validity begins at that latest start. If curve A starts earlier than curve B, B is
        // current and eg2 supplies B's first start. A station with several HWGK sessions in v_hwgk
        // yields one row per session, newest session first; status 2 and 3 and all networks other
        // than 1 are excluded.
        var query = """
        WITH erste_gueltigkeit AS (
          SELECT messtellen_nr, kurve, MIN(von) AS erste_gueltigkeit
          FROM ak_gueltigkeit
          GROUP BY messtellen_nr, kurve
          ORDER BY messtellen_nr, kurve
        ), aktuelle_kurve_gueltig_von AS (
          SELECT messtellen_nr, MAX(von) von
          FROM ak_gueltigkeit
          GROUP BY messtellen_nr
          ORDER BY messtellen_nr
        ), aktuelle_kurve AS (
          SELECT ag.messtellen_nr, ag.kurve, ak.kurve AS kurve_name
          FROM aktuelle_kurve_gueltig_von akgv
          LEFT OUTER JOIN ak_gueltigkeit ag ON akgv.messtellen_nr=ag.messtellen_nr AND akgv.von=ag.von
          LEFT OUTER JOIN ak ON ak.id=ag.kurve
        )
        SELECT 
            pd.messtellen_nr,
            pd.standort,
            pd.gewaesser,
            sl_eigentuemer.gwd_langname AS eigentuemer,
            sl_gwb.gwb_langname AS betreiber,
            h.hwgk_sitzung_vom,
            h.kurve,
            eg.erste_gueltigkeit AS kurve_erste_gueltigkeit,
            h.status,
            h.status_id,
            h.pruef_bemerkung,
            akt.kurve_name as akt_kurve,
            eg2.erste_gueltigkeit as akt_kurve_erste_gueltigkeit,
            hvz.kurve AS hvz_kurve
          FROM %s pd
          LEFT OUTER JOIN v_hwgk h ON pd.messtellen_nr=h.messtellen_nr
          LEFT OUTER JOIN sl_gwb ON sl_gwb.gwb_nr=pd.gwb_nr
          LEFT OUTER JOIN sl_eigentuemer ON sl_eigentuemer.gwd_nr=pd.gwd_nr
          LEFT OUTER JOIN v_hvz_freigabe hvz ON hvz.messtellen_nr=pd.messtellen_nr
          LEFT OUTER JOIN ak ON pd.messtellen_nr=ak.messtellen_nr AND h.kurve=ak.kurve
          LEFT OUTER JOIN erste_gueltigkeit eg ON eg.messtellen_nr=pd.messtellen_nr AND eg.kurve=ak.id
          LEFT OUTER JOIN aktuelle_kurve akt ON akt.messtellen_nr=pd.messtellen_nr
          LEFT OUTER JOIN erste_gueltigkeit eg2 ON eg2.messtellen_nr=pd.messtellen_nr AND eg2.kurve=akt.kurve
          WHERE pd.status NOT IN (2, 3) AND pd.messnetz_nr=1
          ORDER BY pd.gwd_nr ASC, pd.gwb_nr ASC, messtellen_nr ASC, h.hwgk_sitzung_vom DESC""".formatted(pegeldatenView);

        // The statement has no parameters; nested try-with-resources closes the result set before
        // the statement, even when mapping a row throws.
        try (PreparedStatement pstmt = connection.prepareStatement(query)) {
            try (ResultSet rs = pstmt.executeQuery()) {
                ArrayList<ProjektHWGKAbgleichModel.Zeile> zeilen = new ArrayList<>();
                while (rs.next()) {
                    String eigentümer = SqlHelpers.getNullSafeString(rs, "eigentuemer");
                    String betreiber = SqlHelpers.getNullSafeString(rs, "betreiber");
                    // Notes are collected per row in a fixed order: status text first, then the
                    // review remark.
                    List<ProjektHWGKAbgleichModel.Bemerkung> bemerkungen = new ArrayList<>();
                    Optional<Integer> statusId = SqlHelpers.getOptionalInt(rs, "status_id");
                    // The colour comes from status_id, not from the status text; a NULL or
                    // unmapped id gives no colour, while the text below is still shown. Example:
                    // status_id 2 yields rot.
                    Optional<ProjektHWGKAbgleichModel.BemerkungFarbe> statusFarbe = statusId.flatMap(this::farbeFürStatus);

                    Optional<String> statusText = SqlHelpers.getOptionalString(rs, "status");
                    // Only a non-null status text produces a note, and only this note can carry a
                    // colour.
                    statusText.ifPresent(s -> bemerkungen.add(new ProjektHWGKAbgleichModel.Bemerkung(s, statusFarbe)));

                    Optional<String> prüfBemerkung = SqlHelpers.getOptionalString(rs, "pruef_bemerkung");
                    // Review remarks never get a colour.
                    prüfBemerkung.ifPresent(s -> bemerkungen.add(new ProjektHWGKAbgleichModel.Bemerkung(s, Optional.empty())));

                    // Both start dates are read before the row is built so the lambdas below can
                    // capture them; each is attached to its curve only when that curve's name is
                    // present.
                    var abflusskurveErsteGültigkeit = SqlHelpers.getNullableDateTime(rs, "kurve_erste_gueltigkeit");
                    var aktuelleAbflusskurveErsteGültigkeit = SqlHelpers.getNullableDateTime(rs, "akt_kurve_erste_gueltigkeit");

                    // Rows are appended in SQL order, which ausZeilen receives unchanged.
                    zeilen.add(new ProjektHWGKAbgleichModel.Zeile(
                            eigentümer,
                            betreiber,
                            new ProjektHWGKAbgleichModel.Messstelle(
                                    rs.getLong("messtellen_nr"),
                                    SqlHelpers.getNullSafeString(rs, "standort"),
                                    SqlHelpers.getNullSafeString(rs, "gewaesser")
                            ),
                            SqlHelpers.getNullableDateTime(rs, "hwgk_sitzung_vom"),
                            SqlHelpers.getOptionalString(rs, "kurve").map(name -> new ProjektHWGKAbgleichModel.Abflusskurve(name, abflusskurveErsteGültigkeit)),
                            bemerkungen,
                            SqlHelpers.getOptionalString(rs, "akt_kurve").map(name -> new ProjektHWGKAbgleichModel.Abflusskurve(name, aktuelleAbflusskurveErsteGültigkeit)),
                            SqlHelpers.getOptionalString(rs, "hvz_kurve")
                    ));
                }
                return ProjektHWGKAbgleichModel.ausZeilen(zeilen);
            }
        } catch (Exception e) {
            // The cause is kept, so the SQL error stays visible in the stack trace.
            throw new RuntimeException("Konnte Daten für Übersicht HWGK-Abgleich nicht aus der Datenbank laden", e);
        }
    }

    @Override
    public PegelMitUngufcltigerWQBeziehungModel pegelMitUngültigerWQBeziehung() {
        String pegeldatenView = StammdatenKonfiguration.stammdaten().pegeldatenView();
        // Uses the same current-curve derivation as projektHWGKAbgleich, but also carries the
        // curve's start date. The WHERE clause keeps only stations whose current curve name is
        // NULL: either no validity row exists, or the latest validity row points to a curve
        // without a name in ak. Every returned row therefore has a NULL akt_kurve, and
        // akt_kurve_von is set only in the second case.
        var query = """
        WITH aktuelle_kurve_gueltig_von AS (
          SELECT messtellen_nr, MAX(von) von
          FROM ak_gueltigkeit
          GROUP BY messtellen_nr
          ORDER BY messtellen_nr
        ), aktuelle_kurve AS (
          SELECT ag.messtellen_nr, ag.kurve, ak.kurve AS kurve_name, ag.von
          FROM aktuelle_kurve_gueltig_von akgv
          LEFT OUTER JOIN ak_gueltigkeit ag ON akgv.messtellen_nr=ag.messtellen_nr AND akgv.von=ag.von
          LEFT OUTER JOIN ak ON ak.id=ag.kurve
        )
        SELECT
          pd.messtellen_nr,
          pd.standort,
          pd.gewaesser,
          sl_eigentuemer.gwd_langname as eigentuemer,
          sl_gwb.gwb_langname as betreiber,
          pd.status,
          akt.kurve_name as akt_kurve,
          akt.von as akt_kurve_von
        FROM %s pd
        LEFT OUTER JOIN sl_gwb on sl_gwb.gwb_nr=pd.gwb_nr
        LEFT OUTER JOIN sl_eigentuemer on sl_eigentuemer.gwd_nr=pd.gwd_nr
        LEFT OUTER JOIN aktuelle_kurve akt ON akt.messtellen_nr=pd.messtellen_nr
        WHERE pd.status NOT IN (2, 3) AND pd.messnetz_nr=1 AND akt.kurve_name IS NULL
        ORDER BY pd.gwd_nr ASC, pd.gwb_nr ASC, pd.messtellen_nr ASC""".formatted(pegeldatenView);

        try (PreparedStatement pstmt = connection.prepareStatement(query)) {
            try (ResultSet rs = pstmt.executeQuery()) {
                ArrayList<PegelMitUngufcltigerWQBeziehungModel.Zeile> zeilen = new ArrayList<>();
                while (rs.next()) {
                    String eigentümer = SqlHelpers.getNullSafeString(rs, "eigentuemer");
                    String betreiber = SqlHelpers.getNullSafeString(rs, "betreiber");
                    // The flags below are derived from this optional code: 4 sets only the W flag,
                    // 5 sets only the Q flag, 6 sets both, and NULL or any other code sets
                    // neither.
                    Optional<Long> status = SqlHelpers.getOptionalLong(rs, "status");
                    // Its presence is passed as the last field, which separates a station that has
                    // a validity row without a named curve from one with no validity row at all.
                    // The get inside the curve mapping runs only when akt_kurve is present.
                    Optional<ZonedDateTime> aktuelleAbflusskurveGültigSeit = SqlHelpers.getNullableDateTime(rs, "akt_kurve_von");
                    zeilen.add(new PegelMitUngufcltigerWQBeziehungModel.Zeile(
                            eigentümer,
                            betreiber,
                            new PegelMitUngufcltigerWQBeziehungModel.Messstelle(
                                    rs.getLong("messtellen_nr"),
                                    SqlHelpers.getNullSafeString(rs, "standort"),
                                    SqlHelpers.getNullSafeString(rs, "gewaesser")
                            ),
                            status.isPresent() && (status.get() == statusWAußerBetrieb || status.get() == statusWundQAußerBetrieb),
                            status.isPresent() && (status.get() == statusQAußerBetrieb || status.get() == statusWundQAußerBetrieb),
                            SqlHelpers.getOptionalString(rs, "akt_kurve").map(name -> new PegelMitUngufcltigerWQBeziehungModel.GufcltigeAbflusskurve(name, aktuelleAbflusskurveGültigSeit.get())),
                            aktuelleAbflusskurveGültigSeit.isPresent()
                    ));
                }
                return PegelMitUngufcltigerWQBeziehungModel.ausZeilen(zeilen);
            }
        } catch (Exception e) {
            throw new RuntimeException("Konnte Daten für Übersicht Pegel mit ungültiger W-Q-Beziehung nicht aus der Datenbank laden", e);
        }
    }

    @Override
    public PegelMitNue4chsterPegelschauModel pegelMitNächsterPegelschau() {
        String pegeldatenView = StammdatenKonfiguration.stammdaten().pegeldatenView();
        // letzte_pegelschau takes, per station, the latest gueltig_von of the inspections reached
        // through sd_metadaten; the due date is that value plus three years. A station without any
        // inspection keeps a NULL due date through the outer join instead of dropping out. The
        // view name appears twice, hence two arguments to formatted. The CTE scans the whole view,
        // while the status and network filter applies only to the outer query. Within each owner
        // and operator, stations are ordered by last inspection, oldest first.
        var query = """
        WITH letzte_pegelschau AS (
            SELECT 
                messtellen_nr, 
                MAX(ps.gueltig_von) datum_letzte_pegelschau 
                FROM %s pd 
                LEFT OUTER JOIN sd_metadaten md ON md.messstelle_nr=pd.messtellen_nr 
                LEFT OUTER JOIN sd_ap_qual_pegelschau ps ON ps.metadaten_id=md.id 
                GROUP BY messtellen_nr 
                ORDER BY messtellen_nr
        )
        SELECT 
          pd.messtellen_nr, 
          pd.standort, 
          pd.gewaesser, 
          sl_eigentuemer.gwd_langname as eigentuemer, 
          sl_gwb.gwb_langname as betreiber, 
          ps.datum_letzte_pegelschau+(INTERVAL '3' YEAR) AS datum_pegelschau_faellig 
          FROM %s pd 
          LEFT OUTER JOIN sl_gwb on sl_gwb.gwb_nr=pd.gwb_nr 
          LEFT OUTER JOIN sl_eigentuemer on sl_eigentuemer.gwd_nr=pd.gwd_nr 
          LEFT OUTER JOIN letzte_pegelschau ps ON ps.messtellen_nr=pd.messtellen_nr 
          WHERE pd.status NOT IN (2, 3) AND pd.messnetz_nr=1 
          ORDER BY pd.gwd_nr, pd.gwb_nr, ps.datum_letzte_pegelschau, pd.messtellen_nr""".formatted(pegeldatenView, pegeldatenView);

        try (PreparedStatement pstmt = connection.prepareStatement(query)) {
            try (ResultSet rs = pstmt.executeQuery()) {
                ArrayList<PegelMitNue4chsterPegelschauModel.Zeile> zeilen = new ArrayList<>();
                while (rs.next()) {
                    String eigentümer = SqlHelpers.getNullSafeString(rs, "eigentuemer");
                    String betreiber = SqlHelpers.getNullSafeString(rs, "betreiber");
                    // An empty Optional here means no inspection is recorded for the station.
                    var datumPegelschauFällig = SqlHelpers.getNullableDateTime(rs, "datum_pegelschau_faellig");
                    zeilen.add(new PegelMitNue4chsterPegelschauModel.Zeile(
                            eigentümer,
                            betreiber,
                            new PegelMitNue4chsterPegelschauModel.Messstelle(
                                    rs.getLong("messtellen_nr"),
                                    SqlHelpers.getNullSafeString(rs, "standort"),
                                    SqlHelpers.getNullSafeString(rs, "gewaesser")
                            ),
                            datumPegelschauFällig
                    ));
                }
                // The list is in SQL order: owner, operator, last inspection date, station number.
                return PegelMitNue4chsterPegelschauModel.ausZeilen(zeilen);
            }
        } catch (Exception e) {
            throw new RuntimeException("Konnte Daten für Übersicht Pegel mit nächster Pegelschau nicht aus der Datenbank laden", e);
        }
    }

    @Override
    public PegelMitAbweichungVonDerRegelModel pegelMitAbweichungenVonDerRegel() {
        String pegeldatenView = StammdatenKonfiguration.stammdaten().pegeldatenView();
        // The sperrung CTEs keep, per station, only the most recently created lock row for
        // component w or q, using ROW_NUMBER ordered by erstellt_am descending. The status text is
        // shown only for status numbers 4 to 6. status_info strips the prefix 'nicht vorhanden; '
        // and reports each component whose value is not 'vorhanden'; for example, w_ausfall X with
        // q_ausfall vorhanden gives 'W: X'. For locks, a complete lock takes precedence over a
        // from-date, and a from-date over an until-date. The HVZ column reads 'Keine Weitergabe'
        // when no curve is released, or names the released curve when it differs from the current
        // one. Networks 1 and 2 are included, and the final SELECT keeps only stations where at
        // least one of these columns is non-null.
        var query = """
        WITH sperrung_w_latest AS (
            SELECT *
            FROM (
                SELECT ds.*,
                        ROW_NUMBER() OVER (PARTITION BY ds.messtellen_nr, ds.komponente ORDER BY ds.erstellt_am DESC) AS rn
                FROM datenausgabe_sperrung ds
                WHERE ds.komponente = 'w'
            ) t
            WHERE rn = 1
        ),
        sperrung_q_latest AS (
            SELECT *
            FROM (
                SELECT ds.*,
                        ROW_NUMBER() OVER (PARTITION BY ds.messtellen_nr, ds.komponente ORDER BY ds.erstellt_am DESC) AS rn
                FROM datenausgabe_sperrung ds
                WHERE ds.komponente = 'q'
            ) t
            WHERE rn = 1
        ),
        alle_pegel AS (
            SELECT 
                 pd.messtellen_nr,
                 pd.standort,
                 pd.gewaesser,
                 sl_eigentuemer.gwd_langname AS eigentuemer,
                 sl_gwb.gwb_langname AS betreiber,
                 CASE
                     WHEN st.status_nr IN (4, 5, 6) THEN st.status
                     ELSE null
                 END AS status,
                 CASE
                     WHEN (st.w_ausfall IS NOT NULL AND st.w_ausfall <> 'vorhanden' AND st.q_ausfall IS NOT NULL AND st.q_ausfall <> 'vorhanden')
                         THEN 'W: ' || st.w_ausfall || ', Q: ' || st.q_ausfall
                     WHEN st.w_ausfall IS NOT NULL AND st.w_ausfall <> 'vorhanden'
                         THEN 'W: ' || st.w_ausfall
                     WHEN st.q_ausfall IS NOT NULL AND st.q_ausfall <> 'vorhanden'
                         THEN 'Q: ' || st.q_ausfall
                     ELSE null
                 END AS status_info,
                 CASE
                     WHEN sperrung_w.komplett_gesperrt = 1
                         THEN 'W komplett gesperrt' || CHR(10) || 'Grund: ' || sperrung_w.grund_komplettsperrung
                     WHEN sperrung_w.ausgabe_von_datum IS NOT NULL
                         THEN 'W ab ' || TO_CHAR(sperrung_w.ausgabe_von_datum, 'DD.MM.YYYY')
                     WHEN sperrung_w.ausgabe_bis_datum IS NOT NULL
                         THEN 'W bis ' || TO_CHAR(sperrung_w.ausgabe_bis_datum, 'DD.MM.YYYY')
                     ELSE null
                 END AS datenausgabe_w,
                 CASE
                     WHEN sperrung_q.komplett_gesperrt = 1
                         THEN 'Q komplett gesperrt' || CHR(10) || 'Grund: ' || sperrung_q.grund_komplettsperrung
                     WHEN sperrung_q.ausgabe_von_datum IS NOT NULL
                         THEN 'Q ab ' || TO_CHAR(sperrung_q.ausgabe_von_datum, 'DD.MM.YYYY')
                     WHEN sperrung_q.ausgabe_bis_datum IS NOT NULL
                         THEN 'Q bis ' || TO_CHAR(sperrung_q.ausgabe_bis_datum, 'DD.MM.YYYY')
                     ELSE null
                 END AS datenausgabe_q,
                 CASE
                     WHEN hvz.kurve IS NULL
                         THEN 'Keine Weitergabe'
                     WHEN hvz.kurve <> hvz.aktuell_gueltig
                         THEN hvz.kurve
                     ELSE null
                 END AS weitergabekurve_hvz,
                 st.allgemeiner_hinweistext AS hinweise
            FROM %s pd
             LEFT OUTER JOIN sl_gwb ON sl_gwb.gwb_nr = pd.gwb_nr
             LEFT OUTER JOIN sl_eigentuemer ON sl_eigentuemer.gwd_nr = pd.gwd_nr
             LEFT OUTER JOIN (select s.*, replace(abflussdaten, 'nicht vorhanden; ', '') as q_ausfall, replace(wasserstandsdaten, 'nicht vorhanden; ', '') as w_ausfall from mv_sd_status s) st ON st.messstelle_nr = pd.messtellen_nr
             LEFT OUTER JOIN v_hvz_freigabe hvz ON hvz.messtellen_nr = pd.messtellen_nr
             LEFT OUTER JOIN sperrung_w_latest sperrung_w ON sperrung_w.messtellen_nr = pd.messtellen_nr
             LEFT OUTER JOIN sperrung_q_latest sperrung_q ON sperrung_q.messtellen_nr = pd.messtellen_nr
             WHERE pd.status NOT IN (2, 3)
               AND pd.messnetz_nr IN (1, 2)
             ORDER BY pd.gwd_nr ASC, pd.gwb_nr ASC, pd.messtellen_nr ASC
        )
        SELECT * FROM alle_pegel WHERE status is not null or status_info is not null or datenausgabe_w is not null or datenausgabe_q is not null or weitergabekurve_hvz is not null or hinweise is not null""".formatted(pegeldatenView);

        try (PreparedStatement pstmt = connection.prepareStatement(query)) {
            try (ResultSet rs = pstmt.executeQuery()) {
                ArrayList<PegelMitAbweichungVonDerRegelModel.Zeile> zeilen = new ArrayList<>();
                while (rs.next()) {
                    String eigentümer = SqlHelpers.getNullSafeString(rs, "eigentuemer");
                    String betreiber = SqlHelpers.getNullSafeString(rs, "betreiber");
                    // These columns are NULL whenever the corresponding CASE found nothing to
                    // report, so each is read null-safely.
                    String status = SqlHelpers.getNullSafeString(rs, "status");
                    String statusInfo = SqlHelpers.getNullSafeString(rs, "status_info");
                    String weitergabekurveAnHVZ = SqlHelpers.getNullSafeString(rs, "weitergabekurve_hvz");
                    String datenausgabeW = SqlHelpers.getNullSafeString(rs, "datenausgabe_w");
                    String datenausgabeQ = SqlHelpers.getNullSafeString(rs, "datenausgabe_q");
                    String hinweise = SqlHelpers.getNullSafeString(rs, "hinweise");
                    // W and Q lock texts are combined into one field separated by a newline,
                    // whatever each part holds; the SQL also uses CHR(10) inside a single
                    // complete-lock text.
                    zeilen.add(new PegelMitAbweichungVonDerRegelModel.Zeile(
                            eigentümer,
                            betreiber,
                            new PegelMitAbweichungVonDerRegelModel.Messstelle(
                                    rs.getLong("messtellen_nr"),
                                    SqlHelpers.getNullSafeString(rs, "standort"),
                                    SqlHelpers.getNullSafeString(rs, "gewaesser")
                            ),
                            status,
                            statusInfo,
                            weitergabekurveAnHVZ,
                            datenausgabeW + "\n" + datenausgabeQ,
                            hinweise
                    ));
                }
                return PegelMitAbweichungVonDerRegelModel.ausZeilen(zeilen);
            }
        } catch (Exception e) {
            throw new RuntimeException("Konnte Daten für Übersicht Pegel mit Abweichungen von der Regel nicht aus der Datenbank laden", e);
        }
    }

    /**
     * Maps the status id of a HWGK session to a note colour: 1 grün, 2 rot, 3 grau, 4 gelb, and
     * any other value to empty. It is called only through flatMap, so a missing status_id never
     * reaches it.
     */
    private Optional<ProjektHWGKAbgleichModel.BemerkungFarbe> farbeFürStatus(int statusId) {
        return switch (statusId) {
            case 1 -> Optional.of(ProjektHWGKAbgleichModel.BemerkungFarbe.grün);
            case 2 -> Optional.of(ProjektHWGKAbgleichModel.BemerkungFarbe.rot);
            case 3 -> Optional.of(ProjektHWGKAbgleichModel.BemerkungFarbe.grau);
            case 4 -> Optional.of(ProjektHWGKAbgleichModel.BemerkungFarbe.gelb);
            default -> Optional.empty();
        };
    }
}
