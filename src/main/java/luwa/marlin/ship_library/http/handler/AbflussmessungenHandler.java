/*
 * Serves the discharge measurements of one station as separated text. station and user_id are
 * required, nhn chooses the water-level reference, and the loaded Abflussmessungen model is
 * rendered with the separator from OutputHandler.trennzeichen.
 */
package luwa.marlin.ship_library.http.handler;

import java.util.List;

import javax.sql.DataSource;

import luwa.marlin.ship_library.http.OutputHandler;
import luwa.marlin.ship_library.repository.DatenRepository;
import luwa.marlin.ship_library.view.text.Abflussmessungen;
import luwa.marlin.wasserstand.WasserstandBezugshuf6he;
import luwa.marlin.web.OutputView;
import luwa.marlin.web.Parameters;

public class AbflussmessungenHandler extends OutputHandler {

    public AbflussmessungenHandler(DataSource dataSource) {
        super(dataSource);
    }

    @Override
    protected Iterable<String> mandatoryParams() {
        return List.of("station", "user_id");
    }

    @Override
    protected OutputView createView(Parameters params, DatenRepository datenRepository) throws Exception {
        // Unlike the curve handlers, the station number is passed directly to the model rather
        // than first being turned into a curve id.
        long messstellenNummer = params.mandatoryLong("station");
        long benutzerId = params.mandatoryLong("user_id");
        // The reference is decided before loading, so the measurements are loaded already relative
        // to the chosen reference.
        WasserstandBezugshuf6he wasserstandBezugshöhe = WasserstandBezugshuf6he.NHNIfTrue(params.optionalBoolean("nhn"));

        Abflussmessungen.Model model =
                Abflussmessungen.Model.lade(datenRepository, messstellenNummer, benutzerId, wasserstandBezugshöhe);

        // A missing or unrecognised separator parameter gives tab-separated output.
        return new Abflussmessungen(model, trennzeichen(params));
    }
}
