/*
 * Defines three units built from Indriya base units: discharge in m³/s, discharge per catchment
 * area in l/(s·km²), and the Manning-Strickler profile value in m^(8/3). Each is typed with asType
 * to the matching quantity interface.
 */
package luwa.marlin.ship_library.model.units;

import static javax.measure.MetricPrefix.KILO;
import static tech.units.indriya.unit.Units.CUBIC_METRE;
import static tech.units.indriya.unit.Units.LITRE;
import static tech.units.indriya.unit.Units.METRE;
import static tech.units.indriya.unit.Units.SECOND;

import javax.measure.Unit;

/**
 * Einheiten der Gewässerkunde, die Indriya nicht mitbringt.
 */
public final class Units {

    /**
     * Only the static constants are meant for use, so no instance can be created.
     */
    private Units() {
    }

    /**
     * m³/s
     */
    public static final Unit<Abfluss> CUBIC_METRE_PER_SECOND =
            CUBIC_METRE.divide(SECOND).asType(Abfluss.class);

    /**
     * l/(s·km²)
     */
    public static final Unit<Abflussspende> LITRE_PER_SECOND_PER_SQUARE_KILOMETRE =
            LITRE.divide(SECOND).divide(KILO(METRE).pow(2)).asType(Abflussspende.class);

    /**
     * m^(8/3)
     */
    public static final Unit<ProfilwertNachManningStrickler> METRE_POW_8_DIV_3 =
            METRE.pow(8).root(3).asType(ProfilwertNachManningStrickler.class);
}
