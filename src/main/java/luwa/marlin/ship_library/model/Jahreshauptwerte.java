/*
 * Carries one set of main annual values together with the years and dates of their extremes.
 */
package luwa.marlin.ship_library.model;

import org.joda.time.DateTime;

public record Jahreshauptwerte(
        double N, int NJahr,
        double MN, double M, double MH,
        double H, int HJahr, double NN, DateTime NNDatum, double HH, DateTime HHDatum
) {

}
