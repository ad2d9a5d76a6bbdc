/*
 * Builds the Monatsgrafik PDF view for one station and one calendar month. Year and month become a
 * YearMonth, and the parameter, colour and resolution key come from the request.
 */
package luwa.marlin.ship_library.http.handler;

import java.awt.Color;
import java.util.Arrays;

import javax.sql.DataSource;

import luwa.marlin.ship_library.http.OutputHandler;
import luwa.marlin.ship_library.model.Aufluf6sung;
import luwa.marlin.ship_library.model.Parameter;
import luwa.marlin.ship_library.model.year.YearMonth;
import luwa.marlin.ship_library.repository.DatenRepository;
import luwa.marlin.ship_library.view.pdf.Monatsgrafik;
import luwa.marlin.web.OutputView;
import luwa.marlin.web.Parameters;

public class MonatsgrafikHandler extends OutputHandler {
    public MonatsgrafikHandler(DataSource dataSource) {
        super(dataSource);
    }

    @Override
    protected Iterable<String> mandatoryParams() {
        return Arrays.asList("station", "year", "month", "parameter", "color", "resolution");
    }

    @Override
    protected OutputView createView(Parameters params, DatenRepository datenRepository) {
        long messstellenNummer = params.mandatoryLong("station");
        int year = params.mandatoryInt("year");
        int month = params.mandatoryInt("month");
        // Only the strict mandatory getters are used here, matching the six names in
        // mandatoryParams.
        Parameter parameter = Parameter.valueOf(params.mandatoryString("parameter"));
        Color color = params.mandatoryColor("color");
        Aufluf6sung auflösung = Aufluf6sung.fromKey(params.mandatoryString("resolution"));
        // The raw year and month ints are handed to YearMonth unchecked, so any range check rests
        // with that class.
        return new Monatsgrafik(messstellenNummer, parameter, new YearMonth(year, month), datenRepository, color, auflösung);
    }
}
