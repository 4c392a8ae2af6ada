/*
 * Supplies Chr and ChrW, which build a one-character string from a numeric code. A singleton
 * factory exposes one shared instance of each at index 0 and 1. Both extend ChrBaseFunction, whose
 * validate rejects codes outside 0..65535 and declares a string result. Each evaluate calls
 * validate first. ChrW then maps the code straight to a char, while Chr does so only up to 127 and
 * decodes larger codes as two bytes in the platform default charset. Code 0 gives an empty string
 * through fromCharCode.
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

class ChrFunctionFactory implements FormulaFunctionFactory {
    private static ChrFunctionFactory instance = new ChrFunctionFactory();

    private ChrFunctionFactory() {
    }

    public static ChrFunctionFactory getInstance() {
        return instance;
    }

    private static ChrFunction chrFunction = new ChrFunction();
    private static ChrWFunction chrWFunction = new ChrWFunction();

    public FormulaFunctionDefinition getFunctionInstance(int index) {
        switch (index) {
            case 0:
                return chrFunction;
            case 1:
                return chrWFunction;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public int getNFunctionInstances() {
        return 2;
    }

    private static abstract class ChrBaseFunction extends FormulaFunctionBase {
        private static FormulaFunctionArgumentDefinition[] arguments = new FormulaFunctionArgumentDefinition[]{CommonArguments.numX};

        public ChrBaseFunction(String fullname, String shortCaseName) {
            super(fullname, shortCaseName, arguments);
        }

        /**
         * Checks the range only when a value is present, so the type check can run before values
         * are known; a code such as 70000 or -1 is rejected as an overflow of argument 0.
         */
        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment env) throws FormulaFunctionCallException {
            if (arguments[0].getFormulaValue() != null) {
                int chari = ((NumberValue) arguments[0].getFormulaValue()).getInt();
                if (chari > 65535 || chari < 0) {
                    throw new FormulaFunctionArgumentException("JRC00002472", "", FormulaResources.getResourcesFactory(), "NumericOverflow", 0);
                }
            }
            return FormulaValueType.string;
        }
    }

    private static class ChrFunction extends ChrBaseFunction {
        public ChrFunction() {
            super("Chr", "chr");
        }

        /**
         * Runs the range check again so that the byte split below only sees codes 0..65535.
         */
        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment env) throws FormulaFunctionCallException {
            validate(arguments, env);
            int ch = ((NumberValue) arguments[0].getFormulaValue()).getInt();
            // Codes 0..127 become that char directly, with no charset involved.
            if (ch <= 127) {
                return fromCharCode(ch);
            } else {
                // Splits the code low byte first, so 200 becomes bytes 200 and 0, and 300 becomes
                // 44 and 1. These are decoded with the default charset and only the first
                // resulting char is kept, so which char that is depends on the charset.
                byte[] array = new byte[2];
                array[0] = (byte) ch;
                array[1] = (byte) (ch >> 8);
                String s = new String(array);
                // A decode that yields no chars is raised as a call failure instead of returning
                // an empty string.
                if (s.length() == 0) {
                    throw new FormulaFunctionCallException("JRC99999999", "", FormulaResources.getResourcesFactory(), "ChrFailed");
                } else {
                    return StringValue.fromString(s.substring(0, 1));
                }
            }
        }
    }

    /**
     * Maps 0 to the shared empty string instead of a string holding the NUL char; any other code
     * becomes that single UTF-16 char.
     */
    private static StringValue fromCharCode(int ch) {
        if (ch == 0)
            return StringValue.empty;
        else
            return StringValue.fromString(String.valueOf((char) ch));
    }

    private static class ChrWFunction extends ChrBaseFunction {
        public ChrWFunction() {
            super("ChrW", "chrw");
        }

        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment env) throws FormulaFunctionCallException {
            validate(arguments, env);
            int ch = ((NumberValue) arguments[0].getFormulaValue()).getInt();
            // Skips the byte path, so 200 gives U+00C8 whatever the platform charset is.
            return fromCharCode(ch);
        }
    }
}
