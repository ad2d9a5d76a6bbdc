package luwa.marlin.ship_library.model.units;

import javax.measure.Quantity;

/**
 * Größenart Profilwert nach Manning-Strickler (A·R_hy^(2/3)), in m^(8/3).
 */
public interface ProfilwertNachManningStrickler extends Quantity<ProfilwertNachManningStrickler> {
}
