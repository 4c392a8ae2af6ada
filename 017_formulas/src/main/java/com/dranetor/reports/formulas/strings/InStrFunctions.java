/*
 * Supplies four InStr overloads that find one string inside another and return its 1-based
 * position, or 0 when it is absent. The overloads differ by an optional leading start position and
 * an optional trailing compare flag. Evaluate tells them apart by whether the first argument is a
 * number. Validation flags the formula as depending on string comparison and rejects start
 * positions below 1, and evaluate runs it again before searching.
 */
package com.dranetor.reports.formulas.strings;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.ErrorMessages;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

import java.util.ArrayList;

class InStrFunctions implements FormulaFunctionProvider {

    /**
     * Raw list filled once by the static block with one InStrFunction per signature in table
     * order, so getFunction(i) matches signatures[i].
     */
    private static ArrayList functions = new ArrayList();

    private static InStrFunctions instance = new InStrFunctions();

    /**
     * This order fixes provider indexes 0..3; when present, the start argument is always first and
     * the compare argument always last.
     */
    private static final FormulaFunctionArgumentDefinition[][] signatures = {
        { FormulaFunctionArguments.str1Argument, FormulaFunctionArguments.str2Argument }, // InStr( string, string)
        { FormulaFunctionArguments.startArgument, FormulaFunctionArguments.str1Argument,
            FormulaFunctionArguments.str2Argument }, // InStr( number, string, string)
        { FormulaFunctionArguments.str1Argument, FormulaFunctionArguments.str2Argument,
            FormulaFunctionArguments.compareArgument }, // InStr( string, string, number)
        { FormulaFunctionArguments.startArgument, FormulaFunctionArguments.str1Argument,
            FormulaFunctionArguments.str2Argument, FormulaFunctionArguments.compareArgument } //InStr( number, string, string, number)
    };

    static {
        for (int i=0; i< signatures.length; ++i) {
            functions.add(new InStrFunction(signatures[i]));
        }
    }

    public static InStrFunctions getInstance() {
        return instance;
    }

    private InStrFunctions() {
        super();
    }

    public FormulaFunctionDefinition getFunction(int i) {
        return (InStrFunction)functions.get(i);
    }

    public int getFunctionCount() {
        return functions.size();
    }

    private static class InStrFunction extends BaseFormulaFunction {

        public InStrFunction(FormulaFunctionArgumentDefinition[] signature) {
            super("InStr", "instr", signature);
        }

        public FormulaValueType validate(FormulaValueReference[] rgarg, FormulaEnvironment formulaEnvironment)
          throws FormulaFunctionCallException {

            // Recorded on every validation, including the one evaluate triggers, whichever
            // overload is used.
            formulaEnvironment.getFormulaInfo().dependsOnStringComparison(true);

            // Only forms with three or more arguments can begin with a start number; a null value
            // means it is not known yet and is left unchecked here.
            if ((rgarg.length>=3) && rgarg[0].getFormulaValue()!=null) {
                FormulaValue value = rgarg[0].getFormulaValue();
                if(value.getFormulaValueType() == FormulaValueType.number){
                    NumberValue startVal = (NumberValue)value;
                    // Start positions are 1-based, so 0 or a negative start fails as
                    // InvalidStartPosition on argument 0.
                    if(startVal.getInt()<=0){
                    	throw new FormulaFunctionArgumentException(ErrorMessages.getResources(), "InvalidStartPosition", 0);
                    }
                }
            }
            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference[] rgarg, FormulaEnvironment formulaEnvironment)
          throws FormulaFunctionCallException {
            validate(rgarg, formulaEnvironment);

            // find start position
            int startPos = 1;
            int i=0;
            int n = rgarg.length;

            // A numeric first argument is the start position and shifts the string arguments one
            // slot right; otherwise the search starts at position 1.
            FormulaValue value = rgarg[i].getFormulaValue();
            if (value.getFormulaValueType() == FormulaValueType.number) {
                NumberValue startVal = (NumberValue)value;
                startPos = startVal.getInt();
                i++;
            }

            String stringToSearch = ((StringValue)rgarg[i++].getFormulaValue()).getString();
            String stringToFind = ((StringValue)rgarg[i].getFormulaValue()).getString();

            boolean ignoreCase = false;
            if (++i < n) {
                // getInt gives a whole number, so adding just over 0.5 and flooring returns that
                // same number. Only a compare value of 1 turns on case-insensitive matching, e.g.
                // 1 gives floor(1.5000000001) = 1, while 0 or 2 keep case.
                ignoreCase = (Math.floor(((NumberValue)rgarg[i].getFormulaValue()).getInt()+0.5000000001) == 1);
            }

            startPos -= 1;	// convert to 0 based string index
            // Stays -1 when nothing is found, which the final +1 turns into 0.
            int foundAt = -1;
            // A start past the end of the searched string skips the search and leaves -1, so the
            // result is 0.
            if (startPos < stringToSearch.length()) {
                if (ignoreCase) {
                    // Both strings are lowercased with the default locale so indexOf matches
                    // regardless of case.
                    stringToSearch = stringToSearch.toLowerCase();
                    stringToFind = stringToFind.toLowerCase();
                }
                // Example: InStr(2, "abcabc", "bc") searches from index 1, finds the match at
                // index 1 and returns 2; with start 3 it finds index 4 and returns 5.
                foundAt = stringToSearch.indexOf(stringToFind, startPos);
            }
            return NumberValue.fromLong(foundAt + 1); // convert back to 1 based string position
        }
    }

}
