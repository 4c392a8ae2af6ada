package com.dranetor.threedg.chart;

import java.util.Locale;

/**
 * BIDI text support that an application may plug into a chart: BidiTextHelper hands each label
 * to it before the label is drawn.
 */
public interface LabelFormatter3
{
    /**
     * Returns the label as it is to be drawn for the locale and text direction.
     */
    String format(String label, Locale locale, int direction);

    /**
     * The text direction used for the locale when the chart sets none.
     */
    int getDefaultStyle(Locale locale);
}
