package com.torvevia.visualization.formatting;

/**
 * A format pattern for numbers.
 */
public interface INumericFormatPattern extends IFormatPattern {
}
