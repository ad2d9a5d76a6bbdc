/*
 * Collects gauge notes from both measurement systems in one mutable list and hands them out
 * ordered by time.
 */
package luwa.marlin.ship_library.model;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;

public class Notizen {

    private final List<Pegelnotiz> notizen = new ArrayList<>();

    public List<Pegelnotiz> notizen() {
        // Sorting happens on every read and works in place on the internal list, which is returned
        // itself. Notes added afterwards stay unsorted until the next call.
        notizen.sort(Comparator.comparing(Pegelnotiz::zeitpunkt));
        return notizen;
    };

    public void addNotiz(DateTime zeitpunkt, int notizNummer, String notizText, Messsystem messsystem) {
        notizen.add(new Pegelnotiz(zeitpunkt, messsystem, notizNummer, notizText));
    }

    public void addAll(Notizen notizen) {
        // Nothing is deduplicated, so merging the same collection twice keeps every note twice.
        // Reading the other collection also sorts its list.
        this.notizen.addAll(notizen.notizen());
    }

    public static class Pegelnotiz {
        private final DateTime zeitpunkt;
        private final Messsystem messsystem;
        private final int nummer;
        private final String text;

        /**
         * Being private, notes can only be built through addNotiz. The argument order here differs
         * from addNotiz, with the measurement system second.
         */
        private Pegelnotiz(DateTime zeitpunkt, Messsystem messsystem, int nummer, String text) {
            this.zeitpunkt = zeitpunkt;
            this.messsystem = messsystem;
            this.nummer = nummer;
            this.text = text;
        }

        public DateTime zeitpunkt() {
            return zeitpunkt;
        }

        public Messsystem messsystem() {
            return messsystem;
        }

        public int nummer() {
            return nummer;
        }

        public String text() {
            return text;
        }
    }
}
