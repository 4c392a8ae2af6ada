/*
 * Implements URLDecode, which decodes a URL-encoded string through URLUtil.decode. Three
 * overloads, all backed by URLDecodeFunction, add in turn an encoding scheme argument and a
 * character set argument. validate range-checks whichever optional numeric arguments are present.
 * evaluate fills in 0 for any that are absent and maps the numbers to URLUtil enums. It then turns
 * a decoding failure into a formula call error.
 */
package com.dranetor.reports.formulas.functions.string;

import com.dranetor.reports.common.URLUtil;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

class URLDecodeFunctions implements FormulaFunctionFactory
{
    private static URLDecodeFunctions instance = new URLDecodeFunctions();

    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions =
    {
        { CommonArguments.inputString },
        { CommonArguments.inputString, CommonArguments.encodingScheme },
        { CommonArguments.inputString, CommonArguments.encodingScheme, CommonArguments.characterSet }
    };

    private static final FormulaFunctionDefinition[] functions =
    {
        new URLDecodeFunction(argumentDefinitions[0]),
        new URLDecodeFunction(argumentDefinitions[1]),
        new URLDecodeFunction(argumentDefinitions[2])
    };

    private URLDecodeFunctions()
    {
    }

    public static URLDecodeFunctions getInstance()
    {
        return instance;
    }

    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        // Index 0 takes only the input, 1 adds the scheme and 2 adds the character set; any other
        // index throws ArrayIndexOutOfBoundsException.
        return functions[index];
    }

    public int getNFunctionInstances()
    {
        return functions.length;
    }

    static private class URLDecodeFunction extends FormulaFunctionBase
    {
        public URLDecodeFunction(FormulaFunctionArgumentDefinition[] argumentDefinitions)
        {
            super("URLDecode", "urldecode", argumentDefinitions);
        }

        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment env) throws FormulaFunctionCallException
        {
            // The character set in slot 2 and the scheme in slot 1 are each passed to
            // validateIntegerArgument with the bounds 0 and 2. Only the slots the call actually
            // has are checked.
            if (arguments.length == 3)
                CommonArguments.validateIntegerArgument(arguments, 2, 0, 2, "ArgumentOutOfRange");

            if (arguments.length >= 2)
                CommonArguments.validateIntegerArgument(arguments, 1, 0, 2, "ArgumentOutOfRange");

            return FormulaValueType.string;
        }

        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment env) throws FormulaFunctionCallException
        {
            validate(arguments, env);

            String inputString = ((StringValue)(arguments[0].getFormulaValue())).getString();

            // An absent scheme and an absent character set both default to 0, the same value a
            // caller could pass explicitly.
            int encodingScheme = 0;
            if (arguments.length >= 2)
                encodingScheme = ((NumberValue)(arguments[1].getFormulaValue())).getInt();

            int characterSet = 0;
            if (arguments.length == 3)
                characterSet = ((NumberValue)(arguments[2].getFormulaValue())).getInt();

            // The scheme number is converted with fromValue and the character set number with
            // fromIndex, so the two numbers go through different lookups.
            URLUtil.EncodingScheme scheme = URLUtil.EncodingScheme.fromValue(encodingScheme);
            URLUtil.EncodingCharacterSet charSet = URLUtil.EncodingCharacterSet.fromIndex(characterSet);

            String retStr;
            try
            {
                // Any URLUtil.EncodeDecodeException becomes a FormulaFunctionCallException that
                // keeps the original as its cause. The formula therefore reports a call failure
                // instead of the raw utility exception.
                retStr = URLUtil.decode(inputString, scheme, charSet);
            }
            catch (URLUtil.EncodeDecodeException e)
            {
                throw new FormulaFunctionCallException("JRC00002497", "", e);
            }

            return StringValue.fromString(retStr);
        }
    }
}
