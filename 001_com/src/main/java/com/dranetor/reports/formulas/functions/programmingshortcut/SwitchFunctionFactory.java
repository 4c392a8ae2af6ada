/*
 * Implements the switch formula function, whose arguments alternate condition, value, condition,
 * value. validate insists on a non-empty, even-length list, boolean conditions at even positions
 * and a common type across the values at odd positions. evaluate reruns validate, then walks the
 * pairs in order and returns the value of the first true condition, converted to that common type.
 * When no condition holds it returns the type's zero value. A single shared SwitchFunction is
 * handed out by the factory.
 */
package com.dranetor.reports.formulas.functions.programmingshortcut;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.FormulaValueUtil;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

class SwitchFunctionFactory implements FormulaFunctionFactory
{
    private SwitchFunctionFactory()
    {
        // do nothing
    }
    private static final FormulaFunctionFactory instance = new SwitchFunctionFactory();
    public static FormulaFunctionFactory getFactory()
    {
        return instance;
    }

    public static final FormulaFunctionDefinition function = new SwitchFunction();

    // FormulaFunctionFactory overrides

    @Override
    public int getNFunctionInstances()
    {
        return 1;
    }

    /**
     * Only one definition exists, so the index argument is ignored.
     */
    @Override
    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        return function;
    }

    // Function

    private static class SwitchFunction extends FormulaFunctionBase
    {
        /**
         * Every argument comes through the one remaining-values entry, so the condition/value
         * pairing is enforced in validate and not by the argument definitions.
         */
        private static final FormulaFunctionArgumentDefinition[] argumentDefinitions =
        {
            CommonArguments.remainingValues
        };
        public SwitchFunction()
        {
            super("Switch", "switch", argumentDefinitions);
        }

        @Override
        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment)
            throws FormulaFunctionCallException
        {
            // An empty list and an odd count are both rejected with the same message key; for
            // example, three arguments leave a condition without a value.
            if (arguments.length == 0 || (arguments.length % 2) != 0)
            {
                throw new FormulaFunctionCallException("JRC00002468", "", FormulaResources.getResources(), "NotEnoughArguments");
            }
            // arguments.length == 2 * nSwitches

            // make sure the conditions are all booleans
            for (int iArgument = 0; iArgument < arguments.length; iArgument += 2)
            {
                // The static type must be exactly FormulaValueType.bool at every even index (0, 2,
                // 4 and so on), and the exception reports the first index that fails.
                if (arguments[iArgument].getFormulaValueType() != FormulaValueType.bool)
                {
                    throw new FormulaFunctionArgumentException( "JRC00002469",
                                                                "",
                                                                FormulaResources.getResources(),
                                                                "NonBooleanSwitchCondition",
                                                                iArgument);
                }
            }
            // we'll build up the return type as we go

            // coercibility -- if the exprs have at least a common union, then we are OK
            FormulaValueType returnType = arguments[1].getFormulaValueType();
            // Values sit at odd indices: the type starts from arguments[1] and folds in indices 3,
            // 5 and so on through commonType. For six arguments the loop visits 3 and 5, and the
            // first null names that argument index.
            for (int iArgument = 3; iArgument < arguments.length; iArgument += 2)
            {
                returnType = FormulaValueUtil.commonType(returnType, arguments[iArgument].getFormulaValueType());
                if (returnType == null)
                {
                    throw new FormulaFunctionArgumentException( "JRC00002470",
                                                                "",
                                                                FormulaResources.getResources(),
                                                                "IncompatibleSwitchTypes",
                                                                iArgument);
                }
            }

            return returnType;
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment)
            throws FormulaFunctionCallException
        {
            FormulaValueType returnType = validate(arguments, environment);

            // we don't have to check arguments.length because validate() makes sure its at least 2
            for (int iArgument = 0; iArgument < arguments.length; iArgument += 2)
            {
                // The cast relies on the boolean check in validate. Pairs are tried left to right
                // and the loop returns at the first true one: switch(false, 1, true, 2, true, 3)
                // returns 2 and never reads the last value.
                BooleanValue condition = (BooleanValue) arguments[iArgument].getFormulaValue();
                if (condition.getBoolean())
                {
                    // evaluate the corresponding expr
                    return FormulaValue.coerce( arguments[iArgument + 1].getFormulaValue(),
                                                returnType);
                }
            }
            // the arg list must have all false arguments
            // return the zeroValue of the argument
            return FormulaValue.makeZeroValue(returnType);
        }
    }
}
