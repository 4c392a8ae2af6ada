/*
 * Checks that a number-format record, set up in a Lexer's fields, controls how
 * TTFNumberFormatCallback turns doubles into text. Each test fills the record, attaches it with
 * setAdvFormat, calls setState, and then compares the toString output with a fixed string,
 * covering grouped, currency and percent styles.
 */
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
        // The record is attached and the state is set before any toString call, with the same
        // arguments in every test.
        callback.setAdvFormat(format, 1, 0);
        callback.setState(0, 0, 0, 1, 0);
        // Two fraction digits round 12345.678 to 12345.68, groups of three split 12 from 345 with
        // '.', and ',' comes before the fraction.
        assertEquals("12.345,68", callback.toString(12345.678));
        // With a leading zero, 0.5 keeps its 0 before the separator, and the two fraction digits
        // pad it to 0,50.
        assertEquals("0,50", callback.toString(0.5));
    }

    @Test
    void negativeCurrencyAmountsKeepTheirMinusSign()
    {
        Lexer format = new Lexer();
        format.position = 6;          // currency
        format.width = 4;             // positive style without symbol
        format.depth = 1;             // negative style -$1
        format.mantissaLength = 3;    // grouping size
        format.mantissaBuf[0] = ',';  // thousands separator
        format.exponentBuf[0] = '.';  // decimal separator
        format.digitsBuf[0] = '$';    // currency symbol
        TTFNumberFormatCallback callback = new TTFNumberFormatCallback();
        callback.setAdvFormat(format, 1, 0);
        callback.setState(0, 0, 0, 1, 0);
        // Grouping by three turns 1234 into 1,234, and the negative style puts the minus sign
        // ahead of the currency symbol.
        assertEquals("-$1,234", callback.toString(-1234));
    }

    @Test
    void percentWithPrefixKeepsTheWholeNumberPattern()
    {
        Lexer format = new Lexer();
        format.position = 4;        // percent
        format.longLength = 1;      // leading zero
        format.suffixBuf[0] = '$';  // prefix
        TTFNumberFormatCallback callback = new TTFNumberFormatCallback();
        callback.setAdvFormat(format, 1, 0);
        callback.setState(0, 0, 0, 1, 0);
        // 0.25 is scaled to 25, with the prefix written before it and the percent sign after it.
        assertEquals("$25%", callback.toString(0.25));
    }
}
