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

///////////////////////////////////////////////////////////////
/**
 * Each implementation instance of the Mid() function may be obtained
 * from this class.  Each implementation takes different sets of arguments.
 */
class MidFunctions implements FormulaFunctionFactory
{
    /**
     * Constructor, private; no one else may instantiate this class.
     */
    private MidFunctions()
    {
    }


    /**
     * Public access to the singleton instance of this class.
     */
    public static MidFunctions getInstance()
    {
        // The same MidFunctions object is returned every time; it is created during class
        // initialization.
        return instance;
    }


    /**
     * Part of the implementation of FormulaFunctionFactory.
     * @return the Mid() function instance corresponding to index valueIndex.
     */
    public FormulaFunctionDefinition getFunctionInstance( final int valueIndex )
    {
        // Index 0 is Mid without a length and index 1 is Mid with a length. Any other index throws
        // ArrayIndexOutOfBoundsException.
        return functions[valueIndex];
    }


    /**
     * Part of the implementation of FormulaFunctionFactory.
     * @return the number of functions supported by this class, which
     * is always two.
     */
    public int getNFunctionInstances()
    {
        // This count follows the functions array, which currently holds two entries.
        return functions.length;
    }


    /**
     * The singleton instance of this class.
     */
    private static MidFunctions instance = new MidFunctions();


    /**
     * This data defines what arguments look like.
     */
    private static final FormulaFunctionArgumentDefinition argDefinitions[][] = {
        {   CommonArguments.string,
            CommonArguments.numberStart
        },
        {   CommonArguments.string,
            CommonArguments.numberStart,
            CommonArguments.length
        }
    };

    /**
     * The smarts of the Mid function.
     */
    private static MidFunction midWithoutLength = new MidFunction( argDefinitions[0] );
    /**
     * Both overloads share one class. Which one runs is decided by args.length in evaluate.
     */
    private static MidFunction midWithLength    = new MidFunction( argDefinitions[1] );


    /**
     * This data defines all of the functions we allow users to call.
     */
    private static FormulaFunctionDefinition functions[] = {
        midWithoutLength, midWithLength
    };


    /**
     * The smarts of the function.
     */
    private static class MidFunction extends FormulaFunctionBase
    {
        public MidFunction( final FormulaFunctionArgumentDefinition[] args )
        {
            // Both overloads register under the display name "Mid" and the lower-case name "mid".
            super( "Mid", "mid", args );
        }


        /**
         * Implementation of FormulaFunctionBase.validate().
         */
        public FormulaValueType validate( final FormulaValueReference[] args,
            final FormulaEnvironment fe )
        throws FormulaFunctionCallException
        {
            // The start position must be at least one.
            //

            if ( args[1].getFormulaValue() != null &&
                ((NumberValue) args[1].getFormulaValue()).getInt() < 1 )
            {
                // The trailing 1 is the zero-based position of the start argument.
                throw new FormulaFunctionArgumentException( "JRC00002479", "",
                    FormulaResources.getResources(), "InvalidStartPosition", 1 );
            }

            // If we have three arguments, we should test whether the value
            // for that third value is smaller than one.
            //
            if ( args.length == 3 && args[2].getFormulaValue() != null &&
                ((NumberValue) args[2].getFormulaValue()).getInt() < 1 )
            {
                // The length must be at least 1 when given, so a count of 0 cannot come from the
                // user.
                throw new FormulaFunctionArgumentException( "JRC00002480", "",
                    FormulaResources.getResources(), "InvalidStringLengthValue", 2 );
            }

            return FormulaValueType.string;
        }


        //
        // Implementation of FormulaFunctionBase.evaluate.
        //
        public FormulaValue evaluate( final FormulaValueReference[] args,
            final FormulaEnvironment fe )
        throws FormulaFunctionCallException
        {
            // Validation is repeated here so that values unknown when the formula was checked are
            // range-checked now.
            validate( args, fe );

            // Okay, let's retrieve our actual arguments.  We'll get the ones we always
            // need, and then test for the presence of any optional args.
            //

            final String str = ((StringValue) args[0].getFormulaValue()).getString();
            // Start positions are one-based: 1 becomes 0, which is always at least 0 after
            // validation.
            int startPos = ((NumberValue) args[1].getFormulaValue()).getInt() - 1; // one-to-zero based
            int length = str.length();

            // If start-position is beyond the end of this string, we can return the empty string.
            //
            if ( startPos >= length )
            {
                // For example, Mid("abc", 4) returns "" because startPos 3 is not less than length
                // 3.
                return StringValue.empty;
            }


            // Zero stands for "to the end of the string". That is safe only because validation
            // rejects a user-supplied 0.
            int count = 0; // the default for the case where the count arg. is not supplied.
            if ( args.length == 3 )
                count = ((NumberValue) args[2].getFormulaValue()).getInt();

            // If the number of characters they're asking for is too large, we'll just give them
            // everything to the end of the string.
            if ( startPos + count > length || count == 0 )
                count = length - startPos;

            // For example, Mid("hello", 2, 10) gives startPos 1 and a count clamped to 4,
            // returning "ello".
            return StringValue.fromString( StringUtil.mid( str, startPos, count ) );
        }
    }
}
