/*
 * Precomputes, at construction, a table of formatted text with one column per month and one row
 * per ZeilenMonatswerte constant. For each month the N, M and H monthly values are fetched from
 * Hauptwerte, wrapped in OptionalMitMarkierung and passed through the WertFormatierer. After that,
 * wert and werte only read the stored map. The mehrfachmarkierung flag switches the day and date
 * rows between the ...MitMehrfachMarkierung formatter methods and the plain ones. Constructors
 * chain to the five-argument one: the flag is true where it is not passed, and new
 * WertFormatierer("-") is used where no formatter is given.
 */
package luwa.marlin.ship_library.view;

import static java.util.Map.entry;

import java.util.HashMap;
import java.util.Map;

import luwa.marlin.ship_library.model.AbflussOderWasserstand;
import luwa.marlin.ship_library.model.Hauptwerte;
import luwa.marlin.ship_library.model.year.YearMonth;
import luwa.marlin.ship_library.util.OptionalMitMarkierung;
import luwa.marlin.ship_library.view.pdf.helpers.WertFormatierer;

public class MonatsHauptwerteRenderModel {
    private final Hauptwerte hauptwerte;
    private final Iterable<YearMonth> monate;
    private final WertFormatierer formatierteWerte;
    /**
     * The outer key is the month; the inner map holds the eight row texts of that month's column.
     * It is filled once by berechneWerte.
     */
    private final Map<YearMonth, ? extends Map<ZeilenMonatswerte, String>> werte;
    private final AbflussOderWasserstand QoderW;
    private final boolean mehrfachmarkierung;

    public MonatsHauptwerteRenderModel(Hauptwerte hauptwerte, Iterable<YearMonth> monate, AbflussOderWasserstand QoderW) {
        this(hauptwerte, monate, QoderW, true);
    }

    public MonatsHauptwerteRenderModel(Hauptwerte hauptwerte, Iterable<YearMonth> monate, AbflussOderWasserstand QoderW, WertFormatierer wertFormatierer) {
        this(hauptwerte, monate, QoderW, true, wertFormatierer);
    }
    public MonatsHauptwerteRenderModel(Hauptwerte hauptwerte, Iterable<YearMonth> monate, AbflussOderWasserstand QoderW, boolean mehrfachmarkierung) {
        this(hauptwerte, monate, QoderW, mehrfachmarkierung, new WertFormatierer("-"));
    }

    /**
     * All fields must be assigned before berechneWerte on the last line, because it reads
     * hauptwerte, monate, QoderW, formatierteWerte and mehrfachmarkierung; calling it earlier
     * would hit null fields.
     */
    public MonatsHauptwerteRenderModel(Hauptwerte hauptwerte, Iterable<YearMonth> monate, AbflussOderWasserstand QoderW, boolean mehrfachmarkierung, WertFormatierer wertFormatierer) {
        this.mehrfachmarkierung = mehrfachmarkierung;
        this.hauptwerte = hauptwerte;
        this.monate = monate;
        this.QoderW = QoderW;
        this.formatierteWerte = wertFormatierer;
        this.werte = berechneWerte();
    }

    public enum ZeilenMonatswerte {
        Datum_N,
        Tag_N,
        N,
        M,
        H,
        Tag_H,
        Datum_H,
        Uhrzeit_H
    }

    /**
     * Tag_N and Tag_H both give "Tag", while N, M and H give their letter followed by QoderW's
     * string form, and Uhrzeit_H gives "Uhr". Datum_N and Datum_H have no case, so they fall to
     * default and throw IllegalArgumentException.
     */
    public static String Zeilenname(ZeilenMonatswerte zeile, AbflussOderWasserstand QoderW) {
        switch (zeile) {
            case Tag_N:
            case Tag_H:
                return "Tag";
            case N:
                return "N"+QoderW;
            case M:
                return "M"+QoderW;
            case H:
                return "H"+QoderW;
            case Uhrzeit_H:
                return "Uhr";
            default:
                throw new IllegalArgumentException("Monatshauptwert zeilentyp "+zeile);
        }
    }

    public String Zeilenname(ZeilenMonatswerte zeile) {
        return Zeilenname(zeile, QoderW);
    }

    public Map<YearMonth, ? extends Map<ZeilenMonatswerte, String>> werte() {
        return werte;
    }

    /**
     * For a month not given at construction, werte.get returns null, so the chained get throws
     * NullPointerException.
     */
    public String wert(YearMonth monat, ZeilenMonatswerte zeile){
        return werte.get(monat).get(zeile);
    }

    /**
     * Iterates monate once; a month listed twice is computed again and overwrites its earlier
     * column.
     */
    private Map<YearMonth, ? extends Map<ZeilenMonatswerte, String>> berechneWerte() {
        HashMap<YearMonth, Map<ZeilenMonatswerte, String>> model = new HashMap<>();
        for(YearMonth monat: monate) {
            Map<ZeilenMonatswerte, String> neueSpalte = spalteMonatshauptwerte(monat);
            model.put(monat, neueSpalte);
        }
        return model;
    }

    /**
     * N feeds the Tag_N, Datum_N and N rows, H feeds Tag_H, Datum_H, H and Uhrzeit_H, and M only
     * its own value row. The numeric rows pass value() with QoderW; the day and date rows pass the
     * whole wrapper.
     */
    private Map<ZeilenMonatswerte, String> spalteMonatshauptwerte(YearMonth monat) {
        OptionalMitMarkierung<?> N = new OptionalMitMarkierung<>(hauptwerte.monatswert(monat, Hauptwerte.Art.N));
        OptionalMitMarkierung<?> M = new OptionalMitMarkierung<>(hauptwerte.monatswert(monat, Hauptwerte.Art.M));
        OptionalMitMarkierung<?> H = new OptionalMitMarkierung<>(hauptwerte.monatswert(monat, Hauptwerte.Art.H));
        // Map.ofEntries yields an immutable map and throws NullPointerException if any formatter
        // call returns null.
        return Map.ofEntries(
                entry(ZeilenMonatswerte.Tag_N, mehrfachmarkierung
                        ? formatierteWerte.tagDesMonatsMitMehrfachMarkierung(N)
                        : formatierteWerte.tagDesMonats(N)),
                entry(ZeilenMonatswerte.Datum_N, mehrfachmarkierung
                        ? formatierteWerte.datumMitMehrfachMarkierung(N)
                        : formatierteWerte.datum(N)),
                entry(ZeilenMonatswerte.N, formatierteWerte.nurSignifikanteStellen(N.value(), QoderW)),
                entry(ZeilenMonatswerte.M, formatierteWerte.nurSignifikanteStellen(M.value(), QoderW)),
                entry(ZeilenMonatswerte.H, formatierteWerte.nurSignifikanteStellen(H.value(), QoderW)),
                entry(ZeilenMonatswerte.Tag_H, mehrfachmarkierung
                        ? formatierteWerte.tagDesMonatsMitMehrfachMarkierung(H)
                        : formatierteWerte.tagDesMonats(H)),
                entry(ZeilenMonatswerte.Datum_H, mehrfachmarkierung
                        ? formatierteWerte.datumMitMehrfachMarkierung(H)
                        : formatierteWerte.datum(H)),
                entry(ZeilenMonatswerte.Uhrzeit_H, formatierteWerte.uhrzeit(H))
        );
    }
}
