/*
 * Builds a text report listing each measuring point with the date its Pegelschau is due, grouped
 * by owner and then operator, and renders it as Markdown-style text. ausZeilen turns flat rows
 * into sorted owner and operator sections. Each level's darstellung renders its heading and then
 * the level below, down to one line per row, and every toString returns darstellung.
 */
package luwa.marlin.ship_library.model.uebersicht;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

public final class PegelMitNue4chsterPegelschauModel {
    private final List<EigentufcmerAbschnitt> eigentümerAbschnitte;
    /**
     * Prints only a two-digit month, a slash and a four-digit year, taken in the zone carried by
     * the date.
     */
    private static final DateTimeFormatter datumsformat = DateTimeFormatter.ofPattern("MM/yyyy");

    public PegelMitNue4chsterPegelschauModel(List<EigentufcmerAbschnitt> eigentümerAbschnitte) {
        this.eigentümerAbschnitte = eigentümerAbschnitte;
    }

    /**
     * Owner and operator names must be non-null, because groupingBy rejects null keys with
     * NullPointerException. Both levels are ordered by case-sensitive natural String order. Rows
     * keep the order of the input list within their operator. An empty input gives only the report
     * heading.
     */
    public static PegelMitNue4chsterPegelschauModel ausZeilen(ArrayList<Zeile> zeilen) {
        Map<String, List<Zeile>> nachEigentümer = zeilen.stream().collect(Collectors.groupingBy(zeile -> zeile.eigentümer));

        ArrayList<EigentufcmerAbschnitt> eigentümerAbschnitte = new ArrayList<>();

        for (String eigentümer : nachEigentümer.keySet().stream().sorted().toList()) {
            List<Zeile> zeilenFürEigentümer = nachEigentümer.get(eigentümer);
            Map<String, List<Zeile>> nachBetreiber = zeilenFürEigentümer.stream().collect(Collectors.groupingBy(zeile -> zeile.betreiber));

            ArrayList<BetreiberAbschnitt> betreiberAbschnitte = new ArrayList<>();
            for (String betreiber : nachBetreiber.keySet().stream().sorted().toList()) {
                List<Zeile> zeilenFürBetreiber = nachBetreiber.get(betreiber);
                BetreiberAbschnitt betreiberAbschnitt = new BetreiberAbschnitt(betreiber, zeilenFürBetreiber);
                betreiberAbschnitte.add(betreiberAbschnitt);
            }

            EigentufcmerAbschnitt eigentümerAbschnitt = new EigentufcmerAbschnitt(eigentümer, betreiberAbschnitte);
            eigentümerAbschnitte.add(eigentümerAbschnitt);
        }

        return new PegelMitNue4chsterPegelschauModel(eigentümerAbschnitte);
    }

    public String überschrift() {
        return "Übersicht über alle Pegel mit nächster Pegelschau";
    }

    public List<EigentufcmerAbschnitt> eigentümerAbschnitte() {
        return eigentümerAbschnitte;
    }

    /**
     * Only the top heading is followed by a blank line. Sections are joined by one newline, so an
     * owner's last row is followed directly by the next ## line.
     */
    public String darstellung() {
        return "# " + überschrift() + "\n\n" +
                eigentümerAbschnitte().stream()
                        .map(EigentufcmerAbschnitt::darstellung)
                        .collect(Collectors.joining("\n"));
    }

    @Override
    public String toString() {
        return darstellung();
    }

    /**
     * Rendered as a ## heading, a blank line, then its operator sections, each starting with ###.
     */
    public static final class EigentufcmerAbschnitt {
        private final String eigentümer;
        private final List<BetreiberAbschnitt> betreiberAbschnitte;

        public EigentufcmerAbschnitt(String eigentümer, List<BetreiberAbschnitt> betreiberAbschnitte) {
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
            return "## " + eigentümer() + "\n\n" +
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

        public BetreiberAbschnitt(String betreiber, List<Zeile> zeilen) {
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
            return "### " + betreiber() + "\n\n" + zeilen().stream().map(Zeile::darstellung).collect(Collectors.joining("\n"));
        }

        @Override
        public String toString() {
            return darstellung();
        }
    }

    public final static class Zeile {
        private final String eigentümer;
        private final String betreiber;
        private final Messstelle messstelle;
        /**
         * Empty when no Pegelschau is recorded. The Optional itself must not be null, because
         * darstellungPegelschauFällig calls map on it.
         */
        private final Optional<ZonedDateTime> datumPegelschauFällig;

        public Zeile(String eigentümer, String betreiber, Messstelle messstelle, Optional<ZonedDateTime> datumPegelschauFällig) {
            this.eigentümer = eigentümer;
            this.betreiber = betreiber;
            this.messstelle = messstelle;
            this.datumPegelschauFällig = datumPegelschauFällig;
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

        public Optional<ZonedDateTime> datumPegelschauFällig() {
            return datumPegelschauFällig;
        }

        /**
         * A present date is reduced to month and year through datumsformat. An empty value renders
         * the fixed text instead, so every row still has a second column.
         */
        public String darstellungPegelschauFällig() {
            return datumPegelschauFällig.map(datumsformat::format)
                    .orElse("Keine Pegelschau bisher durchgeführt");
        }

        /**
         * List.of rejects nulls, so messstelle must be set. The <br> replacement keeps a
         * multi-line standort or gewässer on a single row.
         */
        public String darstellung() {
            return String.join(" | ", List.of(
                    messstelle.darstellung(),
                    darstellungPegelschauFällig()
            )).replace("\n", "<br>");
        }

        @Override
        public String toString() {
            return darstellung();
        }
    }

    public final static class Messstelle {
        private final long nummer;
        private final String standort;
        private final String gewässer;

        public Messstelle(long nummer, String standort, String gewässer) {
            this.nummer = nummer;
            this.standort = standort;
            this.gewässer = gewässer;
        }

        public long nummer() {
            return nummer;
        }

        /**
         * Number, standort and gewässer, separated by a space and a hyphen; for example, 12, Nord
         * and Fluss give 12 Nord - Fluss.
         */
        public String darstellung() {
            return String.format("%d %s - %s", nummer, standort, gewässer);
        }

        @Override
        public String toString() {
            return darstellung();
        }
    }
}
