package com.torvevia.visualization.formatting;

/**
 * A format pattern for dates.
 */
public interface IDateFormatPattern extends IFormatPattern {
}
