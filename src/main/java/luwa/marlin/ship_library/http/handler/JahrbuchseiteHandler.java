/*
 * Builds a yearbook page as PDF. createView reads station, parameter and year range plus the
 * optional year, user_id, mode and nhn, and fills a JahrbuchseitenConfiguration. The resulting
 * Jahrbuchseite is wrapped in a render model for JahrbuchseitePDF. HauptwerteHandler builds the
 * same configuration type without user and year, with the default mode, and with false for the
 * boolean passed as true here.
 */
package luwa.marlin.ship_library.http.handler;

import java.util.Arrays;
import java.util.Optional;

import javax.sql.DataSource;

import luwa.marlin.ship_library.http.OutputHandler;
import luwa.marlin.ship_library.model.AbflussOderWasserstand;
import luwa.marlin.ship_library.model.JahrbuchModus;
import luwa.marlin.ship_library.model.Jahrbuchseite;
import luwa.marlin.ship_library.model.JahrbuchseitenConfiguration;
import luwa.marlin.ship_library.repository.DatenRepository;
import luwa.marlin.ship_library.view.JahrbuchseiteRenderModel;
import luwa.marlin.ship_library.view.pdf.JahrbuchseitePDF;
import luwa.marlin.wasserstand.WasserstandBezugshuf6he;
import luwa.marlin.web.OutputView;
import luwa.marlin.web.Parameters;

/**
 * Jahrbuchseite (Gewässerkundliches Jahrbuch) einer Messstelle als PDF.
 */
public class JahrbuchseiteHandler extends OutputHandler {
    public JahrbuchseiteHandler(DataSource dataSource) {
        super(dataSource);
    }

    @Override
    protected Iterable<String> mandatoryParams() {
        return Arrays.asList("station", "parameter", "start_year", "end_year");
    }

    @Override
    protected OutputView createView(Parameters params, DatenRepository datenRepository) throws Exception {
        long messstellenNummer = params.mandatoryLong("station");
        AbflussOderWasserstand abflussOderWasserstand = AbflussOderWasserstand.fromString(params.mandatoryString("parameter"));
        int jahrVon = params.mandatoryInt("start_year");
        int jahrBis = params.mandatoryInt("end_year");
        // year and user_id stay Optional and are passed as such, so an absent value reaches the
        // configuration as empty rather than as a default.
        Optional<Integer> jahr = params.optionalInt("year");
        Optional<Long> benutzerId = params.optionalLong("user_id");
        // Without mode the default is nachRichtlinie. A present but unknown key throws
        // IllegalArgumentException naming it rather than falling back to the default.
        JahrbuchModus modus = params
                .optionalString("mode")
                .map(key -> JahrbuchModus.fromKey(key).orElseThrow(() -> new IllegalArgumentException("Unbekannter Jahrbuch-Modus: " + key)))
                .orElse(JahrbuchModus.nachRichtlinie);
        WasserstandBezugshuf6he wasserstandBezugshöhe = WasserstandBezugshuf6he.NHNIfTrue(params.optionalBoolean("nhn"));

        JahrbuchseitenConfiguration configuration = new JahrbuchseitenConfiguration(
                messstellenNummer, benutzerId, jahrVon, jahrBis, abflussOderWasserstand, modus, jahr, true, wasserstandBezugshöhe);

        // Das unverkettete Repository: die Jahrbuchseite verkettet Q selbst.
        return new JahrbuchseitePDF(new JahrbuchseiteRenderModel(new Jahrbuchseite(configuration, datenRepository)));
    }
}
