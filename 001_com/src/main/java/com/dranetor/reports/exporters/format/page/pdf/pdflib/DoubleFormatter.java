package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Writes numbers in PDF number syntax: plain decimal notation without exponent, at most four
 * decimal places, no trailing zeros and no trailing point.
 */
final class DoubleFormatter
{
    private static final int DECIMALS = 4;

    private DoubleFormatter()
    {
    }

    static String format(double value)
    {
        if (Double.isNaN(value) || Double.isInfinite(value))
            throw new IllegalArgumentException(String.valueOf(value));
        BigDecimal rounded = new BigDecimal(value).setScale(DECIMALS, RoundingMode.HALF_UP).stripTrailingZeros();
        if (rounded.signum() == 0)
            return "0";
        if (rounded.scale() < 0)
            rounded = rounded.setScale(0);
        return rounded.toPlainString();
    }
}
