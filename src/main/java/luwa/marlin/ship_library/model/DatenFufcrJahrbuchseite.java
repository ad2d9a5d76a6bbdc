/*
 * Gathers, inside the constructor, every data set one yearbook page needs. It picks the
 * repository, wrapping it in DatenRepositoryMitVerkettung when the configuration selects Q, and
 * reads the start of records. load() then fetches the station, the user, the outage years and the
 * Pegelnullpunkt list, loads daily series over several derived intervals, and builds Tageswerte,
 * Hauptwerte, Extremwerte and Dauertabelle from them. Private helpers derive each interval from
 * the configured year, the series' first and last year and the record start. Fields are filled
 * once during construction, and the public methods only return them.
 */
package luwa.marlin.ship_library.model;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;

import luwa.marlin.ship_library.model.value.NHNTransformationOfTimestampedValues;
import luwa.marlin.ship_library.model.value.Tagesmittelwert;
import luwa.marlin.ship_library.model.value.TimestampedValue;
import luwa.marlin.ship_library.model.year.Abflussjahr;
import luwa.marlin.ship_library.model.year.Ausfalljahre;
import luwa.marlin.ship_library.model.year.ErweitertesJahr;
import luwa.marlin.ship_library.model.year.Kalenderjahr;
import luwa.marlin.ship_library.repository.DatenRepository;
import luwa.marlin.ship_library.repository.DatenRepositoryMitVerkettung;
import luwa.marlin.wasserstand.Pegelnullpunkt;

import org.joda.time.DateTime;
import org.joda.time.Interval;
import org.joda.time.ReadableInstant;

/** Daten, die auf einer Jahrbuchseite dargestellt werden. */
public class DatenFufcrJahrbuchseite {

    /**
     * Comparator built from the reference height and the Q/W choice; it is passed to each non-W
     * daily-mean load in this class.
     */
    private final Comparator<Tagesmittelwert> vergleichVonTagesmittelwerten;
    /**
     * The non-final fields below are all assigned by load(), so they are only meaningful after the
     * constructor has returned normally.
     */
    private Messstelle messstelle;
    private Ausfalljahre ausfalljahre;
    private final DateTime anfangDerAufzeichnungen;
    private final JahrbuchseitenConfiguration config;
    private final DatenRepository data;
    private Optional<Benutzer> benutzer;
    /**
     * The three W optionals stay empty unless the configuration selects Q; see
     * ladeZusätzlichWwerteFallsNötig.
     */
    private Optional<Scheitelwerte> scheitelwerteW;
    private Optional<Tagesmittelwerte> tagesmittelwerteW;
    private Optional<Tageshuf6chstwerte> tageshöchstwerteW;
    private boolean abflussspendeBerechnen;

    private Pegelnullpunktwechsel pegelnullpunktwechsel;
    private Tageswerte tageswerte;
    private Hauptwerte hauptwerte;
    private Extremwerte extremwerte;
    private Dauertabelle dauertabelle;
    private String allgemeineBemerkung;
    private List<BemerkungstextDGJMessstellenSpezifisch> messstellenSpezifischeBemerkungen;
    /**
     * Built from the Pegelnullpunkt list and the reference height, and applied to every non-W
     * load; the W loads use doNothing() instead.
     */
    private NHNTransformationOfTimestampedValues maybeNHNTransform;


    /** Lädt und transformiert alle notwendigen Daten, um eine Jahrbuchseite zu erzeugen. */
    public DatenFufcrJahrbuchseite(JahrbuchseitenConfiguration config, DatenRepository datenRepository) throws Exception {
        this.config = config;
        // Only the exact class is rejected, because getClass is compared with ==; a subclass of
        // DatenRepositoryMitVerkettung passes this check and would be wrapped again in Q mode.
        if(datenRepository.getClass() == DatenRepositoryMitVerkettung.class)
            throw new IllegalArgumentException("datenRepository darf nicht vom Typ DatenRepositoryMitVerkettung sein!");

        if (config.abflussOderWasserstand() == AbflussOderWasserstand.Q)
            data = new DatenRepositoryMitVerkettung(datenRepository);
        else
            data = datenRepository;

        // The comparator does not depend on the repository, so its position relative to the
        // wrapping does not matter.
        vergleichVonTagesmittelwerten  = new VergleichMitMillimeterGenauigkeit<>(config.wasserstandBezugshöhe(), config.abflussOderWasserstand());
        // Must be read before load(), because every record-start interval helper uses this field.
        anfangDerAufzeichnungen = data.anfangDerAufzeichnungen(config.messstellenNummer(), config.parameter());
        // Every further repository call happens here, so any failure propagates out of the
        // constructor and no instance is created.
        load();
    }



    private void load() throws Exception {
        // Must run first: it sets maybeNHNTransform and ausfalljahre, which the loaders and the
        // Hauptwerte and Dauertabelle constructors read.
        loadDataDependingOnConfig();

        ZeitbereicheMitErgue4nztenWerten editedRanges = loadEditedRanges();

        // All three daily-mean loads pass Ausfalljahre.keine despite their names; the outage years
        // reach only Hauptwerte and Dauertabelle, through the ausfalljahre field.
        Tagesmittelwerte tagesmittelwerteMitAusfalljahren = loadTagesmittelwerte(zeitreiheUndJahr());
        // Covers only the extended year of config.jahr(), the same span that loadEditedRanges
        // uses, and this series alone feeds Tageswerte.
        Tagesmittelwerte tagesmittelwerteWithoutOutageForEndYear = loadTagesmittelwerte(erweitertesJahr());

        Tagesmittelwerte alleTagesmittelwerteOhneAusfalljahre = loadTagesmittelwerte(anfangAufzeichnungenBisEnde());
        Tageshuf6chstwerte tageshöchstwerteMitAusfalljahren = loadTageshöchstwerte();

        Scheitelwerte scheitelwerteOhneAusfalljahre = loadScheitelwerte();

        // Must run before Extremwerte is built, because that constructor reads tagesmittelwerteW
        // and scheitelwerteW.
        ladeZusätzlichWwerteFallsNötig(zeitreiheUndJahr(), anfangAufzeichnungenBisEnde());

        tageswerte = new Tageswerte(tagesmittelwerteWithoutOutageForEndYear, editedRanges);

        hauptwerte = new Hauptwerte(tagesmittelwerteMitAusfalljahren, tageshöchstwerteMitAusfalljahren, scheitelwerteOhneAusfalljahre, alleTagesmittelwerteOhneAusfalljahre, ausfalljahre);

        extremwerte = new Extremwerte(alleTagesmittelwerteOhneAusfalljahre, scheitelwerteOhneAusfalljahre, tagesmittelwerteW, scheitelwerteW);
        dauertabelle = new Dauertabelle(tagesmittelwerteMitAusfalljahren, ausfalljahre, config.wasserstandBezugshöhe());

        allgemeineBemerkung = data.allgemeineBemerkungDGJ();
        messstellenSpezifischeBemerkungen = data.messstellenSpezifischeBemerkungenDGJ(config.messstellenNummer());
    }



    private ZeitbereicheMitErgue4nztenWerten loadEditedRanges() throws Exception {
        // The span is the extended year of config.jahr(), matching the daily means given to
        // Tageswerte together with these ranges.
        return data.bearbeiteteZeitbereiche(config.messstellenNummer(),config.parameter(), zeitbereichFürErgänzungen());
    }



    private void loadDataDependingOnConfig() throws Exception {
        messstelle = data.messstelle(config.messstellenNummer());
        benutzer = benutzer(config, data);
        // Outage years are requested over zeitreiheUndJahr(), the same span as the daily means
        // handed to Hauptwerte and Dauertabelle.
        ausfalljahre = data.ausfalljahre(config.messstellenNummer(), config.parameter(), zeitreiheUndJahr());
        List<Pegelnullpunkt> pegelnullpunkte = data.pegelnullpunkte(config.messstellenNummer());
        // Spans from the record start to the end of the creation date's year, which can reach past
        // config.jahr(); the Joda interval is converted with toZonedInterval.
        pegelnullpunktwechsel = new Pegelnullpunktwechsel(
                pegelnullpunkte,
                TimestampedValue.toZonedInterval(anfangAufzeichnungenBisErstellungsdatum()));
        // The same list feeds both the change history above and this transform, which shifts
        // loaded values according to the reference height.
        maybeNHNTransform = new NHNTransformationOfTimestampedValues(pegelnullpunkte, config.wasserstandBezugshöhe());
    }



    private Scheitelwerte loadScheitelwerte() throws Exception {
       // Peak values run from the record start to the end of the later of jahr and
       // endjahrZeitreihe.
       return data.scheitelwerte(
                config.messstellenNummer(),
                config.parameter(),
                anfangAufzeichnungenBisEnde(),
                Ausfalljahre.keine,
                1.0,
                maybeNHNTransform);
    }



    private Tageshuf6chstwerte loadTageshöchstwerte() throws Exception {
        // Daily maxima use the wider series span from zeitreiheUndJahr(), not the record start.
        return data.tageshöchstwerte(
                config.messstellenNummer(),
                config.parameter(),
                zeitreiheUndJahr(),
                Ausfalljahre.keine,
                1.0,
                maybeNHNTransform);
    }



    private Tagesmittelwerte loadTagesmittelwerte(Interval interval) throws Exception {
        // Shared by all three daily-mean loads; only the interval differs between the calls.
        return data.tagesmittelwerte(
                config.messstellenNummer(),
                config.parameter(),
                interval,
                Ausfalljahre.keine,
                1.0,
                maybeNHNTransform,
                vergleichVonTagesmittelwerten
        );
    }



    /** Liefert das kleinstmögliche Intervall, das beide übergebenen Intervalle überdeckt. */
    private Interval coveringInterval(Interval I1, Interval I2) {
        BiFunction<ReadableInstant, ReadableInstant, ReadableInstant> min =  (t1, t2) -> t1.isBefore(t2) ? t1 : t2;
        BiFunction<ReadableInstant, ReadableInstant, ReadableInstant> max =  (t1, t2) -> t1.isAfter(t2) ? t1 : t2;
        return new Interval(min.apply(I1.getStart(), I2.getStart()), max.apply(I1.getEnd(), I2.getEnd()));
    }



   /** Zeitintervall von Anfang der Aufzeichnungen bis zum Ende des Jahres des Erstellungsdatums. */
    private Interval anfangAufzeichnungenBisErstellungsdatum() {
        // Example: records start in 1950 and the creation date falls in 2023, so the interval ends
        // at the end of calendar year 2023.
        return anfangAufzeichnungenBisEndeJahr(anfangDerAufzeichnungen, config.erstellungsdatum().getYear());
    }



    /** Liefert Zeitintervall für Ergänzungen. */
    private Interval zeitbereichFürErgänzungen() {
        return zeitbereichFürErgänzungen(config.jahr());
    }



    /** Zeitintervall von Anfang der Aufzeichnungen bis zum Ende des späteren von Jahr und Endjahr der Zeitreihe. */
    private Interval anfangAufzeichnungenBisEnde() {
        // Example: jahr 2020 and endjahrZeitreihe 2018 give an end at the close of 2020; with 2015
        // and 2018 it ends at the close of 2018.
        return anfangAufzeichnungenBisEndeJahr(anfangDerAufzeichnungen, Integer.max(config.jahr(), config.endjahrZeitreihe()));
    }



    /**
     * Zeitintervall, das sowohl die Zeitreihe (abflussjahrbasiert) als den Anzeigezeitraum (kalenderjahrbasiert,
     * wegen Standardtafel) überdeckt.
     */
    private Interval zeitreiheUndJahr() {
        // Example: jahr 2015 with a series from 2000 to 2010 runs from the start of Abflussjahr
        // 2000 to the end of calendar year 2015; the earlier of the two start years and the later
        // of the two end years are always used.
        return anfangZeitreiheBisEndeJahr(
                Integer.min(config.jahr(), config.anfangsjahrZeitreihe()),
                Integer.max(config.jahr(), config.endjahrZeitreihe())
        );
    }



    /** Zeitintervall des erweiterten Jahres. */
    private Interval erweitertesJahr() {
        return new ErweitertesJahr(config.jahr()).interval();
    }



    /**
     * Lade die zusätzlichen W-Daten falls es sich um eine Abfluss Jahrbuchseite handelt.
     * Wenn es sich nicht um eine Abfluss Jahrbuchseite handelt, werden die Optionals leer gelassen.
     */
    private void ladeZusätzlichWwerteFallsNötig(Interval zeitreiheUndJahr, Interval anfangAufzeichnungenBisEnde) throws Exception {
        // The two W series that feed Extremwerte run over the record-start span, while the W daily
        // maxima use the series span.
        scheitelwerteW = ladescheitelwerteW(config, data,anfangAufzeichnungenBisEnde);
        tagesmittelwerteW = ladeTagesmittelwerteW(config, data,anfangAufzeichnungenBisEnde);
        tageshöchstwerteW = ladeTageshöchstwerteW(config, data,zeitreiheUndJahr);
        abflussspendeBerechnen = ladeAbflussspendeBerechnen(config, data);
    }



    private boolean ladeAbflussspendeBerechnen(JahrbuchseitenConfiguration config, DatenRepository data) throws Exception {
        // The repository is asked only in Q mode; in every other mode the flag is false without
        // any lookup.
        if (config.abflussOderWasserstand() == AbflussOderWasserstand.Q)
            return data.abflussspendeRechnen(config.messstellenNummer());
        return false;
    }



    private Optional<Tageshuf6chstwerte> ladeTageshöchstwerteW(JahrbuchseitenConfiguration config, DatenRepository data, Interval zeitreiheUndJahr) throws Exception {
        if (config.abflussOderWasserstand() == AbflussOderWasserstand.Q)
            return Optional.of(data.tageshöchstwerte(config.messstellenNummer(), Parameter.w, zeitreiheUndJahr, new Ausfalljahre(),1.0, NHNTransformationOfTimestampedValues.doNothing()));
        return Optional.empty();
    }



    private Optional<Tagesmittelwerte> ladeTagesmittelwerteW(JahrbuchseitenConfiguration config, DatenRepository data, Interval anfangAufzeichnungenBisEnde) throws Exception {
        if (config.abflussOderWasserstand() == AbflussOderWasserstand.Q)
            return Optional.of(data.tagesmittelwerte(config.messstellenNummer(), Parameter.w,  anfangAufzeichnungenBisEnde, new Ausfalljahre(),1.0));
        return Optional.empty();
    }



    private Optional<Scheitelwerte> ladescheitelwerteW(JahrbuchseitenConfiguration config, DatenRepository data, Interval anfangAufzeichnungenBisEnde) throws Exception {
        if (config.abflussOderWasserstand() == AbflussOderWasserstand.Q)
            return Optional.of(data.scheitelwerte(config.messstellenNummer(), Parameter.w,  anfangAufzeichnungenBisEnde, new Ausfalljahre(),1.0, NHNTransformationOfTimestampedValues.doNothing()));
        return Optional.empty();
    }



    /** Lade den Benutzer, falls in der Konfiguration eine Benutzer-ID angegeben ist. */
    public Optional<Benutzer> benutzer(JahrbuchseitenConfiguration config, DatenRepository data) throws Exception {
        // An empty userId skips the repository lookup; otherwise data.benutzer is called with that
        // ID, and any exception it throws propagates.
        Optional<Long> benutzerId = config.userId();
        if (benutzerId.isPresent())
            return Optional.of(data.benutzer(benutzerId.get()));
        else
            return Optional.empty();
    }


    /** Zeitintervall des erweiterten Jahres zum gegebenen Jahr. */
    private Interval zeitbereichFürErgänzungen(int jahr) {
        // Rebuilds the ErweitertesJahr interval from its start and end, so the result spans the
        // same instants as erweitertesJahr() for the same year.
        return new Interval(new ErweitertesJahr(jahr).interval().getStart(), new ErweitertesJahr(jahr).interval().getEnd());
    }



    private Interval anfangAufzeichnungenBisEndeJahr(DateTime anfangDerAufzeichnungen, int jahr) {
        // Uses the end of the calendar year, not the Abflussjahr.
        DateTime endZeitpunkt = new Kalenderjahr(jahr).interval().getEnd();
        // Clamping keeps the end from falling before the start, which a Joda Interval rejects with
        // an exception; example: records start in 2010 and jahr is 2005, giving a zero-length
        // interval at the record start.
        if (endZeitpunkt.isBefore(anfangDerAufzeichnungen)) {
            endZeitpunkt = anfangDerAufzeichnungen;
        }
        return new Interval(anfangDerAufzeichnungen, endZeitpunkt);
    }




    /**
     *  Intervall vom Anfang des Abflussjahres des Startjahres bis zum Ende des Kalenderjahres des Endjahres.
     * @param anfangJahresreihe Erstes Jahr der Zeitreihe.
     * @param jahr Letztes Jahr des Intervalls.
     */
    private Interval anfangZeitreiheBisEndeJahr(int anfangJahresreihe, int jahr) {
        // Mixes year kinds: the start comes from the Abflussjahr and the end from the
        // Kalenderjahr.
        return
                new Interval(
                        new Abflussjahr(anfangJahresreihe).interval().getStart(),
                        new Kalenderjahr(jahr).interval().getEnd());
    }



    /**
     * The accessors below return the stored references directly and make no copies.
     */
    public Dauertabelle dauertabelle() {
        return dauertabelle;
    }



    public Extremwerte extremwerte() {
        return extremwerte;
    }



    public Messstelle messstelle() {
        return messstelle;
    }



    public Ausfalljahre ausfalljahre() {
        return ausfalljahre;
    }



    public DateTime anfangDerAufzeichnungen() {
        return anfangDerAufzeichnungen;
    }



    public Optional<Benutzer> benutzer() {
        return benutzer;
    }



    public Optional<Scheitelwerte> scheitelwerteW() {
        return scheitelwerteW;
    }



    public Optional<Tagesmittelwerte> tagesmittelwerteW() {
        return tagesmittelwerteW;
    }

    public Optional<Tageshuf6chstwerte> tageshöchstwerteW() {
        return tageshöchstwerteW;
    }



    /**
     * False whenever the configuration does not select Q.
     */
    public boolean abflussspendeSollBerechnetWerden() {
        return abflussspendeBerechnen;
    }



    public Pegelnullpunktwechsel pegelnullpunktwechsel() {
        return pegelnullpunktwechsel;
    }



    public Tageswerte tageswerte() {
        return tageswerte;
    }

    public Hauptwerte hauptwerte() {
        return hauptwerte;
    }


    public String allgemeineBemerkung() {
        return allgemeineBemerkung;
    }


    /**
     * Holds whatever list the repository returned during load().
     */
    public List<BemerkungstextDGJMessstellenSpezifisch> messstellenSpezifischeBemerkungen() {
        return messstellenSpezifischeBemerkungen;
    }
}
