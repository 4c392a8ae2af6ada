/*
 * Wraps either a concrete formula value or just a value type with no value, and exposes both
 * through the FormulaValueReference accessors. Both constructors are private, so the static
 * factories and the shared constants are the only way to get an instance. getFormulaValueReference
 * builds a fresh reference for each non-null value and sends null to getNullFormulaValueReference.
 * That method switches on the type's numeric value() code and returns one of the typed null
 * constants, which are created once when the class loads. A reference never changes after
 * construction.
 */
package com.jalrolor.reports.formulas;

import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;

/**
* This is a very simple formula value for a constant formula value.
*/
public class SimpleFormulaValueReference implements FormulaValueReference
{
    /**
     * Null only for the typed null references; a reference built from a value always holds that
     * value.
     */
    private final FormulaValue value;
    /**
     * Stored at construction, so getFormulaValueType never has to query the value again.
     */
    private final FormulaValueType valueType;

    /**
     * The value must be non-null, because its type is read straight away; a null would raise
     * NullPointerException. The public factory handles null before it reaches this constructor.
     */
    private SimpleFormulaValueReference(FormulaValue value)
    {
        this.value = value;
        valueType = value.getFormulaValueType();
    }

    /**
     * A type-only reference: the value stays null, so getFormulaValue returns null while
     * getFormulaValueType still reports the given type.
     */
    private SimpleFormulaValueReference(FormulaValueType valueType)
    {
        this.valueType = valueType;
        this.value = null;
    }

    /**
    * @return the type of the referenced value.
    */
    public FormulaValueType getFormulaValueType()
    {
        return valueType;
    }

    /**
    * @return the referenced formula value, or null for a null reference.
    */
    public FormulaValue getFormulaValue()
    {
        return value;
    }
    
    public static SimpleFormulaValueReference getFormulaValueReference(FormulaValue value)
    {
        // A null value has no type to read, so it is given the null reference for
        // FormulaValueType.unknown. That type then goes through the same switch below as any other
        // type.
        if (value == null)
            return getNullFormulaValueReference(FormulaValueType.unknown);
        else
            return new SimpleFormulaValueReference(value);
    }
    
    /**
     * Returns shared instances, so two calls with the same type give back the identical object. A
     * code that has no case here throws IndexOutOfBoundsException instead of returning null.
     */
    public static SimpleFormulaValueReference getNullFormulaValueReference(FormulaValueType valueType)
    {
        // Each case label must equal the value() code of the type its constant was built with. If
        // a label pointed at the wrong constant, the caller would silently get a reference with a
        // different type.
        switch (valueType.value())
        {
            case 255:
                return nullAny;

            // Scalar types, returning the constants declared first in the list below.
            case 8:
                return nullBoolean;
            case 7:
                return nullCurrency;
            case 9:
                return nullDate;
            case 15:
                return nullDateTime;
            case 6:
                return nullNumber;
            case 11:
                return nullString;
            case 10:
                return nullTime;
                
            // Range types.
            case 4102:
                return nullNumberRange;
            case 4103:
                return nullCurrencyRange;
            case 4105:
                return nullDateRange;
            case 4111:
                return nullDateTimeRange;
            case 4107:
                return nullStringRange;
            case 4106:
                return nullTimeRange;

            // Array types.
            case 8200:
                return nullBooleanArray;            
            case 8199:
                return nullCurrencyArray;
            case 8201:
                return nullDateArray;
            case 8207:
                return nullDateTimeArray;
            case 8198:
                return nullNumberArray;
            case 8203:
                return nullStringArray;
            case 8202:
                return nullTimeArray;
                
            // Arrays of ranges.
            case 12294:
                return nullNumberRangeArray;
            case 12295:
                return nullCurrencyRangeArray;
            case 12297:
                return nullDateRangeArray;
            case 12303:
                return nullDateTimeRangeArray;
            case 12299:
                return nullStringRangeArray;
            case 12298:
                return nullTimeRangeArray;

            // Any other code, including a type with no constant in this class, ends here.
            default:
                throw new IndexOutOfBoundsException();
        }
    }
    
    /**
     * Constants are initialised when the class loads and shared by every caller. Each one wraps no
     * value, so getFormulaValue returns null for all of them. nullAny is the one built with the
     * unknown type.
     */
    public static final SimpleFormulaValueReference nullAny = new SimpleFormulaValueReference(FormulaValueType.unknown);
    public static final SimpleFormulaValueReference nullNumber = new SimpleFormulaValueReference(FormulaValueType.number);
    public static final SimpleFormulaValueReference nullCurrency = new SimpleFormulaValueReference(FormulaValueType.currency);
    public static final SimpleFormulaValueReference nullBoolean = new SimpleFormulaValueReference(FormulaValueType.bool);
    public static final SimpleFormulaValueReference nullDate = new SimpleFormulaValueReference(FormulaValueType.date);
    public static final SimpleFormulaValueReference nullTime = new SimpleFormulaValueReference(FormulaValueType.time);
    public static final SimpleFormulaValueReference nullDateTime = new SimpleFormulaValueReference(FormulaValueType.dateTime);
    public static final SimpleFormulaValueReference nullString = new SimpleFormulaValueReference(FormulaValueType.string);
    public static final SimpleFormulaValueReference nullNumberRange = new SimpleFormulaValueReference(FormulaValueType.numberRange);
    public static final SimpleFormulaValueReference nullCurrencyRange = new SimpleFormulaValueReference(FormulaValueType.currencyRange);
    public static final SimpleFormulaValueReference nullDateRange = new SimpleFormulaValueReference(FormulaValueType.dateRange);
    public static final SimpleFormulaValueReference nullTimeRange = new SimpleFormulaValueReference(FormulaValueType.timeRange);
    public static final SimpleFormulaValueReference nullDateTimeRange = new SimpleFormulaValueReference(FormulaValueType.dateTimeRange);
    public static final SimpleFormulaValueReference nullStringRange = new SimpleFormulaValueReference(FormulaValueType.stringRange);
    
    /**
     * Array and range-array null references, each matching one case in the switch above.
     */
    public static final SimpleFormulaValueReference nullNumberArray = new SimpleFormulaValueReference(FormulaValueType.numberArray);
    public static final SimpleFormulaValueReference nullCurrencyArray = new SimpleFormulaValueReference(FormulaValueType.currencyArray);
    public static final SimpleFormulaValueReference nullBooleanArray = new SimpleFormulaValueReference(FormulaValueType.booleanArray);
    public static final SimpleFormulaValueReference nullDateArray = new SimpleFormulaValueReference(FormulaValueType.dateArray);
    public static final SimpleFormulaValueReference nullTimeArray = new SimpleFormulaValueReference(FormulaValueType.timeArray);
    public static final SimpleFormulaValueReference nullDateTimeArray = new SimpleFormulaValueReference(FormulaValueType.dateTimeArray);
    public static final SimpleFormulaValueReference nullStringArray = new SimpleFormulaValueReference(FormulaValueType.stringArray);
    public static final SimpleFormulaValueReference nullNumberRangeArray = new SimpleFormulaValueReference(FormulaValueType.numberRangeArray);
    public static final SimpleFormulaValueReference nullCurrencyRangeArray = new SimpleFormulaValueReference(FormulaValueType.currencyRangeArray);
    public static final SimpleFormulaValueReference nullDateRangeArray = new SimpleFormulaValueReference(FormulaValueType.dateRangeArray);
    public static final SimpleFormulaValueReference nullTimeRangeArray = new SimpleFormulaValueReference(FormulaValueType.timeRangeArray);
    public static final SimpleFormulaValueReference nullDateTimeRangeArray = new SimpleFormulaValueReference(FormulaValueType.dateTimeRangeArray);
    public static final SimpleFormulaValueReference nullStringRangeArray = new SimpleFormulaValueReference(FormulaValueType.stringRangeArray);

}
