/*
 * Supplies the formula functions Asc and AscW, which turn the first character of a string into a
 * number. The factory is a singleton holding one shared instance of each, and callers fetch them
 * by index 0 or 1 up to getNFunctionInstances. Both share one string argument definition and
 * declare a number result in validate. They differ only in evaluate: Asc encodes the character to
 * bytes and packs them into a number, while AscW returns its UTF-16 code unit.
 */
package com.dranetor.reports.formulas.functions.string;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

class AscFunctionFactory implements FormulaFunctionFactory {
    private static AscFunctionFactory instance = new AscFunctionFactory();

    private AscFunctionFactory() {
    }

    public static AscFunctionFactory getInstance() {
        return instance;
    }

    /**
     * Built once at class load and handed to every caller, so the same two objects serve all
     * formulas.
     */
    private static AscFunction ascFunction = new AscFunction();
    private static AscWFunction ascWFunction = new AscWFunction();

    /**
     * Index 0 yields Asc and 1 yields AscW; any other index falls out of the switch into the
     * exception.
     */
    public FormulaFunctionDefinition getFunctionInstance(int index) {
        switch (index) {
            case 0:
                return ascFunction;
            case 1:
                return ascWFunction;
        }
        throw new IndexOutOfBoundsException();
    }

    public int getNFunctionInstances() {
        return 2;
    }

    private static abstract class AscBaseFunction extends FormulaFunctionBase {
        private static FormulaFunctionArgumentDefinition[] argumentDefinitions = new FormulaFunctionArgumentDefinition[]{CommonArguments.string};

        public AscBaseFunction(String fullName, String shortName) {
            super(fullName, shortName, argumentDefinitions);
        }

        /**
         * Declares a number result without inspecting the argument, so this check never fails.
         */
        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment env) throws FormulaFunctionCallException {
            return FormulaValueType.number;
        }
    }

    private static class AscFunction extends AscBaseFunction {
        public AscFunction() {
            super("Asc", "asc");
        }

        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment env) throws FormulaFunctionCallException {
            String str = ((StringValue) arguments[0].getFormulaValue()).getString();
            // An empty string gives 0 rather than an error.
            if (str.length() == 0) {
                return NumberValue.zero;
            } else {
                // Encodes only the first char with the platform default charset, so the result
                // depends on that charset and one char may give one or several bytes.
                byte[] acsbytes = str.substring(0, 1).getBytes();
                if (acsbytes.length == 0) {
                    throw new FormulaFunctionCallException("JRC99999999", "", FormulaResources.getResourcesFactory(), "AscFailed");
                } else {
                    long acsII = 0;
                    // Packs the bytes little-endian, first byte lowest, and & 255 reads each byte
                    // as unsigned (-126 becomes 130). For bytes 130 and 160 this gives 130 +
                    // 160*256 = 41090; a lone 'A' in an ASCII-compatible charset gives 65.
                    for (int j = 0; j < acsbytes.length; j++) {
                        long asc = (long) ((acsbytes[j] & 255) << (8 * j));
                        acsII += asc;
                    }
                    return NumberValue.fromLong(acsII);
                }
            }
        }
    }

    private static class AscWFunction extends AscBaseFunction {
        public AscWFunction() {
            super("AscW", "ascw");
        }

        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment env) throws FormulaFunctionCallException {
            String str = ((StringValue) arguments[0].getFormulaValue()).getString();
            if (str.length() == 0) {
                return NumberValue.zero;
            } else {
                // Uses the raw UTF-16 code unit with no charset involved, so 'A' gives 65 and a
                // surrogate pair gives only its high surrogate.
                return NumberValue.fromLong(str.charAt(0));
            }
        }
    }
}
