/*
 * Immutable record of a time span (von, bis) with a formula text, a factor and a measuring-point
 * number. withInterval copies it onto a new span, and interval() turns the span into a Joda
 * Interval.
 */
package luwa.marlin.ship_library.model;

import org.joda.time.DateTime;
import org.joda.time.Interval;

/** Regelt das Verketten von Pegelstationen. */
public class Verkettung {
    private final DateTime von;
    private final DateTime bis;
    private final String formeltext;
    private final double faktor;
    private final long messstellenNummerFürScheitelwerte;

    public Verkettung(DateTime von, DateTime bis, String formeltext, double faktor,
            long messstellenNummerFürScheitelwerte) {
        this.bis = bis;
        this.von = von;
        this.formeltext = formeltext;
        this.faktor = faktor;
        this.messstellenNummerFürScheitelwerte = messstellenNummerFürScheitelwerte;
    }

    public double faktor() {
        return faktor;
    }

    public String formeltext() {
        return formeltext;
    }

    public DateTime bis() {
        return bis;
    }

    public DateTime von() {
        return von;
    }

    /**
     * Returns a new instance instead of changing this one, so only von and bis differ from the
     * original.
     */
    public Verkettung withInterval(DateTime start, DateTime end) {
        return new Verkettung(start, end, formeltext(), faktor(), messstellenNummerFürScheitelwerte());
    }

    /**
     * Built fresh on each call. Joda rejects an end before the start with
     * IllegalArgumentException, and that error shows up here, not in the constructor.
     */
    public Interval interval() {
        return new Interval(von(), bis());
    }

    public long messstellenNummerFürScheitelwerte() {
        return messstellenNummerFürScheitelwerte;
    }
}
