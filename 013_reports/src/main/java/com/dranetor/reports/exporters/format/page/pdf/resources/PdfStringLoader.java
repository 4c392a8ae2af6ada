/*
 * Gives the PDF exporter localized error strings. One static StringLoaderFactory for the
 * errorstrings bundle hands out a loader per locale, and loadString reads a code from that loader.
 */
package com.dranetor.reports.exporters.format.page.pdf.resources;

import com.dranetor.reports.common.StringLoader;
import com.dranetor.reports.common.StringLoaderFactory;

import java.util.Locale;

public final class PdfStringLoader {

    private static StringLoaderFactory factory = new StringLoaderFactory("com.dranetor.reports.exporters.format.page.pdf.resources.errorstrings");

    protected PdfStringLoader() {
    }

    public static StringLoaderFactory getFactory() {
        return factory;
    }

    public static StringLoader getInstance(Locale inLocale) {
        return factory.getStringLoader(inLocale);
    }

    /**
     * Each call fetches the loader for the locale afresh from the shared factory before the
     * lookup.
     */
    public static String loadString(Locale inLocale, String errorCode) {
        return getInstance(inLocale).loadString(errorCode);
    }

}
