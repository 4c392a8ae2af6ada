/*
 * Provides the StrReverse formula function, which returns its single string argument with its
 * characters in reverse order. The singleton factory exposes the one definition at index 0.
 * Validate makes no checks and reports a string result, and evaluate does the reversal.
 */
package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

import java.util.ArrayList;

class StrReverseFunctionFactory implements FormulaFunctionFactory
{
    private ArrayList items = new ArrayList<>();

    private StrReverseFunctionFactory() {
        
    }
    
    public static StrReverseFunctionFactory getInstance() {
        return instance;
    }
    
    public FormulaFunctionDefinition getFunctionInstance(int index) {
        // Only index 0 is valid, matching the single definition that getNFunctionInstances counts.
        if (index != 0) throw new IndexOutOfBoundsException();
        return function;
    }
    
    public int getNFunctionInstances() {
        return 1;
    }


    /**
     * Reverse each string
     */
    
    
    
    private static class StrReverseFunction extends FormulaFunctionBase
    {
        /**
         * There is one argument, and evaluate reads it at index 0 as a string.
         */
        private static FormulaFunctionArgumentDefinition[] argumentDefinitions  = new FormulaFunctionArgumentDefinition[] {
            CommonArguments.strX
        }; 
    
        public StrReverseFunction() {
            super(
                "StrReverse",
                "strreverse",
                argumentDefinitions);
        }
    
        public FormulaValueType validate(FormulaValueReference[] argumentValues, FormulaEnvironment formulaEnvironment)
            throws FormulaFunctionCallException {
                
                // No argument checks are made; the reported type is the same for any input.
                return FormulaValueType.string;
        }
        
    
        public FormulaValue evaluate(FormulaValueReference[] argumentValues, FormulaEnvironment formulaEnvironment)
            throws FormulaFunctionCallException
        {
            StringValue val = (StringValue)argumentValues[0].getFormulaValue();
            
            // StringBuilder.reverse keeps surrogate pairs together, so characters outside the
            // Basic Multilingual Plane are not split into invalid halves. An empty string comes
            // back empty, and "abc" gives "cba".
            StringBuilder reversed = new StringBuilder(val.getString());
            return StringValue.fromString(reversed.reverse().toString());
        }
    }
    
    private static StrReverseFunctionFactory instance = new StrReverseFunctionFactory();
    
    /**
     * Static, so every factory call returns the same definition object.
     */
    private static StrReverseFunction function = new StrReverseFunction();
    
}
