/*
 * Serves a statistic of the stored data for one station and one parameter. Both query values are
 * required; the station number is parsed, the parameter is looked up by name, and both are passed
 * with the repository to the Datenbestandsstatistik view.
 */
package luwa.marlin.ship_library.http.handler;

import java.util.Arrays;

import javax.sql.DataSource;

import luwa.marlin.ship_library.http.OutputHandler;
import luwa.marlin.ship_library.model.Parameter;
import luwa.marlin.ship_library.repository.DatenRepository;
import luwa.marlin.ship_library.view.html.Datenbestandsstatistik;
import luwa.marlin.web.OutputView;
import luwa.marlin.web.Parameters;

public class DatenbestandsstatistikHandler extends OutputHandler {
    public DatenbestandsstatistikHandler(DataSource dataSource) {
        super(dataSource);
    }

    @Override
    protected Iterable<String> mandatoryParams() {
        // Only presence is checked here; a non-numeric station or unknown parameter name is
        // noticed in createView.
        return Arrays.asList("station", "parameter");
    }

    @Override
    protected OutputView createView(Parameters params, DatenRepository datenRepository) {
        long messstellenNummer = params.mandatoryLong("station");
        // Parameter.valueOf takes the query text as given, so its spelling must match a Parameter
        // name exactly.
        Parameter parameter = Parameter.valueOf(params.mandatoryString("parameter"));

        // No model is loaded here; the view gets the repository and does its own reads while the
        // request's connection is open.
        return new Datenbestandsstatistik(
                messstellenNummer,
                parameter,
                datenRepository);
    }
}
