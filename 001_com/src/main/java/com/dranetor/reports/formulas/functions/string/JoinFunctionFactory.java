/*
 * Implements Join, which concatenates the strings of an array with a separator. Two overloads,
 * with and without a delimiter argument, are built once into the static functions array, and the
 * singleton factory serves them by index. validate only declares a string result. evaluate reads
 * the array and separator, then builds the text in one pass.
 */
package com.dranetor.reports.formulas.functions.string;

import com.dranetor.reports.common.value.ArrayValue;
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

class JoinFunctionFactory implements FormulaFunctionFactory {
    private JoinFunctionFactory() {
    }

    private static JoinFunctionFactory instance = new JoinFunctionFactory();

    public static JoinFunctionFactory getInstance() {
        return instance;
    }

    public FormulaFunctionDefinition getFunctionInstance(int nIndex) {
        return functions[nIndex];
    }

    public int getNFunctionInstances() {
        return functions.length;
    }

    private static class JoinFunction extends FormulaFunctionBase {
        public JoinFunction(FormulaFunctionArgumentDefinition[] arguments) {
            super("Join", "join", arguments);
        }

        public FormulaValueType validate(FormulaValueReference[] references, FormulaEnvironment env) throws FormulaFunctionCallException {
            return FormulaValueType.string;
        }

        public FormulaValue evaluate(FormulaValueReference[] references, FormulaEnvironment env) throws FormulaFunctionCallException {
            validate(references, env);

            FormulaValue[] array = ((ArrayValue) references[0].getFormulaValue()).getArray();
            // The one-argument overload joins with a single space.
            String separator = " ";
            if (references.length == 2) {
                separator = ((StringValue) references[1].getFormulaValue()).getString();
            }
            // An empty array gives the shared empty string.
            if (array.length == 0) {
                return StringValue.empty;
            }

            StringBuilder sb = new StringBuilder();
            boolean first = true;
            for (int i = 0; i < array.length; i++) {
                // Null elements are dropped along with their separator, so ["a", null, "b"] with
                // "," gives "a,b". The first flag puts separators only between kept elements, so a
                // leading null adds no stray separator.
                if (array[i] == null) continue;
                if (!first) sb.append(separator);
                first = false;
                sb.append(((StringValue) array[i]).getString());
            }
            return StringValue.fromString(sb.toString());
        }
    }

    private static final FormulaFunctionArgumentDefinition[][] argumentGroups = {
            {CommonArguments.strArrayList},
            {CommonArguments.strArrayList, CommonArguments.delimiter}
    };
    /**
     * Index 0 takes the array alone and index 1 adds the delimiter; getNFunctionInstances reports
     * this array's length.
     */
    private static final FormulaFunctionDefinition[] functions = {
            new JoinFunction(argumentGroups[0]),
            new JoinFunction(argumentGroups[1])
    };
}
