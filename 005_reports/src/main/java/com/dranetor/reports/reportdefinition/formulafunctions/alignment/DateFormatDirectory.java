/*
 * Registers three constant formula functions valued 0.0, 1.0 and 2.0 under cr-prefixed names, plus
 * plain basic-syntax twins with the same values, served by count and index.
 */
package com.dranetor.reports.reportdefinition.formulafunctions.alignment;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.functions.ConstantFunction;
import com.dranetor.reports.formulas.functions.FunctionGroup;

public class DateFormatDirectory implements FunctionGroup
{
    private static FunctionGroup instance;
    private static final FormulaFunctionDefinition[] functions;
    
    private DateFormatDirectory() {
    }
    
    public static FunctionGroup getInstance() {
        return DateFormatDirectory.instance;
    }
    
    public int getFunctionCount() {
        return DateFormatDirectory.functions.length;
    }
    
    public FormulaFunctionDefinition getFunction( final int index ) {
        // Valid indexes run from 0 to 5. Any other index raises ArrayIndexOutOfBoundsException.
        return DateFormatDirectory.functions[ index ];
    }
    
    static {
        DateFormatDirectory.instance = new DateFormatDirectory();
        // The plain twin of each cr constant sits three places later and carries the same value:
        // crCustom at index 2 and Custom at index 5 are both 2.0.
        functions = new FormulaFunctionDefinition[] { new ConstantFunction( "crWindowsLong", "crwindowslong", 0.0 ), new ConstantFunction( "crWindowsShort", "crwindowsshort", 1.0 ), new ConstantFunction( "crCustom", "crcustom", 2.0 ), new ConstantFunction( "WindowsLong", "windowslong", 0.0, true, FormulaInfo.Syntax.basicSyntax ), new ConstantFunction( "WindowsShort", "windowsshort", 1.0, true, FormulaInfo.Syntax.basicSyntax ), new ConstantFunction( "Custom", "custom", 2.0, true, FormulaInfo.Syntax.basicSyntax ) };
    }
}
