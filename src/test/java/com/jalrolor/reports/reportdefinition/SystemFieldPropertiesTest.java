package com.jalrolor.reports.reportdefinition;

import static org.junit.jupiter.api.Assertions.*;

import com.jalrolor.reports.common.enums.DayOfWeekEnclosure;
import com.jalrolor.reports.common.enums.DayOfWeekPosition;
import com.jalrolor.reports.common.enums.YearType;
import org.junit.jupiter.api.Test;

/** Date patterns read into date field properties. */
class SystemFieldPropertiesTest
{
    /** A trailing day of week in brackets leaves an empty literal once the brackets are taken off. */
    @Test
    void trailingDayOfWeekInBrackets()
    {
        DateFieldProperties props = new DateFieldProperties();
        SystemFieldProperties.TestHelper.applyDatePattern(props, "dd/MM/yyyy (EEEE)");
        assertEquals(DayOfWeekPosition.trailingDayOfWeek, props.getDayOfWeekPosition());
        assertEquals(DayOfWeekEnclosure.inParentheses, props.getDayOfWeekEnclosure());
        assertEquals(YearType.longYear, props.getYearType());
    }

    /** A leading day of week whose opening bracket is a literal of its own. */
    @Test
    void leadingDayOfWeekAfterOneCharacterBracket()
    {
        DateFieldProperties props = new DateFieldProperties();
        SystemFieldProperties.TestHelper.applyDatePattern(props, "(EEEE) dd/MM/yyyy");
        assertEquals(DayOfWeekPosition.leadingDayOfWeek, props.getDayOfWeekPosition());
        assertEquals(DayOfWeekEnclosure.inParentheses, props.getDayOfWeekEnclosure());
    }

    /** Quoted text, as in long Spanish dates, is a separator and not date fields. */
    @Test
    void quotedTextIsLiteral()
    {
        DateFieldProperties props = new DateFieldProperties();
        SystemFieldProperties.TestHelper.applyDatePattern(props, "d 'de' MMMM 'de' yyyy");
        assertEquals(" de ", props.getFirstSeparator());
        assertEquals(" de ", props.getSecondSeparator());
    }

    /** The space between an era and a one-letter year at the end belongs to the era. */
    @Test
    void eraBeforeShortYearAtTheEnd()
    {
        DateFieldProperties props = new DateFieldProperties();
        SystemFieldProperties.TestHelper.applyDatePattern(props, "dd/MM G y");
        assertEquals(YearType.shortYear, props.getYearType());
    }
}
