/*
 * Registers the Pmt formula function in three overloads, taking three, four or five arguments, and
 * computes the equal periodic payment that moves a present value to a target future value. The
 * factory singleton exposes the shared definitions by index. Evaluate first calls validate, then
 * reads the arguments and sets to zero those its overload lacks. It applies the annuity formula,
 * or its zero-rate form, and payments come out with the opposite sign to the present value.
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

class PmtFunctionFactory implements FormulaFunctionFactory
{

    //
    //
    //  PRIVATE FIELDS
    //
    //


    private static PmtFunctionFactory factoryInstance = new PmtFunctionFactory();


    //
    //
    //  PRIVATE CONSTRUCTOR
    //
    //


    private PmtFunctionFactory()
    {
    }


    //
    //
    //  PUBLIC STATIC METHODS
    //
    //


    public static PmtFunctionFactory getPmtFactory()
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

        // Pmt(     ddf       rate,
        //          number    nPeriods,
        //          dc        presentValue )

    new FormulaFunctionArgumentDefinition[] {    CommonArguments.rate,
                                                 CommonArguments.nPeriods,
                                                 CommonArguments.presentValue },
        // Pmt(     ddf       rate,
        //          number    nPeriods,
        //          dc        presentValue,
        //          dc        futureValue )

    new FormulaFunctionArgumentDefinition[] {    CommonArguments.rate,
                                                 CommonArguments.nPeriods,
                                                 CommonArguments.presentValue,
                                                 CommonArguments.futureValue },

        // Pmt(     ddf       rate,
        //          number    nPeriods,
        //          dc        presentValue,
        //          dc        futureValue,
        //          number    paymentType )

    new FormulaFunctionArgumentDefinition[] {    CommonArguments.rate,
                                                 CommonArguments.nPeriods,
                                                 CommonArguments.presentValue,
                                                 CommonArguments.futureValue,
                                                 CommonArguments.paymentType }
    }
    /**
     * The order here sets each overload's index. This field must precede functionDefinitions,
     * whose initializer reads it.
     */
    ;

    // the concrete instances of the functions Pmt

    private static FormulaFunctionDefinition[] functionDefinitions =
    {
    new PmtFunction ( argumentSets[ 0 ] ),
    new PmtFunction ( argumentSets[ 1 ] ),
    new PmtFunction ( argumentSets[ 2 ])
    };


    //
    //
    //  PRIVATE STATIC INNER CLASS - PmtFunction
    //
    //


    //
    // Calculates and returns the payment for a loan based on
    // constant payments and a constant interest rate, as a
    // NumberValue.
    //

    private static class PmtFunction extends FormulaFunctionBase
    {

        public PmtFunction( FormulaFunctionArgumentDefinition[] args )
        {
            super ( "Pmt", "pmt", args);
        }


        /**
         * Returns the number type, and a check runs only when its argument has a value. The period
         * count is converted with getInt before the test, and the payment type is checked only in
         * the five-argument form.
         */
        public FormulaValueType validate( FormulaValueReference[] argReferences,
                                          FormulaEnvironment environment )
            throws FormulaFunctionCallException
        {
            if(null != argReferences[1].getFormulaValue() &&
                    ( ( (NumberValue) argReferences[1].getFormulaValue() ).getInt() <= 0.0 ) )
            {
                // PRECONDITION: nPeriods must be positive
                throw new FormulaFunctionArgumentException( FormulaResources.getResourceManager(), "ArgumentOutOfRange", 1 );
            }
            if( argReferences.length == 5 && null != argReferences[4].getFormulaValue() )
            {
                int methodArg = ( (NumberValue) argReferences[4].getFormulaValue() ).getInt();

                // Check the validity of the (optional) method argument.

                if (methodArg != 0 && methodArg != 1 )
                {
                    throw new FormulaFunctionArgumentException( FormulaResources.getResourceManager(), "ArgumentOutOfRange", 4 );
                }
            }


            return FormulaValueType.number;
        }


        public FormulaValue evaluate( FormulaValueReference[] argReferences,
                                      FormulaEnvironment environment )
            throws FormulaFunctionCallException
        {

            // Range checks run before the casts below, which read each argument without a null
            // test.
            validate( argReferences, environment );

            double rate =
                ( (NumberValue) argReferences[0].getFormulaValue() ).getDouble();
            double nPeriods =
                ( (NumberValue) argReferences[1].getFormulaValue() ).getDouble();
            double presentValue =
                ( (NumericValue) argReferences[2].getFormulaValue() ).getScaledDouble();
            // The four- and five-argument forms supply a future value, and the five-argument form
            // also a payment type; otherwise both stay 0.
            double futureValue = 0.0;
            if (argReferences.length >= 4)
                futureValue =
                    ( (NumericValue) argReferences[3].getFormulaValue() ).getScaledDouble();
            int paymentType = 0;
            if (argReferences.length == 5)
                paymentType = ( (NumberValue) argReferences[4].getFormulaValue() ).getInt();

            double payment;

            // Dividing by rate is avoided when it is zero. For example, present value 1200, no
            // future value and 12 periods give (-1200 - 0) / 12 = -100.
            if( rate == 0.0 )
            {
                payment = ( - presentValue - futureValue ) / nPeriods;
            }
            else
            {
                //               - r * ( PV * (1+r)^nPeriods  +  futureValue  )
                //     payment = -------------------------------------------------------
                //                   ( 1 + ( paymentType * r ) ) * (  (1+rate)^nPeriods  -  1  )
                //
                double powerTerm = Math.pow( (1.0 + rate), nPeriods );

                // Division runs left to right. Example: rate 0.1, nPeriods 2, present value 1000,
                // future value 0 and payment type 0 give powerTerm 1.21 and numerator -1210 * 0.1
                // = -121, so the payment is -121 / 1 / 0.21 ≈ -576.19. Payment type 1 also divides
                // by 1.1, giving about -523.81.
                payment = ( - ( (presentValue * powerTerm) + futureValue ) * rate  ) /
                          ( 1.0 + ( paymentType * rate ) ) / ( powerTerm - 1.0 );
            }


            // The currency inputs were read scaled, so the number result is built from a scaled
            // double.
            return NumberValue.fromScaledDouble( payment );
        }

    }


}
