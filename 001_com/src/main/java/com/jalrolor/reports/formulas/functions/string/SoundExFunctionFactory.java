package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.common.StringUtil;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

import java.util.Locale;

/**
 * <p><code>SoundExFunctionFactory</code> is a namespace definition for SoundEx(). 
 * </p>
 */
class SoundExFunctionFactory implements FormulaFunctionFactory
{
    private SoundExFunctionFactory()
    {
        
    }
    
    public static SoundExFunctionFactory getInstance()
    {
        return instance;
    }
      
    static 
    {
    	instance = new SoundExFunctionFactory();
    }    
    
    public FormulaFunctionDefinition getFunctionInstance(int index) {
        if (index != 0) throw new IndexOutOfBoundsException();
        return soundExFunction;
    }
    
    public int getNFunctionInstances() {
        return 1;
    }

	private static SoundExFunctionFactory instance;

	/**
	 * Definition of the arguments required by the SoundEx function.
	 */
	private static final FormulaFunctionArgumentDefinition[][] argumentSets = 
	{ 
		{ CommonArguments.string } 
	};
	
	/**
	 * This constant is never read in the code shown.
	 */
	private static final char unusedMarker = 'x';


    private static final FormulaFunctionDefinition soundExFunction =  
        new SoundExFunction(argumentSets[0]);
   
    private static class SoundExFunction extends FormulaFunctionBase 
    {
	/**
	 * NONE marks a non-letter, which ends coding. ZERO marks a letter with no code, such as a
	 * vowel, which separates nothing and is never emitted after the first character.
	 */
	final char NONE = 'n';
	final char ZERO = '0';
	final char ONE  = '1';
	final char TWO  = '2';
	final char THREE= '3';
	final char FOUR = '4';
	final char FIVE = '5';
	final char SIX  = '6';
	
	
        /**
         * @param ptypedefs The arguments of the function.
         */
        public SoundExFunction(FormulaFunctionArgumentDefinition[] ptypedefs) 
		{
            super("SoundEx", "soundex", ptypedefs);
        }
        
        /* (non-Javadoc)
         * @see com.jalrolor.reports.formulas.FormulaFunctionBase#validate(FormulaValueReference[], FormulaEnvironment)
         */
        public FormulaValueType validate(FormulaValueReference[] args, 
                            FormulaEnvironment environment)
                            throws FormulaFunctionCallException
        {
            return FormulaValueType.string;
        }

		/* (non-Javadoc)
		 * @see com.jalrolor.reports.formulas.FormulaFunctionBase#evaluate(FormulaValueReference[], FormulaEnvironment)
		 */
		public FormulaValue evaluate(
				FormulaValueReference[] args,
				FormulaEnvironment environment)
				throws FormulaFunctionCallException 
		{
			this.validate(args, environment);
			
			final Locale locale = environment.getFormulaClient().getLocale();
			
		String arg = ((StringValue)args[0].getFormulaValue()).getString();
		
		final StringBuilder sbuff = new StringBuilder();
		// The result is always four characters. It is the first letter plus three digits, padded
		// with '0' as needed. For example, "Robert" gives "R163".
		char code = NONE;
		int digits = 4;
		
		// trim leading whitespace
		arg = StringUtil.trimLeadingWhitespace(arg);
		int argInd = 0;

		// Code of the first character, if any
		if (arg.length() > 0)
		{
			code = soundExCode(arg.charAt(argInd), locale);
		}
		
		// We need a first digit, so if there wasn't one, give them a zero
		if (code == NONE)
		{
			sbuff.append(ZERO);
		}
		else
		{
			// The first letter is kept as an upper-cased letter, not replaced by its digit code.
			sbuff.append(StringUtil.toUpperCase(arg.charAt(argInd++), locale));
		}
		digits -= 1;

		// Now catch the digits
		while (code != NONE && argInd < arg.length() && digits > 0)
		{
			// A repeated code is skipped only when it directly follows the same code. A vowel
			// keeps the previous code, so "b-a-b" codes the second b as a repeat.
			final char before = code;
			
			code = soundExCode(arg.charAt(argInd), locale);			
			
			// a nonletter ends the loop
			if (code == NONE) continue;

			// if we get two of the same code in a row, we ignore them
			if (code != before)
			{
				// Zeroes mean they count, but they don't count
				if (code != ZERO)
				{
					sbuff.append(code);
					digits -= 1;
				}
				else
				{
					// For zeroes, treat this as if it
					// were the same as the last digit
					code = before;
				}
			}

			argInd++;
		}
		// Pad it out with zeroes, if required
		while (digits-- > 0)
		{
			sbuff.append(ZERO);
		}

		return StringValue.fromString(sbuff.toString());
    }  

    
    /**
     * Converts a character value to a SoundEx character
     */
    private char soundExCode(char value, Locale locale)
    {
    	// Letters outside the listed cases, including all vowels and non-Latin letters, return
    	// ZERO. Only non-letters return NONE.
    	if (!Character.isLetter(value)) return NONE;
    	
			// Lower-casing uses the caller's locale. A locale whose lower-case form differs from
			// the listed characters changes the resulting code.
			switch (StringUtil.toLowerCase(value, locale))
			{
			default:
				return ZERO;
				
			case 'd':
			case 't':
			case (char)0xfe:	// THORN
			case (char)0xf0:	// ETH 
				return THREE;

			case 'l':
				return FOUR;

			case 'm':
			case 'n':
			case (char)0xf1:	// Enye
				return FIVE;

			case 'r':
				return SIX;

			case 'b':
			case 'f':
			case 'p':
			case 'v':
				return ONE;

			case 'c':
			case 'g':
			case 'j':
			case 'k':
			case 'q':
			case 's':
			case 'x':
			case 'z':
			case (char)0xdf:	// SHARP S
			case (char)0xe7:	// C CEDILLA
			case (char)0x161:	// S CARON
				return TWO;
				
			}
		}
    }

}
