/*
 * Computes the VDB formula function: depreciation of an asset between a start and an end period,
 * using a declining-balance rate. Four overloads add an optional depreciation factor, a no-switch
 * flag, or both. A singleton factory hands the formula engine one definition per overload by
 * index. Each definition's validate checks argument ranges and reports a currency result. Its
 * evaluate reruns validate, reads the arguments, then either applies a closed form to cumulative
 * declining-balance depreciation or walks period by period, switching to straight line once that
 * gives more.
 */
package com.dranetor.reports.formulas.functions.financial;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CurrencyValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.NumericValue;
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

/**
 * The engine asks getNFunctionInstances for the count of overloads and then fetches each one by
 * index.
 */
class VariableDecliningBalanceFunctionFactory implements FormulaFunctionFactory
{
    /**
     * Created during class initialization; the private constructor does nothing, so creating it
     * does not depend on the tables declared below.
     */
    private static final VariableDecliningBalanceFunctionFactory instance = new VariableDecliningBalanceFunctionFactory();

    public static VariableDecliningBalanceFunctionFactory getInstance()
    {
        return instance;
    }

    /**
     * n indexes overloads directly, so valid values run from 0 to getNFunctionInstances() - 1; any
     * other value throws ArrayIndexOutOfBoundsException.
     */
    public FormulaFunctionDefinition getFunctionInstance(int n)
    {
        return overloads[n];
    }

    public int getNFunctionInstances()
    {
        return overloads.length;
    }

    private VariableDecliningBalanceFunctionFactory() {}

    /**
     * Argument lists for the four overloads: the five base arguments (cost, salvage, lifetime,
     * start, end), then with factor, then with noSwitch, then with both. Position matters because
     * validate and evaluate read arguments by index: index 5 is either the factor or noSwitch, and
     * index 6 is always noSwitch.
     */
    private static final FormulaFunctionArgumentDefinition[][] argumentList = {
            new FormulaFunctionArgumentDefinition[] {
                CommonArguments.cost,
                CommonArguments.salvage,
                CommonArguments.lifetime,
                CommonArguments.startPeriod,
                CommonArguments.endPeriod
            },
            new FormulaFunctionArgumentDefinition[] {
                CommonArguments.cost,
                CommonArguments.salvage,
                CommonArguments.lifetime,
                CommonArguments.startPeriod,
                CommonArguments.endPeriod,
                CommonArguments.depreciationFactor
            },
            new FormulaFunctionArgumentDefinition[] {
                CommonArguments.cost,
                CommonArguments.salvage,
                CommonArguments.lifetime,
                CommonArguments.startPeriod,
                CommonArguments.endPeriod,
                CommonArguments.noSwitch
            },
            new FormulaFunctionArgumentDefinition[] {
                CommonArguments.cost,
                CommonArguments.salvage,
                CommonArguments.lifetime,
                CommonArguments.startPeriod,
                CommonArguments.endPeriod,
                CommonArguments.depreciationFactor,
                CommonArguments.noSwitch
            }
        };

    /**
     * Must stay declared after argumentList, because static initializers run top to bottom and
     * argumentList would otherwise still be null here.
     */
    private static final FormulaFunctionDefinition[] overloads = {
            new VariableDecliningBalanceFunction(argumentList[0]),
            new VariableDecliningBalanceFunction(argumentList[1]),
            new VariableDecliningBalanceFunction(argumentList[2]),
            new VariableDecliningBalanceFunction(argumentList[3])
        };

    /**
     * One class serves all four overloads, telling them apart only by args.length and by the type
     * at index 5.
     */
    private static class VariableDecliningBalanceFunction extends FormulaFunctionBase
    {
        public VariableDecliningBalanceFunction(FormulaFunctionArgumentDefinition[] arguments)
        {
            super("VDB", "vdb", arguments);
        }

        /**
         * Checks only values that are already known, since an argument whose value is null skips
         * its own check. Cost, salvage and start must be at least 0, lifetime above 0, and a
         * numeric sixth argument (the factor) at least 0; a boolean sixth argument is not checked.
         * Returns currency whenever nothing throws.
         */
        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            // Stays true only while cost, salvage, lifetime and start all have values; it gates
            // the end-period check at the bottom.
            boolean notNan = true;
            if (args[0].getFormulaValue() != null)
            {
                if (((NumericValue)args[0].getFormulaValue()).getDouble() < 0)
                {
                    throw new FormulaFunctionArgumentException("JRC00002452", "", FormulaResources.getFactory(), "ArgumentOutOfRange", 0);
                }
            }
            else
            {
                notNan = false;
            }

            if (args[1].getFormulaValue() != null)
            {
                if (((NumericValue)args[1].getFormulaValue()).getDouble() < 0)
                {
                    throw new FormulaFunctionArgumentException("JRC00002453", "", FormulaResources.getFactory(), "ArgumentOutOfRange", 1);
                }
            }
            else
            {
                notNan = false;
            }

            if (args[2].getFormulaValue() != null)
            {
                if (((NumberValue)args[2].getFormulaValue()).getDouble() <= 0)
                {
                    throw new FormulaFunctionArgumentException("JRC00002454", "", FormulaResources.getFactory(), "ArgumentOutOfRange", 2);
                }
            }
            else
            {
                notNan = false;
            }

            if (args[3].getFormulaValue() != null)
            {
                if (((NumberValue)args[3].getFormulaValue()).getDouble() < 0)
                {
                    throw new FormulaFunctionArgumentException("JRC00002455", "", FormulaResources.getFactory(), "ArgumentOutOfRange",3);
                }
            }
            else
            {
                notNan = false;
            }

            // Only the factor at index 5 is range-checked; in the seven-argument overload, index 6
            // is the noSwitch flag and has no range.
            if (args.length >= 6)
            {
                if (args[5].getFormulaValue() != null)
                {
                    FormulaValue v = args[5].getFormulaValue();
                    if (v.getFormulaValueType().isNumeric())
                    {
                        if (((NumberValue)v).getDouble() < 0)
                        {
                            throw new FormulaFunctionArgumentException("JRC00002456", "", FormulaResources.getFactory(), "ArgumentOutOfRange", 5);
                        }
                    }
                }
            }

            // Example: lifetime 5, start 2, end 6 throws for argument 4 because the end lies past
            // the lifetime. Start 3, end 2 throws because the end comes before the start. Equal
            // start and end pass.
            if (notNan && args[4].getFormulaValue() != null)
            {
                double lifeTime = ((NumberValue)args[2].getFormulaValue()).getDouble();
                double startPeriod = ((NumberValue)args[3].getFormulaValue()).getDouble();
                double endPeriod = ((NumberValue)args[4].getFormulaValue()).getDouble();

                if ( (endPeriod < startPeriod) || (endPeriod > lifeTime))
                {
                    throw new FormulaFunctionArgumentException("JRC00002457", "", FormulaResources.getFactory(), "ArgumentOutOfRange", 4);
                }
            }
            return FormulaValueType.currency;
        }

        /**
         * Runs validate first so that out-of-range arguments throw before any computation. The
         * values are then cast without null checks, so every argument must have a value by the
         * time evaluate runs.
         */
        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            validate(args, environment);
            double cost = ((NumericValue)args[0].getFormulaValue()).getDouble();
            double salvage = ((NumericValue)args[1].getFormulaValue()).getDouble();
            double lifetime = ((NumberValue)args[2].getFormulaValue()).getDouble();
            double startPeriod = ((NumberValue)args[3].getFormulaValue()).getDouble();
            double endPeriod = ((NumberValue)args[4].getFormulaValue()).getDouble();
            // Defaults for the five-argument overload: factor 2, with switching to straight line
            // allowed.
            double depreciationFactor = 2;

            boolean noSwitch = false;

            // Six arguments match either the factor overload or the noSwitch overload, so the type
            // at index 5 decides which one it is. Seven arguments hold both, in fixed order.
            switch (args.length)
            {
                case 6:
                    if (args[5].getFormulaValueType() == FormulaValueType.bool)
                    {
                        noSwitch = ((BooleanValue)args[5].getFormulaValue()).getBoolean();
                    }
                    else
                    {
                        depreciationFactor = ((NumberValue)args[5].getFormulaValue()).getDouble();
                    }
                    break;
                case 7:
                    depreciationFactor = ((NumberValue)args[5].getFormulaValue()).getDouble();
                    noSwitch = ((BooleanValue)args[6].getFormulaValue()).getBoolean();
                    break;
            }

            // A zero-length range returns zero before any logarithm or power is taken.
            if (startPeriod == endPeriod)
            {
                return CurrencyValue.zero;
            }

            // The floor and ceiling of each end bracket a fractional period for interpolation; for
            // whole-number periods they are equal.
            int floorStartPeriod = (int)Math.floor(startPeriod);
            int ceilStartPeriod = (int)Math.ceil(startPeriod);
            int floorEndPeriod = (int)Math.floor(endPeriod);
            int ceilEndPeriod = (int)Math.ceil(endPeriod);
            double lowerStartValue=0.0;
            double upperStartValue=0.0;
            // The fraction of book value kept each period: with factor 2 and lifetime 5 it is 1 -
            // 2/5 = 0.6.
            double ddb=1.0 - depreciationFactor/lifetime;

            // find period that SLN > DDB
            double switchPeriod = Math.floor(Math.log(salvage/cost) / Math.log(ddb) + 1);
            // switchPeriod is the floor of one plus the period count t at which cost*ddb^t falls
            // to salvage. Example: cost 1000, salvage 300, lifetime 5, factor 2 gives
            // log(0.3)/log(0.6) of about 2.357, so switchPeriod is 3, below 5, and this
            // closed-form branch runs. Salvage 100 gives about 4.508, so switchPeriod is 5, and
            // the period walk runs unless noSwitch is set.
            if ((switchPeriod < lifetime) || noSwitch)
            {
                double lowerEndValue;
                double upperEndValue;
                // Cumulative declining-balance depreciation after k whole periods is cost*(1 -
                // ddb^k), capped at cost - salvage. Lower and upper take that value at the floor
                // and ceiling of the start; from the switch period on, the full amount cost -
                // salvage is used.
                if (floorStartPeriod < switchPeriod)
                {
                    lowerStartValue = cost*(1.0 - Math.pow(ddb, floorStartPeriod));
                    lowerStartValue = Math.min(lowerStartValue, cost-salvage);
                    upperStartValue = cost*(1.0 - Math.pow(ddb, ceilStartPeriod));
                    upperStartValue = Math.min(upperStartValue, cost-salvage);
                }
                else
                {
                    lowerStartValue = cost-salvage;
                    upperStartValue = cost-salvage;
                }

                // past the switch period the upper value equals the lower one
                if (ceilStartPeriod > switchPeriod)
                {
                    upperStartValue = lowerStartValue;
                }

                if (floorEndPeriod < switchPeriod)
                {
                    lowerEndValue = cost*(1.0 - Math.pow(ddb, floorEndPeriod));
                    lowerEndValue = Math.min(lowerEndValue, cost-salvage);
                    upperEndValue = cost*(1.0 - Math.pow(ddb, ceilEndPeriod));
                    upperEndValue = Math.min(upperEndValue, cost-salvage);
                }
                else
                {
                    lowerEndValue = cost-salvage;
                    upperEndValue = cost-salvage;
                }
                // past the switch period the upper value equals the lower one
                if (ceilEndPeriod > switchPeriod)
                {
                    upperEndValue = lowerEndValue;
                }

                // interpolate value of year final period
                double endVal = lowerEndValue + (upperEndValue-lowerEndValue)*(endPeriod - floorEndPeriod);

                // Without noSwitch, the start value applies the fractional exponent directly. With
                // noSwitch, it is linearly interpolated between the bracketing whole periods, as
                // endVal is.
                double startVal;
                if (!noSwitch)
                {
                    startVal = cost*(1.0 - Math.pow(ddb, startPeriod));
                }
                else
                {
                    startVal = lowerStartValue + (upperStartValue-lowerStartValue)*(startPeriod - floorStartPeriod);
                }

                // Caps both cumulative values at the depreciable amount, so their difference never
                // exceeds cost - salvage.
                startVal = Math.min(startVal, cost-salvage);
                endVal = Math.min(endVal, cost-salvage);

                // Accumulated depreciation is difference between the total depreciated by endVal and total depreciated by startVal.
                double accumDep = endVal-startVal;
                // Example: cost 1000, salvage 300, lifetime 5, start 0, end 1 gives endVal 1000*(1
                // - 0.6) = 400 and startVal 0, so 400 is returned. A negative difference is
                // clamped to 0.
                return CurrencyValue.fromDouble(Math.max(accumDep, 0.0));
            }
            else
            {
                // walk the periods, switching from DDB to straight line once DDB drops below it
                double accumulatedDepreciation = 0.0;
                // totalDepreciated covers every walked period and caps each period's amount.
                // accumulatedDepreciation sums only the part of each period that lies between
                // start and end.
                double totalDepreciated = 0.0;
                // Starts as straight line over the whole life. While still on declining balance,
                // it is recomputed each period as the remaining book value less salvage, spread
                // over the periods left. It stays fixed once the switch happens.
                double depreciation = (cost-salvage)/lifetime;
                double ddbVal = 0.0;
                boolean switchedToSLN = false;

                // Walks whole periods from 0 up to the last one that begins before endPeriod, so a
                // fractional end such as 2.5 still visits period 2.
                for (int period=0; period < endPeriod; period++)
                {
                    if (!switchedToSLN)
                    {
                        ddbVal = (depreciationFactor/lifetime)*cost*Math.pow(ddb, period);
                        if (ddbVal < depreciation)
                        {
                            switchedToSLN = true;
                        }
                    }

                    if (!switchedToSLN)
                    {
                        depreciation = (cost*Math.pow(ddb, period + 1) - salvage)/(lifetime - period - 1);
                    }

                    // lastPeriodDepreciation keeps the uncapped amount for partial periods.
                    // revisedDepreciation is capped so that totalDepreciated never passes cost -
                    // salvage.
                    double revisedDepreciation = switchedToSLN ? depreciation : ddbVal;
                    double lastPeriodDepreciation = revisedDepreciation;
                    revisedDepreciation = Math.min(revisedDepreciation, cost - salvage - totalDepreciated);
                    totalDepreciated += revisedDepreciation;

                    // Periods that end at or before startPeriod add nothing; they only advance
                    // totalDepreciated and the straight-line amount.
                    if (startPeriod < period + 1)
                    {
                        if (floorStartPeriod + 1 > endPeriod)
                        {
                            // endPeriod and startPeriod in the same period
                            accumulatedDepreciation += (endPeriod - startPeriod)*lastPeriodDepreciation;
                        }
                        else
                        {
                            if (startPeriod > period)
                            {
                                // startPeriod in the middle of this period
                                accumulatedDepreciation += (1.0 - startPeriod + period)*revisedDepreciation;
                            }
                            else
                            {
                                // endPeriod in the middle of this period
                                if (endPeriod < period + 1)
                                {
                                    accumulatedDepreciation += (endPeriod - period )*lastPeriodDepreciation;
                                    if (accumulatedDepreciation > cost - salvage)
                                    {
                                        // apply the capped depreciation instead
                                        accumulatedDepreciation += (revisedDepreciation - lastPeriodDepreciation)*(endPeriod - period);
                                    }
                                }
                                else
                                {
                                    // A whole period inside the range. In the example above, start
                                    // 0 and end 1 add the 400 from period 0, and the loop then
                                    // stops, returning 400.
                                    accumulatedDepreciation += revisedDepreciation;
                                }
                            }
                        }
                    }
                }
                return CurrencyValue.fromDouble(accumulatedDepreciation);
            }
        }
    }
}
