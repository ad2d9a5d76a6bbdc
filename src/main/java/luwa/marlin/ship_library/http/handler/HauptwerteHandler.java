/*
 * Returns the main values of one series as JSON. createView builds a JahrbuchseitenConfiguration
 * without user and single year and lets a Jahrbuchseite compute its Hauptwerte. It then takes the
 * multi-year values for the requested years plus NN and HH, drops gaps, and packs numbers, runoff
 * years and dates into a Jahreshauptwerte for HauptwerteJson. The static helpers wert, zahl, datum
 * and abflussjahr fix the fallback for each missing piece.
 */
package luwa.marlin.ship_library.http.handler;

import java.util.Arrays;
import java.util.Optional;
import java.util.stream.IntStream;

import javax.sql.DataSource;

import luwa.marlin.ship_library.http.OutputHandler;
import luwa.marlin.ship_library.model.AbflussOderWasserstand;
import luwa.marlin.ship_library.model.Hauptwerte;
import luwa.marlin.ship_library.model.JahrbuchModus;
import luwa.marlin.ship_library.model.Jahrbuchseite;
import luwa.marlin.ship_library.model.JahrbuchseitenConfiguration;
import luwa.marlin.ship_library.model.Jahreshauptwerte;
import luwa.marlin.ship_library.model.value.TimestampedValue;
import luwa.marlin.ship_library.model.year.Abflussjahr;
import luwa.marlin.ship_library.repository.DatenRepository;
import luwa.marlin.ship_library.view.text.HauptwerteJson;
import luwa.marlin.wasserstand.WasserstandBezugshuf6he;
import luwa.marlin.web.OutputView;
import luwa.marlin.web.Parameters;

import org.joda.time.DateTime;

/**
 * Hauptwerte einer Zeitreihe (N, MN, M, MH, H über die Abflussjahre, dazu NN und HH) als JSON.
 * Fehlende Werte werden als NaN, fehlende Jahre als 0 und fehlende Daten leer ausgegeben.
 */
public class HauptwerteHandler extends OutputHandler {
    public HauptwerteHandler(DataSource dataSource) {
        super(dataSource);
    }

    @Override
    protected Iterable<String> mandatoryParams() {
        return Arrays.asList("station", "parameter", "start_year", "end_year");
    }

    @Override
    protected OutputView createView(Parameters params, DatenRepository datenRepository) throws Exception {
        long messstellenNummer = params.mandatoryLong("station");
        AbflussOderWasserstand abflussOderWasserstand = AbflussOderWasserstand.fromString(params.mandatoryString("parameter"));
        int jahrVon = params.mandatoryInt("start_year");
        int jahrBis = params.mandatoryInt("end_year");
        WasserstandBezugshuf6he wasserstandBezugshöhe = WasserstandBezugshuf6he.NHNIfTrue(params.optionalBoolean("nhn"));

        // Uses empty Optionals for user and year, mode nachRichtlinie, and false for the boolean
        // that JahrbuchseiteHandler passes as true. The other arguments come straight from the
        // request.
        JahrbuchseitenConfiguration configuration = new JahrbuchseitenConfiguration(
                messstellenNummer, Optional.empty(), jahrVon, jahrBis, abflussOderWasserstand, JahrbuchModus.nachRichtlinie, Optional.empty(), false, wasserstandBezugshöhe);
        // Das unverkettete Repository: die Jahrbuchseite verkettet Q selbst.
        Hauptwerte hauptwerte = new Jahrbuchseite(configuration, datenRepository).hauptwerte();
        // Asks for the same jahrVon to jahrBis range the configuration was built with.
        Hauptwerte.mehrjue4hrigeHauptwerte zeitreihe = hauptwerte.yearsRangeMainValues(jahrVon, jahrBis);

        // Only the first entry of the NW and HW lists is used. If a list is empty or its first
        // entry is a gap, N or H counts as missing.
        Optional<? extends TimestampedValue> N = wert(zeitreihe.NW().stream().findFirst());
        Optional<? extends TimestampedValue> H = wert(zeitreihe.HW().stream().findFirst());
        Optional<? extends TimestampedValue> NN = wert(hauptwerte.NN().timestampedValue());
        Optional<? extends TimestampedValue> HH = wert(hauptwerte.HH().timestampedValue());

        // MNW, MW and MHW may be null. ofNullable turns that into an empty value, and zahl then
        // writes NaN. N and H also carry their runoff year, and NN and HH their date.
        return new HauptwerteJson(new Jahreshauptwerte(
                zahl(N), abflussjahr(N, jahrVon, jahrBis),
                zahl(wert(Optional.ofNullable(zeitreihe.MNW()))),
                zahl(wert(Optional.ofNullable(zeitreihe.MW()))),
                zahl(wert(Optional.ofNullable(zeitreihe.MHW()))),
                zahl(H), abflussjahr(H, jahrVon, jahrBis),
                zahl(NN), datum(NN),
                zahl(HH), datum(HH)));
    }

    /** Lässt Lücken weg. */
    private static Optional<? extends TimestampedValue> wert(Optional<? extends TimestampedValue> wert) {
        // A value whose istLücke is true becomes empty, so every later helper treats gaps and
        // absent values alike.
        return wert.filter(w -> !w.istLücke());
    }

    private static double zahl(Optional<? extends TimestampedValue> wert) {
        // A missing value gives Double.NaN, which is the number Jahreshauptwerte receives.
        return wert.map(TimestampedValue::wert).orElse(Double.NaN);
    }

    private static DateTime datum(Optional<? extends TimestampedValue> wert) {
        // A missing value gives null, which is the date Jahreshauptwerte receives.
        return wert.map(TimestampedValue::timestamp).orElse(null);
    }

    /** Das Abflussjahr der Reihe, in dem der Wert liegt, sonst 0. */
    private static int abflussjahr(Optional<? extends TimestampedValue> wert, int jahrVon, int jahrBis) {
        // Tests each year from jahrVon to jahrBis in ascending order and takes the first
        // Abflussjahr whose interval contains the timestamp. For example, with 2016 to 2020, a
        // timestamp inside Abflussjahr(2018).interval() yields 2018. A timestamp outside all these
        // intervals, or a missing value, yields 0.
        return wert
                .map(TimestampedValue::timestamp)
                .flatMap(zeitpunkt -> IntStream
                        .rangeClosed(jahrVon, jahrBis)
                        .filter(jahr -> new Abflussjahr(jahr).interval().contains(zeitpunkt))
                        .boxed()
                        .findFirst())
                .orElse(0);
    }
}
