// Stand-in for MPAndroidChart 2.x, which no registry serves: the number formatting helper.
package com.github.mikephil.charting.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;

public final class Utils {

    private Utils() {
    }

    /**
     * Formats number with exactly digitCount decimals (rounded half up), with the default locale's
     * thousands separators when separateThousands is true. For example (1234.5f, 0, true) gives
     * "1,235" in an English locale.
     */
    public static String formatNumber(float number, int digitCount, boolean separateThousands) {
        int digits = Math.max(0, digitCount);
        // Uses the default locale's separators, whereas MPAndroidChart's own formatNumber always
        // writes '.' for decimals and ',' between thousands.
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setGroupingUsed(separateThousands);
        format.setMinimumFractionDigits(digits);
        format.setMaximumFractionDigits(digits);
        format.setRoundingMode(RoundingMode.HALF_UP);
        if (Float.isNaN(number) || Float.isInfinite(number)) {
            return format.format(number);
        }
        // Rounds the decimal the float prints as, so 2.675f gives "2.68" rather than "2.67".
        return format.format(new BigDecimal(Float.toString(number)));
    }
}
