/*
 * Mutable holder for a gauging station's master data, filled through setters and read through
 * accessors of the same name. Beyond plain storage, it builds a display label from the number,
 * location and water body. It also builds a printable catchment area that stays blank when the
 * area is unknown.
 */
package luwa.marlin.ship_library.model;

import luwa.marlin.ship_library.util.Format;

import org.joda.time.DateTime;

public class Messstelle {

    /**
     * The setters apply no checks, so numeric fields stay 0 and object fields stay null until they
     * are set.
     */
    private long nummer;
    private String standort;
    private String gewässer;
    private String flussgebiet;
    private String bearbeitungsgebiet;
    private String lageAmGewässer;
    private double entfernungZurMündung;
    /**
     * Boxed so that an unknown catchment area can be null, unlike the primitive fields.
     */
    private Double einzugsgebiet;
    private double pegelnullpunkt;
    private String betreiber;
    private String dienstsitz;
    private String landkreis;
    private String messnetz;
    private String pegeltyp;
    private int pegeltypId;
    private DateTime erbautAm;
    private DateTime aufgehobenAm;

    public long nummer() {
        return nummer;
    }

    public void setNummer(long nummer) {
        this.nummer = nummer;
    }

    public String standort() {
        return standort;
    }

    public void setStandort(String standort) {
        this.standort = standort;
    }

    public String gewässer() {
        return gewässer;
    }

    public void setGewässer(String gewässer) {
        this.gewässer = gewässer;
    }

    public String flussgebiet() {
        return flussgebiet;
    }

    public void setFlussgebiet(String flussgebiet) {
        this.flussgebiet = flussgebiet;
    }

    public String bearbeitungsgebiet() {
        return bearbeitungsgebiet;
    }

    public void setBearbeitungsgebiet(String bearbeitungsgebiet) {
        this.bearbeitungsgebiet = bearbeitungsgebiet;
    }

    public String lageAmGewässer() {
        return lageAmGewässer;
    }

    public void setLageAmGewässer(String lageAmGewässer) {
        this.lageAmGewässer = lageAmGewässer;
    }

    public double entfernungZurMündung() {
        return entfernungZurMündung;
    }

    public void setEntfernungZurMündung(double entfernungZurMündung) {
        this.entfernungZurMündung = entfernungZurMündung;
    }

    /**
     * Returns the raw einzugsgebiet value, which is null when unset. Jahrbuchseite passes this
     * value into the rate calculation for discharge pages.
     */
    public Double flächeEinzugsgebietInQuadratkilometer() {
        return einzugsgebiet;
    }

    public void setEinzugsgebiet(Double einzugsgebiet) {
        this.einzugsgebiet = einzugsgebiet;
    }

    public double pegelnullpunkt() {
        return pegelnullpunkt;
    }

    public void setPegelnullpunkt(double pegelnullpunkt) {
        this.pegelnullpunkt = pegelnullpunkt;
    }

    public String betreiber() {
        return betreiber;
    }

    public void setBetreiber(String betreiber) {
        this.betreiber = betreiber;
    }

    public String dienstsitz() {
        return dienstsitz;
    }

    public void setDienstsitz(String dienstsitz) {
        this.dienstsitz = dienstsitz;
    }

    public String landkreis() {
        return landkreis;
    }

    public void setLandkreis(String landkreis) {
        this.landkreis = landkreis;
    }

    public String messnetz() {
        return messnetz;
    }

    public void setMessnetz(String messnetz) {
        this.messnetz = messnetz;
    }

    public String pegeltyp() {
        return pegeltyp;
    }

    public void setPegeltyp(String pegeltyp) {
        this.pegeltyp = pegeltyp;
    }

    public int pegeltypId() {
        return pegeltypId;
    }

    public void setPegeltypId(int pegeltypId) {
        this.pegeltypId = pegeltypId;
    }

    public DateTime erbautAm() {
        return erbautAm;
    }

    public void setErbautAm(DateTime erbautAm) {
        this.erbautAm = erbautAm;
    }

    public DateTime aufgehobenAm() {
        return aufgehobenAm;
    }

    public void setAufgehobenAm(DateTime aufgehobenAm) {
        this.aufgehobenAm = aufgehobenAm;
    }

    @Override
    public String toString() {
        // Delegates to bezeichnung, so string concatenation and logging show the same label.
        return bezeichnung();
    }

    /**
     * Example: nummer 123, standort "Nord" and gewässer "Bach" give "123 Nord - Bach". A null
     * standort or gewässer is printed as null.
     */
    public String bezeichnung() {
        return String.format("%d %s - %s", this.nummer, this.standort, this.gewässer);
    }

    /**
     * Returns an empty string for an unknown area. Otherwise it returns the value formatted by
     * Format.formatDrainageBasinSize followed by a km² suffix.
     */
    public String ausgebbareFläche() {
        return null == flächeEinzugsgebietInQuadratkilometer() ?
                "" :
                Format.formatDrainageBasinSize(flächeEinzugsgebietInQuadratkilometer()) + " km²";
    }
}
