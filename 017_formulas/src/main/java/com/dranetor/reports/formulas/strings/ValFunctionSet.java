package com.dranetor.reports.formulas.strings;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.BaseFormulaFunction;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.builtins.FormulaFunctionArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;

/**
 * Group of Val functions.
 */
class ValFunctionSet implements FormulaFunctionProvider
{
    //Class exists only as a singleton
    private ValFunctionSet() {}

    private static ValFunctionSet instance = new ValFunctionSet();

    /**
     * Gets instance of this singleton.
     * @return Our singleton.
     */
    public static ValFunctionSet getInstance()
    {
        return instance;
    }

    //The single function that this provider serves
    private static ValFunction function = new ValFunction();

    /**
     * Returns a function from this provider at specified index.
     * @param index Index of function within this set.
     * @throws IndexOutOfBoundsException Only index 0 is available.
     * @return The function from this set at specified index.
     */
    public FormulaFunctionDefinition getFunction(int index)
    {
        if (index != 0)
        {
            throw new IndexOutOfBoundsException();
        }

        return function;
    }

    /**
     * Returns function count in this set.
     * @return Total number of functions in this set.
     */
    public int getFunctionCount()
    {
        return 1;
    }

    /**
     * The Val() function.
     */
    private static class ValFunction extends BaseFormulaFunction
    {
        private static FormulaFunctionArgumentDefinition [] arguments =
        {
            FormulaFunctionArguments.stringArgument
        };

        public ValFunction() { super("Val", "val", arguments); }

        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment parseEnvironment)
        throws FormulaFunctionCallException
        {
            return FormulaValueType.number;
        }

        public FormulaValue evaluate
        (
            FormulaValueReference [] argValues, FormulaEnvironment environment
        )
        throws FormulaFunctionCallException
        {

            //Get string value
            String str = ((StringValue)argValues[0].getFormulaValue()).getString();
            //Need to trim
            str = str.trim();
            
            StringBuffer buf = new StringBuffer();
            int pos = 0;
            char ch;
            boolean negative = false;
            boolean dotFound = false;
            int len = str.length();

			//loop while not at the end
            while( pos < len )
            {
                // Scans the trimmed text, keeping digits and the first dot. A minus anywhere sets
                // the sign, and embedded spaces are skipped. The scan stops at any other
                // character, including a second dot or a second minus. For example, "-12.5abc"
                // gives -12.5, "1 2" gives 12, and "12-3" gives -123.
                ch = str.charAt(pos);

			    if( Character.isDigit(ch) )
				    buf.append(ch);
				    
			    else if( ch == '.' && !dotFound ) 
				{
				    //only the first decimal separator is taken
				    buf.append('.');
				    dotFound = true;
				}

			    else if( ch == '-' && !negative )
				    negative = true;
			    else if (ch != ' ') //spaces are skipped
			        break;
			    pos++;
            }
            double d = 0.0;
            
            // Text with no digits or dot at all, such as "" or "abc", yields 0.
            if( buf.length() == 0 )
                d = 0.0;
            else
            {
                //make sure I get the right decimal seperator.
                d = com.dranetor.reports.common.StringUtil.strToScaledDouble(buf.toString(), '.');
                // The sign is applied after parsing because only digits and the dot were collected
                // into buf.
                if( negative )
                    d = -d;
            }

            return NumberValue.fromScaledDouble(d);
        }
    }

}
