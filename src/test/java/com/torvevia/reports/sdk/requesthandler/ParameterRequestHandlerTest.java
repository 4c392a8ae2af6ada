/*
 * Checks that a date parameter, converted to a java.util.Date in the report's time zone and read
 * back with the same zone, keeps its year, month and day.
 */
package com.torvevia.reports.sdk.requesthandler;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dranetor.reports.common.value.DateValue;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.torvevia.reports.sdk.builder.JRCToEROMTypeUtility;
import java.util.Date;
import java.util.TimeZone;
import org.junit.jupiter.api.Test;

class ParameterRequestHandlerTest
{
    @Test
    void dateParameterValueIsReadInTheReportTimeZone() throws Exception
    {
        // Midnight at UTC+14 falls on the day before in any server zone west of it.
        TimeZone reportZone = TimeZone.getTimeZone("Etc/GMT-14");
        Date sent = (Date) JRCToEROMTypeUtility.convertCrystalValue(DateValue.fromYMD(2024, 3, 10), reportZone);

        // The same zone reaches both conversions, and the date sent is midnight of March 10 in
        // that zone.
        DateValue received = (DateValue) ParameterRequestHandler.convertRawValue(FieldValueType.dateField, sent, reportZone);

        assertEquals(2024, received.getYear());
        assertEquals(3, received.getMonth());
        assertEquals(10, received.getDay());
    }
}
