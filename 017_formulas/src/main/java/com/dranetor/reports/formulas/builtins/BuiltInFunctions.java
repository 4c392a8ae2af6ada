package com.dranetor.reports.formulas.builtins;

import com.dranetor.reports.formulas.AbstractFunctionContainer;
import com.dranetor.reports.formulas.FunctionContainer;
import com.dranetor.reports.formulas.bounds.NumberFunctionDirectory;
import com.dranetor.reports.formulas.conditional.StringFunctionDirectory;
import com.dranetor.reports.formulas.builtins.conversion.TypeConversionDirectory;
import com.dranetor.reports.formulas.datetime.DateTimeLibrary;
import com.dranetor.reports.formulas.builtins.daterange.DateRangeDirectory;
import com.dranetor.reports.formulas.a.extremes.ArrayFunctionLibrary;
import com.dranetor.reports.formulas.financial.FinancialLibrary;
import com.dranetor.reports.formulas.numeric.MathLibrary;
import com.dranetor.reports.formulas.strings.StringFunctionRegistry;

/**
 * Directory of the 'primordial' function set that will appear in the Functions tree at the top level
 * (e.g. math functions, string functions, number functions).
 * <p>
 * To add a new directory, add it to the array called "functions."  A directory must implement the
 * FunctionContainer interface.
 */
public class BuiltInFunctions extends AbstractFunctionContainer {

    /**
     * Created eagerly when the class loads. The private constructor keeps this the only instance.
     */
    private static BuiltInFunctions instance = new BuiltInFunctions();

    /**
     * Returns the singleton BuiltInFunctions instance.
     */
    public static BuiltInFunctions getInstance() {
        return instance;
    }

    private BuiltInFunctions() {}


    public String getIdentifier() {
        return "PrimordialFunctionDirectory";
    }


    public FunctionContainer[] getDirectories() {
        // A new array is built on every call, so a caller may reorder or overwrite it without
        // affecting later calls. Each entry is its directory's own singleton. A new directory is
        // added by appending its singleton here.
        FunctionContainer[] functions = {
                MathLibrary.getInstance(),
                FinancialLibrary.getInstance(),
                StringFunctionRegistry.getInstance(),
                DateTimeLibrary.getInstance(),
                DateRangeDirectory.getInstance(),
                ArrayFunctionLibrary.getInstance(),
                NumberFunctionDirectory.getInstance(),
                TypeConversionDirectory.getInstance(),
                StringFunctionDirectory.getInstance()
        };
        return functions;
    }

}
