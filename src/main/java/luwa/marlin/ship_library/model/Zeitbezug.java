package luwa.marlin.ship_library.model;

/** Deutsche Lokalzeit (MEZ = Mitteleuropäische Zeit ohne Daylight-Saving-Time, MESZ = Mitteleuropäische
 * Zeit mit Daylight-Saving-Time) */
public final class Zeitbezug {

    /**
     * Text label only; nothing here turns it into a Java time zone.
     */
    public static final String zeitzone = "MEZ";
}
