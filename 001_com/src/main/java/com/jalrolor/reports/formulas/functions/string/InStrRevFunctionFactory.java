package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.common.StringUtil;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentException;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaResources;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

/**
 * InStrRevFunction
 */
class InStrRevFunctionFactory implements FormulaFunctionFactory
{
	private static InStrRevFunctionFactory INSTANCE = new InStrRevFunctionFactory();

	private InStrRevFunctionFactory()
	{
	}

	public static InStrRevFunctionFactory getInstance()
	{
		return INSTANCE;
	}

	public FormulaFunctionDefinition getFunctionInstance(int n)
	{
		return instrRevFunctions[n];
	}

	public int getNFunctionInstances()
	{
		return instrRevFunctions.length;
	}

	private static class InStrRevFunction extends FormulaFunctionBase
	{
		public InStrRevFunction(FormulaFunctionArgumentDefinition[] ARGUMENTS)
		{
			super("InStrRev", "instrrev", ARGUMENTS);
		}

		public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
		{
	        env.getFormulaInfo().dependsOnStringComparison(true);

	        if (args.length >= 3)
	        {
	            if (args[2].getFormulaValue() != null)
	            {
		            int startPosition = ((NumberValue) args[2].getFormulaValue()).getInt();
		            // Start position -1 means search the whole string; other values must be 1 or
		            // more, so 0 and values below -1 are rejected.
		            if (startPosition == 0 || startPosition < -1)
		            {
		            	throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "InvalidStartPosition2", 2);
		            }

	            }

	            if (args.length == 4 && args[3].getFormulaValue() != null)
	            {
	                // fourth argument is the compare mode; can be 0 or 1 only.
	                int val = ((NumberValue) args[3].getFormulaValue()).getInt();
	                if ( val != 0 && val != 1)
	                {
	                	throw new FormulaFunctionArgumentException(FormulaResources.getResourcesFactory(), "BadCompareValue", 3);
	                }
	            }
	        }
	        return FormulaValueType.number;
		}

		public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
		{
			validate(args, env);

	        // The default of -1 stands for searching from the end of the whole string.
	        int startPosition = -1;
	        int matchCase = 0;

	        int nArgs = args.length;

	        // Evaluate the optional arguments.
	        if (nArgs >= 3)
	        {
	            startPosition = ((NumberValue) args[2].getFormulaValue()).getInt();
	            // fourth argument is the compare mode; can be 0 or 1 only.
	            if (nArgs == 4)
	            {
	                // Only a compare value of 1 enables case-insensitive matching; validate has
	                // already limited it to 0 or 1.
	                matchCase = ((NumberValue) args[3].getFormulaValue()).getInt() == 1 ? 1 : 0;
	            }
	        }

	        String string1 = ((StringValue) args[0].getFormulaValue()).getString();
	        String string2 = ((StringValue) args[1].getFormulaValue()).getString();

	        // what is returned from this function, match position searching from end
	        int matchPosition = 0;

	        int string1Len = string1.length();
	        // if string1 length is less than starting Position then return 0.
	        if (startPosition > string1Len)
	        {
	            return NumberValue.fromLong(matchPosition);
	        }

	        int string2Len = string2.length();

	        if(startPosition != -1)
	        {
	            // if the start position specified then it means that the start code will
	            // have to search only through that range. so just truncate string1
	            // upto that range.
	            string1 = StringUtil.left(string1, startPosition);
	        }
	        else
	        {
	            // if startPosition = -1
	            // then it means that the start code will search
	            // the complete string.
	            startPosition = string1Len;
	        }

	        // A compare mode of 1 ignores case while searching; this is done
	        // by making both strings same case (lower).

	        if (matchCase != 0)
	        {
	            // Both strings are lowered with the client locale, so the search ignores case.
	            string1 = string1.toLowerCase(env.getFormulaClient().getLocale());
	            string2 = string2.toLowerCase(env.getFormulaClient().getLocale());
	        }

            // Do the substring search
	        matchPosition = string1.lastIndexOf(string2, string1.length() - Math.max(string2.length(), 1));
            if (matchPosition == -1)
            {
                // a -1 means it was not found, 0 is the return for those cases
                matchPosition = 0;
            }
            else
            {
                // positions returned are 1-based
                matchPosition++;
            }

	        return NumberValue.fromLong(matchPosition);
		}

	}

	private static final FormulaFunctionArgumentDefinition[][] argumentSets =
			new FormulaFunctionArgumentDefinition[][]
	{
			{
				CommonArguments.str1, CommonArguments.str2
			},
			{
				CommonArguments.str1, CommonArguments.str2, CommonArguments.numberStart
			},
			{
				CommonArguments.str1, CommonArguments.str2, CommonArguments.numberStart, CommonArguments.numberCompare
			}
	};

	private static final FormulaFunctionDefinition[] instrRevFunctions =
	{
			new InStrRevFunction(argumentSets[0]),
			new InStrRevFunction(argumentSets[1]),
			new InStrRevFunction(argumentSets[2]),
	};

}
