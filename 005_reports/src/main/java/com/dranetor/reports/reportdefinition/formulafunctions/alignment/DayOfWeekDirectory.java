/*
 * Registers five constant formula functions, valued 0.0 to 4.0, that take their names from how a
 * day of week is enclosed, and serves them as a FunctionGroup by count and index.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.alignment;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.ConstantFunction;
import com.dranetor.reports.formulas.functions.FunctionGroup;

public class DayOfWeekDirectory implements FunctionGroup
{
    private static FunctionGroup instance;
    private static final FormulaFunctionDefinition[] functions;
    
    private DayOfWeekDirectory() {
    }
    
    public static FunctionGroup getInstance() {
        return DayOfWeekDirectory.instance;
    }
    
    public int getFunctionCount() {
        return DayOfWeekDirectory.functions.length;
    }
    
    public FormulaFunctionDefinition getFunction( final int index ) {
        // Valid indexes run from 0 to 4. Any other index raises ArrayIndexOutOfBoundsException.
        return DayOfWeekDirectory.functions[ index ];
    }
    
    static {
        DayOfWeekDirectory.instance = new DayOfWeekDirectory();
        // Only cr-prefixed names are listed here. Unlike the other directories, there are no plain
        // basic-syntax twins, so the count is five and the array index equals the value.
        functions = new FormulaFunctionDefinition[] { new ConstantFunction( "crDayOfWeekNotEnclosed", "crdayofweeknotenclosed", 0.0 ), new ConstantFunction( "crDayOfWeekInParentheses", "crdayofweekinparentheses", 1.0 ), new ConstantFunction( "crDayOfWeekInFWParentheses", "crdayofweekinfwparentheses", 2.0 ), new ConstantFunction( "crDayOfWeekInSquareBrackets", "crdayofweekinsquarebrackets", 3.0 ), new ConstantFunction( "crDayOfWeekInFWSquareBrackets", "crdayofweekinfwsquarebrackets", 4.0 ) };
    }
}
