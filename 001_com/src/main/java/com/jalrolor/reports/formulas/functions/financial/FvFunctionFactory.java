/*
 * Registers the FV formula function in three overloads, taking three, four or five arguments, and
 * computes the future value of a series of equal payments plus an optional present value. The
 * factory singleton exposes the shared definitions by index. Each definition's evaluate calls
 * validate first, reads the arguments and fills defaults for those its overload lacks. It then
 * applies the compound-growth formula, or its zero-rate form, and returns a number value.
 */
package com.jalrolor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;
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

class FvFunctionFactory implements FormulaFunctionFactory
{

    //
    //
    //  PRIVATE FIELDS
    //
    //


    private static FvFunctionFactory factoryInstance = new FvFunctionFactory();


    //
    //
    //  PRIVATE CONSTRUCTOR
    //
    //


    private FvFunctionFactory()
    {
    }


    //
    //
    //  PUBLIC STATIC METHODS
    //
    //


    public static FvFunctionFactory getFvFactory()
    {
        // One instance, created at class load, is shared by every caller.
        return factoryInstance;
    }


    //
    //
    //  INTERFACE FormulaFunctionFactory
    //
    //


    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        // Indexes 0, 1 and 2 give the three-, four- and five-argument forms; any other index
        // throws ArrayIndexOutOfBoundsException.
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

        // FV(       ddf       rate,
        //           number    nPeriods,
        //           dc        payment  )

    new FormulaFunctionArgumentDefinition[] {    CommonArguments.rate,
                                                 CommonArguments.nPeriods,
                                                 CommonArguments.payment },
        // FV(       ddf       rate,
        //           number    nPeriods,
        //           dc        payment,
        //           dc        presentValue )

    new FormulaFunctionArgumentDefinition[] {    CommonArguments.rate,
                                                 CommonArguments.nPeriods,
                                                 CommonArguments.payment,
                                                 CommonArguments.presentValue},

        // FV(       ddf       rate,
        //           number    nPeriods,
        //           dc        payment,
        //           dc        presentValue,
        //           number    paymentType )

    new FormulaFunctionArgumentDefinition[] {    CommonArguments.rate,
                                                 CommonArguments.nPeriods,
                                                 CommonArguments.payment,
                                                 CommonArguments.presentValue,
                                                 CommonArguments.paymentType }
    }
    /**
     * The array order sets each overload's index. This field must be declared before
     * functionDefinitions, whose initializer reads it.
     */
    ;

    // the concrete instances of the functions FV

    private static FormulaFunctionDefinition[] functionDefinitions =
    {
    new FvFunction ( argumentSets[ 0 ] ),
    new FvFunction ( argumentSets[ 1 ] ),
    new FvFunction ( argumentSets[ 2 ])
    };


    //
    //
    //  PRIVATE STATIC INNER CLASS - FvFunction
    //
    //


    //
    // Calculates and returns the future value of an investment based
    // on periodic, fixed payments and a fixed interest rate, as a
    // NumberValue.
    //

    private static class FvFunction extends FormulaFunctionBase
    {

        public FvFunction( FormulaFunctionArgumentDefinition[] args )
        {
            super ( "FV", "fv", args);
        }


        /**
         * Returns the number type. A check is skipped when its argument has no value, and the
         * payment-type check applies only to the five-argument form.
         */
        public FormulaValueType validate( FormulaValueReference[] argReferences,
                                          FormulaEnvironment environment )
            throws FormulaFunctionCallException
        {
        // The count is tested as a double, as evaluate reads nPeriods with getDouble.
        if(null != argReferences[1].getFormulaValue() &&
                ( ( (NumberValue) argReferences[1].getFormulaValue() ).getDouble() <= 0 ) )
            {
                // PRECONDITION: nPeriods must be positive
                throw new FormulaFunctionArgumentException(FormulaResources.getResourceManager(),  "ArgumentOutOfRange", 1 );
            }
            // In evaluate, paymentType 1 multiplies the payment term by (1 + rate) and 0 leaves it
            // unchanged, so only these two codes pass.
            if( argReferences.length == 5 && null != argReferences[4].getFormulaValue() )
            {
                int methodArg = ( (NumberValue) argReferences[4].getFormulaValue() ).getInt();

                // Check the validity of the (optional) method argument.

                if (methodArg != 0 && methodArg != 1 )
                {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResourceManager(),  "ArgumentOutOfRange", 4 );
                }
            }


            return FormulaValueType.number;
        }


        public FormulaValue evaluate( FormulaValueReference[] argReferences,
                                      FormulaEnvironment environment )
            throws FormulaFunctionCallException
        {

            // Bad arguments are rejected here, before any cast below reads a value.
            validate( argReferences, environment );

            double rate =
                ( (NumberValue) argReferences[0].getFormulaValue() ).getDouble();
            double nPeriods =
                ( (NumberValue) argReferences[1].getFormulaValue() ).getDouble();
            double payment =
                ( (NumericValue) argReferences[2].getFormulaValue() ).getScaledDouble();
            // Arguments the chosen overload does not carry default to a present value of 0 and a
            // payment type of 0.
            double presentValue = 0.0;
            if (argReferences.length >= 4)
                presentValue =
                    ( (NumericValue) argReferences[3].getFormulaValue() ).getScaledDouble();
            int paymentType = 0;
            if (argReferences.length == 5)
                paymentType = ( (NumberValue) argReferences[4].getFormulaValue() ).getInt();

            double future;

            // The zero-rate branch avoids dividing by rate. For example, a payment of -100 over 12
            // periods with no present value gives 1200.
            if( rate == 0.0 )
            {
                future = ( -payment * nPeriods ) - presentValue;
            }
            else
            {
                //         future = -presentValue * (1+rate)^nPeriods -
                //                      payment * (1+(paymentType * rate)) / rate * ((1+rate)^nPeriods - 1)
                //
                double powerTerm = Math.pow( (1.0 + rate), nPeriods );

                // Example: rate 0.1, nPeriods 2, payment -100 and presentValue 0 give powerTerm
                // 1.21 and future = -(-100 * 1 / 0.1 * 0.21) = 210. With paymentType 1 the factor
                // 1.1 makes it 231, so outflows passed as negatives come back as a positive value.
                future = -(presentValue * powerTerm) -
                         ( payment * (1.0 + (paymentType * rate)) / rate * (powerTerm - 1.0) );
            }


            // The currency inputs were read scaled, and the number result is built from a scaled
            // double to match.
            return NumberValue.fromScaledDouble( future );
        }

    }


}
