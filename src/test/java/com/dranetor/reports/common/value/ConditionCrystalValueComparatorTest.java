/*
 * Checks that ConditionCrystalValueComparator compares dates and date-times by the period a group
 * condition code selects, returning -1, 0 or 1. It also checks how GroupCondition converts these
 * codes to period kinds and validates them against value types.
 */
package com.dranetor.reports.common.value;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class ConditionCrystalValueComparatorTest {

    private static DateTimeValue at(int y, int m, int d, int h, int min) {
        return DateTimeValue.fromDateAndTimeValues(DateValue.fromYMD(y, m, d), TimeValue.fromHMS(h, min, 0));
    }

    private static int cmp(int condition, CrystalValue a, CrystalValue b) {
        // A new comparator is built for each call with null as its first argument, so only the
        // condition code decides the grouping.
        return new ConditionCrystalValueComparator(null, condition).compare(a, b);
    }

    @Test
    void dateConditionsGroupByPeriod() {
        // 2024-03-02 is a Saturday, 2024-03-03 the Sunday that starts the next week
        assertEquals(-1, cmp(1, DateValue.fromYMD(2024, 3, 2), DateValue.fromYMD(2024, 3, 3)));
        // Under code 1, Sunday the 3rd and Saturday the 9th fall in one group.
        assertEquals(0, cmp(1, DateValue.fromYMD(2024, 3, 3), DateValue.fromYMD(2024, 3, 9)));
        // Under code 3, the 1st and the 15th compare equal, and the 16th starts a later group.
        assertEquals(0, cmp(3, DateValue.fromYMD(2024, 3, 1), DateValue.fromYMD(2024, 3, 15)));
        assertEquals(-1, cmp(3, DateValue.fromYMD(2024, 3, 15), DateValue.fromYMD(2024, 3, 16)));
        // Under code 4, the first date being in a later group gives exactly 1, not just any
        // positive number.
        assertEquals(1, cmp(4, DateValue.fromYMD(2024, 1, 1), DateValue.fromYMD(2023, 12, 31)));
        // Under code 5, the 1st of July and the 30th of September share a group, while under code
        // 6 the 30th of June sorts before the 1st of July.
        assertEquals(0, cmp(5, DateValue.fromYMD(2024, 7, 1), DateValue.fromYMD(2024, 9, 30)));
        assertEquals(-1, cmp(6, DateValue.fromYMD(2024, 6, 30), DateValue.fromYMD(2024, 7, 1)));
    }

    @Test
    void dateTimeConditionsSplitIntoDateAndTimePart() {
        // 0-7 use the date part only; 8-11 group times within the same date
        assertEquals(0, cmp(4, at(2024, 5, 1, 8, 0), at(2024, 5, 31, 23, 59)));
        // Under code 10, 9:05 and 9:55 on the same day compare equal, while 10:00 starts a new
        // group.
        assertEquals(0, cmp(10, at(2024, 5, 1, 9, 5), at(2024, 5, 1, 9, 55)));
        assertEquals(-1, cmp(10, at(2024, 5, 1, 9, 55), at(2024, 5, 1, 10, 0)));
        assertEquals(0, cmp(11, at(2024, 5, 1, 12, 0), at(2024, 5, 1, 23, 0)));
        // Under code 11, 12:00 to 23:00 form one group, and 11:59 sorts before it.
        assertEquals(-1, cmp(11, at(2024, 5, 1, 11, 59), at(2024, 5, 1, 12, 0)));
        // 23:00 on the 1st sorts before 1:00 on the 2nd, so the date decides before the time group
        // does.
        assertEquals(-1, cmp(11, at(2024, 5, 1, 23, 0), at(2024, 5, 2, 1, 0)));
    }

    @Test
    void groupConditionCodesConvertAndValidate() {
        // Code 11 converts to time period kind 3, and code 8 has no date period kind, so it
        // throws.
        assertEquals(3, com.dranetor.reports.common.enums.GroupCondition.ConvertToTimePeriodKind(11));
        assertThrows(IllegalArgumentException.class,
            () -> com.dranetor.reports.common.enums.GroupCondition.ConvertToDatePeriodKind(8));
        // Code 11 is valid for dateTime, code 4 is not valid for time, and code 1 is not valid for
        // string.
        assertEquals(true, com.dranetor.reports.common.enums.GroupCondition.isValid(11, FormulaValueType.dateTime));
        assertEquals(false, com.dranetor.reports.common.enums.GroupCondition.isValid(4, FormulaValueType.time));
        assertEquals(false, com.dranetor.reports.common.enums.GroupCondition.isValid(1, FormulaValueType.string));
    }
}
