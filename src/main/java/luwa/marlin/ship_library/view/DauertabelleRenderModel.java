/*
 * Precomputes, for one gauge page, formatted duration-table columns ready for a renderer: each
 * table maps a row label for a day count to a display string. The constructor builds two immutable
 * column sets, one for Dauerzahlen.NachDGJ and one for AlleTage. For each Spalte, the constant's
 * values method picks the matching Dauertabelle query, createModel passes the resulting
 * day-to-value map to formatierteDauertabelle, and the WertFormatierer turns every value into
 * text. After construction nothing changes: model(...) only looks up the stored maps, while the
 * static tage(...) supplies the row labels in display order with "(365)" first.
 */
package luwa.marlin.ship_library.view;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import luwa.marlin.ship_library.model.AbflussOderWasserstand;
import luwa.marlin.ship_library.model.Dauertabelle;
import luwa.marlin.ship_library.model.Dauerzahlen;
import luwa.marlin.ship_library.model.Jahrbuchseite;
import luwa.marlin.ship_library.model.year.Abflussjahr;
import luwa.marlin.ship_library.model.year.Abflussjahresreihe;
import luwa.marlin.ship_library.model.year.Kalenderjahr;
import luwa.marlin.ship_library.view.pdf.helpers.WertFormatierer;

public class DauertabelleRenderModel {

    private final Kalenderjahr kalenderjahr;
    private final Abflussjahr abflussjahr;
    private final Abflussjahresreihe abflussjahresreihe;

    private final Dauertabelle dauertabelle;
    private final AbflussOderWasserstand abflussOderWasserstand;

    /**
     * Column tables for the NachDGJ day set, built once in the constructor and returned by
     * model(spalte) and model(spalte, NachDGJ).
     */
    private final Map<Spalte, Map<String, String>> modelDGJ;
    /**
     * Column tables for the AlleTage day set, with the same five keys as modelDGJ.
     */
    private final Map<Spalte, Map<String, String>> model;

    /**
     * Receives every cell as an Optional, including empty ones for days without data.
     */
    private final WertFormatierer formatierteWerte;

    public DauertabelleRenderModel(Kalenderjahr kalenderjahr,
                                   Abflussjahr abflussjahr,
                                   Abflussjahresreihe abflussjahresreihe,
                                   Dauertabelle dauertabelle,
                                   AbflussOderWasserstand abflussOderWasserstand) {
        // Convenience form that supplies a WertFormatierer constructed with "-".
        this(kalenderjahr, abflussjahr, abflussjahresreihe, dauertabelle, abflussOderWasserstand, new WertFormatierer("-"));
    }

    public DauertabelleRenderModel(Kalenderjahr kalenderjahr,
                                   Abflussjahr abflussjahr,
                                   Abflussjahresreihe abflussjahresreihe,
                                   Dauertabelle dauertabelle,
                                   AbflussOderWasserstand abflussOderWasserstand,
                                   WertFormatierer wertFormatierer) {
        this.formatierteWerte = wertFormatierer;
        this.kalenderjahr = kalenderjahr;
        this.abflussjahr = abflussjahr;
        this.abflussjahresreihe = abflussjahresreihe;
        this.dauertabelle = dauertabelle;
        this.abflussOderWasserstand = abflussOderWasserstand;

        // Both createModel calls read the fields assigned above, including formatierteWerte, so
        // these two lines must stay after every assignment; moved earlier, they would pass nulls
        // into the Spalte queries and the formatter.
        this.modelDGJ = createModel(Dauerzahlen.NachDGJ);
        this.model = createModel(Dauerzahlen.AlleTage);
    }

    /**
     * Takes the calendar year, hydrological year, year series (from hydrologicalYearsRange) and
     * the Q/W choice from the page configuration, and the duration table from the page itself.
     */
    public DauertabelleRenderModel(Jahrbuchseite data, WertFormatierer wertFormatierer) {
        this(data.configuration().kalenderjahr(),
                data.configuration().abflussjahr(),
                data.configuration().hydrologicalYearsRange(),
                data.dauertabelle(),
                data.configuration().abflussOderWasserstand(),
                wertFormatierer);
    }

    /**
     * Defaults to the NachDGJ day set.
     */
    public Map<String, String> model(Spalte spalte) {
        return model(spalte, Dauerzahlen.NachDGJ);
    }

    /**
     * Returns the stored table itself; since createModel stores all five Spalte constants, every
     * column yields a map.
     */
    public Map<String, String> model(Spalte spalte, Dauerzahlen dauerzahlen) {
        switch (dauerzahlen) {
            case AlleTage:  return model.get(spalte);
            case NachDGJ:  return modelDGJ.get(spalte);
            // Reached only for a Dauerzahlen constant other than AlleTage and NachDGJ, because no
            // table is built for it.
            default: throw new IllegalArgumentException(dauerzahlen.toString());
        }
    }

    /**
     * Each constant selects one Dauertabelle query. All of them receive the full context so that
     * createModel can call them uniformly, and each uses only the year or year series it needs:
     * the two year columns query a single year, while the envelope and mean columns query the
     * whole Abflussjahresreihe.
     */
    public enum Spalte {
        abflussjahr {
            @Override
            Map<Integer, Optional<Double>> values(Dauertabelle dauertabelle,
                                                  Abflussjahr abflussjahr,
                                                  Kalenderjahr kalenderjahr,
                                                  Abflussjahresreihe abflussjahresreihe,
                                                  AbflussOderWasserstand QoderW,
                                                  Dauerzahlen dauerzahlen) {
                return dauertabelle.dauertabelleNachRichtlinie(abflussjahr, QoderW, dauerzahlen);
            }
        },
        kalenderjahr {
            @Override
            Map<Integer, Optional<Double>> values(Dauertabelle dauertabelle,
                                                  Abflussjahr abflussjahr,
                                                  Kalenderjahr kalenderjahr,
                                                  Abflussjahresreihe abflussjahresreihe,
                                                  AbflussOderWasserstand QoderW,
                                                  Dauerzahlen dauerzahlen) {
                return dauertabelle.dauertabelleNachRichtlinie(kalenderjahr, QoderW, dauerzahlen);
            }
        },
        obereHüllwerte {
            @Override
            Map<Integer, Optional<Double>> values(Dauertabelle dauertabelle,
                                                  Abflussjahr abflussjahr,
                                                  Kalenderjahr kalenderjahr,
                                                  Abflussjahresreihe abflussjahresreihe,
                                                  AbflussOderWasserstand QoderW,
                                                  Dauerzahlen dauerzahlen) {
                return dauertabelle.obereHüllwerteNachRichtlinie(abflussjahresreihe, QoderW, dauerzahlen);
            }
        },
        mittlereWerte {
            @Override
            Map<Integer, Optional<Double>> values(Dauertabelle dauertabelle,
                                                  Abflussjahr abflussjahr,
                                                  Kalenderjahr kalenderjahr,
                                                  Abflussjahresreihe abflussjahresreihe,
                                                  AbflussOderWasserstand QoderW,
                                                  Dauerzahlen dauerzahlen) {
                return dauertabelle.mittlereWerteNachRichtlinie(abflussjahresreihe, QoderW, dauerzahlen);
            }
        },
        untereHüllwerte {
            @Override
            Map<Integer, Optional<Double>> values(Dauertabelle dauertabelle,
                                                  Abflussjahr abflussjahr,
                                                  Kalenderjahr kalenderjahr,
                                                  Abflussjahresreihe abflussjahresreihe,
                                                  AbflussOderWasserstand QoderW,
                                                  Dauerzahlen dauerzahlen) {
                return dauertabelle.untereHüllwerteNachRichtlinie(abflussjahresreihe, QoderW, dauerzahlen);
            }
        };

        /// [tag -> abfluss_oder_wasserstand]
        abstract Map<Integer, Optional<Double>> values(Dauertabelle dauertabelle,
                                                      Abflussjahr abflussjahr,
                                                      Kalenderjahr kalenderjahr,
                                                      Abflussjahresreihe abflussjahresreihe,
                                                      AbflussOderWasserstand QoderW,
                                                      Dauerzahlen dauerzahlen);
    }

    private AbflussOderWasserstand QoderW() {
        return abflussOderWasserstand;
    }

    /**
     * Turns a day-to-value map into label-to-text rows for the days that dauerzahlen lists for the
     * given year, with labels from Dauertabelle.stringFürTag. Because "(365)" is put before the
     * loop, a day whose label is also "(365)" overwrites the empty text. Example: in a non-leap
     * year the result holds "(365)" -> "" plus one formatted entry per listed day.
     */
    private Map<String, String> formatierteDauertabelle(Kalenderjahr jahr, Map<Integer, Optional<Double>> tabelle, Dauerzahlen dauerzahlen) {
        Map<String, String> result = new HashMap<>();
        final Iterable<Integer> tage = dauerzahlen.dauerzahlenInTagen(jahr);
        // Im Gemeinjahr bleibt die Zeile "(365)" leer
        if (!jahr.istSchaltjahr()) result.put("(365)", "");
        for (final Integer tag : tage) {
            result.put(
                    Dauertabelle.stringFürTag(tag),
                    formatierteWerte.nurSignifikanteStellen(tabelle.containsKey(tag) ? tabelle.get(tag) : Optional.empty(), QoderW())
            );
        }
        return result;
    }

    public static Iterable<String> tage() {
        return tage(Dauerzahlen.NachDGJ);
    }

    /**
     * Row labels in display order: the common-year day counts as strings, with "(365)" inserted at
     * index 0. Example: a day list [1, 10] gives ["(365)", "1", "10"]. This list is the same for
     * every year, while the cells come from dauerzahlenInTagen(jahr).
     */
    public static Iterable<String> tage(Dauerzahlen dauerzahlen) {
        final List<String> tage = dauerzahlen
                .dauerzahlenInTagenImGemeinjahr()
                .stream()
                .map(Object::toString)
                .collect(Collectors.toList());
        tage.add(0, "(365)");
        return tage;
    }

    /**
     * One entry per Spalte constant, which is what lets model(...) find a table for each column;
     * Map.ofEntries also rejects a duplicate key, so listing a column twice fails during
     * construction.
     */
    private Map<Spalte, Map<String, String>> createModel(Dauerzahlen dauerzahlen) {
        return Map.ofEntries(
                Map.entry(Spalte.abflussjahr,  createModel(Spalte.abflussjahr, dauerzahlen)),
                Map.entry(Spalte.kalenderjahr, createModel(Spalte.kalenderjahr, dauerzahlen)),
                Map.entry(Spalte.obereHüllwerte, createModel(Spalte.obereHüllwerte, dauerzahlen)),
                Map.entry(Spalte.mittlereWerte, createModel(Spalte.mittlereWerte, dauerzahlen)),
                Map.entry(Spalte.untereHüllwerte, createModel(Spalte.untereHüllwerte, dauerzahlen))
        );
    }

    private Map<String, String> createModel(Spalte spalte, Dauerzahlen dauerzahlen) {
        // The calendar year decides the day list and the "(365)" row for every column, including
        // the hydrological-year and series columns.
        return formatierteDauertabelle(kalenderjahr,
                spalte.values(
                        dauertabelle,
                        abflussjahr,
                        kalenderjahr,
                        abflussjahresreihe,
                        QoderW(),
                        dauerzahlen),
                dauerzahlen);
    }
}
