/*
 * Static helpers for the views: they fetch the gauge zero point in force now for a station, build
 * a TabellenHeaderRenderModel from it, and print a RuntimeException as an HTML table body.
 */
package luwa.marlin.ship_library.view;

import java.io.PrintStream;
import java.util.Optional;

import luwa.marlin.ship_library.model.Benutzer;
import luwa.marlin.ship_library.model.Messstelle;
import luwa.marlin.ship_library.model.Pegelnullpunktwechsel;
import luwa.marlin.ship_library.repository.DatenRepository;
import luwa.marlin.wasserstand.Pegelnullpunkt;
import luwa.marlin.wasserstand.WasserstandBezugshuf6he;

import org.joda.time.DateTime;

public class ViewHelper {
    /**
     * Looks up the station's zero points through the repository and picks the one valid at the
     * current time; repository exceptions propagate.
     */
    public static Optional<Pegelnullpunkt> pegelnullpunkt(DatenRepository datenRepository, long messstellenNummer) throws Exception {
        return new Pegelnullpunktwechsel(datenRepository.pegelnullpunkte(messstellenNummer), null).nullpunktAm(new DateTime());
    }

    /**
     * The zero point is fetched first by station number; the header then uses the current time as
     * its data date.
     */
    public static TabellenHeaderRenderModel headerModel(DatenRepository datenRepository, Messstelle messstelle, Benutzer benutzer, WasserstandBezugshuf6he wasserstandBezugshöhe) throws Exception {
        Optional<Pegelnullpunkt> pegelnullpunkt = pegelnullpunkt(datenRepository, messstelle.nummer());
        return new TabellenHeaderRenderModel(messstelle, pegelnullpunkt, benutzer, wasserstandBezugshöhe);
    }

    /**
     * The NHN hint row comes first if requested, then the message row, which is always written. A
     * details row with the cause's toString follows only when a cause exists. A null message
     * prints as "null".
     */
    public static void writeErrorMessageAsTableBody(PrintStream out, RuntimeException runtimeException, boolean NHNHinweisZeigen) {
        out.println("<tbody>");
        if(NHNHinweisZeigen) {
            out.println("<tr>");
            out.println("<td>Möglicherweise fehlen NHN-Daten zu einem Pegelnullpunkt im gewählten Zeitraum.</td>");
            out.println("</tr>");
        }
        out.println("<tr>");
        out.println("<td>FEHLER: " + runtimeException.getMessage() + "</td>");
        out.println("</tr>");
        Throwable cause = runtimeException.getCause();
        if(cause != null) {
            out.println("<tr>");
            out.println("<td>Details: " + cause + "</td>");
            out.println("</tr>");
        }
        out.println("</tbody>");
    }
}
