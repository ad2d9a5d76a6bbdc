/*
 * Gathers everything one yearbook page needs from a single Jahrbuchseite: it builds the sub-models
 * for the duration table, extremes, main values, header and footer, and daily values, and it
 * prepares the remarks text once in the constructor. The duration, extremes and main-value models
 * share one FestgelegterFormatierer, so their cells are formatted alike; the header and
 * daily-value models receive only the page data. The remaining methods derive the unit, letter and
 * heading from the configuration and throw for an unhandled Q/W or reference-height value.
 */
package luwa.marlin.ship_library.view;

import java.util.ArrayList;
import java.util.List;

import luwa.marlin.ship_library.model.JahrbuchModus;
import luwa.marlin.ship_library.model.Jahrbuchseite;
import luwa.marlin.ship_library.model.JahrbuchseitenConfiguration;
import luwa.marlin.ship_library.util.Format;
import luwa.marlin.ship_library.view.pdf.helpers.FestgelegterFormatierer;
import luwa.marlin.ship_library.view.pdf.helpers.WertFormatierer;

import org.joda.time.DateTime;

public class JahrbuchseiteRenderModel {

    private final TageswerteRenderModel tageswerteRenderModel;
    private final HauptwerteRenderModel hauptwerteRenderModel;
    private final ExtremwerteRenderModel extremwerteRenderModel;
    private final DauertabelleRenderModel dauertabelleRenderModel;
    private final TabellenHeaderRenderModel headerUndFooterModel;
    private final String bemerkungen;
    private final boolean abflussspendeAngeben;
    private final JahrbuchseitenConfiguration configuration;

    public boolean abflussspendeAngeben() {
        return abflussspendeAngeben;
    }

    public JahrbuchseiteRenderModel(Jahrbuchseite data) {
        final FestgelegterFormatierer wertFormatierer = new FestgelegterFormatierer(
                "-",
                data.configuration().wasserstandBezugshöhe(),
                data.configuration().abflussOderWasserstand(),
                false
        );
        dauertabelleRenderModel = new DauertabelleRenderModel(data, wertFormatierer);
        extremwerteRenderModel = new ExtremwerteRenderModel(data, wertFormatierer);
        hauptwerteRenderModel = new HauptwerteRenderModel(data, wertFormatierer);
        headerUndFooterModel = new TabellenHeaderRenderModel(data);
        tageswerteRenderModel = new TageswerteRenderModel(data);
        abflussspendeAngeben = data.abflussspendeBerechnen();
        configuration = data.configuration();

        // compileBemerkungen reads both the configuration field and the main-value model, so it
        // has to run after both are assigned above; called any earlier, it would find them still
        // null.
        bemerkungen = compileBemerkungen(data, hauptwerteRenderModel);
    }

    public DauertabelleRenderModel dauertabelle() {
        return dauertabelleRenderModel;
    }

    public ExtremwerteRenderModel extremwerte() {
        return extremwerteRenderModel;
    }

    public HauptwerteRenderModel hauptwerte() {
        return hauptwerteRenderModel;
    }

    public JahrbuchseitenConfiguration configuration() {
        return configuration;
    }

    public TabellenHeaderRenderModel headerUndFooterModel() {
        return headerUndFooterModel;
    }

    public String anzahlJahreZeitreihe() {
        // The year count comes from the hydrological year series, not from the series start and
        // end years.
        return Integer.toString(configuration.hydrologicalYearsRange().numberOfYears());
    }

    /**
     * For stage pages the unit depends on the reference height; only the two handled heights are
     * accepted, and any other throws.
     */
    public String einheit() {
        switch (configuration.abflussOderWasserstand()) {
            case Q: return "m³/s";
            case W:
                switch (configuration.wasserstandBezugshöhe()) {
                    case CentimeterÜberAktuellemPegelnullpunkt: return "cm";
                    case MeterÜberNHNnachHS170: return "NHN+m (HS170)";
                    default: throw new IllegalArgumentException(configuration.wasserstandBezugshöhe().toString());
                }
            default: throw new IllegalStateException("Unexpected value: " + configuration.abflussOderWasserstand());
        }
    }

    public String buchstabe() {
        switch (configuration.abflussOderWasserstand()) {
            case Q: return "Q";
            case W: return "W";
            default: throw new IllegalStateException("Unexpected value: " + configuration.abflussOderWasserstand());
        }
    }

    public String überschriftLinksObenDGJ() {
        switch (configuration.abflussOderWasserstand()) {
            case Q: return "DGJ - Abflüsse";
            case W: return "DGJ - Wasserstände";
            default: throw new IllegalStateException("Unexpected value: " + configuration.abflussOderWasserstand());
        }
    }

    public String bemerkungen() {
        return bemerkungen;
    }

    /**
     * Lines appear in a fixed order: the general remark, each station-specific remark, the
     * outage-years comment (guideline or analog wording, by mode), the zero-point-change comment
     * and, if configured, the HH/NN line. Null or empty entries are skipped and the rest are
     * joined with newlines. Example: if only the general remark and the zero-point comment have
     * text, the result is those two lines separated by a single newline.
     */
    private String compileBemerkungen(Jahrbuchseite data, HauptwerteRenderModel hauptwerte) {
        List<String> lines = new ArrayList<>();
        String outageYearsComment;
        if (data.configuration().modus().equals(JahrbuchModus.nachRichtlinie)) {
            outageYearsComment = data.outageYears().comment();
        } else {
            outageYearsComment = data.outageYears().commentAnalog();
        }
        String zeroPointChangesComment = data.zeroPointChanges().comment();

        addIfNotEmpty(lines, data.allgemeineBemerkung());
        for (final String bemerkung : data.messstellenSpezifischeBemerkungen()) {
            addIfNotEmpty(lines, bemerkung);
        }
        addIfNotEmpty(lines, outageYearsComment);
        addIfNotEmpty(lines, zeroPointChangesComment);

        if (configuration.bemerkung_HH_NN()) {
            // Main values HH and NN, followed by the series span from the start of the records to
            // the latest point in time considered.
            String HHundNN =
                    hauptwerte.HH() + ";   " + hauptwerte.NN()
                            + "  (Zeitreihe von " + formatiertesDatum(data.anfangDerAufzeichnungen())
                            + " bis " + formatiertesDatum(configuration.spätesterBetrachteterZeitpunkt()) + ")";
            addIfNotEmpty(lines, HHundNN);
        }
        return Format.join(lines, "\n");
    }

    private String formatiertesDatum(DateTime datum) {
        // A new formatter with an empty string is built on each call and is used only for the date
        // text.
        return new WertFormatierer("").datum(datum);
    }

    private void addIfNotEmpty(List<String> lines, String line) {
        if (isNotEmpty(line)) lines.add(line);
    }

    /**
     * Both null and "" count as empty; a string of spaces does not.
     */
    private static boolean isNotEmpty(String text) {
        return null != text && text.length() != 0;
    }

    public TageswerteRenderModel tageswerte() {
        return tageswerteRenderModel;
    }
}
