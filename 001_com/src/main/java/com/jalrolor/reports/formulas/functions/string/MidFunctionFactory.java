/*
 * Defines the Mid string function in two signatures, string plus start and string plus start plus
 * length, served by index 0 and 1. Both are instances of one MidFunction class, which tells the
 * forms apart by how many arguments it receives. Evaluation first reruns the range checks of
 * validate. It then turns the 1-based start into a 0-based offset and clamps the length to the end
 * of the string before calling StringUtil.mid.
 */
package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.common.StringUtil;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentException;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaResources;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

/**
 * Creates the various flavors of mid function
 */
class MidFunctionFactory implements FormulaFunctionFactory
{
    private static MidFunctionFactory instance = new MidFunctionFactory();

    private MidFunctionFactory() { /* prevent creation */ }
    
    public static MidFunctionFactory getInstance()
    { return instance; }

    /**
     * Row 0 is the two-argument form and row 1 adds the length; the static block builds one
     * MidFunction per row, so row order fixes the index callers use.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentTable = {
        new FormulaFunctionArgumentDefinition[] {
            CommonArguments.string,
            CommonArguments.numberStart
        },
        new FormulaFunctionArgumentDefinition[] {
            CommonArguments.string,
            CommonArguments.numberStart,
            CommonArguments.length
            }
    };
    
    private static MidFunction midTwoArg;
    private static MidFunction midThreeArg;
    
    static {
        midTwoArg    = new MidFunction(argumentTable[0]);
        midThreeArg  = new MidFunction(argumentTable[1]);
    }
    
    /**
     * Static initializers run in textual order, so this array must stay below the static block;
     * placed above it, it would hold two nulls.
     */
    private static FormulaFunctionDefinition[] functions = {
        midTwoArg,
        midThreeArg
    };
    
    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        return functions[i];
    }
    
    public int getNFunctionInstances()
    { return functions.length; }
    
    /**
     * Mid with a start position and an optional length.
     */
    private static class MidFunction extends FormulaFunctionBase
    {
        private FormulaFunctionArgumentDefinition[] argumentDefinitions;
        
        public MidFunction(FormulaFunctionArgumentDefinition[] argDefs) {
            super("Mid",                   //$NON-NLS-1$
                  "mid",                   //$NON-NLS-1$
                  argDefs);
        }
        
        
        // validate the args are within the correct range
        public FormulaValueType  validate(FormulaValueReference[] args, FormulaEnvironment env)  throws FormulaFunctionCallException {
            // A null value skips the check, so only known starts below 1 are rejected; the 1
            // passed to the exception is the index of the start in args.
            if (args[1].getFormulaValue()!=null &&
                ((NumberValue)args[1].getFormulaValue()).getInt() < 1) {   // check start position
                throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "InvalidStartPosition", 1);
            }
            // The length check runs only for the three-argument form, and a length below 1 is
            // reported against args index 2.
            if (args.length == 3 && args[2].getFormulaValue()!=null && // check optional range
                ((NumberValue)args[2].getFormulaValue()).getInt() < 1) {
                throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "InvalidStringLengthValue", 2);
            }
            return FormulaValueType.string;
        }
        
        public FormulaValue evaluate(FormulaValueReference[] args, final FormulaEnvironment env)
        throws FormulaFunctionCallException {
            validate(args, env);   // check it first
            String s = ((StringValue)args[0].getFormulaValue()).getString();
            // For example, Mid("Hello", 2) gives start 1, and Mid("Hello", 6) gives start 5, which
            // equals the length and returns the empty string below.
            int start = ((NumberValue)args[1].getFormulaValue()).getInt()-1;  // subtract 1 because we start from 1 in crystal syntax
            // if range is after end of string, return empty string immediately
            int len = s.length();
            if (start >= len) {
                return StringValue.empty;
            }
            int range = 0;
            if (args.length == 3) {
                range = ((NumberValue)args[2].getFormulaValue()).getInt();
            }
            // Range 0 can only come from the two-argument form, since validate rejects lengths
            // below 1; a range past the end is clipped, so Mid("Hello", 2, 10) gives range 5 - 1 =
            // 4.
            if (range == 0 || start + range > len) {
                range = (len - start);   // go up to end of string
            }
            return StringValue.fromString(StringUtil.mid(s,start, range));
        }
        
    }

    
   
}
