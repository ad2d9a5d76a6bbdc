/*
 * Lists the list products, each with a stable key and a German display text, and maps a key back
 * to its constant.
 */
package luwa.marlin.ship_library.view.text.helpers;

import java.util.NoSuchElementException;

public enum Listenprodukt {
    stunden15MinutenMittel("hour15minMean", "Stunden-/15min Mittel"),
    stundenmittel("hourMean", "Stundenmittel"),
    tagesmittel("dayMean", "Tagesmittel"),
    tagesmaxima("dayMax", "Tagesmaxima"),
    scheitelwerte("peak", "Scheitelwerte"),
    fehlendeScheitelwerte("peakGaps", "Fehlende Scheitelwerte"),

    /**
     * The redundancy variants use their base key with _redundant appended, e.g. dayMean becomes
     * dayMean_redundant.
     */
    stunden15MinutenMittelRedundanz("hour15minMean_redundant", "Stunden-/15min Mittel Redundanz"),
    tagesmittelRedundanz("dayMean_redundant", "Tagesmittel Redundanz"),
    tagesmaximaRedundanz("dayMax_redundant", "Tagesmaxima Redundanz"),

    monatsmaxima("monthMax", "Monatsmaxima"),
    monatsmittel("monthMean", "Monatsmittel"),
    handUndSystemwerte("handAndSystem", "Hand- und Systemwerte"),
    weitereGanglinie("tempSeries", "Weitere Ganglinie"),
    unbearbeitetHauptsystem("unbearbeitetHauptsystem", "HS Rohdaten"),
    unbearbeitetRedundanzsystem("unbearbeitetRedundanzsystem", "RS Rohdaten"),
    fehlendeAbflüsse("fehlendeAbfluesse", "Fehlende Abflüsse");

    /**
     * fromKey matches on this key, while description is the readable label.
     */
    private final String key;
    private final String description;

    Listenprodukt(String key, String description) {
        this.key = key;
        this.description = description;
    }

    public String key() {
        return key;
    }

    public String description() {
        return description;
    }

    /**
     * Linear search over values() using case-sensitive equals, so the first match wins. An unknown
     * or null key finds no match and throws NoSuchElementException naming the key. For example,
     * "daymean" fails because its case differs from "dayMean".
     */
    public static Listenprodukt fromKey(String key) {
        for (Listenprodukt it : Listenprodukt.values()) {
            if (it.key().equals(key)) {
                return it;
            }
        }
        throw new NoSuchElementException("Listenprodukt vom Typ '" + key + "' wird nicht unterstützt");
    }
}
