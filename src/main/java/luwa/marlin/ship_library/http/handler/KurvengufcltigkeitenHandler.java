/*
 * Lists the curve validities of a station as text. station and user_id are mandatory, and
 * Kurvengufcltigkeiten.Model.lade loads the data. The view receives that model plus the separator
 * from trennzeichen.
 */
package luwa.marlin.ship_library.http.handler;

import java.util.List;

import javax.sql.DataSource;

import luwa.marlin.ship_library.http.OutputHandler;
import luwa.marlin.ship_library.repository.DatenRepository;
import luwa.marlin.ship_library.view.text.Kurvengufcltigkeiten;
import luwa.marlin.web.OutputView;
import luwa.marlin.web.Parameters;

/**
 * Liste der Gültigkeiten der Abflusskurven einer Messstelle als Text.
 */
public class KurvengufcltigkeitenHandler extends OutputHandler {

    public KurvengufcltigkeitenHandler(DataSource dataSource) {
        super(dataSource);
    }

    @Override
    protected Iterable<String> mandatoryParams() {
        return List.of("station", "user_id");
    }

    @Override
    protected OutputView createView(Parameters params, DatenRepository datenRepository) throws Exception {
        long messstellenNummer = params.mandatoryLong("station");
        long benutzerId = params.mandatoryLong("user_id");

        // Loading runs here in createView before the view exists, so a failure in lade propagates
        // out of createView through its throws clause.
        Kurvengufcltigkeiten.Model model =
                Kurvengufcltigkeiten.Model.lade(datenRepository, messstellenNummer, benutzerId);

        return new Kurvengufcltigkeiten(model, trennzeichen(params));
    }
}
