/*
 * Provides the Replace formula function in four overloads. Each takes input, find and replace
 * strings, plus in turn an optional 1-based start position, a replacement count and a compare
 * flag. validate rejects out-of-range argument values and also runs first in evaluate. evaluate
 * cuts the input at the start position, then repeatedly finds the next match, appends the text
 * before it and the replacement, and continues after the match. The factory singleton hands the
 * overloads out by index.
 */
package com.dranetor.reports.formulas.functions.string;

import com.dranetor.reports.common.StringUtil;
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

import java.util.Locale;

/**
 * This class represents a directory of functions that deal with string handling.
 */
class ReplaceFunctionFactory implements FormulaFunctionFactory 
{
	private static ReplaceFunctionFactory INSTANCE = new ReplaceFunctionFactory();
	
	private ReplaceFunctionFactory() {}
	
	public static ReplaceFunctionFactory getInstance() {
		return INSTANCE;
	} 

	////////////////////////////////////////////////////////////////
	// Topic: Replace
	//	Signature for Replace
    private static final FormulaFunctionArgumentDefinition[][] argumentSets = { 
     	{ CommonArguments.inputString, CommonArguments.findString, CommonArguments.replaceString },
     	{ CommonArguments.inputString, CommonArguments.findString, CommonArguments.replaceString, CommonArguments.numberStart},
    	{ CommonArguments.inputString, CommonArguments.findString, CommonArguments.replaceString, CommonArguments.numberStart, CommonArguments.count },
    	{ CommonArguments.inputString, CommonArguments.findString, CommonArguments.replaceString, CommonArguments.numberStart, CommonArguments.count, CommonArguments.numberCompare }
    };
    
    // Replace function instance table
    private static final FormulaFunctionDefinition[] functionInstances = {
       	new ReplaceFunction( argumentSets[0] ),
       	new ReplaceFunction( argumentSets[1] ),
       	new ReplaceFunction( argumentSets[2] ),
       	new ReplaceFunction( argumentSets[3] )
    };	

    public FormulaFunctionDefinition getFunctionInstance(int instance)
    {
        // Indexes 0 to 3 select the overloads taking 3 to 6 arguments.
        return functionInstances[instance];	
    }

    public int getNFunctionInstances()
    {
        return functionInstances.length;
    }

	////////////////////////////////////////////////////////////////
	// Topic: Replace
	//	Implementation for Replace
    private static class ReplaceFunction extends FormulaFunctionBase
    {
		/**
		 * Every overload shares the name and identifier; only the argument list differs.
		 */
		public ReplaceFunction(FormulaFunctionArgumentDefinition[] arguments)
		{
			super("Replace", "replace", arguments);
		}

        /**
         * A value is checked only when getFormulaValue returns non-null, so an argument not yet
         * known here passes. It is checked again when evaluate calls this method. Each exception
         * carries the zero-based index of the argument at fault.
         */
        public FormulaValueType validate(FormulaValueReference arguments[], FormulaEnvironment context) throws FormulaFunctionCallException
        {
            //	mark the fact that we used string comparisons
            context.getFormulaInfo().dependsOnStringComparison(true);

            // Start position: 0 and anything below -1 are rejected, so -1 and values from 1 upward
            // pass.
            if (arguments.length >= 4)
            {
                NumberValue num = (NumberValue)arguments[3].getFormulaValue();
                if (num != null)
                {
                    if( num.getInt() == 0 || num.getInt() < -1 )
                    {
                        throw new FormulaFunctionArgumentException("JRC00002481",
                                "",
                                FormulaResources.getResources(),
                                "InvalidStartPosition",
                                3);
                    }
                }
            }

            if (arguments.length >= 5)
            {
                NumberValue num = (NumberValue) arguments[4].getFormulaValue();
                if (num != null)
                {
                    // Count: -1 means replace all and 0 means replace nothing, so only values
                    // below -1 are rejected.
                    if( num.getInt() < -1 )
                    {
                        throw new FormulaFunctionArgumentException("JRC00002482",
                                "",
                                FormulaResources.getResources(),
                                "ArgumentOutofRange",
                                4);
                        
                    }
                }
            }

            if (arguments.length == 6)
            {
                NumberValue num = (NumberValue) arguments[5].getFormulaValue();
                if (num != null)
                {
                    // The compare value must be exactly 0 or 1.
                    if( num.getInt() != 0 && num.getInt() != 1 )
                    {
                        throw new FormulaFunctionArgumentException("JRC00002483",
                                "",
                                FormulaResources.getResources(),
                                "BadCompareValue",
                                5);
                    }
                }
            }
					
			return FormulaValueType.string;
		}

        /**
         * Returns the first index at which a findLen-long slice of text, lowercased with loc,
         * equals lowerFind. Returns -1 when no slice matches or when text is shorter than findLen.
         * lowerFind must already be lowercased with the same locale.
         */
        private static int indexOfIgnoreCase(String text, String lowerFind, int findLen, Locale loc)
        {
            for (int i = 0; i + findLen <= text.length(); i++)
            {
                if (text.substring(i, i + findLen).toLowerCase(loc).equals(lowerFind))
                    return i;
            }
            return -1;
        }


		public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment context) throws FormulaFunctionCallException {
            // Rechecks the arguments with their values now known, before any of them is read
            // below.
            validate(arguments, context);

            String inText = ((StringValue)arguments[0].getFormulaValue()).getString();
            String findText = ((StringValue)arguments[1].getFormulaValue()).getString();
            String replaceText = ((StringValue)arguments[2].getFormulaValue()).getString();
            // The start position is 1-based, hence the minus one when the text is cut below.
            int startAtPos = 1; //default
            
            if (arguments.length >= 4)
            {
                NumberValue num = (NumberValue)arguments[3].getFormulaValue();
                startAtPos = num.getInt();
            }

            boolean bFindAll = true;
            // -1 selects replace-all. Any other count switches to counting mode, where 0 replaces
            // nothing.
            int numberOfFinds = -1; //"find all"

            if (arguments.length >= 5)
            {
                NumberValue num = (NumberValue)arguments[4].getFormulaValue();
                numberOfFinds = num.getInt();
            }

            if (numberOfFinds != -1)
            bFindAll = false; //replace specified # of times

            // With no sixth argument, or with 0, matching uses the exact indexOf loop further
            // down. A value of 1 selects the lowercase comparison branch.
            boolean bCaseSensitive = false; //default

            if (arguments.length == 6)
            {
                NumberValue num = (NumberValue)arguments[5].getFormulaValue();
                bCaseSensitive = ((num.getInt() == 1) ? true : false );
            }

            // Text before the start position is dropped and never appended, so the result holds
            // only the text from the start position on.
            String shortText = StringUtil.mid(inText, startAtPos - 1); //truncate lower part of text
            StringBuilder retVal = new StringBuilder();
			
            int findLen = findText.length();

            // An empty find string skips both loops, and the cut text is returned as it is.
            if (findLen > 0)
            {
                //an empty search string has nothing to replace
                int offset = 0;
                // With a compare value of 1, each slice and the find text are compared after
                // lowercasing with the context locale. So a find string of "aBC" matches "Abc",
                // while text outside the matches keeps its own case.
                if (bCaseSensitive)
                {
                    Locale loc = context.getFormulaContext().getLocale();
                    String findTextLow = findText.toLowerCase(loc);

                    while (bFindAll || numberOfFinds > 0) //we have 3 ways to do this: 1. find all 2. find length() 3. find x of in
                    {
                        // Each span of the original is lowercased on its own, so a match position
                        // indexes the original and its casing survives outside the matches.
                        offset = indexOfIgnoreCase(shortText, findTextLow, findLen, loc);
                        if ( offset == -1 )
                        break;

                        // In replace-all mode the count keeps falling below -1. This does not
                        // matter, because bFindAll alone keeps the loop running.
                        numberOfFinds--;
                        retVal.append( StringUtil.left(shortText, offset ) );
                        retVal.append( replaceText );
                        // Searching resumes in the remaining input after the match, never inside
                        // the appended replacement. So a replacement that contains the find text
                        // cannot make the loop run without end.
                        offset += findLen; //next position to search from
                        shortText = StringUtil.mid(shortText, offset);
                    }
                    // Appends whatever follows the last replacement, or the rest of the text once
                    // the count ran out.
                    retVal.append(shortText);
                    return StringValue.fromString(retVal.toString());
                }

                //character comparison: case sensitive search
                while (bFindAll || numberOfFinds > 0) //we have 3 ways to do this: 1. find all 2. find length() 3. find x of in
                {
                    // Example: input "abcabc", find "bc", replace "X", replace all. A match at 1
                    // appends "a" and "X" and leaves "abc"; the next match appends "a" and "X" and
                    // leaves "", giving "aXaX". With a count of 1 the result is "aXabc".
                    offset = shortText.indexOf(findText);
				    	
                    if ( offset == -1 )
                        break;

                    numberOfFinds--;
                    retVal.append( StringUtil.left( shortText, offset) );
                    retVal.append( replaceText );
                    shortText = StringUtil.mid(shortText, offset + findLen); //next position to search from
                }
            }
            retVal.append(shortText);
            return StringValue.fromString(retVal.toString());
		}
   }
}
