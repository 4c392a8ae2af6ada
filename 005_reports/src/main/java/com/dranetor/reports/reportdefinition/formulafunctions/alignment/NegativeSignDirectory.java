/*
 * Registers the constant formula functions for four negative-number sign choices, valued 0.0 to
 * 3.0, and serves them as a FunctionGroup by count and index. Each choice appears under a
 * cr-prefixed name and a plain basic-syntax name.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.alignment;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.ConstantFunction;
import com.dranetor.reports.formulas.functions.FunctionGroup;

public class NegativeSignDirectory implements FunctionGroup
{
    private static FunctionGroup instance;
    private static final FormulaFunctionDefinition[] functions;
    
    private NegativeSignDirectory() {
    }
    
    public static FunctionGroup getInstance() {
        return NegativeSignDirectory.instance;
    }
    
    public int getFunctionCount() {
        // Counts eight entries, four cr names and their four plain twins.
        return NegativeSignDirectory.functions.length;
    }
    
    public FormulaFunctionDefinition getFunction( final int index ) {
        return NegativeSignDirectory.functions[ index ];
    }
    
    static {
        NegativeSignDirectory.instance = new NegativeSignDirectory();
        // Each plain twin sits four places after its cr form with the same value:
        // crBracketedNegatives at index 3 and BracketedNegatives at index 7 are both 3.0.
        functions = new FormulaFunctionDefinition[] { new ConstantFunction( "crNoNegativeSign", "crnonegativesign", 0.0 ), new ConstantFunction( "crLeadingMinus", "crleadingminus", 1.0 ), new ConstantFunction( "crTrailingMinus", "crtrailingminus", 2.0 ), new ConstantFunction( "crBracketedNegatives", "crbracketednegatives", 3.0 ), new ConstantFunction( "NoNegativeSign", "nonegativesign", 0.0, true, FormulaInfo.Syntax.basicSyntax ), new ConstantFunction( "LeadingMinus", "leadingminus", 1.0, true, FormulaInfo.Syntax.basicSyntax ), new ConstantFunction( "TrailingMinus", "trailingminus", 2.0, true, FormulaInfo.Syntax.basicSyntax ), new ConstantFunction( "BracketedNegatives", "bracketednegatives", 3.0, true, FormulaInfo.Syntax.basicSyntax ) };
    }
}
