/*
 * Passes an int id, and a name wrapped by Optional.of, to NamedEnumValue; a null name throws.
 */
package luwa.marlin.wasserstand.abflussmessung;

import java.util.Optional;

public class Prufcfstatus extends NamedEnumValue {

    public Prufcfstatus(int id) {
        super(id);
    }


    public Prufcfstatus(int id, String name) {
        super(id, Optional.of(name));
    }
}
