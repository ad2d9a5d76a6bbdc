package luwa.marlin.ship_library;

import java.util.Optional;

import luwa.marlin.ship_library.model.Abflusskurve;
import luwa.marlin.ship_library.model.Kurvengufcltigkeit;
import luwa.marlin.ship_library.model.value.NHNTransformationOfTimestampedValues;
import luwa.marlin.ship_library.repository.DatenRepository;
import luwa.marlin.ship_library.view.TabellenHeaderRenderModel;
import luwa.marlin.ship_library.view.ViewHelper;
import luwa.marlin.ship_library.view.text.Abflusskurvenliste;
import luwa.marlin.wasserstand.WasserstandBezugshuf6he;

/**
 * Daten der Abflusskurventafel: die Abflusskurve mit ihrer letzten Gültigkeit, der Tabellenkopf zur Messstelle und
 * die Umrechnung der Wasserstände nach NHN. Geladen wird wie für die Abflusskurvenliste.
 */
public class AbflusskurventafelModel {
    private final Abflusskurve abflusskurve;
    private final Optional<Kurvengufcltigkeit> letzteGültigkeit;
    private final TabellenHeaderRenderModel header;
    private final NHNTransformationOfTimestampedValues nhnTransformation;

    private AbflusskurventafelModel(Abflusskurve abflusskurve, Optional<Kurvengufcltigkeit> letzteGültigkeit, TabellenHeaderRenderModel header,
            NHNTransformationOfTimestampedValues nhnTransformation) {
        this.abflusskurve = abflusskurve;
        this.letzteGültigkeit = letzteGültigkeit;
        this.header = header;
        this.nhnTransformation = nhnTransformation;
    }

    /**
     * Lädt die Abflusskurve; für NHN wird der Pegelnullpunkt am Ende ihrer Gültigkeit (oder jetzt) verwendet, ohne
     * Gültigkeit ist die Umrechnung nicht möglich ({@link luwa.marlin.ship_library.util.UnzureichendeDatenlage}).
     */
    public static AbflusskurventafelModel lade(DatenRepository datenRepository, long abflusskurvenId, long benutzerId, WasserstandBezugshuf6he wasserstandBezugshöhe) throws Exception {
        Abflusskurvenliste.Model liste = Abflusskurvenliste.Model.lade(datenRepository, abflusskurvenId, benutzerId, wasserstandBezugshöhe);
        TabellenHeaderRenderModel header = ViewHelper.headerModel(datenRepository, liste.messstelle(), liste.benutzer(), wasserstandBezugshöhe);
        return new AbflusskurventafelModel(liste.abflusskurve(), liste.kurvengültigkeit(), header, liste.transformation());
    }

    public Abflusskurve abflusskurve() {
        return abflusskurve;
    }

    public Optional<Kurvengufcltigkeit> letzteGültigkeit() {
        return letzteGültigkeit;
    }

    public TabellenHeaderRenderModel header() {
        return header;
    }

    public NHNTransformationOfTimestampedValues nhnTransformation() {
        return nhnTransformation;
    }
}
