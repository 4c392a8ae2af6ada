package com.torvevia.visualization.formatting;

/**
 * A formatter: a format call of a subinterface formats one value, and out returns the text of the
 * latest value formatted.
 */
public interface IFormatter {
    String out();
}
