/*
 * Declares the integer bounds, step count, period length, offset and default of an interval
 * source, plus factories that build lower and upper ranges and range values from integer
 * arguments.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.Value;

public interface IntervalProvider
{
    int getRangeStart();
    
    int getRangeEnd();
    
    int getStepCount();
    
    int getPeriodLength();
    
    int getOffsetValue();
    
    int getDefaultValue();
    
    ValueRange createLowerRange(final int p0, final int p1);
    
    ValueRange createUpperRange(final int p0, final int p1);
    
    Value createRangeValue(final int p0, final int p1, final int p2);
    
    public static final class ValueRange
    {
        /**
         * Pairs a Value with its start and end indices; all three fields are public and final.
         */
        public final Value value;
        public final int startIndex;
        public final int endIndex;
        
        public ValueRange(final Value value, final int startIndex, final int endIndex) {
            super();
            this.value = value;
            this.startIndex = startIndex;
            this.endIndex = endIndex;
        }
    }
}
