package com.torvevia.visualization.formatting;

/**
 * Formats numbers; the text is read with out().
 */
public interface INumericFormatter extends IFormatter {
    boolean format(double value);

    boolean format(long value);
}
