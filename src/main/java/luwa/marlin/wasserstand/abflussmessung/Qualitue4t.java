/*
 * Passes an int id, and a name wrapped by Optional.of, to NamedEnumValue; a null name throws.
 */
package luwa.marlin.wasserstand.abflussmessung;

import java.util.Optional;

public class Qualitue4t extends NamedEnumValue {

    public Qualitue4t(int id) {
        super(id);
    }


    public Qualitue4t(int id, String name) {
        super(id, Optional.of(name));
    }
}
