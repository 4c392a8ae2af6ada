/*
 * Checks NumericUtil.roundTo, whose second argument counts significant digits. 12.345 to 3 digits
 * is 12.3, negatives round by their magnitude, and a half that falls before the decimal point goes
 * to the even digit.
 */
package com.dranetor.threedg.pfj.regression;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class NumericUtilTest
{
    @Test
    void roundToKeepsTheGivenDigitsAndRoundsTheLastOne()
    {
        assertEquals(12.3, NumericUtil.roundTo(12.345, 3), 1e-12);
        assertEquals(12.4, NumericUtil.roundTo(12.36, 3), 1e-12);
        assertEquals(-12.4, NumericUtil.roundTo(-12.36, 3), 1e-12);
    }

    @Test
    void roundToAHalfBeforeThePointRoundsToEven()
    {
        // Rounding to 2 digits leaves 12.5 at 12, which is even, and takes 13.5 up to 14.
        assertEquals(12.0, NumericUtil.roundTo(12.5, 2), 1e-12);
        assertEquals(14.0, NumericUtil.roundTo(13.5, 2), 1e-12);
    }
}
