/*
 * Pairs Tagesmittelwerte with the ranges of supplemented values so that callers can read a day's
 * value after an NHN transformation and ask whether that day counts as supplemented.
 */
package luwa.marlin.ship_library.model;

import luwa.marlin.ship_library.model.value.NHNTransformationOfTimestampedValues;
import luwa.marlin.ship_library.model.value.Tagesmittelwert;
import luwa.marlin.ship_library.model.year.YearMonth;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;

public class Tageswerte {

    private final Tagesmittelwerte tagesmittelwerte;

    private final ZeitbereicheMitErgue4nztenWerten editedRanges;

    private final NHNTransformationOfTimestampedValues maybeNHNTransform;

    public Tageswerte(Tagesmittelwerte tagesmittelwerte, ZeitbereicheMitErgue4nztenWerten editedRanges) {
        this(tagesmittelwerte, editedRanges, NHNTransformationOfTimestampedValues.doNothing());
    }

    public Tageswerte(Tagesmittelwerte tagesmittelwerte, ZeitbereicheMitErgue4nztenWerten editedRanges, NHNTransformationOfTimestampedValues transformation) {
        this.tagesmittelwerte = tagesmittelwerte;
        this.editedRanges = editedRanges;
        maybeNHNTransform = transformation;
    }

    public Tagesmittelwert valueFor(YearMonth month, int day) {
        // The transformation is applied on every read, not on storage.
        return maybeNHNTransform.forValue(tagesmittelwerte.valueFor(month, day));
    }

    public boolean istErgänzt(Tagesmittelwert value) {
        // Supplementation is checked for the day interval that contains the timestamp, not for the
        // instant itself.
        Interval day = dayIntervalFor(value.timestamp());
        return editedRanges.isEdited(day);
    }

    private static Interval dayIntervalFor(DateTime timestamp) {
        // The start is midnight in the timestamp's own zone; the end is 23:59:59.999 at a fixed
        // offset of UTC+1. For a timestamp in UTC+1 this spans exactly one local day. For a UTC
        // timestamp it runs from 00:00 UTC to 22:59:59.999 UTC.
        DateTime dayStart = timestamp.withMillisOfDay(0);
        DateTime dayEnd = new DateTime(dayStart, DateTimeZone.forOffsetHours(1))
                .withTime(23, 59, 59, 999);
        return new Interval(dayStart, dayEnd);
    }
}
