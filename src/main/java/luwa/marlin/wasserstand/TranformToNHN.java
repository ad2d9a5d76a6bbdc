/*
 * Converts time-keyed series from centimetres at the gauge to metres above NHN in HS170, using the
 * datum valid at each timestamp. transfromFor returns the input unchanged unless the reference
 * height is MeterÜberNHNnachHS170. The static helpers provide ready functions for Double values
 * and for discharge measurements.
 */
package luwa.marlin.wasserstand;

import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

import luwa.marlin.wasserstand.abflussmessung.Abflussmessung;

public interface TranformToNHN<VALUE> {

	VALUE apply(ZonedDateTime zeitpunkt, VALUE wert, Pegelnullpunkte pegelnullpunkte);
	
	static <VALUE> Function<Map<ZonedDateTime, VALUE>, Map<ZonedDateTime, VALUE>> transfromFor(
			WasserstandBezugshuf6he bezugshöhe,
			TranformToNHN<VALUE> transformValue,
			List<Pegelnullpunkt> pegelnullpunkte) {
		// A new Pegelnullpunkte is built on each call, and its constructor sorts the given list in
		// place, newest first.
		return werte -> {
			if (bezugshöhe == WasserstandBezugshuf6he.MeterÜberNHNnachHS170) {
				return transformMapToNHN(werte, new Pegelnullpunkte(pegelnullpunkte), transformValue);
			} else
				return werte;
		};
	}
	
	static <VALUE> Map<ZonedDateTime, VALUE> transformMapToNHN(
			Map<ZonedDateTime, VALUE> werteInCMwrtPegellatte, 
			Pegelnullpunkte pegelnullpunkte,
			TranformToNHN<VALUE> transformValue
			) {
		// Result is a fresh HashMap, so any ordering of the input map is not kept.
		final var nhnWerteInMeter = new HashMap<ZonedDateTime, VALUE>();
		werteInCMwrtPegellatte.keySet().forEach(zeitpunkt -> {
			VALUE nhnWertInMeter = transformValue.apply(zeitpunkt, werteInCMwrtPegellatte.get(zeitpunkt), pegelnullpunkte);
			nhnWerteInMeter.put(zeitpunkt, nhnWertInMeter);
		});
		return nhnWerteInMeter;
	}

	static Abflussmessung transformAbflussmessungToNHN(ZonedDateTime zeitpunkt, Abflussmessung abflussmessung,
			Pegelnullpunkte pegelnullpunkte) {
		// The datum is looked up by the measurement's own zeit(), not the zeitpunkt argument. Only
		// W is converted; Q and the min and max water levels are copied unchanged.
		return new Abflussmessung(abflussmessung.id(), abflussmessung.zeit(), 
				transformDoubleValueToNHN(abflussmessung.zeit(), abflussmessung.W(), pegelnullpunkte), 
				abflussmessung.Q(), 
				abflussmessung.minimalerWasserstand(), 
				abflussmessung.maximalerWasserstand(), 
				abflussmessung.qualität(), 
				abflussmessung.prüfstatus(), 
				abflussmessung.messungsStartzeitpunkt(), 
				abflussmessung.messungsEndzeitpunkt());
	}

	static Double transformDoubleValueToNHN(ZonedDateTime zeitpunkt, Double wertInCMwrtPegellatte,
			Pegelnullpunkte pegelnullpunkte) {
		// Empty when no datum became valid at or before zeitpunkt, or when that datum has no HS170
		// height.
		final var mÜberNHNinHS170FallsBekannt = pegelnullpunkte.amZeitpunkt(zeitpunkt).flatMap(Pegelnullpunkt::mÜberNHNInHS170);
		// Example: 250 cm with datum 54.30 m gives 2.5 + 54.30 = 56.80 m. A null input value
		// yields NaN.
		final var nhnWertInMeter = mÜberNHNinHS170FallsBekannt.map(mÜberNHNInMeter -> ( wertInCMwrtPegellatte == null) ? Double.NaN : wertInCMwrtPegellatte * 0.01 + mÜberNHNInMeter);
		return nhnWertInMeter.orElse(Double.NaN);
	}
	
	static Function<Map<ZonedDateTime, Double>, Map<ZonedDateTime, Double>> doubleMapTransformFor(
			WasserstandBezugshuf6he bezugshöhe,
			List<Pegelnullpunkt> pegelnullpunkte) {
		return transfromFor(bezugshöhe, TranformToNHN::transformDoubleValueToNHN, pegelnullpunkte); 
	}
	
	static Function<Map<ZonedDateTime, Abflussmessung>, Map<ZonedDateTime, Abflussmessung>> abflussmessungenTransformFor(
			WasserstandBezugshuf6he bezugshöhe,
			List<Pegelnullpunkt> pegelnullpunkte) {
		return transfromFor(bezugshöhe, TranformToNHN::transformAbflussmessungToNHN, pegelnullpunkte);
	}
	
}
