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
 * Supplies four VDB overloads: the five base arguments, then plus a depreciation factor, plus a
 * noSwitch flag, or plus both, in that order.
 */
class VdbFactory implements FormulaFunctionFactory
{
    private VdbFactory()
    {
    }

    public static VdbFactory getInstance()
    {
        return instance;
    }

    private static final VdbFactory instance = new VdbFactory();

    private static class VdbFunction extends FormulaFunctionBase
    {

        public VdbFunction(final FormulaFunctionArgumentDefinition[] argumentDefinitions)
        {
            super("VDB", vdbIdentifier, argumentDefinitions);
        }

        /**
         * Null values are skipped, so each range check applies only to values already known. The
         * end-period check runs only when cost, salvage, life and start are all present, and then
         * requires start <= end <= life. The result type is currency.
         */
        public FormulaValueType validate(final FormulaValueReference[] arguments, final FormulaEnvironment formulaEnvironment)
            throws FormulaFunctionCallException
        {
            boolean canCheckPeriod = true;
            if(arguments[0].getFormulaValue() != null)
            {
                final double cost = ((NumericValue)arguments[0].getFormulaValue()).getDouble();
                if(cost < 0.0D)
                    throw new FormulaFunctionArgumentException("JRC00002452", "", FormulaResources.getFactory(), "ArgumentOutOfRange", 0);
            } else
            {
                canCheckPeriod = false;
            }
            if(arguments[1].getFormulaValue() != null)
            {
                final double salvage = ((NumericValue)arguments[1].getFormulaValue()).getDouble();
                if(salvage < 0.0D)
                    throw new FormulaFunctionArgumentException("JRC00002453", "", FormulaResources.getFactory(), "ArgumentOutOfRange", 1);
            } else
            {
                canCheckPeriod = false;
            }
            if(arguments[2].getFormulaValue() != null)
            {
                final double life = ((NumberValue)arguments[2].getFormulaValue()).getDouble();
                if(life <= 0.0D)
                    throw new FormulaFunctionArgumentException("JRC00002454", "", FormulaResources.getFactory(), "ArgumentOutOfRange", 2);
            } else
            {
                canCheckPeriod = false;
            }
            if(arguments[3].getFormulaValue() != null)
            {
                final double periodStart = ((NumberValue)arguments[3].getFormulaValue()).getDouble();
                if(periodStart < 0.0D)
                    throw new FormulaFunctionArgumentException("JRC00002455", "", FormulaResources.getFactory(), "ArgumentOutOfRange", 3);
            } else
            {
                canCheckPeriod = false;
            }
            // In the six-argument form this slot holds either a factor or a boolean noSwitch, and
            // only a numeric value is range checked.
            if(arguments.length >= 6 && arguments[5].getFormulaValue() != null)
            {
                final FormulaValue factorOrNoSwitch = arguments[5].getFormulaValue();
                if(factorOrNoSwitch.getFormulaValueType().isNumeric())
                {
                    final double factor = ((NumberValue)factorOrNoSwitch).getDouble();
                    if(factor < 0.0D)
                        throw new FormulaFunctionArgumentException("JRC00002456", "", FormulaResources.getFactory(), "ArgumentOutOfRange", 5);
                }
            }
            if(canCheckPeriod && arguments[4].getFormulaValue() != null)
            {
                final double life = ((NumberValue)arguments[2].getFormulaValue()).getDouble();
                final double periodStart = ((NumberValue)arguments[3].getFormulaValue()).getDouble();
                final double periodEnd = ((NumberValue)arguments[4].getFormulaValue()).getDouble();
                if(periodEnd < periodStart || periodEnd > life)
                    throw new FormulaFunctionArgumentException("JRC00002457", "", FormulaResources.getFactory(), "ArgumentOutOfRange", 4);
            }
            return FormulaValueType.currency;
        }

        public FormulaValue evaluate(final FormulaValueReference[] arguments, final FormulaEnvironment formulaEnvironment)
            throws FormulaFunctionCallException
        {
            // Validation runs first, so out-of-range input throws before any arithmetic.
            validate(arguments, formulaEnvironment);
            final double cost = ((NumericValue)arguments[0].getFormulaValue()).getDouble();
            final double salvage = ((NumericValue)arguments[1].getFormulaValue()).getDouble();
            final double life = ((NumberValue)arguments[2].getFormulaValue()).getDouble();
            final double periodStart = ((NumberValue)arguments[3].getFormulaValue()).getDouble();
            final double periodEnd = ((NumberValue)arguments[4].getFormulaValue()).getDouble();
            double factor = 2D;
            boolean noSwitch = false;
            // With five arguments the defaults apply: factor 2, and switching to straight line is
            // allowed.
            switch(arguments.length)
            {
            default:
                break;

            case 6:
                // The value type of the sixth argument decides which overload was called.
                if(arguments[5].getFormulaValueType() == FormulaValueType.bool)
                    noSwitch = ((BooleanValue)arguments[5].getFormulaValue()).getBoolean();
                else
                    factor = ((NumberValue)arguments[5].getFormulaValue()).getDouble();
                break;

            case 7:
                factor = ((NumberValue)arguments[5].getFormulaValue()).getDouble();
                noSwitch = ((BooleanValue)arguments[6].getFormulaValue()).getBoolean();
                break;
            }
            // Returns zero whenever start equals end, including when both are zero.
            if(periodStart == periodEnd)
                return CurrencyValue.zero;
            // These are the whole periods around each fractional bound. A start of 2.5 gives 2 and
            // 3, and a start of 3 gives 3 and 3.
            final int iStart = (int)Math.floor(periodStart);
            final int iNextStart = (int)Math.ceil(periodStart);
            final int iEnd = (int)Math.floor(periodEnd);
            final int iNextEnd = (int)Math.ceil(periodEnd);
            double valWithSwitchNextEnd = 0.0D;
            double valWithSwitchNextStart = 0.0D;
            // This is the share of book value left after one period. Factor 2 and life 10 give
            // 0.8.
            final double c = 1.0D - factor / life;
            // This is the number of periods until declining balance would fall to salvage. With
            // cost 1000, salvage 100 and c 0.8, log(0.1)/log(0.8) is about 10.32, so s is 11. A
            // salvage of 0 makes s positive infinity.
            double s = Math.floor(Math.log(salvage / cost) / Math.log(c) + 1.0D);
            // Periods are stepped through only when declining balance would not reach salvage
            // within the life and switching is allowed. Otherwise the closed form below applies.
            if(!(s < life) && !noSwitch)
            {
                // This is the straight-line amount over the whole life. Cost 1000, salvage 100 and
                // life 10 give 90.
                double slDepr = (cost - salvage) / life;
                double ddbDepr = 0.0D;
                boolean switchedToSL = false;
                double result = 0.0D;
                double cumDepr = 0.0D;
                // Periods before the start are still walked, so that cumDepr and the switch state
                // are right when the requested range begins.
                for(int i = 0; i < periodEnd; i++)
                {
                    if(!switchedToSL)
                    {
                        // This is the rate times the book value at the start of period i. With the
                        // numbers above it is 200 for period 0 and 160 for period 1.
                        ddbDepr = (factor / life) * cost * Math.pow(c, i);
                        // Once set, switchedToSL stays true, and slDepr keeps the last value
                        // recomputed below.
                        if(ddbDepr < slDepr)
                            switchedToSL = true;
                    }
                    if(!switchedToSL)
                        slDepr = (cost * Math.pow(c, i + 1) - salvage) / ((life - i) - 1.0D);
                    final double depr = switchedToSL ? slDepr : ddbDepr;
                    // Caps the period amount so cumulative depreciation never exceeds cost minus
                    // salvage.
                    final double allowedDepr = Math.min(depr, (cost - salvage) - cumDepr);
                    cumDepr += allowedDepr;
                    if(!(periodStart < i + 1))
                        continue;
                    // When both bounds fall inside one period, the result is that period's amount
                    // times the covered fraction. For example, a start of 2.25 and an end of 2.75
                    // take half.
                    if(iStart + 1 > periodEnd)
                        result += depr * (periodEnd - periodStart);
                    else
                    if(periodStart - (double)i > 0.0D)
                        result += allowedDepr * ((1.0D - periodStart) + (double)i);
                    else
                    if(periodEnd < i + 1)
                    {
                        // This is the last, partly covered period. If the running total then tops
                        // cost minus salvage, the next line replaces this period's share with the
                        // capped amount times the same fraction.
                        result += depr * (periodEnd - (double)i);
                        if(result > cost - salvage)
                            result += (allowedDepr - depr) * (periodEnd - (double)i);
                    } else
                    {
                        result += allowedDepr;
                    }
                }

                return CurrencyValue.fromDouble(result);
            }
            // In the closed form, depreciation accumulated through n periods is cost * (1 - c^n),
            // capped at cost minus salvage. The result is the end amount minus the start amount.
            // Cost 1000 and c 0.8 give 360 after two periods.
            double startAmount = 0.0D;
            double endAmount = 0.0D;
            // A bound at or past s counts as fully depreciated to salvage.
            if(iStart < s)
            {
                startAmount = Math.min((cost * (1.0D - Math.pow(c, iStart))), cost - salvage);
                valWithSwitchNextStart = Math.min((cost * (1.0D - Math.pow(c, iNextStart))), cost - salvage);
            } else
            {
                startAmount = cost - salvage;
            }
            if(iNextStart > s)
                valWithSwitchNextStart = startAmount;
            if(iEnd < s)
            {
                endAmount = Math.min((cost * (1.0D - Math.pow(c, iEnd))), cost - salvage);
                valWithSwitchNextEnd = Math.min((cost * (1.0D - Math.pow(c, iNextEnd))), cost - salvage);
            } else
            {
                endAmount = cost - salvage;
            }
            if(iNextEnd > s)
                valWithSwitchNextEnd = endAmount;
            // A fractional end is linearly interpolated: 360 at period 2 and 488 at period 3 give
            // 424 at 2.5.
            final double startingCust = endAmount + (valWithSwitchNextEnd - endAmount) * (periodEnd - iEnd);
            double decr = 0.0D;
            // With switching allowed, the start uses the fractional exponent directly. With
            // noSwitch, it is interpolated in the same way as the end.
            if(!noSwitch)
                decr = cost * (1.0D - Math.pow(c, periodStart));
            else
                decr = startAmount + (valWithSwitchNextStart - startAmount) * (periodStart - iStart);
            decr = Math.min(decr, cost - salvage);
            double resultValue = Math.min(startingCust, cost - salvage);
            resultValue -= decr;
            // The result is never negative.
            resultValue = Math.max(resultValue, 0.0D);
            return CurrencyValue.fromDouble(resultValue);
        }

        private static final String vdbIdentifier = "vdb";
    }


    private static final FormulaFunctionArgumentDefinition vdbArguments[][] = { 
        {
            CommonArguments.cost, CommonArguments.salvage, CommonArguments.lifetime, CommonArguments.startPeriod, CommonArguments.endPeriod
        }, {
            CommonArguments.cost, CommonArguments.salvage, CommonArguments.lifetime, CommonArguments.startPeriod, CommonArguments.endPeriod, CommonArguments.depreciationFactor
        }, {
            CommonArguments.cost, CommonArguments.salvage, CommonArguments.lifetime, CommonArguments.startPeriod, CommonArguments.endPeriod, CommonArguments.noSwitch
        }, {
            CommonArguments.cost, CommonArguments.salvage, CommonArguments.lifetime, CommonArguments.startPeriod, CommonArguments.endPeriod, CommonArguments.depreciationFactor, CommonArguments.noSwitch
        }
    };
    private static final FormulaFunctionDefinition vdbFunctions[] = { 
        new VdbFunction(vdbArguments[0]), new VdbFunction(vdbArguments[1]), new VdbFunction(vdbArguments[2]), new VdbFunction(vdbArguments[3])
    };

    /**
     * instanceIndex must be in 0..getNFunctionInstances()-1. Any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public FormulaFunctionDefinition getFunctionInstance(final int instanceIndex)
    {
        return vdbFunctions[instanceIndex];
    }

    public int getNFunctionInstances()
    {
        return vdbFunctions.length;
    }

}
