/*
 * Serves the curve table view for an explicit curve_id. The curve id, user id and optional nhn
 * flag are read from the query, the shared AbflusskurventafelModel is loaded, and
 * Abflusskurventafel is returned with the same water-level reference that the model was loaded
 * with.
 */
package luwa.marlin.ship_library.http.handler;

import java.util.List;

import javax.sql.DataSource;

import luwa.marlin.ship_library.AbflusskurventafelModel;
import luwa.marlin.ship_library.http.OutputHandler;
import luwa.marlin.ship_library.repository.DatenRepository;
import luwa.marlin.ship_library.view.pdf.Abflusskurventafel;
import luwa.marlin.wasserstand.WasserstandBezugshuf6he;
import luwa.marlin.web.OutputView;
import luwa.marlin.web.Parameters;

public class AbflusskurventafelHandler extends OutputHandler {

    public AbflusskurventafelHandler(DataSource dataSource) {
        super(dataSource);
    }

    @Override
    protected Iterable<String> mandatoryParams() {
        return List.of("curve_id", "user_id");
    }

    @Override
    protected OutputView createView(Parameters params, DatenRepository datenRepository) throws Exception {
        long abflusskurvenId = params.mandatoryLong("curve_id");
        long benutzerId = params.mandatoryLong("user_id");
        // nhn is not in mandatoryParams, so requests without it pass the presence check and are
        // resolved by NHNIfTrue.
        WasserstandBezugshuf6he wasserstandBezugshöhe = WasserstandBezugshuf6he.NHNIfTrue(params.optionalBoolean("nhn"));

        AbflusskurventafelModel model =
                AbflusskurventafelModel.lade(datenRepository, abflusskurvenId, benutzerId, wasserstandBezugshöhe);

        // Passing the identical reference to the view keeps the rendering consistent with how the
        // model's values were loaded.
        return new Abflusskurventafel(model, wasserstandBezugshöhe);
    }
}
