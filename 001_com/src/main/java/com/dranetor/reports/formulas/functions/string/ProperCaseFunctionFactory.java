/*
 * Provides the single ProperCase formula function, which uppercases the first letter of each word
 * and lowercases the letters after it, using the formula context's locale for each case change. A
 * word here is any run of letters, tracked by one flag while walking the text once. The factory
 * hands out one shared ProperCaseFunction instance, and only at index 0.
 */
package com.dranetor.reports.formulas.functions.string;

import com.dranetor.reports.common.StringUtil;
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

import java.util.Locale;

/**
 * This class represents a directory of functions that deal with ProperCase.
 */
class ProperCaseFunctionFactory implements FormulaFunctionFactory {
	
	private static ProperCaseFunctionFactory INSTANCE = new ProperCaseFunctionFactory();
	
	private ProperCaseFunctionFactory() {}
	
	public static ProperCaseFunctionFactory getInstance() {
		return INSTANCE;
	}

	private static ProperCaseFunction properCaseFunction = new ProperCaseFunction();
	
	private static class ProperCaseFunction extends FormulaFunctionBase {
		
		private static FormulaFunctionArgumentDefinition[] stringArguments = {
		 	CommonArguments.strX
		};
		
		public ProperCaseFunction() {
			super("ProperCase", "propercase", stringArguments);	
		}

		public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException {
		
			return FormulaValueType.string;			
		}

		public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment) throws FormulaFunctionCallException {
			StringValue text = (StringValue)arguments[0].getFormulaValue();
			StringBuilder result = new StringBuilder(text.getString());
			// True at the start of the text and after any non-letter, so digits, spaces and
			// punctuation all begin a new word: "o'NEIL 3rd" becomes "O'Neil 3Rd".
			boolean startingWord = true;
			// Case changes go through setCharAt on single characters, so the length read here
			// stays valid for the whole loop.
			int len = result.length();
			for (int i=0; i<len; i++)
			{
				char ch = result.charAt(i);
				// Letters that are neither lower nor upper case keep their form, but they still
				// end the start of a word.
				if (Character.isLetter(ch))
				{
					Locale loc = environment.getFormulaContext().getLocale();
                    if ( Character.isLowerCase( ch ) )
                    {
                        if (startingWord)
                        {
                            result.setCharAt(i, StringUtil.toUpperCase(ch, loc));
                        }
                    }
                    else if (Character.isUpperCase(ch))
                    {
			            if (!startingWord)
				            result.setCharAt( i, StringUtil.toLowerCase( ch, loc ) );
                    }
					startingWord = false;
				}
				else
				{
					startingWord = true;
				}
			}
			return StringValue.fromString(result.toString());
		}
	}
	
	public FormulaFunctionDefinition getFunctionInstance(int instance) {
		// Only index 0 exists, matching the count of 1 from getNFunctionInstances.
		if (instance != 0)
			throw new IndexOutOfBoundsException();
		return properCaseFunction;
	}		

	public int getNFunctionInstances() {
		return 1;
	}

}
