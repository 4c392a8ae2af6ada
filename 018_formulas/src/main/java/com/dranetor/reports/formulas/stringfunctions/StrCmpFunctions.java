/*
 * Provides the StrCmp formula function in two forms: two string arguments, or two strings plus a
 * numeric compare flag. The group is a singleton whose two definitions share one implementation
 * class and differ only in their argument lists, exposed by index through getFunction and
 * getFunctionCount. Validation records on the environment's formula info that the result depends
 * on string comparison, then rejects any compare flag other than 0 or 1. Evaluation repeats
 * validation, lowercases both strings when the flag is 1, and returns the number produced by a
 * null-aware comparison that uses the client's string comparison setting.
 */
package com.dranetor.reports.formulas.stringfunctions;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.FormulaValueUtil;
import com.dranetor.reports.formulas.functions.FunctionGroup;
import com.dranetor.reports.formulas.functions.StandardArguments;

class StrCmpFunctions implements FunctionGroup
{
    private static StrCmpFunctions     functions = new StrCmpFunctions();

    // -------------------------------------------------------------
    // arguments to the functions defined in this class
    // -------------------------------------------------------------

    private static final FormulaFunctionArgumentDefinition[][] fd        = {
            { StandardArguments.strCmpString1Argument, StandardArguments.strCmpString2Argument },
            { StandardArguments.strCmpString1Argument, StandardArguments.strCmpString2Argument,
                    StandardArguments.strCmpCompareArgument } };

    /**
     * Index 0 is the two-argument form and index 1 the form with the compare flag; getFunction and
     * getFunctionCount both read this array, so its order fixes the public indices.
     */
    private static final FormulaFunctionDefinition[]      functionDefs = {
            new StrCmpFunctions.StrCmpFunction( fd[ 0 ] ),
            new StrCmpFunctions.StrCmpFunction( fd[ 1 ] ) };

    /**
     * Private constructor used by the singleton 'getInstance' method.
     */
    private StrCmpFunctions()
    {
    }

    /**
     * Gets the instance of this group.
     * 
     * @return The function group.
     */
    public static StrCmpFunctions getInstance()
    {
        return functions;
    }

    /**
     * @param index The function definition index.
     * @return The function definition at the given index.
     */
    public FormulaFunctionDefinition getFunction( int index )
    {
        // Indices other than 0 and 1 fail with the array's own ArrayIndexOutOfBoundsException.
        return functionDefs[ index ];
    }

    /**
     * @return The number of function definitions in this group.
     */
    public int getFunctionCount()
    {
        return functionDefs.length;
    }

    static private class StrCmpFunction extends FormulaFunctionBase
    {
        public StrCmpFunction( FormulaFunctionArgumentDefinition[] argDefs )
        {
            super( "StrCmp", "strcmp", argDefs );
        }

        public FormulaValueType validate( FormulaValueReference[] crargs,
                FormulaEnvironment env ) throws FormulaFunctionCallException
        {
            // The dependency is recorded before the flag check, so it is set even when the call is
            // then rejected.
            env.getFormulaInfo().dependsOnStringComparison( true );

            // A third argument whose value is null passes validation without its range being
            // checked.
            if ( ( crargs.length == 3 ) && ( crargs[ 2 ].getFormulaValue() != null ) )
            {
                int argValue = ( ( NumberValue ) crargs[ 2 ].getFormulaValue() ).getInt();
                // For example, a flag of 2 or -1 raises BadCompareValue naming argument index 2.
                if ( ( argValue != 0 ) && ( argValue != 1 ) )
                {
                    throw new FormulaFunctionArgumentException( FormulaResources.getResources(),
                            "BadCompareValue", 2 );
                }
            }

            return FormulaValueType.number;
        }

        public FormulaValue evaluate( FormulaValueReference[] crargs,
                FormulaEnvironment env ) throws FormulaFunctionCallException
        {
            // Validation runs again here, so an evaluated call gets the same dependency flag and
            // the same flag check as a validated one.
            validate( crargs, env );

            StringValue str1 = ( StringValue ) crargs[ 0 ].getFormulaValue();
            StringValue str2 = ( StringValue ) crargs[ 1 ].getFormulaValue();
            boolean ignoreCase = false;
            if ( crargs.length == 3 )
            {
                // A flag of 1 means case-insensitive comparison; 0 keeps case.
                ignoreCase = ( ( NumberValue ) crargs[ 2 ].getFormulaValue() ).getInt() == 1;
            }

            if ( ignoreCase )
            {
                // Null strings stay null so the null-aware comparison below still sees them; only
                // present values are lowercased, e.g. "Abc" and "aBC" both become "abc".
                if ( str1 != null )
                    str1 = StringValue.fromString( str1.getString().toLowerCase() );
                if ( str2 != null )
                    str2 = StringValue.fromString( str2.getString().toLowerCase() );
            }

            // The comparison result is wrapped as a NumberValue, and its outcome also depends on
            // the client's string comparison setting passed in here.
            return NumberValue.fromLong( FormulaValueUtil.compareNullable(
                    str1,
                    str2,
                    env.getFormulaClient().getStringComparison() ) );
        }

    }
}
