/*
 * Checks TypeConvertor's mapping between the engine's range types and the Db-side types. Twelve
 * range operators survive a round trip, LIKE and IS_NULL map to their matching constants, IN has
 * no counterpart and maps to null, and START_WITH negates to NOT_START_WITH. Date and date-time
 * values survive conversion to the driver value and back, and the range-info node maps to CASE in
 * both directions.
 */
package com.jalrolor.reports.queryengine.driverImpl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import OCA.OCAdbdll.DbFieldRangeNodeType;
import OCA.OCAdbdll.DbRangeOperator;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.TimeValue;
import com.jalrolor.reports.queryengine.RangeNodeType;
import com.jalrolor.reports.queryengine.RangeOperator;
import org.junit.jupiter.api.Test;

class TypeConvertorRangeTest {

    @Test
    void operatorsMapByMeaningBothWays() {
        // The twelve listed operators each have a counterpart, and IN is left out because it maps
        // to null.
        RangeOperator[] ops = { RangeOperator.EQUAL, RangeOperator.NOT_EQUAL, RangeOperator.LESS,
            RangeOperator.GREATER_EQUAL, RangeOperator.GREATER, RangeOperator.LESS_EQUAL,
            RangeOperator.LIKE, RangeOperator.NOT_LIKE, RangeOperator.START_WITH,
            RangeOperator.NOT_START_WITH, RangeOperator.IS_NULL, RangeOperator.IS_NOT_NULL };
        for (RangeOperator op : ops) {
            assertSame(op, TypeConvertor.toRangeOperator(TypeConvertor.toDbRangeOperator(op)));
        }
        assertSame(DbRangeOperator.dbSelectIfLike, TypeConvertor.toDbRangeOperator(RangeOperator.LIKE));
        assertSame(DbRangeOperator.dbSelectIfIsNull, TypeConvertor.toDbRangeOperator(RangeOperator.IS_NULL));
        assertNull(TypeConvertor.toDbRangeOperator(RangeOperator.IN));
        assertSame(RangeOperator.NOT_START_WITH, RangeOperator.START_WITH.negate());
    }

    @Test
    void datesReachTheDriverAndComeBackUnchanged() {
        DateValue date = DateValue.fromYMD(2024, 3, 15);
        // Equality after the round trip shows that the conversion shifts no day and loses no part
        // of the time.
        assertEquals(date, TypeConvertor.toCrystalValue(TypeConvertor.toDbValue(date)));
        DateTimeValue dateTime = DateTimeValue.fromDateAndTimeValues(date, TimeValue.fromHMSN(13, 45, 30, 0));
        assertEquals(dateTime, TypeConvertor.toCrystalValue(TypeConvertor.toDbValue(dateTime)));
    }

    @Test
    void rangeInfoNodeIsTheFieldComparisonNode() {
        assertSame(RangeNodeType.CASE, TypeConvertor.toRangeNodeType(DbFieldRangeNodeType.DbFieldRange_RangeInfoNode));
        assertSame(DbFieldRangeNodeType.DbFieldRange_RangeInfoNode, TypeConvertor.toDbRangeNodeType(RangeNodeType.CASE));
        // An invalid driver node maps to INVALID rather than failing.
        assertSame(RangeNodeType.INVALID, TypeConvertor.toRangeNodeType(DbFieldRangeNodeType.DbFieldRange_InvalidNode));
    }
}
