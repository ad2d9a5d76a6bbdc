/*
 * Enumerates seven column keys, from Jahr to Datum_Kalenderjahr.
 */
package luwa.marlin.ship_library.view;

public enum SpaltenHauptwerteDerZeitreihe {
    Jahr, W, Datum, Winter, Sommer, Jahr_Kalenderjahr, Datum_Kalenderjahr
}
