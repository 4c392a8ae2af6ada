/*
 * Provides a fixed set of shared argument definitions, each recording only the value type that a
 * formula function argument is expected to have. The constructor is private, so the public
 * constants below are the only instances. Each constant is built once, when the class loads, and
 * its type never changes afterwards. Callers pick the constant for the type they need and read it
 * back through getFormulaValueType; there is no other state and no required order of calls.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.value.FormulaValueType;

/**
* This is a simple argument definition used to indicate the type of
* a formula function argument.
*/
public class SimpleFormulaFunctionArgumentDefinition implements FormulaFunctionArgumentDefinition
{
    /**
     * Final and set only in the constructor, so a definition's type is fixed for its whole life.
     */
    private final FormulaValueType valueType;

    /**
     * Private, so adding support for another type means adding another constant here; outside code
     * cannot create definitions of its own.
     */
    private SimpleFormulaFunctionArgumentDefinition(FormulaValueType valueType)
    {
        this.valueType = valueType;
    }

    /**
    * @return an indication of the expected type for the argument.
    */
    public FormulaValueType getFormulaValueType()
    {
        // Returns the type given to the constructor, with no conversion or lookup.
        return valueType;
    }
    
    /**
     * Scalar argument types. The boolean constant is named bool here, while the array form further
     * down is named booleanArray.
     */
    public static final SimpleFormulaFunctionArgumentDefinition number = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.number);
    public static final SimpleFormulaFunctionArgumentDefinition currency = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.currency);
    public static final SimpleFormulaFunctionArgumentDefinition bool = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.bool);
    public static final SimpleFormulaFunctionArgumentDefinition date = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.date);
    public static final SimpleFormulaFunctionArgumentDefinition time = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.time);
    public static final SimpleFormulaFunctionArgumentDefinition dateTime = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.dateTime);
    public static final SimpleFormulaFunctionArgumentDefinition string = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.string);
    /**
     * Range argument types. This group and the range-array group have no boolean constant, so only
     * the scalar and plain array groups cover boolean.
     */
    public static final SimpleFormulaFunctionArgumentDefinition numberRange = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.numberRange);
    public static final SimpleFormulaFunctionArgumentDefinition currencyRange = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.currencyRange);
    public static final SimpleFormulaFunctionArgumentDefinition dateRange = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.dateRange);
    public static final SimpleFormulaFunctionArgumentDefinition timeRange = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.timeRange);
    public static final SimpleFormulaFunctionArgumentDefinition dateTimeRange = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.dateTimeRange);
    public static final SimpleFormulaFunctionArgumentDefinition stringRange = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.stringRange);
    
    /**
     * Array argument types, one for each scalar type listed above, including boolean.
     */
    public static final SimpleFormulaFunctionArgumentDefinition numberArray = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.numberArray);
    public static final SimpleFormulaFunctionArgumentDefinition currencyArray = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.currencyArray);
    public static final SimpleFormulaFunctionArgumentDefinition booleanArray = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.booleanArray);
    public static final SimpleFormulaFunctionArgumentDefinition dateArray = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.dateArray);
    public static final SimpleFormulaFunctionArgumentDefinition timeArray = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.timeArray);
    public static final SimpleFormulaFunctionArgumentDefinition dateTimeArray = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.dateTimeArray);
    public static final SimpleFormulaFunctionArgumentDefinition stringArray = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.stringArray);
    /**
     * Arrays of ranges, matching the range group above one for one.
     */
    public static final SimpleFormulaFunctionArgumentDefinition numberRangeArray = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.numberRangeArray);
    public static final SimpleFormulaFunctionArgumentDefinition currencyRangeArray = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.currencyRangeArray);
    public static final SimpleFormulaFunctionArgumentDefinition dateRangeArray = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.dateRangeArray);
    public static final SimpleFormulaFunctionArgumentDefinition timeRangeArray = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.timeRangeArray);
    public static final SimpleFormulaFunctionArgumentDefinition dateTimeRangeArray = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.dateTimeRangeArray);
    public static final SimpleFormulaFunctionArgumentDefinition stringRangeArray = new SimpleFormulaFunctionArgumentDefinition(FormulaValueType.stringRangeArray);

}
