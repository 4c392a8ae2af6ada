/*
 * Holds fixed bounds for report values. There are plain numeric limits for words, doubles, CR
 * dates and CR times, plus value objects built from those limits. The currency and number bounds
 * use the double limit and its negation. The date, time and date-time bounds come from the CR
 * limits through fromCRDate, fromCRTime and fromDateAndTimeValues.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.TimeValue;

class ValueConstants
{
    static final int MIN_WORD = 0;
    static final int MAX_WORD = 65534;
    static final double MAX_DOUBLE = 3.4028234663852886E38D;
    static final int MIN_DATE_CR = 2361330;
    static final int MAX_DATE_CR = 5373482;
    static final int MIN_TIME_CR = 0;
    static final int MAX_TIME_CR = 86399;
    /**
     * The same magnitude as MAX_DOUBLE, negated for the minimum bounds.
     */
    static final CurrencyValue MAX_CURRENCY = CurrencyValue.fromDouble(3.4028234663852886E38D);
    static final CurrencyValue MIN_CURRENCY = CurrencyValue.fromDouble(-3.4028234663852886E38D);
    static final NumberValue MAX_NUMBER = NumberValue.fromDouble(3.4028234663852886E38D);
    static final NumberValue MIN_NUMBER = NumberValue.fromDouble(-3.4028234663852886E38D);
    static final DateValue MAX_DATE = DateValue.fromCRDate(5373482);
    static final DateValue MIN_DATE = DateValue.fromCRDate(2361330);
    static final TimeValue MAX_TIME = TimeValue.fromCRTime(86399);
    static final TimeValue MIN_TIME = TimeValue.fromCRTime(0);
    /**
     * Static fields are set up in source order. These two must stay below the date and time
     * constants they combine, or they would see null.
     */
    static final DateTimeValue MAX_DATE_TIME = DateTimeValue.fromDateAndTimeValues(MAX_DATE, MAX_TIME);
    static final DateTimeValue MIN_DATE_TIME = DateTimeValue.fromDateAndTimeValues(MIN_DATE, MIN_TIME);
    static final int MAX_BYTE = 255;
}
