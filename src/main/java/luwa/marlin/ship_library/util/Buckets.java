package luwa.marlin.ship_library.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Ordnet jedem Schlüssel die Liste der unter ihm hinzugefügten Werte zu (in Einfügereihenfolge).
 */
public class Buckets<K, V> {

    private final Map<K, List<V>> buckets = new LinkedHashMap<>();

    public void add(K key, V value) {
        buckets.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
    }

    /**
     * Liefert die Werte zum Schlüssel, für unbekannte Schlüssel eine leere Liste (nie null).
     */
    public List<V> get(K key) {
        List<V> values = buckets.get(key);
        return values == null ? Collections.emptyList() : Collections.unmodifiableList(values);
    }

    public Collection<K> keys() {
        return Collections.unmodifiableSet(buckets.keySet());
    }
}
