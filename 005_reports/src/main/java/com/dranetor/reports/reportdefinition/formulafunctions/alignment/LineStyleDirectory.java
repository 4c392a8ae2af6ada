/*
 * Registers the constant formula functions for five line styles, valued 0.0 to 4.0, and serves
 * them as a FunctionGroup by count and index. Each style appears under a cr-prefixed name and
 * under a plain basic-syntax name.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.alignment;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.ConstantFunction;
import com.dranetor.reports.formulas.functions.FunctionGroup;

public class LineStyleDirectory implements FunctionGroup
{
    private static FunctionGroup instance;
    private static final FormulaFunctionDefinition[] functions;
    
    private LineStyleDirectory() {
    }
    
    public static FunctionGroup getInstance() {
        return LineStyleDirectory.instance;
    }
    
    public int getFunctionCount() {
        // Counts both halves, giving ten entries.
        return LineStyleDirectory.functions.length;
    }
    
    public FormulaFunctionDefinition getFunction( final int index ) {
        // Valid indexes run from 0 to 9. Any other index raises ArrayIndexOutOfBoundsException.
        return LineStyleDirectory.functions[ index ];
    }
    
    static {
        LineStyleDirectory.instance = new LineStyleDirectory();
        // crNoLine and NoLine are both 0.0, and crDottedLine and DottedLine are both 4.0. The
        // plain twins sit five places after their cr forms and pass true and basicSyntax.
        functions = new FormulaFunctionDefinition[] { new ConstantFunction( "crNoLine", "crnoline", 0.0 ), new ConstantFunction( "crSingleLine", "crsingleline", 1.0 ), new ConstantFunction( "crDoubleLine", "crdoubleline", 2.0 ), new ConstantFunction( "crDashedLine", "crdashedline", 3.0 ), new ConstantFunction( "crDottedLine", "crdottedline", 4.0 ), new ConstantFunction( "NoLine", "noline", 0.0, true, FormulaInfo.Syntax.basicSyntax ), new ConstantFunction( "SingleLine", "singleline", 1.0, true, FormulaInfo.Syntax.basicSyntax ), new ConstantFunction( "DoubleLine", "doubleline", 2.0, true, FormulaInfo.Syntax.basicSyntax ), new ConstantFunction( "DashedLine", "dashedline", 3.0, true, FormulaInfo.Syntax.basicSyntax ), new ConstantFunction( "DottedLine", "dottedline", 4.0, true, FormulaInfo.Syntax.basicSyntax ) };
    }
}
