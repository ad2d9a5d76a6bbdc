/*
 * Turns a flat list of rows into a three-level text report: owner, then operator, then one line
 * per row. ausZeilen builds the hierarchy by grouping and sorting. Each level's darstellung writes
 * its own heading (#, ## or ###) and joins the renderings of the level below with newlines, so
 * calling darstellung on the top object produces the whole text. Zeile combines a Messstelle, two
 * out-of-service flags and an optional GufcltigeAbflusskurve into one pipe-separated line. Every
 * toString delegates to darstellung, so string concatenation or logging yields the report text.
 */
package luwa.marlin.ship_library.model.uebersicht;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Top level of the report; it holds the owner sections in the order they were given.
 */
public final class PegelMitUngufcltigerWQBeziehungModel {

    /**
     * This formatter is shared by every GufcltigeAbflusskurve. It prints a two-digit day and month
     * and a four-digit year separated by dots, read in the value's own zone without any
     * conversion.
     */
    private static final DateTimeFormatter datumsformat = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    private final List<EigentufcmerAbschnitt> eigentümerAbschnitte;

    /**
     * The list is stored as given, without sorting or copying. Only ausZeilen establishes sorted
     * order, so callers of this constructor decide the section order themselves.
     */
    public PegelMitUngufcltigerWQBeziehungModel(final List<EigentufcmerAbschnitt> eigentümerAbschnitte) {
        this.eigentümerAbschnitte = eigentümerAbschnitte;
    }

    // Gruppiert die Zeilen nach Eigentümer und Betreiber, jeweils alphabetisch sortiert
    public static PegelMitUngufcltigerWQBeziehungModel ausZeilen(final ArrayList<Zeile> zeilen) {
        // groupingBy collects into a HashMap whose iteration order is unspecified, which is why
        // the keys are sorted explicitly below. A row with a null owner makes groupingBy throw a
        // NullPointerException.
        final var nachEigentümer = zeilen.stream().collect(Collectors.groupingBy(Zeile::eigentümer));
        final ArrayList<EigentufcmerAbschnitt> eigentümerAbschnitte = new ArrayList<>();
        // Natural String order compares UTF-16 code units, so it is case-sensitive and puts
        // umlauts after z. For example, owners "Zeta", "Alpha" and "beta" come out as Alpha, Zeta,
        // beta.
        for (String eigentümer : nachEigentümer.keySet().stream().sorted().toList()) {
            final var zeilenFürEigentümer = nachEigentümer.get(eigentümer);
            // The same grouping is repeated per operator within each owner. groupingBy's default
            // list keeps the rows' input order, so rows inside an operator section are not sorted.
            final var nachBetreiber = zeilenFürEigentümer.stream().collect(Collectors.groupingBy(Zeile::betreiber));
            final ArrayList<BetreiberAbschnitt> betreiberAbschnitte = new ArrayList<>();
            for (String betreiber : nachBetreiber.keySet().stream().sorted().toList()) {
                final var zeilenFürBetreiber = nachBetreiber.get(betreiber);
                final var betreiberAbschnitt = new BetreiberAbschnitt(betreiber, zeilenFürBetreiber);
                betreiberAbschnitte.add(betreiberAbschnitt);
            }
            final var eigentümerAbschnitt = new EigentufcmerAbschnitt(eigentümer, betreiberAbschnitte);
            eigentümerAbschnitte.add(eigentümerAbschnitt);
        }
        return new PegelMitUngufcltigerWQBeziehungModel(eigentümerAbschnitte);
    }

    public String überschrift() {
        return "Übersicht über alle Pegel mit ungültiger W-Q-Beziehung";
    }

    public List<EigentufcmerAbschnitt> eigentümerAbschnitte() {
        return eigentümerAbschnitte;
    }

    /**
     * With no rows, the result is just the heading followed by a blank line. Sections are joined
     * by a single newline, so each owner heading directly follows the last row of the previous
     * section.
     */
    public String darstellung() {
        return "# " + überschrift() + "\n" +
                "\n" +
                eigentümerAbschnitte().stream()
                        .map(PegelMitUngufcltigerWQBeziehungModel.EigentufcmerAbschnitt::darstellung)
                        .collect(Collectors.joining("\n"));
    }

    @Override
    public String toString() {
        return darstellung();
    }

    /**
     * Second level of the report: one owner with its operator sections, already sorted when built
     * by ausZeilen.
     */
    public static final class EigentufcmerAbschnitt {
        private final String eigentümer;
        private final List<BetreiberAbschnitt> betreiberAbschnitte;

        public EigentufcmerAbschnitt(final String eigentümer, List<BetreiberAbschnitt> betreiberAbschnitte) {
            this.eigentümer = eigentümer;
            this.betreiberAbschnitte = betreiberAbschnitte;
        }

        public String eigentümer() {
            return eigentümer;
        }

        public List<BetreiberAbschnitt> betreiberAbschnitte() {
            return betreiberAbschnitte;
        }

        public String darstellung() {
            return "## " + eigentümer() + "\n" +
                    "\n" +
                    betreiberAbschnitte().stream()
                            .map(BetreiberAbschnitt::darstellung)
                            .collect(Collectors.joining("\n"));
        }

        @Override
        public String toString() {
            return darstellung();
        }
    }

    /**
     * Third level: one operator under an owner, holding that group's rows in input order.
     */
    public static final class BetreiberAbschnitt {
        private final String betreiber;
        private final List<Zeile> zeilen;

        public BetreiberAbschnitt(final String betreiber, final List<Zeile> zeilen) {
            this.betreiber = betreiber;
            this.zeilen = zeilen;
        }

        public String betreiber() {
            return betreiber;
        }

        public List<Zeile> zeilen() {
            return zeilen;
        }

        /**
         * An operator with no rows would render only the heading and a blank line. ausZeilen never
         * creates such a group, because groupingBy only makes keys for rows that exist.
         */
        public String darstellung() {
            return "### " + betreiber() + "\n" +
                    "\n" +
                    zeilen().stream()
                            .map(zeile -> zeile.darstellung())
                            .collect(Collectors.joining("\n"));
        }

        @Override
        public String toString() {
            return darstellung();
        }
    }

    /**
     * The owner and operator fields are used only for grouping in ausZeilen; they do not appear in
     * darstellung.
     */
    public static final class Zeile {
        private final String eigentümer;
        private final String betreiber;
        private final Messstelle messstelle;
        private final boolean W_außerBetrieb;
        private final boolean Q_außerBetrieb;
        private final Optional<GufcltigeAbflusskurve> gültigeAbflusskurve;

        /**
         * When this is false, darstellungLetzterEintragInDenGültigkeiten reports that no curve
         * exists and ignores gültigeAbflusskurve, even if it is present.
         */
        private final boolean hatÜberhauptGültigkeiten;

        /**
         * This marker is printed after the W or Q label when the matching flag is true. A false
         * flag prints nothing after the label.
         */
        private static final String symbolAußerBetrieb = "⌀";

        public Zeile(
                final String eigentümer,
                final String betreiber,
                final Messstelle messstelle,
                final boolean W_außerBetrieb,
                final boolean Q_außerBetrieb,
                final Optional<GufcltigeAbflusskurve> gültigeAbflusskurve,
                final boolean hatÜberhauptGültigkeiten
        ) {
            this.eigentümer = eigentümer;
            this.betreiber = betreiber;
            this.messstelle = messstelle;
            this.W_außerBetrieb = W_außerBetrieb;
            this.Q_außerBetrieb = Q_außerBetrieb;
            this.gültigeAbflusskurve = gültigeAbflusskurve;
            this.hatÜberhauptGültigkeiten = hatÜberhauptGültigkeiten;
        }

        public String eigentümer() {
            return eigentümer;
        }

        public String betreiber() {
            return betreiber;
        }

        public Messstelle messstelle() {
            return messstelle;
        }

        public boolean W_außerBetrieb() {
            return W_außerBetrieb;
        }

        public boolean Q_außerBetrieb() {
            return Q_außerBetrieb;
        }

        public String darstellungW_außerBetrieb() {
            return W_außerBetrieb() ? symbolAußerBetrieb : "";
        }

        public String darstellungQ_außerBetrieb() {
            return Q_außerBetrieb() ? symbolAußerBetrieb : "";
        }

        public Optional<GufcltigeAbflusskurve> gültigeAbflusskurve() {
            return gültigeAbflusskurve;
        }

        public boolean hatÜberhauptGültigkeiten() {
            return hatÜberhauptGültigkeiten;
        }

        public String darstellungLetzterEintragInDenGültigkeiten() {
            if(!hatÜberhauptGültigkeiten()) {
                return "Keine Abflusskurve vorhanden";
            }

            // This line is only reached when validity entries exist. An empty Optional gives the
            // second fallback text, and a present one gives the curve's date-and-name rendering.
            return gültigeAbflusskurve().map(kurve -> kurve.darstellung()).orElse("Keine gültige Abflusskurve");
        }


        /**
         * Cells are joined with " | ", and any newline is replaced by <br>, so each row stays on
         * one line of the report. Example: number 12, W flag set, Q flag not set and no validity
         * entries gives "12 S - G | W: ⌀ | Q:  | Keine Abflusskurve vorhanden". Note the double
         * space left by the empty Q marker.
         */
        public String darstellung() {
            return String.join(" | ", List.of(
                    messstelle.darstellung(),
                    "W: " + darstellungW_außerBetrieb(),
                    "Q: " + darstellungQ_außerBetrieb(),
                    darstellungLetzterEintragInDenGültigkeiten()
            )).replace("\n", "<br>");
        }

        @Override
        public String toString() {
            return darstellung();
        }
    }

    public static final class Messstelle {
        private final long nummer;
        private final String standort;
        private final String gewässer;

        public Messstelle(final long nummer, final String standort, final String gewässer) {
            this.nummer = nummer;
            this.standort = standort;
            this.gewässer = gewässer;
        }

        public long nummer() {
            return nummer;
        }

        /**
         * Formats as number, location, a dash, then water; for example 12, "S" and "G" give "12 S
         * - G". A null text part prints as "null" through the format call.
         */
        public String darstellung() {
            return "%d %s - %s".formatted(
                    nummer,
                    standort,
                    gewässer
            );
        }

        @Override
        public String toString() {
            return darstellung();
        }
    }

    /**
     * Pairs a curve name with the ZonedDateTime it is valid from; darstellung puts the date first.
     */
    public static final class GufcltigeAbflusskurve {
        private final String name;
        private final ZonedDateTime gültigSeit;

        public GufcltigeAbflusskurve(final String name, final ZonedDateTime gültigSeit) {
            this.name = name;
            this.gültigSeit = gültigSeit;
        }

        public String name() {
            return name;
        }

        public ZonedDateTime gültigSeit() {
            return gültigSeit;
        }

        public String darstellungGültigSeit() {
            return datumsformat.format(gültigSeit());
        }

        /**
         * The date and name are separated by one space on a single line, so the newline
         * replacement in Zeile leaves this text unchanged.
         */
        public String darstellung() {
            return darstellungGültigSeit() + " " + name();
        }

        @Override
        public String toString() {
            return darstellung();
        }
    }
}
