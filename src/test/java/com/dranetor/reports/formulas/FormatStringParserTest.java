/*
 * Checks formatNumber against digit and grouping patterns, with a comma group separator and a
 * period decimal point; a null result means the pattern was refused.
 */
package com.dranetor.reports.formulas;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FormatStringParserTest {

    @Test
    void aNumberPatternWithAnOptionalDigitAfterARequiredOneIsRefused() {
        assertEquals("1,234.50", FormatStringParser.formatNumber("#,##0.00", ",", ".", "1234.5"));
        // Both "0#" and "0.#0" return null rather than formatted text.
        assertNull(FormatStringParser.formatNumber("0#", ",", ".", "12"));
        assertNull(FormatStringParser.formatNumber("0.#0", ",", ".", "1.25"));
    }

    @Test
    void aGroupedNumberPatternRepeatsItsGroupForALongNumber() {
        // The single three-digit group in "#,##0" repeats for every further three digits, and a
        // leading minus stays in front of the grouped digits.
        assertEquals("1,234,567", FormatStringParser.formatNumber("#,##0", ",", ".", "1234567"));
        assertEquals("-123,456", FormatStringParser.formatNumber("#,##0", ",", ".", "-123456"));
    }
}
