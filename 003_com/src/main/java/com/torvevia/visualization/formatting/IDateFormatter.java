package com.torvevia.visualization.formatting;

import java.util.Date;

/**
 * Formats dates; the text is read with out().
 */
public interface IDateFormatter extends IFormatter {
    boolean format(Date value);
}
