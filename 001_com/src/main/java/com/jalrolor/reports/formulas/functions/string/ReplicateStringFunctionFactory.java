/*
 * Provides the ReplicateString formula function, which joins a string to itself a given number of
 * times. The singleton factory hands out its one definition at index 0. The engine calls validate
 * to learn the result type and evaluate to build the result, with the string and the copy count as
 * arguments in that order.
 */
package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class ReplicateStringFunctionFactory implements FormulaFunctionFactory
{
    private ReplicateStringFunctionFactory() {
        
    }
    
    public static ReplicateStringFunctionFactory getInstance() {
        return instance;
    }
    
    public FormulaFunctionDefinition getFunctionInstance(int index) {
        // Any index but 0 is rejected, since getNFunctionInstances reports exactly one definition.
        if (index != 0) throw new IndexOutOfBoundsException();
        return function;
    }
    
    public int getNFunctionInstances() {
        return 1;
    }


    /**
     * Definition of the function in this family. It takes the string to replicate
     * and the number of copies.
     */
    
    
    
    private static class ReplicateStringFunction extends FormulaFunctionBase
    {
        /**
         * Argument order matters: evaluate reads index 0 as the string and index 1 as the copy
         * count.
         */
        private static FormulaFunctionArgumentDefinition[] argumentDefinitions  = new FormulaFunctionArgumentDefinition[] {
            CommonArguments.string,
            CommonArguments.nCopies
        }; 
    
        public ReplicateStringFunction() {
            super(
                "ReplicateString",
                "replicatestring",
                argumentDefinitions);
        }
    
        public FormulaValueType validate(FormulaValueReference[] argumentValues, FormulaEnvironment formulaEnvironment)
            throws FormulaFunctionCallException {
                
                // No argument checks are made here; the reported type is string whatever the
                // count.
                return FormulaValueType.string;
        }
        
    
        public FormulaValue evaluate(FormulaValueReference[] argumentValues, FormulaEnvironment formulaEnvironment)
            throws FormulaFunctionCallException
        {
            // get the first argument - the string to replicate
            String inputString = ((StringValue)argumentValues[0].getFormulaValue()).getString();
            
            // get the second argumentValue, the number of copies
            int nCopies = ((NumberValue) argumentValues[1].getFormulaValue()).getInt();
            
            StringBuilder result = new StringBuilder();
            // The post-decrement tests the count before lowering it, so the body runs exactly
            // nCopies times. A count of zero or any negative count leaves the builder empty and
            // yields an empty string. For example, "ab" with 3 gives "ababab".
            while (nCopies-- > 0) {
                result.append(inputString);
            }
            
            return StringValue.fromString(result.toString());
        }
    }
    private static ReplicateStringFunctionFactory instance = new ReplicateStringFunctionFactory();
    
    /**
     * One definition per factory; the constructor is private and getInstance returns the static
     * instance, so only one ReplicateStringFunction is built.
     */
    private ReplicateStringFunction function = new ReplicateStringFunction();
    

}
