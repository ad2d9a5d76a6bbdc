/*
 * Supplies canned data for DatenRepository without any backing store. It returns a fixed station
 * record, one Ausfalljahre entry for 1945, and three series read line by line from classpath text
 * files; most other queries return empty collections, fresh empty model objects, Optional.empty()
 * or null. The tagesmittelwerte overloads and the short scheitelwerte overload delegate to full
 * overloads with the Abflussjahresreihe 1981–2010 interval. The file loaders themselves ignore
 * station, parameter, interval, factor and transform, and drop each value the given Ausfalljahre
 * contains. Each call builds new objects, and no state is kept between calls.
 */
package luwa.marlin.ship_library.repository.fake;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.Scanner;

import luwa.marlin.ship_library.model.Abflusskurve;
import luwa.marlin.ship_library.model.Abflussmessung;
import luwa.marlin.ship_library.model.Abflussnullpunkt;
import luwa.marlin.ship_library.model.AnzahlAbflussmessungen;
import luwa.marlin.ship_library.model.Aufluf6sungsZeitbereich;
import luwa.marlin.ship_library.model.Bemerkungstext;
import luwa.marlin.ship_library.model.BemerkungstextDGJMessstellenSpezifisch;
import luwa.marlin.ship_library.model.Benutzer;
import luwa.marlin.ship_library.model.Datenprufcfung;
import luwa.marlin.ship_library.model.DatenprufcfungTyp;
import luwa.marlin.ship_library.model.HandUndSystemWerte;
import luwa.marlin.ship_library.model.Kurvengufcltigkeit;
import luwa.marlin.ship_library.model.Messstelle;
import luwa.marlin.ship_library.model.Notizen;
import luwa.marlin.ship_library.model.Parameter;
import luwa.marlin.ship_library.model.Scheitelwerte;
import luwa.marlin.ship_library.model.Stundenmittelwerte;
import luwa.marlin.ship_library.model.Tageshuf6chstwerte;
import luwa.marlin.ship_library.model.Tagesmittelwerte;
import luwa.marlin.ship_library.model.Verkettung;
import luwa.marlin.ship_library.model.ZeitbereicheMitErgue4nztenWerten;
import luwa.marlin.ship_library.model.datenprufcfung.GeprufcfteZeitbereiche;
import luwa.marlin.ship_library.model.value.NHNTransformationOfTimestampedValues;
import luwa.marlin.ship_library.model.value.Scheitelwert;
import luwa.marlin.ship_library.model.value.Tageshuf6chstwert;
import luwa.marlin.ship_library.model.value.Tagesmittelwert;
import luwa.marlin.ship_library.model.value.TimestampedValue;
import luwa.marlin.ship_library.model.value.WQPaar;
import luwa.marlin.ship_library.model.year.Abflussjahr;
import luwa.marlin.ship_library.model.year.Abflussjahresreihe;
import luwa.marlin.ship_library.model.year.Ausfalljahre;
import luwa.marlin.ship_library.model.year.Jue4hrlichkeiten;
import luwa.marlin.ship_library.repository.DatenRepository;
import luwa.marlin.ship_library.repository.udcbersichtsRepository;
import luwa.marlin.wasserstand.Pegelnullpunkt;

import org.joda.time.DateTime;
import org.joda.time.Interval;

public class FakeDatenRepository implements DatenRepository {

	/**
	 * Ignores messstellenNummer: every call returns a new record with number 125 and the same
	 * fixed attributes.
	 */
	@Override public Messstelle messstelle(long messstellenNummer) {
		
		Messstelle messstelle = new Messstelle();
		messstelle.setNummer(125);
		messstelle.setFlussgebiet("Donau");
		messstelle.setBearbeitungsgebiet("Donau");
		messstelle.setStandort("Berg");
		messstelle.setGewässer("Donau");
		messstelle.setLageAmGewässer("rechts");
		messstelle.setEntfernungZurMündung(2613);
		messstelle.setEinzugsgebiet(4073.0);
		messstelle.setPegelnullpunkt(489.9);
		messstelle.setPegeltyp("W und Q-Pegel");
		messstelle.setBetreiber("RPT");
		messstelle.setLandkreis("Alb-Donau-Kreis");
		messstelle.setMessnetz("Landespegel");
		return messstelle;
	}

	/**
	 * Ignores its arguments and always returns a set holding only Abflussjahr 1945. Passed on to
	 * the loaders below, it makes them skip whatever ausfalljahre.contain reports for that year.
	 */
	@Override public Ausfalljahre ausfalljahre(long messstellenNummer, Parameter parameter, Interval untersuchterZeitraum) {
		Ausfalljahre ausfaujahre = new Ausfalljahre();
		
		ausfaujahre.add(new Abflussjahr(1945));
		
		return ausfaujahre;
	}

	@Override public List<TimestampedValue> lücken(long messstellenNummer, Parameter parameter) {
		return null;
	}

	// TODO: die Auswertung dieser Methode wurde noch nicht implementiert.
	@Override public List<Aufluf6sungsZeitbereich> auflösungen(long messstellenNummer) {
		return null;
	}

	// TODO: die Auswertung dieser Methode wurde noch nicht implementiert.
	@Override public Notizen notizen(long messstellenNummer, Interval untersuchterZeitraum) {
		return null;
	}

	@Override public List<TimestampedValue> weitereGanglinie(long messstellenNummer, Parameter parameter, String unveründerlichesAdapterSpezifischesGanglinienName,
			Interval untersuchterZeitraum, NHNTransformationOfTimestampedValues maybeNHNTransform) {
		return null;
	}

	@Override public String allgemeineBemerkungDGJ() {
		return "";
	}

	@Override public List<BemerkungstextDGJMessstellenSpezifisch> messstellenSpezifischeBemerkungenDGJ(long messstellenNummer) {
		return Collections.emptyList();
	}

	@Override public List<Bemerkungstext> bemerkungstexte(long messstellenNummer, Parameter parameter, Interval zeitraum) {
		return Collections.emptyList();
	}

	@Override public List<Datenprufcfung> datenprüfungen(long messstellenNummer, DatenprufcfungTyp ueberwacher, Interval zeitraum) {
		return Collections.emptyList();
	}

	@Override public AnzahlAbflussmessungen abflussmessungenStatistik(List<Long> messstellenNummern, int jahr) {
		return new AnzahlAbflussmessungen();
	}

	/**
	 * Creates a new FakeudcbersichtsRepository on every call, so no overview state is shared
	 * between callers.
	 */
	@Override public udcbersichtsRepository übersicht() {
		return new FakeudcbersichtsRepository();
	}

	@Override public Interval datenbestand(long messstellenNummer, Parameter parameter) {
		return null;
	}

	@Override public GeprufcfteZeitbereiche geprüfteZeitbereiche(long messstellenNummer, Parameter parameter, Interval untersuchterZeitraum) {
		// Wraps an empty list, so callers get a usable object instead of null.
		return new GeprufcfteZeitbereiche( Collections.emptyList() );
	}

	@Override public Stundenmittelwerte stundenmittelwerte(long messstellenNummer, Parameter parameter, Interval untersuchterZeitraum, Ausfalljahre ausfalljahre, double abflussfaktor, NHNTransformationOfTimestampedValues maybeNHNTransform) {
		return new Stundenmittelwerte();
	}

	@Override public Tagesmittelwerte tagesmittelwerte(long messstellenNummer, Parameter parameter, Interval untersuchterZeitraum, Ausfalljahre ausfalljahre, double abflussfaktor, NHNTransformationOfTimestampedValues maybeNHNTransform, Comparator<Tagesmittelwert> order) throws Exception {
		// Replaces the caller's interval with Abflussjahresreihe(1981, 2010).interval() and drops
		// maybeNHNTransform before delegating. abflussfaktor and order pass through unchanged.
		return tagesmittelwerte(messstellenNummer, parameter, new Abflussjahresreihe(1981, 2010).interval(), ausfalljahre, abflussfaktor, order);
	}

	@Override public Tagesmittelwerte tagesmittelwerte(long messstellenNummer, Parameter parameter, Interval untersuchterZeitraum, Ausfalljahre ausfalljahre, double abflussfaktor) throws Exception {
		// Uses Tagesmittelwert::compareTo as the Comparator, which compares each pair as
		// a.compareTo(b).
		return tagesmittelwerte(messstellenNummer, parameter, new Abflussjahresreihe(1981, 2010).interval(), ausfalljahre, abflussfaktor, Tagesmittelwert::compareTo);		
	}

	@Override public Tagesmittelwerte tagesmittelwerte(long messstellenNummer, Parameter parameter, Ausfalljahre ausfalljahre) {
		// The int 1 widens to the double abflussfaktor, and the natural compareTo order is used.
		return tagesmittelwerte(messstellenNummer, parameter, new Abflussjahresreihe(1981, 2010).interval(), ausfalljahre, 1, Tagesmittelwert::compareTo);
	}

	@Override public Tagesmittelwerte tagesmittelwerte(long messstellenNummer, Parameter parameter, Ausfalljahre ausfalljahre, Comparator<Tagesmittelwert> order) throws Exception {
		// Same as the overload above, but keeps the caller's order.
		return tagesmittelwerte(messstellenNummer, parameter, new Abflussjahresreihe(1981, 2010).interval(), ausfalljahre, 1, order);
	}

	/**
	 * The target of all tagesmittelwerte overloads and of anfangDerAufzeichnungen. Its result
	 * depends only on the resource file, ausfalljahre and order; station, parameter, interval and
	 * abflussfaktor have no effect.
	 */
	@Override public Tagesmittelwerte tagesmittelwerte(long messstellenNummer, Parameter parameter, Interval untersuchterZeitraum, Ausfalljahre ausfalljahre, double abflussfaktor, Comparator<Tagesmittelwert> order) {
		
		// The order comparator goes to the Tagesmittelwerte constructor before any value is added.
		Tagesmittelwerte values = new Tagesmittelwerte(order);
		// getResourceAsStream looks for day-mean-values.txt at the classpath root. If the file is
		// absent the stream is null and the Scanner constructor throws NullPointerException.
		// Try-with-resources closes the Scanner, and with it the stream, even when parsing fails.
		try (Scanner scan = new Scanner(getClass().getClassLoader().getResourceAsStream("day-mean-values.txt"))) {
			while (scan.hasNextLine()) {
				String line = scan.nextLine();
				// Each line must hold a date-time and a number separated by a tab, e.g.
				// "1981-11-01\t2.35" gives timestamp 1981-11-01T00:00 and stage 2.35. Extra fields
				// are ignored. A line without a tab throws ArrayIndexOutOfBoundsException at
				// fields[1]. An empty line yields fields [""], which DateTime.parse rejects with
				// IllegalArgumentException.
				String[] fields = line.split("\t");
				DateTime timestamp = DateTime.parse(fields[0]);
				double stage = Double.parseDouble(fields[1]);
				Tagesmittelwert value = new Tagesmittelwert(timestamp, stage);
				// Values the failure years contain are skipped rather than added, so they never
				// reach the result.
				if (!ausfalljahre.contain(value))
					values.add(value);
			}
		}
		
		return values;
	}

	@Override public List<TimestampedValue> stunden15MinutenMittelwerte(long messstellenNummer, Parameter parameter, Interval untersuchterZeitraum, double abflussfaktor, NHNTransformationOfTimestampedValues maybeNHNTransform) {
		return Collections.emptyList();
	}

	/**
	 * Same parsing, filtering and ignored arguments as tagesmittelwerte, but with
	 * Tageshuf6chstwert values and no comparator.
	 */
	@Override public Tageshuf6chstwerte tageshöchstwerte(long messstellenNummer, Parameter parameter, Interval untersuchterZeitraum, Ausfalljahre ausfalljahre, double abflussfaktor, NHNTransformationOfTimestampedValues maybeNHNTransform) {
		
		Tageshuf6chstwerte values = new Tageshuf6chstwerte();
		// Reads day-max-values.txt from the classpath root in the tab-separated format described
		// for tagesmittelwerte.
		try (Scanner scan = new Scanner(getClass().getClassLoader().getResourceAsStream("day-max-values.txt"))) {
			while (scan.hasNextLine()) {
				String line = scan.nextLine();
				String[] fields = line.split("\t");
				DateTime timestamp = DateTime.parse(fields[0]);
				double stage = Double.parseDouble(fields[1]);
				Tageshuf6chstwert value = new Tageshuf6chstwert(timestamp, stage);
				if (!ausfalljahre.contain(value))
					values.add(value);
			}
		}
		
		return values;
	}

	@Override public Scheitelwerte scheitelwerte(long messstellenNummer, Parameter parameter, Interval untersuchterZeitraum, Ausfalljahre ausfalljahre, double abflussfaktor, NHNTransformationOfTimestampedValues maybeNHNTransform) {
		
		Scheitelwerte values = new Scheitelwerte();
		// Reads peak-values.txt in the same tab-separated format and applies the same Ausfalljahre
		// filter.
		try (Scanner scan = new Scanner(getClass().getClassLoader().getResourceAsStream("peak-values.txt"))) {
			while (scan.hasNextLine()) {
				String line = scan.nextLine();
				String[] fields = line.split("\t");
				DateTime timestamp = DateTime.parse(fields[0]);
				double stage = Double.parseDouble(fields[1]);
				Scheitelwert value = new Scheitelwert(timestamp, stage);
				if (!ausfalljahre.contain(value))
					values.add(value);
			}
		}
		
		return values;
	}

	@Override public Scheitelwerte scheitelwerte(long messstellenNummer, Parameter parameter, Ausfalljahre ausfalljahre) {
		// Supplies the 1981–2010 interval, factor 1.0 and
		// NHNTransformationOfTimestampedValues.doNothing(), none of which the six-argument
		// overload reads.
		return scheitelwerte(messstellenNummer, parameter, new Abflussjahresreihe(1981, 2010).interval(), ausfalljahre, 1.0, NHNTransformationOfTimestampedValues.doNothing());
	}
	
	@Override public Scheitelwerte scheitelwertLücken(long messstellenNummer, Parameter parameter, Interval untersuchterZeitraum, Ausfalljahre ausfalljahre, double abflussfaktor, NHNTransformationOfTimestampedValues maybeNHNTransform) {
		// The redundancy and raw-value queries below return fresh empty objects or lists
		// regardless of their arguments.
		return new Scheitelwerte();
	}

	@Override public List<TimestampedValue> stunden15MinutenMittelwerte_redundanz(long messstellenNummer, Parameter parameter, Interval untersuchterZeitraum, NHNTransformationOfTimestampedValues maybeNHNTransform) {
		return Collections.emptyList();
	}

	@Override public Tagesmittelwerte tagesmittelwerte_redundanz(long messstellenNummer, Parameter parameter, Interval untersuchterZeitraum, Ausfalljahre ausfalljahre, NHNTransformationOfTimestampedValues maybeNHNTransform) {
		return new Tagesmittelwerte();
	}

	@Override public Tageshuf6chstwerte tageshöchstwerte_redundanz(long messstellenNummer, Parameter parameter, Interval untersuchterZeitraum, Ausfalljahre ausfalljahre, NHNTransformationOfTimestampedValues maybeNHNTransform) {
		return new Tageshuf6chstwerte();
	}

	@Override public List<TimestampedValue> werteUnbearbeitetHauptsystem(long messstellenNummer, Parameter parameter, Interval untersuchterZeitraum, double abflussfaktor, NHNTransformationOfTimestampedValues maybeNHNTransform) {
		return Collections.emptyList();
	}

	@Override public List<TimestampedValue> werteUnbearbeitetRedundanzsystem(long messstellenNummer, Parameter parameter, Interval untersuchterZeitraum, double abflussfaktor, NHNTransformationOfTimestampedValues maybeNHNTransform) {
		return Collections.emptyList();
	}

	@Override public List<TimestampedValue> werteFehlendeAbflüsse(long messstellenNummer, Interval untersuchterZeitraum) {
		return Collections.emptyList();
	}

	@Override public HandUndSystemWerte handUndSystemWerte(long messstellenNummer, Parameter parameter, Interval untersuchterZeitraum) {
		return new HandUndSystemWerte();
	}

	@Override public HandUndSystemWerte handUndSystemWerte_redundanz(long messstellenNummer, Parameter parameter, Interval untersuchterZeitraum) {
		return new HandUndSystemWerte();
	}

	@Override public List<Pegelnullpunkt> pegelnullpunkte(long messstellenNummer) {
		return Collections.emptyList();
	}

	@Override public List<Abflussnullpunkt> abflussnullpunkte(long messstellenNummer) {
		return Collections.emptyList();
	}

	@Override public ZeitbereicheMitErgue4nztenWerten bearbeiteteZeitbereiche(long messstellenNummer, Parameter parameter, Interval untersuchterZeitraum) {
		return new ZeitbereicheMitErgue4nztenWerten( Collections.emptyList() );
	}

	@Override public List<Verkettung> verkettungen(long messstellenNummer) {
		// Returns a new mutable ArrayList, unlike the Collections.emptyList() results elsewhere,
		// so callers may add to this list.
		return new ArrayList<>();
	}

	@Override public Abflusskurve abflusskurve(long abflusskurvenId) {
		return null;
	}

	@Override public List<Kurvengufcltigkeit> kurvengültigkeitenFürMessstelle(long messstellenNummer) {
		// Also a new mutable ArrayList, so callers may add to it.
		return new ArrayList<>();
	}

	@Override public Optional<Kurvengufcltigkeit> letzteGültigkeitVon(long abflusskurvenId) {
		return Optional.empty();
	}

	@Override public DateTime anfangDerAufzeichnungen(long messstellenNummer, Parameter parameter) {
		// Spans epoch millisecond 0 to Long.MAX_VALUE. Both ausfalljahre and the six-argument
		// tagesmittelwerte receive it but ignore it.
		Interval interval = new Interval(0, Long.MAX_VALUE);
		// Takes element 0 of values() after ordering with TimestampedValue::compareTo, so the
		// result is the first value in that order. If the file is empty or every line is filtered
		// out, get(0) on the empty result fails.
		return tagesmittelwerte(
				messstellenNummer, 
				parameter, interval, 
				ausfalljahre(messstellenNummer, parameter, interval),
				1, 
				TimestampedValue::compareTo).
					values().get(0).timestamp();
	}

	@Override public Benutzer benutzer(long userId) {
		// Keeps the given userId and pairs it with a fixed name.
		return new Benutzer(userId, "RP Freiburg");
	}

	@Override public boolean abflussspendeRechnen(long messstellenNummer) {
		// Always true, whatever station is asked.
		return true;
	}

	@Override public List<Abflussmessung> abflussmessungen(long messstellenNummer) {
		return Collections.emptyList();
	}

	@Override public Jue4hrlichkeiten jährlichkeiten(long messstellenNummer) {
		return null;
	}

	@Override public Optional<Long> aktuelleAbflusskurveId(long messstellenNummer) {
		return Optional.empty();
	}

	@Override public WQPaar HW_HQ(long messstellenNummer, Interval untersuchterZeitraum) {
		// Both components of the pair are null, so callers reading either side get null.
		return new WQPaar(null, null);
	}


	
}
