/*
 * Immutable gauge datum: validity start, height, unit, height system and an optional height in
 * DHHN2016 (HS170). darstellung formats the HS170 height when it is known, else the stored height
 * with its own unit and system.
 */
package luwa.marlin.wasserstand;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.time.ZonedDateTime;
import java.util.Locale;
import java.util.Optional;

public class Pegelnullpunkt {

	private final ZonedDateTime gültigVon;
	private final double überNN;
	private final String einheit;
	private final String höhensystem;
	/**
	 * Empty only when the four-argument constructor gets a unit and height system other than the
	 * HS170 pair.
	 */
	private final Optional<Double> mÜberNNInHS170;
	private static final String höhensystemHS170 = "DHHN2016 (HS170)";
	private static final String einheitHS170 = "NHN+m";
	/**
	 * Two decimals with German comma, e.g. 54.3 gives "54,30".
	 */
	private final DecimalFormat format = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.GERMAN));

	/**
	 * Takes the HS170 height explicitly, whatever unit and system the stored height uses.
	 */
	public Pegelnullpunkt(ZonedDateTime gültigVon, double überNN, String einheit, String höhensystem,
			double mÜberNNInHöhensystem170) {
		this.gültigVon = gültigVon;
		this.überNN = überNN;
		this.einheit = einheit;
		this.höhensystem = höhensystem;
		this.mÜberNNInHS170 = Optional.of(mÜberNNInHöhensystem170);
	}

	public Pegelnullpunkt(ZonedDateTime gültigVon, double überNN, String einheit, String höhensystem) {
		this.gültigVon = gültigVon;
		this.überNN = überNN;
		this.einheit = einheit;
		this.höhensystem = höhensystem;
		// Exact, case-sensitive comparison of both strings. For example unit "NHN+m" with system
		// "DHHN2016 (HS170)" reuses überNN as HS170 height, and any other combination leaves it
		// empty.
		if (höhensystem.equals(höhensystemHS170) && einheit.equals(einheitHS170)) {
			this.mÜberNNInHS170 = Optional.of(überNN);
		} else {
			this.mÜberNNInHS170 = Optional.empty();
		}
	}
	
	public ZonedDateTime gültigVon() {
		return gültigVon;
	}
	
	public double überNN() {
		return überNN;
	}
	
	public String einheit() {
		return einheit;
	}
	
	public String höhensystem() {
		return höhensystem;
	}

	public Optional<Double> mÜberNHNInHS170() {
		return mÜberNNInHS170;
	}
	

	/**
	 * The orElse argument is formatted on every call, even when the HS170 value is used.
	 */
	public String darstellung() {
		return mÜberNHNInHS170()
				.map(wert -> formatiere(wert, einheitHS170, höhensystemHS170))
				.orElse(formatiere(überNN(), einheit(), höhensystem()));
	}

	private String formatiere(double wert, String einheit, String höhensystem) {
		return format.format(wert) + " " + einheit + " " + höhensystem;
	}
	
	@Override
	public String toString() {
		return darstellung();
	}
	
}
