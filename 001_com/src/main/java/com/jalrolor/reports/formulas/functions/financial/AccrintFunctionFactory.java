/*
 * Registers the ACCRINT formula function in a six-argument and a seven-argument form, and computes
 * the interest a bond has accrued between its issue and settlement dates. The static factory
 * instance hands out shared function definitions by index. Each definition runs validate to
 * range-check its arguments, then evaluate works out how many coupon periods of interest have
 * built up, using BondDateHelper and DayCountBasis. Evaluate always calls validate first, so
 * arguments rejected there never reach the arithmetic. The result is par value times rate per
 * period times the accrued period fraction, returned as a currency value.
 */
package com.jalrolor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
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

class AccrintFunctionFactory implements FormulaFunctionFactory
{

    //
    //
    //  PRIVATE FIELDS
    //
    //


    private static AccrintFunctionFactory factoryInstance = new AccrintFunctionFactory();


    //
    //
    //  PRIVATE CONSTRUCTOR
    //
    //


    private AccrintFunctionFactory()
    {
    }


    //
    //
    //  PUBLIC STATIC METHODS
    //
    //


    public static AccrintFunctionFactory getAccrintFactory()
    {
        // The single instance is created when the class is loaded, and every caller shares it
        // together with the definitions it holds.
        return factoryInstance;
    }


    //
    //
    //  INTERFACE FormulaFunctionFactory
    //
    //


    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        // Index 0 is the six-argument form and 1 the seven-argument form; any other index throws
        // ArrayIndexOutOfBoundsException.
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

        // ACCRINT(  date    issueDate,
        //           date    firstInterestDate,
        //           date    settlementDate,
        //           ddf     rate,
        //           dc      parValue,
        //           number  frequency)

    new FormulaFunctionArgumentDefinition[] {    CommonArguments.issueDate,
                                                 CommonArguments.firstInterestDate,
                                                 CommonArguments.settlementDate,
                                                 CommonArguments.rate,
                                                 CommonArguments.parValue,
                                                 CommonArguments.frequency },
        // ACCRINT(  date    issueDate,
        //           date    firstInterestDate,
        //           date    settlementDate,
        //           ddf     rate,
        //           dc      parValue,
        //           number  frequency,
        //           number  dayCountBasis)

    new FormulaFunctionArgumentDefinition[] {    CommonArguments.issueDate,
                                                 CommonArguments.firstInterestDate,
                                                 CommonArguments.settlementDate,
                                                 CommonArguments.rate,
                                                 CommonArguments.parValue,
                                                 CommonArguments.frequency,
                                                 CommonArguments.basis }
    }
    /**
     * Each inner array is one overload, and its position fixes the index used by
     * getFunctionInstance. This field must stay above functionDefinitions, because that
     * initializer reads it during class initialization.
     */
    ;

    // the concrete instances of the functions ACCRINT

    private static FormulaFunctionDefinition[] functionDefinitions =
    {
    new AccrintFunction ( argumentSets[ 0 ] ),
    new AccrintFunction ( argumentSets[ 1 ] )
    };


    //
    //
    //  PRIVATE STATIC INNER CLASS - AccrintFunction
    //
    //


    //
    // Calculates and returns the accrued interest of bonds that pay
    // periodic interest, as a
    // CurrencyValue.
    //

    private static class AccrintFunction extends FormulaFunctionBase
    {

        /**
         * Both overloads pass the same names to the base class and differ only in the argument
         * array; later code tells them apart by argReferences.length.
         */
        public AccrintFunction( FormulaFunctionArgumentDefinition[] args )
        {
            super ( "ACCRINT", "accrint", args);
        }


        /**
         * Returns the currency result type, or throws FormulaFunctionArgumentException on the
         * first bad argument. Each check runs only when its argument has a value, so arguments
         * without a value pass unchecked.
         */
        public FormulaValueType validate( FormulaValueReference[] argReferences,
                                          FormulaEnvironment environment )
            throws FormulaFunctionCallException
        {
            if(null != argReferences[0].getFormulaValue() && null != argReferences[2].getFormulaValue())
            {
                DateValue minDate = ( (DateTimeValue) argReferences[0].getFormulaValue() ).getDateValue();
                // PRECONDITION: settlementDate must be greater than issueDate
                DateValue maxDate = ( (DateTimeValue) argReferences[2].getFormulaValue() ).getDateValue();
                // The test is >=, so equal dates also fail: settlement must be strictly later than
                // issue.
                if( minDate.getCRDate() >= maxDate.getCRDate() )
                {
                    String[] sValues = {"issueDate", "interestDate" };
                    throw new FormulaFunctionArgumentException( FormulaResources.getResourceManager(), "BadOrder", sValues, 0 );
                }
            }
            if(null != argReferences[3].getFormulaValue() &&
                    ( ( (NumberValue) argReferences[3].getFormulaValue() ).getDouble() <= 0.0 ) )
            {
                // PRECONDITION: rate must be positive
                throw new FormulaFunctionArgumentException( FormulaResources.getResourceManager(), "ArgumentOutOfRange", 3 );
            }
            if(null != argReferences[4].getFormulaValue() &&
                    ( ( (NumberValue) argReferences[4].getFormulaValue() ).getDouble() <= 0.0 ) )
            {
                // PRECONDITION: parValue must be positive
                throw new FormulaFunctionArgumentException( FormulaResources.getResourceManager(), "ArgumentOutOfRange", 4 );
            }
            if(null != argReferences[5].getFormulaValue())
            {
                int nPerYear = ( (NumberValue) argReferences[5].getFormulaValue() ).getInt();
                if(nPerYear != 1 && nPerYear !=2 && nPerYear != 4 )
                {
                    // PRECONDITION: frequency must be 1, 2, or 4
                    throw new FormulaFunctionArgumentException( FormulaResources.getResourceManager(), "ArgumentOutOfRange", 5 );
                }
            }

            // Check the validity of the (optional) basis argument.
            if( argReferences.length == 7 && null != argReferences[6].getFormulaValue())
            {
                // Only the second overload has a seventh argument, hence the length test. Codes 0
                // to 4 pass, and evaluate maps them with DayCountBasis.fromValue.
                int basisCode = ( (NumberValue) argReferences[6].getFormulaValue() ).getInt();
                if (basisCode < 0 || basisCode > 4)
                {
                    throw new FormulaFunctionArgumentException( FormulaResources.getResourceManager(), "ArgumentOutOfRange", 6 );
                }
            }

            return FormulaValueType.currency;
        }


        /**
         * Returns parValue * rate / nPerYear * dip, where dip is the number of coupon periods
         * accrued between issue and settlement.
         */
        public FormulaValue evaluate( FormulaValueReference[] argReferences, FormulaEnvironment environment )
            throws FormulaFunctionCallException
        {

            // Runs the same checks first; after this, the casts below read every argument without
            // null tests.
            validate( argReferences, environment );

            DateValue issueDate =
                ( (DateTimeValue) argReferences[0].getFormulaValue() ).getDateValue();
            DateValue interestDate =
                ( (DateTimeValue) argReferences[1].getFormulaValue() ).getDateValue();
            DateValue settlementDate =
                ( (DateTimeValue) argReferences[2].getFormulaValue() ).getDateValue();
            double    rate =
                ( (NumberValue) argReferences[3].getFormulaValue() ).getDouble();
            // Par value is read scaled, matching the scaled currency value built on return.
            double    parValue =
                ( (NumberValue) argReferences[4].getFormulaValue() ).getScaledDouble();
            int       nPerYear =
                ( (NumberValue) argReferences[5].getFormulaValue() ).getInt();
            // With six arguments the basis stays US_30_360; the seven-argument form replaces it
            // with the code that validate accepted.
            DayCountBasis basis = DayCountBasis.US_30_360;
            if( argReferences.length == 7 )
                basis = DayCountBasis.fromValue(( (NumberValue) argReferences[6].getFormulaValue() ).getInt());

            double dip;

            // calculate the differential period since issueDate

            boolean end = true;
            // The two getCouponInfo calls share the first-interest date, frequency and basis. One
            // starts from the issue date with the flag true, the other from the settlement date
            // with the flag false. The first element is used as a fractional period and the second
            // is truncated to an int count.
            double[] counts = BondDateHelper.getCouponInfo( issueDate, interestDate, nPerYear, basis, end );
            double dip_b =                                     counts[ 0 ];
            int    nIPcoupons_b =                         (int) counts[ 1 ];
            // calculate the differential period since settlementDate

            end = false;
            counts = BondDateHelper.getCouponInfo( settlementDate, interestDate, nPerYear, basis, end );
            double dip_s =                                      counts[ 0 ];
            int    nIPcoupons_s =                          (int) counts[ 1 ];

            // PRECONDITION - interestDate has to be in the future
            // from either the issueDate or the settlementDate.
            CrystalAssert.assertTrue ( nIPcoupons_b >= nIPcoupons_s );

            // When both coupon counts match and the basis is not actual/actual, the fraction comes
            // from a plain day count. Actual/actual always takes the coupon-based branch below.
            if( nIPcoupons_b == nIPcoupons_s && basis != DayCountBasis.ACTUAL_ACTUAL )
            {
                // calculate dip based on simple year fraction.
                counts = BondDateHelper.daysAndBasis( issueDate, settlementDate, basis );

                // The day count is truncated to an int before being divided by the basis length,
                // then multiplied by the frequency. For example, 90 days on a 360-day basis with
                // nPerYear 2 gives 90 / 360 * 2 = 0.5 periods.
                dip = ( (double) (int)counts[ 0 ] / counts[ 1 ] ) * (double)nPerYear;
            }
            else
            {
                // Adds both partial periods and the whole coupons between them, less one. With
                // dip_b 0.5, dip_s 0.25 and counts 3 and 1, dip = 0.5 + 0.25 + 3 - 1 - 1 = 1.75.
                dip = dip_b + dip_s + ( (double)nIPcoupons_b ) - ( (double)nIPcoupons_s ) - 1.0;
            }

            // Example: par 1000, rate 0.08, nPerYear 2 and dip 0.5 give 1000 * 0.08 / 2 * 0.5 =
            // 20. nPerYear cannot be zero here, because validate allows only 1, 2 or 4.
            return CurrencyValue.fromScaledDouble( parValue * rate / (double) nPerYear * dip );
        }


    }


}
