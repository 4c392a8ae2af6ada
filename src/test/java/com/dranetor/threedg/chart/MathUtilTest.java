package com.dranetor.threedg.chart;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MathUtilTest
{
    @Test
    void tickValuesAreRoundedToTenDigits()
    {
        // 0.1 * 3 and 0.0001 * 3 as a linear axis computes its ticks
        assertEquals(0.3, MathUtil.roundTo(0.1 * 3, 10));
        assertEquals(3.0E-4, MathUtil.roundTo(0.0001 * 3, 10));
    }
}
