/*
 * Serves the curve value list for a station's current curve, as text with a configurable
 * separator. The current curve id is resolved from station, the model is loaded with that id, the
 * user id and the chosen water-level reference, and KeineGufcltigeAbflusskurve is returned instead
 * when the station has no current curve.
 */
package luwa.marlin.ship_library.http.handler;

import java.util.List;
import java.util.Optional;

import javax.sql.DataSource;

import luwa.marlin.ship_library.http.OutputHandler;
import luwa.marlin.ship_library.repository.DatenRepository;
import luwa.marlin.ship_library.view.text.Abflusskurvenliste;
import luwa.marlin.ship_library.view.html.KeineGufcltigeAbflusskurve;
import luwa.marlin.wasserstand.WasserstandBezugshuf6he;
import luwa.marlin.web.OutputView;
import luwa.marlin.web.Parameters;

public class AbflusskurvenlisteAktuelleAbflusskurveHandler extends OutputHandler {

    public AbflusskurvenlisteAktuelleAbflusskurveHandler(DataSource dataSource) {
        super(dataSource);
    }

    @Override
    protected Iterable<String> mandatoryParams() {
        return List.of("station", "user_id");
    }

    @Override
    protected OutputView createView(Parameters params, DatenRepository datenRepository) throws Exception {
        // An empty result here means the station has no current curve and leads to the fallback
        // view below.
        Optional<Long> aktuelleAbflusskurveId = datenRepository.aktuelleAbflusskurveId(params.mandatoryLong("station"));
        // Parsed before the branch, so user_id is converted even when no curve is found and the
        // value ends up unused.
        long benutzerId = params.mandatoryLong("user_id");
        // nhn is optional; its boolean value is passed to WasserstandBezugshuf6he.NHNIfTrue, which
        // picks the water-level reference the list is loaded with.
        WasserstandBezugshuf6he wasserstandBezugshöhe = WasserstandBezugshuf6he.NHNIfTrue(params.optionalBoolean("nhn"));

        if (aktuelleAbflusskurveId.isEmpty()) {
            return new KeineGufcltigeAbflusskurve();
        } else {
            Abflusskurvenliste.Model model =
                    Abflusskurvenliste.Model.lade(datenRepository, aktuelleAbflusskurveId.get(), benutzerId, wasserstandBezugshöhe);

            // The separator is read through OutputHandler.trennzeichen, so a missing or unknown
            // value gives tab-separated output.
            return new Abflusskurvenliste(model, trennzeichen(params));
        }
    }
}
