/*
 * Supplies five whitespace-trimming formula functions from one TrimFunction class. Trim strips
 * both ends in any syntax, TrimLeft and TrimRight are tagged for the Crystal syntax, and LTrim and
 * RTrim are tagged for the Basic syntax. Each definition stores its identifier, and evaluate picks
 * the trimming operation by comparing that identifier with the string constants declared here.
 */
package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.common.StringUtil;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class TrimFunctionFactory implements FormulaFunctionFactory
{
    private TrimFunctionFactory() {
        
    }
    
    public static TrimFunctionFactory getInstance() {
        return instance;
    }
    
    public FormulaFunctionDefinition getFunctionInstance(int index) {
        // The index follows the order of the functions array; anything outside 0 to 4 throws from
        // the array access.
        return functions[index];
    }
    
    public int getNFunctionInstances() {
        return functions.length;
    }


    /**
     * The trim functions:
     * Any syntax:
     *    Trim all whitespace
     * Crystal syntax:
     *    TrimLeft leading whitespace, TrimRight trailing whitespace
     * Basic syntax:
     *    LTrim leading whitespace, RTrim trailing whitespace
     */
    
    private static TrimFunctionFactory instance = new TrimFunctionFactory();
    
    /**
     * Each identifier is passed to its definition and later compared in evaluate, so a table entry
     * and its evaluate branch must name the same constant.
     */
    private static final String TRIM = "trim";
    private static final String TRIM_LEFT = "trimleft";
    private static final String TRIM_RIGHT = "trimright";
    
    private static final String LTRIM = "ltrim";
    private static final String RTRIM = "rtrim";
    
    /**
     * Trim uses the two-argument constructor with no syntax, while the others name their syntax.
     * The left variants share one branch in evaluate, and so do the right variants.
     */
    private static FormulaFunctionDefinition[] functions = new FormulaFunctionDefinition[] {
        new TrimFunction("Trim", TRIM),
        new TrimFunction("TrimLeft", TRIM_LEFT, FormulaInfo.Syntax.crystalSyntax), 
        new TrimFunction("TrimRight", TRIM_RIGHT, FormulaInfo.Syntax.crystalSyntax), 
        new TrimFunction("LTrim", LTRIM, FormulaInfo.Syntax.basicSyntax),
        new TrimFunction("RTrim", RTRIM, FormulaInfo.Syntax.basicSyntax)
    };
    
    

    /**
     * Definition of the functions in this family.
     */
    
    
    
    private static class TrimFunction extends FormulaFunctionBase
    {
        private static FormulaFunctionArgumentDefinition[] argumentDefinitions  = new FormulaFunctionArgumentDefinition[] {
            CommonArguments.string
        }; 
    
        /**
         * Used for Trim; it passes no syntax to the base class.
         */
        public TrimFunction(String name, String identifier) {
            super(
                name,
                identifier,
                argumentDefinitions);
        }
    
        public TrimFunction(String name, String identifier, FormulaInfo.Syntax syntax) {
            super(
                name,
                identifier,
                argumentDefinitions,
                false,
                syntax);
        }
    
        public FormulaValueType validate(FormulaValueReference[] argumentValues, FormulaEnvironment formulaEnvironment)
            throws FormulaFunctionCallException
        {
            // No argument checks are made; each variant yields a string.
            return FormulaValueType.string;
        }
        
    
        public FormulaValue evaluate(FormulaValueReference[] argumentValues, FormulaEnvironment formulaEnvironment)
            throws FormulaFunctionCallException
        {
            // get the first argument
            String inputString = ((StringValue)argumentValues[0].getFormulaValue()).getString();
            
            // decide which function to use here
            if (this.getIdentifier() == TRIM) {
                // String.trim removes every leading and trailing character at or below U+0020,
                // which covers spaces, tabs and line breaks.
                inputString = inputString.trim();
                
            } else if (this.getIdentifier() == TRIM_LEFT || this.getIdentifier() == LTRIM) {
                // The left variants strip only leading whitespace, so "  a  " becomes "a  ".
                inputString = StringUtil.trimLeadingWhitespace(inputString);
                
            } else if (this.getIdentifier() == TRIM_RIGHT || this.getIdentifier() == RTRIM) {
                // The right variants strip only trailing whitespace, so "  a  " becomes "  a".
                inputString = StringUtil.trimTrailingWhitespace(inputString);
            }
            
            // An identifier that matches none of the branches returns the input unchanged.
            return StringValue.fromString(inputString);
        }
    }
    
    
    

}
