/*
 * Registers the Price formula function in a six-argument and a seven-argument form, and computes a
 * bond price scaled to 100 from settlement and maturity dates, coupon rate, yield and redemption
 * value. The factory singleton exposes the shared definitions by index. Evaluate calls validate,
 * reads the arguments and asks BondDateHelper for the fractional period and the count of coupons
 * up to maturity. It then applies a closed formula when one coupon remains, or otherwise hands the
 * work to BondPriceCalculator, and returns a currency value.
 */
package com.jalrolor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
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

class PriceFunctionFactory implements FormulaFunctionFactory
{

    //
    //
    //  PRIVATE FIELDS
    //
    //


    private static PriceFunctionFactory factoryInstance = new PriceFunctionFactory();


    //
    //
    //  PRIVATE CONSTRUCTOR
    //
    //


    private PriceFunctionFactory()
    {
    }


    //
    //
    //  PUBLIC STATIC METHODS
    //
    //


    public static PriceFunctionFactory getPriceFactory()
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

        // Price(     date      settlementDate,
        //            date      maturityDate,
        //            cff       couponRate,
        //            ddf       yield,
        //            dc        redemptionValue,
        //            number    frequency )

    new FormulaFunctionArgumentDefinition[] {    CommonArguments.settlementDate,
                                                 CommonArguments.maturityDate,
                                                 CommonArguments.couponRate,
                                                 CommonArguments.yield,
                                                 CommonArguments.redemptionValue,
                                                 CommonArguments.frequency },
        // Price(     date      settlementDate,
        //            date      maturityDate,
        //            cff       couponRate,
        //            ddf       yield,
        //            dc        redemptionValue,
        //            number    frequency,
        //            number    dayCountBasis )

    new FormulaFunctionArgumentDefinition[] {    CommonArguments.settlementDate,
                                                 CommonArguments.maturityDate,
                                                 CommonArguments.couponRate,
                                                 CommonArguments.yield,
                                                 CommonArguments.redemptionValue,
                                                 CommonArguments.frequency,
                                                 CommonArguments.basis }
    }
    /**
     * The order sets each overload's index. This field must stay above functionDefinitions, whose
     * initializer reads it.
     */
    ;

    // the concrete instances of the functions Price

    private static FormulaFunctionDefinition[] functionDefinitions =
    {
    new PriceFunction ( argumentSets[ 0 ] ),
    new PriceFunction ( argumentSets[ 1 ] )
    };


    //
    //
    //  PRIVATE STATIC INNER CLASS - PriceFunction
    //
    //


    //
    // Calculates and returns the price per $100 face value of a
    // security that pays periodic interest, as a
    // CurrencyValue.
    //

    private static class PriceFunction extends FormulaFunctionBase
    {

        public PriceFunction( FormulaFunctionArgumentDefinition[] args )
        {
            // Both overloads share these names; evaluate detects the seventh argument by array
            // length.
            super ( "Price", "price", args);
        }


        /**
         * Returns the currency type, or throws FormulaFunctionArgumentException on the first
         * argument out of range. Each check is skipped when its argument has no value.
         */
        public FormulaValueType validate( FormulaValueReference[] argReferences,
                                          FormulaEnvironment environment )
            throws FormulaFunctionCallException
        {
            if(null != argReferences[0].getFormulaValue() && null != argReferences[1].getFormulaValue())
            {
                DateValue minDate = ( (DateTimeValue) argReferences[0].getFormulaValue() ).getDateValue();
                // PRECONDITION: maturityDate must be greater than settlementDate
                DateValue maxDate = ( (DateTimeValue) argReferences[1].getFormulaValue() ).getDateValue();
                // Equal dates fail too, so maturity must be strictly later than settlement.
                if( maxDate.getCRDate() <= minDate.getCRDate() )
                {
                    String[] sValues = {"settlementDate", "maturityDate" };
                    throw new FormulaFunctionArgumentException(FormulaResources.getResourceManager(),  "BadOrder", sValues, 0 );
               }
            }
            if(null != argReferences[2].getFormulaValue() &&
                    ( ( (NumberValue) argReferences[2].getFormulaValue() ).getDouble() < 0.0 ) )
            {
                // PRECONDITION: couponRate must be positive OR 0.0
                throw new FormulaFunctionArgumentException(FormulaResources.getResourceManager(),  "ArgumentOutOfRange", 2 );
            }
            if(null != argReferences[3].getFormulaValue() &&
                    ( ( (NumberValue) argReferences[3].getFormulaValue() ).getDouble() < 0.0 ) )
            {
                // PRECONDITION: yield must be positive OR 0.0
                throw new FormulaFunctionArgumentException(FormulaResources.getResourceManager(),  "ArgumentOutOfRange", 3 );
            }
            if(null != argReferences[4].getFormulaValue() &&
                    ( ( (NumericValue) argReferences[4].getFormulaValue() ).getDouble() <= 0.0 ) )
            {
                // PRECONDITION: redemptionValue must be positive
                throw new FormulaFunctionArgumentException(FormulaResources.getResourceManager(),  "ArgumentOutOfRange", 4 );
            }
            if(null != argReferences[5].getFormulaValue())
            {
                // Restricting the frequency to 1, 2 or 4 also keeps the divisions by nPerYear in
                // evaluate away from zero.
                int nPerYear = ( (NumberValue) argReferences[5].getFormulaValue() ).getInt();
                if(nPerYear != 1 && nPerYear !=2 && nPerYear != 4 )
                {
                    // PRECONDITION: frequency must be 1, 2, or 4
                    throw new FormulaFunctionArgumentException(FormulaResources.getResourceManager(),  "ArgumentOutOfRange", 5 );
                }
            }

            // Check the validity of the (optional) basis argument.
            if( argReferences.length == 7 && null != argReferences[6].getFormulaValue())
            {
                // Codes 0 to 4 pass, and evaluate hands the same value to DayCountBasis.fromValue;
                // the six-argument form has no basis and skips this check.
                int basisCode = ( (NumberValue) argReferences[6].getFormulaValue() ).getInt();
                if (basisCode < 0 || basisCode > 4 )
                {
                    throw new FormulaFunctionArgumentException(FormulaResources.getResourceManager(),  "ArgumentOutOfRange", 6 );
                }
            }

            return FormulaValueType.currency;
        }


        public FormulaValue evaluate( FormulaValueReference[] argReferences,
                                      FormulaEnvironment environment )
            throws FormulaFunctionCallException
        {

            // The checks run first, and the casts below then read every argument without a null
            // test.
            validate( argReferences, environment );

            DateValue settlementDate =
                ( (DateTimeValue) argReferences[0].getFormulaValue() ).getDateValue();
            // PRECONDITION: maturityDate must be greater than settlementDate
            DateValue maturityDate =
                ( (DateTimeValue) argReferences[1].getFormulaValue() ).getDateValue();
            double    couponRate =
                ( (NumberValue) argReferences[2].getFormulaValue() ).getDouble();
            double    yield =
                ( (NumberValue) argReferences[3].getFormulaValue() ).getDouble();
            // The redemption value is read unscaled with getDouble, like the other inputs here.
            double    redemptionValue =
                ( (NumericValue) argReferences[4].getFormulaValue() ).getDouble();
            int       nPerYear =
                ( (NumberValue) argReferences[5].getFormulaValue() ).getInt();
            // Six arguments leave the basis at US_30_360.
            DayCountBasis basis = DayCountBasis.US_30_360;
            if( argReferences.length == 7 )
                basis = DayCountBasis.fromValue(( (NumberValue) argReferences[6].getFormulaValue() ).getInt());

            double price;
            // Yield per coupon period; with yield 0.06 and nPerYear 2 it is 0.03.
            double yts = yield / nPerYear;

            // calculate the time period differentials

            boolean ignored = false;
            // The flag is passed as false. The first element is taken as the fractional period dsr
            // and the second is truncated to the number of coupons left.
            double[] counts = BondDateHelper.getCouponInfo( settlementDate, maturityDate, nPerYear, basis, ignored );
            double dsr =            counts[ 0 ];
            // When exactly one coupon remains, the closed formula below is used. Example:
            // redemption 100, coupon rate 0.08, nPerYear 2, yield 0.06 and dsr 0.5 give 100 * ((1
            // + 0.04) / (1 + 0.5 * 0.03) - 0.5 * 0.08 / 2) ≈ 100 * (1.02463 - 0.02) ≈ 100.46. A
            // zero yield makes that denominator 1 + (1 - dsr) * 0, exactly 1.
            int    nScoupons = (int) counts[ 1 ];

            // calculate price

            if( nScoupons == 1 )
            {
                // shortcut for last maturity period
                //
                //                 (redemptionValue / 100.0 + couponRate / nPerYear)
                // price = 100 * ( ------------------------------------------------- - couponRate * dsr / nPerYear )
                //                          ( 1 + ( 1 - dsr ) * yts)
                //
                price = (
                            ( (
                                   ( (double) redemptionValue / 100.0 ) +
                                   ( (double) couponRate / (double) nPerYear )
                               )
                               /
                               (
                                   1.0 +
                                   ( ( 1.0 - dsr ) * yts )
                               )
                            )
                            -
                            ( ( dsr * couponRate ) / (double) nPerYear )
                        ) *
                        100.0;
            }
            else
            {
                // Any coupon count other than one takes this path. The calculator receives the
                // fractional period, redemption value, coupon rate, frequency and coupon count at
                // construction.
                BondPriceCalculator p = new BondPriceCalculator (
                        dsr,
                        redemptionValue,
                        couponRate,
                        nPerYear,
                        nScoupons );

                // Passes the annual yield, not the per-period yts computed above.
                price = p.price ( yield );
            }

            // The unscaled price goes through fromDouble, matching the unscaled reads above.
            return CurrencyValue.fromDouble( price );
        }

    }


}
