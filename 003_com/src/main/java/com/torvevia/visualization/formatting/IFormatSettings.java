package com.torvevia.visualization.formatting;

import java.util.Locale;

/**
 * The settings formatters work with, such as the locale.
 */
public interface IFormatSettings {
    Locale getLocale();
}
