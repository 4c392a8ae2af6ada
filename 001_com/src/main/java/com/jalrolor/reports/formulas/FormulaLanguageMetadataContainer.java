/*
 * Constant name lists for the formula language: two syntax names, three function types and the
 * string forms of thirty FormulaValueType values. These cover scalars plus their range, array and
 * range-array forms. Each name is wrapped as a FormulaLanguageObjectStringWrapper, so callers can
 * list them as FormulaLanguageObject entries. None of it depends on an instance.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.value.FormulaValueType;

/**
 * Holds data independent of object instances
 */
 
public final class FormulaLanguageMetadataContainer
{
    /**
     * Our syntaxes.
     */
    public static final String CRYSTAL_SYNTAX = "crystal";
    /**
     * These strings are the names exposed by the wrapper objects below, so comparing a wrapper's
     * getName with them identifies it.
     */
    public static final String BASIC_SYNTAX = "basic";
    /**
     * Crystal comes before basic here, the same order as FormulaInfo.Syntax.allSyntaxesArray, so
     * an index into one array points at the same syntax in the other.
     */
    public static final FormulaLanguageObject[] SYNTAX_OBJECTS =
    {
        new FormulaLanguageObjectStringWrapper(CRYSTAL_SYNTAX),
        new FormulaLanguageObjectStringWrapper(BASIC_SYNTAX)
    };


    /**
     * Our function types.
     */
    public static final String BUILTIN_TYPE = "builtin";
    /**
     * Same pattern as the syntax names: plain strings, which the array below wraps.
     */
    public static final String CUSTOM_TYPE = "custom";
    public static final String EXTERNAL_TYPE = "external";
    /**
     * Holds three entries in builtin, custom, external order. The value-type array below follows a
     * fixed order too: each base type, then its range, array and range-array forms.
     */
    public static final FormulaLanguageObject[] FUNCTION_TYPE_OBJECTS =
    {
        new FormulaLanguageObjectStringWrapper(BUILTIN_TYPE),
        new FormulaLanguageObjectStringWrapper(CUSTOM_TYPE),
        new FormulaLanguageObjectStringWrapper(EXTERNAL_TYPE)
    };

    /**
     * Our value types.
     */
    public static final FormulaLanguageObject[] VALUE_TYPE_OBJECTS =
    {
        new FormulaLanguageObjectStringWrapper(FormulaValueType.number.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.currency.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.bool.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.date.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.time.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.dateTime.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.string.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.unknown.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.numberRange.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.currencyRange.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.dateRange.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.timeRange.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.dateTimeRange.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.stringRange.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.unknownRange.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.numberArray.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.currencyArray.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.booleanArray.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.dateArray.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.timeArray.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.dateTimeArray.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.stringArray.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.unknownArray.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.numberRangeArray.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.currencyRangeArray.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.dateRangeArray.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.timeRangeArray.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.dateTimeRangeArray.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.stringRangeArray.toString()),
        new FormulaLanguageObjectStringWrapper(FormulaValueType.unknownRangeArray.toString())
    };
}
