/*
 * Groups the math function factories under the directory identifier "Math". The static block fills
 * an array with each factory's singleton, and getFactories returns that array as it stands, so the
 * listed order is the order in which the factories are exposed.
 */
package com.jalrolor.reports.formulas.functions.math;

import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.formulas.functions.FunctionDirectoryWithFactories;

public class MathFunctionDirectory extends FunctionDirectoryWithFactories
{
    private MathFunctionDirectory() {
    }
    
    public static MathFunctionDirectory getInstance() {
        return MathFunctionDirectory.instance;
    }
    
    @Override
	public String getIdentifier() {
        return "Math";
    }
    
    @Override
	public FormulaFunctionFactory[] getFactories() {
        return MathFunctionDirectory.functions;
    }
    
    /**
     * Initialized in its declaration, which runs before the static block below because it appears
     * first in the text.
     */
    private static MathFunctionDirectory instance = new MathFunctionDirectory();
    private static FormulaFunctionFactory[] functions;
    
    static {
    	functions = new FormulaFunctionFactory[] {
    			AbsFunctionFactory.getInstance(),
    			SgnFactory.getInstance(),
    			IntFactory.getInstance(),
    			RoundFactory.getInstance(),
    			RoundingFactory.getInstance(),
    			TruncateFixFunctionFactory.getInstance(),
    			RemainderFunctionFactory.getInstance(),
    			TrigFactory.getInstance(),
    			PiFactory.getInstance(),
    			SqrFunctionFactory.getInstance(),
    			ExpFactory.getInstance(),
    			LogFunctionFactory.getInstance(),
    			RndFunctionFactory.getInstance()
    	};
    }
}
