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
import com.dranetor.reports.formulas.FormulaValueUtil;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

///////////////////////////////////////////////////////////////
/**
 * A repository of classes which represent different instances of
 * the same StrCmp function.
 */
class StrCmpFunctions implements FormulaFunctionFactory
{
    /**
     * Constructor.  Private; do not allow anyone else to instantiate
     * this class.
     */
    private StrCmpFunctions()
    {
    }

    /**
     * Public access to the only instance of this class.
     * @return the only instance of this class.
     */
    public static StrCmpFunctions getInstance()
    {
        // The instance is created during class initialization, so every caller gets the same
        // object and no locking is needed.
        return instance;
    }

    /**
     * Part of the implementation of the FormulaFunctionFactory
     * interface.  Return an instance of StrCmpFunction (the only
     * implementation of FormulaFunctionDefinition used by this class.)
     * Specifically, return the function for valueIndex.
     *
     * @param valueIndex the index of the function we should return.
     */
    public FormulaFunctionDefinition getFunctionInstance( int valueIndex )
    {
        // valueIndex must be 0 or 1; any other value throws ArrayIndexOutOfBoundsException. Index
        // 0 is the two-argument form and index 1 the form with a comparison flag.
        return functions[valueIndex];
    }

    /**
     * Part of the implementation of the FormulaFunctionFactory
     * interface.  Since this class overloads the number of arguments
     * (i.e. two arguments vs. three arguments,) the total number of
     * functions that exist here is the length of the argDefinitions
     * array.
     */
    public int getNFunctionInstances()
    {
        // Always two, one entry per row of argDefinitions.
        return functions.length;
    }

    /**
     * The singleton for the StrCmp factory.
     */
    private static StrCmpFunctions instance = new StrCmpFunctions();


    /**
     * Part of the implementation of the FormulaFunctionFactory
     * interface.  This class represents the different types
     * of StrCmp functions used by formulas.  The only difference
     * from one instance of this class to another should be the
     * number and types of arguments which each accepts.
     *
     * This data defines what arguments look like.
     */
    private static final FormulaFunctionArgumentDefinition argDefinitions[][] = {
        {   CommonArguments.str1,
            CommonArguments.str2
        },
        {   CommonArguments.str1,
            CommonArguments.str2,
            CommonArguments.numberCompare
        }
    };

    /**
     * Part of the implementation of the FormulaFunctionFactory
     * interface.  The only difference which is allowed between different
     * functions implemented by this class is the number and types of
     * arguments which it supports.
     */
    private static final FormulaFunctionDefinition functions[] = {
        new StrCmpFunction( argDefinitions[0] ),
        new StrCmpFunction( argDefinitions[1] )
    };

    /**
     * What we really do when we're asked to do our actual work...
     */
    private static class StrCmpFunction extends FormulaFunctionBase
    {
        public StrCmpFunction( final FormulaFunctionArgumentDefinition[] args )
        {
            // Both overloads share the display name "StrCmp" and the lower-case name "strcmp";
            // only their argument lists differ.
            super( "StrCmp", "strcmp", args );
        }


        /**
         * Implementation of FormulaFunctionBase.validate().
         */
        public FormulaValueType validate( final FormulaValueReference[] args,
            final FormulaEnvironment fe )
        throws FormulaFunctionCallException
        {
            // This is recorded even for the two-argument form, because every call compares
            // strings.
            fe.getFormulaInfo().dependsOnStringComparison( true );

            // The optional comparison argument may only be 0 or 1.
            if ( args.length == 3 && null != args[2].getFormulaValue() )
            {
                // This check runs only when the flag is a known value; a flag that is still unset
                // passes validation here.
                final int cmp = ((NumberValue) args[2].getFormulaValue()).getInt();
                if ( cmp != 0
                    && cmp != 1 )
                {
                    // The trailing 2 is the zero-based position of the offending argument.
                    throw new FormulaFunctionArgumentException( "JRC00002488", "",
                        FormulaResources.getResources(), "BadCompareValue", 2 );
                }
            }

            return FormulaValueType.number;
        }


        /**
         * Implementation of FormulaFunctionBase.evaluate().
         */
        public FormulaValue evaluate( final FormulaValueReference[] args,
            final FormulaEnvironment fe )
        throws FormulaFunctionCallException
        {
            // This repeats validation at evaluation time, so a flag that was unknown when the
            // formula was checked is still limited to 0 or 1.
            validate( args, fe );

            final StringValue a = (StringValue) args[0].getFormulaValue();
            final StringValue b = (StringValue) args[1].getFormulaValue();

            // Without a flag, the comparison ignores case. A flag of 0 also ignores case, and only
            // 1 makes it case-sensitive.
            boolean ignoreCase = true;
            if ( args.length == 3 )
            {
                ignoreCase =  ((NumberValue)
                    args[2].getFormulaValue()).getInt() != 1;
            }

            // The comparator comes from the formula info, so how strings are compared depends on
            // that environment. The signed result is wrapped as a number.
            return NumberValue.fromLong( FormulaValueUtil.compareNullable( a, b,
                fe.getFormulaInfo().getStringComparator( ignoreCase ) ) );
        }
    }
}
