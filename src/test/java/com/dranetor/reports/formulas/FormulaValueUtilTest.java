/*
 * Tests range normalization (a range whose start lies past its end is turned around) and a range
 * comparison that works on normalized ends. Natural string order is passed as the comparator
 * argument.
 */
package com.dranetor.reports.formulas;

import static org.junit.jupiter.api.Assertions.*;

import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.RangeValue;
import java.util.Comparator;
import org.junit.jupiter.api.Test;

class FormulaValueUtilTest {
    private static final Comparator<String> CMP = Comparator.naturalOrder();

    @Test
    void normalizeSwapsReversedRangeWithItsInclusionFlags() {
        // 10 to 1 includes 10 but not 1. Normalized to 1 to 10, the flags swap with the ends, so 1
        // is excluded and 10 is included.
        RangeValue reversed = RangeValue.fromStartAndEndValues(NumberValue.fromLong(10), NumberValue.fromLong(1), true, false);
        RangeValue normal = FormulaValueUtil.normalize(reversed, CMP);
        assertEquals(1, ((NumberValue) normal.getStartValue()).getInt());
        assertEquals(10, ((NumberValue) normal.getEndValue()).getInt());
        assertFalse(normal.getIncludeStart());
        assertTrue(normal.getIncludeEnd());

        RangeValue ordered = RangeValue.fromStartAndEndValues(NumberValue.fromLong(1), NumberValue.fromLong(10), true, true);
        // An ordered range comes back as the same object, and so does one with an open (null) end.
        assertSame(ordered, FormulaValueUtil.normalize(ordered, CMP));
        RangeValue open = RangeValue.fromStartAndEndValues(NumberValue.fromLong(5), null, true, false);
        assertSame(open, FormulaValueUtil.normalize(open, CMP));
    }

    @Test
    void compareRangesUsesNormalizedEnds() {
        // a is given end-first, 9 to 2, so it is normalized to 2 to 9 before its ends are compared
        // with b's 3 to 5.
        RangeValue a = RangeValue.fromStartAndEndValues(NumberValue.fromLong(9), NumberValue.fromLong(2), true, true);
        RangeValue b = RangeValue.fromStartAndEndValues(NumberValue.fromLong(3), NumberValue.fromLong(5), true, true);
        assertTrue(FormulaValueUtil.compareRanges(FormulaValueUtil.ComparisonOp.ENDS_AT_OR_BEFORE, a, b, CMP));
        assertTrue(FormulaValueUtil.compareRanges(FormulaValueUtil.ComparisonOp.STARTS_AT_OR_AFTER, a, b, CMP));
        // Swapping the operands flips the ENDS_AT_OR_BEFORE result.
        assertFalse(FormulaValueUtil.compareRanges(FormulaValueUtil.ComparisonOp.ENDS_AT_OR_BEFORE, b, a, CMP));
    }
}
