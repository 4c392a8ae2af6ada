package com.dranetor.threedg.chart;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;

/**
 * Formats the values the charts show as data text, in the canvas's locale.
 */
public final class ValueFormatter
{
    private ValueFormatter()
    {
    }

    /**
     * The value as text: with the pattern (a DecimalFormat pattern) where one is given, else in
     * the locale's number format; format is the chart's format preset, whose 0 is that general
     * number format.
     */
    public static String format(ChartCanvas chart, int format, double value, String pattern)
    {
        NumberFormat numberFormat;
        if (pattern != null && pattern.length() > 0)
            numberFormat = new DecimalFormat(pattern, DecimalFormatSymbols.getInstance(chart.getLocale()));
        else
            numberFormat = NumberFormat.getInstance(chart.getLocale());
        return numberFormat.format(value);
    }

    /**
     * Whether the format preset shows values as percentages (LabelFormatter's percent codes).
     */
    public static boolean isPercentFormat(int format)
    {
        return LabelFormatter.isPercent(format);
    }
}
