/*
 * Converts a whole number from 0 to 3999 into a Roman numeral string, with an optional form from 0
 * to 4 that allows more compact subtractive pairs as it rises. The factory exposes two definitions
 * of the same "Roman" function, one taking only the number and one also taking the form.
 * Evaluation first reruns validate. It then repeatedly takes the largest entry of the SYMBOLS
 * table whose value fits the remainder and whose form level the chosen form allows, and appends
 * that numeral until nothing remains.
 */
package com.jalrolor.reports.formulas.functions.string;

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

class RomanFunctionFactory implements FormulaFunctionFactory
{
    private RomanFunctionFactory() {

    }
    
    public static RomanFunctionFactory getInstance() {
        return instance;
    }

    // implementation of FormulaFunctionFactory
    
    public FormulaFunctionDefinition getFunctionInstance(int index) {
        // Index 0 is the one-argument definition and index 1 the two-argument one; other indexes
        // throw from the array access.
        return functionDefinitions[index];
    }
    
    public int getNFunctionInstances() {
        return functionDefinitions.length;
    }

    
    // function definition
    
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = new FormulaFunctionArgumentDefinition[][] {
        { // arabicVal
            CommonArguments.arabicVal
        },
        { // arabicVal, form
            CommonArguments.arabicVal,
            CommonArguments.form
        }
    };
    
    /**
     * Both entries share a name and an identifier and differ only in their argument lists, so the
     * same function can be called with or without a form.
     */
    private static final FormulaFunctionDefinition[] functionDefinitions = new FormulaFunctionDefinition[] {
        new RomanFunction(argumentDefinitions[0]),
        new RomanFunction(argumentDefinitions[1])
    }; 
        
    private static class RomanFunction extends FormulaFunctionBase
    {
        public RomanFunction(FormulaFunctionArgumentDefinition[] argumentDefinitions) {
            super(
                "Roman",
                "roman",
                argumentDefinitions);
        }

        public FormulaValueType validate(FormulaValueReference[] argumentValues, FormulaEnvironment formulaEnvironment)
            throws FormulaFunctionCallException
        {
            int value;
            
            // Each range check runs only when its value is present; a missing value passes.
            if(argumentValues[0].getFormulaValue() != null)
            {
                value = ((NumberValue)argumentValues[0].getFormulaValue()).getInt();
                // Values outside 0..3999 raise an out-of-range error naming argument 0; 3999 comes
                // out as MMMCMXCIX.
                if(value < 0 || value > 3999)
                        throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 0);
            }        
            if(argumentValues.length == 2 && (argumentValues[1].getFormulaValue() != null))
            {
                value = ((NumberValue)argumentValues[1].getFormulaValue()).getInt();
                // The form must be 0 to 4, the range of style levels used in SYMBOLS; otherwise
                // argument 1 is reported out of range.
                if(value < 0 || value > 4)
                        throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 1);
            }        
            
            return FormulaValueType.string;
        }
        
        
        
        public FormulaValue evaluate(FormulaValueReference[] argumentValues, FormulaEnvironment formulaEnvironment)
            throws FormulaFunctionCallException
        {
            // Revalidating here makes out-of-range values fail even when evaluate is called
            // without a prior validate.
            validate(argumentValues, formulaEnvironment);

            int value = ((NumberValue)argumentValues[0].getFormulaValue()).getInt();
            // With no form argument, the default 0 allows only the classical symbols.
            int style = 0;
            if(argumentValues.length == 2) {
                style = ((NumberValue)argumentValues[1].getFormulaValue()).getInt();
            }
            
            // Zero returns the shared empty string directly.
            if(value == 0) {
                return StringValue.empty;
            }
            
            StringBuilder result = new StringBuilder();
           
            int index;
            while(value != 0) {
                // find the largest symbol not above the remaining value that the chosen form allows
                index = SYMBOLS.length - 1;
                // The scan always stops, because the entry for 1 has form 0 and any remaining
                // positive value is at least 1. Example for 49: with form 0, IL and VL are skipped
                // because of their form and XL is taken, then IX, giving XLIX. With form 2, IL is
                // taken at once.
                while(value < SYMBOLS[index].value || style < SYMBOLS[index].style) {
                    index--;
                }

                // subtract the value of that symbol
                value -= SYMBOLS[index].value;
                // and add it to the end of the string
                result.append(SYMBOLS[index].numeral);
            }
            // return that string
            return StringValue.fromString(result.toString());
        }            
 
        /**
         * Table entry that pairs a value with its numeral and the lowest form that may use it.
         */
        private static class RomanSymbol {
            int value;
            int style;
            String numeral;
        
            RomanSymbol(int value, int style, String numeral) {
                this.value = value;
                this.style = style;
                this.numeral = numeral;
            }
        }
            
        // the symbols for roman numerals, each with the lowest form that allows it
        private static final RomanSymbol[] SYMBOLS = new RomanSymbol[] {
            new RomanSymbol(1, 0, "I"),
            new RomanSymbol(4, 0, "IV"),
            new RomanSymbol(5, 0, "V"),
            new RomanSymbol(9, 0, "IX"),
            new RomanSymbol(10, 0, "X"),
            new RomanSymbol(40, 0, "XL"),
        
            new RomanSymbol(45, 1, "VL"),
            new RomanSymbol(49, 2, "IL"),
        
            new RomanSymbol(50, 0, "L"),
            new RomanSymbol(90, 0, "XC"),
        
            new RomanSymbol(95, 1, "VC"),
            new RomanSymbol(99, 2, "IC"),
        
            new RomanSymbol(100, 0, "C"),
            new RomanSymbol(400, 0, "CD"),
        
            new RomanSymbol(450, 1, "LD"),
            new RomanSymbol(490, 2, "XD"),
        
            new RomanSymbol(495, 3, "VD"),
            new RomanSymbol(499, 4, "ID"),
        
            new RomanSymbol(500, 0, "D"),
            new RomanSymbol(900, 0, "CM"),
        
            new RomanSymbol(950, 1, "LM"),
            new RomanSymbol(990, 2, "XM"),
        
            new RomanSymbol(995, 3, "VM"),
            new RomanSymbol(999, 4, "IM"),
        
            new RomanSymbol(1000, 0, "M")
        };
    }

    /**
     * Static singleton returned by getInstance; the constructor is private, so no other instance
     * exists.
     */
    private static RomanFunctionFactory instance = new RomanFunctionFactory();   
}
