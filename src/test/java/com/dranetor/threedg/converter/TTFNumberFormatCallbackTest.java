package com.dranetor.threedg.converter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TTFNumberFormatCallbackTest
{
    @Test
    void groupedFormatAppliesTheRecordsDigitsAndSeparators()
    {
        Lexer format = new Lexer();
        format.position = 2;        // grouped number
        format.tokenStart = 2;      // fraction digits
        format.tokenEnd = 3;        // grouping size
        format.longLength = 1;      // leading zero
        format.shortBuf[0] = ',';   // decimal separator
        format.digitsBuf[0] = '.';  // thousands separator
        TTFNumberFormatCallback callback = new TTFNumberFormatCallback();
        callback.setAdvFormat(format, 1, 0);
        callback.setState(0, 0, 0, 1, 0);
        assertEquals("12.345,68", callback.toString(12345.678));
        assertEquals("0,50", callback.toString(0.5));
    }
}
