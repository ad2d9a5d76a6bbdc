/*
 * Exports low-water extreme value tables for every active and partly active station into one
 * tab-separated file. The reference period and output directory come from a Konfiguration read
 * from the database. main loads that configuration, fetches the station numbers and streams all
 * stations through schreibePegel, which builds a page for each station and lets an ExtremwerteHVZ
 * instance write it. Each instance holds one station and its render model; writeTo emits an
 * optional header and ten ranked rows. The header flag is cleared only after a station has been
 * written without an exception.
 */
package luwa.marlin.ship_library.tool.extremwerte;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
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
import luwa.marlin.ship_library.repository.sql.SQLDatenRepository;
import luwa.marlin.ship_library.tool.extremwerte.repository.SQLKonfigurationRepository;
import luwa.marlin.ship_library.view.ExtremwerteRenderModel;
import luwa.marlin.ship_library.view.JahrbuchseiteRenderModel;

/**
 * Export der Niedrigwasserstatistiken aller aktiven und teilaktiven Pegel.
 */

public class ExtremwerteHVZ {
    /**
     * Supplies the four station fields at the start of each data row.
     */
    private final Messstelle messstelle;
    /**
     * Render model of the same page, source of the extremes table used by writeTo.
     */
    private final JahrbuchseiteRenderModel model;
    private static final String spaltentrennzeichen = "\t";


    public ExtremwerteHVZ(Jahrbuchseite data) {
        this.messstelle = data.messstelle();
        this.model = new JahrbuchseiteRenderModel(data);
    }


    /**
     * If no configuration row is found, a RuntimeException ends the run before any file is
     * created; the connection is closed by try-with-resources in every case.
     */
    public static void main(String[] args) throws Exception {
        DataSource dataSource = PegeldatenDatenbank.fromSystemEnvironment().createAsDataSource();

        try (Connection connection = dataSource.getConnection()) {
            SQLDatenRepository dataProvider = new SQLDatenRepository(connection);

            // Discharge is fixed here, so the file name always carries " historisch".
            AbflussOderWasserstand parameter = AbflussOderWasserstand.Q;
            Konfiguration konfiguration = new SQLKonfigurationRepository(connection).konfiguration()
                    .orElseThrow(() -> new RuntimeException("Keine Konfiguration für den HVZ-Extremwerteexport in der Datenbank gefunden."));
            // The page's reference year is the last year of the configured reference period.
            Optional<Integer> jahr = Optional.of(konfiguration.referenzZeitraumJahrBis());
            List<Long> pegel = dataProvider.alleAktivenUndTeilaktivenPegel();
            // The dated file name is resolved inside the configured directory, which must already
            // exist for the stream to open.
            Path dateipfad = konfiguration.ausgabeverzeichnis().resolve(dateinameFür(parameter));

            // Files.newOutputStream with no options creates the file or truncates an existing one.
            try (PrintStream ausgabe = new PrintStream(Files.newOutputStream(dateipfad))) {
                schreibePegel(ausgabe, dataProvider, konfiguration, parameter, jahr, pegel);
            }
        }
    }


    /**
     * Yields "NN", the parameter symbol, " historisch" for Q only, a space, today's date as
     * yyyy-MM-dd in the default zone, and ".csv".
     */
    private static String dateinameFür(AbflussOderWasserstand parameter) {
        String NNx = "NN" + parameter.symbol();
        String zusatz = parameter == AbflussOderWasserstand.Q ? " historisch" : "";
        String zeitstempel = DateTimeFormatter.ofPattern("yyyy-MM-dd").format(ZonedDateTime.now());

        return NNx + zusatz + " " + zeitstempel + ".csv";
    }


    /**
     * Every station gets the same von and bis years from konfiguration; failures are logged with a
     * stack trace and skipped, and progress is logged as "n / total".
     */
    private static void schreibePegel(PrintStream out, SQLDatenRepository dataProvider, Konfiguration konfiguration,
                                      AbflussOderWasserstand parameter, Optional<Integer> jahr, List<Long> pegel) {
        boolean mitÜberschriften = true;

        int n = 1;
        int total = pegel.size();
        for (Long messstellenNummer : pegel) {
            Logger.log().info(n + " / " + total);

            try {
                JahrbuchseitenConfiguration jahrbuchseitenConfig = new JahrbuchseitenConfiguration(
                        /* Messstellen-Nr.    o*/ messstellenNummer,
                        /* Messstelle         o*/ Optional.empty(),
                        /* Von-Jahr           o*/ konfiguration.referenzZeitraumJahrVon(),
                        /* Bis-Jahr           o*/ konfiguration.referenzZeitraumJahrBis(),
                        /* Abfluss oder W.    x*/ parameter,
                        /* Modus              o*/ JahrbuchModus.nachRichtlinie,
                        /* Jahr               o*/ jahr,
                        /* Historisch         x*/ true);
                Jahrbuchseite jahrbuchseite = new Jahrbuchseite(jahrbuchseitenConfig, dataProvider);
                ExtremwerteHVZ extremwerte = new ExtremwerteHVZ(jahrbuchseite);
                extremwerte.writeTo(out, mitÜberschriften);
                // Cleared only after a successful write, so if the first station throws before
                // writing, the next station that succeeds still writes the header.
                mitÜberschriften = false;

            } catch (Exception e) {
                Logger.log().error("Konnte Pegel " + messstellenNummer + " nicht verarbeiten.");
                Logger.log().stackTrace(e);
            }

            n++;
        }
    }


    /**
     * Writes an optional header row and then exactly ten low-water rows for this station.
     */
    public void writeTo(PrintStream out, boolean mitÜberschriften) {
        var extremwerte = this.model.extremwerte();
        var niedrigwasser = ExtremwerteRenderModel.HochOderNiedrigwasser.Niedrigwasser;
        // Dropping Spende here affects both header and rows, so the header columns and the value
        // columns stay aligned.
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

        // Ranks 1 to 10 are both printed and used as the index passed to get for each column.
        for (int n = 1; n <= 10; n++) {
            List<String> messtelle = List.of(
                    String.valueOf(this.messstelle.nummer()),
                    this.messstelle.standort(),
                    this.messstelle.gewässer(),
                    this.messstelle.messnetz()
            );
            ArrayList<String> zeile = new ArrayList<>(messtelle);
            // The rank is appended after the four station fields, matching the header order
            // Messtellen-Nr., Standort, Gewässer, Messnetz, Rang.
            zeile.add(String.valueOf(n));

            // Effectively final copy of the counter, required for use inside the lambda.
            int finalN = n;
            zeile.addAll(spalten.stream().map((spalte) -> extremwerte.model(niedrigwasser, spalte).get(finalN)).collect(Collectors.toList()));

            out.println(String.join(spaltentrennzeichen, zeile));
        }
    }


    private static void schreibeZeile(PrintStream out, List<String> einträge) {
        out.println(String.join(spaltentrennzeichen, einträge));
    }


}
