/*
 * Loads the gauge datum records for one gauge number.
 */
package luwa.marlin.wasserstand;

import java.util.List;

public interface PegelnullpunkRepository {

	List<Pegelnullpunkt> pegelnullpunkte (long pegelnummer) throws Exception;
	
}
