/*
 * Holds the one locale given at construction; the final field never changes.
 */
package com.torvevia.visualization.formatting.defaultimpl;

import com.torvevia.visualization.formatting.IFormatSettings;

import java.util.Locale;

/**
 * Format settings of SimpleFormatFactory: the locale alone.
 */
public class SimpleFormatSettings implements IFormatSettings {
    private final Locale locale_;

    public SimpleFormatSettings(Locale locale) {
        // There is no null check, so a null locale is kept and returned as is.
        locale_ = locale;
    }

    public Locale getLocale() {
        return locale_;
    }
}
