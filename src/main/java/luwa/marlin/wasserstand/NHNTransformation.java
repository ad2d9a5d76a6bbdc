/*
 * Converts water levels into NHN values using a list of Pegelnullpunkt, or leaves them unchanged.
 * The constructor fixes the mode once, filling the conversion functions and the shouldDoNothing
 * flag. The public forValue and PNP methods only dispatch to these. In the NHN mode each
 * conversion wraps the list in a new Pegelnullpunkte and asks it for the given time. Calls without
 * a time need exactly one point.
 */
package luwa.marlin.wasserstand;

import java.time.ZonedDateTime;
import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;

public class NHNTransformation {

    protected final BiFunction<ZonedDateTime, Double, Double> transform;
    protected final Function<ZonedDateTime, Optional<Pegelnullpunkt>> PNP;
    protected final Function<Double, Double> singleTransform;
    /**
     * True only in the centimetre mode. The timed forValue overloads then return their input
     * without calling transform.
     */
    protected final boolean shouldDoNothing;
    /**
     * Present only in the NHN mode with exactly one point, and returned by PNP when no time is
     * given.
     */
    protected final Optional<Pegelnullpunkt> singlePNP;

    public NHNTransformation(List<Pegelnullpunkt> pegelnullpunkte,
                             WasserstandBezugshuf6he wasserstandBezugshöhe) {

        // A null mode throws NullPointerException from the switch, and any mode without a case
        // ends in the default branch.
        switch (wasserstandBezugshöhe) {
            case CentimeterÜberAktuellemPegelnullpunkt:
                shouldDoNothing = true;
                transform = (zeitpunkt, wert) -> wert;
                // Looking up a point by time is refused in this mode, so PNP with a present time
                // throws.
                PNP = (zeitpunkt) -> {
                    throw new IllegalArgumentException("Nur im NHN-Modus möglich.");
                };
                singleTransform = (wert) -> wert;
                singlePNP = Optional.empty();
                break;
            case MeterÜberNHNnachHS170:
                shouldDoNothing = false;
                // Each call builds a new Pegelnullpunkte from the captured list before converting.
                transform = (zeitpunkt, wert) -> TranformToNHN.transformDoubleValueToNHN(
                        zeitpunkt,
                        wert,
                        new Pegelnullpunkte(pegelnullpunkte));

                PNP = (zeitpunkt) -> new Pegelnullpunkte(pegelnullpunkte).amZeitpunkt(zeitpunkt);

                singleTransform = (wert) -> {
                    if (pegelnullpunkte.size() != 1) {
                        throw new IllegalStateException("Werte ohne Zeitangabe können nur transformiert werden, wenn genau ein Pegelnullpunkt gegeben ist.");
                    }
                    // The sole point's gültigVon becomes the time passed to transform.
                    ZonedDateTime irgendeinGültigerZeitpunkt = pegelnullpunkte.get(0).gültigVon();
                    return transform.apply(irgendeinGültigerZeitpunkt, wert);
                };
                singlePNP = pegelnullpunkte.size() != 1 ? Optional.empty() : Optional.of(pegelnullpunkte.get(0));
                break;
            default:
                throw new IllegalArgumentException(wasserstandBezugshöhe.toString());
        }
    }

    /**
     * Defaults to the NHN mode and passes the repository's list for the number unchanged.
     */
    public static NHNTransformation buildNHNTransform(long messstellenNummer,
                                                      PegelnullpunkRepository pegelnullpunkRepository) throws Exception {
        return buildNHNTransform(messstellenNummer, pegelnullpunkRepository, WasserstandBezugshuf6he.MeterÜberNHNnachHS170);
    }

    public static NHNTransformation buildNHNTransform(long messstellenNummer,
                                                      PegelnullpunkRepository pegelnullpunkRepository,
                                                      WasserstandBezugshuf6he wasserstandBezugshöhe) throws Exception {
        List<Pegelnullpunkt> pegelnullpunkte = pegelnullpunkRepository.pegelnullpunkte(messstellenNummer);
        return new NHNTransformation(pegelnullpunkte, wasserstandBezugshöhe);
    }

    /**
     * The null list is never read, because the centimetre mode ignores it.
     */
    public static NHNTransformation doNothing() {
        return new NHNTransformation(null, WasserstandBezugshuf6he.CentimeterÜberAktuellemPegelnullpunkt);
    }


    public <T> T forValue(Optional<Double> vielleichtWert, ZonedDateTime amZeitpunkt, BiFunction<ZonedDateTime, Optional<Double>, T> constructor) {
        if (shouldDoNothing) {
            return constructor.apply(amZeitpunkt, vielleichtWert);
        }
        // An empty value gives constructor(amZeitpunkt, empty). A present value is converted at
        // amZeitpunkt and wrapped in a new Optional.
        return vielleichtWert.map((wert) -> {
            Double transformierterWert = transform.apply(amZeitpunkt, wert);
            return constructor.apply(amZeitpunkt, Optional.of(transformierterWert));
        }).orElse(constructor.apply(amZeitpunkt, Optional.empty()));
    }

    /**
     * Without a time, only the single known point can be returned. With a time, the mode's PNP
     * function decides, and in the centimetre mode it throws.
     */
    public Optional<Pegelnullpunkt> PNP(Optional<ZonedDateTime> zeitpunkt) {
        if (zeitpunkt.isPresent()) {
            return PNP.apply(zeitpunkt.get());
        }
        return singlePNP;
    }

    public double forValue(double wert, ZonedDateTime amZeitpunkt) {
        if (shouldDoNothing) {
            return wert;
        }
        return transform.apply(amZeitpunkt, wert);
    }

    /**
     * Only start selects the conversion, so end does not affect the result.
     */
    public double forValue(double wert, ZonedDateTime start, ZonedDateTime end) {
        if (shouldDoNothing) {
            return wert;
        }
        return transform.apply(start, wert);
    }

    /**
     * Ignores shouldDoNothing and relies on singleTransform instead. This is identity in the
     * centimetre mode and throws IllegalStateException in the NHN mode unless exactly one point is
     * stored.
     */
    public double forValue(double value) {
        return singleTransform.apply(value);
    }
}
