/*
 * Turns one Jahrbuchseite into string tables for printing its main values, each a map from a row
 * enum to a map from a column enum to a formatted cell. The constructor copies the configuration,
 * the daily water-level series and the catchment area into final fields. It computes the
 * multi-year values for startJahr..endJahr once and builds a MonatsHauptwerteRenderModel for the
 * monthly rows. The public methods then build fresh maps on each call, and every cell goes through
 * the shared WertFormatierer. For discharge (Q), water-level cells are looked up in the daily W
 * series on the day the extreme occurred. Rate ("Spende") rows go through hauptwerte.calculateRate
 * with the catchment area, but only when abflussspendeBerechnen is set; cells that do not apply
 * are empty strings.
 */
package luwa.marlin.ship_library.view;

import static java.util.Map.entry;

import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import luwa.marlin.ship_library.model.AbflussOderWasserstand;
import luwa.marlin.ship_library.model.Abflusshalbjahr;
import luwa.marlin.ship_library.model.Hauptwerte;
import luwa.marlin.ship_library.model.Jahrbuchseite;
import luwa.marlin.ship_library.model.Tageshuf6chstwerte;
import luwa.marlin.ship_library.model.Tagesmittelwerte;
import luwa.marlin.ship_library.model.value.TimestampedValue;
import luwa.marlin.ship_library.model.year.Abflussjahr;
import luwa.marlin.ship_library.model.year.CalendarYearsRange;
import luwa.marlin.ship_library.model.year.Day;
import luwa.marlin.ship_library.model.year.Kalenderjahr;
import luwa.marlin.ship_library.model.year.Year;
import luwa.marlin.ship_library.model.year.YearMonth;
import luwa.marlin.ship_library.model.year.YearsRange;
import luwa.marlin.ship_library.util.OptionalMitMarkierung;
import luwa.marlin.ship_library.view.pdf.helpers.WertFormatierer;
import luwa.marlin.wasserstand.WasserstandBezugshuf6he;

import org.joda.time.DateTime;

/**
 * All fields are final and set once in the constructor, so every table built from one instance
 * reads the same configuration and data.
 */
public class HauptwerteRenderModel {
  private final Hauptwerte hauptwerte;
  /**
   * Months of the configuration's erweitertesJahr; they are the keys of the multi-year monthly
   * table and are also handed to the monthly model.
   */
  private final Iterable<YearMonth> monate;
  private final int startJahr;
  private final int endJahr;
  /**
   * Report year; it is used both as Abflussjahr and as Kalenderjahr, and it decides which year
   * range a month gets in zeitbereichFürMonat.
   */
  private final int jahr;
  private final WertFormatierer formatierteWerte;
  /**
   * Empty when the page has no daily maxima of W; the dependent water-level cells then format an
   * empty value.
   */
  private final Optional<Tageshuf6chstwerte> tageshöchstwerteW;
  private final Optional<Tagesmittelwerte> tagesmittelwerteW;
  /**
   * Read only inside calculateRate, and only when abflussspendeBerechnen is true.
   */
  private final Double einzugsgebietInQuadratkilometer;
  private final boolean abflussspendeBerechnen;
  /**
   * Multi-year values over startJahr..endJahr, computed once in the constructor and shared by
   * every series-table row.
   */
  private final Hauptwerte.mehrjue4hrigeHauptwerte mehrjährigeHauptwerte;
  private final MonatsHauptwerteRenderModel monatsHauptwerte;
  /**
   * Selects which row builders jahreswerte uses; only Q and W are handled there.
   */
  private final AbflussOderWasserstand QoderW;
  private final WasserstandBezugshuf6he wasserstandBezugshöhe;

  /**
   * Delegates with a WertFormatierer built from "-" and false; use the other constructor to supply
   * a different formatter.
   */
  public HauptwerteRenderModel(final Jahrbuchseite data) {
    this(data, new WertFormatierer("-", false));
  }

  /**
   * The order matters: startJahr and endJahr must be set before yearsRangeMainValues reads them,
   * and hauptwerte, monate, QoderW and formatierteWerte must be set before the monthly model is
   * built from them.
   */
  public HauptwerteRenderModel(final Jahrbuchseite data, WertFormatierer wertFormatierer) {
    formatierteWerte = wertFormatierer;
    hauptwerte = data.hauptwerte();
    monate = data.configuration().erweitertesJahr();
    jahr = data.configuration().jahr();
    startJahr = data.configuration().anfangsjahrZeitreihe();
    endJahr = data.configuration().endjahrZeitreihe();
    QoderW = data.configuration().abflussOderWasserstand();
    wasserstandBezugshöhe = data.configuration().wasserstandBezugshöhe();
    tagesmittelwerteW = data.tagesmittelwerteW();
    tageshöchstwerteW = data.tageshöchstwerteW();
    einzugsgebietInQuadratkilometer = data.messstelle().flächeEinzugsgebietInQuadratkilometer();
    mehrjährigeHauptwerte =
        hauptwerte.yearsRangeMainValues(startJahr, endJahr);
    abflussspendeBerechnen = data.abflussspendeBerechnen();
    monatsHauptwerte = new MonatsHauptwerteRenderModel(hauptwerte, monate, QoderW, formatierteWerte);
  }

  /**
   * Returns the monthly model's map as it is, without copying.
   */
  public Map<YearMonth, ? extends Map<MonatsHauptwerteRenderModel.ZeilenMonatswerte, String>> monatswerte() {
    return monatsHauptwerte.werte();
  }

  /**
   * Plain Map.get, so a month that is not among the model's keys yields null.
   */
  public Map<MonatsHauptwerteRenderModel.ZeilenMonatswerte, String> monatswerte(YearMonth monat) {
    return monatsHauptwerte.werte().get(monat);
  }

  /**
   * Rows of the multi-year monthly table; Jahr_N and Jahr_H hold the year, with its markings, in
   * which N and H occurred.
   */
  public enum ZeilenMehrjue4hrigeMonatswerte {
    Jahr_N,
    N,
    MN,
    M,
    MH,
    H,
    Jahr_H
  }

  /**
   * For each month, looks up the five multi-year kinds N, MN, M, MH and H over the range that
   * zeitbereichFürMonat gives, and formats them with the precision for QoderW. The outer map is a
   * HashMap keyed by month, so a month listed twice in monate keeps only its last row.
   */
  public Map<YearMonth, ? extends Map<ZeilenMehrjue4hrigeMonatswerte, String>>
      mehrjährigeMonatswerte() {
    final HashMap<YearMonth, Map<ZeilenMehrjue4hrigeMonatswerte, String>> model = new HashMap<>();
    for (final YearMonth monat : monate) {
      // The range is recomputed for each kind; all five lookups for one month use the same range.
      final OptionalMitMarkierung<?> N =
          hauptwerte.mehrjährigerMonatswert(
              zeitbereichFürMonat(monat), monat.month(), Hauptwerte.Art.N);
      final OptionalMitMarkierung<?> MN =
          hauptwerte.mehrjährigerMonatswert(
              zeitbereichFürMonat(monat), monat.month(), Hauptwerte.Art.MN);
      final OptionalMitMarkierung<?> M =
          hauptwerte.mehrjährigerMonatswert(
              zeitbereichFürMonat(monat), monat.month(), Hauptwerte.Art.M);
      final OptionalMitMarkierung<?> MH =
          hauptwerte.mehrjährigerMonatswert(
              zeitbereichFürMonat(monat), monat.month(), Hauptwerte.Art.MH);
      final OptionalMitMarkierung<?> H =
          hauptwerte.mehrjährigerMonatswert(
              zeitbereichFürMonat(monat), monat.month(), Hauptwerte.Art.H);
      // Each inner map is immutable; Map.ofEntries also throws if the formatter returns null for
      // any cell.
      model.put(
          monat,
          Map.ofEntries(

              entry(ZeilenMehrjue4hrigeMonatswerte.Jahr_N, formatierteWerte.jahrMitMehrfachMarkierung(N)),
              entry(ZeilenMehrjue4hrigeMonatswerte.N, formatierteWerte.nurSignifikanteStellen(N.value(), QoderW)),
              entry(ZeilenMehrjue4hrigeMonatswerte.MN, formatierteWerte.nurSignifikanteStellen(MN.value(), QoderW)),
              entry(ZeilenMehrjue4hrigeMonatswerte.M, formatierteWerte.nurSignifikanteStellen(M.value(), QoderW)),
              entry(ZeilenMehrjue4hrigeMonatswerte.MH, formatierteWerte.nurSignifikanteStellen(MH.value(), QoderW)),
              entry(ZeilenMehrjue4hrigeMonatswerte.H, formatierteWerte.nurSignifikanteStellen(H.value(), QoderW)),
              entry(ZeilenMehrjue4hrigeMonatswerte.Jahr_H, formatierteWerte.jahrMitMehrfachMarkierung(H))));
    }
    return model;
  }

  /**
   * The first three rows are the values themselves; the _spende rows are the same kinds as rates
   * per catchment area.
   */
  public enum ZeilenJahreshauptwerte {
    N,
    M,
    H,
    N_spende,
    M_spende,
    H_spende
  }

  /**
   * Columns of the annual table; the Winter and Sommer cells come from the Abflussjahr's
   * half-years.
   */
  public enum SpaltenJahreshauptwerte {
    WertAbflussjahr,
    Wasserstand,
    DatumAbflussjahr,
    Winter, Sommer,
    WertKalenderjahr,
    DatumKalenderjahr,
  }

  /**
   * Builds six rows for the report year. With Q, the rate rows come from jahresSpendeVon; with W,
   * they are fully blank rows.
   */
  public Map<ZeilenJahreshauptwerte, ? extends Map<SpaltenJahreshauptwerte, String>>
      jahreswerte() {
    if (QoderW == AbflussOderWasserstand.Q) {
      // The rate rows built here hold only four columns, so a lookup of Wasserstand or of either
      // date column in them returns null.
      return Map.ofEntries(
          entry(ZeilenJahreshauptwerte.N, zeileJahreshauptwerteQ(Hauptwerte.Art.N)),
          entry(ZeilenJahreshauptwerte.M, zeileJahreshauptwerteQ(Hauptwerte.Art.M)),
          entry(ZeilenJahreshauptwerte.H, zeileJahreshauptwerteQ(Hauptwerte.Art.H)),
          entry(ZeilenJahreshauptwerte.N_spende, jahresSpendeVon(Hauptwerte.Art.N)),
          entry(ZeilenJahreshauptwerte.M_spende, jahresSpendeVon(Hauptwerte.Art.M)),
          entry(ZeilenJahreshauptwerte.H_spende, jahresSpendeVon(Hauptwerte.Art.H)));
    } else if (QoderW == AbflussOderWasserstand.W) {
      return Map.ofEntries(
          entry(ZeilenJahreshauptwerte.N, zeileJahreshauptwerteW(Hauptwerte.Art.N)),
          entry(ZeilenJahreshauptwerte.M, zeileJahreshauptwerteW(Hauptwerte.Art.M)),
          entry(ZeilenJahreshauptwerte.H, zeileJahreshauptwerteW(Hauptwerte.Art.H)),
          entry(ZeilenJahreshauptwerte.N_spende, leereZeileJahreshauptwerte()),
          entry(ZeilenJahreshauptwerte.M_spende, leereZeileJahreshauptwerte()),
          entry(ZeilenJahreshauptwerte.H_spende, leereZeileJahreshauptwerte()));
    }
    // Reached for any other QoderW, including null, because both branches compare by identity.
    throw new IllegalArgumentException("Unknown value " + QoderW + " of enum " + AbflussOderWasserstand.class);
  }


  /**
   * Annual row for water-level data: the value and its marked date for the Abflussjahr and the
   * Kalenderjahr, plus the winter and summer values. The Wasserstand column stays empty here.
   */
  private Map<SpaltenJahreshauptwerte, String> zeileJahreshauptwerteW(Hauptwerte.Art art) {
    final Abflussjahr abflussjahr = new Abflussjahr(jahr);
    final Kalenderjahr kalenderjahr = new Kalenderjahr(jahr);
    final OptionalMitMarkierung<?> wertFürAbflussjahr = hauptwerte.jahreswert(abflussjahr, art);
    final Optional<Double> winter = hauptwerte
        .jahresHalbjahrwert(abflussjahr, art, Abflusshalbjahr.winter)
        .map(TimestampedValue::wert);
    final Optional<Double> sommer = hauptwerte
        .jahresHalbjahrwert(abflussjahr, art, Abflusshalbjahr.sommer)
        .map(TimestampedValue::wert);
    final OptionalMitMarkierung<?> wertFürKalenderjahr = hauptwerte.jahreswert(kalenderjahr, art);
    return Map.ofEntries(
        entry(
            SpaltenJahreshauptwerte.WertAbflussjahr, formatierteWerte.nurSignifikanteStellen(wertFürAbflussjahr.value(), QoderW)),
        entry(
            SpaltenJahreshauptwerte.Wasserstand, ""),
        entry(
            SpaltenJahreshauptwerte.DatumAbflussjahr, formatierteWerte.datumMitMehrfachMarkierung(wertFürAbflussjahr)),
        entry(
            SpaltenJahreshauptwerte.Winter, formatierteWerte.nurSignifikanteStellen(winter, QoderW)),
        entry(
            SpaltenJahreshauptwerte.Sommer, formatierteWerte.nurSignifikanteStellen(sommer, QoderW)),
        entry(
            SpaltenJahreshauptwerte.WertKalenderjahr, formatierteWerte.nurSignifikanteStellen(wertFürKalenderjahr.value(), QoderW)),
        entry(
            SpaltenJahreshauptwerte.DatumKalenderjahr, formatierteWerte.datumMitMehrfachMarkierung(wertFürKalenderjahr)));
  }

  /**
   * Annual row for discharge data. For N and H, the Wasserstand column shows the daily W on the
   * day the discharge value occurred. The art must be N, M or H, because wasserstand throws for
   * any other kind.
   */
  private Map<SpaltenJahreshauptwerte, String> zeileJahreshauptwerteQ(
      Hauptwerte.Art art) {
    final Abflussjahr abflussjahr = new Abflussjahr(jahr);
    final Kalenderjahr kalenderjahr = new Kalenderjahr(jahr);
    final OptionalMitMarkierung<?> wertFürAbflussjahr = hauptwerte.jahreswert(abflussjahr, art);
    // This runs before the M check; for M, wasserstand returns empty, so it cannot throw here.
    final Optional<Double> wasserstand = wasserstand(wertFürAbflussjahr, art);
    final Optional<Double> winter = hauptwerte
        .jahresHalbjahrwert(abflussjahr, art, Abflusshalbjahr.winter)
        .map(TimestampedValue::wert);
    final Optional<Double> sommer = hauptwerte
        .jahresHalbjahrwert(abflussjahr, art, Abflusshalbjahr.sommer)
        .map(TimestampedValue::wert);
    final OptionalMitMarkierung<?> wertFürKalenderjahr = hauptwerte.jahreswert(kalenderjahr, art);
    // für MQ bleiben Wasserstand und Daten leer
    if (art.equals(Hauptwerte.Art.M)) {
        return Map.ofEntries(
                entry(
                        SpaltenJahreshauptwerte.WertAbflussjahr, formatierteWerte.nurSignifikanteStellen(wertFürAbflussjahr.value(), QoderW)),
                entry(
                        SpaltenJahreshauptwerte.Wasserstand, ""),
                entry(
                        SpaltenJahreshauptwerte.DatumAbflussjahr, ""),
                entry(
                        SpaltenJahreshauptwerte.Winter, formatierteWerte.nurSignifikanteStellen(winter, QoderW)),
                entry(
                        SpaltenJahreshauptwerte.Sommer, formatierteWerte.nurSignifikanteStellen(sommer, QoderW)),
                entry(
                        SpaltenJahreshauptwerte.WertKalenderjahr, formatierteWerte.nurSignifikanteStellen(wertFürKalenderjahr.value(), QoderW)),

                entry(
                        SpaltenJahreshauptwerte.DatumKalenderjahr,""));
    } else {
        return Map.ofEntries(
                entry(
                        SpaltenJahreshauptwerte.WertAbflussjahr, formatierteWerte.nurSignifikanteStellen(wertFürAbflussjahr.value(), QoderW)),
                entry(
                        SpaltenJahreshauptwerte.Wasserstand, formatierteWerte.nurSignifikanteStellen(wasserstand, AbflussOderWasserstand.W)),
                entry(
                        SpaltenJahreshauptwerte.DatumAbflussjahr, formatierteWerte.datumMitMehrfachMarkierung(wertFürAbflussjahr)),
                entry(
                        SpaltenJahreshauptwerte.Winter, formatierteWerte.nurSignifikanteStellen(winter, QoderW)),
                entry(
                        SpaltenJahreshauptwerte.Sommer, formatierteWerte.nurSignifikanteStellen(sommer, QoderW)),
                entry(
                        SpaltenJahreshauptwerte.WertKalenderjahr, formatierteWerte.nurSignifikanteStellen(wertFürKalenderjahr.value(), QoderW)),
                entry(
                        SpaltenJahreshauptwerte.DatumKalenderjahr, formatierteWerte.datumMitMehrfachMarkierung(wertFürKalenderjahr)));
    }
  }

  /**
   * Builds eight rows for the whole series: five value rows from the multi-year data, and three
   * rate rows for MN, M and MH.
   */
  public Map<ZeilenHauptwerteDerZeitreihe, ? extends Map<SpaltenHauptwerteDerZeitreihe, String>>
      hauptwerteDerZeitreihe() {
    return Map.ofEntries(
        entry(
            ZeilenHauptwerteDerZeitreihe.N, zeileHauptwerteDerZeitreihe(Hauptwerte.Art.N)),
        entry(
            ZeilenHauptwerteDerZeitreihe.MN, zeileHauptwerteDerZeitreihe(Hauptwerte.Art.MN)),
        entry(
            ZeilenHauptwerteDerZeitreihe.M, zeileHauptwerteDerZeitreihe(Hauptwerte.Art.M)),
        entry(
            ZeilenHauptwerteDerZeitreihe.MH, zeileHauptwerteDerZeitreihe(Hauptwerte.Art.MH)),
        entry(
            ZeilenHauptwerteDerZeitreihe.H, zeileHauptwerteDerZeitreihe(Hauptwerte.Art.H)),
        entry(
            ZeilenHauptwerteDerZeitreihe.MNq, zeileMehrjährigeJahreswerteSpende(Hauptwerte.Art.MN)),
        entry(
            ZeilenHauptwerteDerZeitreihe.Mq, zeileMehrjährigeJahreswerteSpende(Hauptwerte.Art.M)),
        entry(
            ZeilenHauptwerteDerZeitreihe.MHq, zeileMehrjährigeJahreswerteSpende(Hauptwerte.Art.MH)));
  }

  /**
   * All seven columns blank; used for the rate rows when the data is a water level.
   */
  private Map<SpaltenHauptwerteDerZeitreihe, String> hauptwerteDerZeitreiheLeereZeile() {
      return Map.ofEntries(
              entry(
                      SpaltenHauptwerteDerZeitreihe.Jahr, ""),
              entry(
                      SpaltenHauptwerteDerZeitreihe.W, ""),
              entry(
                      SpaltenHauptwerteDerZeitreihe.Datum, ""),
              entry(
                      SpaltenHauptwerteDerZeitreihe.Winter, ""),
              entry(
                      SpaltenHauptwerteDerZeitreihe.Sommer, ""),
              entry(
                      SpaltenHauptwerteDerZeitreihe.Jahr_Kalenderjahr, ""),
              entry(
                      SpaltenHauptwerteDerZeitreihe.Datum_Kalenderjahr, ""));
  }

  /**
   * Converts the multi-year annual, half-year and calendar-year values into rates; W and both date
   * columns stay blank. If abflussspendeBerechnen is false, every value passed on is empty and the
   * formatter renders its empty form.
   */
  private Map<SpaltenHauptwerteDerZeitreihe, String> zeileMehrjährigeJahreswerteSpende(
      Hauptwerte.Art art) {

    if(QoderW == AbflussOderWasserstand.W) {
        return hauptwerteDerZeitreiheLeereZeile();
    }

    // value() yields an Optional number, which is what calculateRate takes.
    final Optional<Double> jahreswert = calculateRate(mehrjährigeHauptwerte.jahreswert(art).value());
    final Optional<Double> winter = calculateRate(mehrjährigeHauptwerte
        .abflusshalbjahr(art, Abflusshalbjahr.winter)
        .map(TimestampedValue::wert));
    final Optional<Double> sommer = calculateRate(mehrjährigeHauptwerte
        .abflusshalbjahr(art, Abflusshalbjahr.sommer)
        .map(TimestampedValue::wert));
    final Optional<Double> kalenderjahr =
        calculateRate(mehrjährigeHauptwerte.kalenderjahr(art).value());

    return Map.ofEntries(
        entry(
            SpaltenHauptwerteDerZeitreihe.Jahr, formatierteWerte.nurSignifikanteStellenFürSpende(jahreswert)),
        entry(
            SpaltenHauptwerteDerZeitreihe.W, ""),
        entry(
            SpaltenHauptwerteDerZeitreihe.Datum, ""),
        entry(
            SpaltenHauptwerteDerZeitreihe.Winter, formatierteWerte.nurSignifikanteStellenFürSpende(winter)),
        entry(
            SpaltenHauptwerteDerZeitreihe.Sommer, formatierteWerte.nurSignifikanteStellenFürSpende(sommer)),
        entry(
            SpaltenHauptwerteDerZeitreihe.Jahr_Kalenderjahr, formatierteWerte.nurSignifikanteStellenFürSpende(kalenderjahr)),
        entry(
            SpaltenHauptwerteDerZeitreihe.Datum_Kalenderjahr, ""));
  }

  /**
   * Series row: the value with its marked date for both year kinds, plus the winter and summer
   * values. For Q, the W column shows the daily water level on the day of occurrence.
   */
  private Map<SpaltenHauptwerteDerZeitreihe, String> zeileHauptwerteDerZeitreihe(
      Hauptwerte.Art art) {
    final OptionalMitMarkierung<?> jahreswert = mehrjährigeHauptwerte.jahreswert(art);
    // Computed from the whole marked value, because the lookup needs its day of occurrence.
    final String wasserstand = HauptwerteDerZeitreiheWasserstand(art, jahreswert);

    final Optional<? extends TimestampedValue> winter =
        mehrjährigeHauptwerte.abflusshalbjahr(art, Abflusshalbjahr.winter);
    final Optional<? extends TimestampedValue> sommer =
        mehrjährigeHauptwerte.abflusshalbjahr(art, Abflusshalbjahr.sommer);
    final OptionalMitMarkierung<?> kalenderjahr =
        mehrjährigeHauptwerte.kalenderjahr(art);

    return Map.ofEntries(
        entry(
            SpaltenHauptwerteDerZeitreihe.Jahr, formatierteWerte.nurSignifikanteStellen(jahreswert.value(), QoderW)),
        entry(
            SpaltenHauptwerteDerZeitreihe.W, wasserstand),
        entry(
            SpaltenHauptwerteDerZeitreihe.Datum, formatierteWerte.datumMitMehrfachMarkierung(jahreswert)),
        entry(
            SpaltenHauptwerteDerZeitreihe.Winter, formatierteWerte.nurSignifikanteStellen(winter.map(TimestampedValue::wert), QoderW)),
        entry(
            SpaltenHauptwerteDerZeitreihe.Sommer, formatierteWerte.nurSignifikanteStellen(sommer.map(TimestampedValue::wert), QoderW)),
        entry(
            SpaltenHauptwerteDerZeitreihe.Jahr_Kalenderjahr, formatierteWerte.nurSignifikanteStellen(kalenderjahr.value(), QoderW)),
        entry(
            SpaltenHauptwerteDerZeitreihe.Datum_Kalenderjahr, formatierteWerte.datumMitMehrfachMarkierung(kalenderjahr)));
  }

  /**
   * Yields an empty string for W data and for every kind but H and N. H reads the daily-maximum
   * series and N reads the daily-mean series, each on the value's tagDesAuftretens.
   */
  private String HauptwerteDerZeitreiheWasserstand(Hauptwerte.Art art,
      OptionalMitMarkierung<? extends TimestampedValue> jahreswert) {
    if (QoderW == AbflussOderWasserstand.W) {
      return "";
    }
    Optional<Day> day = jahreswert.tagDesAuftretens();
    if (art == Hauptwerte.Art.H) {
      return formatierterWasserstandshöchstwert(day);
    } else if (art == Hauptwerte.Art.N) {
      return formatierterWasserstandsniedrigwert(day);
    } else {
      return "";
    }
  }

  /**
   * The result is present only if both the daily-mean series and the day are present; otherwise an
   * empty value goes to the formatter.
   */
  private String formatierterWasserstandsniedrigwert(Optional<Day> day) {
    return formatierteWerte.nurSignifikanteStellenVonTimeStampedValue(
        tagesmittelwerteW.flatMap(
            tagesmittelwerte -> day.flatMap( tagesmittelwerte::desTages)),
        AbflussOderWasserstand.W);
  }

  /**
   * Same lookup as the low-value case, but in the daily-maxima series.
   */
  private String formatierterWasserstandshöchstwert(Optional<Day> day) {
    return formatierteWerte.nurSignifikanteStellenVonTimeStampedValue(
        tageshöchstwerteW.flatMap(
            tageshöchstwerte -> day.flatMap(tageshöchstwerte::desTages)),
        AbflussOderWasserstand.W);
  }

  /**
   * Maps N to the daily mean W and H to the daily maximum W on the value's day. M always gives
   * empty, and any other kind throws.
   */
  private Optional<Double> wasserstand(
      OptionalMitMarkierung<? extends TimestampedValue> wert, Hauptwerte.Art art) {
    switch (art) {
      case N:
        return tagesmittelW(wert);
      case M:
        return Optional.empty();
      case H:
        return tageshöchstwertW(wert);
      default:
        throw new IllegalStateException("Unexpected value: " + art);
    }
  }

  /**
   * Used for the W rate rows, so every column of the row exists and is blank.
   */
  private Map<SpaltenJahreshauptwerte, String> leereZeileJahreshauptwerte() {
    return Map.ofEntries(

        entry(
            SpaltenJahreshauptwerte.WertAbflussjahr, ""),
        entry(
            SpaltenJahreshauptwerte.Wasserstand, ""),
        entry(
            SpaltenJahreshauptwerte.DatumAbflussjahr, ""),
        entry(
            SpaltenJahreshauptwerte.Winter, ""),
        entry(
            SpaltenJahreshauptwerte.Sommer, ""),
        entry(
            SpaltenJahreshauptwerte.WertKalenderjahr, ""),
        entry(
            SpaltenJahreshauptwerte.DatumKalenderjahr, ""));
  }

  /**
   * Repeats the lookups of the annual row, then turns the Abflussjahr value, both half-years and
   * the Kalenderjahr value into rates. Only these four columns are filled; dates and Wasserstand
   * are left out.
   */
  private Map<SpaltenJahreshauptwerte, String> jahresSpendeVon(Hauptwerte.Art art) {
    final Abflussjahr abflussjahr = new Abflussjahr(jahr);
    final Kalenderjahr kalenderjahr = new Kalenderjahr(jahr);
    final OptionalMitMarkierung<?> wertFürAbflussjahr = hauptwerte.jahreswert(abflussjahr, art);
    final Optional<Double> winter = hauptwerte
        .jahresHalbjahrwert(abflussjahr, art, Abflusshalbjahr.winter)
        .map(TimestampedValue::wert);
    final Optional<Double> sommer = hauptwerte
        .jahresHalbjahrwert(abflussjahr, art, Abflusshalbjahr.sommer)
        .map(TimestampedValue::wert);
    final OptionalMitMarkierung<?> wertFürKalenderjahr = hauptwerte.jahreswert(kalenderjahr, art);

    final Optional<Double> spende = calculateRate(wertFürAbflussjahr.value());
    final Optional<Double> winterSpende = calculateRate(winter);
    final Optional<Double> sommerSpende = calculateRate(sommer);
    final Optional<Double> spendeKalenderjahr = calculateRate(wertFürKalenderjahr.value());
    return Map.ofEntries(

        entry(
            SpaltenJahreshauptwerte.WertAbflussjahr,
            formatierteWerte.nurSignifikanteStellenFürSpende(spende)),
        entry(
            SpaltenJahreshauptwerte.Winter,
            formatierteWerte.nurSignifikanteStellenFürSpende(winterSpende)),
        entry(
            SpaltenJahreshauptwerte.Sommer,
            formatierteWerte.nurSignifikanteStellenFürSpende(sommerSpende)),
        entry(
            SpaltenJahreshauptwerte.WertKalenderjahr,
            formatierteWerte.nurSignifikanteStellenFürSpende(spendeKalenderjahr)));
  }

  /**
   * Concatenates "HH", the string form of QoderW, the marked date and the value with its unit and
   * no padding. For Q data, this gives a text of the form "HHQ am <date>: <value>".
   */
  public String HH() {
    final var HH = hauptwerte.HH();
    return "HH"
        + QoderW
        + " am "
        + formatierteWerte.datumMitMehrfachMarkierung(HH)
        + ": "
        + formatierteWerte.mitEinheitNoPadding(HH.value(), QoderW);
  }

  /**
   * Same layout as HH, but for the lowest value NN.
   */
  public String NN() {
    final var NN = hauptwerte.NN();
    return "NN"
        + QoderW
        + " am "
        + formatierteWerte.datumMitMehrfachMarkierung(NN)
        + ": "
        + formatierteWerte.mitEinheitNoPadding(NN.value(), QoderW);
  }

  /**
   * Passes the value to hauptwerte.calculateRate with the catchment area and returns only the
   * resulting number. With the flag unset or no value, it returns empty without any call.
   */
  private Optional<Double> calculateRate(final Optional<Double> wert) {
    if (abflussspendeBerechnen && wert.isPresent()) {
      // The wrapper's timestamp is null, since only wert is read back; the cast fixes which
      // constructor the null argument matches.
      return hauptwerte.calculateRate(
              new TimestampedValue((ZonedDateTime) null, wert.get()), einzugsgebietInQuadratkilometer)
          .map(TimestampedValue::wert);
    } else {
      return Optional.<Double>empty();
    }
  }

  /**
   * Takes the day of the marked value's timestamp and returns the daily mean W from the ofDay
   * lookup. It is empty when the value has no timestamped value, when the series is missing or
   * when that day has no entry.
   */
  private Optional<Double> tagesmittelW(
      final OptionalMitMarkierung<? extends TimestampedValue> wert) {
    if (wert.timestampedValue().isPresent()) {
      final DateTime time = wert.timestampedValue().get().timestamp();
      return tagesmittelwerteW.flatMap(
          tagesmittelwerte -> tagesmittelwerte.ofDay(new Day(time))).map(TimestampedValue::wert);
    } else {
      return Optional.<Double>empty();
    }
  }

  /**
   * Like tagesmittelW, but looks the day up in the daily-maxima series through desTages.
   */
  private Optional<Double> tageshöchstwertW(
      final OptionalMitMarkierung<? extends TimestampedValue> wert) {
    if (wert.timestampedValue().isPresent()) {
      final DateTime time = wert.timestampedValue().get().timestamp();
      return tageshöchstwerteW.flatMap(
          tageshöchstwerte -> tageshöchstwerte.desTages(new Day(time)))
          .map(TimestampedValue::wert);
    } else {
      return Optional.<Double>empty();
    }
  }


  /**
   * Months in the report year use startJahr..endJahr; months of any other year use a range shifted
   * one year back. For example, with jahr=2020, startJahr=1991 and endJahr=2020, the month 2020-03
   * gets 1991..2020, and 2019-11 gets 1990..2019.
   */
  private YearsRange<? extends Year> zeitbereichFürMonat(final YearMonth monat) {
    if (monat.year() == jahr) {
      return new CalendarYearsRange(startJahr, endJahr);
    } else {
      return new CalendarYearsRange(startJahr - 1, endJahr - 1);
    }
  }
}
