package luwa.marlin.ship_library.model;

import java.util.List;
import java.util.Optional;
import java.util.stream.Stream;

import luwa.marlin.ship_library.model.value.Tageshuf6chstwert;
import luwa.marlin.ship_library.model.value.Tagesmittelwert;
import luwa.marlin.ship_library.model.value.TimestampedValue;
import luwa.marlin.ship_library.model.year.Abflussjahr;
import luwa.marlin.ship_library.model.year.Ausfalljahre;
import luwa.marlin.ship_library.model.year.Kalenderjahr;
import luwa.marlin.ship_library.model.year.Year;
import luwa.marlin.ship_library.model.year.YearMonth;
import luwa.marlin.ship_library.model.year.YearsRange;
import luwa.marlin.ship_library.util.OptionalMitMarkierung;
import luwa.marlin.ship_library.util.math.MaxFinder;
import luwa.marlin.ship_library.util.math.Meaner;
import luwa.marlin.ship_library.util.math.MinFinder;

public class Hauptwerte {

    private final Tagesmittelwerte tagesmittelwerte;
    private final Tageshuf6chstwerte tageshöchstwerte;

    private final Scheitelwerte alleScheitelwerte;
    private final Tagesmittelwerte alleTagesmittel;
    private final Ausfalljahre ausfalljahre;
    private final Tageshuf6chstwerte tageshöchstwerteAuchAusfalljahre;
    private final Tagesmittelwerte tagesmittelwerteAuchAusfalljahre;


    /**
     * Monthly values read the unfiltered series, which still include the Ausfalljahre. Yearly,
     * half-year and multi-year values read the filtered series, which exclude them.
     */
    public Hauptwerte(Tagesmittelwerte tagesmittelwerteAuchAusfalljahre, Tageshuf6chstwerte tageshöchstwerteAuchAusfalljahre, Scheitelwerte alleScheitelwerte, Tagesmittelwerte alleTagesmittel, Ausfalljahre ausfalljahre) {
        // Tagesmittel
        this.tagesmittelwerte = Tagesmittelwerte.without(tagesmittelwerteAuchAusfalljahre, ausfalljahre::contain);
        this.tagesmittelwerteAuchAusfalljahre = tagesmittelwerteAuchAusfalljahre;
        // Tageshöchstwerte
        this.tageshöchstwerte = Tageshuf6chstwerte.without(tageshöchstwerteAuchAusfalljahre, ausfalljahre::contain);
        this.tageshöchstwerteAuchAusfalljahre = tageshöchstwerteAuchAusfalljahre;
        this.alleScheitelwerte = alleScheitelwerte;
        this.alleTagesmittel = alleTagesmittel;
        this.ausfalljahre = ausfalljahre;
    }

    public enum Art {N, MN, H, MH, M}

    /**
     * Only N, H and M are defined for a single month; MN and MH throw. M is averaged only over a
     * complete month.
     */
    public List<? extends TimestampedValue> monatswert(YearMonth month, Art art) {
        return switch (art) {
            case N -> monatsniedrigwert(month);
            case H -> monatshöchstwert(month);
            case M ->
                    List.of(new Meaner(tagesmittelwerteAuchAusfalljahre.werte().werteFürMonatFallsVollständig(month)).mean());
            default -> throw new IllegalArgumentException("Unexpected value: " + art);
        };
    }

    private List<? extends TimestampedValue> monatshöchstwert(YearMonth month) {
        return new MaxFinder<>(tageshöchstwerteAuchAusfalljahre.werteFürMonatFallsVollständig(month)).maxima();
    }

    /**
     * An incomplete month yields an empty list, never a partial minimum.
     */
    private List<? extends TimestampedValue> monatsniedrigwert(YearMonth month) {
        var werte = tagesmittelwerteAuchAusfalljahre.werte();
        if (werte.monatVollständig(month)) return werte.minFinder(month).minima();
        return List.of();
    }

    public OptionalMitMarkierung<? extends TimestampedValue> mehrjährigerMonatswert(YearsRange<? extends Year> yearsRange, int month, Art art) {
        // The stream can be consumed only once. This is fine because exactly one switch branch
        // runs.
        Stream<YearMonth> monate = yearsRange.monate(month);
        return switch (art) {
            case M ->
                    new OptionalMitMarkierung<>(new Meaner(tagesmittelwerteAuchAusfalljahre.werteFürVollständigeMonate(monate)).mean());
            case H -> {
                // Only complete months are kept, and each one contributes its first tied maximum.
                Stream<? extends TimestampedValue> höchstwerte = monate
                        .filter(tageshöchstwerteAuchAusfalljahre::monatVollständig)
                        .map(monat -> monatshöchstwert(monat).get(0));
                yield new OptionalMitMarkierung<>(new MaxFinder<>(höchstwerte).maxima());
            }
            case N -> {
                // The filter must stay before the map: monatsniedrigwert returns an empty list for
                // an incomplete month, and get(0) would then throw. Only the first of several tied
                // monthly minima is taken, so each month counts once.
                Stream<? extends TimestampedValue> niedrigwerte = monate
                        .filter(tagesmittelwerteAuchAusfalljahre::monatVollständig)
                        .map(monat -> monatsniedrigwert(monat).get(0));
                yield new OptionalMitMarkierung<TimestampedValue>(new MinFinder<TimestampedValue>(niedrigwerte).minima());
            }
            // MN and MH average one representative extreme per complete month. Months that are not
            // complete are left out rather than counted as gaps.
            case MN ->
                    new OptionalMitMarkierung<>(new Meaner(monate.filter(tagesmittelwerteAuchAusfalljahre::monatVollständig).map(monat -> monatsniedrigwert(monat).get(0))).mean());
            case MH ->
                    new OptionalMitMarkierung<>(new Meaner(monate.filter(tageshöchstwerteAuchAusfalljahre::monatVollständig).map(monat -> monatshöchstwert(monat).get(0))).mean());
            default -> throw new IllegalStateException("Unexpected value: " + art);
        };
    }


    /**
     * Converts a value to a rate per unit of basin size: wert * 1000 / size, keeping the
     * timestamp. For example, 5.0 over 250 gives 20.0. Returns empty for a null or gap value and
     * for a null or zero size, so no division by zero happens.
     */
    public Optional<TimestampedValue> calculateRate(TimestampedValue q, Double drainageBasinSize) {
        if (null == q || q.istLücke() || drainageBasinSize == null || drainageBasinSize == 0) return Optional.empty();
        return Optional.of(new TimestampedValue(q.timestamp(), q.wert() * 1_000d / drainageBasinSize));
    }


    /**
     * Scheitelwerte take precedence over daily maxima. The daily maxima, without Ausfalljahre, are
     * used only when there are no Scheitelwerte at all.
     */
    public OptionalMitMarkierung<? extends TimestampedValue> HH() {
        List<? extends TimestampedValue> list = alleScheitelwerte.values().isEmpty()
                ? tageshöchstwerte.values()
                : alleScheitelwerte.values();
        return new OptionalMitMarkierung<>(new MaxFinder<>(list.stream()).maxima());
    }


    /**
     * Uses alleTagesmittel, not the series filtered by Ausfalljahre.
     */
    public OptionalMitMarkierung<Tagesmittelwert> NN() {
        return new OptionalMitMarkierung<>(new MinFinder<Tagesmittelwert>(alleTagesmittel.values().stream()).minima());
    }


    /**
     * Only H, M and N are defined per half-year; any other Art throws.
     */
    public Optional<TimestampedValue> jahresHalbjahrwert(Abflussjahr jahr, Art art, Abflusshalbjahr halbjahr) {
        return switch (art) {
            case H -> switch (halbjahr) {
                case sommer -> TimestampedValue.toOptional(tageshöchstwerte.yearSummerHW(jahr));
                case winter -> TimestampedValue.toOptional(tageshöchstwerte.yearWinterHW(jahr));
                default -> throw new IllegalStateException("Unexpected value: " + halbjahr);
            };
            case M -> switch (halbjahr) {
                case sommer -> TimestampedValue.toOptional(tagesmittelwerte.yearSummerMW(jahr));
                case winter -> TimestampedValue.toOptional(tagesmittelwerte.yearWinterMW(jahr));
                default -> throw new IllegalStateException("Unexpected value: " + halbjahr);
            };
            case N -> switch (halbjahr) {
                case sommer -> TimestampedValue.toOptional(tagesmittelwerte.yearSummerNW(jahr));
                case winter -> TimestampedValue.toOptional(tagesmittelwerte.yearWinterNW(jahr));
                default -> throw new IllegalStateException("Unexpected value: " + halbjahr);
            };
            default -> throw new IllegalStateException("Unexpected value: " + art);
        };
    }

    /**
     * MN and MH have no single-year meaning and throw here.
     */
    public OptionalMitMarkierung<? extends TimestampedValue> jahreswert(Year jahr, Art art) {
        return switch (art) {
            case H -> new OptionalMitMarkierung<>(tageshöchstwerte.yearHW(jahr));
            case M -> new OptionalMitMarkierung<>(tagesmittelwerte.yearMW(jahr));
            case N -> new OptionalMitMarkierung<>(tagesmittelwerte.yearNW(jahr));
            default -> throw new IllegalStateException("Unexpected value: " + art);
        };
    }

    public mehrjue4hrigeHauptwerte yearsRangeMainValues(int startYear, int endYear) {
        return new mehrjue4hrigeHauptwerte(startYear, endYear, ausfalljahre);
    }


    /**
     * Inner class: it reads the outer filtered series. All aggregation happens once in the
     * constructor, and the accessors only read the finished finders and meaners.
     */
    public class mehrjue4hrigeHauptwerte {

        private final int startYear;
        private final int endYear;
        private final Ausfalljahre ausfalljahre;

        private final MinFinder<Tagesmittelwert> winterMinFinder = new MinFinder<>();
        private final Meaner<TimestampedValue> winterMinMeaner = new Meaner<>();
        private final Meaner<TimestampedValue> winterMeaner = new Meaner<>();
        private final Meaner<TimestampedValue> winterMaxMeaner = new Meaner<>();
        private final MaxFinder<Tageshuf6chstwert> winterMaxFinder = new MaxFinder<>();

        private final MinFinder<Tagesmittelwert> summerMinFinder = new MinFinder<>();
        private final Meaner<TimestampedValue> summerMinMeaner = new Meaner<>();
        private final Meaner<TimestampedValue> summerMeaner = new Meaner<>();
        private final Meaner<TimestampedValue> summerMaxMeaner = new Meaner<>();
        private final MaxFinder<Tageshuf6chstwert> summerMaxFinder = new MaxFinder<>();

        private final MinFinder<Tagesmittelwert> yearsMinFinder = new MinFinder<>();
        private final Meaner<TimestampedValue> yearsMinMeaner = new Meaner<>();
        private final Meaner<TimestampedValue> yearsMeaner = new Meaner<>();
        private final Meaner<TimestampedValue> yearsMaxMeaner = new Meaner<>();
        private final MaxFinder<Tageshuf6chstwert> yearsMaxFinder = new MaxFinder<>();

        private final MinFinder<Tagesmittelwert> calendarYearsMinFinder = new MinFinder<>();
        private final Meaner<TimestampedValue> calendarYearsMinMeaner = new Meaner<>();
        private final Meaner<TimestampedValue> calendarYearsMeaner = new Meaner<>();
        private final Meaner<TimestampedValue> calendarYearsMaxMeaner = new Meaner<>();
        private final MaxFinder<Tageshuf6chstwert> calendarYearsMaxFinder = new MaxFinder<>();


        /**
         * Both years are inclusive. If startYear is greater than endYear, nothing is aggregated.
         */
        public mehrjue4hrigeHauptwerte(int startYear, int endYear, Ausfalljahre ausfalljahre) {
            this.startYear = startYear;
            this.endYear = endYear;
            this.ausfalljahre = ausfalljahre;
            calculate();
        }

        private void calculate() {
            for (int year = startYear; year <= endYear; year++) {
                Abflussjahr abflussjahr = new Abflussjahr(year);
                // Skipping by Abflussjahr also skips the calendar year with the same number, even
                // though the calendar values are looked up separately.
                if (!ausfalljahre.contain(abflussjahr)) {
                    Tagesmittelwert winterNW = tagesmittelwerte.yearWinterNW(abflussjahr);
                    winterMinFinder.add(winterNW);
                    winterMinMeaner.add(winterNW);
                    winterMeaner.add(tagesmittelwerte.yearWinterMW(abflussjahr));
                    Tageshuf6chstwert winterHW = tageshöchstwerte.yearWinterHW(abflussjahr);
                    winterMaxFinder.add(winterHW);
                    winterMaxMeaner.add(winterHW);

                    Tagesmittelwert summerNW = tagesmittelwerte.yearSummerNW(abflussjahr);
                    summerMinFinder.add(summerNW);
                    summerMinMeaner.add(summerNW);
                    summerMeaner.add(tagesmittelwerte.yearSummerMW(abflussjahr));
                    Tageshuf6chstwert summerHW = tageshöchstwerte.yearSummerHW(abflussjahr);
                    summerMaxFinder.add(summerHW);
                    summerMaxMeaner.add(summerHW);

                    // A year can have several tied minima. All of them go to the finder, but only
                    // the first goes to the meaner, so each year weighs once in MNW. The size
                    // check skips years without a value.
                    List<Tagesmittelwert> yearNW = tagesmittelwerte.yearNW(abflussjahr);
                    yearsMinFinder.addAll(yearNW);
                    if (yearNW.size() > 0) {
                        yearsMinMeaner.add(yearNW.get(0));
                    }
                    yearsMeaner.add(tagesmittelwerte.yearMW(abflussjahr));
                    // Same rule for maxima: every tie goes to HW, and one value per year goes to
                    // MHW.
                    List<Tageshuf6chstwert> yearHW = tageshöchstwerte.yearHW(abflussjahr);
                    yearsMaxFinder.addAll(yearHW);
                    if (yearHW.size() > 0) {
                        yearsMaxMeaner.add(yearHW.get(0));
                    }

                    // Calendar-year values are collected under the same Ausfalljahre check and the
                    // same tie rule as the Abflussjahr values.
                    Kalenderjahr kalenderjahr = new Kalenderjahr(year);
                    List<Tagesmittelwert> calendarYearNW = tagesmittelwerte.yearNW(kalenderjahr);
                    calendarYearsMinFinder.addAll(calendarYearNW);
                    if (calendarYearNW.size() > 0) {
                        calendarYearsMinMeaner.add(calendarYearNW.get(0));
                    }
                    calendarYearsMeaner.add(tagesmittelwerte.yearMW(kalenderjahr));
                    List<Tageshuf6chstwert> calendarYearHW = tageshöchstwerte.yearHW(kalenderjahr);
                    calendarYearsMaxFinder.addAll(calendarYearHW);
                    if (calendarYearHW.size() > 0) {
                        calendarYearsMaxMeaner.add(calendarYearHW.get(0));
                    }
                }
            }
        }

        public Optional<? extends TimestampedValue> abflusshalbjahrN(Abflusshalbjahr abflusshalbjahr) {
            return switch (abflusshalbjahr) {
                case sommer -> summerMinFinder.min();
                case winter -> winterMinFinder.min();
                default -> throw abflusshalbjahr.MissingCaseInSwitch;
            };
        }

        public Optional<? extends TimestampedValue> abflusshalbjahrH(Abflusshalbjahr abflusshalbjahr) {
            return switch (abflusshalbjahr) {
                case sommer -> summerH();
                case winter -> winterH();
                default -> throw abflusshalbjahr.MissingCaseInSwitch;
            };
        }

        public TimestampedValue abflusshalbjahrMN(Abflusshalbjahr abflusshalbjahr) {
            return switch (abflusshalbjahr) {
                case sommer -> summerMinMeaner.mean();
                case winter -> winterMinMeaner.mean();
                default -> throw abflusshalbjahr.MissingCaseInSwitch;
            };
        }

        public TimestampedValue abflusshalbjahrM(Abflusshalbjahr abflusshalbjahr) {
            return switch (abflusshalbjahr) {
                case sommer -> summerMeaner.mean();
                case winter -> winterMeaner.mean();
                default -> throw abflusshalbjahr.MissingCaseInSwitch;
            };
        }

        public TimestampedValue abflusshalbjahrMH(Abflusshalbjahr abflusshalbjahr) {
            return switch (abflusshalbjahr) {
                case sommer -> summerMaxMeaner.mean();
                case winter -> winterMaxMeaner.mean();
                default -> throw abflusshalbjahr.MissingCaseInSwitch;
            };
        }

        public List<Tagesmittelwert> NW() {
            return yearsMinFinder.minima();
        }

        public TimestampedValue MNW() {
            return yearsMinMeaner.mean();
        }

        public TimestampedValue MW() {
            return yearsMeaner.mean();
        }

        public TimestampedValue MHW() {
            return yearsMaxMeaner.mean();
        }

        public Optional<? extends TimestampedValue> winterH() {
            return winterMaxFinder.max();
        }

        public Optional<? extends TimestampedValue> summerH() {
            return summerMaxFinder.max();
        }

        public List<Tageshuf6chstwert> HW() {
            return yearsMaxFinder.maxima();
        }

        public List<Tagesmittelwert> calendarYearsNW() {
            return calendarYearsMinFinder.minima();
        }

        public TimestampedValue calendarYearsMNW() {
            return calendarYearsMinMeaner.mean();
        }

        public TimestampedValue calendarYearsMW() {
            return calendarYearsMeaner.mean();
        }

        public TimestampedValue calendarYearsMHW() {
            return calendarYearsMaxMeaner.mean();
        }

        public List<Tageshuf6chstwert> calendarYearsHW() {
            return calendarYearsMaxFinder.maxima();
        }

        /**
         * All five Art values are handled over the range of years, unlike the single-year
         * jahreswert.
         */
        public OptionalMitMarkierung<? extends TimestampedValue> jahreswert(Art art) {
            return switch (art) {
                case H -> new OptionalMitMarkierung<>(HW());
                case M -> new OptionalMitMarkierung<>(MW());
                case N -> new OptionalMitMarkierung<>(NW());
                case MN -> new OptionalMitMarkierung<>(MNW());
                case MH -> new OptionalMitMarkierung<>(MHW());
                default -> throw new IllegalArgumentException("Unexpected value: " + art);
            };
        }

        public OptionalMitMarkierung<? extends TimestampedValue> kalenderjahr(Art art) {
            return switch (art) {
                case H -> new OptionalMitMarkierung<>(calendarYearsHW());
                case M -> new OptionalMitMarkierung<>(calendarYearsMW());
                case N -> new OptionalMitMarkierung<>(calendarYearsNW());
                case MN -> new OptionalMitMarkierung<>(calendarYearsMNW());
                case MH -> new OptionalMitMarkierung<>(calendarYearsMHW());
                default -> throw new IllegalArgumentException("Unexpected value: " + art);
            };
        }

        /**
         * Mean-based values are wrapped as Optional here. H and N already come back as Optional
         * from their finders.
         */
        public Optional<? extends TimestampedValue> abflusshalbjahr(Art art, Abflusshalbjahr abflusshalbjahr) {
            return switch (art) {
                case H -> abflusshalbjahrH(abflusshalbjahr);
                case M -> abflusshalbjahrM(abflusshalbjahr).asOptional();
                case N -> abflusshalbjahrN(abflusshalbjahr);
                case MN -> abflusshalbjahrMN(abflusshalbjahr).asOptional();
                case MH -> abflusshalbjahrMH(abflusshalbjahr).asOptional();
                default -> throw new IllegalArgumentException("Unexpected value: " + art);
            };
        }
    }
}
