package luwa.marlin.ship_library.model.units;

import javax.measure.Quantity;

/**
 * Größenart Abfluss Q (Volumen pro Zeit), z.B. in m³/s.
 */
public interface Abfluss extends Quantity<Abfluss> {
}
