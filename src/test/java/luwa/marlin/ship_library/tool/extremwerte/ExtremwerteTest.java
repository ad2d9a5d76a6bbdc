/*
 * Tests the low-water exports. Extremwerte runs as a separate Java process in a fresh working
 * directory under target/, and the test reads back every file it wrote plus its console output.
 * The checks cover rank lines for NNW and NNQ on the sample database and the rejection of a
 * missing or unknown argument. ExtremwerteHVZ runs in the test JVM itself and writes into
 * target/extremwerte.
 */
package luwa.marlin.ship_library.tool.extremwerte;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Die Exporte der Niedrigwasserstatistiken (Extremwerte, ExtremwerteHVZ) auf der Beispieldatenbank.
 */
class ExtremwerteTest {

    /** Startet Extremwerte in einem eigenen, neuen Arbeitsordner unter target/ und liefert dessen Dateien und die Ausgabe. */
    private static List<String> exportiere(String... argumente) throws Exception {
        // A new directory per call, so that listing it shows only the files of this run.
        Path ordner = Files.createTempDirectory(Path.of("target"), "extremwerte-");
        // Uses the java binary and class path of the running test JVM and names the main class
        // directly.
        List<String> befehl = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), Extremwerte.class.getName()));
        befehl.addAll(List.of(argumente));
        // Standard error is merged into standard output. The output is read to the end before
        // waitFor, so the child cannot block on a full pipe.
        Process prozess = new ProcessBuilder(befehl).directory(ordner.toFile()).redirectErrorStream(true).start();
        String ausgabe = new String(prozess.getInputStream().readAllBytes(), Charset.defaultCharset());
        assertEquals(0, prozess.waitFor(), ausgabe);
        List<String> ergebnis = new ArrayList<>();
        try (var dateien = Files.list(ordner)) {
            // The files come first and the console output is added last, so a result of size 1
            // means no file was written.
            for (Path datei : dateien.toList()) {
                ergebnis.add(datei.getFileName() + "\n" + Files.readString(datei, Charset.defaultCharset()));
            }
        }
        ergebnis.add(ausgabe);
        return ergebnis;
    }

    @Test
    void nnwRang1IstDasKleinsteTagesmittelDesWasserstands() throws Exception {
        List<String> ergebnis = exportiere("NNW");
        assertEquals(2, ergebnis.size());
        assertTrue(ergebnis.get(0).startsWith("NNW " + LocalDate.now() + ".csv\n"), ergebnis.get(0));
        // The tab-separated fields are station number, site, river, station kind, rank, value and
        // date; rank 1 is the smallest daily mean, 37.
        assertTrue(ergebnis.get(0).contains("\n3301\tTalheim\tMarl\tLandespegel\t1\t37\t07.08.2011\n"), ergebnis.get(0));
    }

    @Test
    void nnqSchreibtAbflüsseMitVerkettungDesVorgängers() throws Exception {
        // 09.08.1983: Q von 3300 mal 1,0185 = 0,3453 m³/s, Tagesmittel W von 3301 38 cm
        String datei = exportiere("nnq").get(0);
        assertTrue(datei.startsWith("NNQ historisch " + LocalDate.now() + ".csv\n"), datei);
        // The value 0.3453 is written with three decimals and a decimal comma; 38 is the daily
        // mean W at 3301 on that day.
        assertTrue(datei.contains("\n3301\tTalheim\tMarl\tLandespegel\t8\t0,345\t38\t09.08.1983\n"), datei);
    }

    @Test
    void ohneGültigesArgumentKeineDatei() throws Exception {
        // Covers both no argument at all and an argument that is not NNQ or NNW.
        for (String[] argumente : new String[][] {{}, {"HHQ"}}) {
            List<String> ergebnis = exportiere(argumente);
            assertEquals(1, ergebnis.size(), String.join("\n", ergebnis));
            assertTrue(ergebnis.get(0).contains("Bitte NNQ oder NNW als Kommandozeilenparameter angeben"), ergebnis.get(0));
        }
    }

    @Test
    void hvzSchreibtAlleAktivenPegelImReferenzzeitraumInsAusgabeverzeichnis() throws Exception {
        // Einstellungen der Beispieldaten: 1991–2020, Ausgabeverzeichnis target/extremwerte (muss bestehen)
        Path ordner = Files.createDirectories(Path.of("target", "extremwerte"));
        // Runs in the test JVM itself, unlike the exportiere calls.
        ExtremwerteHVZ.main(new String[0]);
        String datei = Files.readString(ordner.resolve("NNQ historisch " + LocalDate.now() + ".csv"), Charset.defaultCharset());
        assertTrue(datei.contains("\n3301\tTalheim\tMarl\tLandespegel\t9\t0,396\t41\t11.08.2020\n"), datei);
        // A station without data in the reference period still gets a rank, with dashes for value,
        // W and date.
        assertTrue(datei.contains("\n3302\tOberau\tAuer Bach\tLandespegel\t10\t-\t-\t-\n"), datei);
        // 3300 has no line, although the nnq export uses its Q for 3301 through chaining.
        assertFalse(datei.contains("\n3300\t"), datei);
    }
}
