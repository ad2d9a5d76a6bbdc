/*
 * Writes a delimited text export of hand and system values of one parameter for several stations
 * over a time interval. writeTo first loads the stations and prints one metadata line per station
 * plus a column header. It then fetches a primary and a redundant value set per station, merges
 * all their timestamps into one sorted set and prints one row per timestamp. Each row holds the
 * time followed by four cells per station, in the same station order as the header, with the
 * configured separator between cells.
 */
package luwa.marlin.ship_library.view.text;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import luwa.marlin.ship_library.model.HandUndSystemWerte;
import luwa.marlin.ship_library.model.Messstelle;
import luwa.marlin.ship_library.model.Parameter;
import luwa.marlin.ship_library.model.value.TimestampedValue;
import luwa.marlin.ship_library.repository.DatenRepository;
import luwa.marlin.ship_library.util.Format;
import luwa.marlin.ship_library.view.text.helpers.Listenprodukt;
import luwa.marlin.ship_library.view.text.helpers.Trennzeichen;
import luwa.marlin.web.OutputView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class HandUndSystemwerte implements OutputView {
	private final DatenRepository source;
	/**
	 * Iterated three times in writeTo (loading stations, fetching values, printing rows), so it
	 * must yield the same numbers in the same order on each pass; the constructor takes a List,
	 * which does.
	 */
	private final Iterable<Long> messstellenNummern;
	private final Interval zeitraum;
	private final Parameter parameter;
	private final Listenprodukt listenprodukt;
	private final Trennzeichen trennzeichen;
	private final long benutzerId;

	public HandUndSystemwerte(DatenRepository source, List<Long> messstellenNummer, Interval zeitraum, Parameter parameter, long benutzerId, Trennzeichen trennzeichen) {
		this.source = source;
		this.messstellenNummern = messstellenNummer;
		this.zeitraum = zeitraum;
		this.parameter = parameter;
		this.benutzerId = benutzerId;
		this.listenprodukt = Listenprodukt.handUndSystemwerte;
		this.trennzeichen = trennzeichen;
	}

	@Override
	public String name() {
		return "Exportliste";
	}

	@Override
	public String contentType() {
		return "text/plain";
	}

	@Override
	public String charset() {
		return "UTF-8";
	}

	@Override
	public void writeTo(OutputStream out) throws Exception {
		// Autoflush is off and output goes through a buffer, so the final flush is what pushes
		// everything to out; the PrintStream is never closed, which leaves out open for the
		// caller.
		PrintStream printStream = new PrintStream(new BufferedOutputStream(out), false, charset());
		writeTo(printStream);
		printStream.flush();
	}

	/**
	 * Printed in place of a hand or system value when a pair exists for the timestamp but that
	 * side of it is null.
	 */
	private static final String darstellungLücke = "-999";

	/**
	 * Writes exactly two separators on both paths, so every station block keeps its column count.
	 * With no pair at the timestamp the output is just two separators, two empty cells. With a
	 * pair it is separator, hand value, separator, system value, e.g. ';12.5;-999' when the system
	 * value is null.
	 */
	private void printHandAndSystemValues(PrintStream out, Parameter parameter, HandUndSystemWerte values, DateTime timestamp) {
		trennzeichen(out);
		if (!values.hasValuesFor(timestamp)) {
			trennzeichen(out);
			return;
		}

		HandUndSystemWerte.ValuePair valuePair = values.valuesFor(timestamp);
		printValue(out, timestamp, valuePair.handValue());
		trennzeichen(out);
		printValue(out, timestamp, valuePair.systemValue());
	}

	private void printValue(PrintStream out, DateTime timestamp, Double value) {
		if (value == null) {
			out.print(darstellungLücke);
		} else {
			// Formats with the field parameter; printHandAndSystemValues receives the same object
			// from writeTo, so both agree.
			out.print(parameter.formatValue(new TimestampedValue(timestamp, value)));
		}
	}

	private void writeTo(PrintStream out) throws Exception {
		Iterable<Messstelle> messstellen = ladeMessstellen(messstellenNummern);
		schreibeÜberschriften(out, messstellen, parameter, listenprodukt);

		// Nicht überall gleiche Datenmengen, Zeiten ermitteln:
		Set<DateTime> timestamps = new TreeSet<>();
		Map<Long, HandUndSystemWerte> valuesByStation = new HashMap<>();
		Map<Long, HandUndSystemWerte> redundantValuesByStation = new HashMap<>();

		// Stations need not share timestamps, so the TreeSet collects the union of all primary and
		// redundant timestamps, sorted ascending with duplicates removed. A station lacking a
		// given timestamp gets empty cells in that row.
		for(long messstellenNummer : messstellenNummern) {
			HandUndSystemWerte values = valuesFor(messstellenNummer);
			timestamps.addAll(values.values().keySet());
			valuesByStation.put(messstellenNummer, values);

			HandUndSystemWerte redundantValues = redundantValuesFor(messstellenNummer);
			timestamps.addAll(redundantValues.values().keySet());
			redundantValuesByStation.put(messstellenNummer, redundantValues);
		}

		// Rows are printed at a fixed offset of one hour from UTC, matching the 'Zeitbezug MEZ'
		// header; a fixed offset applies no daylight saving shift.
		DateTimeZone zone = DateTimeZone.forOffsetHours(1);
		for (DateTime timestamp : timestamps) {
			out.print(format(timestamp.withZone(zone)));
			for (long messstellenNummer : messstellenNummern) {
				// The primary pair and then the redundant pair give the four cells Handwert,
				// Systemwert, Handwert Redundanz and Systemwert Redundanz, in header order.
				printHandAndSystemValues(out, parameter, valuesByStation.get(messstellenNummer), timestamp);
				printHandAndSystemValues(out, parameter, redundantValuesByStation.get(messstellenNummer), timestamp);
			}
			out.println();
		}
	}

	private HandUndSystemWerte valuesFor(long messstellenNummer) throws Exception {
		return source.handUndSystemWerte(messstellenNummer, parameter, zeitraum);
	}

	private HandUndSystemWerte redundantValuesFor(long messstellenNummer) throws Exception {
		return source.handUndSystemWerte_redundanz(messstellenNummer, parameter, zeitraum);
	}

	private Iterable<Messstelle> ladeMessstellen(Iterable<Long> messstellenNummern) throws Exception {
		List<Messstelle> messstellen = new ArrayList<>();
		for (long messstellenNummer : messstellenNummern) {
			messstellen.add(source.messstelle(messstellenNummer));
		}
		return messstellen;
	}

	private String resolution(Listenprodukt product) {
		return product.description();
	}

	/**
	 * Prints one metadata line per station (name, parameter with unit, product description, time
	 * reference and the current day as export date). It then prints the single column header row:
	 * 'Zeit' followed by four headings per station.
	 */
	private void schreibeÜberschriften(PrintStream out, Iterable<Messstelle> messstellen, Parameter parameter, Listenprodukt listenprodukt) {
		for (Messstelle messstelle : messstellen) {
			out.print(messstelle.bezeichnung());
			trennzeichen(out);
			out.print(parameter.nameSingular() + " in " + parameter.unit());
			trennzeichen(out);
			out.print(resolution(listenprodukt));
			trennzeichen(out);
			out.print("Zeitbezug MEZ");
			trennzeichen(out);
			out.print("Stand: ");
			out.print(Format.formatDay(new DateTime()));
			out.println();
		}
		out.print("Zeit");
		for (Messstelle messstelle : messstellen) {
			trennzeichen(out);
			out.print("Handwert");
			trennzeichen(out);
			out.print("Systemwert");
			trennzeichen(out);
			out.print("Handwert Redundanz");
			trennzeichen(out);
			out.print("Systemwert Redundanz");
		}
		out.println();
	}

	private void trennzeichen(PrintStream out) {
		out.print(trennzeichen.zeichen());
	}

	private static final DateTimeFormatter dayFormat = DateTimeFormat.forPattern("dd.MM.yyyy");
	private static final DateTimeFormatter timeFormat = DateTimeFormat.forPattern("HH:mm");

	/**
	 * Yields the pattern 'dd.MM.yyyy HH:mm' with a 24-hour clock, in the zone the DateTime already
	 * carries, so callers convert the zone first.
	 */
	public static String format(DateTime timestamp) {
		return dayFormat.print(timestamp) + " " + timeFormat.print(timestamp);
	}
}
