/*
 * Prepares the high-water and low-water extreme tables of a yearbook page for rendering, each with
 * exactly ten ranked rows. The constructor copies the page's extremes and pads or cuts both lists
 * to ten entries, so model(...) can read ranks 1 to 10 by index; an empty rank becomes the
 * formatter's sign for missing values. spalten() chooses the columns by the Q/W setting, and
 * header(...) and textFor(...) turn each column into a heading and into cell text. The series
 * start and end years supply the year-span labels.
 */
package luwa.marlin.ship_library.view;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import luwa.marlin.ship_library.model.AbflussOderWasserstand;
import luwa.marlin.ship_library.model.Extremwert;
import luwa.marlin.ship_library.model.Jahrbuchseite;
import luwa.marlin.ship_library.util.Format;
import luwa.marlin.ship_library.view.pdf.helpers.WertFormatierer;
import luwa.marlin.wasserstand.WasserstandBezugshuf6he;

public class ExtremwerteRenderModel {

    private final List<Optional<Extremwert>> hochwasser;
    private final List<Optional<Extremwert>> niedrigwasser;
    private final AbflussOderWasserstand QoderW;
    private final WertFormatierer formatierteWerte;
    private final WasserstandBezugshuf6he wasserstandBezugshöhe;
    /**
     * Inclusive bounds of the series; anzahlJahre counts both ends.
     */
    private final int anfangsjahr, endjahr;

    public enum HochOderNiedrigwasser {
        Hochwasser {
            @Override
            String header() {
                return "Hochwasser";
            }
        },
        Niedrigwasser {
            @Override
            String header() {
                return "Niedrigwasser";
            }
        };

        abstract String header();
    }
    public enum Spalte {
        Wert {
            @Override
            String header(AbflussOderWasserstand QoderW, WasserstandBezugshuf6he wasserstandBezugshöhe) {
                // The Wert column carries the page's own quantity, so its unit follows Q or W.
                return QoderW.equals(AbflussOderWasserstand.Q) ? "m³/s" : "cm";
            }
        },
        Spende {
            @Override
            String header(AbflussOderWasserstand QoderW, WasserstandBezugshuf6he wasserstandBezugshöhe) {
                return "l/s km²";
            }
        },
        Wasserstand {
            @Override
            String header(AbflussOderWasserstand QoderW, WasserstandBezugshuf6he wasserstandBezugshöhe) {
                return WasserstandBezugshuf6he.einheitKurz(wasserstandBezugshöhe);
            }
        },
        Datum {
            @Override
            String header(AbflussOderWasserstand QoderW, WasserstandBezugshuf6he wasserstandBezugshöhe) {
                return "Datum";
            }
        };

        abstract String header(AbflussOderWasserstand QoderW, WasserstandBezugshuf6he wasserstandBezugshöhe);
    }

    public ExtremwerteRenderModel(Jahrbuchseite data) {
        this(data, new WertFormatierer("-"));
    }

    public ExtremwerteRenderModel(Jahrbuchseite data, WertFormatierer wertFormatierer) {
        this.formatierteWerte = wertFormatierer;
        this.wasserstandBezugshöhe = data.configuration().wasserstandBezugshöhe();
        // Padding to ten keeps the ranked table at a fixed size however many extremes the page
        // supplies.
        this.hochwasser = extendListToLength(data.extremwerteH().collect(Collectors.toList()), 10);
        this.niedrigwasser = extendListToLength(data.extremwerteN().collect(Collectors.toList()), 10);
        anfangsjahr = data.configuration().anfangsjahrZeitreihe();
        endjahr = data.configuration().endjahrZeitreihe();
        QoderW = data.configuration().abflussOderWasserstand();
    }

    public String header(Spalte spalte) {
        return spalte.header(QoderW, wasserstandBezugshöhe);
    }

    public List<HochOderNiedrigwasser> seiten() {
        return List.of(HochOderNiedrigwasser.values());
    }

    public List<Spalte> spalten() {
        if (QoderW.equals(AbflussOderWasserstand.Q)) {
            // Discharge pages show all columns in declaration order (Wert, Spende, Wasserstand,
            // Datum); stage pages show only Wasserstand and Datum, since there the value itself is
            // the stage.
            return List.of(Spalte.values());
        }
        return List.of(Spalte.Wasserstand, Spalte.Datum);
    }

    public String jahreszahlen() {
        return anfangsjahr + " / " + endjahr;
    }

    public String anzahlJahre() {
        // Evaluated left to right as int arithmetic before the text is appended: for 1991 and 2020
        // this gives 2020 - 1991 + 1 = 30, so the result is "30 Jahre".
        return endjahr - anfangsjahr + 1 + " Jahre";
    }

    public Map<Integer, String> model(HochOderNiedrigwasser hochOderNiedrigwasser, Spalte spalte) {
        HashMap<Integer, String> result = new HashMap<>();
        final List<Optional<Extremwert>> werte = werteFür(hochOderNiedrigwasser);
        // Rank k reads list index k - 1, which relies on the ten-entry padding done in the
        // constructor.
        IntStream.rangeClosed(1, 10).forEach(rank -> {
            final Optional<Extremwert> maybeExtremwert = werte.get(rank -1);
            if (maybeExtremwert.isPresent()){
                final Extremwert extremwert = maybeExtremwert.get();
                result.put(rank, textFor(spalte, extremwert));
            } else {
                result.put(rank, formatierteWerte.zeichenFürFehlendeWerte());
            }
        });
        return result;
    }

    private String textFor(Spalte spalte, Extremwert extremwert) {
        switch (spalte) {
            case Datum: return Format.formatDay(extremwert.datum());
            case Spende: return formatierteWerte.nurSignifikanteStellenFürSpende(extremwert.SpendeInLiterProQuadratkilometer());
            // Uses the Q/W value stored with the extreme itself rather than the page setting.
            case Wert: return formatierteWerte.nurSignifikanteStellen(extremwert.wert(), extremwert.QoderW());
            case Wasserstand:
                // On discharge pages the stage is a separate field in centimetres, formatted as W;
                // on stage pages the extreme's value is already the stage and is formatted with
                // the page's setting.
                if (QoderW.equals(AbflussOderWasserstand.Q))
                    return formatierteWerte.nurSignifikanteStellen(extremwert.WasserstandInCm(), AbflussOderWasserstand.W);
                return formatierteWerte.nurSignifikanteStellen(extremwert.wert(), QoderW);
            default: throw new IllegalStateException("Unexpected value: " + spalte);
        }
    }

    private List<Optional<Extremwert>> werteFür(HochOderNiedrigwasser hochOderNiedrigwasser) {
        switch (hochOderNiedrigwasser) {
            case Hochwasser: return hochwasser;
            case Niedrigwasser: return niedrigwasser;
            default: throw new IllegalStateException("Unexpected value: " + hochOderNiedrigwasser);
        }
    }

    /**
     * Copies the first n entries and fills the rest with Optional.empty: with n = 10, three
     * extremes give three values plus seven empties, and twelve give only the first ten.
     */
    private static List<Optional<Extremwert>> extendListToLength(List<Optional<Extremwert>> l, int n) {
        final ArrayList<Optional<Extremwert>> result = new ArrayList<>();
        IntStream.range(0, n).forEach(k -> {
            if (k < l.size()) result.add(l.get(k));
            else result.add(Optional.empty());
        });
        return result;
    }
}
