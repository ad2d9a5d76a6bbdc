/*
 * Adapts the NHNTransformation base to TimestampedValue. buildNHNTransform loads a station's
 * Pegelnullpunkte, and doNothing builds an instance without them. forValue converts a value using
 * its own time and rebuilds it through mitWert, so the result keeps the concrete subclass.
 */
package luwa.marlin.ship_library.model.value;

import java.util.List;

import luwa.marlin.wasserstand.NHNTransformation;
import luwa.marlin.wasserstand.PegelnullpunkRepository;
import luwa.marlin.wasserstand.Pegelnullpunkt;
import luwa.marlin.wasserstand.WasserstandBezugshuf6he;

/**
 * NHN-Umrechnung für Werte mit Zeitpunkt; liefert Werte derselben Klasse, Lücken bleiben Lücken.
 */
public class NHNTransformationOfTimestampedValues extends NHNTransformation {

    public NHNTransformationOfTimestampedValues(List<Pegelnullpunkt> pegelnullpunkte,
                                                WasserstandBezugshuf6he wasserstandBezugshöhe) {
        super(pegelnullpunkte, wasserstandBezugshöhe);
    }

    public static NHNTransformationOfTimestampedValues buildNHNTransform(long messstellenNummer,
                                                                         PegelnullpunkRepository pegelnullpunkRepository,
                                                                         WasserstandBezugshuf6he wasserstandBezugshöhe) throws Exception {
        return new NHNTransformationOfTimestampedValues(pegelnullpunkRepository.pegelnullpunkte(messstellenNummer), wasserstandBezugshöhe);
    }

    public static NHNTransformationOfTimestampedValues doNothing() {
        // Built with a null list and reference CentimeterÜberAktuellemPegelnullpunkt, so no
        // Pegelnullpunkte are loaded from a repository.
        return new NHNTransformationOfTimestampedValues(null, WasserstandBezugshuf6he.CentimeterÜberAktuellemPegelnullpunkt);
    }

    /**
     * Rechnet den Wert zum Pegelnullpunkt seines Zeitpunkts um; null ergibt null.
     */
    @SuppressWarnings("unchecked")
    public <T extends TimestampedValue> T forValue(T value) {
        if (value == null) {
            return null;
        }
        // The value and its time, or null if it has none, go to the base forValue, and the
        // callback rebuilds the result through mitWert. For example, a Stundenmittelwert comes
        // back as a Stundenmittelwert. The unchecked cast holds only while each subclass's mitWert
        // returns its own class.
        return forValue(value.vielleichtWert(), value.zeitpunkt().orElse(null),
                (zeitpunkt, wert) -> (T) value.mitWert(wert));
    }
}
