/*
 * Exports low-water extreme value tables for a hard-coded station list and year range to a
 * tab-separated text file named after the chosen parameter. main opens a database connection and
 * reads NNQ or NNW from the first argument. It then hands the output stream and repository to
 * schreibePegel, which builds a Jahrbuchseite for each station number and lets a new Extremwerte
 * instance write it. Each instance wraps one page: the constructor captures the station and a
 * render model, and writeTo emits an optional header row followed by ten ranked rows. The caller
 * passes the header flag so the header appears once at the top of the shared output.
 */
package luwa.marlin.ship_library.tool.extremwerte;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.sql.DataSource;

import luwa.marlin.database.PegeldatenDatenbank;
import luwa.marlin.logging.Logger;
import luwa.marlin.ship_library.model.AbflussOderWasserstand;
import luwa.marlin.ship_library.model.JahrbuchModus;
import luwa.marlin.ship_library.model.Jahrbuchseite;
import luwa.marlin.ship_library.model.JahrbuchseitenConfiguration;
import luwa.marlin.ship_library.model.Messstelle;
import luwa.marlin.ship_library.model.Parameter;
import luwa.marlin.ship_library.repository.sql.SQLDatenRepository;
import luwa.marlin.ship_library.view.ExtremwerteRenderModel;
import luwa.marlin.ship_library.view.JahrbuchseiteRenderModel;

/**
 * Export der Niedrigwasserstatistiken.
 */

public class Extremwerte {
    /**
     * Station whose number, location, water body and network fill the first four fields of every
     * data row.
     */
    private final Messstelle messstelle;
    /**
     * Render model built from the same page; writeTo reads the extremes table from it.
     */
    private final JahrbuchseiteRenderModel model;
    /**
     * Every row, header included, is joined with this tab character.
     */
    private static final String spaltentrennzeichen = "\t";


    /**
     * Both fields come from one page, so the station fields and the value columns of a row
     * describe the same station.
     */
    public Extremwerte(Jahrbuchseite data) {
        this.messstelle = data.messstelle();
        this.model = new JahrbuchseiteRenderModel(data);
    }


    /**
     * The connection is opened before the argument check, and both exits leave the
     * try-with-resources block, so it is closed whether the argument is missing or the export
     * finishes; errors from the data source or from creating the file propagate out of main.
     */
    public static void main(String[] args) throws Exception {
        DataSource dataSource = PegeldatenDatenbank.fromSystemEnvironment().createAsDataSource();

        try (Connection connection = dataSource.getConnection()) {
            SQLDatenRepository dataProvider = new SQLDatenRepository(connection);

            Optional<Parameter> optionalParameter = parameterFromArguments(args);
            if (optionalParameter.isEmpty()) {
                Logger.log().error("Bitte NNQ oder NNW als Kommandozeilenparameter angeben");
                return;
            }
            Parameter parameter = optionalParameter.get();

            // Period, reference year and station numbers are fixed here; edit these to export
            // other stations or years.
            int vonJahr = 1980;
            int bisJahr = 2019;
            Optional<Integer> jahr = Optional.of(2019);
            List<Long> pegel = List.of(3301L);

            // With append false, an existing file of the same name is truncated, so a second run
            // on the same day replaces the earlier output.
            try (PrintStream out = new PrintStream(new FileOutputStream(dateinameFür(parameter), /* append */ false))) {
                schreibePegel(out, dataProvider, parameter, vonJahr, bisJahr, jahr, pegel);
            }
        }
    }


    /**
     * Only the first argument is examined, ignoring case: "nnq" gives Parameter.q and "NNW" gives
     * Parameter.w; no argument or any other text gives empty, which main reports as an error.
     */
    private static Optional<Parameter> parameterFromArguments(String[] args) {
        if (args.length < 1) {
            return Optional.empty();
        }
        if ("NNQ".equalsIgnoreCase(args[0])) {
            return Optional.of(Parameter.q);
        }
        if ("NNW".equalsIgnoreCase(args[0])) {
            return Optional.of(Parameter.w);
        }
        return Optional.empty();
    }


    /**
     * Builds "NN" plus the parameter symbol, adds " historisch" only for Parameter.q, then a
     * space, today's date in the system default zone formatted yyyy-MM-dd, and ".csv".
     */
    private static String dateinameFür(Parameter parameter) {
        String NNx = "NN" + parameter.symbol();
        String zusatz = parameter == Parameter.q ? " historisch" : "";
        String zeitstempel = DateTimeFormatter.ofPattern("yyyy-MM-dd").format(ZonedDateTime.now());

        return NNx + zusatz + " " + zeitstempel + ".csv";
    }


    /**
     * Stations are processed in list order, logging "n / total" before each one; a failure for one
     * station is logged with its stack trace and the loop continues with the next.
     */
    private static void schreibePegel(PrintStream out, SQLDatenRepository dataProvider, Parameter parameter, int vonJahr, int bisJahr, Optional<Integer> jahr, List<Long> pegel) {
        boolean mitÜberschriften = true;

        int n = 1;
        int total = pegel.size();
        for (Long messstellenNummer : pegel) {
            Logger.log().info(n + " / " + total);

            try {
                // The command-line Parameter is converted into the page's discharge-or-water-level
                // setting, and the single reference year is passed on as the Optional.
                JahrbuchseitenConfiguration jahrbuchseitenConfig = new JahrbuchseitenConfiguration(
                        /* Messstellen-Nr.    o*/ messstellenNummer,
                        /* Messstelle         o*/ Optional.empty(),
                        /* Von-Jahr           o*/ vonJahr,
                        /* Bis-Jahr           o*/ bisJahr,
                        /* Abfluss oder W.    x*/ AbflussOderWasserstand.fromParameter(parameter),
                        /* Modus              o*/ JahrbuchModus.nachRichtlinie,
                        /* Jahr               o*/ jahr,
                        /* Historisch         x*/ true);
                Jahrbuchseite jahrbuchseite = new Jahrbuchseite(jahrbuchseitenConfig, dataProvider);
                Extremwerte extremwerte = new Extremwerte(jahrbuchseite);
                extremwerte.writeTo(out, mitÜberschriften);

            } catch (Exception e) {
                Logger.log().error("Konnte Pegel " + messstellenNummer + " nicht verarbeiten.");
                Logger.log().stackTrace(e);
            }

            // Later stations append their rows below the header that the first pass wrote.
            mitÜberschriften = false;
            n++;
        }
    }


    /**
     * Writes an optional header row and then exactly ten data rows for this station, all taken
     * from the low-water side of the extremes model.
     */
    public void writeTo(PrintStream out, boolean mitÜberschriften) {
        var extremwerte = this.model.extremwerte();
        var niedrigwasser = ExtremwerteRenderModel.HochOderNiedrigwasser.Niedrigwasser;
        // Spende columns are dropped, and both the header and the data rows iterate this same
        // filtered list, so every row has five fixed fields plus one per remaining column.
        List<ExtremwerteRenderModel.Spalte> spalten = extremwerte.spalten().stream() // Spalten aus dem Extremwerte-Modell
                .filter((spalte) -> spalte != ExtremwerteRenderModel.Spalte.Spende) // Ausschließen
                .collect(Collectors.toList());

        if (mitÜberschriften) {
            List<String> spaltenüberschriften = Stream.concat(
                            Stream.of(
                                    "Messtellen-Nr.",
                                    "Standort",
                                    "Gewässer",
                                    "Messnetz",
                                    "Rang"
                            ),
                            spalten.stream().map(extremwerte::header))
                    .collect(Collectors.toList());
            schreibeZeile(out, spaltenüberschriften);
        }

        // Rank n runs from 1 to 10; it is written into the Rang field and passed to get to select
        // each column's value.
        for (int n = 1; n <= 10; n++) {
            List<String> messtelle = List.of(
                    String.valueOf(this.messstelle.nummer()),
                    this.messstelle.standort(),
                    this.messstelle.gewässer(),
                    this.messstelle.messnetz(),
                    String.valueOf(n)
            );
            ArrayList<String> zeile = new ArrayList<>(messtelle);

            // The lambda below needs an effectively final copy of the loop counter.
            int finalN = n;
            zeile.addAll(spalten.stream().map((spalte) -> extremwerte.model(niedrigwasser, spalte).get(finalN)).collect(Collectors.toList()));

            out.println(String.join(spaltentrennzeichen, zeile));
        }
    }


    private static void schreibeZeile(PrintStream out, List<String> einträge) {
        out.println(String.join(spaltentrennzeichen, einträge));
    }


}
