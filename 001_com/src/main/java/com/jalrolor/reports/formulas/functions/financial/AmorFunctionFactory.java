/*
 * Provides the AmorDEGRC and AmorLINC amortization functions as four shared definitions. Each name
 * is registered twice, once with six arguments and once with a trailing basis argument. Callers
 * get the singleton from getInstance, then read definitions by index through getNFunctionInstances
 * and getFunctionInstance. In each AmorFunction, validate range-checks whichever argument values
 * are present and reports a currency result. evaluate reruns validate, turns the two dates into a
 * prorating fraction through BondDateHelper, and then branches on the identifier to the linear or
 * the declining-balance formula.
 */
package com.jalrolor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.DateTimeUtil;
import com.jalrolor.reports.common.NumberUtil;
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

/**
 * This class is used to create Amortization functions AmorDEGRC,AmorLINC.
 */
class AmorFunctionFactory implements FormulaFunctionFactory
{
    /**
     * Created when the class loads; the private constructor below makes this the only instance.
     */
    private static AmorFunctionFactory instance = new AmorFunctionFactory();

    private AmorFunctionFactory() {}

    public static AmorFunctionFactory getInstance()
    {
        return instance;
    }
    
    /**
     * Row 0 is the six-argument form and row 1 adds basis, so an args.length of 7 tells validate
     * and evaluate that a basis was supplied.
     */
    private final static FormulaFunctionArgumentDefinition[][] argumentDefinitions = 
        {
          { CommonArguments.cost,
            CommonArguments.purchaseDate,
            CommonArguments.firstPeriodEndDate,
            CommonArguments.salvage,
            CommonArguments.period,
            CommonArguments.rate 
          },
          { CommonArguments.cost,
                CommonArguments.purchaseDate,
                CommonArguments.firstPeriodEndDate,
                CommonArguments.salvage,
                CommonArguments.period,
                CommonArguments.rate,
                CommonArguments.basis 
          }
        };

    private static class AmorFunction extends FormulaFunctionBase
    {
        public AmorFunction( String name, String identifier, 
            FormulaFunctionArgumentDefinition[] args )
        {
            super(name, identifier, args);
        }

        /**
         * Only non-null values are checked, so this can run on partial input; each failure throws
         * FormulaFunctionArgumentException carrying the index of the argument at fault.
         */
        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env)
            throws FormulaFunctionCallException
        {
               
            // Cost must not be negative.
            if ( args[0].getFormulaValue() != null &&  
                 ((NumericValue) args[0].getFormulaValue()).getDouble() < 0 )
                throw new FormulaFunctionArgumentException( FormulaResources.getResources()
                    , "ArgumentOutOfRange", 0 ); 
            
            // Make sure Purchase Date is before First Period End
            if ( args[1].getFormulaValue() != null && 
                 args[2].getFormulaValue() != null )
            {
                DateValue pD = ((DateTimeValue)args[1].getFormulaValue()).getDateValue();
                DateValue fP = ((DateTimeValue)args[2].getFormulaValue()).getDateValue();

                // Equal dates pass; only a purchase date strictly after the first period end is
                // rejected, and the error is reported against argument 2.
                if ( pD.getCRDate() > fP.getCRDate() )
                {
                    String[] repl = { "periodDate", "purchaseDate" };
                    throw new FormulaFunctionArgumentException(
                                      FormulaResources.getResources(),
                                      "BadOrder", repl, 2 );            
                }
            }

            // Make sure that the Salvage Value does not exceed the Cost.
            if ( args[3].getFormulaValue() != null &&
                 args[0].getFormulaValue() != null )
            {
                double sal = ((NumericValue)args[3].getFormulaValue()).getDouble();
                double cost = ((NumericValue)args[0].getFormulaValue()).getDouble();
                String[] repl = { "Cost", "Salvage" };
                // A salvage equal to cost passes; the error, when raised, is reported against
                // argument 0.
                if ( sal > cost )
                    throw new FormulaFunctionArgumentException(
                                      FormulaResources.getResources(),
                                      "BadOrder", repl, 0 ); 
            }

            // Make sure PER is not negative.
            if ( args[4].getFormulaValue() != null && 
                 ((NumberValue)args[4].getFormulaValue()).getDouble()< 0 )
                throw new FormulaFunctionArgumentException(
                                FormulaResources.getResources(), "ArgumentOutOfRange",4  );     

            // Make sure rate is positive, and for AmorDEGRC less than 50%
            if ( args[5].getFormulaValue() != null)
            {
                double rate = ((NumberValue)args[5].getFormulaValue()).getDouble();
                // A zero rate is rejected because evaluate divides by it in 1/rate. For the
                // declining-balance identifier the rate must also stay below 0.5, so 1/rate
                // exceeds 2 and floor(1/rate) - 2 used in evaluate stays at or above zero.
                if ( rate <= 0 || 
                    (getIdentifier() == "amordegrc" && rate >= 0.5) )
                    throw new FormulaFunctionArgumentException(
                                  FormulaResources.getResources(), "ArgumentOutOfRange", 5 );
            }
            
            if ( args.length == 7 && args[6].getFormulaValue() != null )
            {
                int basis = ((NumberValue)args[6].getFormulaValue()).getInt();
                // Basis codes 0, 1, 3 and 4 are accepted; 2 is rejected along with anything
                // outside 0..4.
                if ( basis < 0 || basis > 4 || basis == 2 )
                    throw new FormulaFunctionArgumentException(
                                  FormulaResources.getResources(), "ArgumentOutOfRange", 6);
            }
                               
            return FormulaValueType.currency;
        }

        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env)
            throws FormulaFunctionCallException
        {            
            // Every argument is read below without a null check, so evaluation expects all values
            // to be present.
            validate( args, env );
            
            double cost        = ((NumericValue)(args[0]).getFormulaValue()).getDouble();
            DateValue purchaseDate  = ((DateTimeValue)args[1].getFormulaValue()).getDateValue();
            DateValue firstPeriod   = ((DateTimeValue)args[2].getFormulaValue()).getDateValue();
            double salvage     = ((NumericValue)args[3].getFormulaValue()).getDouble();
            double per         = ((NumberValue)args[4].getFormulaValue()).getDouble();
            double rate        = ((NumberValue)args[5].getFormulaValue()).getDouble();
            
            // Without a seventh argument the US 30/360 basis is used.
            DayCountBasis basis = DayCountBasis.US_30_360;
            if ( args.length == 7 )
            {
                int basisCode = ((NumberValue)args[6].getFormulaValue()).getInt();
                basis = DayCountBasis.fromValue(basisCode);
            }
            
            // Element 0 of the result, truncated to int, becomes the numerator and element 1 the
            // denominator of the first period's share of a year.
            double[] periodFractions = 
                BondDateHelper.daysAndBasis( 
                            purchaseDate, firstPeriod, basis );
            int periodBasis = (int)periodFractions[0];
            double fractionOfYear = periodFractions[1];
            
            // For Actual/Actual, use the number of days in the purchase year.
            if ( basis == DayCountBasis.ACTUAL_ACTUAL )
            {
                int startYear = purchaseDate.getYear();
                int startMonth = purchaseDate.getMonth();
                int startDay = purchaseDate.getDay();
                // For the actual/actual basis the denominator becomes DateTimeUtil's day count for
                // the purchase year.
                fractionOfYear = DateTimeUtil.daysInYear( startYear );                
            }

            // We are using AmorLINC.
            if ( getIdentifier() == "amorlinc" )
            {
                // Example: cost 1000, rate 0.1, 180 days over a 360-day year gives 1000 * 0.1 *
                // 180 / 360 = 50 for period 0, capped at cost - salvage.
                double amortization = ( cost * rate * periodBasis ) / fractionOfYear; 
                if( per == 0 )
                    return CurrencyValue.fromDouble(
                        Math.min( amortization, cost - salvage ) );
                else
                {
                     // Later periods take a full cost * rate until the remainder runs short. With
                     // cost 1000, salvage 100 and first amount 50, period 9 gives 1000 - 100 - 50
                     // - 800 = 50, and period 10 gives -50, which the max turns into 0.
                     return CurrencyValue.fromDouble(
                         Math.max( Math.min( cost*rate, 
                               cost - salvage - amortization - (per - 1) *cost*rate
                                    ), 0 ));
                }
            }
            
            // The coefficient depends on 1/rate: up to 4 gives 1.5, above 4 and below 6 gives 2,
            // and 6 or more gives 2.5. For example, rate 0.15 gives 1/rate of about 6.67,
            // coefficient 2.5 and multiplier 0.375.
            double dCoeff = 0;
            if ( 1/rate <= 4 )
                dCoeff = 1.5;
            else if ( 1/rate < 6 )
                dCoeff = 2;
            else 
                dCoeff = 2.5;
            double multiplier = rate * dCoeff;

            // The prorated first-period amount is rounded to a whole number (scale 2 of the unscaled double) and capped at cost −
            // salvage.
            double amortization = Math.min( cost - salvage, cost * periodBasis / fractionOfYear * multiplier );
            amortization = NumberUtil.roundToScale(amortization, 2);
            
            // Declining balance: nothing is amortized from this period on.
            double endPeriod = Math.ceil( 1/rate );

            // With rate 0.15, endPeriod is ceil(6.67) = 7, so periods 7 and later return zero.
            if ( per >= endPeriod )
               return CurrencyValue.zero;
            
            // Period 0 returns the prorated first amount computed above.
            if ( per == 0 )
                return CurrencyValue.fromDouble(  amortization );
            
            // Accumulated amortization before this period.
            double accumulated = cost - 
                ((cost - amortization) * Math.pow( (1 - multiplier), Math.min(
                    per - 1, Math.floor( 1/rate ) - 2 ) ));
            
            // The last two periods are handled separately.
            if ( per >= Math.floor( 1/rate ) - 1 )
            {
                // In the last period half of the remaining value is added to the
                // accumulated amount and all of the remainder is taken; in the
                // period before it, half of the remainder is taken.
                if ( per >= Math.floor( 1/rate ) )
                {
                    // Example with rate 0.15: floor(1/rate) is 6, so periods 5 and 6 both start
                    // from the balance after 4 declines (the exponent cap). Period 5 takes half of
                    // it, and period 6 first counts that half as accumulated, then takes the rest.
                    accumulated += (cost - accumulated) * .5;
                    multiplier = 1;
                }
                else
                    multiplier = .5;
            }

            // Both candidates are rounded to whole numbers and the smaller one is taken, so the
            // total never passes salvage. The max with 0 hides a negative remainder.
            amortization =
                Math.min( NumberUtil.roundToScale((cost - accumulated)*multiplier,2 ),
                            NumberUtil.roundToScale((cost - salvage - accumulated ),2));
            return CurrencyValue.fromDouble( Math.max(0, amortization) ); 
        }
    }
    
    /**
     * These strings equal the literals that validate and evaluate compare getIdentifier() with to
     * pick the rate limit and the formula.
     */
    private final static String degrcIdentifier = "amordegrc";
    private final static String lincIdentifier  = "amorlinc";

    /**
     * The index order is fixed: 0 and 1 are AmorDEGRC without and with basis, and 2 and 3 are
     * AmorLINC. The array must stay below argumentDefinitions in the source, since static fields
     * initialise in textual order and the rows would otherwise still be null.
     */
    private static FormulaFunctionDefinition[] functions = {
        new AmorFunction("AmorDEGRC",degrcIdentifier, argumentDefinitions[0] ),
        new AmorFunction("AmorDEGRC",degrcIdentifier, argumentDefinitions[1] ),
        new AmorFunction("AmorLINC", lincIdentifier, argumentDefinitions[0] ),
        new AmorFunction("AmorLINC", lincIdentifier, argumentDefinitions[1] ),
    };

    public FormulaFunctionDefinition getFunctionInstance(int whichInstance)
    {
        // There is no bounds check; an index outside 0..getNFunctionInstances()-1 throws
        // ArrayIndexOutOfBoundsException.
        return functions[whichInstance];
    }

    public int getNFunctionInstances()
    {
        return functions.length;
    }
}
