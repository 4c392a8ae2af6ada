/*
 * Implements the Val formula function, which reads a leading number out of a string and returns it
 * as a number value, or zero when no digits are found. The singleton factory exposes a single
 * definition, and validate only reports the number type. Evaluate trims the text and scans it
 * character by character into a digit string. It then converts that string with
 * StringUtil.strToScaledDouble and applies the sign afterwards.
 */
package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.common.StringUtil;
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

class ValFunctionFactory implements FormulaFunctionFactory
{
    private ValFunctionFactory() {
        
    }
    
    public static ValFunctionFactory getInstance() {
        return instance;
    }
    
    public FormulaFunctionDefinition getFunctionInstance(int index) {
        // Only index 0 is valid; getNFunctionInstances reports one definition.
        if(index != 0) throw new IndexOutOfBoundsException();
        return function;
    }
    
    public int getNFunctionInstances() {
        return 1;
    }


    /**
     * Definition of the functions in this family.
     */
    
    private static class ValFunction extends FormulaFunctionBase
    {
        private static FormulaFunctionArgumentDefinition[] argumentDefinitions  = new FormulaFunctionArgumentDefinition[] {
            CommonArguments.string
        }; 
    
        public ValFunction() {
            super(
                "Val",
                "val",
                argumentDefinitions);
        }
    
        public FormulaValueType validate(FormulaValueReference[] argumentValues, FormulaEnvironment formulaEnvironment)
            throws FormulaFunctionCallException {
                
                // No checks are made on the text; input whose scan keeps nothing evaluates to 0.
                return FormulaValueType.number;
        }
               
        public FormulaValue evaluate(FormulaValueReference[] argumentValues, FormulaEnvironment formulaEnvironment)
            throws FormulaFunctionCallException
        {
            // get the first argument - the string
            String inputString = ((StringValue)argumentValues[0].getFormulaValue()).getString();
            
            // Trimming first stops surrounding whitespace at or below U+0020 from ending the scan,
            // since inside the loop only the plain space is skipped.
            inputString = inputString.trim();
            
            double result;
            StringBuilder numberString = new StringBuilder();
            boolean foundDecimal = false;
            boolean isNegative = false;
            
            int l = inputString.length();
            // Digits are kept, the first '.' is kept, and a '-' before any digit marks the result
            // negative. Spaces are skipped, and anything else ends the scan, including a second
            // '.' or a '-' after a digit. For example, "- 12.5.3" gives -12.5 and "1-2-3" gives 1.
            for (int i = 0; i< l; i++) {
                char c = inputString.charAt(i);
                
                if (Character.isDigit(c)) {
                    // A digit here is any character that Character.isDigit accepts, not just ASCII
                    // 0 to 9.
                    numberString.append(c);

                } else if (c == '.' && ! foundDecimal) {
                    numberString.append('.');
                    foundDecimal = true;
                    
                } else if (c == '-' && ! isNegative && numberString.length() == 0) {
                    // The length test lets '-' count only before any digit or '.' has been kept,
                    // and the flag allows it once, so "--5" stops at the second '-' and gives 0.
                    isNegative = true;
                    
                } else if (c == ' ') {
                    // ignore
                    
                } else {
                    // stop
                    break;
                }
            }
            
            // A lone "-" also ends up here and gives 0.0, with no sign applied.
            if(numberString.length() == 0) {
                result = 0.0;
                
            } else {
                // The sign is kept apart from the digit string and applied after conversion, so
                // the converter only sees digits and at most one '.'.
                result = StringUtil.strToScaledDouble(numberString.toString(), '.');
                if (isNegative) {
                    result = -result;
                }
            }
            
            return NumberValue.fromScaledDouble(result);
        }
    }
    
    private static ValFunctionFactory instance = new ValFunctionFactory();
    
    private static ValFunction function = new ValFunction();
}
