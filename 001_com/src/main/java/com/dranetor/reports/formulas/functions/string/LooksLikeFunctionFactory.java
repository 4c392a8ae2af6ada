/*
 * Implements LooksLike, which matches a text against a mask where '?' stands for exactly one
 * character and '*' ends the check as a match. The singleton factory exposes the one function at
 * index 0. validate flags the formula as depending on string comparison and declares a boolean
 * result. evaluate walks the mask and the text in step.
 */
package com.dranetor.reports.formulas.functions.string;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

class LooksLikeFunctionFactory implements FormulaFunctionFactory {
    private static final char WILDCARD_ONE = '?'; //wildcard matches exactly one character
    private static final char WILDCARD_MANY = '*'; //wildcard matches zero or more characters
    private LooksLikeFunctionFactory() {
    }

    private static LooksLikeFunctionFactory instance = new LooksLikeFunctionFactory();

    public static LooksLikeFunctionFactory getInstance() {
        return instance;
    }

    /**
     * Only index 0 is valid; any other index throws.
     */
    public FormulaFunctionDefinition getFunctionInstance(int nIndex) {
        if (nIndex != 0) {
            throw new IndexOutOfBoundsException();
        }
        return function;
    }

    public int getNFunctionInstances() {
        return 1;

    }

    private static class LooksLikeFunction extends FormulaFunctionBase {
        public LooksLikeFunction(FormulaFunctionArgumentDefinition[] arguments) {
            super("LooksLike", "lookslike", arguments);
        }

        public FormulaValueType validate(FormulaValueReference[] references, FormulaEnvironment env) throws FormulaFunctionCallException {
            env.getFormulaInfo().dependsOnStringComparison(true);
            return FormulaValueType.bool;
        }

        public FormulaValue evaluate(FormulaValueReference[] references, FormulaEnvironment env) throws FormulaFunctionCallException {
            validate(references, env);

            String text = ((StringValue) references[0].getFormulaValue()).getString();
            String mask = ((StringValue) references[1].getFormulaValue()).getString();

            int j = 0; //position in text
            // i and j advance together, one mask char per text char. Other mask chars must equal
            // the text char exactly, case included, and running out of text fails: "a?c" matches
            // "abc" but not "ab".
            for (int i = 0; i < mask.length(); i++, j++) {
                // Reaching '*' returns true without looking at the rest of the mask or text, so
                // "ab*x" matches "abzzz".
                if (mask.charAt(i) == WILDCARD_MANY)
                    return BooleanValue.TRUE;
                if (mask.charAt(i) == WILDCARD_ONE) {
                    if (j >= text.length())
                        return BooleanValue.FALSE;
                } else if (j >= text.length() || mask.charAt(i) != text.charAt(j))
                    return BooleanValue.FALSE;
            }
            // Once the whole mask is consumed, the text must be used up too: mask "abc" against
            // "abcd" ends with j at 3, not 4, and gives false.
            return BooleanValue.fromBoolean(j == text.length());

        }
    }

    private static final FormulaFunctionArgumentDefinition[][] argumentGroups = {
            {CommonArguments.string, CommonArguments.mask}
    };
    private static final FormulaFunctionDefinition function = new LooksLikeFunction(argumentGroups[0]);
}
