/*
 * Looks up localized text for the Excel exporter from one resource base name, through a single
 * shared factory. The public constants are keys for the boolean display formats, and callers pass
 * them to getString. The private constructor keeps the class from being instantiated.
 */
package com.dranetor.reports.exporters.excel.resources;

import com.dranetor.reports.common.CrystalResourcesFactory;

import java.util.Locale;

public class ExcelExporterStrings
{
    private static final CrystalResourcesFactory resourcesFactory = new CrystalResourcesFactory("com.dranetor.reports.exporters.excel.resources.excelStrings");
    public static final String yOrNFormatKey = "BooleanFormatYorN";
    public static final String oneOrZeroFormatKey = "BooleanFormatOneOrZero";
    public static final String trueOrFalseFormatKey = "BooleanFormatTorF";
    public static final String trueOrFalseWordsFormatKey = "BooleanFormatTrueOrFalse";
    public static final String yesOrNoFormatKey = "BooleanFormatYesOrNo";
    
    private ExcelExporterStrings() {
        super();
    }
    
    /**
     * Asks the factory for the locale's instance on every call, then loads the key from it.
     */
    public static String getString(final Locale locale, final String s) {
        return ExcelExporterStrings.resourcesFactory.getInstance(locale).loadString(s);
    }
}
