/*
 * Exposes IsNumericFunction to formulas under the name NumericText with Crystal syntax. The
 * factory and its one function object are built once, at class load, and every lookup returns
 * them.
 */
package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

/**
 * <p><code>NumericTextFunctionFactory</code> is a namespace definition for the
 * {@link IsNumericFunction} class.</p>
 *
 * @see IsNumericFunction
 */
class NumericTextFunctionFactory implements FormulaFunctionFactory
{
    private NumericTextFunctionFactory()
    {
        
    }
    
    public static FormulaFunctionFactory getInstance() {
        return instance;
    }
    /**
     * Static fields are set in the order they appear, so instance and numericTextFunction are both
     * ready once the class has loaded.
     */
    static private FormulaFunctionFactory instance = new NumericTextFunctionFactory();

    private static FormulaFunctionDefinition numericTextFunction =
        new IsNumericFunction("NumericText", "numerictext", FormulaInfo.Syntax.crystalSyntax);
    
    public FormulaFunctionDefinition getFunctionInstance(int index) {
        // Any index other than 0 throws, since this factory holds exactly one function.
        if (index != 0) throw new IndexOutOfBoundsException();
        return numericTextFunction;
    }
    
    public int getNFunctionInstances() {
        return 1;
    }

}
