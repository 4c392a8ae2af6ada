/*
 * Supplies the LooksLike formula function, which tests a string against a mask and returns a
 * boolean. The mask is walked left to right in step with the test string. A '?' matches any one
 * character, a '*' makes the result true at once, and any other mask character must equal the test
 * character exactly. Validation marks the formula as depending on string comparison, and evaluate
 * calls it first.
 */
package com.dranetor.reports.formulas.strings;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

class LooksLikeFunctions implements FormulaFunctionProvider {

    private static LooksLikeFunctions instance = new LooksLikeFunctions();

    /**
     * Stands for exactly one character of the test string.
     */
    private static final char WILDCARD_ONE = '?';
    /**
     * Ends matching successfully wherever it appears in the mask.
     */
    private static final char WILDCARD_ANY = '*';

    private static final FormulaFunctionArgumentDefinition[][] signatures = {
        { FormulaFunctionArguments.strArgument, FormulaFunctionArguments.maskArgument} // LooksLike( string, string)
    };

    private static final FormulaFunctionDefinition function = new LooksLikeFunction(signatures[0]);

    public static LooksLikeFunctions getInstance() {
        return instance;
    }

    private LooksLikeFunctions() {
        super();
    }

    /**
     * Only index 0 exists, matching getFunctionCount's 1.
     */
    public FormulaFunctionDefinition getFunction(int i) {
    	switch(i){
    		case 0:return function;
    		default: throw new IndexOutOfBoundsException();
    	}
    }

    public int getFunctionCount() {
        return 1;
    }

    private static class LooksLikeFunction extends BaseFormulaFunction {

        public LooksLikeFunction(FormulaFunctionArgumentDefinition[] signature) {
            super("LooksLike", "lookslike", signature);
        }

        public FormulaValueType validate(FormulaValueReference[] rgarg, FormulaEnvironment formulaEnvironment)
          throws FormulaFunctionCallException {
		  formulaEnvironment.getFormulaInfo().dependsOnStringComparison(true);
		  return FormulaValueType.bool;
        }

        public FormulaValue evaluate(FormulaValueReference[] rgarg, FormulaEnvironment formulaEnvironment)
          throws FormulaFunctionCallException {
            validate(rgarg, formulaEnvironment);

			String testString = ((StringValue)rgarg[0].getFormulaValue()).getString();
			String maskString = ((StringValue)rgarg[1].getFormulaValue()).getString();

			StringBuffer sb = new StringBuffer();

			// i walks the mask and j the test string; both advance together, so they always hold
			// the same value.
			int i = 0;
			int j = 0;

			while(i<maskString.length()){
				// Once '*' is reached, mask characters after it are not compared, e.g. ("ab",
				// "a*x") gives true.
				if(maskString.charAt(i)==WILDCARD_ANY)
					return BooleanValue.TRUE;
				if(maskString.charAt(i)==WILDCARD_ONE){
					// A '?' still needs a character to consume, so a mask longer than the test
					// string fails.
					if(j>=testString.length()) return BooleanValue.FALSE;
				}else if(j>=testString.length() || maskString.charAt(i)!=testString.charAt(i)){
					return BooleanValue.FALSE;
				}

				i++;
				j++;
			}

			// True only if the whole test string was consumed, e.g. ("abc", "a?c") gives true, but
			// ("abcd", "a?c") stops at j = 3 and gives false.
			return BooleanValue.fromBoolean(j==testString.length());
        }
    }

}
