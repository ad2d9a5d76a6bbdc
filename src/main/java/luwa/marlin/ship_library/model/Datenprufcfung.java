/*
 * Holds one data check at a station: its type, station number, descriptive strings for location,
 * water body, network, owner and operator, the checked period, a remark, the checker, a timestamp
 * and the organisational units. All fields are final and set by the constructor without checks,
 * and the accessors return them unchanged. The period uses luwa.marlin.time.Interval, not Joda.
 */
package luwa.marlin.ship_library.model;

import java.time.ZonedDateTime;

import luwa.marlin.time.Interval;

/**
 * Eine Datenprüfung an einer Messstelle.
 */
public class Datenprufcfung {

    private final DatenprufcfungTyp typ;
    private final long messtellenNummer;
    private final String standort;
    private final String gewässer;
    private final String messnetz;
    private final String eigentümer;
    private final String betreiber;
    /**
     * The period checked, stored as given; this Interval type is not Joda's.
     */
    private final Interval zeitraum;
    private final String bemerkung;
    private final String prüfer;
    /**
     * Timestamp of the check, with its zone kept as a java.time ZonedDateTime.
     */
    private final ZonedDateTime zeit;
    private final String organisationseinheiten;



    /**
     * Many String parameters sit next to each other here, so swapping two of them compiles and
     * silently stores values in the wrong fields; nothing is validated, so nulls are stored as
     * well.
     */
    public Datenprufcfung(DatenprufcfungTyp typ, long messtellenNummer, String standort, String gewässer, String messnetz, String eigentümer, String betreiber, Interval zeitraum, String bemerkung, String prüfer, ZonedDateTime zeit, String organisationseinheiten) {
        this.typ = typ;
        this.messtellenNummer = messtellenNummer;
        this.standort = standort;
        this.gewässer = gewässer;
        this.messnetz = messnetz;
        this.eigentümer = eigentümer;
        this.betreiber = betreiber;
        this.zeitraum = zeitraum;
        this.bemerkung = bemerkung;
        this.prüfer = prüfer;
        this.zeit = zeit;
        this.organisationseinheiten = organisationseinheiten;
    }



    public DatenprufcfungTyp typ() {
        return typ;
    }



    public long messtellenNummer() {
        return messtellenNummer;
    }



    public String standort() {
        return standort;
    }



    public String gewässer() {
        return gewässer;
    }



    public String messnetz() {
        return messnetz;
    }



    public String eigentümer() {
        return eigentümer;
    }



    public String betreiber() {
        return betreiber;
    }



    public Interval zeitraum() {
        return zeitraum;
    }



    public String bemerkung() {
        return bemerkung;
    }



    public String prüfer() {
        return prüfer;
    }



    public ZonedDateTime zeit() {
        return zeit;
    }



    public String organisationseinheiten() {
        return organisationseinheiten;
    }
}
