/*
 * Records one validity interval of a named curve, and an empty bis leaves the interval open-ended.
 * A null curve name marks an outage interval, and a non-null übergangZu marks a transition. The
 * two boolean methods test exactly these nulls.
 */
package luwa.marlin.ship_library.model;

import java.util.Optional;

import org.joda.time.DateTime;

public class Kurvengufcltigkeit {
    private final DateTime von;
    private final Optional<DateTime> bis;
    /**
     * kann `null` sein bei einem Ausfall
     */
    private final String kurvenname;
    private final String übergangZu;

    public Kurvengufcltigkeit(DateTime von, Optional<DateTime> bis, String kurvenname, String übergangZu) {
        this.von = von;
        this.bis = bis;
        this.kurvenname = kurvenname;
        this.übergangZu = übergangZu;
    }

    public DateTime von() {
        return von;
    }

    public Optional<DateTime> bis() {
        return bis;
    }

    public String kurvenname() {
        return kurvenname;
    }

    public String übergangZu() {
        return übergangZu;
    }

    public boolean istAusfall() {
        return null == kurvenname;
    }

    public boolean istÜbergang() {
        return null != übergangZu;
    }
}
