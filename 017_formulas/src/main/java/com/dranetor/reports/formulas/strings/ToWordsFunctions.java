package com.dranetor.reports.formulas.strings;

import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.ErrorMessages;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.FormulaValueTypeReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

import java.util.Locale;

/*
	This class provides a singleton instance of function definitions
	to get the singleton of a class:	ToWordsFunctions.getInstance();
*/

class ToWordsFunctions implements FormulaFunctionProvider {

	/*
		References to the singleton of this class and singletons of all the
		functions contained in this class are saved in the following
		members
	*/
	private static ToWordsFunctions instance = new ToWordsFunctions();
	/**
	 * Used only by the three-argument overload. validate limits its value to 0, 1 or 2.
	 */
	private static final FormulaFunctionArgumentDefinition formTypeArgument = new FormulaFunctionArguments("formtype", FormulaValueTypeReference.numberValue);
	/*
		Array of the FormulaFunctionDefinitions. Each element is an array of
		all the argument definitions that can be used for functions
	*/
	private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions = new FormulaFunctionArgumentDefinition[][] {
			{ FormulaFunctionArguments.currencyArgument },
			{ FormulaFunctionArguments.currencyArgument, FormulaFunctionArguments.placesArgument },
			{ FormulaFunctionArguments.currencyArgument, FormulaFunctionArguments.placesArgument, formTypeArgument }
	};

	/*
		Array of the singleton instances of all the functions defined in this
		class
	*/

	private static FormulaFunctionDefinition[] functions = new FormulaFunctionDefinition[] {
					new ToWordsFunction(argumentDefinitions[0]),
					new ToWordsFunction(argumentDefinitions[1]),
					new ToWordsFunction(argumentDefinitions[2])
	};

	/*
		This constructor is defined as private so that only one instance
		can be created. Use getInstance() instead.
	*/

	private ToWordsFunctions() {}

	/* Returns the singleton of this class */
	public static ToWordsFunctions getInstance() {
		return instance;
	}

	/* Returns the singleton of the specified function in this class */
	public FormulaFunctionDefinition getFunction(int ordinal) {
		return functions[ordinal];
	}

	/* Returns the number of functions defined in this class */
	public int getFunctionCount() {
		return functions.length;
	}

/**
 * Validates the ToWords function
 * and it's arguments.
 */
private static class ToWordsFunction extends BaseFormulaFunction
{	
    /**
     * Upper bound for the places argument. validate rejects anything above it or below 0.
     */
    final static int maxDecimalPlaces = 10;
    
	public ToWordsFunction(FormulaFunctionArgumentDefinition[] argumentDefinitions)
	{
		super("ToWords", "towords", argumentDefinitions);
	}
	
	/**
	 * The formula is flagged as depending on ToWords before any range check runs, so the flag
	 * stays set even when a check then throws.
	 */
	public FormulaValueType validate(FormulaValueReference[] arguments, final FormulaEnvironment environment)
		throws FormulaFunctionCallException
	{
        // mark the fomula info that we depend on the ToWords function.
        environment.getFormulaInfo().dependsOnToWordsFunction(true);        

        // Validate DecimalPlaces.
        if (arguments.length >= 2 && arguments[1].getFormulaValue() != null)
        {
            // A null places value skips this check. evaluate repeats validate before reading the
            // value.
            int nDecimalPlaces = ((NumberValue)arguments[1].getFormulaValue()).getInt();
            if (nDecimalPlaces > maxDecimalPlaces || nDecimalPlaces < 0)
                throw new FormulaFunctionArgumentException(ErrorMessages.getResources(),"NDecimalPlacesOutofRange",1);
        }

        // Validate format type.
        if (arguments.length == 3 && arguments[2].getFormulaValue() != null)
        {
            int formType = ((NumberValue)arguments[2].getFormulaValue()).getInt();
            // Form types 0, 1 and 2 are valid. Any other value raises InvalidFormType against
            // argument index 2.
            if (formType > 2 || formType < 0)
                throw new FormulaFunctionArgumentException(ErrorMessages.getResources(),"InvalidFormType",2);
        }

		return FormulaValueType.string;
	}

	public FormulaValue evaluate(FormulaValueReference[] arguments, final FormulaEnvironment environment)
		throws FormulaFunctionCallException
	{
		/*Check input values.*/
		validate(arguments, environment);

		/*Get the currency argument*/
		double currency = ((NumericValue)arguments[0].getFormulaValue()).getDouble();

		// These defaults apply when the optional arguments are absent: no decimal places and form
		// type 0.
		int nDecimalPlaces = 0;
		int FormType = 0;

		if (arguments.length >= 2)
		{
			/*Get the number of decimal places.*/
			nDecimalPlaces = ((NumberValue)arguments[1].getFormulaValue()).getInt();
			
			if( arguments.length == 3 )
			{
			    FormType = ((NumberValue)arguments[2].getFormulaValue()).getInt();
			}
		}

		/*If the number is negative store the fact and make it positive to work with.*/
		boolean isNegative = false;
		// Formatting works on the absolute value, and isNegative carries the sign to the
		// formatters. -0.0 is not below zero, so it is treated as positive.
		if (currency < 0.0)
		{
			currency = -currency;
			isNegative = true;
		}
		
		/*Don't allow more than 10 decimal places.*/
	    if (nDecimalPlaces > maxDecimalPlaces)
		    nDecimalPlaces = maxDecimalPlaces;	
	
	    /*Get the client language*/
	    Locale locale = environment.getFormulaClient().getLocale();
	
		String returnValue = "";
		
		// splitDecimal is given the non-negative amount. Element 0 becomes currencyRemaining and
		// element 1 becomes currencyRemainder for every language branch below.
		double[] returnValues = NumberWordFormatter.splitDecimal(currency, nDecimalPlaces);
		double currencyRemaining = returnValues[0];
		double currencyRemainder = returnValues[1];
		
		// The chain below sets at most one bit: 1 English, 2 French, 4 Spanish, 8 Italian, 0x10
		// German, 0x20 Portuguese, 0x40 Japanese, 0x80 Korean. Any other language leaves the flags
		// at 0 and ends up in the final English branch. Only the language code is compared, so the
		// country part of the locale has no effect.
		int languageFlags = 0 ;
	
		// English language
	    if (locale.getLanguage().equals(Locale.ENGLISH.getLanguage()))
			languageFlags |= 1;
		else if (locale.getLanguage().equals(Locale.FRENCH.getLanguage()))
			languageFlags |= 2;
		// Spanish language
		else if (locale.getLanguage().equals("es"))
			languageFlags |= 4;
		// Italian Language
		else if (locale.getLanguage().equals(Locale.ITALIAN.getLanguage()))
			languageFlags |= 8;
		// German Language
		else if (locale.getLanguage().equals(Locale.GERMAN.getLanguage()))
			languageFlags |= 0x10;
		// Portuguese Language
		else if (locale.getLanguage().equals("pt"))
			languageFlags |= 0x20;
		// Japanese Language
		else if (locale.getLanguage().equals(Locale.JAPANESE.getLanguage()))
			languageFlags |= 0x40;
		// Korean Language
		else if (locale.getLanguage().equals(Locale.KOREAN.getLanguage()))
			languageFlags |= 0x80;
	
		/*Check what type of language we need to convert to.*/
	
		if( (languageFlags & 0x40) != 0
			|| (languageFlags & 0x80) != 0)
		{
			/*Calculate everything but the decimal places. Then add them if needed.*/

			/*Restore the sign of the currency.*/
			if (isNegative)
				currency = -currency;
	
			/*For Japanese form types 0 and 1 we don't worry about decimalPlaces.*/
			if ((languageFlags & 0x40) != 0 && (FormType == 0 || FormType == 1))
				nDecimalPlaces = 0;
	
			/*For all of the code below we will need to know which array to draw works from.*/
			int langArrayIdx = 0;
			// Form type 0 selects row 1 of the CJK tables, and form types 1 and 2 select row 0.
			// The Korean tables have a single row and ignore this index.
			if( FormType == 0 )
				langArrayIdx = 1;
			
			String[] currDigits = null, currUnits = null, currLargeUnits = null;
			String currDecimalSep,currIsNegative;
			if( (languageFlags & 0x40) != 0)
			{
				currDigits = NumberWordFormatter.CJK_DIGITS[langArrayIdx];
				currUnits = NumberWordFormatter.CJK_UNITS[langArrayIdx];
				currLargeUnits = NumberWordFormatter.CJK_LARGE_UNITS[langArrayIdx];
				currDecimalSep = ".";
				currIsNegative = "\u30de\u30a4\u30ca\u30b9";
			}
			else
			{
				currDigits = NumberWordFormatter.KOREAN_DIGITS;
				currUnits = NumberWordFormatter.KOREAN_UNITS;
				currLargeUnits = NumberWordFormatter.KOREAN_LARGE_UNITS;
				currDecimalSep = "\uC810";
				currIsNegative = "\uB9C8\uC774\uB108\uC2A4";
			}
		
			// This is tested on the re-signed value. A zero amount produces only what
			// negativePrefix returns for an empty, non-negative string.
			if (currency == 0.0)
			{
				/*The currency is just zero.*/
				returnValue = NumberWordFormatter.negativePrefix("", false, languageFlags);
								
				if( returnValue.length() == 0 )
				    return StringValue.empty;
				else
				    return StringValue.fromString(returnValue);
			}
			else if( FormType == 2 )
			{
				// Form type 2 passes no unit tables, only the digit table together with the sign
				// word and the separator.
				returnValue = NumberWordFormatter.formatWithDecimals(
					currencyRemaining, currencyRemainder, nDecimalPlaces, isNegative, 
					currIsNegative, currDecimalSep, currDigits);

				if( returnValue.length() == 0 )
				    return StringValue.empty;
				else
				    return StringValue.fromString(returnValue);
			}
			else
			{
				/*The currency number is valid so we append the stuff below
				to our return string.*/
				String currencyDecimalString = NumberWordFormatter.formatPadded(currencyRemainder, nDecimalPlaces, currDecimalSep, currDigits);
				
				// With no whole part, only the decimal words are returned. The sign is applied
				// only when decimal places were requested.
				if (currencyRemaining == 0.0)
				{
				/*currencyRemaining is zero so we don't put anything in return value. We just return the
				decimals now.*/
					returnValue = NumberWordFormatter.negativePrefix(
							currencyDecimalString, !(nDecimalPlaces <= 0) && isNegative, languageFlags);
										
					if( returnValue.length() == 0 )
					    return StringValue.empty;
					else
					    return StringValue.fromString(returnValue);
				}
				else
				{
					/*Determine the amount of currency units that we need to process.*/
					int currLargeUnitsIdx = 0;
					String[] currWords = new String[currLargeUnits.length];
					int intCurLargeUnitsIdx = 0;
					// The amount is split into four-digit groups, lowest first. For example,
					// 123456789 gives 6789, 2345 and 1 in currWords[0..2]. At most
					// currLargeUnits.length groups are formed, and currLargeUnitsIdx ends up as
					// the count used.
					while (currencyRemaining > 0.0 && intCurLargeUnitsIdx < currLargeUnits.length)
					{
						/*Divide currencyRemaining by 1,0000 until there are no more four digit groups
						left.*/
						double threeDigitCurrencyGroup = currencyRemaining % 10000.0;
						// Subtracting the group before dividing keeps the quotient whole. floor
						// then drops any fraction left over from double rounding.
						currencyRemaining = Math.floor((currencyRemaining - threeDigitCurrencyGroup) / 10000.0);
						currWords[currLargeUnitsIdx] = NumberWordFormatter.formatFourDigits(
							(long)threeDigitCurrencyGroup, intCurLargeUnitsIdx, FormType, currDigits, currUnits,
							(languageFlags & 0x40) != 0);
						currLargeUnitsIdx++;
						intCurLargeUnitsIdx++;
					}
					
					/*At this point all of the moneys have been converted to Japanese or Korean and
					are stored in the strings in the CurrWords array.*/
					returnValue = NumberWordFormatter.joinWithSuffixes(
						currWords, currLargeUnitsIdx, currencyDecimalString, isNegative, currIsNegative, currLargeUnits);
				}
			}
		}
		else if ((languageFlags & 0x20) != 0)
		{
			String decimalString = null;
			// Portuguese uses formatFraction rather than the padded form used by the other
			// European branches.
			decimalString = NumberWordFormatter.formatFraction(currencyRemainder, nDecimalPlaces);
			if(currencyRemaining == 0)
			{
				/* Don't include the decimal portion if it's all zeroes */
				returnValue = NumberWordFormatter.negativePrefix(
						decimalString, !(nDecimalPlaces <= 0) && isNegative, languageFlags);
			}
			else
			{
				/*Determine the amount of currency units that we need to process.*/
				int currLargeUnitsIdx = 0;
				String[] currWords = new String[NumberWordFormatter.PORTUGUESE_SCALES.length];
				double[] threeDigitGroups = new double[NumberWordFormatter.PORTUGUESE_SCALES.length];
				// This uses the same thousand grouping as the other branches; for example, 1234567
				// gives 567, 234 and 1. threeDigitGroups keeps the numeric groups because
				// formatPortugueseCurrency receives them alongside the words.
				while ((currencyRemaining > 0.0) && (currLargeUnitsIdx < NumberWordFormatter.PORTUGUESE_SCALES.length))
				{
					/*Divide currencyRemaining by 1,000 until there are no more three digit groups
					left.*/
					threeDigitGroups[currLargeUnitsIdx] = currencyRemaining % 1000.0;
					currencyRemaining = Math.floor((currencyRemaining - threeDigitGroups[currLargeUnitsIdx]) / 1000.0);
					currWords[currLargeUnitsIdx] = NumberWordFormatter.portugueseBelowThousand(
						(int)threeDigitGroups[currLargeUnitsIdx], currLargeUnitsIdx);
					currLargeUnitsIdx++;
				}

				returnValue = NumberWordFormatter.formatPortugueseCurrency(
					currWords, currLargeUnitsIdx, decimalString, isNegative, threeDigitGroups);
			}
		}
		else
		{
			String decimalString = null;
			// This is computed before the zero test because both the zero path and every language
			// path below use it.
			decimalString = NumberWordFormatter.formatPaddedFraction(currencyRemainder, nDecimalPlaces, languageFlags);
			if (currencyRemaining == 0.0)
			{
				/*currencyRemaining is zero so we don't put anything in return value. We just return the
				decimals now.*/
				returnValue = NumberWordFormatter.negativePrefix(
						decimalString, !(nDecimalPlaces <= 0) && isNegative, languageFlags);
								
				if( returnValue.length() == 0 )
				    return StringValue.empty;
				else
				    return StringValue.fromString(returnValue);
			}
			else
			{
				/*Is this French, Spanish, Italian, German or English*/
				if( (languageFlags & 2) != 0)
				{
					int currLargeUnitsIdx = 0;
					String[] currWords = new String[NumberWordFormatter.FRENCH_SCALES.length];
					double[] threeDigitGroups = new double[NumberWordFormatter.FRENCH_SCALES.length];
					// The loop stops once the scale table is full, so at most FRENCH_SCALES.length
					// groups are converted.
					while (currencyRemaining > 0.0 && currLargeUnitsIdx < currWords.length)
					{
						/*Divide currencyRemaining by 1,000 until there are no more three digit groups
						left.*/
						threeDigitGroups[currLargeUnitsIdx] = currencyRemaining % 1000.0;
						currencyRemaining = Math.floor((currencyRemaining - threeDigitGroups[currLargeUnitsIdx]) / 1000.0);
						currWords[currLargeUnitsIdx] = NumberWordFormatter.frenchBelowThousand(
							(int)threeDigitGroups[currLargeUnitsIdx]);
						currLargeUnitsIdx++;
					}
					returnValue = NumberWordFormatter.frenchScaledWords(
							currWords, decimalString, currLargeUnitsIdx, isNegative, threeDigitGroups);
				}
				else if ((languageFlags & 4) != 0)
				{
					int currLargeUnitsIdx = 0;
					String[] currWords = new String[NumberWordFormatter.SPANISH_SCALES.length];
					double[] threeDigitGroups = new double[NumberWordFormatter.SPANISH_SCALES.length];
					while (currencyRemaining > 0.0 && currLargeUnitsIdx < currWords.length)
					{
						/*Divide currencyRemaining by 1,000 until there are no more three digit groups
						left.*/
						threeDigitGroups[currLargeUnitsIdx] = currencyRemaining % 1000.0;
						currencyRemaining = Math.floor((currencyRemaining - threeDigitGroups[currLargeUnitsIdx]) / 1000.0);
						// The flag is false only for the lowest group.
						currWords[currLargeUnitsIdx] = NumberWordFormatter.spanishBelowThousand(
							(int)threeDigitGroups[currLargeUnitsIdx], currLargeUnitsIdx != 0);
						currLargeUnitsIdx++;
					}
					returnValue = NumberWordFormatter.spanishScaledWords(
							currWords, decimalString, currLargeUnitsIdx, isNegative, threeDigitGroups);
				}
				else if ((languageFlags & 8) != 0)
				{
					int currLargeUnitsIdx = 0;
					String[] currWords = new String[NumberWordFormatter.ITALIAN_SCALES.length];
					double[] threeDigitGroups = new double[NumberWordFormatter.ITALIAN_SCALES.length];
					while (currencyRemaining > 0.0 && currLargeUnitsIdx < currWords.length)
					{
						/*Divide currencyRemaining by 1,000 until there are no more three digit groups
						left.*/
						threeDigitGroups[currLargeUnitsIdx] = currencyRemaining % 1000.0;
						currencyRemaining = Math.floor((currencyRemaining - threeDigitGroups[currLargeUnitsIdx]) / 1000.0);
						currWords[currLargeUnitsIdx] = NumberWordFormatter.italianBelowThousand(
							(int)threeDigitGroups[currLargeUnitsIdx], currLargeUnitsIdx);
						currLargeUnitsIdx++;
					}
					returnValue = NumberWordFormatter.italianScaledWords(
						currWords, decimalString, currLargeUnitsIdx, isNegative, threeDigitGroups);
				}
				else if ((languageFlags & 0x10) != 0)
				{
					int currLargeUnitsIdx = 0;
					String [] currWords = new String [NumberWordFormatter.GERMAN_SCALES.length];
					double threeDigitGroups[] = new double [NumberWordFormatter.GERMAN_SCALES.length];
					while (currencyRemaining > 0. && currLargeUnitsIdx < currWords.length)
			    	{
						// Divide currencyRemaining by 1,000 until there are no more
						//  three digit groups left.
						threeDigitGroups[currLargeUnitsIdx] = currencyRemaining % 1000.0;
						currencyRemaining =
							Math.floor((currencyRemaining - threeDigitGroups[currLargeUnitsIdx])
											/ 1000.);
						currWords[currLargeUnitsIdx] = NumberWordFormatter.germanBelowThousand(
							(int)threeDigitGroups[currLargeUnitsIdx], currLargeUnitsIdx);
						currLargeUnitsIdx++;
					}
					returnValue = NumberWordFormatter.concatenateMinusWords(
						currWords, decimalString, currLargeUnitsIdx, isNegative, threeDigitGroups);
				}
				else
				{
					// This branch is reached for English and for any language not matched above,
					// since languageFlags is then 0.
					int currLargeUnitsIdx = 0;
					String[] currWords = new String[NumberWordFormatter.ENGLISH_SCALES.length];
					while ((currencyRemaining > 0.0) && (currLargeUnitsIdx < currWords.length))
					{
						/*Divide currencyRemaining by 1,000 until there are no more three digit groups
						left.*/
						double threeDigitGroup = currencyRemaining % 1000.0;
						currencyRemaining = Math.floor((currencyRemaining - threeDigitGroup) / 1000.0);
						// The English formatter receives only the words, not the numeric groups
						// that the other languages pass.
						currWords[currLargeUnitsIdx] = NumberWordFormatter.englishBelowThousand((int)threeDigitGroup);
						currLargeUnitsIdx++;
					}
					
					returnValue = NumberWordFormatter.englishScaledWords(
							currWords, decimalString, currLargeUnitsIdx, isNegative);
				}
			}
		}
		
		/*Return our string value to the user.*/
		if( returnValue.length() == 0 )
		    return StringValue.empty;
		else
		    return StringValue.fromString(returnValue);
	}
}
}
