/*
 * Registers the single two-argument FVSchedule formula function, which grows a starting value by
 * each rate in an array in turn. The factory singleton holds this one definition. Its validate
 * makes no checks and always reports a currency result, and evaluate compounds the value through
 * the rates from left to right.
 */
package com.jalrolor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.value.ArrayValue;
import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class FvScheduleFunctionFactory implements FormulaFunctionFactory
{

    //
    //
    //  PRIVATE FIELDS
    //
    //


    private static FvScheduleFunctionFactory factoryInstance = new FvScheduleFunctionFactory();


    //
    //
    //  PRIVATE CONSTRUCTOR
    //
    //


    private FvScheduleFunctionFactory()
    {
    }


    //
    //
    //  PUBLIC STATIC METHODS
    //
    //


    public static FvScheduleFunctionFactory getFvScheduleFactory()
    {
        // One shared instance is created at class load.
        return factoryInstance;
    }


    //
    //
    //  INTERFACE FormulaFunctionFactory
    //
    //


    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        // Only index 0 exists; any other index throws ArrayIndexOutOfBoundsException.
        return functionDefinitions[index];
    }


    public int getNFunctionInstances()
    {
        return functionDefinitions.length;
    }


    //
    //
    //  STATIC DATA
    //
    //

    // Define the different argument sets

    private static final FormulaFunctionArgumentDefinition[][] argumentSets =
    {

        //  FVSchedule(     dc  value,
        //                  array of number rates  )

    new FormulaFunctionArgumentDefinition[] {    CommonArguments.value,
                                                 CommonArguments.numberRatesArray }
    }
    /**
     * Must stay above functionDefinitions, whose initializer reads argumentSets[0].
     */
    ;

    // the concrete instances of the functions FVSchedule

    private static FormulaFunctionDefinition[] functionDefinitions =
    {
    new FvScheduleFunction ( argumentSets[ 0 ] )
    };


    //
    //
    //  PRIVATE STATIC INNER CLASS - FvScheduleFunction
    //
    //


    //
    // Calculates and returns the future value of an investment by
    // applying a series of rates which are implied chronologically
    // from left to right, as a
    // CurrencyValue.
    //

    private static class FvScheduleFunction extends FormulaFunctionBase
    {

        public FvScheduleFunction( FormulaFunctionArgumentDefinition[] args )
        {
            super ( "FVSchedule", "fvschedule", args);
        }


        /**
         * Performs no range checks, so evaluate receives the arguments as given; it only reports
         * the currency result type.
         */
        public FormulaValueType validate( FormulaValueReference[] argReferences,
                                          FormulaEnvironment environment )
            throws FormulaFunctionCallException
        {
                // no code here for validation

                return FormulaValueType.currency;
        }


        public FormulaValue evaluate( FormulaValueReference[] argReferences,
                                      FormulaEnvironment environment )
            throws FormulaFunctionCallException
        {

            validate( argReferences, environment );
            double value =
                ( (NumericValue) argReferences[0].getFormulaValue() ).getScaledDouble();

            // Each array element is cast to NumberValue inside the loop, so the array must hold
            // numbers.
            ArrayValue arrVal = (ArrayValue) argReferences[1].getFormulaValue();
            FormulaValue[] arr = arrVal.getArray();
            // An empty array leaves the value unchanged. Example: 1000 with rates {0.1, 0.05}
            // gives 1000 * 1.1 * 1.05 = 1155, and a rate of -1 anywhere makes the result 0.
            for( int i = 0; i < arr.length; i++)
            {
                value *= ( 1.0 + ( (NumberValue) arr[i] ).getDouble() );
            }

            // The starting value was read scaled, so the currency result is built from a scaled
            // double.
            return CurrencyValue.fromScaledDouble( value );
        }

    }


}
