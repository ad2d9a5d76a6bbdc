package luwa.marlin.wasserstand.abflussmessung;

import java.util.Optional;

/**
 * Eintrag einer Schlüsselliste aus der Datenbank: numerische Id und optionaler Name.
 */
public abstract class NamedEnumValue {
    private final int id;
    private final Optional<String> name;

    protected NamedEnumValue(int id) {
        this(id, Optional.empty());
    }

    protected NamedEnumValue(int id, Optional<String> name) {
        this.id = id;
        this.name = name;
    }

    public int id() {
        return id;
    }

    public Optional<String> name() {
        return name;
    }
}
