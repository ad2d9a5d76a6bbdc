/*
 * Builds the HTML Monatstabelle for one station, one user and one calendar month. The request
 * parameter is reduced to AbflussOderWasserstand before it is handed on. The optional "nhn" flag
 * chooses the water-level reference height through NHNIfTrue.
 */
package luwa.marlin.ship_library.http.handler;

import java.util.Arrays;

import javax.sql.DataSource;

import luwa.marlin.ship_library.http.OutputHandler;
import luwa.marlin.ship_library.model.AbflussOderWasserstand;
import luwa.marlin.ship_library.model.Parameter;
import luwa.marlin.ship_library.model.year.YearMonth;
import luwa.marlin.ship_library.repository.DatenRepository;
import luwa.marlin.ship_library.view.html.Monatstabelle;
import luwa.marlin.wasserstand.WasserstandBezugshuf6he;
import luwa.marlin.web.OutputView;
import luwa.marlin.web.Parameters;

public class MonatstabelleHandler extends OutputHandler {
    public MonatstabelleHandler(DataSource dataSource) {
        super(dataSource);
    }

    @Override
    protected Iterable<String> mandatoryParams() {
        return Arrays.asList("station", "year", "month", "parameter", "user_id");
    }

    @Override
    protected OutputView createView(Parameters params, DatenRepository datenRepository) {
        long messstellenNummer = params.mandatoryLong("station");
        int year = params.mandatoryInt("year");
        int month = params.mandatoryInt("month");
        long benutzerId = params.mandatoryLong("user_id");
        // The parameter name is turned into a Parameter first, because
        // AbflussOderWasserstand.fromParameter takes the parsed value, not the string.
        Parameter parameter = Parameter.valueOf(params.mandatoryString("parameter"));

        // "nhn" is optional, so a request without it still succeeds; the boolean is passed to
        // NHNIfTrue as read.
        WasserstandBezugshuf6he wasserstandBezugshöhe = WasserstandBezugshuf6he.NHNIfTrue(params.optionalBoolean("nhn"));
        return new Monatstabelle(messstellenNummer, benutzerId, AbflussOderWasserstand.fromParameter(parameter), new YearMonth(year, month), datenRepository, wasserstandBezugshöhe);
    }
}
