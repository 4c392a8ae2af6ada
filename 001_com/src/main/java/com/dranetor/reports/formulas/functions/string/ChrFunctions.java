/*
 * Provides the two formula functions Chr and ChrW, each turning a numeric argument into a string
 * of at most one character. The singleton factory hands them out by index, 0 for Chr and 1 for
 * ChrW, and reports a count of 2. Both extend CharFunctionBase, whose validate rejects values
 * outside 0 to 0xFFFF. Each evaluate method calls validate before it reads the number, and both
 * map 0 to the empty string through makeCharacter.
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

class ChrFunctions implements FormulaFunctionFactory
{
    static private ChrFunctions instance = new ChrFunctions();

    private static ChrFunction chrFunction = new ChrFunction();
    private static ChrWFunction chrWFunction = new ChrWFunction();

    private ChrFunctions() {}

    static public ChrFunctions getInstance()
    {
        return instance;
    }

    /**
     * Any index other than 0 or 1 falls through the switch to IndexOutOfBoundsException.
     */
    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        switch(index)
        {
        case 0:
            return chrFunction;

        case 1:
            return chrWFunction;
        }
        throw new IndexOutOfBoundsException();
    } 

    public int getNFunctionInstances()
    {
        return 2;
    } 

    private static class ChrFunction extends CharFunctionBase
    {
        public ChrFunction()
        {
            super("Chr","chr");
        } 

        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment env) throws FormulaFunctionCallException
        {
            validate(arguments, env);
            int nData = ((NumberValue)(arguments[0].getFormulaValue())).getInt();
            // Values up to 127 become the char with that code directly, so 65 gives "A". Larger
            // values go through the byte decoding below.
            if (nData <= 127)
                return makeCharacter(nData);
            // The low byte goes first and the high byte second. new String(byte[]) decodes the
            // pair with the platform default charset, so the result for values above 127 depends
            // on that charset.
            byte bytes[] = new byte[2];
            bytes[0] = (byte)nData;
            bytes[1] = (byte)(nData >> 8);
            String s = new String(bytes);
            // If decoding produces no characters the call fails instead of returning an empty
            // string. Otherwise only the first decoded character is kept.
            if (s.length() == 0)
            {
                throw new FormulaFunctionCallException("JRC99999999", "", FormulaResources.getResources(), "ChrFailed");//No I18N
            }
            return StringValue.fromString(s.substring(0, 1));
        } 
    } 

    /**
     * Code 0 yields the shared empty string instead of a NUL character. Any other value is
     * narrowed to char, and the 0..0xFFFF check in validate keeps that cast lossless.
     */
    private static StringValue makeCharacter(int p)
    {
        if(p == 0)
            return StringValue.empty;
        char character= (char)p;
        return StringValue.fromString(String.valueOf(character));
    } 

    private static class ChrWFunction extends CharFunctionBase
    {
        public ChrWFunction()
        {
            super("ChrW","chrw");
        } 

        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment env) throws FormulaFunctionCallException
        {
            validate(arguments, env);
            // There is no byte decoding here: the number is taken directly as a UTF-16 code unit,
            // so 0x41 gives "A" and 0 gives the empty string.
            int value = ((NumberValue)(arguments[0].getFormulaValue())).getInt();
            return makeCharacter(value);
        } 
    }   

    private static abstract class CharFunctionBase extends FormulaFunctionBase
    {
        /**
         * Both functions take the same single numeric argument.
         */
        private static FormulaFunctionArgumentDefinition[] argumentDefinitions = {
            CommonArguments.numX
        };

        public CharFunctionBase(String name, String shortName)
        {
            super(name, shortName, argumentDefinitions);
        } 

        /**
         * The range test only runs when a value is present, so a null value skips it. The declared
         * result type is always string.
         */
        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment env) throws FormulaFunctionCallException
        {
            if (arguments[0].getFormulaValue() != null)
            {
                int value = ((NumberValue)(arguments[0].getFormulaValue())).getInt();
                if ((value > 0xFFFF) || (value < 0))
                {
                    throw new FormulaFunctionArgumentException("JRC00002472", "", FormulaResources.getResources(), "NumericOverflow", 0);
                }
            }
            return FormulaValueType.string;
        } 
    } 
    
}
