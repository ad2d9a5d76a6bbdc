/*
 * Builds the duration table as text. Station, parameter, year range and user_id are mandatory and
 * nhn is optional. All of them go, with the request's DatenRepository, into a Dauertabelle view.
 */
package luwa.marlin.ship_library.http.handler;

import java.util.Arrays;

import javax.sql.DataSource;

import luwa.marlin.ship_library.http.OutputHandler;
import luwa.marlin.ship_library.model.Parameter;
import luwa.marlin.ship_library.model.year.Abflussjahresreihe;
import luwa.marlin.ship_library.repository.DatenRepository;
import luwa.marlin.ship_library.view.text.Dauertabelle;
import luwa.marlin.wasserstand.WasserstandBezugshuf6he;
import luwa.marlin.web.OutputView;
import luwa.marlin.web.Parameters;

/**
 * Dauertabelle der Tagesmittelwerte einer Messstelle über eine Reihe von Abflussjahren als Text.
 */
public class DauertabelleHandler extends OutputHandler {
    public DauertabelleHandler(DataSource dataSource) {
        super(dataSource);
    }

    @Override
    protected Iterable<String> mandatoryParams() {
        return Arrays.asList("station", "parameter", "start_year", "end_year", "user_id");
    }

    @Override
    protected OutputView createView(Parameters params, DatenRepository datenRepository) {
        long messstellenNummer = params.mandatoryLong("station");
        Parameter parameter = Parameter.valueOf(params.mandatoryString("parameter"));
        int jahrVon = params.mandatoryInt("start_year");
        int jahrBis = params.mandatoryInt("end_year");
        // user_id is mandatory here, unlike the duration curve, and reaches the Dauertabelle as
        // benutzerId.
        long benutzerId = params.mandatoryLong("user_id");
        WasserstandBezugshuf6he wasserstandBezugshöhe = WasserstandBezugshuf6he.NHNIfTrue(params.optionalBoolean("nhn"));

        // Argument order differs from Dauerlinie: benutzerId comes before the Abflussjahresreihe,
        // and there is no color.
        return new Dauertabelle(messstellenNummer, parameter, benutzerId, new Abflussjahresreihe(jahrVon, jahrBis), datenRepository, wasserstandBezugshöhe);
    }
}
