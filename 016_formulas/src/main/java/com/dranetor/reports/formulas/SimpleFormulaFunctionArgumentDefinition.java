package com.dranetor.reports.formulas;

import com.dranetor.reports.common.value.FormulaValueType;

/**
 * A simple formula function argument which defines
 * an FormulaValueType definition.
 */
public class SimpleFormulaFunctionArgumentDefinition implements FormulaFunctionArgumentDefinition
{
    /**
     * Private constructor.
     */
    private SimpleFormulaFunctionArgumentDefinition(FormulaValueType valueType)
    {
        // The constructor is private and there is no factory, so the public constants below are
        // the only instances that can exist. Each one wraps a different value type, so two
        // definitions are the same object exactly when they describe the same type. This lets
        // callers compare definitions with == instead of equals. A null type is not rejected here,
        // but every constant passes a named FormulaValueType. Adding a new kind of argument means
        // adding a new constant in this class, since no caller can build one.
        this.valueType = valueType;
    }

    /**
     * Returns the FormulaValueType.
     *
     * @return A FormulaValueType for this instance.
     */
    public FormulaValueType getFormulaValueType()
    {
        // The returned type is fixed at class initialization and never changes, because the field
        // is final and set once. The range constants accept either a single value or a range of
        // that kind. The range-array constants accept either an array of single values or an array
        // of ranges. The type returned here is the single formal type used to check an actual
        // argument against this definition.
        return valueType;
    }

    /**
     * Value type.
     */
    private final FormulaValueType valueType;


    /**********************************************************************
     *  single-valued formal parameter
     **********************************************************************/

    /** a single number */
    public static final SimpleFormulaFunctionArgumentDefinition number                  = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.number);

    /** a single currency */
    public static final SimpleFormulaFunctionArgumentDefinition currency                = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.currency);

    /** a single boolean value */
    public static final SimpleFormulaFunctionArgumentDefinition bool                    = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.bool);

    /** a single date */
    public static final SimpleFormulaFunctionArgumentDefinition date                    = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.date);

    /** a single time value */
    public static final SimpleFormulaFunctionArgumentDefinition time                    = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.time);

    /** a single datetime value */
    public static final SimpleFormulaFunctionArgumentDefinition dateTime                = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.dateTime);

    /** a single string value */
    public static final SimpleFormulaFunctionArgumentDefinition string                  = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.string);


    /**********************************************************************
     *  single-valued actual parameter allowed also for range formal parameter
     **********************************************************************/

    /** a single number or a number range */
    public static final SimpleFormulaFunctionArgumentDefinition numberRange             = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.numberRange);

    /** a single currency or a currency range */
    public static final SimpleFormulaFunctionArgumentDefinition currencyRange           = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.currencyRange);

    /** a single date or date range */
    public static final SimpleFormulaFunctionArgumentDefinition dateRange               = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.dateRange);

    /** a single time or time range */
    public static final SimpleFormulaFunctionArgumentDefinition timeRange               = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.timeRange);

    /** a single dateTime or dateTime range  */
    public static final SimpleFormulaFunctionArgumentDefinition dateTimeRange           = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.dateTimeRange);

    /** a single string or string range  */
    public static final SimpleFormulaFunctionArgumentDefinition stringRange             = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.stringRange);


    /**********************************************************************
     *  array-valued formal parameter
     **********************************************************************/

    /** an array of numbers */
    public static final SimpleFormulaFunctionArgumentDefinition numberArray             = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.numberArray);

    /** an array of currencies */
    public static final SimpleFormulaFunctionArgumentDefinition currencyArray           = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.currencyArray);

    /** an array of boolean values */
    public static final SimpleFormulaFunctionArgumentDefinition booleanArray            = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.booleanArray);

    /** an array of dates */
    public static final SimpleFormulaFunctionArgumentDefinition dateArray               = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.dateArray);

    /** an array of times */
    public static final SimpleFormulaFunctionArgumentDefinition timeArray               = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.timeArray);

    /** an array of dateTimes */
    public static final SimpleFormulaFunctionArgumentDefinition dateTimeArray           = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.dateTimeArray);

    /** an array of strings */
    public static final SimpleFormulaFunctionArgumentDefinition stringArray             = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.stringArray);


    /**********************************************************************
     *  array-valued formal parameter with range actual parameter
     **********************************************************************/

    /** an array of numbers or an array of number ranges */
    public static final SimpleFormulaFunctionArgumentDefinition numberRangeArray        = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.numberRangeArray);

    /** an array of currencies or an array of currency ranges */
    public static final SimpleFormulaFunctionArgumentDefinition currencyRangeArray      = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.currencyRangeArray);

    /** an array of dates or an array of date ranges */
    public static final SimpleFormulaFunctionArgumentDefinition dateRangeArray          = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.dateRangeArray);

    /** an array of times or an array of time ranges */
    public static final SimpleFormulaFunctionArgumentDefinition timeRangeArray          = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.timeRangeArray);

    /** an array of dateTimes or an array of dateTime ranges */
    public static final SimpleFormulaFunctionArgumentDefinition dateTimeRangeArray      = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.dateTimeRangeArray);

    /** an array of strings or an array of string ranges */
    public static final SimpleFormulaFunctionArgumentDefinition stringRangeArray        = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.stringRangeArray);


}
