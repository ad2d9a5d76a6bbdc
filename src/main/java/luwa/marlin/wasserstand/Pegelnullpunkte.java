package luwa.marlin.wasserstand;

import java.time.ZonedDateTime;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class Pegelnullpunkte {

	private final List<Pegelnullpunkt> pegelnullpunkte;

	/**
	 * Sorts the caller's list in place, newest gültigVon first. The list must be mutable, and
	 * amZeitpunkt relies on this order.
	 */
	public Pegelnullpunkte(List<Pegelnullpunkt> pegelnullpunkte) {
		this.pegelnullpunkte = pegelnullpunkte;
		this.pegelnullpunkte.sort(Comparator.comparing(Pegelnullpunkt::gültigVon).reversed());
	}

	/**
	 * 
	 * @param zeitpunkt
	 * @return der letzte Pegelnullpunkt, der vor oder zum übergebenen Zeitpunkt gültig geworden ist
	 */
	public Optional<Pegelnullpunkt> amZeitpunkt(ZonedDateTime zeitpunkt) {
		// In descending order, the first entry not after zeitpunkt is the latest one in force. The
		// result is empty if zeitpunkt comes before every entry.
		return pegelnullpunkte.stream()
				.filter(pegelnullpunkt -> pegelnullpunkt.gültigVon().isBefore(zeitpunkt) || pegelnullpunkt.gültigVon().isEqual(zeitpunkt))
				.findFirst();
	}
	
	/**
	 * 
	 * @param start
	 * @param ende
	 * @return ein eindeutig gebundener Pegelnullpunkt, wenn genau einer im Zeitraum gültig geworden ist. 
	 */
	public Optional<Pegelnullpunkt> eindeutigImZeitbereich(ZonedDateTime start, ZonedDateTime ende) {
		// Counts entries that became valid in the half-open range [start, ende). Zero or several
		// matches both give an empty result.
		List<Pegelnullpunkt> kandidaten = pegelnullpunkte.stream()
				.filter(pegelnullpunkt -> 
					(pegelnullpunkt.gültigVon().isAfter(start) || pegelnullpunkt.gültigVon().isEqual(start)) &&
							ende.isAfter(pegelnullpunkt.gültigVon())
				)
				.collect(Collectors.toList());
		if (kandidaten.size() == 1)
			return Optional.of(kandidaten.get(0));
		return Optional.empty();
	}
}
