/*
 * Implements the Split formula function, which cuts a string at each occurrence of a delimiter and
 * returns the pieces as a string array. Four definitions share the name and differ by argument
 * count: the string only, then a delimiter, then a maximum piece count, then a compare mode.
 * Evaluate fills in defaults for any missing trailing argument. Validate marks the formula as
 * depending on string comparison and range-checks the count and compare mode, and evaluate reruns
 * it before splitting. Case-insensitive matching searches a lowercased copy but slices the
 * original text, so both strings must stay aligned character for character.
 */
package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.common.StringUtil;
import com.jalrolor.reports.common.value.ArrayValue;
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

import java.util.ArrayList;
import java.util.List;

class SplitFunctionFactory implements FormulaFunctionFactory
{
    private SplitFunctionFactory() {
        
    }
    
    public static SplitFunctionFactory getInstance() {
        return instance;
    }
    
    public FormulaFunctionDefinition getFunctionInstance(int index) {
        // The index equals the argument count minus one; out-of-range indexes throw from the array
        // access.
        return functions[index];
    }
    
    public int getNFunctionInstances() {
        return functions.length;
    }


    /**
     * Definition of the functions in this family. 
     */
    
    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions
        = new FormulaFunctionArgumentDefinition[][] {
            { // string
                CommonArguments.inputString
            },
            { // string, delimeter
                CommonArguments.inputString,
                CommonArguments.delimiter
            },
            { // string, delimeter, max
                CommonArguments.inputString,
                CommonArguments.delimiter,
                CommonArguments.count
            },
            { // string, delimeter, max, compare
                CommonArguments.inputString,
                CommonArguments.delimiter,
                CommonArguments.count,
                CommonArguments.numberCompare
            }
    };
    
    /**
     * Entry i takes i+1 arguments, matching row i of argumentDefinitions.
     */
    private static final FormulaFunctionDefinition[] functions = new FormulaFunctionDefinition[] {
        new SplitFunction(argumentDefinitions[0]),
        new SplitFunction(argumentDefinitions[1]),
        new SplitFunction(argumentDefinitions[2]),
        new SplitFunction(argumentDefinitions[3])
    };
        
    private static class SplitFunction extends FormulaFunctionBase
    {
        public SplitFunction(FormulaFunctionArgumentDefinition[] argumentDefinitions) {
            super(
                "Split",
                "split",
                argumentDefinitions);
        }

        public FormulaValueType validate(FormulaValueReference[] argumentValues, FormulaEnvironment formulaEnvironment)
            throws FormulaFunctionCallException {

            // The flag is raised on every call, whatever the argument count, before any range
            // check can throw.
            formulaEnvironment.getFormulaInfo().dependsOnStringComparison(true);

            if (argumentValues.length >= 3) {
                // compare max
                if (argumentValues[2].getFormulaValue() != null) {
                    int count = ((NumberValue) argumentValues[2].getFormulaValue()).getInt();
                    // -1 means no limit and 0 and above are accepted; anything below -1 is
                    // reported against argument 2.
                    if (count < -1) {
                        throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 2);
                    }
                }
            }
            
            if (argumentValues.length == 4) {
                // compare value
                if (argumentValues[3].getFormulaValue() != null) {
                    int compareValue = ((NumberValue) argumentValues[3].getFormulaValue()).getInt();
                    // Only 0 (case-sensitive) and 1 (ignore case) are accepted, which matches how
                    // evaluate reads this argument.
                    if (compareValue != 0 && compareValue != 1) {
                        throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "BadCompareValue", 3);
                    }
                }
            }
            
            
            return FormulaValueType.stringArray;
        }
        
        /**
         * Shared zero-length array, so an empty input yields an empty array rather than one empty
         * element.
         */
        private static final FormulaValue[] NO_VALUES = new FormulaValue[] { };

        // Lowercases each char on its own, so positions stay the same as in the original.
        private static String toLowerSameLength(String s) {
            // String.toLowerCase can change the length for some characters, which would shift
            // indexes; Character.toLowerCase applied to each char cannot.
            char[] chars = s.toCharArray();
            for (int i = 0; i < chars.length; i++)
                chars[i] = Character.toLowerCase(chars[i]);
            return new String(chars);
        }

        
        public FormulaValue evaluate(FormulaValueReference[] argumentValues, FormulaEnvironment formulaEnvironment)
            throws FormulaFunctionCallException
        {
            // Rerunning validate rejects a bad count or compare value and sets the
            // string-comparison flag even when evaluate is called directly.
            validate(argumentValues, formulaEnvironment);
            
            // set defaults
            
            String string = ((StringValue) argumentValues[0].getFormulaValue()).getString();
            // A single space is the delimiter when the call gives only the string.
            String delimiter = " ";
            boolean infinite = true;
            int count = -1;
            boolean ignoreCase = false;
            
            // see if there are actually values for delimeter, etc. 
            
            if(argumentValues.length >= 2) {
                delimiter = ((StringValue)argumentValues[1].getFormulaValue()).getString();
            }
            if(argumentValues.length >= 3) {
                count = ((NumberValue)argumentValues[2].getFormulaValue()).getInt();
            }
            // The count is read before this test, so a missing count and an explicit -1 both mean
            // split at every delimiter.
            infinite = (count == -1);
            if(argumentValues.length == 4) {
                ignoreCase = (((NumberValue)argumentValues[3].getFormulaValue()).getInt() == 1);
            }
            
            // shortcut some common cases:
            
            if(string.length() == 0) {
                // Checked before the delimiter, so "" gives zero pieces.
                return ArrayValue.fromArray(NO_VALUES, FormulaValueType.string);
            }
    
            int l = delimiter.length();           
            if(l > 0) {
                // at this point we actually have to split the string
                
                List<StringValue> resultList = new ArrayList<StringValue>();
                
                // get a string in the correct case
                String compareString = string;
                if(ignoreCase) {
                    // Both sides are lowered so that indexOf finds the delimiter regardless of
                    // case, while the pieces still come from the original string.
                    compareString = toLowerSameLength(compareString);
                    delimiter = toLowerSameLength(delimiter);
                }
                int index;

                // The count drops by one for each cut, and the loop stops once it reaches 1, so
                // there are at most count pieces; a count of 0 or 1 gives the whole string as one
                // piece. Example: "a,b,c" split on "," with count 2 cuts once, giving "a" and
                // "b,c"; with -1 it gives "a", "b" and "c".
                while((infinite || count > 1) && ((index = compareString.indexOf(delimiter)) != -1)) {
                    count--;
                    resultList.add(StringValue.fromString(StringUtil.left(string, index)));
                    int next = index + l;
                    // The original and its lowered copy are cut at the same offset, which keeps
                    // them aligned for the next search.
                    string = StringUtil.mid(string, next);
                    compareString = StringUtil.mid(compareString, next);
                }
                // add the last part
                resultList.add(StringValue.fromString(string));
                // The remainder added just above can be empty, for example "a," split on "," gives
                // "a" and "".
                return ArrayValue.fromList(resultList);
            } else {
                // no delimeter...
                return ArrayValue.fromSingleValue(argumentValues[0].getFormulaValue());
            }
        }
    }
        
  private static SplitFunctionFactory instance = new SplitFunctionFactory();
        
}
