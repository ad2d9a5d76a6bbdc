/*
 * Entry point that resolves the configured network for the ship_library component and hands it to
 * a new WebServer's startFor.
 */
package luwa.marlin.ship_library;

import luwa.marlin.component.Component;
import luwa.marlin.configuration.ConfiguredNetwork;
import luwa.marlin.ship_library.http.WebServer;

/**
 * Startet den Webserver der ship_library.
 */
public class ShipLibrary {
    public static void main(String[] args) throws Exception {
        new WebServer().startFor(ConfiguredNetwork.forService(Component.ship_library));
    }
}
