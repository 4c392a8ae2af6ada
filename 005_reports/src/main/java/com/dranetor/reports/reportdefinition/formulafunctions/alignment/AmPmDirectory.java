/*
 * Registers four constant formula functions for a Before and an After choice and serves them as a
 * FunctionGroup by count and index. Each choice appears under a cr-prefixed name and under a plain
 * basic-syntax name.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.alignment;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.ConstantFunction;
import com.dranetor.reports.formulas.functions.FunctionGroup;

public class AmPmDirectory implements FunctionGroup
{
    private static FunctionGroup instance;
    private static final FormulaFunctionDefinition[] functions;
    
    private AmPmDirectory() {
    }
    
    public static FunctionGroup getInstance() {
        return AmPmDirectory.instance;
    }
    
    public int getFunctionCount() {
        return AmPmDirectory.functions.length;
    }
    
    public FormulaFunctionDefinition getFunction( final int index ) {
        // There is no bounds check, so an index outside 0 to 3 raises
        // ArrayIndexOutOfBoundsException.
        return AmPmDirectory.functions[ index ];
    }
    
    static {
        AmPmDirectory.instance = new AmPmDirectory();
        // Each plain name repeats the value of its cr twin: Before is 0.0 and After is 1.0 in both
        // forms. Only the plain forms pass true and basicSyntax.
        functions = new FormulaFunctionDefinition[] { new ConstantFunction( "crAMPMBefore", "crampmbefore", 0.0 ), new ConstantFunction( "crAMPMAfter", "crampmafter", 1.0 ), new ConstantFunction( "AMPMBefore", "ampmbefore", 0.0, true, FormulaInfo.Syntax.basicSyntax ), new ConstantFunction( "AMPMAfter", "ampmafter", 1.0, true, FormulaInfo.Syntax.basicSyntax ) };
    }
}
