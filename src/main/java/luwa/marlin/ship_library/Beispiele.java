/*
 * Holds a fixed list of sample requests, each a Beispiel with a label and a relative URL,
 * collected into one Beispielseite under a title. The list is built once at class load through
 * List.of, so it cannot be changed afterwards. Seite is public and static so that the page showing
 * the examples can read it directly. The samples that take a station use 3301, and those that take
 * a year range mostly use 2016 to 2020 with 2020 as the single year.
 */
package luwa.marlin.ship_library;

import java.util.List;

import luwa.marlin.web.beispielseite.Beispielseite;
import luwa.marlin.web.beispielseite.Beispielseite.Beispiel;

/**
 * Beispielanfragen der ship_library für die Einstiegsseite, je eine pro Route
 * (Messstelle 3301 der Beispieldatenbank, Abflussjahr 2020).
 */
public final class Beispiele {

    /**
     * Each URL carries the mandatory parameters its handler lists. For example, /duration_curve
     * has station, parameter, start_year, end_year and color, exactly
     * DauerlinieHandler.mandatoryParams. When a handler's mandatory parameters change, its sample
     * here needs the same change. In /datenpruefung, type=w is passed to
     * DatenprufcfungTyp.fromKey, where an unknown key ends in IllegalArgumentException. The
     * /hw_evaluation sample passes start_year and end_year explicitly, although that handler would
     * otherwise derive them from start and end.
     */
    public static final Beispielseite Seite = new Beispielseite("ship_library – Beispielanfragen", List.of(
            new Beispiel("Einstiegsseite", "/"),
            new Beispiel("Liste (Tagesmittel)", "/export_list?stations=3301&start=2020-01-01&end=2020-01-31&parameter=w&product=dayMean&user_id=1"),
            new Beispiel("Pegelnotizen", "/notes?station=3301&start=2020-01-01&end=2020-12-31&user_id=1"),
            new Beispiel("Jahrbuchseite (PDF)", "/year_book_page?station=3301&parameter=w&start_year=2016&end_year=2020&year=2020&user_id=1"),
            new Beispiel("Jahrestabelle (HTML)", "/year_list?station=3301&year=2020&parameter=w&user_id=1"),
            new Beispiel("Monatstabelle Stundenwerte (HTML)", "/month_list_hourly?station=3301&year=2020&month=3&parameter=w&user_id=1"),
            new Beispiel("Monatsgrafik (PDF)", "/month_chart?station=3301&year=2020&month=3&parameter=w&color=0000ff&resolution=1h"),
            new Beispiel("Jahresgrafik (PDF)", "/year_chart?station=3301&year=2020&parameter=w&color=0000ff&resolution=1d"),
            new Beispiel("Zeitgrafik (PDF)", "/time_chart?station=3301&start=2020-01-01&end=2020-03-31&parameter=w&color=0000ff"),
            new Beispiel("Dauerlinie (PDF)", "/duration_curve?station=3301&parameter=w&start_year=2016&end_year=2020&color=0000ff"),
            new Beispiel("Dauertabelle", "/duration_table?station=3301&parameter=w&start_year=2016&end_year=2020&user_id=1"),
            new Beispiel("Werte der aktuellen Abflusskurve", "/current_curve_values?station=3301&user_id=1"),
            new Beispiel("Werte einer Abflusskurve", "/curve_values?curve_id=1&user_id=1"),
            new Beispiel("Abflusskurventafel der aktuellen Abflusskurve (PDF)", "/current_curve_table?station=3301&user_id=1"),
            new Beispiel("Abflusskurventafel (PDF)", "/curve_table?curve_id=1&user_id=1"),
            new Beispiel("Grafik der aktuellen Abflusskurve (PDF)", "/current_curve_chart?station=3301"),
            new Beispiel("Abflusskurvengrafik (PDF)", "/curve_chart?curve_id=1"),
            new Beispiel("Abflussmessungen", "/measurements?station=3301&user_id=1"),
            new Beispiel("MQ und MNQ", "/mnq?stations=3301&start=2016-01-01&end=2020-12-31"),
            new Beispiel("Hochwasser-Jährlichkeiten", "/hw_evaluation?stations=3301&start=2020-01-01&end=2020-12-31&start_year=2016&end_year=2020"),
            new Beispiel("Datenbestandsstatistik (HTML)", "/data_statistics?station=3301&parameter=w"),
            new Beispiel("Kurvengültigkeiten", "/validities?station=3301&user_id=1"),
            new Beispiel("Bemerkungstexte", "/comments?station=3301&start=2020-01-01&end=2020-12-31&parameter=w"),
            new Beispiel("Datenprüfungen", "/datenpruefung?station=3301&start=2020-01-01&end=2020-12-31&type=w"),
            new Beispiel("Steckbrief (PDF)", "/steckbrief?station=3301&type=pegel&auth_token=beispiel"),
            new Beispiel("Statistik der Abflussmessungen", "/abflussmessungen_statistik?stations=3301&start_year=2016&end_year=2020"),
            new Beispiel("Übersicht (HTML)", "/uebersicht?typ=hwgkAbgleich"),
            new Beispiel("Health-Check (JSON)", "/health"),
            new Beispiel("Hauptwerte (JSON)", "/hauptwerte?station=3301&parameter=w&start_year=2016&end_year=2020")
    ));

    /**
     * Private constructor: the class only holds the constant and is never instantiated.
     */
    private Beispiele() {
    }
}
