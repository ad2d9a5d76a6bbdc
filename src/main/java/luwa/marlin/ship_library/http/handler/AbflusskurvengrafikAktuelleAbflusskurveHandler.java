/*
 * Serves the curve chart for whatever curve the repository reports as current for the station
 * given in the station parameter. When no current curve exists, a KeineGufcltigeAbflusskurve view
 * is returned instead, so the request still goes through the normal rendering path with that
 * view's content type rather than failing.
 */
package luwa.marlin.ship_library.http.handler;

import java.util.Collections;
import java.util.Optional;

import javax.sql.DataSource;

import luwa.marlin.ship_library.http.OutputHandler;
import luwa.marlin.ship_library.repository.DatenRepository;
import luwa.marlin.ship_library.view.html.KeineGufcltigeAbflusskurve;
import luwa.marlin.ship_library.view.pdf.Abflusskurvengrafik;
import luwa.marlin.web.OutputView;
import luwa.marlin.web.Parameters;

public class AbflusskurvengrafikAktuelleAbflusskurveHandler extends OutputHandler {

    public AbflusskurvengrafikAktuelleAbflusskurveHandler(DataSource dataSource) {
        super(dataSource);
    }

    @Override
    protected Iterable<String> mandatoryParams() {
        return Collections.singletonList("station");
    }

    @Override
    protected OutputView createView(Parameters params, DatenRepository datenRepository) throws Exception {
        // The current curve is resolved through the repository on the request's connection; an
        // empty Optional means the station has no current curve.
        Optional<Long> aktuelleAbflusskurveId = datenRepository.aktuelleAbflusskurveId(params.mandatoryLong("station"));

        if (aktuelleAbflusskurveId.isEmpty()) {
            return new KeineGufcltigeAbflusskurve();
        } else {
            // From here on the work is the same as in AbflusskurvengrafikHandler, only with the
            // resolved id in place of curve_id.
            Abflusskurvengrafik.Model model =
                    Abflusskurvengrafik.Model.lade(datenRepository, aktuelleAbflusskurveId.get());

            return new Abflusskurvengrafik(model);
        }
    }
}
