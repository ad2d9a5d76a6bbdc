/*
 * Turns daily mean values into text per month and per day 1 to 31. It also keeps a parallel map of
 * flags taken from Tageswerte.istErgänzt. Both maps are built eagerly in the constructor by
 * walking the months stream once, and every value is formatted through
 * FestgelegterFormatierer.nurSignifikanteStellenVonTimeStampedValue. The default formatter is
 * built with "-" and the given reference height.
 */
package luwa.marlin.ship_library.view;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import luwa.marlin.ship_library.model.AbflussOderWasserstand;
import luwa.marlin.ship_library.model.Jahrbuchseite;
import luwa.marlin.ship_library.model.Tageswerte;
import luwa.marlin.ship_library.model.value.Tagesmittelwert;
import luwa.marlin.ship_library.model.value.TimestampedValue;
import luwa.marlin.ship_library.model.year.YearMonth;
import luwa.marlin.ship_library.view.pdf.helpers.FestgelegterFormatierer;
import luwa.marlin.wasserstand.WasserstandBezugshuf6he;

public class TageswerteRenderModel {


    /**
     * Both maps share their keys: each month gets entries for days 1 to 31, whatever its length.
     */
    private final Map<YearMonth, Map<Integer, String>> werte;
    private final Map<YearMonth, Map<Integer, Boolean>> ergänzt;

    public TageswerteRenderModel(Tageswerte tageswerte, Supplier<Stream<YearMonth>> monate, AbflussOderWasserstand abflussOderWasserstand) {
        this(tageswerte, monate, abflussOderWasserstand, WasserstandBezugshuf6he.CentimeterÜberAktuellemPegelnullpunkt);
    }

    public TageswerteRenderModel(Tageswerte tageswerte, Supplier<Stream<YearMonth>> monate, AbflussOderWasserstand abflussOderWasserstand, WasserstandBezugshuf6he wasserstandBezugshöhe) {
        this(tageswerte, monate, abflussOderWasserstand, new FestgelegterFormatierer("-", wasserstandBezugshöhe, abflussOderWasserstand, false));
    }

    /**
     * Both maps must exist before berechneWerte fills them. The Supplier is called exactly once,
     * and the stream it returns is consumed here.
     */
    public TageswerteRenderModel(Tageswerte tageswerte, Supplier<Stream<YearMonth>> monate, AbflussOderWasserstand abflussOderWasserstand, FestgelegterFormatierer wertFormatierer) {

        Function<Optional<? extends TimestampedValue>, String> formatiert = wertFormatierer::nurSignifikanteStellenVonTimeStampedValue;
        this.ergänzt = new HashMap<>();
        this.werte = new HashMap<YearMonth, Map<Integer, String>>();
        berechneWerte(tageswerte, monate.get(), formatiert);
    }

    public TageswerteRenderModel(Jahrbuchseite data) {
        this(data.tageswerte(), data.configuration().erweitertesJahr().monate(), data.configuration().abflussOderWasserstand(), data.configuration().wasserstandBezugshöhe());
    }

    /**
     * An unknown month throws NullPointerException; a day outside 1 to 31 returns null.
     */
    public String wert(YearMonth monat, int tag){
        return werte.get(monat).get(tag);
    }

    public Map<YearMonth, Map<Integer, String>> werte() {
        return werte;
    }

    /**
     * Returns a boxed Boolean under the same lookup rules as wert, so unboxing a null result at
     * the caller throws.
     */
    public Boolean istErgänzt(YearMonth monat, int tag){
        return ergänzt.get(monat).get(tag);
    }

    /**
     * Days without a value get false as their flag, so within a known month the flag is null only
     * outside days 1 to 31.
     */
    private void berechneWerte(Tageswerte tageswerte, Stream<YearMonth> monate, Function<Optional<? extends TimestampedValue>, String> formatiert) {
        monate.forEach(monat -> {
            HashMap<Integer, String> monatswerte = new HashMap<Integer, String>();
            HashMap<Integer, Boolean> ergänztFürMonat = new HashMap<Integer, Boolean>();
            IntStream.rangeClosed(1, 31).forEach(tag -> {
                Tagesmittelwert wert = tageswerte.valueFor(monat, tag);
                monatswerte.put(tag, wertAlsText(formatiert, monat, tag, wert));
                if(wert != null){
                    ergänztFürMonat.put(tag, tageswerte.istErgänzt(wert));
                } else {
                    ergänztFürMonat.put(tag, false);
                }
            });
            this.werte.put(monat, monatswerte);
            this.ergänzt.put(monat, ergänztFürMonat);
        });
    }

    /**
     * For example, in a month whose lastDayOfMonth is 30, a missing day 31 gives "", while a
     * missing day 12 gives whatever the formatter returns for an empty Optional.
     */
    private static String wertAlsText(Function<Optional<? extends TimestampedValue>, String> formatiert, YearMonth monat, int tag, Tagesmittelwert wert) {
        if(null != wert) {
            return formatiert.apply(Optional.of(wert));
        } else {
            // Tage nach dem Monatsende bleiben leer, fehlende Werte innerhalb des Monats bekommen das Fehlerzeichen
            if(tag <= monat.lastDayOfMonth()){
                return formatiert.apply(Optional.empty());
            } else {
                return "";
            }
        }
    }
}
