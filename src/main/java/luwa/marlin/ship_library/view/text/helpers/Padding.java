/*
 * Pads strings with spaces to a fixed width for column-aligned text, centred, left or right. Input
 * first passes through a Format helper, and the width is measured on that result. Text already at
 * or beyond the width comes back unpadded and uncut, because spaces yields nothing for zero or
 * negative lengths.
 */
package luwa.marlin.ship_library.view.text.helpers;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import luwa.marlin.ship_library.util.Format;

public class Padding {
    /**
     * One fractional digit with a German comma, e.g. 12.34 becomes "12,3".
     */
    public static final NumberFormat kmFormat = new DecimalFormat("#.0", DecimalFormatSymbols.getInstance(Locale.GERMAN));

    public static String pad(final String original, final int requiredLengthIncludingPadding) {
        final String non_null_original = Format.nullSafeString(original);
        final int paddingLength = requiredLengthIncludingPadding - non_null_original.length();
        // An odd remainder puts the extra space on the right: "ab" padded to width 7 leaves 5,
        // giving 2 spaces before and 3 after.
        return spaces(paddingLength / 2) + non_null_original + spaces(paddingLength - paddingLength / 2);
    }

    public static String leftPad(final String original, final int requiredLengthIncludingPadding) {
        final String non_null_original = Format.nullSafeString(original);
        final int paddingLength = requiredLengthIncludingPadding - non_null_original.length();
        return spaces(paddingLength) + non_null_original;
    }

    public static String leftPadAdaptSpaces(final String original, final int requiredLengthIncludingPadding) {
        // The width is measured after the Format conversion, so the padding fits the converted
        // text rather than the original.
        final String non_null_original = Format.nullSafeStringWittHalfedDoubleSpaces(original);
        final int paddingLength = requiredLengthIncludingPadding - non_null_original.length();
        return spaces(paddingLength) + non_null_original;
    }

    public static String rightPad(final String original, final int requiredLengthIncludingPadding) {
        final String non_null_original = Format.nullSafeString(original);
        return non_null_original + spaces(requiredLengthIncludingPadding - non_null_original.length());
    }

    /**
     * Returns the empty string for zero or negative length.
     */
    public static String spaces(final int length) {
        return IntStream.range(0, length).mapToObj(i -> " ").collect(Collectors.joining());
    }
}
