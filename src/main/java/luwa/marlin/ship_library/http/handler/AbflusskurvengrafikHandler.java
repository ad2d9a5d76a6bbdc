/*
 * Serves the curve chart for an explicit curve_id: the id is read from the query, the chart model
 * is loaded from the repository, and the Abflusskurvengrafik view is returned for OutputHandler to
 * render.
 */
package luwa.marlin.ship_library.http.handler;

import java.util.Collections;

import javax.sql.DataSource;

import luwa.marlin.ship_library.http.OutputHandler;
import luwa.marlin.ship_library.repository.DatenRepository;
import luwa.marlin.ship_library.view.pdf.Abflusskurvengrafik;
import luwa.marlin.web.OutputView;
import luwa.marlin.web.Parameters;

public class AbflusskurvengrafikHandler extends OutputHandler {

    public AbflusskurvengrafikHandler(DataSource dataSource) {
        super(dataSource);
    }

    @Override
    protected Iterable<String> mandatoryParams() {
        return Collections.singletonList("curve_id");
    }

    @Override
    protected OutputView createView(Parameters params, DatenRepository datenRepository) throws Exception {
        // curve_id has already been checked for presence by OutputHandler; this call only converts
        // it to a long.
        long abflusskurvenId = params.mandatoryLong("curve_id");
        // The model is loaded here, before any header is set, so a load failure happens before the
        // response is started.
        Abflusskurvengrafik.Model model =
                Abflusskurvengrafik.Model.lade(datenRepository, abflusskurvenId);

        return new Abflusskurvengrafik(model);
    }
}
