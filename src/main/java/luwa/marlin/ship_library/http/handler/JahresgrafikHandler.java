/*
 * Builds the hydrograph of one runoff year as PDF. It reads five mandatory parameters plus the
 * optional axis limits w_min and w_max, with_pre and nhn. It then chooses the repository before
 * creating the Jahresgrafik view.
 */
package luwa.marlin.ship_library.http.handler;

import java.awt.Color;
import java.util.Arrays;
import java.util.Optional;

import javax.sql.DataSource;

import luwa.marlin.ship_library.http.OutputHandler;
import luwa.marlin.ship_library.model.Aufluf6sung;
import luwa.marlin.ship_library.model.Parameter;
import luwa.marlin.ship_library.model.year.Abflussjahr;
import luwa.marlin.ship_library.repository.DatenRepository;
import luwa.marlin.ship_library.repository.DatenRepositoryMitVerkettung;
import luwa.marlin.ship_library.view.pdf.Jahresgrafik;
import luwa.marlin.wasserstand.WasserstandBezugshuf6he;
import luwa.marlin.web.OutputView;
import luwa.marlin.web.Parameters;

/**
 * Ganglinie einer Messstelle über ein Abflussjahr als PDF.
 */
public class JahresgrafikHandler extends OutputHandler {
    public JahresgrafikHandler(DataSource dataSource) {
        super(dataSource);
    }

    @Override
    protected Iterable<String> mandatoryParams() {
        return Arrays.asList("station", "year", "parameter", "color", "resolution");
    }

    @Override
    protected OutputView createView(Parameters params, DatenRepository datenRepository) {
        long messstellenNummer = params.mandatoryLong("station");
        int year = params.mandatoryInt("year");
        Parameter parameter = Parameter.valueOf(params.mandatoryString("parameter"));
        Color color = params.mandatoryColor("color");
        String auflösungKey = params.mandatoryString("resolution");
        // fromKey's result is wrapped in ofNullable, so a null result ends in
        // IllegalArgumentException naming the key. The samples use 1h and 1d.
        Aufluf6sung auflösung = Optional.ofNullable(Aufluf6sung.fromKey(auflösungKey)).orElseThrow(() -> new IllegalArgumentException("Unbekannte Auflösung: " + auflösungKey));
        // w_min and w_max stay Optional and reach the view unchanged.
        Optional<Integer> wMin = params.optionalInt("w_min");
        Optional<Integer> wMax = params.optionalInt("w_max");
        boolean withPre = params.optionalBoolean("with_pre");
        WasserstandBezugshuf6he wasserstandBezugshöhe = WasserstandBezugshuf6he.NHNIfTrue(params.optionalBoolean("nhn"));

        // The repository is wrapped in DatenRepositoryMitVerkettung only when parameter is q and
        // with_pre is true. For example, parameter=q&with_pre=true wraps it, while
        // parameter=w&with_pre=true or q without with_pre uses the plain repository.
        DatenRepository source = ((parameter == Parameter.q) && withPre) ? new DatenRepositoryMitVerkettung(datenRepository) : datenRepository;
        return new Jahresgrafik(messstellenNummer, parameter, new Abflussjahr(year), source, color, auflösung, wMin, wMax, wasserstandBezugshöhe);
    }
}
