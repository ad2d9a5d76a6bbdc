package luwa.marlin.ship_library.model.units;

import javax.measure.Quantity;

/**
 * Größenart Abflussspende: Der Abfluss bezogen auf das Einzugsgebiet, z.B. in l/(s·km²).
 */
public interface Abflussspende extends Quantity<Abflussspende> {
}
