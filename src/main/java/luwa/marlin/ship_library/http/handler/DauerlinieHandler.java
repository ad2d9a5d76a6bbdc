/*
 * Builds the PDF duration curve. createView reads the mandatory station, parameter, year range and
 * color plus the optional nhn flag. It hands them, with the request's DatenRepository, to a
 * Dauerlinie view.
 */
package luwa.marlin.ship_library.http.handler;

import java.awt.Color;
import java.util.Arrays;

import javax.sql.DataSource;

import luwa.marlin.ship_library.http.OutputHandler;
import luwa.marlin.ship_library.model.Parameter;
import luwa.marlin.ship_library.model.year.Abflussjahresreihe;
import luwa.marlin.ship_library.repository.DatenRepository;
import luwa.marlin.ship_library.view.pdf.Dauerlinie;
import luwa.marlin.wasserstand.WasserstandBezugshuf6he;
import luwa.marlin.web.OutputView;
import luwa.marlin.web.Parameters;

/**
 * Dauerlinie der Tagesmittelwerte einer Messstelle über eine Reihe von Abflussjahren als PDF.
 */
public class DauerlinieHandler extends OutputHandler {
    public DauerlinieHandler(DataSource dataSource) {
        super(dataSource);
    }

    @Override
    protected Iterable<String> mandatoryParams() {
        return Arrays.asList("station", "parameter", "start_year", "end_year", "color");
    }

    @Override
    protected OutputView createView(Parameters params, DatenRepository datenRepository) {
        long messstellenNummer = params.mandatoryLong("station");
        // The parameter string goes to Parameter.valueOf unchanged, with no case folding, as w in
        // the samples.
        Parameter parameter = Parameter.valueOf(params.mandatoryString("parameter"));
        int jahrVon = params.mandatoryInt("start_year");
        int jahrBis = params.mandatoryInt("end_year");
        Color color = params.mandatoryColor("color");
        // optionalBoolean yields a plain boolean here, and NHNIfTrue picks the NHN reference only
        // when it is true.
        WasserstandBezugshuf6he wasserstandBezugshöhe = WasserstandBezugshuf6he.NHNIfTrue(params.optionalBoolean("nhn"));

        // start_year and end_year form a single Abflussjahresreihe, e.g. 2016 and 2020 give
        // Abflussjahresreihe(2016, 2020).
        return new Dauerlinie(messstellenNummer, parameter, new Abflussjahresreihe(jahrVon, jahrBis), datenRepository, color, wasserstandBezugshöhe);
    }
}
