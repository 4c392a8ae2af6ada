/*
 * Lists seven conversion function groups under the identifier "Type Conversion". The inherited
 * getFunctions flattens these groups into one function list, in the order that getGroups returns
 * them.
 */
package com.dranetor.reports.formulas.builtins.conversion;

import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;
import com.dranetor.reports.formulas.builtins.FunctionGroupDirectory;
import com.dranetor.reports.formulas.strings.CDblFunctions;
import com.dranetor.reports.formulas.strings.CStrFunctionSet;

/**
 * Directory for Type Conversion function groups.
 */
public class TypeConversionDirectory extends FunctionGroupDirectory {

    /**
     * Directory singleton.
     */
    private static TypeConversionDirectory instance = new TypeConversionDirectory();

    /**
     * Constructor.
     */
    private TypeConversionDirectory() {
    }

    /**
     * Returns the singleton instance.
     */
    public static TypeConversionDirectory getInstance() {
        return instance;
    }


    public String getIdentifier() {
        return "Type Conversion";
    }

    /**
     * Returns directory contents.
     */
    public FormulaFunctionProvider[] getGroups() {
        // A new array is built on each call, so a caller may change it without affecting others.
        // The order here sets the order in which functions appear after flattening. CDblFunctions
        // is reached through getCDblGroup, not getInstance.
        return new FormulaFunctionProvider[] {
            CBoolFunctions.getInstance(),
            CCurFunctions.getInstance(),
            CDblFunctions.getCDblGroup(),
            CStrFunctionSet.getInstance(),
            CDateDirectory.getInstance(),
            CTimeFunctions.getInstance(),
            CDateTimeFunctions.getInstance()
        };
    }

}
