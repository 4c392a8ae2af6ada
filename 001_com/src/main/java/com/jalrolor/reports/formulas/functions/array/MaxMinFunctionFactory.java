/*
 * Implements the Maximum and Minimum formula functions with one function class that takes its
 * direction from its identifier. A call is accepted only when its single argument is a range or an
 * array. Validation reports the argument's base type as the result type, and flags string
 * comparison when that base type is string. Evaluation scans an array for the extreme element:
 * range elements are ordered by their bounds, other elements by a nullable comparison using the
 * environment's string comparator. A range, whether passed directly or picked from the array, is
 * reduced to one of its normalized bounds.
 */
package com.jalrolor.reports.formulas.functions.array;

import com.jalrolor.reports.common.value.ArrayValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.RangeValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentException;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaResources;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.FormulaValueUtil;
import com.jalrolor.reports.formulas.SelectiveFormulaFunctionDefinition;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

import java.util.Comparator;

class MaxMinFunctionFactory implements FormulaFunctionFactory {

    /**
     * Single shared factory handed out by getInstance; the private constructor keeps it the only
     * one.
     */
    private static MaxMinFunctionFactory instance = new MaxMinFunctionFactory();

    private static final String MAXIMUM_ID = "maximum";

    private static final String MINIMUM_ID = "minimum";

    private MaxMinFunctionFactory() {
    }

    public static MaxMinFunctionFactory getInstance() {
        return instance;
    }

    private static final FormulaFunctionArgumentDefinition[] ARGUMENTS = {CommonArguments.anyValue};

    /**
     * Index 0 is Maximum and index 1 is Minimum, and both share the one-argument list.
     */
    private static FormulaFunctionDefinition[] functions = {new MaxMinFunction("Maximum", MAXIMUM_ID, ARGUMENTS), new MaxMinFunction("Minimum", MINIMUM_ID, ARGUMENTS)};

    /**
     * An index outside 0..1 throws ArrayIndexOutOfBoundsException.
     */
    public FormulaFunctionDefinition getFunctionInstance(int index) {
        return functions[index];
    }

    public int getNFunctionInstances() {
        return functions.length;
    }

    private static class MaxMinFunction extends FormulaFunctionBase implements SelectiveFormulaFunctionDefinition {
        public MaxMinFunction(String functionName, String identifier, FormulaFunctionArgumentDefinition[] argDefs) {
            super(functionName, identifier, argDefs);
        }

        /**
         * Only the first argument's type is checked, so a scalar argument is refused here.
         */
        public boolean accepts(FormulaValueReference[] refs) {
            return refs[0].getFormulaValueType().isRange() || refs[0].getFormulaValueType().isArray();
        }

        @Override
        public FormulaValueType validate(FormulaValueReference[] refs, FormulaEnvironment environment) throws FormulaFunctionCallException {
            // String ordering comes from the comparator, so the formula is marked as depending on
            // string comparison.
            if (refs[0].getFormulaValueType().getBaseFormulaValueType() == FormulaValueType.string) {
                environment.getFormulaInfo().dependsOnStringComparison(true);
            }
            return refs[0].getFormulaValueType().getBaseFormulaValueType();
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] refs, FormulaEnvironment environment) throws FormulaFunctionCallException {
            // Repeats validation so the string-comparison flag is recorded on every evaluation;
            // its returned type is not used.
            validate(refs, environment);
            // Compared by reference with the constant handed to the constructor in the functions
            // table.
            boolean findMaximum = getIdentifier() == MaxMinFunctionFactory.MAXIMUM_ID;
            FormulaValue temp = refs[0].getFormulaValue();
            FormulaValue result = null;
            if (temp instanceof ArrayValue) {
                FormulaValue[] values = ((ArrayValue) temp).getArray();
                boolean isRangeArray = temp.getFormulaValueType().isRangeArray();
                // An empty array has no extreme, so it raises an argument error for argument 0
                // rather than giving a null result.
                if (values.length < 1) {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResources(), "ZeroElementArray", 0);
                }
                // Ties keep the earlier element, because the replacement below needs a strict
                // comparison. For Maximum over [3, 7, 7, 5], 3 is replaced by the first 7,
                // compareNullable(7, 7) is 0 so that 7 stays, and 5 compares lower, so the first 7
                // wins.
                result = values[0];
                Comparator stringComparator = environment.getFormulaService().getStringComparator();
                for (int i = 1; i < values.length; i++) {
                    FormulaValue value = values[i];
                    if (isRangeArray) {
                        // the current result is kept only while it still compares favourably
                        boolean needValue = FormulaValueUtil.compareRanges(findMaximum ? FormulaValueUtil.ComparisonOp.afterEnd : FormulaValueUtil.ComparisonOp.beforeStart, (RangeValue) result, (RangeValue) value, stringComparator);
                        // A false comparison means the later range wins and becomes the result.
                        if (!needValue) {
                            result = value;
                        }
                    } else {
                        int cmp = FormulaValueUtil.compareNullable(result, value, stringComparator);
                        if (findMaximum && cmp < 0 || !findMaximum && cmp > 0) {
                            result = value;
                        }
                    }
                }
                // A range winner goes on to the range step below, so the function returns one of
                // its bounds and not the range itself. A plain winner is returned as it is.
                if (result instanceof RangeValue) {
                    temp = result;
                }
            }
            if (temp instanceof RangeValue) {
                // Normalizing orders the bounds with the same string comparator before one is
                // chosen.
                FormulaValue temp2 = FormulaValueUtil.normalizeRange((RangeValue) temp, environment.getFormulaService().getStringComparator());
                // Maximum takes the end bound and Minimum takes the start bound.
                if (findMaximum) {
                    result = ((RangeValue) temp2).getEndValue();
                } else {
                    result = ((RangeValue) temp2).getStartValue();
                }
                // A missing (null) bound is replaced by the zero value of the range's base type.
                if (result == null) {
                    result = FormulaValue.makeZeroValue(temp2.getFormulaValueType().getBaseFormulaValueType());
                }
            }
            return result;
        }
    }
}
