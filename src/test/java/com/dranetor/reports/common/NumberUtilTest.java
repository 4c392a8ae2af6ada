/*
 * Pins the behaviour of NumberUtil: rounding half away from zero, rounding up and truncating at a
 * given scale, turning a NumberValue into an int, and normalising a double to fifteen significant
 * digits.
 */
package com.dranetor.reports.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dranetor.reports.common.value.NumberValue;
import org.junit.jupiter.api.Test;

class NumberUtilTest
{
    @Test
    void roundsTruncatesAndRoundsUpAtAScale()
    {
        // In these cases the scale argument is two more than the number of decimals kept: 2 keeps
        // none (2.5 to 3.0), 0 rounds to hundreds (1250 to 1300), 3 keeps one, 4 keeps two.
        assertEquals(3.0, NumberUtil.roundFractional(2.5, 2));
        // Halves move away from zero on both sides, so -2.5 goes to -3.0.
        assertEquals(-3.0, NumberUtil.roundFractional(-2.5, 2));
        assertEquals(1300.0, NumberUtil.roundFractional(1250, 0));
        assertEquals(23, NumberUtil.round(22.5));
        assertEquals(1.3, NumberUtil.roundUpFractional(1.21, 3), 1e-12);
        // Rounding up also moves away from zero: -1.21 becomes -1.3, not -1.2.
        assertEquals(-1.3, NumberUtil.roundUpFractional(-1.21, 3), 1e-12);
        assertEquals(2.99, NumberUtil.truncateFractional(2.999, 4), 1e-12);
        // Truncation moves toward zero, so -2.999 becomes -2.99.
        assertEquals(-2.99, NumberUtil.truncateFractional(-2.999, 4), 1e-12);
    }

    @Test
    void numberToIntegerTakesOnlyWholeNumbersThatFit()
    {
        assertEquals(3, NumberUtil.numberToInteger(NumberValue.fromDouble(3.0)));
        assertThrows(IndexOutOfBoundsException.class,
            () -> NumberUtil.numberToInteger(NumberValue.fromDouble(3.5)));
        // A value outside the int range throws the same exception as a fractional one, instead of
        // being cut down.
        assertThrows(IndexOutOfBoundsException.class,
            () -> NumberUtil.numberToInteger(NumberValue.fromDouble(1e12)));
        // Rounding before the conversion lets fractional values through, with halves going away
        // from zero.
        assertEquals(3, NumberUtil.roundNumberToInteger(NumberValue.fromDouble(2.5)));
        assertEquals(-3, NumberUtil.roundNumberToInteger(NumberValue.fromDouble(-2.5)));
    }

    @Test
    void normalizeKeepsFifteenDigitsBelowOne()
    {
        // A sixteen-digit fraction is cut to fifteen significant digits with the last digit
        // rounded, so ...3456 becomes ...346.
        assertEquals(0.123456789012346, NumberUtil.normalize(0.1234567890123456));
    }
}
