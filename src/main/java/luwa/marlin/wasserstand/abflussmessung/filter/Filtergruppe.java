/*
 * Bundles a filter group's id, name, colour string, description and the Bedingungen that decide
 * which measurements belong to it; all fields are final and only read through getters.
 */
package luwa.marlin.wasserstand.abflussmessung.filter;

public class Filtergruppe {

    /**
     * Fixed ids 1, 2 and 3 under the names grün, gelb and rot; the constructor does not check any
     * id against them.
     */
    public static final long filtergruppeGrünId = 1;
    public static final long filtergruppeGelbId = 2;
    public static final long filtergruppeRotId = 3;
    private final long id;
    private final String name;
    private final String farbe;
    private final Bedingungen bedingungen;
    private final String beschreibung;

    public Filtergruppe(long id, String name, String farbe, Bedingungen bedingungen, String beschreibung) {
        this.id = id;
        this.name = name;
        this.farbe = farbe;
        this.bedingungen = bedingungen;
        this.beschreibung = beschreibung;
    }


    public long id() {
        return id;
    }


    public String name() {
        return name;
    }


    public String farbe() {
        return farbe;
    }


    public Bedingungen bedingungen() {
        return bedingungen;
    }


    public String beschreibung() {
        return beschreibung;
    }
}
