/*
 * Implements InStr, which returns the 1-based position of one string inside another, or 0 when it
 * is absent. Four overloads share the one InStrFunction class and differ only in argument lists:
 * an optional leading start number and an optional trailing compare number. The static block fills
 * the shared list from argumentGroups in order, and the singleton factory serves the entries by
 * index. validate marks the formula as depending on string comparison and rejects a start of 0 or
 * less. evaluate reruns validate, then works out which overload was called from the type of the
 * first value.
 */
package com.dranetor.reports.formulas.functions.string;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

class InStrFunctionFactory implements FormulaFunctionFactory {
    /**
     * Filled once by the static block; entry i is built from argumentGroups row i.
     */
    private static List<InStrFunction> functions = new ArrayList();

    private InStrFunctionFactory() {
    }

    private static InStrFunctionFactory instance = new InStrFunctionFactory();

    public static InStrFunctionFactory getInstance() {
        return instance;
    }

    public FormulaFunctionDefinition getFunctionInstance(int nIndex) {
        return (FormulaFunctionDefinition) functions.get(nIndex);
    }

    public int getNFunctionInstances() {
        return functions.size();
    }

    private static class InStrFunction extends FormulaFunctionBase {
        public InStrFunction(FormulaFunctionArgumentDefinition[] arguments) {
            super("InStr", "instr", arguments);
        }

        public FormulaValueType validate(FormulaValueReference[] references, FormulaEnvironment env) throws FormulaFunctionCallException {
            env.getFormulaInfo().dependsOnStringComparison(true);
            // Only the three- and four-argument overloads can carry a start, and the type test
            // keeps a three-argument call that begins with a string from being read as a number.
            if ((references.length >= 3) && (references[0].getFormulaValue() != null)) {
                FormulaValue value = references[0].getFormulaValue();
                if (value.getFormulaValueType() == FormulaValueType.number) {
                    int start = ((NumberValue) value).getInt();
                    if (start <= 0) {
                        throw new FormulaFunctionArgumentException("JRC00002475", "", FormulaResources.getResourcesFactory(), "InvalidStartPosition", 0);
                    }
                }
            }
            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference[] references, FormulaEnvironment env) throws FormulaFunctionCallException {
            validate(references, env);
            int start = 1;
            int index = 0;
            int length = references.length;
            FormulaValue value = references[index].getFormulaValue();
            // A number in the first slot means a start overload; index then moves past it so that
            // str1 and str2 come from the next two slots.
            if (value.getFormulaValueType() == FormulaValueType.number) {
                start = ((NumberValue) value).getInt();
                index++;
            }
            String str1 = ((StringValue) references[index++].getFormulaValue()).getString();
            String str2 = ((StringValue) references[index].getFormulaValue()).getString();
            boolean compareUpperCase = false;
            // A value after str2 is the compare flag. It is read as an int and rounded, so only 1
            // turns on case-insensitive matching: 1 + 0.5000000001 floors to 1, while 0 floors to
            // 0 and 2 floors to 2.
            if (++index < length) {
                double cmpIndex = ((NumberValue) references[index].getFormulaValue()).getInt();
                compareUpperCase = Math.floor(cmpIndex + 0.5000000001D) == 1.0D;
            }
            // Turns the 1-based start into the 0-based offset that indexOf expects.
            start--;
            int k = -1;

            // A start past the end, or any search in an empty str1, leaves k at -1, so the result
            // is 0.
            if (start < str1.length()) {
                // Both sides are lowercased with the formula locale so that the match ignores
                // case.
                if (compareUpperCase) {
                    Locale loc = env.getFormulaContext().getLocale();
                    str1 = str1.toLowerCase(loc);
                    str2 = str2.toLowerCase(loc);
                }
                k = str1.indexOf(str2, start);
            }
            // Converts back to 1-based: InStr(2, "abcabc", "c") searches from offset 1, finds
            // offset 2 and returns 3.
            return NumberValue.fromLong(k + 1);
        }
    }

    /**
     * Row order fixes the overload indexes the factory hands out.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentGroups = {
            {CommonArguments.str1, CommonArguments.str2},
            {CommonArguments.numberStart, CommonArguments.str1, CommonArguments.str2},
            {CommonArguments.str1, CommonArguments.str2, CommonArguments.numberCompare},
            {CommonArguments.numberStart, CommonArguments.str1, CommonArguments.str2, CommonArguments.numberCompare}
    };

    static {
        for (int i = 0; i < argumentGroups.length; i++) {
            functions.add(new InStrFunction(argumentGroups[i]));
        }
    }
}
