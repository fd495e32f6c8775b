/*
 * Formats long counts as short strings with K, M or B suffixes, each method using its own
 * thresholds and precision. formatKMBNumber and formatKMBNumberAboutLessThan99999 group digits
 * with the shared US-locale formatter, while the other two build plain strings. Each method
 * truncates by integer division and never rounds.
 */
package com.quavivex.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class NumberFormatUtils {

    /**
     * Parallel to SUFFIX and ordered largest first, so the first step the number reaches picks the
     * unit.
     */
    private static final long[] STEP = {1_000_000_000L, 1_000_000L, 1000L};
    private static final String[] SUFFIX = {"B", "M", "K"};

    /**
     * Locale.US fixes the comma as the grouping separator whatever the device locale is, e.g. 1234
     * becomes "1,234".
     */
    private static final DecimalFormat format =
            new DecimalFormat("#,###", new DecimalFormatSymbols(Locale.US));

    public static String formatKMBNumber(long number) {
        String suffix = "";
        // Each threshold is a thousand times its divisor, so at least four digits stay before the
        // suffix, e.g. 1_234_567 becomes 1234, then "1,234K". Negative numbers take no branch and
        // print whole.
        if (number >= 1_000_000_000_000L) {
            number /= 1_000_000_000L;
            suffix = "B";
        } else if (number >= 1_000_000_000L) {
            number /= 1_000_000L;
            suffix = "M";
        } else if (number >= 100_000L) {
            number /= 1_000L;
            suffix = "K";
        }

        return format.format(number) + suffix;
    }

    public static String formatKMBNumberShorter(long number) {
        if (number >= 1_000_000_000L) {
            // Division truncates, so 1_999 gives "1K" and 999_999 gives "999K".
            return "" + (number / 1_000_000_000L) + "B";
        } else if (number >= 1_000_000L) {
            return "" + (number / 1_000_000L) + "M";
        } else if (number >= 1_000L) {
            return "" + (number / 1_000L) + "K";
        }

        return Long.toString(number);
    }

    /**
     * A number without K B M ends will be shown just as is.
     * All numbers >= 1K shown as ...k ...M ...B and even less than 1 fractional part
     */
    public static CharSequence formatKMBNumberShorterWithFloatPoint(long number) {
        for (int i = 0; i < STEP.length; i++) {
            long step = STEP[i];
            String suffix = SUFFIX[i];
            if (number >= step) {
                long main = number / step;
                // Keeps only the first truncated fractional digit, e.g. 1_250_000 gives main 1 and
                // rest 250_000 / 100_000 = 2, so "1.2M". A zero digit drops the point: 1_050_000
                // gives "1M".
                long rest = (number % step) / (step / 10L);
                if (rest == 0) {
                    return "" + main + suffix;
                } else {
                    return "" + main + '.' + rest + suffix;
                }
            }
        }
        return Long.toString(number);
    }

    /**
     * A number <= 99999 will be shown just as is
     */
    public static CharSequence formatKMBNumberAboutLessThan99999(long number) {
        // 99999 stays "99,999", and 100000 becomes "100K".
        if (number <= 99999) {
            return format.format(number);
        }
        return formatKMBNumberShorterWithFloatPoint(number);
    }

}
