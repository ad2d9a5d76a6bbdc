package luwa.marlin.ship_library.model.year;

import java.util.ArrayList;
import java.util.List;

import luwa.marlin.ship_library.model.Jue4hrlichkeit;
import luwa.marlin.ship_library.model.value.TimestampedValue;
import luwa.marlin.ship_library.util.UnzureichendeDatenlage;

/**
 * Die Hochwasserabflüsse HQ2 … HQ200 einer Messstelle, aus denen sich die Jährlichkeit eines Abflusses ergibt.
 */
public class Jue4hrlichkeiten {

    private static final double[] jährlichkeiten = {2, 5, 10, 20, 50, 100, 200};

    private final long messstellenNummer;
    private final double[] hq;

    /**
     * @param hq200ber das berechnete HQ200
     */
    public Jue4hrlichkeiten(long messstellenNummer, double hq2, double hq5, double hq10, double hq20, double hq50, double hq100, double hq200ber) {
        this.messstellenNummer = messstellenNummer;
        this.hq = new double[]{hq2, hq5, hq10, hq20, hq50, hq100, hq200ber};
    }

    /**
     * Liefert die Jährlichkeit T des Abflusses (keine Lücke).
     * <p>
     * Zwischen benachbarten Stützstellen (HQ_T, T) wird log(T) linear im Abfluss interpoliert. Unterhalb des
     * kleinsten HQ wird mit dem ersten Abschnitt extrapoliert, aber nicht unter T = 1; oberhalb des größten HQ
     * (in der Regel HQ200) wird nicht extrapoliert, sondern dessen T geliefert. HQ-Werte, die fehlen (0, NaN) oder
     * nicht größer als das vorige gültige HQ sind, werden übergangen.
     */
    public Jue4hrlichkeit jährlichkeitFür(TimestampedValue hq) {
        double abfluss = hq.wert();
        List<double[]> stützstellen = stützstellen();
        if (stützstellen.size() < 2) {
            throw new UnzureichendeDatenlage("Für die Messstelle " + messstellenNummer
                    + " liegen nicht genug HQ-Werte vor, um Jährlichkeiten zu bestimmen.");
        }
        double[] letzte = stützstellen.get(stützstellen.size() - 1);
        if (abfluss >= letzte[0]) {
            return new Jue4hrlichkeit(letzte[1]);
        }
        int i = 0;
        while (i < stützstellen.size() - 2 && abfluss >= stützstellen.get(i + 1)[0]) {
            i++;
        }
        double[] unten = stützstellen.get(i);
        double[] oben = stützstellen.get(i + 1);
        double anteil = (abfluss - unten[0]) / (oben[0] - unten[0]);
        // log(T) linear: T = T_unten * (T_oben / T_unten)^anteil
        double jährlich = unten[1] * Math.pow(oben[1] / unten[1], anteil);
        return new Jue4hrlichkeit(Math.max(1, jährlich));
    }

    /**
     * Die gültigen Paare (HQ_T, T) mit streng steigendem HQ.
     */
    private List<double[]> stützstellen() {
        List<double[]> stützstellen = new ArrayList<>();
        for (int i = 0; i < hq.length; i++) {
            boolean gültig = Double.isFinite(hq[i]) && hq[i] > 0
                    && (stützstellen.isEmpty() || hq[i] > stützstellen.get(stützstellen.size() - 1)[0]);
            if (gültig) {
                stützstellen.add(new double[]{hq[i], jährlichkeiten[i]});
            }
        }
        return stützstellen;
    }
}
