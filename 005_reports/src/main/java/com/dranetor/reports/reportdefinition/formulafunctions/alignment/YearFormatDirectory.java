/*
 * Registers constant formula functions for three year display choices under cr-prefixed and plain
 * basic-syntax names, and serves them as a FunctionGroup by count and index.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.alignment;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.ConstantFunction;
import com.dranetor.reports.formulas.functions.FunctionGroup;

public class YearFormatDirectory implements FunctionGroup
{
    private static FunctionGroup instance;
    private static final FormulaFunctionDefinition[] functions;
    
    private YearFormatDirectory() {
    }
    
    public static FunctionGroup getInstance() {
        return YearFormatDirectory.instance;
    }
    
    public int getFunctionCount() {
        return YearFormatDirectory.functions.length;
    }
    
    public FormulaFunctionDefinition getFunction( final int index ) {
        return YearFormatDirectory.functions[ index ];
    }
    
    static {
        YearFormatDirectory.instance = new YearFormatDirectory();
        // The listing order is not the value order: crLongYear sits at index 0 but yields 1.0, and
        // crShortYear sits at index 1 but yields 0.0. Callers must use the value, not the index.
        // The plain twins follow the same pattern at indexes 3 to 5.
        functions = new FormulaFunctionDefinition[] { new ConstantFunction( "crLongYear", "crlongyear", 1.0 ), new ConstantFunction( "crShortYear", "crshortyear", 0.0 ), new ConstantFunction( "crNoYear", "crnoyear", 2.0 ), new ConstantFunction( "LongYear", "longyear", 1.0, true, FormulaInfo.Syntax.basicSyntax ), new ConstantFunction( "ShortYear", "shortyear", 0.0, true, FormulaInfo.Syntax.basicSyntax ), new ConstantFunction( "NoYear", "noyear", 2.0, true, FormulaInfo.Syntax.basicSyntax ) };
    }
}
