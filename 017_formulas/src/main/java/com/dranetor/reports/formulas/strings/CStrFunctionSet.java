package com.dranetor.reports.formulas.strings;

import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

import java.util.ArrayList;

/**
 * Group of string conversion functions.
 */
public class CStrFunctionSet implements FormulaFunctionProvider
{
    //The array that holds all the functions
    private static ArrayList functions = new ArrayList();

    //Only one instance of this class is needed.
    private static CStrFunctionSet instance = new CStrFunctionSet();

    /**
     * No instance state; all functions are kept in the static list, one per argumentTable row, in
     * table order.
     */
    private CStrFunctionSet() {}

    /**
     * Accesses the only instance of this class.
     * @return The only instance of this class.
     */
    public static CStrFunctionSet getInstance() { return instance; }

    /**
     * Returns a specific function from this function set.
     * @param index Index of the function to retrieve.
     * @return A specific function from this set.
     */
    public FormulaFunctionDefinition getFunction(int index)
    {
        // The list holds only ToTextFunction objects, each added by the static block, so the cast
        // holds. An index outside 0 to size - 1 throws IndexOutOfBoundsException.
        return (ToTextFunction)functions.get(index);
    }

    /**
     * Returns total number of function in this set.
     * @return Total number of functions in this set.
     */
    public int getFunctionCount() { return functions.size(); }

    //List of all argument lists for the conversion functions
    private static final FormulaFunctionArgumentDefinition [][] argumentTable =
    {
        //CStr from string
        new FormulaFunctionArgumentDefinition [] { FormulaFunctionArguments.stringExpression },
        //CStr from boolean
        new FormulaFunctionArgumentDefinition [] { FormulaFunctionArguments.booleanExpression },
        //CStr from number
        new FormulaFunctionArgumentDefinition [] { FormulaFunctionArguments.numberExpression },
        //CStr from number, decimal places
        new FormulaFunctionArgumentDefinition [] { FormulaFunctionArguments.numberExpression, FormulaFunctionArguments.decimalPlaces },
        //CStr from number, decimal places, one symbol
        new FormulaFunctionArgumentDefinition [] { FormulaFunctionArguments.numberExpression, FormulaFunctionArguments.decimalPlaces, FormulaFunctionArguments.firstSymbol },
        //CStr from number, decimal places, two symbols
        new FormulaFunctionArgumentDefinition [] { FormulaFunctionArguments.numberExpression, FormulaFunctionArguments.decimalPlaces, FormulaFunctionArguments.firstSymbol, FormulaFunctionArguments.secondSymbol },
        //CStr from currency
        new FormulaFunctionArgumentDefinition [] { FormulaFunctionArguments.currencyExpression },
        //CStr from currency, decimal places
        new FormulaFunctionArgumentDefinition [] { FormulaFunctionArguments.currencyExpression, FormulaFunctionArguments.decimalPlaces },
        //CStr from currency, decimal places, one symbol
        new FormulaFunctionArgumentDefinition [] { FormulaFunctionArguments.currencyExpression, FormulaFunctionArguments.decimalPlaces, FormulaFunctionArguments.firstSymbol },
        //CStr from currency, decimal places, two symbols
        new FormulaFunctionArgumentDefinition [] { FormulaFunctionArguments.currencyExpression, FormulaFunctionArguments.decimalPlaces, FormulaFunctionArguments.firstSymbol, FormulaFunctionArguments.secondSymbol },
        //CStr from number, format string
        new FormulaFunctionArgumentDefinition [] { FormulaFunctionArguments.numberExpression, FormulaFunctionArguments.formatString },
        //CStr from number, format string, decimal places
        new FormulaFunctionArgumentDefinition [] { FormulaFunctionArguments.numberExpression, FormulaFunctionArguments.formatString, FormulaFunctionArguments.formatDecimalPlaces },
        //CStr from number, format string, decimal places, one symbol
        new FormulaFunctionArgumentDefinition [] { FormulaFunctionArguments.numberExpression, FormulaFunctionArguments.formatString, FormulaFunctionArguments.formatDecimalPlaces, FormulaFunctionArguments.secondSymbol },
        //CStr from number, format string, decimal places, two symbols
        new FormulaFunctionArgumentDefinition [] { FormulaFunctionArguments.numberExpression, FormulaFunctionArguments.formatString, FormulaFunctionArguments.formatDecimalPlaces, FormulaFunctionArguments.secondSymbol, FormulaFunctionArguments.thirdSymbol },
        //CStr from currency, format string
        new FormulaFunctionArgumentDefinition [] { FormulaFunctionArguments.currencyExpression, FormulaFunctionArguments.formatString },
        //CStr from currency, format string, decimal places
        new FormulaFunctionArgumentDefinition [] { FormulaFunctionArguments.currencyExpression, FormulaFunctionArguments.formatString, FormulaFunctionArguments.formatDecimalPlaces },
        //CStr from currency, format string, decimal places, one symbol
        new FormulaFunctionArgumentDefinition [] { FormulaFunctionArguments.currencyExpression, FormulaFunctionArguments.formatString, FormulaFunctionArguments.formatDecimalPlaces, FormulaFunctionArguments.secondSymbol },
        //CStr from currency, format string, decimal places, two symbols
        new FormulaFunctionArgumentDefinition [] { FormulaFunctionArguments.currencyExpression, FormulaFunctionArguments.formatString, FormulaFunctionArguments.formatDecimalPlaces, FormulaFunctionArguments.secondSymbol, FormulaFunctionArguments.thirdSymbol },
        //CStr from datetime
        new FormulaFunctionArgumentDefinition [] { FormulaFunctionArguments.dateTimeExpression },
        //CStr from datetime, format string
        new FormulaFunctionArgumentDefinition [] { FormulaFunctionArguments.dateTimeExpression, FormulaFunctionArguments.formatString },
        //CStr from datetimez
        new FormulaFunctionArgumentDefinition [] { FormulaFunctionArguments.dateTimeZoneExpression },
        //CStr from datetimez, format string
        new FormulaFunctionArgumentDefinition [] { FormulaFunctionArguments.dateTimeZoneExpression, FormulaFunctionArguments.formatString },
        //CStr from datetimez, format string, one symbol
        new FormulaFunctionArgumentDefinition [] { FormulaFunctionArguments.dateTimeZoneExpression, FormulaFunctionArguments.formatString, FormulaFunctionArguments.firstSymbol },
        //CStr from datetimez, format string, two symbols
        new FormulaFunctionArgumentDefinition [] { FormulaFunctionArguments.dateTimeZoneExpression, FormulaFunctionArguments.formatString, FormulaFunctionArguments.firstSymbol, FormulaFunctionArguments.secondSymbol },
        //CStr from range
        new FormulaFunctionArgumentDefinition [] { FormulaFunctionArguments.rangeExpression },
        //CStr from range, format string
        new FormulaFunctionArgumentDefinition [] { FormulaFunctionArguments.rangeExpression, FormulaFunctionArguments.formatString },
        //CStr from range, format string, one symbol
        new FormulaFunctionArgumentDefinition [] { FormulaFunctionArguments.rangeExpression, FormulaFunctionArguments.formatString, FormulaFunctionArguments.firstSymbol },
        //CStr from range, format string, two symbols
        new FormulaFunctionArgumentDefinition [] { FormulaFunctionArguments.rangeExpression, FormulaFunctionArguments.formatString, FormulaFunctionArguments.firstSymbol, FormulaFunctionArguments.secondSymbol },
    };

    //Add all the conversion functions to our array list
    static
    {
        // Static initializers run in textual order, so this block must stay below argumentTable,
        // or the table would still be null here. instance is built earlier, but that is harmless
        // because the list is read only when getFunction or getFunctionCount is called.
        for (int j = 0; j < argumentTable.length; ++j)
            functions.add(
                new ToTextFunction(
                    "CStr", "cstr", argumentTable[j]));
    }
}
