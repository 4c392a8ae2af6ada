/*
 * Provides the VDB depreciation function as four shared definitions that differ only in their
 * optional trailing arguments: none, a factor, a no-switch flag, or both. validate range-checks
 * the values present and reports a currency result. evaluate reruns it, resolves the factor
 * (default 2) and the flag (default false), and returns the depreciation between a start and an
 * end period that may be fractional. When the computed switch point lies before the lifetime or
 * switching is disabled, it interpolates accumulated book amounts directly. Otherwise it walks the
 * periods one by one, moving from declining balance to straight line once the declining amount
 * falls below it.
 */
package com.jalrolor.reports.formulas.functions.financial;

import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.CurrencyValue;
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
 * This class is used to create the VDB (variable declining balance) depreciation function.
 */
class VdbFunctionFactory implements FormulaFunctionFactory
{
    private static VdbFunctionFactory instance = new VdbFunctionFactory();

    private VdbFunctionFactory() {}

    public static VdbFunctionFactory getInstance()
    {
        return instance;
    }

    /**
     * Rows 1 and 2 both have six entries, so evaluate tells them apart by the type of the sixth
     * value.
     */
    private final static FormulaFunctionArgumentDefinition[][] argumentDefinitions =
        {
            { CommonArguments.cost,
              CommonArguments.salvage,
              CommonArguments.lifetime,
              CommonArguments.startPeriod,
              CommonArguments.endPeriod
            },
            { CommonArguments.cost,
              CommonArguments.salvage,
              CommonArguments.lifetime,
              CommonArguments.startPeriod,
              CommonArguments.endPeriod,
              CommonArguments.depreciationFactor
            },
            { CommonArguments.cost,
              CommonArguments.salvage,
              CommonArguments.lifetime,
              CommonArguments.startPeriod,
              CommonArguments.endPeriod,
              CommonArguments.noSwitch
            },
            { CommonArguments.cost,
              CommonArguments.salvage,
              CommonArguments.lifetime,
              CommonArguments.startPeriod,
              CommonArguments.endPeriod,
              CommonArguments.depreciationFactor,
              CommonArguments.noSwitch
            }
        };

    private static class VdbFunction extends FormulaFunctionBase
    {
        public VdbFunction( FormulaFunctionArgumentDefinition[] args )
        {
            super("VDB", "vdb", args);
        }

        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env)
            throws FormulaFunctionCallException
        {
            // Records whether cost, salvage, lifetime and start period are all present, because
            // the end-period range check further down needs all of them.
            boolean allNotNull = true;

            if ( args[0].getFormulaValue() != null )
            {
                if ( ((NumericValue) args[0].getFormulaValue()).getDouble() < 0 )
                    throw new FormulaFunctionArgumentException(FormulaResources.getResources(),"ArgumentOutOfRange",0);
            }
            else
                allNotNull = false;

            if ( args[1].getFormulaValue() != null )
            {
                if ( ((NumericValue) args[1].getFormulaValue()).getDouble() < 0 )
                    throw new FormulaFunctionArgumentException(FormulaResources.getResources(),"ArgumentOutOfRange",1);
            }
            else
                allNotNull = false;

            if ( args[2].getFormulaValue() != null )
            {
                // Lifetime must be strictly positive because evaluate divides by it.
                if ( ((NumberValue)args[2].getFormulaValue()).getDouble() <= 0 )
                    throw new FormulaFunctionArgumentException(FormulaResources.getResources(),"ArgumentOutOfRange",2);
            }
            else
                allNotNull = false;

            if ( args[3].getFormulaValue() != null )
            {
                if ( ((NumberValue)args[3].getFormulaValue()).getDouble() < 0 )
                    throw new FormulaFunctionArgumentException(FormulaResources.getResources(),"ArgumentOutOfRange",3);
            }
            else
                allNotNull = false;

            // Position 5 holds either a factor or the no-switch flag, and only a numeric value
            // there is range-checked.
            if ( args.length >= 6 && args[5].getFormulaValue() != null )
            {
                FormulaValue factorOrNoSwitch = args[5].getFormulaValue();
                if ( (factorOrNoSwitch.getFormulaValueType()).isNumeric() )
                {
                    if ( ((NumberValue)factorOrNoSwitch).getDouble() < 0 )
                        throw new FormulaFunctionArgumentException(FormulaResources.getResources(),"ArgumentOutOfRange",5);
                }
            }

            // The end period must lie within [startPeriod, lifetime]. This is checked only when
            // the first five values are all present.
            if ( allNotNull && args[4].getFormulaValue() != null )
            {
                double lifetime = ((NumberValue)args[2].getFormulaValue()).getDouble();
                double startPeriod = ((NumberValue)args[3].getFormulaValue()).getDouble();
                double endPeriod = ((NumberValue)args[4].getFormulaValue()).getDouble();

                // Example: with lifetime 5 and start 1, an end of 3 passes, while an end of 0.5 or
                // of 6 is rejected against argument 4.
                if ( endPeriod < startPeriod || endPeriod > lifetime )
                    throw new FormulaFunctionArgumentException(FormulaResources.getResources(),"ArgumentOutOfRange",4);
            }

            return FormulaValueType.currency;
        }

        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env)
            throws FormulaFunctionCallException
        {
            validate( args, env );

            double cost = ((NumericValue)args[0].getFormulaValue()).getDouble();
            double salvage = ((NumericValue)args[1].getFormulaValue()).getDouble();
            double lifetime = ((NumberValue)args[2].getFormulaValue()).getDouble();
            double startPeriod = ((NumberValue)args[3].getFormulaValue()).getDouble();
            double endPeriod = ((NumberValue)args[4].getFormulaValue()).getDouble();

            double depreciationFactor = 2;
            boolean noSwitch = false;

            // With six arguments the sixth value's type decides its meaning: a bool sets noSwitch,
            // and anything else is read as the factor. Five arguments keep both defaults.
            switch ( args.length )
            {
            case 6:
                if ( args[5].getFormulaValueType() == FormulaValueType.bool )
                    noSwitch = ((BooleanValue)args[5].getFormulaValue()).getBoolean();
                else
                    depreciationFactor = ((NumberValue)args[5].getFormulaValue()).getDouble();
                break;
            case 7:
                depreciationFactor = ((NumberValue)args[5].getFormulaValue()).getDouble();
                noSwitch = ((BooleanValue)args[6].getFormulaValue()).getBoolean();
                break;
            }

            // An empty interval returns zero before any logarithm is taken.
            if ( startPeriod == endPeriod )
                return CurrencyValue.zero;

            // The floor and ceiling bracket a fractional period: start 1.5 gives 1 and 2, while a
            // whole start of 2 gives 2 and 2.
            int startLow = (int)Math.floor( startPeriod );
            int startHigh = (int)Math.ceil( startPeriod );
            int endLow = (int)Math.floor( endPeriod );
            int endHigh = (int)Math.ceil( endPeriod );

            // Calculate the period at which to switch to straight line
            double t= 1.0 - depreciationFactor / lifetime;
            // t is the share of value left after one declining period. switchPeriod is floor(n +
            // 1), where n solves cost * t^n = salvage. Example: cost 1000, salvage 100, lifetime 5
            // and factor 2 give t = 0.6, n = log(0.1)/log(0.6) ≈ 4.51 and switchPeriod 5. With
            // salvage 0 and t between 0 and 1 the ratio is infinite, so the loop path is taken
            // unless noSwitch is set.
            double switchPeriod =
                 Math.floor( (Math.log(salvage/cost)/Math.log( t )) + 1 );

            // Interpolate the accumulated depreciation when the switch falls
            // within the lifetime or switching is disabled.
            if ( (switchPeriod < lifetime) || noSwitch )
            {
                double startLowBook;
                double startHighBook = 0;

                // Book amounts here are accumulated depreciation, cost * (1 - t^n), capped at cost
                // - salvage; a period at or past the switch counts as fully depreciated. Example:
                // cost 1000, t 0.6 and startLow 1 give 400.
                if ( startLow < switchPeriod )
                {
                    startLowBook = cost * (1 - Math.pow( t, startLow ));
                    startLowBook = Math.min( startLowBook, cost - salvage );
                    startHighBook = cost * (1 - Math.pow(  t , startHigh ));
                    startHighBook = Math.min( startHighBook, cost - salvage );
                }
                else
                    startLowBook = cost - salvage;

                // When the ceiling lies beyond the switch, the upper bracket collapses onto the
                // lower one, so interpolation yields a flat value.
                if ( startHigh > switchPeriod )
                    startHighBook = startLowBook;

                double endLowBook;
                double endHighBook = 0;

                if ( endLow < switchPeriod )
                {
                    endLowBook = cost * (1 - Math.pow(  t , endLow ));
                    endLowBook = Math.min( endLowBook, cost - salvage );
                    endHighBook = cost * (1 - Math.pow( t , endHigh ));
                    endHighBook = Math.min( endHighBook, cost - salvage );
                }
                else
                    endLowBook = cost - salvage;

                if ( endHigh > switchPeriod )
                    endHighBook = endLowBook;

                // Interpolation between the bracketing periods: with cost 1000 and t 0.6, end 2.5
                // lies between 640 at period 2 and 784 at period 3 and gives 712.
                double endBook = endLowBook +
                         (endHighBook - endLowBook) * (endPeriod - endLow);

                double startBook;
                // Without noSwitch the start uses the continuous power t^startPeriod rather than
                // the interpolated brackets.
                if ( !noSwitch )
                    startBook = cost * (1 - Math.pow( t , startPeriod ));
                else
                    startBook = startLowBook +
                         (startHighBook - startLowBook) * (startPeriod  - startLow );
                startBook = Math.min( startBook, cost - salvage );
                endBook = Math.min( endBook,cost - salvage  );
                // The difference is clamped at zero.
                double depression = Math.max( endBook - startBook, 0 );
                return CurrencyValue.fromDouble( depression );
            }


            // Keep a running total of the sums to return.
            double sumTotal = 0;

            // A running total of all the depreciation of this asset.
            double totalRemoved = 0;

            // Loop over all the periods until the end.
            boolean switched = false;
            double declinedRemoved = 0;
            // Starts as the straight-line amount over the whole life; while still declining, it is
            // recomputed each period over the remaining life.
            double linearDep = (cost - salvage)/lifetime;

            // Iteration i covers period [i, i+1), and the loop runs through the period that
            // contains endPeriod; for example, end 3.5 runs i from 0 to 3.
            for ( int i=0; i<endPeriod; i++ )
            {
                if ( !switched )
                {
                    // Find the depreciation for the declining balance this period.
                    declinedRemoved =  ((depreciationFactor / lifetime) *
                                        cost*  Math.pow( t , i ));

                    // Check if declining balance depreciation is smaller than
                    // straight line.
                    if ( declinedRemoved < linearDep )
                        switched = true;
                }

                // While not yet switched, update the straight line
                // depreciation for the remaining life of the asset.
                if ( !switched )
                    linearDep = ((cost * Math.pow( t , i + 1 ) - salvage) /
                                 (lifetime - i - 1));

                // Example: cost 1000, salvage 100, lifetime 5, factor 2. Period 0 declines 400
                // against a straight line of 180. Period 1 declines 240 against a recomputed
                // straight line of (600 - 100) / 4 = 125.
                double removeThisPeriod = switched ?  linearDep :
                                declinedRemoved;

                // The cap keeps the total at cost - salvage. In the example, periods 0 to 3 remove
                // 870.4, so period 4 would decline 51.84 but only 29.6 remains.
                double toBeRemoved = Math.min(
                                removeThisPeriod, cost - salvage - totalRemoved );

                totalRemoved += toBeRemoved;

                // Only periods ending after startPeriod contribute to the sum.
                if ( startPeriod < i + 1 )
                {
                    // When start and end fall in the same period, that period's uncapped amount is
                    // scaled by the width end - start.
                    if ( startLow + 1 > endPeriod )
                        sumTotal += removeThisPeriod * ( endPeriod - startPeriod  );
                    else
                    {
                        // The period holding a fractional start adds its capped amount times the
                        // part after the start; start 1.25 at i = 1 adds 0.75 of it.
                        if ( startPeriod > i )
                            sumTotal += toBeRemoved  * (1 - startPeriod + i );
                        else
                        {
                            // The period holding a fractional end adds the uncapped amount times
                            // the part before the end. If the sum then exceeds cost - salvage, the
                            // same share of the non-positive gap between the capped and uncapped
                            // amounts is added, which lowers the sum. Whole periods inside the
                            // range add their capped amount.
                            if ( endPeriod < i+1 )
                            {
                                sumTotal += removeThisPeriod * (endPeriod -i );
                                if ( sumTotal > cost - salvage )
                                    sumTotal += (toBeRemoved - removeThisPeriod) *
                                                    ( endPeriod - i );
                            }
                            else
                                sumTotal += toBeRemoved;
                        }
                    }
                }
            }

            return CurrencyValue.fromDouble( sumTotal );
        }
    }

    /**
     * The order matches the argumentDefinitions rows, and the array sits below them so that static
     * initialisation finds the rows already built.
     */
    private static FormulaFunctionDefinition[] functions = {
        new VdbFunction(argumentDefinitions[0]),
        new VdbFunction(argumentDefinitions[1]),
        new VdbFunction(argumentDefinitions[2]),
        new VdbFunction(argumentDefinitions[3])
    };

    /**
     * There is no bounds check on whichInstance; valid values are 0 to 3.
     */
    public FormulaFunctionDefinition getFunctionInstance(int whichInstance)
    {
        return functions[whichInstance];
    }

    public int getNFunctionInstances()
    {
        return functions.length;
    }
}
