/*
 * Assembles the data of one yearbook page for a gauging station and hands it to the view layer.
 * The constructor passes the configuration and repository to DatenFufcrJahrbuchseite once and
 * copies each result into a final field, so the getters do no further loading. The extreme-value
 * methods combine the stored Extremwerte with a year range that depends on the configuration and
 * an environment profile. They pad or cut the result to a fixed number of table rows. On discharge
 * pages they also add the rate per catchment area from Hauptwerte and the matching water level.
 */
package luwa.marlin.ship_library.model;

import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.Optional;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import luwa.marlin.configuration.Environment;
import luwa.marlin.ship_library.model.units.Units;
import luwa.marlin.ship_library.model.value.Scheitelwert;
import luwa.marlin.ship_library.model.value.Tagesmittelwert;
import luwa.marlin.ship_library.model.value.TimestampedValue;
import luwa.marlin.ship_library.model.year.Ausfalljahre;
import luwa.marlin.ship_library.model.year.CalendarYearsRange;
import luwa.marlin.ship_library.model.year.Day;
import luwa.marlin.ship_library.model.year.Year;
import luwa.marlin.ship_library.model.year.YearsRange;
import luwa.marlin.ship_library.repository.DatenRepository;
import luwa.marlin.ship_library.view.ExtremwerteRenderModel;
import luwa.marlin.time.TimeZone;

import org.joda.time.DateTime;

import tech.units.indriya.quantity.Quantities;

public class Jahrbuchseite {
    private final Messstelle messstelle;
    private final DateTime anfangDerAufzeichnungen;
    private final Tageswerte tageswerte;
    private final Hauptwerte hauptwerte;
    private final Extremwerte extremwerte;
    private final Dauertabelle dauertabelle;
    private final Ausfalljahre ausfalljahre;
    private final String allgemeineBemerkung;
    private final List<BemerkungstextDGJMessstellenSpezifisch> messstellenSpezifischeBemerkungen;
    private final Pegelnullpunktwechsel pegelnullpunktwechsel;
    private final Optional<Tagesmittelwerte> tagesmittelwerteW;
    private final boolean abflussspendeBerechnen;
    private final Optional<Tageshuf6chstwerte> tageshöchstwerteW;
    private final Optional<Scheitelwerte> scheitelwerteW;
    private final Optional<Benutzer> benutzer;
    private final JahrbuchseitenConfiguration configuration;

    /**
     * Loads everything eagerly: any exception from DatenFufcrJahrbuchseite propagates out of the
     * constructor, so no half-filled page object is returned. The configuration is kept because
     * later calls read the year range and the Q/W choice from it.
     */
    public Jahrbuchseite(JahrbuchseitenConfiguration config, DatenRepository datenRepository) throws Exception {
        this.configuration = config;
        DatenFufcrJahrbuchseite daten = new DatenFufcrJahrbuchseite(config, datenRepository);
        this.anfangDerAufzeichnungen = daten.anfangDerAufzeichnungen();
        this.messstelle = daten.messstelle();
        this.ausfalljahre = daten.ausfalljahre();
        this.benutzer = daten.benutzer();
        this.scheitelwerteW = daten.scheitelwerteW();
        this.tagesmittelwerteW = daten.tagesmittelwerteW();
        this.tageshöchstwerteW = daten.tageshöchstwerteW();
        this.abflussspendeBerechnen = daten.abflussspendeSollBerechnetWerden();
        this.pegelnullpunktwechsel = daten.pegelnullpunktwechsel();
        this.tageswerte = daten.tageswerte();
        this.hauptwerte = daten.hauptwerte();
        this.extremwerte = daten.extremwerte();
        this.dauertabelle = daten.dauertabelle();
        this.allgemeineBemerkung = daten.allgemeineBemerkung();
        this.messstellenSpezifischeBemerkungen = daten.messstellenSpezifischeBemerkungen();
    }

    public JahrbuchseitenConfiguration configuration() {
        return this.configuration;
    }

    /**
     * Peak values in the extreme-value period, turned into exactly Extremwert.topN rows and
     * flagged as high water.
     */
    public Stream<Optional<Extremwert>> extremwerteH() {
        List<Scheitelwert> werte = extremwerte().extremwerteH(extremwerteZeitraum());
        return asStreamOfExtremwerte(werte, ExtremwerteRenderModel.HochOderNiedrigwasser.Hochwasser);
    }

    /**
     * Emits exactly Extremwert.topN elements, one per row index, and turns indices beyond the list
     * size into Optional.empty; 3 values with a topN of 5 yield 3 filled rows and 2 empty ones. On
     * Q pages each row also carries the rate from hauptwerte.calculateRate, using the catchment
     * area in km² and converted to litres per second per square kilometre, plus the water level
     * that Extremwerte reports for the same timestamp. On W pages a row carries the value alone.
     */
    private Stream<Optional<Extremwert>> asStreamOfExtremwerte(List<? extends TimestampedValue> werte, ExtremwerteRenderModel.HochOderNiedrigwasser hochOderNiedrigwasser) {
        return IntStream.range(0, Extremwert.topN).mapToObj(n -> {
            if (n >= werte.size()) {
                return Optional.empty();
            }
            switch (configuration().abflussOderWasserstand()) {
                case Q -> {
                    TimestampedValue wert = werte.get(n);
                    var zeitpunkt = wert.timestamp();
                    return Optional.of(
                            new Extremwert(
                                    wert,
                                    this.hauptwerte
                                            .calculateRate(wert, messstelle.flächeEinzugsgebietInQuadratkilometer())
                                            .map(TimestampedValue::wert)
                                            .map(result -> Quantities.getQuantity(result, Units.LITRE_PER_SECOND_PER_SQUARE_KILOMETRE)),
                                    extremwerte.extremWasserstandInSpalte(zeitpunkt, hochOderNiedrigwasser)));
                }
                case W -> {
                    return Optional.of(new Extremwert(werte.get(n)));
                }
            }
            // Reached only when the configured value matches neither Q nor W, because both cases
            // return.
            throw new IllegalStateException("Unexpected value: " + configuration().abflussOderWasserstand());
        });
    }

    /**
     * Low-water rows come from the daily means selected by extremwerteNachRichtlinie rather than
     * from peaks, and are padded the same way.
     */
    public Stream<Optional<Extremwert>> extremwerteN() {
        List<Tagesmittelwert> werte = extremwerte().extremwerteNachRichtlinie(extremwerteZeitraum());
        return asStreamOfExtremwerte(werte, ExtremwerteRenderModel.HochOderNiedrigwasser.Niedrigwasser);
    }

    /**
     * The end is always the configured end year. The start is 1800 under the tlubn profile and the
     * configured start year otherwise. Example: a configuration of 1990 to 2020 gives 1990–2020
     * under lubw and 1800–2020 under tlubn.
     */
    private YearsRange<? extends Year> extremwerteZeitraum() {
        int anfangsJahr = größteZeitspanneFürExtremwerte() ? 1800 : configuration().anfangsjahrZeitreihe();
        int endJahr = configuration().endjahrZeitreihe();
        return new CalendarYearsRange(anfangsJahr, endJahr);
    }

    private boolean größteZeitspanneFürExtremwerte() {
        return "tlubn".equals(appProfile());
    }

    /**
     * Read from the environment on every call rather than cached, and lubw is used when
     * MARLIN_PROFILE is unset.
     */
    private static String appProfile() {
        return Environment.fromSystem().valueOf("MARLIN_PROFILE", "lubw");
    }

    public DateTime anfangDerAufzeichnungen() {
        return this.anfangDerAufzeichnungen;
    }

    public Dauertabelle dauertabelle() {
        return this.dauertabelle;
    }

    public Ausfalljahre outageYears() {
        return ausfalljahre;
    }

    /**
     * Returns the same object as pegelnullpunktwechsel().
     */
    public Pegelnullpunktwechsel zeroPointChanges() {
        return pegelnullpunktwechsel;
    }

    public String allgemeineBemerkung() {
        return allgemeineBemerkung;
    }

    /**
     * A remark is kept when its validity interval overlaps the configured years with both bounds
     * inclusive, in the MEZ zone. The range runs from 1 January 00:00 of the start year to the
     * last nanosecond of 31 December of the end year. Example: for 2018–2020, a remark ending in
     * 2017 is dropped. A remark whose bis is exactly 1 January 2018 00:00 is kept, because it is
     * not before the lower bound. The loaded order is preserved.
     */
    public List<String> messstellenSpezifischeBemerkungen() {
        ZoneId zone = TimeZone.timeZoneMEZ;
        var filterVon = ZonedDateTime.of(configuration().anfangsjahrZeitreihe(), 1, 1, 0, 0, 0, 0, zone);
        var filterBis = ZonedDateTime.of(configuration().endjahrZeitreihe(), 12, 31, 23, 59, 59, 999999999, zone);

        // das erste akzeptierte Datum muss vor dem letzten liegen UND das letzte muss nachdem ersten sein
        return messstellenSpezifischeBemerkungen.stream()
                .filter(b -> !b.bis().isBefore(filterVon) && !b.von().isAfter(filterBis))
                .map(BemerkungstextDGJMessstellenSpezifisch::text)
                .toList();
    }

    public boolean nachRichtlinie() {
        return configuration().modus().equals(JahrbuchModus.nachRichtlinie);
    }

    public Optional<Tagesmittelwerte> tagesmittelwerteW() {
        return this.tagesmittelwerteW;
    }

    public Optional<Tageshuf6chstwerte> tageshöchstwerteW() {
        return this.tageshöchstwerteW;
    }

    public boolean abflussspendeBerechnen() {
        return this.abflussspendeBerechnen;
    }

    public Tageswerte tageswerte() {
        return this.tageswerte;
    }

    public Pegelnullpunktwechsel pegelnullpunktwechsel() {
        return this.pegelnullpunktwechsel;
    }

    public Optional<Benutzer> benutzer() {
        return this.benutzer;
    }

    public Messstelle messstelle() {
        return messstelle;
    }

    public Hauptwerte hauptwerte() {
        return hauptwerte;
    }

    public Extremwerte extremwerte() {
        return extremwerte;
    }

    /**
     * Empty when no peak series was loaded, and also when the series has no peak for the Day built
     * from the given instant.
     */
    public Optional<Scheitelwert> scheitelAt(DateTime day) {
        return scheitelwerteW.flatMap(scheitelW -> scheitelW.ofDay(new Day(day)));
    }
}
