package luwa.marlin.ship_library.model;

import org.joda.time.DateTime;
import org.joda.time.Interval;

/** Regelt das Verketten von Pegelstationen. */
public class Verkettung {
    private final DateTime bis;
    private final DateTime von;
    private final String formeltext;
    private final double faktor;
    private final long messstellenNummerFürScheitelwerte;

    public Verkettung(DateTime bis, DateTime von, String formeltext, double faktor,
            long messstellenNummerFürScheitelwerte) {
        this.von = von;
        this.bis = bis;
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

    public DateTime von() {
        return von;
    }

    public DateTime bis() {
        return bis;
    }

    public Verkettung withInterval(DateTime start, DateTime end) {
        return new Verkettung(start, end, formeltext(), faktor(), messstellenNummerFürScheitelwerte());
    }

    public Interval interval() {
        return new Interval(bis(), von());
    }

    public long messstellenNummerFürScheitelwerte() {
        return messstellenNummerFürScheitelwerte;
    }
}
