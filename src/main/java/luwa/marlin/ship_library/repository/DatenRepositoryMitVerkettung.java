/*
 * Wraps another DatenRepository and, for discharge (parameter q) at stations for which source
 * reports chains (Verkettung), builds series, failure years, edited ranges and record start from
 * the member stations named in each chain's formula. Most other calls pass straight to source, and
 * a few answer with fixed empty results. A value request runs from a public entry method into
 * concatenatedValues, which either reads the station directly or clips its chains to the requested
 * interval with verkettungenIn. calculateValues then reads each member through valuesFor and
 * combines them with the parsed Formel, and a convert helper scales the result by the caller's
 * factor. Member reads made by these overrides go to source, never back to this decorator, so a
 * chain's members are not expanded as chains themselves.
 */
package luwa.marlin.ship_library.repository;

import static luwa.marlin.ship_library.model.Parameter.q;
import static luwa.marlin.ship_library.model.value.NHNTransformationOfTimestampedValues.doNothing;
import static luwa.marlin.ship_library.view.text.helpers.Listenprodukt.fehlendeAbflüsse;
import static luwa.marlin.ship_library.view.text.helpers.Listenprodukt.fehlendeScheitelwerte;
import static luwa.marlin.ship_library.view.text.helpers.Listenprodukt.monatsmaxima;
import static luwa.marlin.ship_library.view.text.helpers.Listenprodukt.monatsmittel;
import static luwa.marlin.ship_library.view.text.helpers.Listenprodukt.scheitelwerte;
import static luwa.marlin.ship_library.view.text.helpers.Listenprodukt.stunden15MinutenMittel;
import static luwa.marlin.ship_library.view.text.helpers.Listenprodukt.stunden15MinutenMittelRedundanz;
import static luwa.marlin.ship_library.view.text.helpers.Listenprodukt.stundenmittel;
import static luwa.marlin.ship_library.view.text.helpers.Listenprodukt.tagesmaxima;
import static luwa.marlin.ship_library.view.text.helpers.Listenprodukt.tagesmaximaRedundanz;
import static luwa.marlin.ship_library.view.text.helpers.Listenprodukt.tagesmittel;
import static luwa.marlin.ship_library.view.text.helpers.Listenprodukt.tagesmittelRedundanz;
import static luwa.marlin.ship_library.view.text.helpers.Listenprodukt.unbearbeitetHauptsystem;
import static luwa.marlin.ship_library.view.text.helpers.Listenprodukt.unbearbeitetRedundanzsystem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import luwa.marlin.ship_library.model.Abflusskurve;
import luwa.marlin.ship_library.model.Abflussmessung;
import luwa.marlin.ship_library.model.Abflussnullpunkt;
import luwa.marlin.ship_library.model.AnzahlAbflussmessungen;
import luwa.marlin.ship_library.model.Aufluf6sungsZeitbereich;
import luwa.marlin.ship_library.model.BearbeiteterZeitbereich;
import luwa.marlin.ship_library.model.Bemerkungstext;
import luwa.marlin.ship_library.model.BemerkungstextDGJMessstellenSpezifisch;
import luwa.marlin.ship_library.model.Benutzer;
import luwa.marlin.ship_library.model.Datenprufcfung;
import luwa.marlin.ship_library.model.DatenprufcfungTyp;
import luwa.marlin.ship_library.model.Formel;
import luwa.marlin.ship_library.model.HandUndSystemWerte;
import luwa.marlin.ship_library.model.Kurvengufcltigkeit;
import luwa.marlin.ship_library.model.Messstelle;
import luwa.marlin.ship_library.model.Monatshuf6chstwerte;
import luwa.marlin.ship_library.model.Monatsmittelwerte;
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
import luwa.marlin.ship_library.model.value.Stundenmittelwert;
import luwa.marlin.ship_library.model.value.Tageshuf6chstwert;
import luwa.marlin.ship_library.model.value.Tagesmittelwert;
import luwa.marlin.ship_library.model.value.TimestampedValue;
import luwa.marlin.ship_library.model.value.WQPaar;
import luwa.marlin.ship_library.model.year.Ausfalljahre;
import luwa.marlin.ship_library.model.year.Jue4hrlichkeiten;
import luwa.marlin.ship_library.view.text.helpers.Listenprodukt;
import luwa.marlin.wasserstand.Pegelnullpunkt;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Interval;

/**
 * DatenRepository-Decorator, der Verkettungen berücksichtigt. Für verkettete Messstellen werden die Werte
 * aus den beteiligten Messstellen von 'source' zusammengesetzt.
 */
public class DatenRepositoryMitVerkettung implements DatenRepository {

	/**
	 * The wrapped repository and the only state held here; delegated calls, member-station reads
	 * and the lists of chains all come from it.
	 */
	private final DatenRepository source;

	/**
	 * The reference is kept as given without any check, so a null source fails with a
	 * NullPointerException on the first method that uses it.
	 */
	public DatenRepositoryMitVerkettung(DatenRepository source) {
		this.source = source;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Messstelle messstelle(long messstellenNummer) throws Exception {
		// Station metadata is not chained; this and the other plain delegations return source's
		// answer unchanged for chained stations too.
		return source.messstelle(messstellenNummer);
	}

	/**
	 * Für verkettete Abflüsse werden die Ausfalljahre aller beteiligten Messstellen in den jeweiligen
	 * Zeiträumen der Verkettung zusammengefasst.
	 */
	@Override
	public Ausfalljahre ausfalljahre(long messstellenNummer, Parameter parameter, Interval zeitbereich) throws Exception {
		// Only discharge is chained; other parameters, and q at a station without chains, fall
		// through to source. A station with chains that all lie outside zeitbereich gets an empty
		// Ausfalljahre rather than source's answer, because the chain check comes before clipping.
		if (parameter == q) {
			List<Verkettung> verkettungen = source.verkettungen(messstellenNummer);
			if (!verkettungen.isEmpty()) {
				Ausfalljahre jahre = new Ausfalljahre();
				// Each chain is first clipped to zeitbereich, so members contribute failure years
				// only for the stretch they cover inside the request; e.g. a chain running from
				// day 5 with open end, asked for days 10 to 20, queries its members for days 10 to
				// 20 only.
				for (Verkettung verkettung : verkettungenIn(verkettungen, zeitbereich)) {
					jahre.add(
							ausfalljahre(source, verkettung, verkettung.interval()));
				}
				return jahre;
			}
		}
		return source.ausfalljahre(messstellenNummer, parameter, zeitbereich);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<TimestampedValue> lücken(long messstellenNummer, Parameter parameter) throws Exception {
		return source.lücken(messstellenNummer, parameter);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<Aufluf6sungsZeitbereich> auflösungen(long messstellenNummer) throws Exception {
		return source.auflösungen(messstellenNummer);
	}

	/**
	 * Notizen werden nicht geliefert.
	 */
	@Override
	public Notizen notizen(long messstellenNummer, Interval interval) {
		// Answers with a new, empty Notizen without asking source, so no notes come through this
		// decorator, chained or not.
		return new Notizen();
	}

	@Override
	public List<TimestampedValue> weitereGanglinie(long messstellenNummer, Parameter parameter,
												   String ganglinienName, Interval interval,
												   NHNTransformationOfTimestampedValues transformation) throws Exception {
		return source.weitereGanglinie(messstellenNummer, parameter, ganglinienName, interval, transformation);
	}

	@Override
	public String allgemeineBemerkungDGJ() {
		return source.allgemeineBemerkungDGJ();
	}

	@Override
	public List<BemerkungstextDGJMessstellenSpezifisch> messstellenSpezifischeBemerkungenDGJ(long messstellenNummer) {
		return source.messstellenSpezifischeBemerkungenDGJ(messstellenNummer);
	}

	@Override
	public List<Bemerkungstext> bemerkungstexte(long messstellenNummer, Parameter parameter, Interval zeitraum) {
		return source.bemerkungstexte(messstellenNummer, parameter, zeitraum);
	}

	@Override
	public List<Datenprufcfung> datenprüfungen(long messstellenNummer, DatenprufcfungTyp typ, Interval zeitraum) {
		return source.datenprüfungen(messstellenNummer, typ, zeitraum);
	}

	@Override
	public AnzahlAbflussmessungen abflussmessungenStatistik(List<Long> messstellenNummern, int jahr) {
		return source.abflussmessungenStatistik(messstellenNummern, jahr);
	}

	@Override
	public udcbersichtsRepository übersicht() {
		return source.übersicht();
	}

	@Override
	public Interval datenbestand(long messstellenNummer, Parameter parameter) throws Exception {
		return source.datenbestand(messstellenNummer, parameter);
	}

	/**
	 * Alle beteiligten Stationen erben alle Ausfälle in den betroffenen Zeiträumen.
	 */
	public Ausfalljahre ausfalljahre(DatenRepository datenRepository, Verkettung verkettung, Interval zeitbereich) throws Exception {

		// Each member station named in the formula is read from the given repository with
		// parameter q over the same zeitbereich, and their failure years are all accumulated into
		// one Ausfalljahre, so a failure at any member counts for the whole chain.
		Formel formel = Formel.parse(verkettung.formeltext());
		Ausfalljahre jahre = new Ausfalljahre();
		for (long messstellenNummer : formel.messstellenNummern()) {
			jahre.add(datenRepository.ausfalljahre(messstellenNummer, q, zeitbereich));
		}
		return jahre;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Tagesmittelwerte tagesmittelwerte(long messstellenNummer, Parameter parameter, Interval interval, Ausfalljahre ausfalljahre, double factor, NHNTransformationOfTimestampedValues maybeNHNTransform, Comparator<Tagesmittelwert> comparator) throws Exception {
		// The caller's factor is applied only here, after concatenation, on top of whatever each
		// chain's own faktor already did inside calculateValues; unchained stations are read with
		// factor 1 so the scaling happens once.
		return convertToDayMeanValues(
				concatenatedValues(messstellenNummer, parameter, true, Listenprodukt.tagesmittel, interval, ausfalljahre, maybeNHNTransform), factor, comparator);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Tagesmittelwerte tagesmittelwerte(long messstellenNummer, Parameter parameter, Interval interval, Ausfalljahre ausfalljahre, double factor) throws Exception {
		// The doNothing() transformation is passed where other overloads take a caller-supplied
		// one.
		return convertToDayMeanValues(
				concatenatedValues(messstellenNummer, parameter, true, Listenprodukt.tagesmittel, interval, ausfalljahre, doNothing()), factor);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Tagesmittelwerte tagesmittelwerte(long messstellenNummer, Parameter parameter, Ausfalljahre ausfalljahre) throws Exception {
		// Without an interval the chains are not clipped: every chain is computed over its own
		// interval, and results are appended in the order source lists the chains. For an
		// unchained station this path reaches the interval-less valuesFor, which only serves
		// tagesmittel and scheitelwerte.
		return convertToDayMeanValues(
				concatenatedValues(messstellenNummer, parameter, true, Listenprodukt.tagesmittel, ausfalljahre, doNothing()),
				1.0);
	}

	@Override
	public Tagesmittelwerte tagesmittelwerte(long messstellenNummer, Parameter parameter, Interval interval,
											 Ausfalljahre ausfalljahre, double factor,
											 Comparator<Tagesmittelwert> comparator) throws Exception {
		return convertToDayMeanValues(
				concatenatedValues(messstellenNummer, parameter, true, Listenprodukt.tagesmittel, interval, ausfalljahre, doNothing()), factor, comparator);
	}

	@Override
	public Tagesmittelwerte tagesmittelwerte(long messstellenNummer, Parameter parameter, Ausfalljahre ausfalljahre,
											 Comparator<Tagesmittelwert> comparator) throws Exception {
		return convertToDayMeanValues(
				concatenatedValues(messstellenNummer, parameter, true, Listenprodukt.tagesmittel, ausfalljahre, doNothing()), 1, comparator);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<TimestampedValue> stunden15MinutenMittelwerte(long messstellenNummer, Parameter parameter,
															  Interval interval, double factor,
															  NHNTransformationOfTimestampedValues transformation) throws Exception {
		// An empty Ausfalljahre is supplied because this call takes none; the 15-minute branch of
		// valuesFor never forwards it to source anyway.
		return convertToValues(concatenatedValues(messstellenNummer, parameter, true,
				Listenprodukt.stunden15MinutenMittel, interval, new Ausfalljahre(), transformation), factor);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Stundenmittelwerte stundenmittelwerte(long messstellenNummer, Parameter parameter, Interval interval, Ausfalljahre ausfalljahre, double factor, NHNTransformationOfTimestampedValues nhnTransformation) throws Exception {
		return convertToHourMeanValues(concatenatedValues(messstellenNummer, parameter, true,
				Listenprodukt.stundenmittel, interval, ausfalljahre, nhnTransformation), factor);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Tageshuf6chstwerte tageshöchstwerte(long messstellenNummer, Parameter parameter,
											   Interval interval, Ausfalljahre ausfalljahre, double factor,
											   NHNTransformationOfTimestampedValues nhnTransformation) throws Exception {
		return convertToDayMaxValues(
				concatenatedValues(messstellenNummer, parameter, true, Listenprodukt.tagesmaxima, interval, ausfalljahre, nhnTransformation), factor);
	}

	@Override
	public Scheitelwerte scheitelwerte(long messstellenNummer, Parameter parameter,
									   Interval interval, Ausfalljahre ausfalljahre, double factor,
									   NHNTransformationOfTimestampedValues nhnTransformation) throws Exception {
		// For a chain with several stations, peak values come from the one station named by
		// messstellenNummerFürScheitelwerte rather than from the formula; see calculateValues.
		return convertToPeakValues(concatenatedValues(messstellenNummer, parameter, true,
				Listenprodukt.scheitelwerte, interval, ausfalljahre, nhnTransformation), factor);
	}

	@Override
	public Scheitelwerte scheitelwerte(long messstellenNummer, Parameter parameter,
									   Ausfalljahre ausfalljahre) throws Exception {
		return convertToPeakValues(concatenatedValues(messstellenNummer, parameter, true,
				Listenprodukt.scheitelwerte, ausfalljahre, doNothing()), 1);
	}

	@Override
	public Scheitelwerte scheitelwertLücken(long messstellenNummer, Parameter parameter, Interval interval,
											Ausfalljahre ausfalljahre, double factor,
											NHNTransformationOfTimestampedValues transformation) throws Exception {
		// Missing peaks follow the same route as peaks: a multi-station chain reads them from its
		// designated peak station.
		return convertToPeakValues(concatenatedValues(messstellenNummer, parameter, true,
				Listenprodukt.fehlendeScheitelwerte, interval, ausfalljahre, transformation), factor);
	}

	@Override
	public List<TimestampedValue> stunden15MinutenMittelwerte_redundanz(long messstellenNummer, Parameter parameter, Interval interval, NHNTransformationOfTimestampedValues transformation) {
		return null;
	}

	@Override
	public Tagesmittelwerte tagesmittelwerte_redundanz(long messstellenNummer, Parameter parameter, Interval interval, Ausfalljahre ausfalljahre, NHNTransformationOfTimestampedValues transformation) {
		return null;
	}

	@Override
	public Tageshuf6chstwerte tageshöchstwerte_redundanz(long messstellenNummer, Parameter parameter, Interval interval, Ausfalljahre ausfalljahre, NHNTransformationOfTimestampedValues transformation) {
		return null;
	}

	@Override
	public List<TimestampedValue> werteUnbearbeitetHauptsystem(long messstellenNummer, Parameter parameter,
															   Interval interval, double factor,
															   NHNTransformationOfTimestampedValues transformation) throws Exception {
		// Raw main-system values of a multi-station chain are combined through the formula like
		// the means, since unbearbeitetHauptsystem is among the products calculateValues lets
		// through.
		return convertToValues(concatenatedValues(messstellenNummer, parameter, true,
				Listenprodukt.unbearbeitetHauptsystem, interval, new Ausfalljahre(), transformation), factor);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<TimestampedValue> werteUnbearbeitetRedundanzsystem(long messstellenNummer, Parameter parameter, Interval interval, double factor, NHNTransformationOfTimestampedValues transformation) throws Exception {
		return convertToValues(concatenatedValues(messstellenNummer, parameter, true,
				Listenprodukt.unbearbeitetRedundanzsystem, interval, new Ausfalljahre(), transformation), factor);
	}

	@Override
	public List<TimestampedValue> werteFehlendeAbflüsse(long messstellenNummer, Interval interval) {
		// Missing-discharge values are not chained: the station number goes to source as is, even
		// if it has chains.
		return source.werteFehlendeAbflüsse(messstellenNummer, interval);
	}

	@Override
	public HandUndSystemWerte handUndSystemWerte(long messstellenNummer, Parameter parameter, Interval interval) {
		// A fresh HandUndSystemWerte is returned without consulting source.
		return new HandUndSystemWerte();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public HandUndSystemWerte handUndSystemWerte_redundanz(long messstellenNummer, Parameter parameter, Interval interval) {
		return new HandUndSystemWerte();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public GeprufcfteZeitbereiche geprüfteZeitbereiche(long messstellenNummer, Parameter parameter, Interval interval) {
		return null;
	}

	/**
	 * Bei Verkettungen werden die Pegelnullpunkte aller beteiligten Messstellen geliefert.
	 */
	@Override
	public List<Pegelnullpunkt> pegelnullpunkte(long messstellenNummer) throws Exception {
		// Unlike the value methods, this is not limited to q and uses all chains unclipped. The
		// gauge zero points of every member of every chain are appended in chain and formula
		// order, so a station appearing in several chains contributes its points several times.
		List<Verkettung> verkettungen = source.verkettungen(messstellenNummer);
		if (!verkettungen.isEmpty()) {
			List<Pegelnullpunkt> result = new ArrayList<>();
			for (luwa.marlin.ship_library.model.Verkettung c : verkettungen) {
				Formel formel = Formel.parse(c.formeltext());
				for (long station : formel.messstellenNummern()) {
					result.addAll(source.pegelnullpunkte(station));
				}
			}
			return result;
		}
		return source.pegelnullpunkte(messstellenNummer);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<Abflussnullpunkt> abflussnullpunkte(long messstellenNummer) throws Exception {
		return source.abflussnullpunkte(messstellenNummer);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public ZeitbereicheMitErgue4nztenWerten bearbeiteteZeitbereiche(long messstellenNummer, Parameter parameter, Interval interval) throws Exception {
		// Same pattern as ausfalljahre: chaining only for q. Chains are clipped to the request,
		// and each member is queried only over its chain's clipped interval.
		if (parameter == q) {
			List<Verkettung> verkettungen = source.verkettungen(messstellenNummer);
			if (!verkettungen.isEmpty()) {
				List<BearbeiteterZeitbereich> ranges = new ArrayList<>();
				for (luwa.marlin.ship_library.model.Verkettung c : verkettungenIn(verkettungen, interval)) {
					Formel formel = Formel.parse(c.formeltext());
					for (long station : formel.messstellenNummern()) {
						// Wir bemühen uns nicht um eine sinnvolle Ordnung oder das Eliminieren von Duplikaten.
						ranges.addAll(source.bearbeiteteZeitbereiche(station, parameter, c.interval()).ranges());
					}
				}
				// The collected ranges are wrapped as they are; when no chain overlaps the
				// interval the list is empty and source is not asked for the station itself.
				return new ZeitbereicheMitErgue4nztenWerten(ranges);
			}
		}
		return source.bearbeiteteZeitbereiche(messstellenNummer, parameter, interval);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<Verkettung> verkettungen(long messstellenNummer) throws Exception {
		return source.verkettungen(messstellenNummer);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Abflusskurve abflusskurve(long abflusskurvenId) throws Exception {
		return source.abflusskurve(abflusskurvenId);
	}

	@Override
	public List<Kurvengufcltigkeit> kurvengültigkeitenFürMessstelle(long messstellenNummer) {
		return null;
	}

	@Override
	public Optional<Kurvengufcltigkeit> letzteGültigkeitVon(long abflusskurvenId) {
		return Optional.empty();
	}

	private List<TimestampedValue> convertToValues(List<? extends TimestampedValue> values, double factor) {
		List<TimestampedValue> result = new ArrayList<>();
		for (TimestampedValue value : values) {
			// Each value becomes a new TimestampedValue with the same timestamp and its value
			// multiplied by factor; e.g. 2.5 with factor 1000 gives 2500, and factor 1.0 leaves it
			// unchanged. The input list is only read.
			result.add(new TimestampedValue(value.timestamp, value.value * factor));
		}
		return result;
	}

	private Tagesmittelwerte convertToDayMeanValues(List<? extends TimestampedValue> values, double factor) {
		// Defaults the ordering to TimestampedValue's natural compareTo, the same comparator
		// valuesFor passes to source for daily means.
		return convertToDayMeanValues(values, factor, TimestampedValue::compareTo);
	}

	private Tagesmittelwerte convertToDayMeanValues(List<? extends TimestampedValue> values, double factor, Comparator<Tagesmittelwert> comparator) {
		Tagesmittelwerte result = new Tagesmittelwerte(comparator);
		// Der auszuwertende Source muss ein Tagesmittel bereitstellen!
		for (TimestampedValue value : values) {
			// Input from a multi-station chain is already the combined series, so only the
			// caller's factor is applied per value here.
			result.add(new Tagesmittelwert(value.timestamp, value.value * factor));
		}
		return result;
	}

	/**
	 * Same scaling as convertToValues; the convertTo helpers differ only in the element and
	 * collection types they build.
	 */
	private Stundenmittelwerte convertToHourMeanValues(List<? extends TimestampedValue> values, double factor) {
		Stundenmittelwerte result = new Stundenmittelwerte();
		for (TimestampedValue value : values) {
			result.add(new Stundenmittelwert(value.timestamp, value.value * factor));
		}
		return result;
	}

	private Tageshuf6chstwerte convertToDayMaxValues(List<? extends TimestampedValue> values, double factor) {
		Tageshuf6chstwerte result = new Tageshuf6chstwerte();
		for (TimestampedValue value : values) {
			result.add(new Tageshuf6chstwert(value.timestamp, value.value * factor));
		}
		return result;
	}

	private Scheitelwerte convertToPeakValues(List<? extends TimestampedValue> values, double factor) {
		Scheitelwerte result = new Scheitelwerte();
		for (TimestampedValue value : values) {
			result.add(new Scheitelwert(value.timestamp, value.value * factor));
		}
		return result;
	}

	private boolean istEinzelneMessstelle(String formeltext) {
		// True for an optional minus followed only by digits, e.g. "123" or "-7". String.matches
		// needs the whole text to match, so anything with an operator, a space or another
		// character, such as "123+456", is parsed as a Formel instead.
		return formeltext.matches("-?\\d+");
	}

	private int stationIn(String f) {
		// Called only after istEinzelneMessstelle accepted the text, so it holds digits; a number
		// beyond the int range still throws NumberFormatException.
		return Integer.parseInt(f);
	}

	/**
	 * Werte ohne Intervall; bei Verkettungen wird jede Verkettung mit ihrem eigenen Zeitraum berechnet.
	 */
	List<? extends TimestampedValue> concatenatedValues(long messstellenNummer, Parameter parameter, boolean withPre, Listenprodukt product, Ausfalljahre ausfalljahre, NHNTransformationOfTimestampedValues transformation) throws Exception {
		// Chaining applies only to q and only when withPre is true; every caller in this class
		// passes true.
		if (parameter == q && withPre) {
			List<luwa.marlin.ship_library.model.Verkettung> verkettungen = source.verkettungen(messstellenNummer);

			if (!verkettungen.isEmpty()) {
				// The untyped list collects whatever TimestampedValue subtype each chain's
				// calculation yields. Chains contribute in the order source returns them, without
				// sorting or merging overlaps.
				List result = new ArrayList<>();
				for (luwa.marlin.ship_library.model.Verkettung c : verkettungen) {
					result.addAll(calculateValues(source, c, parameter, product, ausfalljahre, transformation));
				}
				return result;
			}
		}
		// The unchained path hands on only station, parameter and product; ausfalljahre and
		// transformation are used only for chained members, and the factor argument 1 is not read
		// there, the caller scaling afterwards.
		return valuesFor(source, messstellenNummer, parameter, product, 1);
	}

	/**
	 * Werte im Intervall; bei Verkettungen nur die Verkettungen, die das Intervall betreffen.
	 */
	public List<? extends TimestampedValue> concatenatedValues(long messstellenNummer, Parameter parameter, boolean withPre, Listenprodukt product, Interval interval, Ausfalljahre ausfalljahre, NHNTransformationOfTimestampedValues transformation) throws Exception {
		if (parameter == q && withPre) {
			List<luwa.marlin.ship_library.model.Verkettung> verkettungen = source.verkettungen(messstellenNummer);

			if (!verkettungen.isEmpty()) {
				List result = new ArrayList<>();
				// Only chains overlapping the interval are used, each cut to its overlap, so their
				// members are read only for that stretch.
				for (luwa.marlin.ship_library.model.Verkettung c : verkettungenIn(verkettungen, interval)) {
					result.addAll(calculateValues(source, c, parameter, product, ausfalljahre, transformation));
				}
				return result;
			}
		}
		// Direct read with factor 1 so that scaling happens once, in the caller's convert helper;
		// valuesFor widens the interval end to the end of that day.
		return valuesFor(source, messstellenNummer, interval, ausfalljahre, parameter, product, 1, transformation);
	}

	/**
	 * Berechnet die Werte einer Verkettung aus den Werten der beteiligten Messstellen.
	 */
	private List<? extends TimestampedValue> calculateValues(DatenRepository datenRepository, Verkettung verkettung, Parameter parameter, Listenprodukt produkt, Ausfalljahre ausfalljahre, NHNTransformationOfTimestampedValues transformation) throws Exception {
		String formeltext = verkettung.formeltext();

		// The order of the checks matters: a plain station number is tested first, so a chain that
		// consists of one station is read directly with the chain's faktor for any product, peaks
		// included.
		if (istEinzelneMessstelle(formeltext))
			return valuesFor(datenRepository, stationIn(formeltext), verkettung.interval(), ausfalljahre, parameter, produkt, verkettung.faktor(), transformation);

		// A multi-station formula is not combined for peaks; the designated station is read with
		// factor 1.0, so the chain's faktor does not apply to them.
		if (Listenprodukt.scheitelwerte == produkt || Listenprodukt.fehlendeScheitelwerte == produkt)
			return valuesFor(datenRepository, verkettung.messstellenNummerFürScheitelwerte(), verkettung.interval(), ausfalljahre, parameter, produkt, 1.0, transformation); // ohne Faktor

		// Other products, e.g. tagesmaxima or monatsmaxima, yield an empty list for a
		// multi-station chain instead of an error, so such a chain adds no values.
		if (!Arrays.asList(stunden15MinutenMittel, stundenmittel, tagesmittel, monatsmittel,
				unbearbeitetHauptsystem, unbearbeitetRedundanzsystem).contains(produkt)) {
			return new ArrayList<>();
		}

		Formel formel = Formel.parse(formeltext);

		// Member series are read over the chain's interval with factor 1 and keyed by station
		// number; the chain's faktor is passed once to Formel.calculate together with all series.
		HashMap<Long, List<? extends TimestampedValue>> werteGesamt = new HashMap<>();
		for (Long messtellenNummer : formel.messstellenNummern()) {
			List<? extends TimestampedValue> werte = valuesFor(datenRepository, messtellenNummer, verkettung.interval(), ausfalljahre, parameter, produkt, 1, transformation);
			werteGesamt.put(messtellenNummer, werte);
		}

		return formel.calculate(werteGesamt, verkettung.faktor());
	}

	/**
	 * Bestimmt den Zeitschritt aus den ersten beiden Werten; bei weniger als zwei Werten 15 Minuten.
	 */
	private Duration bestimmeZeitschritt(List<? extends TimestampedValue> werte) {
		if (werte.size() >= 2) {
			return new Interval(werte.get(0).timestamp(), werte.get(1).timestamp()).toDuration();
		}
		return Duration.standardMinutes(15);
	}

	/**
	 * Erzeugt leere Werte im Zeitschritt innerhalb des Zeitraums, ohne dessen Ränder.
	 */
	private List<? extends TimestampedValue> lücken(Interval zeitraum, Duration zeitschritt) {
		ArrayList<TimestampedValue> lücken = new ArrayList<>();
		for (DateTime zeit = zeitraum.getStart().plus(zeitschritt); zeit.isBefore(zeitraum.getEnd()); zeit = zeit.plus(zeitschritt)) {
			lücken.add(new TimestampedValue(zeit));
		}
		return lücken;
	}

	private Optional<DateTime> ersterZeitstempelVon(List<? extends TimestampedValue> werte) {
		return werte.isEmpty() ? Optional.empty() : Optional.of(werte.get(0).timestamp());
	}

	private Optional<DateTime> letzterZeitstempelVon(List<? extends TimestampedValue> werte) {
		return werte.isEmpty() ? Optional.empty() : Optional.of(werte.get(werte.size() - 1).timestamp());
	}

	/**
	 * Schneidet die Verkettungen auf das angefragte Intervall zu. Verkettungen, die erst nach dem
	 * Intervall beginnen, entfallen.
	 */
	private List<luwa.marlin.ship_library.model.Verkettung> verkettungenIn(List<luwa.marlin.ship_library.model.Verkettung> verkettungen, Interval interval) {
		List<luwa.marlin.ship_library.model.Verkettung> result = new ArrayList<>();
		for (luwa.marlin.ship_library.model.Verkettung verkettung : verkettungen) {
			DateTime start = interval.getStart();
			DateTime end = interval.getEnd();
			// Each chain is compared with the interval from start to end, inclusive at both edges;
			// a null bis means an open end. A chain starting before start is cut to start and ends
			// at end if bis is null or after end, or at bis if bis lies within the interval; a
			// chain ending before start is dropped. Example for days 10 to 20: a chain from day 5
			// to 15 becomes 10 to 15, one from day 1 to 8 is dropped.
			if (verkettung.von().isBefore(start)) { // Die Verkettung beginnt vor dem Intervall.
				if ((verkettung.bis() == null) || (verkettung.bis().isAfter(start) && verkettung.bis().isAfter(end))) {
					result.add(verkettung.withInterval(start, end));
				} else if (!verkettung.bis().isBefore(start) && !verkettung.bis().isAfter(end)) {
					result.add(verkettung.withInterval(start, verkettung.bis()));
				}
			} else {
				// A chain starting at or after start keeps its von if it does not start after end,
				// and ends at end or at its own bis as above; one starting after end is dropped.
				// Example for days 10 to 20: a chain from day 12 with open end becomes 12 to 20. A
				// chain touching the interval at a single instant yields a zero-length piece.
				if (!verkettung.von().isAfter(end)) { // Die Verkettung beginnt innerhalb des Intervalls.
					if ((verkettung.bis() == null) || (!verkettung.bis().isBefore(start) && verkettung.bis().isAfter(end))) {
						result.add(verkettung.withInterval(verkettung.von(), end));
					} else if (!verkettung.bis().isBefore(start) && !verkettung.bis().isAfter(end)) {
						result.add(verkettung.withInterval(verkettung.von(), verkettung.bis()));
					}
				}
			}
		}
		return result;
	}

	/**
	 * Werte ohne Intervall; nur Tagesmittel und Scheitelwerte werden unterstützt.
	 */
	private List<? extends TimestampedValue> valuesFor(DatenRepository datenRepository, long station, Parameter parameter, Listenprodukt product, double factor) throws Exception {
		// Only daily means and peaks can be read without an interval; each is requested with an
		// empty Ausfalljahre, and factor is not read. Any other product throws
		// IllegalArgumentException naming the product's description.
		if (product == tagesmittel) {
			return datenRepository.tagesmittelwerte(station, parameter, new Ausfalljahre()).values();
		} else if (product == scheitelwerte) {
			return datenRepository.scheitelwerte(station, parameter, new Ausfalljahre()).values();
		}
		throw new IllegalArgumentException(String.format("Product '%s' not supported", product.description()));
	}

	/**
	 * Holt die Werte des Produkts für eine Station im Intervall, dessen Ende bis zum Tagesende erweitert wird.
	 */
	private List<? extends TimestampedValue> valuesFor(DatenRepository datenRepository, long station, Interval interval, Ausfalljahre ausfalljahre, Parameter parameter, Listenprodukt product, double factor, NHNTransformationOfTimestampedValues transformation) throws Exception {
		// Only the end is widened: hour, minute and second are set to 23:59:59 on the end's own
		// day, so an interval ending at midnight of a day now covers that whole day; the start
		// stays as given.
		interval = new Interval(interval.getStart(), interval.getEnd().withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59)); // bis Tagesende

		// Dispatch is by identity on the Listenprodukt constant. Factor and transformation are
		// forwarded to source where the target method takes them; the redundancy reads take no
		// factor, and missing discharges take neither.
		if (product == stunden15MinutenMittel) {
			return datenRepository.stunden15MinutenMittelwerte(station, parameter, interval, factor, transformation);
		} else if (product == stundenmittel) {
			return datenRepository.stundenmittelwerte(station, parameter, interval, ausfalljahre, factor, transformation).values();
		} else if (product == tagesmittel) {
			return datenRepository.tagesmittelwerte(station, parameter, interval, ausfalljahre, factor, transformation, TimestampedValue::compareTo).values();
		} else if (product == tagesmaxima) {
			return datenRepository.tageshöchstwerte(station, parameter, interval, ausfalljahre, factor, transformation).values();
		} else if (product == scheitelwerte) {
			return datenRepository.scheitelwerte(station, parameter, interval, ausfalljahre, factor, transformation).values();
		} else if (product == fehlendeScheitelwerte) {
			return datenRepository.scheitelwertLücken(station, parameter, interval, ausfalljahre, factor, transformation).values();
		} else if (product == stunden15MinutenMittelRedundanz) {
			return datenRepository.stunden15MinutenMittelwerte_redundanz(station, parameter, interval, transformation);
		} else if (product == tagesmittelRedundanz) {
			return datenRepository.tagesmittelwerte_redundanz(station, parameter, interval, ausfalljahre, transformation).values();
		} else if (product == tagesmaximaRedundanz) {
			return datenRepository.tageshöchstwerte_redundanz(station, parameter, interval, ausfalljahre, transformation).values();
		} else if (product == monatsmaxima) {
			// Monthly maxima and means are derived here from source's daily maxima and daily means
			// over the same widened interval, not read as products of their own.
			return new Monatshuf6chstwerte(
					datenRepository.tageshöchstwerte(station, parameter, interval, ausfalljahre, factor, transformation),
					interval).werte();
		} else if (product == monatsmittel) {
			return new Monatsmittelwerte(
					datenRepository.tagesmittelwerte(station, parameter, interval, ausfalljahre, factor, transformation, TimestampedValue::compareTo),
					interval).values();
		} else if (product == unbearbeitetHauptsystem) {
			return datenRepository.werteUnbearbeitetHauptsystem(station, parameter, interval, factor, transformation);
		} else if (product == unbearbeitetRedundanzsystem) {
			return datenRepository.werteUnbearbeitetRedundanzsystem(station, parameter, interval, factor, transformation);
		} else if (product == fehlendeAbflüsse) {
			return datenRepository.werteFehlendeAbflüsse(station, interval);
		}
		// Reached for any Listenprodukt without a branch above.
		throw new IllegalArgumentException(String.format("Product '%s' not supported", product.description()));
	}

	/**
	 * Tagesmittelwerte einer Verkettung, berechnet über deren Formel aus den Tagesmitteln der beteiligten Stationen.
	 */
	public Tagesmittelwerte tagesmittelwerte(DatenRepository datenRepository, Verkettung c, Interval interval, Ausfalljahre years, NHNTransformationOfTimestampedValues transformation) throws Exception {
		// Mirrors calculateValues for daily means: a single station number is read directly with
		// the chain's faktor. Otherwise each member is read with factor 1.0, and
		// Formel.calculateDayMeans combines them over the interval with the faktor. Parameter q is
		// fixed whatever the caller wants.
		String formula = c.formeltext();
		if (istEinzelneMessstelle(formula)) {
			return datenRepository.tagesmittelwerte(stationIn(formula), q, interval, years, c.faktor(), transformation, TimestampedValue::compareTo);
		}
		Formel f = Formel.parse(formula);
		Map<Long, Tagesmittelwerte> values = new HashMap<>();
		for (long station : f.messstellenNummern()) {
			values.put(station, datenRepository.tagesmittelwerte(station, q, interval, years, 1.0, transformation, TimestampedValue::compareTo));
		}
		return f.calculateDayMeans(interval, values, c.faktor());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public DateTime anfangDerAufzeichnungen(long messstellenNummer, Parameter parameter) throws Exception {
		if (parameter == q) {
			// Goes through this.verkettungen, which only delegates to source. No sorting happens
			// here, so the record start of a chained station is the von of the first chain in
			// source's order.
			List<Verkettung> verkettungen = verkettungen(messstellenNummer);
			if (!verkettungen.isEmpty()) {
				return verkettungen.get(0).von();
			}
		}
		return source.anfangDerAufzeichnungen(messstellenNummer, parameter);
	}

	@Override
	public Benutzer benutzer(long userId) throws Exception {
		return source.benutzer(userId);
	}

	@Override
	public boolean abflussspendeRechnen(long messstellenNummer) throws Exception {
		return source.abflussspendeRechnen(messstellenNummer);
	}

	@Override
	public List<Abflussmessung> abflussmessungen(long messstellenNummer) throws Exception {
		return source.abflussmessungen(messstellenNummer);
	}

	@Override
	public Jue4hrlichkeiten jährlichkeiten(long messstellenNummer) throws Exception {
		return source.jährlichkeiten(messstellenNummer);
	}

	@Override
	public Optional<Long> aktuelleAbflusskurveId(long messstellenNummer) throws Exception {
		return source.aktuelleAbflusskurveId(messstellenNummer);
	}

	@Override
	public WQPaar HW_HQ(long messstellenNummer, Interval interval) throws Exception {
		return source.HW_HQ(messstellenNummer, interval);
	}
}
