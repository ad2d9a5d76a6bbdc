/*
 * Groups rows by owner and then by operator in ausZeilen, sorting both key sets, and renders the
 * result as text with #, ## and ### headings followed by one pipe-separated line per row. Each row
 * has six cells: the Messstelle, the datum, an Abflusskurve, the remarks, the valid Abflusskurve
 * and the hvzÜbergabekurve text. Empty Optionals are replaced by fixed fallback texts. Multi-line
 * content, from Abflusskurve's two-line form or from several remarks, is built with newlines and
 * turned into <br> at the end of Zeile.darstellung. Bemerkung carries an optional BemerkungFarbe,
 * shown as a bracketed enum name, and the enum also maps each colour to a CSS class string.
 */
package luwa.marlin.ship_library.model.uebersicht;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public final class ProjektHWGKAbgleichModel {
    /**
     * This formatter is shared by Zeile.darstellungDatum and Abflusskurve's first-validity text.
     * Fields are read in each value's own zone.
     */
    private static final DateTimeFormatter datumsformat = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    private final List<EigentufcmerAbschnitt> eigentümerAbschnitte;

    /**
     * The list is stored as given, without sorting or copying; only ausZeilen produces sorted
     * sections.
     */
    public ProjektHWGKAbgleichModel(final List<EigentufcmerAbschnitt> eigentümerAbschnitte) {
        this.eigentümerAbschnitte = eigentümerAbschnitte;
    }

    // Gruppiert die Zeilen nach Eigentümer und Betreiber, jeweils alphabetisch sortiert
    public static ProjektHWGKAbgleichModel ausZeilen(final ArrayList<Zeile> zeilen) {
        // The HashMap behind groupingBy has no defined order, hence the explicit key sort. A null
        // owner or operator makes groupingBy throw a NullPointerException.
        final var nachEigentümer = zeilen.stream().collect(Collectors.groupingBy(Zeile::eigentümer));
        final ArrayList<EigentufcmerAbschnitt> eigentümerAbschnitte = new ArrayList<>();
        // Sorting uses natural String order, which is case-sensitive: uppercase sorts before
        // lowercase, and umlauts sort after z.
        for (String eigentümer : nachEigentümer.keySet().stream().sorted().toList()) {
            final var zeilenFürEigentümer = nachEigentümer.get(eigentümer);
            // Rows keep their input order inside each operator group; only the owner and operator
            // keys are sorted.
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
        return new ProjektHWGKAbgleichModel(eigentümerAbschnitte);
    }

    public String überschrift() {
        return "Übersicht über alle Pegel im Projekt HWGK-Abgleich";
    }

    public List<EigentufcmerAbschnitt> eigentümerAbschnitte() {
        return eigentümerAbschnitte;
    }

    /**
     * With no rows, the output is only the heading and a blank line. Sections are joined by a
     * single newline with no blank line in between.
     */
    public String darstellung() {
        return "# " + überschrift() + "\n" +
                "\n" +
                eigentümerAbschnitte().stream()
                        .map(EigentufcmerAbschnitt::darstellung)
                        .collect(Collectors.joining("\n"));
    }

    @Override
    public String toString() {
        return darstellung();
    }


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
     * The owner and operator fields only drive grouping in ausZeilen; darstellung shows none of
     * them.
     */
    public static final class Zeile {
        private final String eigentümer;
        private final String betreiber;
        private final Messstelle messstelle;
        private final Optional<ZonedDateTime> datum;
        private final Optional<Abflusskurve> abflusskurve;
        private final List<Bemerkung> bemerkungen;
        private final Optional<Abflusskurve> gültigeAbflusskurve;
        private final Optional<String> hvzÜbergabekurve;

        public Zeile(
                final String eigentümer,
                final String betreiber,
                final Messstelle messstelle,
                final Optional<ZonedDateTime> datum,
                final Optional<Abflusskurve> abflusskurve,
                final List<Bemerkung> bemerkungen,
                final Optional<Abflusskurve> gültigeAbflusskurve,
                final Optional<String> hvzÜbergabekurve
        ) {
            this.eigentümer = eigentümer;
            this.betreiber = betreiber;
            this.messstelle = messstelle;
            this.datum = datum;
            this.abflusskurve = abflusskurve;
            this.bemerkungen = bemerkungen;
            this.gültigeAbflusskurve = gültigeAbflusskurve;
            this.hvzÜbergabekurve = hvzÜbergabekurve;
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

        public Optional<ZonedDateTime> datum() {
            return datum;
        }

        public String darstellungDatum() {
            // A present date renders as dd.MM.yyyy in its own zone. An empty one yields the
            // fallback text instead of an empty cell.
            return datum().map(datumsformat::format).orElse("kein Abgleich");
        }

        public Optional<Abflusskurve> abflusskurve() {
            return abflusskurve;
        }

        public String darstellungAbflusskurve() {
            // An absent curve leaves this cell empty, unlike the other Optional cells, which all
            // fall back to a text.
            return abflusskurve().map(Abflusskurve::darstellung).orElse("");
        }

        public Optional<Abflusskurve> gültigeAbflusskurve() {
            return gültigeAbflusskurve;
        }

        public List<Bemerkung> bemerkungen() {
            return bemerkungen;
        }

        public String darstellungGültigeAbflusskurve() {
            // The fallback has two lines, like Abflusskurve.darstellung, so both cases end up as
            // two <br>-separated lines in the row.
            return gültigeAbflusskurve().map(Abflusskurve::darstellung).orElse("keine gültige Abflusskurve\nNoch nie gültig");
        }

        public String darstellungHVZÜbergabekurve() {
            // The text is shown as given; only an empty Optional is replaced.
            return hvzÜbergabekurve.orElse("keine Abflusskurve");
        }

        /**
         * Remarks are joined with newlines, and an empty list gives an empty cell. Every newline,
         * including those inside curve texts, becomes <br>. For example, a curve named K with no
         * first validity contributes "K<br>Noch nie gültig" to its cell.
         */
        public String darstellung() {
            return String.join(" | ", List.of(
                    messstelle.darstellung(),
                    darstellungDatum(),
                    darstellungAbflusskurve(),
                    bemerkungen.stream().map(Bemerkung::darstellung).collect(Collectors.joining("\n")),
                    darstellungGültigeAbflusskurve(),
                    darstellungHVZÜbergabekurve()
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

    public static final class Abflusskurve {
        private final String name;
        /**
         * An empty value makes darstellung print "Noch nie gültig" on its second line instead of a
         * date.
         */
        private final Optional<ZonedDateTime> ersteGültigkeit;

        public Abflusskurve(final String name, final Optional<ZonedDateTime> ersteGültigkeit) {
            this.name = name;
            this.ersteGültigkeit = ersteGültigkeit;
        }

        public String name() {
            return name;
        }

        public Optional<ZonedDateTime> ersteGültigkeit() {
            return ersteGültigkeit;
        }

        public String darstellung() {
            // The result always has two lines: the name, then the validity text. For example, name
            // K with a present date gives "K", a newline, then "Erste Gültigkeit: " plus the
            // dd.MM.yyyy date.
            return "%s\n%s".formatted(name(), darstellungErsteGültigkeit());
        }

        private String darstellungErsteGültigkeit() {
            return ersteGültigkeit()
                    .map(datum -> "Erste Gültigkeit: " + datumsformat.format(datum))
                    .orElse("Noch nie gültig");
        }

        @Override
        public String toString() {
            return darstellung();
        }
    }

    public static final class Bemerkung {
        private final String text;
        private final Optional<BemerkungFarbe> farbe;

        /**
         * Predefined remarks, each paired with one colour. The public constructor still allows
         * other texts, or a remark without any colour.
         */
        public static final Bemerkung fachlichAbgestimmtUndAbgeschlossen = new Bemerkung("Fachlich abgestimmt und abgeschlossen", Optional.of(BemerkungFarbe.grün));
        public static final Bemerkung keineFachlicheLösungImProjektMöglich = new Bemerkung("Keine Fachliche Lösung im Projekt möglich", Optional.of(BemerkungFarbe.rot));
        public static final Bemerkung keineHWGKStützstellenVorhanden = new Bemerkung("Keine HWGK-Stützstellen vorhanden", Optional.of(BemerkungFarbe.grau));
        public static final Bemerkung wvImProjekt = new Bemerkung("WV im Projekt", Optional.of(BemerkungFarbe.gelb));

        public Bemerkung(final String text, final Optional<BemerkungFarbe> farbe) {
            this.text = text;
            this.farbe = farbe;
        }

        public String text() {
            return text;
        }

        public Optional<BemerkungFarbe> farbe() {
            return farbe;
        }

        public String darstellung() {
            // The prefix uses the enum constant's name, not its CSS class; for example,
            // wvImProjekt renders as "[gelb] WV im Projekt". Without a colour, only the text
            // remains.
            return farbe().map(it -> "[" + it.name() + "] ").orElse("") + text();
        }

        @Override
        public String toString() {
            return darstellung();
        }
    }

    /**
     * Each constant holds a fixed CSS class string, returned by cssClass. Bemerkung.darstellung
     * shows the constant's name instead.
     */
    public enum BemerkungFarbe {
        rot("alert alert-danger"),
        gelb("alert alert-warning"),
        grün("alert alert-success"),
        grau("alert alert-none")
        ;

        private final String cssClass;

        BemerkungFarbe(final String cssClass) {
            this.cssClass = cssClass;
        }

        public String cssClass() {
            return cssClass;
        }
    }
}
