/*
 * Registers constant formula functions for five boolean output choices, valued 0.0 to 4.0, and
 * serves them as a FunctionGroup by count and index.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.alignment;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.ConstantFunction;
import com.dranetor.reports.formulas.functions.FunctionGroup;

public class BooleanFormatDirectory implements FunctionGroup
{
    private static FunctionGroup instance;
    private static final FormulaFunctionDefinition[] functions;
    
    private BooleanFormatDirectory() {
    }
    
    public static FunctionGroup getInstance() {
        return BooleanFormatDirectory.instance;
    }
    
    public int getFunctionCount() {
        // Counts all ten entries, the five cr-prefixed names and their five plain basic-syntax
        // twins.
        return BooleanFormatDirectory.functions.length;
    }
    
    public FormulaFunctionDefinition getFunction( final int index ) {
        // Valid indexes run from 0 to 9. Any other index raises ArrayIndexOutOfBoundsException.
        return BooleanFormatDirectory.functions[ index ];
    }
    
    static {
        BooleanFormatDirectory.instance = new BooleanFormatDirectory();
        // In each half, the value follows the position, from crTrueOrFalse 0.0 to crOneOrZero 4.0.
        // In the second half, the array index is the value plus 5: TrueOrFalse sits at index 5 but
        // still yields 0.0.
        functions = new FormulaFunctionDefinition[] { new ConstantFunction( "crTrueOrFalse", "crtrueorfalse", 0.0 ), new ConstantFunction( "crTOrF", "crtorf", 1.0 ), new ConstantFunction( "crYesOrNo", "cryesorno", 2.0 ), new ConstantFunction( "crYOrN", "cryorn", 3.0 ), new ConstantFunction( "crOneOrZero", "croneorzero", 4.0 ), new ConstantFunction( "TrueOrFalse", "trueorfalse", 0.0, true, FormulaInfo.Syntax.basicSyntax ), new ConstantFunction( "TOrF", "torf", 1.0, true, FormulaInfo.Syntax.basicSyntax ), new ConstantFunction( "YesOrNo", "yesorno", 2.0, true, FormulaInfo.Syntax.basicSyntax ), new ConstantFunction( "YOrN", "yorn", 3.0, true, FormulaInfo.Syntax.basicSyntax ), new ConstantFunction( "OneOrZero", "oneorzero", 4.0, true, FormulaInfo.Syntax.basicSyntax ) };
    }
}
