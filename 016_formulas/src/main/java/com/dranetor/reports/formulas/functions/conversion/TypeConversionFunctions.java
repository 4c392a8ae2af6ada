package com.dranetor.reports.formulas.functions.conversion;

import com.dranetor.reports.formulas.functions.FunctionGroup;
import com.dranetor.reports.formulas.functions.FunctionGroupDirectory;
import com.dranetor.reports.formulas.functions.shared.NumberConversionFunctions;
import com.dranetor.reports.formulas.functions.shared.TextConversionFunctions;

/**
 *  The TypeConversionFunctions function directory.
 *  This function directory contains functions for converting values
 *  from one datatype to another datatype.
 *
 */
public class TypeConversionFunctions extends FunctionGroupDirectory {

    /**
     * The single shared directory; the constructor is private, so no other instance can be made.
     */
    private static TypeConversionFunctions instance;


    static {
        // Built when the class is initialized, so getInstance never returns null.
        instance = new TypeConversionFunctions();
    }

    /**
     *  Construct the TypeConversionFunctions function directory.
     */
    private TypeConversionFunctions() {

    }

    /**
     * Return the instance of TypeConversionFunctions.
     * @return The instance of TypeConversionFunctions.
     */
    public static TypeConversionFunctions getInstance() {
        // Every caller gets this same object. getGroups builds a new array on each call, with the
        // groups always in the same order.
        return instance;
    }


    /**
     *  Get the identifier of the function directory.
     *
     *  @return  The identifier of the function directory.
     */
    public String getIdentifier() {

        // Return the identifier of the function directory.
        return "Type Conversion";

    }

    /**
     *  Get all the function goups in the function directory.
     *
     *  @return  The function groups in the directory.
     */
    public FunctionGroup[] getGroups() {

        // Return the function groups.
        return new FunctionGroup[] {
            BooleanFunctions.getInstance(),
            CurrencyFunctions.getInstance(),
            NumberConversionFunctions.getInstance(),
            TextConversionFunctions.getInstance(),
            CDateFunctionGroup.getInstance(),
            TimeFunctions.getInstance(),
            CDateTimeFunctionGroup.getInstance(),
        };

    }

}
