/*
 * Builds, in the five-argument constructor, an immutable map from each felder constant to header
 * text for one Messstelle. The text is drawn from the station, an optional Pegelnullpunkt, a date,
 * an organisation string and the reference height. The other constructors only gather these
 * inputs: the Jahrbuchseite one from its configuration, the Benutzer ones with the current time.
 * Callers read single fields through wertFür, or padded value-plus-unit lines through the
 * ...FürAusgabe methods.
 */
package luwa.marlin.ship_library.view;

import static java.util.Map.entry;
import static luwa.marlin.ship_library.view.TabellenHeaderRenderModel.felder.*;

import java.util.Map;
import java.util.Optional;

import luwa.marlin.ship_library.model.Benutzer;
import luwa.marlin.ship_library.model.Jahrbuchseite;
import luwa.marlin.ship_library.model.Messstelle;
import luwa.marlin.ship_library.model.Organisation;
import luwa.marlin.ship_library.util.Format;
import luwa.marlin.ship_library.view.text.helpers.Padding;
import luwa.marlin.wasserstand.Pegelnullpunkt;
import luwa.marlin.wasserstand.WasserstandBezugshuf6he;

import org.joda.time.DateTime;

public class TabellenHeaderRenderModel {

    /**
     * Holds a value for every one of the 17 felder constants, set once in the five-argument
     * constructor.
     */
    private Map<felder, String> model;

    public enum felder {
        einzugsgebiet,
        nullpunkt,
        einzugsgebiet_einheit,
        nullpunkt_einheit,
        nullpunkt_höhenbezugssystem,
        lage,
        lage_einheit,
        lage_bezugspunkt,
        pegel,
        teilgebiet,
        gewässer,
        flussgebietseinheit,
        nr,
        datenstand,
        pegelbetreiber,
        herausgeber,
        quelle
    }

    public TabellenHeaderRenderModel(Jahrbuchseite jahrbuchseite){
        // The zero point is the one valid at the configuration's creation date, which also becomes
        // the data date. Without a Benutzer the organisation string is empty, so herausgeber ends
        // up empty.
        this(jahrbuchseite.messstelle(),
                jahrbuchseite.pegelnullpunktwechsel().nullpunktAm(jahrbuchseite.configuration().erstellungsdatum()),
                jahrbuchseite.configuration().erstellungsdatum(),
                jahrbuchseite.benutzer().map(benutzer -> benutzer.organisationseinheiten()).orElse(""),
                jahrbuchseite.configuration().wasserstandBezugshöhe());
    }
    /**
     * Uses the current time as data date and CentimeterÜberAktuellemPegelnullpunkt as reference
     * height.
     */
    public TabellenHeaderRenderModel(Messstelle messstelle, Optional<Pegelnullpunkt> pegelnullpunkt, Benutzer benutzer) {
        this(messstelle, pegelnullpunkt, new DateTime(), benutzer.organisationseinheiten(), WasserstandBezugshuf6he.CentimeterÜberAktuellemPegelnullpunkt);
    }
    public TabellenHeaderRenderModel(Messstelle messstelle, Optional<Pegelnullpunkt> pegelnullpunkt, Benutzer benutzer, WasserstandBezugshuf6he wasserstandBezugshöhe) {
        this(messstelle, pegelnullpunkt, new DateTime(), benutzer.organisationseinheiten(), wasserstandBezugshöhe);
    }

    /**
     * Map.ofEntries rejects null values, so a null standort or gewässer makes this throw
     * NullPointerException. With CentimeterÜberAktuellemPegelnullpunkt, the zero point uses überNN
     * and the system name from höhensystem; otherwise it uses the HS170 height, itself optional
     * and hence flatMapped, with a fixed unit text. A missing value becomes -999.0 before
     * formatting. Lage is blank when the distance is exactly 0.0. Herausgeber takes the text
     * before the first comma, e.g. "A,B" gives "A" and "" gives "".
     */
    public TabellenHeaderRenderModel(Messstelle messstelle, Optional<Pegelnullpunkt> pegelNullpunkt, DateTime datum, String organisationseinheiten, WasserstandBezugshuf6he wasserstandBezugshöhe) {
        Double fläche = messstelle.flächeEinzugsgebietInQuadratkilometer();
        model = Map.ofEntries(
                entry(felder.einzugsgebiet, null != fläche ? Format.formatDrainageBasinSize(fläche) : ""),
                entry(felder.einzugsgebiet_einheit, null != fläche ? "km²" : ""),
                entry(felder.nullpunkt, wasserstandBezugshöhe == WasserstandBezugshuf6he.CentimeterÜberAktuellemPegelnullpunkt ? Format.formatZeroPoint(pegelNullpunkt.map(Pegelnullpunkt::überNN).orElse(-999.0)) : Format.formatZeroPoint(pegelNullpunkt.flatMap(Pegelnullpunkt::mÜberNHNInHS170).orElse(-999.0))),
                entry(felder.nullpunkt_einheit, wasserstandBezugshöhe == WasserstandBezugshuf6he.CentimeterÜberAktuellemPegelnullpunkt ? "m  " + pegelNullpunkt.map(Pegelnullpunkt::höhensystem).orElse("Kein System gefunden!") : "m  DHHN2016 (HS170)"),
                entry(felder.nullpunkt_höhenbezugssystem, "NHN"),
                entry(felder.lage, messstelle.entfernungZurMündung() == 0.0 ? "" : Padding.kmFormat.format(messstelle.entfernungZurMündung())),
                entry(felder.lage_einheit, "km "),
                entry(felder.lage_bezugspunkt, positionDescription(messstelle.gewässer()) + messstelle.lageAmGewässer()),
                entry(felder.nr, Long.toString(messstelle.nummer())),
                entry(felder.datenstand, Format.formatDay(datum)),
                entry(felder.pegel, messstelle.standort()),
                entry(gewässer, messstelle.gewässer()),
                entry(teilgebiet, fehlerzeichenFallsNull(messstelle.bearbeitungsgebiet())),
                entry(flussgebietseinheit, fehlerzeichenFallsNull(messstelle.flussgebiet())),
                entry(pegelbetreiber, fehlerzeichenFallsNull(messstelle.betreiber())),
                entry(herausgeber, organisationseinheiten.split(",")[0]),
                entry(quelle, Organisation.kurzname()));
    }

    /**
     * Gives "-" for null, otherwise toString().
     */
    private String fehlerzeichenFallsNull(Object s){
        return s == null ? "-" : s.toString();
    }

    public String einzugsgebietFürAusgabe(){
        return einzugsgebietFürAusgabe(12);
    }
    /**
     * Pads the area to align (default 12), then appends a space and the unit, which is empty when
     * no area is known.
     */
    public String einzugsgebietFürAusgabe(int align){
        return Padding.leftPad(wertFür(einzugsgebiet), align) + " " + wertFür(einzugsgebiet_einheit);
    }
    public String nullpunktFürAusgabe(){
        return nullpunktFürAusgabe(12);
    }
    /**
     * The pad width is reduced by the five characters of the "NN + " prefix, so with align 12 the
     * value is padded to 7.
     */
    public String nullpunktFürAusgabe(int align){
        return "NN + " + Padding.leftPad(wertFür(nullpunkt), align-"NN + ".length()) + " " + wertFür(nullpunkt_einheit) ;
    }
    public String lageFürAusgabe(){
        return lageFürAusgabe(12);
    }
    public String lageFürAusgabe(int align){
        return Padding.leftPad(wertFür(lage), align) + " " + wertFür(lage_einheit) + " " + wertFür(lage_bezugspunkt);
    }

    public String wertFür(felder feld){
        return model.get(feld);
    }

    /**
     * The comparison ignores case, so "RHEIN" matches; a null name does not match and yields the
     * second text.
     */
    private static String positionDescription(String bodyOfWater) {
        if ("Rhein".equalsIgnoreCase(bodyOfWater)) {
            return "unterhalb der Rheinbrücke Konstanz, ";
        } else {
            return "oberhalb der Mündung, ";
        }
    }
}
