/*
 * Builds one int table per formatting enum of the priterio SDK, indexed by a constant's ordinal
 * and holding a case number that starts at 1 and follows the order the constants are listed in
 * here. A lookup of table[value.ordinal()] therefore yields a number tied to the constant's name,
 * not to its position in the enum. All fifteen tables are filled once, while the class is
 * initialised, and nothing here writes to them afterwards. Any ordinal without an entry keeps the
 * array default 0, which is never used as a case number.
 */
package com.dranetor.reports.reportdefinition;

import com.priterio.sdk.enums.BooleanOutputType;
import com.priterio.sdk.enums.CalendarType;
import com.priterio.sdk.enums.CurrencySymbolType;
import com.priterio.sdk.enums.DateOrder;
import com.priterio.sdk.enums.DateTimeOrder;
import com.priterio.sdk.enums.DayOfWeekType;
import com.priterio.sdk.enums.DayType;
import com.priterio.sdk.enums.EraType;
import com.priterio.sdk.enums.HourType;
import com.priterio.sdk.enums.MinuteType;
import com.priterio.sdk.enums.MonthType;
import com.priterio.sdk.enums.NegativeType;
import com.priterio.sdk.enums.RoundingType;
import com.priterio.sdk.enums.SecondType;
import com.priterio.sdk.enums.YearType;

// Lookup tables from enum ordinals to switch case numbers for the formatting enums.
class FormattedFieldValue$2 {
    /**
     * These finals have no initialiser, so the static block must assign each exactly once before
     * initialisation ends; moving an assignment inside a try would break definite assignment.
     */
    static final int[] booleanOutputTypeMap;
    static final int[] dateOrderMap;
    static final int[] eraTypeMap;
    static final int[] dayTypeMap;
    static final int[] monthTypeMap;
    static final int[] yearTypeMap;
    static final int[] dayOfWeekTypeMap;
    static final int[] calendarTypeMap;
    static final int[] hourTypeMap;
    static final int[] minuteTypeMap;
    static final int[] secondTypeMap;
    static final int[] dateTimeOrderMap;
    static final int[] roundingTypeMap;
    static final int[] negativeTypeMap;
    /**
     * This is the only table created in its declaration; field initialisers run before the static
     * block in textual order, so it already exists when the block starts filling it.
     */
    static final int[] currencySymbolTypeMap = new int[CurrencySymbolType.values().length];

    static {
        // Each store sits in its own try so that a constant missing from the enum class found at
        // run time raises NoSuchFieldError for that slot alone; the slot stays 0 and the other
        // entries still load instead of the whole class failing to initialise.
        try {
            currencySymbolTypeMap[CurrencySymbolType.none.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            currencySymbolTypeMap[CurrencySymbolType.fixed.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        try {
            currencySymbolTypeMap[CurrencySymbolType.floating.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}
        // Sizing every array by values().length at run time makes any ordinal of the loaded enum a
        // valid index, including constants this class does not list, which then read as 0.
        negativeTypeMap = new int[NegativeType.values().length];
        try {
            negativeTypeMap[NegativeType.none.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            negativeTypeMap[NegativeType.leadingMinus.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        try {
            negativeTypeMap[NegativeType.trailingMinus.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}
        try {
            negativeTypeMap[NegativeType.bracketed.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {}
        // Seventeen rounding steps are numbered from finest to coarsest, so toTenBillionth gives
        // 1, toHundredth gives 9, toUnit gives 11 and toMillion gives 17.
        roundingTypeMap = new int[RoundingType.values().length];
        try {
            roundingTypeMap[RoundingType.toTenBillionth.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            roundingTypeMap[RoundingType.toBillionth.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        try {
            roundingTypeMap[RoundingType.toHundredMillionth.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}
        try {
            roundingTypeMap[RoundingType.toTenMillionth.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {}
        try {
            roundingTypeMap[RoundingType.toMillionth.ordinal()] = 5;
        } catch (NoSuchFieldError ex) {}
        try {
            roundingTypeMap[RoundingType.toHundredThousandth.ordinal()] = 6;
        } catch (NoSuchFieldError ex) {}
        try {
            roundingTypeMap[RoundingType.toTenThousandth.ordinal()] = 7;
        } catch (NoSuchFieldError ex) {}
        try {
            roundingTypeMap[RoundingType.toThousandth.ordinal()] = 8;
        } catch (NoSuchFieldError ex) {}
        try {
            roundingTypeMap[RoundingType.toHundredth.ordinal()] = 9;
        } catch (NoSuchFieldError ex) {}
        try {
            roundingTypeMap[RoundingType.toTenth.ordinal()] = 10;
        } catch (NoSuchFieldError ex) {}
        try {
            roundingTypeMap[RoundingType.toUnit.ordinal()] = 11;
        } catch (NoSuchFieldError ex) {}
        try {
            roundingTypeMap[RoundingType.toTen.ordinal()] = 12;
        } catch (NoSuchFieldError ex) {}
        try {
            roundingTypeMap[RoundingType.toHundred.ordinal()] = 13;
        } catch (NoSuchFieldError ex) {}
        try {
            roundingTypeMap[RoundingType.toThousand.ordinal()] = 14;
        } catch (NoSuchFieldError ex) {}
        try {
            roundingTypeMap[RoundingType.toTenThousand.ordinal()] = 15;
        } catch (NoSuchFieldError ex) {}
        try {
            roundingTypeMap[RoundingType.toHundredThousand.ordinal()] = 16;
        } catch (NoSuchFieldError ex) {}
        try {
            roundingTypeMap[RoundingType.toMillion.ordinal()] = 17;
        } catch (NoSuchFieldError ex) {}
        // The four orders map to 1 to 4: dateOnly 1, timeOnly 2, dateThenTime 3, timeThenDate 4.
        dateTimeOrderMap = new int[DateTimeOrder.values().length];
        try {
            dateTimeOrderMap[DateTimeOrder.dateOnly.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            dateTimeOrderMap[DateTimeOrder.timeOnly.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        try {
            dateTimeOrderMap[DateTimeOrder.dateThenTime.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}
        try {
            dateTimeOrderMap[DateTimeOrder.timeThenDate.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {}
        // The second, minute and hour tables follow one pattern: the "no" constant is 1, the form
        // without leading zero is 2 and the plain numeric form is 3.
        secondTypeMap = new int[SecondType.values().length];
        try {
            secondTypeMap[SecondType.noSecond.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            secondTypeMap[SecondType.numericSecondNoLeadingZero.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        try {
            secondTypeMap[SecondType.numericSecond.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}
        minuteTypeMap = new int[MinuteType.values().length];
        try {
            minuteTypeMap[MinuteType.noMinute.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            minuteTypeMap[MinuteType.numericMinuteNoLeadingZero.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        try {
            minuteTypeMap[MinuteType.numericMinute.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}
        hourTypeMap = new int[HourType.values().length];
        try {
            hourTypeMap[HourType.noHour.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            hourTypeMap[HourType.numericHourNoLeadingZero.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        try {
            hourTypeMap[HourType.numericHour.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}
        // Twelve calendars are numbered here in the listed order, from gregorianCalendar at 1 to
        // thaiCalendar at 12; for example hebrewCalendar reads as 9.
        calendarTypeMap = new int[CalendarType.values().length];
        try {
            calendarTypeMap[CalendarType.gregorianCalendar.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            calendarTypeMap[CalendarType.gregorianUSCalendar.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        try {
            calendarTypeMap[CalendarType.gregorianArabicCalendar.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}
        try {
            calendarTypeMap[CalendarType.gregorianMEFrenchCalendar.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {}
        try {
            calendarTypeMap[CalendarType.gregorianXlitEnglishCalendar.ordinal()] = 5;
        } catch (NoSuchFieldError ex) {}
        try {
            calendarTypeMap[CalendarType.gregorianXlitFrenchCalendar.ordinal()] = 6;
        } catch (NoSuchFieldError ex) {}
        try {
            calendarTypeMap[CalendarType.koreanCalendar.ordinal()] = 7;
        } catch (NoSuchFieldError ex) {}
        try {
            calendarTypeMap[CalendarType.taiwaneseCalendar.ordinal()] = 8;
        } catch (NoSuchFieldError ex) {}
        try {
            calendarTypeMap[CalendarType.hebrewCalendar.ordinal()] = 9;
        } catch (NoSuchFieldError ex) {}
        try {
            calendarTypeMap[CalendarType.hijriCalendar.ordinal()] = 10;
        } catch (NoSuchFieldError ex) {}
        try {
            calendarTypeMap[CalendarType.japaneseCalendar.ordinal()] = 11;
        } catch (NoSuchFieldError ex) {}
        try {
            calendarTypeMap[CalendarType.thaiCalendar.ordinal()] = 12;
        } catch (NoSuchFieldError ex) {}
        // For day of week, year, day and era, the "no" constant is always 1 and the remaining
        // listed forms take 2 and 3 in the order given.
        dayOfWeekTypeMap = new int[DayOfWeekType.values().length];
        try {
            dayOfWeekTypeMap[DayOfWeekType.noDayOfWeek.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            dayOfWeekTypeMap[DayOfWeekType.shortDayOfWeek.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        try {
            dayOfWeekTypeMap[DayOfWeekType.longDayOfWeek.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}
        yearTypeMap = new int[YearType.values().length];
        try {
            yearTypeMap[YearType.noYear.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            yearTypeMap[YearType.shortYear.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        try {
            yearTypeMap[YearType.longYear.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}
        // Month has five forms, so the numbers run 1 to 5; leadingZeroNumericMonth reads as 3 and
        // longMonth as 5.
        monthTypeMap = new int[MonthType.values().length];
        try {
            monthTypeMap[MonthType.noMonth.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            monthTypeMap[MonthType.numericMonth.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        try {
            monthTypeMap[MonthType.leadingZeroNumericMonth.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}
        try {
            monthTypeMap[MonthType.shortMonth.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {}
        try {
            monthTypeMap[MonthType.longMonth.ordinal()] = 5;
        } catch (NoSuchFieldError ex) {}
        dayTypeMap = new int[DayType.values().length];
        try {
            dayTypeMap[DayType.noDay.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            dayTypeMap[DayType.numericDay.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        try {
            dayTypeMap[DayType.leadingZeroNumericDay.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}
        eraTypeMap = new int[EraType.values().length];
        try {
            eraTypeMap[EraType.noEra.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            eraTypeMap[EraType.shortEra.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        try {
            eraTypeMap[EraType.longEra.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}
        // Each date order gets its own number: yearMonthDay 1, dayMonthYear 2, monthDayYear 3.
        dateOrderMap = new int[DateOrder.values().length];
        try {
            dateOrderMap[DateOrder.yearMonthDay.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            dateOrderMap[DateOrder.dayMonthYear.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        try {
            dateOrderMap[DateOrder.monthDayYear.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}
        // The five boolean output styles take 1 to 5 in listed order, so yesOrNo reads as 4 and
        // yOrN as 5.
        booleanOutputTypeMap = new int[BooleanOutputType.values().length];
        try {
            booleanOutputTypeMap[BooleanOutputType.oneOrZero.ordinal()] = 1;
        } catch (NoSuchFieldError ex) {}
        try {
            booleanOutputTypeMap[BooleanOutputType.tOrF.ordinal()] = 2;
        } catch (NoSuchFieldError ex) {}
        try {
            booleanOutputTypeMap[BooleanOutputType.trueOrFalse.ordinal()] = 3;
        } catch (NoSuchFieldError ex) {}
        try {
            booleanOutputTypeMap[BooleanOutputType.yesOrNo.ordinal()] = 4;
        } catch (NoSuchFieldError ex) {}
        try {
            booleanOutputTypeMap[BooleanOutputType.yOrN.ordinal()] = 5;
        } catch (NoSuchFieldError ex) {}
    }
}
