/*
 * Defines the data access contract for one measuring station's records. Each method takes a
 * station number (or a curve or user id) and returns model objects. Time-series queries also take
 * a Parameter, an Interval to examine, and often an Ausfalljahre set, a double abflussfaktor and
 * an NHNTransformationOfTimestampedValues. The interface extends PegelnullpunkRepository, so one
 * implementation serves that interface's callers too, and übersicht hands out a separate
 * udcbersichtsRepository. Most methods declare throws Exception, so callers must handle checked
 * failures; werteFehlendeAbflüsse and the trailing text and statistics methods declare none.
 */
package luwa.marlin.ship_library.repository;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;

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
import luwa.marlin.ship_library.model.value.Tagesmittelwert;
import luwa.marlin.ship_library.model.value.TimestampedValue;
import luwa.marlin.ship_library.model.value.WQPaar;
import luwa.marlin.ship_library.model.year.Ausfalljahre;
import luwa.marlin.ship_library.model.year.Jue4hrlichkeiten;
import luwa.marlin.wasserstand.PegelnullpunkRepository;
import luwa.marlin.wasserstand.Pegelnullpunkt;

import org.joda.time.DateTime;
import org.joda.time.Interval;

public interface DatenRepository extends PegelnullpunkRepository {

	/**
	 * Resolves the station record for a number; the other station-keyed methods take the same long
	 * value.
	 */
	Messstelle               messstelle(long messstellenNummer) throws Exception;
	/**
	 * The Ausfalljahre returned here is the type the series queries below accept, so a caller can
	 * fetch it once and pass it on.
	 */
	Ausfalljahre             ausfalljahre(long messstellenNummer, Parameter parameter, Interval untersuchterZeitraum) throws Exception;
	
	/**
	 * Unlike the series queries below, lücken and datenbestand take no Interval, so they cover
	 * whatever period the implementation holds for the station and parameter.
	 */
	List<TimestampedValue>       lücken(long messstellenNummer, Parameter parameter) throws Exception;
	Interval datenbestand(long messstellenNummer, Parameter parameter) throws Exception;
	
	/**
	 * Fullest tagesmittelwerte overload. The shorter ones omit the transform, the interval or the
	 * factor, and some add a Comparator<Tagesmittelwert> order. The interface fixes no values for
	 * omitted arguments, so each implementation chooses its own.
	 */
	Tagesmittelwerte        tagesmittelwerte(long messstellenNummer, Parameter parameter, Interval untersuchterZeitraum, Ausfalljahre ausfalljahre, double abflussfaktor, NHNTransformationOfTimestampedValues maybeNHNTransform, Comparator<Tagesmittelwert> order) throws Exception;
	Tagesmittelwerte        tagesmittelwerte(long messstellenNummer, Parameter parameter, Interval untersuchterZeitraum, Ausfalljahre ausfalljahre, double abflussfaktor) throws Exception;
	Tagesmittelwerte        tagesmittelwerte(long messstellenNummer, Parameter parameter, Ausfalljahre ausfalljahre) throws Exception;
	Tagesmittelwerte        tagesmittelwerte(long messstellenNummer, Parameter parameter, Ausfalljahre ausfalljahre, Comparator<Tagesmittelwert> order) throws Exception;
	Tagesmittelwerte        tagesmittelwerte(long messstellenNummer, Parameter parameter, Interval untersuchterZeitraum, Ausfalljahre ausfalljahre, double abflussfaktor, Comparator<Tagesmittelwert> order) throws Exception;
	
	/**
	 * Returns a plain list rather than a model wrapper, and takes no Ausfalljahre, unlike
	 * stundenmittelwerte below.
	 */
	List<TimestampedValue>       stunden15MinutenMittelwerte(long messstellenNummer, Parameter parameter, Interval untersuchterZeitraum, double abflussfaktor, NHNTransformationOfTimestampedValues maybeNHNTransform) throws Exception;
	Stundenmittelwerte
		stundenmittelwerte(long messstellenNummer, Parameter parameter, Interval untersuchterZeitraum, Ausfalljahre ausfalljahre, double abflussfaktor, NHNTransformationOfTimestampedValues maybeNHNTransform) throws Exception;
	Tageshuf6chstwerte 
	tageshöchstwerte(long messstellenNummer, Parameter parameter, Interval untersuchterZeitraum, Ausfalljahre ausfalljahre, double abflussfaktor, NHNTransformationOfTimestampedValues maybeNHNTransform) throws Exception;
	Scheitelwerte                   scheitelwerte(long messstellenNummer, Parameter parameter, Interval untersuchterZeitraum, Ausfalljahre ausfalljahre, double abflussfaktor, NHNTransformationOfTimestampedValues maybeNHNTransform) throws Exception;
	Scheitelwerte                   scheitelwerte(long messstellenNummer, Parameter parameter, Ausfalljahre ausfalljahre) throws Exception;
	/**
	 * Has the same argument list as the six-argument scheitelwerte and returns the same
	 * Scheitelwerte type, yet is a separate query.
	 */
	Scheitelwerte                scheitelwertLücken(long messstellenNummer, Parameter parameter, Interval untersuchterZeitraum, Ausfalljahre ausfalljahre, double abflussfaktor, NHNTransformationOfTimestampedValues maybeNHNTransform) throws Exception;

	// Redundanzsystem
	List<TimestampedValue>       stunden15MinutenMittelwerte_redundanz(long messstellenNummer, Parameter parameter, Interval untersuchterZeitraum, NHNTransformationOfTimestampedValues maybeNHNTransform) throws Exception;
	/**
	 * The _redundanz queries mirror their main-system counterparts but take no abflussfaktor
	 * argument.
	 */
	Tagesmittelwerte               tagesmittelwerte_redundanz(long messstellenNummer, Parameter parameter, Interval untersuchterZeitraum, Ausfalljahre ausfalljahre, NHNTransformationOfTimestampedValues maybeNHNTransform) throws Exception;
	Tageshuf6chstwerte                tageshöchstwerte_redundanz(long messstellenNummer, Parameter parameter, Interval untersuchterZeitraum, Ausfalljahre ausfalljahre, NHNTransformationOfTimestampedValues maybeNHNTransform) throws Exception;

	/**
	 * Main-system and Redundanzsystem variants of one signature, each with factor and transform.
	 */
	List<TimestampedValue>       werteUnbearbeitetHauptsystem   (long messstellenNummer, Parameter parameter, Interval untersuchterZeitraum, double abflussfaktor, NHNTransformationOfTimestampedValues maybeNHNTransform) throws Exception;
	List<TimestampedValue>       werteUnbearbeitetRedundanzsystem(long messstellenNummer, Parameter parameter, Interval untersuchterZeitraum, double abflussfaktor, NHNTransformationOfTimestampedValues maybeNHNTransform) throws Exception;
	/**
	 * Takes no Parameter and declares no checked exception, so implementations can only fail with
	 * unchecked ones.
	 */
	List<TimestampedValue>             werteFehlendeAbflüsse(long messstellenNummer, Interval untersuchterZeitraum);
	HandUndSystemWerte                 handUndSystemWerte(long messstellenNummer, Parameter parameter, Interval untersuchterZeitraum) throws Exception;
	HandUndSystemWerte                 handUndSystemWerte_redundanz(long messstellenNummer, Parameter parameter, Interval untersuchterZeitraum) throws Exception;	
	
	GeprufcfteZeitbereiche geprüfteZeitbereiche(long messstellenNummer, Parameter parameter, Interval untersuchterZeitraum) throws Exception;
	
	/**
	 * Redeclared from PegelnullpunkRepository so it sits in this contract beside
	 * abflussnullpunkte.
	 */
	@Override
	        List<Pegelnullpunkt> pegelnullpunkte(long messstellenNummer) throws Exception;
	List<Abflussnullpunkt> abflussnullpunkte(long messstellenNummer) throws Exception;
	
	ZeitbereicheMitErgue4nztenWerten bearbeiteteZeitbereiche(long messstellenNummer, Parameter parameter, Interval untersuchterZeitraum) throws Exception;
	
	List<Verkettung> verkettungen(long messstellenNummer) throws Exception;
	/**
	 * Keyed by curve id, not station number, as is letzteGültigkeitVon.
	 */
	Abflusskurve abflusskurve(long abflusskurvenId) throws Exception;
	List<Kurvengufcltigkeit> kurvengültigkeitenFürMessstelle(long messstellenNummer) throws Exception ;
	Optional<Kurvengufcltigkeit> letzteGültigkeitVon(long abflusskurvenId) throws Exception;
	
	DateTime anfangDerAufzeichnungen(long messstellenNummer, Parameter parameter) throws Exception ;
	
	Benutzer benutzer(long userId) throws Exception;
	
	boolean abflussspendeRechnen(long messstellenNummer) throws Exception;
	
	List<Abflussmessung> abflussmessungen(long messstellenNummer) throws Exception;
	
	Jue4hrlichkeiten jährlichkeiten(long messstellenNummer) throws Exception;
	
	/**
	 * The Optional<Long> value has the type of the id that abflusskurve and letzteGültigkeitVon
	 * take.
	 */
	Optional<Long> aktuelleAbflusskurveId(long messstellenNummer) throws Exception;
	
	WQPaar HW_HQ(long messstellenNummer, Interval untersuchterZeitraum) throws Exception;
	List<Aufluf6sungsZeitbereich> auflösungen(long messstellenNummer) throws Exception;
	
	Notizen notizen(long messstellenNummer, Interval untersuchterZeitraum) throws Exception;
	
	// Ganglinien (z.B. aus Fremdsystemen)
	List<TimestampedValue> weitereGanglinie(long messstellenNummer, Parameter parameter, String unveründerlichesAdapterSpezifischesGanglinienName, Interval untersuchterZeitraum, NHNTransformationOfTimestampedValues maybeNHNTransform) throws Exception;
	
	/**
	 * No method from here on declares throws Exception, and allgemeineBemerkungDGJ takes no
	 * station number at all.
	 */
	String allgemeineBemerkungDGJ();
	List<BemerkungstextDGJMessstellenSpezifisch> messstellenSpezifischeBemerkungenDGJ(long messstellenNummer);
	
	List<Bemerkungstext>        bemerkungstexte(long messstellenNummer, Parameter parameter, Interval zeitraum);
	List<Datenprufcfung> datenprüfungen(long messstellenNummer, DatenprufcfungTyp ueberwacher, Interval zeitraum);
	
	/**
	 * The only method that takes several station numbers at once, together with an int year.
	 */
	AnzahlAbflussmessungen abflussmessungenStatistik(List<Long> messtellenNummer, int jahr);
	/**
	 * Returns a further repository for overview queries, not data itself.
	 */
	udcbersichtsRepository übersicht();
}
