/*
 * Enumerates eight row keys, from N to MHq.
 */
package luwa.marlin.ship_library.view;

public enum ZeilenHauptwerteDerZeitreihe {
    N,
    MN,
    M,
    MH,
    H,
    MNq,
    Mq,
    MHq
}
