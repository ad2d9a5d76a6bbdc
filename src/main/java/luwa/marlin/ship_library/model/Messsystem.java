/*
 * Enumerates the two measurement systems, main and redundant; each carries a short label and the
 * name of the table that holds its gauge notes.
 */
package luwa.marlin.ship_library.model;

public enum Messsystem {

    haupt("HS", "z_pegelnotiz_haupt"),
    redundanz("RS", "z_pegelnotiz_redundanz");

    private final String abkürzung;
    private final String pegelnotizTabellenname;

    Messsystem(String abkürzung, String pegelnotizTabellenname) {
        this.abkürzung = abkürzung;
        this.pegelnotizTabellenname = pegelnotizTabellenname;
    }

    public String abkürzung() {
        return abkürzung;
    }

    public String pegelnotizTabellenname() {
        return pegelnotizTabellenname;
    }
}
