package luwa.marlin.ship_library.model.year;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import luwa.marlin.ship_library.model.value.TimestampedValue;

import org.joda.time.DateTime;

/**
 * Die Ausfalljahre einer Messstelle: Abflussjahre mit unvollständigen Daten, die nicht in Hauptwerte und Dauerzahlen eingehen.
 */
public class Ausfalljahre {

    /**
     * Gemeinsame, unveränderliche leere Menge.
     */
    public static final Ausfalljahre keine = new Ausfalljahre();

    private final Set<Abflussjahr> jahre = new HashSet<>();

    public void add(Abflussjahr jahr) {
        prüfeVeränderbar();
        jahre.add(jahr);
    }

    /**
     * Fügt alle Ausfalljahre der anderen Menge hinzu.
     */
    public void add(Ausfalljahre andere) {
        prüfeVeränderbar();
        jahre.addAll(andere.jahre);
    }

    /**
     * Wahr, wenn der Zeitpunkt des Wertes in einem Ausfalljahr liegt; Werte ohne Zeitpunkt liegen in keinem.
     */
    public boolean contain(TimestampedValue wert) {
        return contain(wert.timestamp());
    }

    public boolean contain(DateTime zeitpunkt) {
        return zeitpunkt != null && jahre.contains(new YearMonth(zeitpunkt).abflussjahr());
    }

    /**
     * Wahr, wenn das Jahr eines der Ausfalljahre ist (nur Abflussjahre können das sein).
     */
    public boolean contain(Year jahr) {
        return jahre.contains(jahr);
    }

    /**
     * Wahr, wenn ein Ausfalljahr zeitlich mit dem Jahr überlappt (Kalenderjahr N überlappt die Abflussjahre N und N+1).
     */
    public boolean intersects(Year jahr) {
        return jahre.stream().anyMatch(ausfalljahr -> ausfalljahr.interval().overlaps(jahr.interval()));
    }

    public int count() {
        return jahre.size();
    }

    /**
     * Bemerkung für die Jahrbuchseite nach Richtlinie und die Dauerlinie; leer, wenn es keine Ausfalljahre gibt.
     */
    public String comment() {
        if (jahre.isEmpty()) {
            return "";
        }
        return (jahre.size() == 1 ? "Ausfalljahr" : "Ausfalljahre")
                + " (in Hauptwerten und Dauerzahlen nicht berücksichtigt): " + jahreszahlen();
    }

    /**
     * Bemerkung für die Darstellung analog Jahrbuch, ohne den Begriff der Richtlinie; leer, wenn es keine Ausfalljahre gibt.
     */
    public String commentAnalog() {
        if (jahre.isEmpty()) {
            return "";
        }
        return (jahre.size() == 1 ? "Abflussjahr" : "Abflussjahre")
                + " mit unvollständigen Daten (in Hauptwerten und Dauerzahlen nicht berücksichtigt): " + jahreszahlen();
    }

    private String jahreszahlen() {
        return jahre.stream()
                .map(Year::year)
                .sorted()
                .map(String::valueOf)
                .collect(Collectors.joining(", "));
    }

    private void prüfeVeränderbar() {
        if (this == keine) {
            throw new UnsupportedOperationException("Ausfalljahre.keine ist unveränderlich.");
        }
    }
}
