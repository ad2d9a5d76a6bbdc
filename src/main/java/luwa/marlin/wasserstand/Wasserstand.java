/*
 * Immutable pair of a timestamp and a water-level value; no unit or reference height is stored
 * with it.
 */
package luwa.marlin.wasserstand;

import java.time.ZonedDateTime;

public class Wasserstand {
	
	private final ZonedDateTime zeit;
	private final double wert;
	
	public Wasserstand(ZonedDateTime zeit, double wert) {
		this.zeit = zeit;
		this.wert = wert;
	}
	
	public ZonedDateTime zeit() {
		return zeit;
	}
	
	public double wert() {
		return wert;
	}
	
}
