/*
 * Supplies the URLDecode formula function in three overloads taking one to three arguments: the
 * input, an encoding scheme and a character set. validate range-checks the optional integer
 * arguments, and evaluate repeats those checks, defaults omitted ones to 0, maps the numbers to
 * URLUtil enum values and hands the work to URLUtil.decode. Decoding failures reach the caller as
 * a FormulaFunctionCallException.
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

/**
 * URLDecode function factory.
 */
class URLDecodeFactory implements FormulaFunctionFactory
{
    private URLDecodeFactory()
    {
    }

    public static URLDecodeFactory getInstance()
    {
        return s_sharedInstance;
    }

    /**
     * Get the i'th instance of this formula function.
     * @param i IN index of function instance.
     * @return instance.
     * @see #getNFunctionInstances
     */
    @Override
    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        // No bounds check: i from 0 to 2 picks the overload with i+1 arguments, and any other
        // index throws ArrayIndexOutOfBoundsException.
        return s_functionInstances[i];
    }

    /**
     * Get the number of instances of this formula function.
     * @return Number of formula functions.
     * @see #getFunctionInstance
     */
    @Override
    public int getNFunctionInstances()
    {
        return s_functionInstances.length;
    }

    private static class URLDecodeFunction extends FormulaFunctionBase
    {
        public URLDecodeFunction(FormulaFunctionArgumentDefinition[] args)
        {
            super(
                    "URLDecode"/*#URLDecode*/,
                    "urldecode"/*#urldecode*/,
                    args);
        }

        @Override
        public FormulaValueType validate(
                FormulaValueReference[] args,
                FormulaEnvironment env)
        throws FormulaFunctionCallException
        {
            // The character-set argument is checked before the scheme, and both checks pass the
            // bounds 0 and 2 with the same message key.
            if (args.length == 3)
                CommonArguments.validateIntegerArgument(
                        args,
                        2,
                        0,
                        2,
                        "ArgumentOutOfRange"/*#ArgumentOutOfRange*/);
            if (args.length >= 2)
                CommonArguments.validateIntegerArgument(
                        args,
                        1,
                        0,
                        2,
                        "ArgumentOutOfRange"/*#ArgumentOutOfRange*/);

            return FormulaValueType.string;
        }

        @Override
        public FormulaValue evaluate(
                FormulaValueReference[] args,
                FormulaEnvironment env)
        throws FormulaFunctionCallException
        {
            // Re-runs the checks on the values about to be read, so the enum lookups below get
            // only numbers that passed them.
            validate(args, env);

            String data =
                ((StringValue)args[0]
                    .getFormulaValue())
                    .getString();
            // An omitted scheme or character set is taken as 0, the same value a caller could pass
            // explicitly.
            int encodeScheme =
                args.length >= 2 ?
                    ((NumberValue)args[1].getFormulaValue()).getInt() :
                    0;
            int encodeCSet =
                args.length == 3 ?
                    ((NumberValue)args[2].getFormulaValue()).getInt() :
                    0;

            // The two numbers go through different lookups: fromValue for the scheme, fromIndex
            // for the character set.
            URLUtil.EncodingScheme scheme = URLUtil.EncodingScheme.fromValue(encodeScheme);
            URLUtil.EncodingCharacterSet cset =
                URLUtil.EncodingCharacterSet.fromIndex(encodeCSet);

            String result;
            try
            {
                result = URLUtil.decode(data, scheme, cset);
            }
            catch (URLUtil.EncodeDecodeException ede)
            {
                // The URLUtil exception is kept as the cause, so its detail stays in the chain
                // under the fixed code.
                FormulaFunctionCallException ffce =
                    new FormulaFunctionCallException("JRC00002497", "", ede);
                throw ffce;
            }

            return StringValue.fromString(result);
        }
    }

    /**
     * Row i lists the parameters for the overload with i+1 arguments, and s_functionInstances
     * builds one function per row in the same order.
     */
    private static final FormulaFunctionArgumentDefinition[][] s_argumentDefinitions =
    {
        { CommonArguments.inputString }, // decode 1
        { CommonArguments.inputString, CommonArguments.encodingScheme }, // decode 2
        { CommonArguments.inputString, CommonArguments.encodingScheme, CommonArguments.characterSet }, // decode 3
    };

    /** All instances of URLDecode Functions */
    private static final FormulaFunctionDefinition[] s_functionInstances =
    {
        new URLDecodeFunction(s_argumentDefinitions[0]),
        new URLDecodeFunction(s_argumentDefinitions[1]),
        new URLDecodeFunction(s_argumentDefinitions[2])
    };

    /**
     * Static fields initialize in textual order, so the argument rows and function instances
     * already exist when this factory instance is created.
     */
    private static URLDecodeFactory s_sharedInstance = new URLDecodeFactory();
}
