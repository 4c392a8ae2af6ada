/*
 * Implements Roman, which converts an integer 0..3999 to a Roman numeral. The form argument 0..4
 * permits progressively shorter subtractive spellings. Two overloads, with and without the form,
 * share RomanFunction and are served by the singleton factory by index. validate range-checks both
 * numbers and declares a string result. evaluate reruns validate, then repeatedly takes the
 * largest table symbol whose minForm the form allows until the value reaches zero.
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

class RomanFunctionFactory implements FormulaFunctionFactory {
    private RomanFunctionFactory() {
    }

    private static RomanFunctionFactory instance = new RomanFunctionFactory();

    public static RomanFunctionFactory getInstance() {
        return instance;
    }

    public FormulaFunctionDefinition getFunctionInstance(int nIndex) {
        return functions[nIndex];
    }

    public int getNFunctionInstances() {
        return functions.length;
    }

    private static class RomanFunction extends FormulaFunctionBase {
        /**
         * One table row: an arabic value, its numeral, and the lowest form at which it may be
         * used.
         */
        private static class RomanSymbol {
            int value; // arabic value
            int minForm; // lowest form argument that allows this symbol
            String numeral; // roman numeral

            RomanSymbol(int theValue, int theMiddleForm, String theNumeral) {
                this.value = theValue;
                this.minForm = theMiddleForm;
                this.numeral = theNumeral;
            }
        }

        /**
         * Rows must stay sorted by ascending value, because evaluate scans from the end and takes
         * the first fit. Rows with minForm 0 give the classic spelling; higher forms unlock rows
         * such as IL for 49 or IM for 999.
         */
        private static final RomanSymbol symbols[] = {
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

        public RomanFunction(FormulaFunctionArgumentDefinition[] arguments) {
            super("Roman", "roman", arguments);
        }

        public FormulaValueType validate(FormulaValueReference[] references, FormulaEnvironment env) throws FormulaFunctionCallException {
            // Null values skip the check. Otherwise the number must be 0..3999 and the form 0..4,
            // and each error names the position of its argument.
            if (references[0].getFormulaValue() != null) {
                int start = ((NumberValue) references[0].getFormulaValue()).getInt();
                if (start < 0 || start > 3999) {
                    throw new FormulaFunctionArgumentException("JRC00002484", "", FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 0);
                }
            }

            if (references.length == 2 && references[1].getFormulaValue() != null) {
                int start = ((NumberValue) references[1].getFormulaValue()).getInt();
                if (start < 0 || start > 4) {
                    throw new FormulaFunctionArgumentException("JRC00002485", "", FormulaResources.getResourcesFactory(), "ArgumentOutOfRange", 1);
                }
            }
            return FormulaValueType.string;
        }

        public FormulaValue evaluate(FormulaValueReference[] references, FormulaEnvironment env) throws FormulaFunctionCallException {
            validate(references, env);

            int n = ((NumberValue) references[0].getFormulaValue()).getInt();
            int mf = 0;
            // Without a form argument the classic form 0 is used.
            if (references.length == 2)
                mf = ((NumberValue) references[1].getFormulaValue()).getInt();

            // Zero has no numeral and gives the empty string.
            if (n == 0)
                return StringValue.empty;

            StringBuilder sb = new StringBuilder();
            while (n != 0) {
                for (int i = symbols.length - 1; ; i--) {
                    // For example, 1999 with form 0 takes M, then CM for 999 (IM needs form 4),
                    // then XC and IX, giving MCMXCIX. With form 4 it takes M, then IM, giving MIM.
                    if (n >= symbols[i].value && mf >= symbols[i].minForm) {
                        n -= symbols[i].value;
                        sb.append(symbols[i].numeral);
                        break;
                    }
                }
            }
            return StringValue.fromString(sb.toString());
        }

    }

    private static final FormulaFunctionArgumentDefinition[][] argumentGroups = {
            {CommonArguments.arabicVal},
            {CommonArguments.arabicVal, CommonArguments.form}
    };
    /**
     * Index 0 takes only the number and index 1 also the form.
     */
    private static final FormulaFunctionDefinition[] functions = {
            new RomanFunction(argumentGroups[0]),
            new RomanFunction(argumentGroups[1])
    };
}
