/*
 * Holds the fixed parameters of one yearbook page: the station number, the optional user, the
 * series start and end years, the Q/W choice, the mode, the page year, the water-level reference
 * and the HH/NN remark flag. The shorter constructors chain down to the nine-argument one, each
 * filling in a default. The derived year objects, year ranges, unit label and latest considered
 * instant are computed from these fields on every call.
 */
package luwa.marlin.ship_library.model;

import java.util.Optional;

import luwa.marlin.ship_library.model.year.Abflussjahr;
import luwa.marlin.ship_library.model.year.Abflussjahresreihe;
import luwa.marlin.ship_library.model.year.CalendarYearsRange;
import luwa.marlin.ship_library.model.year.ErweitertesJahr;
import luwa.marlin.ship_library.model.year.Kalenderjahr;
import luwa.marlin.wasserstand.WasserstandBezugshuf6he;

import org.joda.time.DateTime;

public class JahrbuchseitenConfiguration {

    /**
     * Captured as the current time when the configuration object is built, not when the page is
     * rendered.
     */
    private final DateTime erstellungsdatum = new DateTime();
    private final long messstellenNummer;
    private final int anfangsjahrZeitreihe;
    private final int endjahrZeitreihe;
    private final Optional<Long> userId;
    private final JahrbuchModus modus;
    private final AbflussOderWasserstand QoderW;
    private final int jahr;
    private final WasserstandBezugshuf6he wasserstandBezugshöhe;

    private final boolean bemerkung_HH_NN;

    /**
     * Adds centimetres over the current gauge zero as the water-level reference.
     */
    public JahrbuchseitenConfiguration(
            long messstellenNummer,
            Optional<Long> benutzerId,
            int vonJahr,
            int bisJahr,
            AbflussOderWasserstand abflussOderWasserstand,
            JahrbuchModus modus,
            Optional<Integer> jahr,
            boolean bemerkung_HH_NN) {
        this(
                messstellenNummer,
                benutzerId,
                vonJahr,
                bisJahr,
                abflussOderWasserstand,
                modus,
                jahr,
                bemerkung_HH_NN,
                WasserstandBezugshuf6he.CentimeterÜberAktuellemPegelnullpunkt);
    }

    public AbflussOderWasserstand abflussOderWasserstand() {
        return QoderW;
    }

    public long messstellenNummer() {
        return messstellenNummer;
    }

    public int anfangsjahrZeitreihe() {
        return anfangsjahrZeitreihe;
    }

    public int endjahrZeitreihe() {
        return endjahrZeitreihe;
    }

    public Parameter parameter() {
        return abflussOderWasserstand().toParameter();
    }

    /**
     * Discharge always uses m³/s. Water level asks the enum for a short unit that matches the
     * configured reference height.
     */
    public String einheit() {
        return switch (QoderW) {
            case Q -> "m³/s";
            case W -> abflussOderWasserstand().einheitKurz(wasserstandBezugshöhe);
            default -> throw new IllegalArgumentException(QoderW.toString());
        };
    }

    /**
     * The page year defaults to the series end year, and the next constructor sets the mode to
     * nachRichtlinie; a series of 1990–2020 gives jahr 2020.
     */
    public JahrbuchseitenConfiguration(
            long messstellenNummer,
            Optional<Long> userId,
            int anfangsjahrZeitreihe,
            int endjahrZeitreihe,
            AbflussOderWasserstand QoderW,
            boolean bemerkung_HH_NN) {
        this(messstellenNummer, userId, anfangsjahrZeitreihe, endjahrZeitreihe, QoderW, endjahrZeitreihe, bemerkung_HH_NN);
    }

    public JahrbuchseitenConfiguration(
            long messstellenNummer,
            Optional<Long> userId,
            int anfangsjahrZeitreihe,
            int endjahrZeitreihe,
            AbflussOderWasserstand QoderW,
            int jahr,
            boolean bemerkung_HH_NN) {
        this(
                messstellenNummer,
                userId,
                anfangsjahrZeitreihe,
                endjahrZeitreihe,
                QoderW,
                JahrbuchModus.nachRichtlinie,
                Optional.of(jahr),
                bemerkung_HH_NN);
    }

    public JahrbuchseitenConfiguration(
            long messstellenNummer,
            Optional<Long> userId,
            int anfangsjahrZeitreihe,
            int endjahrZeitreihe,
            AbflussOderWasserstand QoderW,
            JahrbuchModus modus,
            Optional<Integer> jahr,
            boolean bemerkung_HH_NN,
            WasserstandBezugshuf6he wasserstandBezugshöhe) {
        this.messstellenNummer = messstellenNummer;
        this.anfangsjahrZeitreihe = anfangsjahrZeitreihe;
        this.endjahrZeitreihe = endjahrZeitreihe;
        this.QoderW = QoderW;
        this.modus = modus;
        // An empty Optional falls back to the series end year, so jahr always holds a year.
        this.jahr = jahr.orElse(endjahrZeitreihe);
        this.bemerkung_HH_NN = bemerkung_HH_NN;
        this.userId = userId;
        this.wasserstandBezugshöhe = wasserstandBezugshöhe;
    }

    public int jahr() {
        return jahr;
    }

    public Abflussjahr abflussjahr() {
        return new Abflussjahr(jahr());
    }

    public Kalenderjahr kalenderjahr() {
        return new Kalenderjahr(jahr());
    }

    public ErweitertesJahr erweitertesJahr() {
        return new ErweitertesJahr(jahr());
    }

    public Abflussjahresreihe hydrologicalYearsRange() {
        return new Abflussjahresreihe(anfangsjahrZeitreihe, endjahrZeitreihe);
    }

    public CalendarYearsRange calendarYearsRange() {
        return new CalendarYearsRange(anfangsjahrZeitreihe, endjahrZeitreihe);
    }

    /**
     * Uses the later of jahr and the end year, then takes the end of that year's end month.
     * Example: jahr 2021 with a series ending in 2020 uses 2021, while jahr 2019 with the same
     * series uses 2020.
     */
    public DateTime spätesterBetrachteterZeitpunkt() {
        if (jahr >= endjahrZeitreihe) {
            return new Kalenderjahr(jahr).endmonat().endOfMonth();
        } else {
            return new Kalenderjahr(endjahrZeitreihe).endmonat().endOfMonth();
        }
    }

    public JahrbuchModus modus() {
        return modus;
    }

    public Optional<Long> userId() {
        return userId;
    }

    public DateTime erstellungsdatum() {
        return erstellungsdatum;
    }

    public WasserstandBezugshuf6he wasserstandBezugshöhe() {
        return wasserstandBezugshöhe;
    }

    public boolean bemerkung_HH_NN() {
        return bemerkung_HH_NN;
    }
}
