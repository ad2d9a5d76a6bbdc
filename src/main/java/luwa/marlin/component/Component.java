/*
 * Lists the services, each with the upper-case name used to build its environment variable names
 * and the port used when no port variable is set; ConfiguredNetwork.forService reads both.
 */
package luwa.marlin.component;

public enum Component {
    stammdaten("STAMMDATEN", 443),

    /**
     * From here on the default ports rise in steps of ten, from 6010 to 6170, so each service has
     * its own fallback port.
     */
    arroyo("ARROYO", 6010),
    captain("CAPTAIN", 6020),
    dockside("DOCKSIDE", 6030),
    eel("EEL", 6040),
    feeder_river("FEEDER_RIVER", 6050),
    fisherman("FISHERMAN", 6060),
    fluyt("FLUYT", 6070),
    freighter("FREIGHTER", 6080),
    grinder("GRINDER", 6090),
    rivulet("RIVULET", 6100),
    ship_library("SHIP_LIBRARY", 6110),
    waterfall("WATERFALL", 6120),
    waterlevel("WATERLEVEL", 6130),
    waterlock("WATERLOCK", 6140),
    waterstrider("WATERSTRIDER", 6150),
    zeitreihen_api("ZEITREIHEN_API", 6160),
    stammdatenimport("STAMMDATENIMPORT", 6170),
    ;



    private final String serviceName;
    private final int defaultPort;

    Component(String serviceName, int defaultPort) {
        this.serviceName = serviceName;
        this.defaultPort = defaultPort;
    }

    public String serviceName() {
        return serviceName;
    }

    public int defaultPort() {
        return defaultPort;
    }
}
