/*
 * Fixed limits for numeric, currency, date, time and date-time values in a report definition,
 * built once as constants. The typed limits derive from the raw int and double bounds.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.DateTimeValue;
import com.dranetor.reports.common.value.DateValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.TimeValue;

/**
 * Limits of the values used in report definitions.
 */
class ValueLimits
{
    static final int MIN_INT = 0;
    /**
     * 2^16 - 1 = 65535.
     */
    static final int MAX_UNSIGNED_SHORT = (1 << 16) - 1;
    /**
     * Float.MAX_VALUE widened, about 3.4e38, so number and currency limits follow the float range.
     */
    static final double MAX_DOUBLE = (double)Float.MAX_VALUE;
    
	// dates in Crystal date encoding
	static final int MIN_DATE_CR = 2361330;
	static final int MAX_DATE_CR = 5373482;		
	static final int MIN_TIME_CR = 0;
	/**
	 * Evaluates to 24 * 60 * 60 - 1 = 86399, so the range holds 86400 values starting at 0.
	 */
	static final int MAX_TIME_CR = (1+0x17) * (1+0x3b) * (1+0x3b) - 1;
	static final CurrencyValue MAX_CURRENCY = CurrencyValue.fromDouble(MAX_DOUBLE);
	static final CurrencyValue MIN_CURRENCY = CurrencyValue.fromDouble(-MAX_DOUBLE);
	static final NumberValue MAX_NUMBER = NumberValue.fromDouble(MAX_DOUBLE);	
	static final NumberValue MIN_NUMBER = NumberValue.fromDouble(-MAX_DOUBLE);
	static final DateValue MAX_DATE = DateValue.fromCRDate(MAX_DATE_CR);
	static final DateValue MIN_DATE = DateValue.fromCRDate(MIN_DATE_CR);
	static final TimeValue MAX_TIME = TimeValue.fromCRTime(MAX_TIME_CR);
	static final TimeValue MIN_TIME = TimeValue.fromCRTime(MIN_TIME_CR);
	/**
	 * Pairs the date and time limits, so the date-time bounds follow from both.
	 */
	static final DateTimeValue MAX_DATE_TIME = DateTimeValue.fromDateAndTimeValues(MAX_DATE, MAX_TIME);
	static final DateTimeValue MIN_DATE_TIME = DateTimeValue.fromDateAndTimeValues(MIN_DATE, MIN_TIME);
    /**
     * 2^8 - 1 = 255.
     */
    static final int MAX_BYTE = (1 << 8) - 1;
}
