package com.dranetor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.reports.common.value.ValueType;
import com.priterio.sdk.enums.CalendarType;
import com.priterio.sdk.enums.EraType;
import java.util.Locale;
import org.junit.jupiter.api.Test;

/** Locale date patterns and number layouts read into field properties. */
class SystemFieldPropertiesTest
{
    /** Three era letters are the abbreviated era, like one or two; only four or more give the long era. */
    @Test
    void threeEraLettersAreTheAbbreviatedEra()
    {
        DateFieldProperties props = new DateFieldProperties();
        SystemFieldProperties.TestHelper.testParseDatePattern(props, "GGG yyyy");
        assertEquals(EraType.shortEra, props.getEraType());
    }

    /** The blank between an era and a one-letter year that ends the pattern belongs to the era, not to the date's prefix. */
    @Test
    void blankBetweenEraAndOneLetterYearIsNoPrefix()
    {
        DateFieldProperties props = new DateFieldProperties();
        SystemFieldProperties.TestHelper.testParseDatePattern(props, "G y");
        assertEquals("", props.getZeroSeparator());
    }

    /** A euro locale's currency properties, built on a server whose default locale uses the dollar, show the euro. */
    @Test
    void currencySymbolComesFromTheRequestedLocale()
    {
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.US);
        try
        {
            FieldProperties props = SystemFieldProperties.forExport(Locale.GERMANY, ValueType.currency, new FieldProperties());
            assertEquals("\u20ac", props.getCurrencyFieldProperties().getCurrencySymbol());
        }
        finally
        {
            Locale.setDefault(saved);
        }
    }

    /** A Thai report's date properties, built on a server whose default locale is US English, take the Thai calendar. */
    @Test
    void thaiDatePropertiesTakeTheThaiCalendar()
    {
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.US);
        try
        {
            FieldProperties props = SystemFieldProperties.forExport(new Locale("th", "TH"), ValueType.date, new FieldProperties());
            assertEquals(CalendarType.thaiCalendar, props.getDateProperties().getCalendarType());
        }
        finally
        {
            Locale.setDefault(saved);
        }
    }
}
