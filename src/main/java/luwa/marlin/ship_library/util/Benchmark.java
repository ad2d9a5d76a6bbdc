package luwa.marlin.ship_library.util;

import luwa.marlin.logging.Logger;

/**
 * Misst die Laufzeit einer Aktion und schreibt sie ins Log.
 */
public final class Benchmark {

    private Benchmark() {
    }

    /**
     * Eine Aktion ohne Ergebnis, die Exceptions werfen darf.
     */
    @FunctionalInterface
    public interface Aktion {
        void run() throws Exception;
    }

    /**
     * Führt die Aktion einmal aus und loggt die Dauer, auch im Fehlerfall; Exceptions werden unverändert weitergereicht.
     */
    public static void benchmark(String beschreibung, Aktion aktion) throws Exception {
        long start = System.nanoTime();
        try {
            aktion.run();
        } finally {
            long dauerInMs = (System.nanoTime() - start) / 1_000_000;
            Logger.log().info(beschreibung + ": " + dauerInMs + " ms");
        }
    }
}
