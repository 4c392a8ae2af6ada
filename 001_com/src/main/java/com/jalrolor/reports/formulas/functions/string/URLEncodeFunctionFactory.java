package com.jalrolor.reports.formulas.functions.string;

import com.jalrolor.reports.common.URLUtil;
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
 * <p><code>URLEncodeFunctionFactory</code> is a namespace definition for the
 * URLEncode() function, which URL encodes a given string. Each variant of 
 * the URLEncode function is implemented by a different class.</p>
 */
class URLEncodeFunctionFactory implements FormulaFunctionFactory
{


    private URLEncodeFunctionFactory()
    {
        
    }

    public static URLEncodeFunctionFactory getInstance() {
        return instance;
    }

	static private URLEncodeFunctionFactory instance;        

    static
    {
        instance = new URLEncodeFunctionFactory();
    }

	/**
	 * Definition of the arguments required by the URLEncode() variants.
	 */
	private static final FormulaFunctionArgumentDefinition[][] argumentSets = 
	{ 
		{ CommonArguments.inputString },
		{ CommonArguments.inputString, CommonArguments.encodingScheme },
		{ CommonArguments.inputString, CommonArguments.encodingScheme, 
			CommonArguments.neverEncode },
		{ CommonArguments.inputString, CommonArguments.encodingScheme, 
			CommonArguments.neverEncode, CommonArguments.alwaysEncode },
		{ CommonArguments.inputString, CommonArguments.encodingScheme, 
			CommonArguments.characterSet },
		{ CommonArguments.inputString, CommonArguments.encodingScheme, 
			CommonArguments.characterSet, CommonArguments.neverEncode },
		{ CommonArguments.inputString, CommonArguments.encodingScheme, 
			CommonArguments.characterSet, CommonArguments.neverEncode, 
			CommonArguments.alwaysEncode },
	};
	

	/* (non-Javadoc)
	 * @see com.jalrolor.reports.formulas.functions.FormulaFunctionFactory#getFunctionInstance(int)
	 */
	public FormulaFunctionDefinition getFunctionInstance(int index) {
		
		return functions[index];
	}

	/* (non-Javadoc)
	 * @see com.jalrolor.reports.formulas.functions.FormulaFunctionFactory#getNFunctionInstances()
	 */
	public int getNFunctionInstances() {
		return functions.length;
	}
    
	/**
	 * Namespace definition for the URLEncode() variants.
	 */
	private final static FormulaFunctionDefinition[] functions =
	{
		new SchemeEncodeFunction(argumentSets[0]),
		new SchemeEncodeFunction(argumentSets[1]),
		new SchemeEncodeFunction(argumentSets[2]),
		new SchemeEncodeFunction(argumentSets[3]),
		new CharacterSetEncodeFunction(argumentSets[4]),
		new CharacterSetEncodeFunction(argumentSets[5]),
		new CharacterSetEncodeFunction(argumentSets[6]),
	};


		/**
		 * <p>Abstract class to hold methods common to all URL encoding
		 * functions.</p>
		 * <p>The encoding schemes are specified using integer values,
		 * and so must be in the range 0 to 2.  The character 
		 * sets encodings are also specified using integer values,
		 * and so must be in the range 0 to 2.  Each URL encoding scheme
		 * allows some additional parameters to which you pass a string
		 * containing the characters to exempt from encoding or
		 * to always encode.</p>
		 */
	private static abstract class BaseEncodeFunction extends FormulaFunctionBase
	{
		public BaseEncodeFunction(FormulaFunctionArgumentDefinition[] ptypedefs) {
			super("URLEncode", "urlencode", ptypedefs);
		}

		private void validateCharacterSetArgument(FormulaValueReference[] args) 
												throws FormulaFunctionCallException 
		{
			// The character set is argument 2, after the input string and the scheme.
			final int soffset = 2;
			// the value of the encoding character set is constrained to  
			// be between 0 and 2
			CommonArguments.validateIntegerArgument(args, soffset, 0, 2, 
												"ArgumentOutOfRange");
		}

		private void validateSchemeArgument(FormulaValueReference[] args)
				throws FormulaFunctionCallException 
		{
			final int soffset = 1;
			// the value of the encoding scheme is constrained to be 
			// between 0 and 2
			CommonArguments.validateIntegerArgument(args, soffset, 0, 2, 
												"ArgumentOutOfRange");
		}

		/**
		 * Every argument from offs onward is treated as a rule string and checked. Always returns
		 * string, since that is the result type of URLEncode.
		 */
		private FormulaValueType validateEncodingRules(FormulaValueReference[] args, 
												int offs) 
										throws FormulaFunctionCallException
		{
			for (int i = offs; i < args.length; ++i) 
			{
				validateEncodingRule((StringValue)args[i].getFormulaValue(), i);
			}
			
			return FormulaValueType.string;
		}

		private void validateEncodingRule(StringValue value, int argindex) 
												throws FormulaFunctionCallException 
		{
			// A null value is skipped without an error.
			if (value == null) 
			{
				return;
			}
				
			final String rule = value.getString();
			// Each rule may hold only characters below 0x80. The first character at 0x80 or above
			// throws, and the reported argument index is the rule's position in the call.
			for (int ruleidx = 0; ruleidx < rule.length(); ++ruleidx) 
			{
				final char c = rule.charAt(ruleidx);
				// only characters below 0x80 are allowed in a rule
				if (c >= 0x80) 
				{
					String params[] = { Character.toString(c) };
					throw new FormulaFunctionArgumentException(
						FormulaResources.getResources(), "InvalidCharacterInEncodingRule",
						argindex);
				}
			}
		}
		
		private String[] getEncodingRules(FormulaValueReference[] args, int i) 
		{
			// Missing rule arguments default to empty strings. Index 0 holds neverEncode and index
			// 1 alwaysEncode.
			final String[] result = new String[2];
			result[0] = "";
			result[1] = "";

			if (i >= args.length) 
			{
				return result;
			}
			
			result[0] = ((StringValue)args[i++].getFormulaValue()).getString();
		
			if (i >= args.length) 
			{
				return result;
			}

			result[1] = ((StringValue)args[i].getFormulaValue()).getString();
			return result;
		}
		
		private FormulaValue encode(FormulaValueReference[] args, int schemeidx, 
							int charsetidx, int i) 
										throws FormulaFunctionCallException 
		{
			final String unencoded = ((StringValue)args[0].getFormulaValue()).getString();
			// schemeidx and charsetidx are meant to be in 0..2, as checked during validation.
			final URLUtil.EncodingScheme scheme = URLUtil.EncodingScheme.fromId(schemeidx);
			final URLUtil.EncodingCharacterSet charset = URLUtil.EncodingCharacterSet.fromId(charsetidx);
			final String[] rules = getEncodingRules(args, i);
			String encoded;
			try 
			{
				encoded = URLUtil.encode(unencoded, scheme, charset, rules[0], rules[1]);
			}
			catch (URLUtil.EncodeDecodeException ex) 
			{
				// Encoding failures from URLUtil are rethrown as formula call errors, keeping the
				// original cause.
				throw new FormulaFunctionCallException(ex);
			}
			return StringValue.fromString(encoded);
		}		
	}
		
		
		/**
		 * <p>URLEncodeFunction variant specifying the encoding scheme, and
		 * up to two rule strings.	The full function signature is
		 *   	URLEncode(unencoded As LString,
		 *   			optional encodingScheme As Number [default value is 0]
		 *   			optional neverEncode As LString
		 *   			optional alwaysEncode As LString
		 *   		) As LString
		 * The encodingScheme must be between 0 and 2.</p>
		 * <p>The neverEncode and alwaysEncode strings are optional.  These
		 * strings are the characters that should never be encoded, or
		 * should always be encoded.</p>
		 */
	private static class SchemeEncodeFunction extends BaseEncodeFunction 
	{
		SchemeEncodeFunction(FormulaFunctionArgumentDefinition[] ptypedefs) 
		{
			super(ptypedefs);
		}

		/* (non-Javadoc)
		 * @see com.jalrolor.reports.formulas.FormulaFunctionBase#validate(FormulaValueReference[], FormulaEnvironment)
		 */
		public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment environment)
									throws FormulaFunctionCallException 
		{
			// The rule strings start at argument 2 when a scheme is given.
			final int soffset = 2;
			// a single argument validates... only scheme and string rules 
			// validation required
			if (args.length > 1) 
			{
				super.validateSchemeArgument(args);
			}
			
			return super.validateEncodingRules(args, soffset);		
		}
		
		/* (non-Javadoc)
		 * @see com.jalrolor.reports.formulas.FormulaFunctionBase#evaluate(FormulaValueReference[], FormulaEnvironment)
		 */
		public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment environment)
												throws FormulaFunctionCallException 
		{
			final int soffset = 2;
			int scheme = 0;
			// the scheme is optional, so test for its presence
			if (args.length > 1) 
			{
				scheme = ((NumberValue)args[1].getFormulaValue()).getInt();
			}
		
			// This variant always uses character set 0.
			return super.encode(args, scheme, 0, soffset);
		}
	}
			
	
		/**
		 * <p>URLEncodeFunction variant allowing specification of a character
		 * set encoding identifier and up to two rule strings.
		 * The full function signature is
		 * 		URLEncode(unencoded As LString,
		 *  		encodingScheme As Number,
		 *  		characterSet As Number,
		 *  		optional neverEncode As LString,
		 *  		optional alwaysEncode As LString) As LString
		 * The encodingScheme and the characterSet must each be between
		 * 0 and 2.
		 * The neverEncode and alwaysEncode arguments are as defined for the 
		 * {@link SchemeEncodeFunction} class.</p>
		 */
	private static class CharacterSetEncodeFunction extends BaseEncodeFunction 
	{
		CharacterSetEncodeFunction(FormulaFunctionArgumentDefinition[] ptypedefs) 
		{
			super(ptypedefs);
		}

		public FormulaValueType validate(FormulaValueReference[] args, 
								FormulaEnvironment environment)
					throws FormulaFunctionCallException
		{
			// Here the scheme and character set are both required, so the rule strings start at
			// argument 3.
			final int soffset = 3;
			super.validateSchemeArgument(args);
			super.validateCharacterSetArgument(args);
		
			return super.validateEncodingRules(args, soffset);		
		}
		
		public FormulaValue evaluate(FormulaValueReference[] args, 
								FormulaEnvironment environment)
					throws FormulaFunctionCallException 
		{
			final int soffset = 3;
			return super.encode(args, ((NumberValue)args[1].getFormulaValue()).getInt(), 
					((NumberValue)args[2].getFormulaValue()).getInt(), soffset);
		}
	}

}
