/*
 * Holds one measurement as final fields that are set once in the constructor and only read through
 * getters. The two doubles W and Q can be read directly or through wertFür, which picks one of
 * them by Parameter. mittlererMesszeitpunkt derives the midpoint of the start and end times.
 * Bedingungen reads the qualität and prüfstatus ids from it to decide filter membership.
 */
package luwa.marlin.wasserstand.abflussmessung;

import java.time.Instant;
import java.time.ZonedDateTime;

import javax.measure.Quantity;
import javax.measure.quantity.Length;

import luwa.marlin.wasserstand.Parameter;

public class Abflussmessung {

    private final long id;
    private final ZonedDateTime zeit;
    private final double W;
    private final double Q;
    private final Quantity<Length> minimalerWasserstand;
    private final Quantity<Length> maximalerWasserstand;
    private final Qualitue4t qualität;
    private final Prufcfstatus prüfstatus;
    private final ZonedDateTime messungsStartzeitpunkt;
    private final ZonedDateTime messungsEndzeitpunkt;

    /**
     * Stores every argument as given, with no null or range checks, so a null start or end time
     * only fails later in mittlererMesszeitpunkt.
     */
    public Abflussmessung(long id, ZonedDateTime zeit, double W, double Q,
                          Quantity<Length> minimalerWasserstand, Quantity<Length> maximalerWasserstand, Qualitue4t qualität,
                          Prufcfstatus prüfstatus, ZonedDateTime messungsStartzeitpunkt, ZonedDateTime messungsEndzeitpunkt) {

        this.id = id;
        this.zeit = zeit;
        this.W = W;
        this.Q = Q;
        this.minimalerWasserstand = minimalerWasserstand;
        this.maximalerWasserstand = maximalerWasserstand;
        this.qualität = qualität;
        this.prüfstatus = prüfstatus;
        this.messungsStartzeitpunkt = messungsStartzeitpunkt;
        this.messungsEndzeitpunkt = messungsEndzeitpunkt;
    }


    public long id() {
        return id;
    }


    public ZonedDateTime zeit() {
        return zeit;
    }


    public double W() {
        return W;
    }


    public double Q() {
        return Q;
    }


    public Qualitue4t qualität() {
        return qualität;
    }


    public Prufcfstatus prüfstatus() {
        return prüfstatus;
    }


    /**
     * Compares by reference against Parameter.W and Parameter.Q; any other value, null included,
     * throws IllegalArgumentException rather than returning a default.
     */
    public double wertFür(Parameter parameter) {
        if (Parameter.W == parameter) {
            return W;
        }
        if (Parameter.Q == parameter) {
            return Q;
        }
        throw new IllegalArgumentException("Abflussmessung hat keinen Wert für Parameter " + parameter + ".");
    }


    public ZonedDateTime messungsStartzeitpunkt() {
        return messungsStartzeitpunkt;
    }


    public ZonedDateTime messungsEndzeitpunkt() {
        return messungsEndzeitpunkt;
    }


    /**
     * Works on epoch milliseconds, so sub-millisecond parts are dropped and the inputs' zones do
     * not affect the arithmetic; only the start's zone is used for the result.
     */
    public ZonedDateTime mittlererMesszeitpunkt() {
        long messendeMillis = messungsEndzeitpunkt.toInstant().toEpochMilli();
        long messanfangMillis = messungsStartzeitpunkt.toInstant().toEpochMilli();
        long diffMillis = messendeMillis - messanfangMillis;
        // Integer division truncates: a start of 10:00:00.000 and an end of 10:00:03.001 differ by
        // 3001 ms, half of that is 1500, so the midpoint is 10:00:01.500.
        long mitteMillis = messanfangMillis + (diffMillis / 2);

        return ZonedDateTime.ofInstant(Instant.ofEpochMilli(mitteMillis), messungsStartzeitpunkt.getZone());
    }


    public Quantity<Length> minimalerWasserstand() {
        return minimalerWasserstand;
    }


    public Quantity<Length> maximalerWasserstand() {
        return maximalerWasserstand;
    }
}
