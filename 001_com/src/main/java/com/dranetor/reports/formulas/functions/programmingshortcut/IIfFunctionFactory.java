/*
 * Implements the iif formula function, which picks between two values on a boolean condition. The
 * factory serves one shared IIfFunction. validate derives the result type from the common type of
 * the two value arguments. evaluate calls validate again, reads the condition and converts the
 * chosen value to that result type, so both branches yield the same type whatever the condition.
 */
package com.dranetor.reports.formulas.functions.programmingshortcut;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaResources;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.FormulaValueTypeReference;
import com.dranetor.reports.formulas.FormulaValueUtil;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;

class IIfFunctionFactory implements FormulaFunctionFactory
{
    private IIfFunctionFactory()
    {
        // do nothing
    }
    private static final FormulaFunctionFactory instance = new IIfFunctionFactory();
    public static FormulaFunctionFactory getFactory()
    {
        return instance;
    }

    public static final FormulaFunctionDefinition function = new IIfFunction();

    // FormulaFunctionFactory overrides

    @Override
    public int getNFunctionInstances()
    {
        return 1;
    }

    /**
     * There is only one definition, so the requested index is not consulted.
     */
    @Override
    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        return function;
    }

    // Function

    private static class IIfFunction extends FormulaFunctionBase
    {
        private static final FormulaFunctionArgumentDefinition conditionArgument =
            new CommonArguments("condition", FormulaValueTypeReference.booleanValue);
        private static final FormulaFunctionArgumentDefinition truePartArgument =
            new CommonArguments("truePart", FormulaValueTypeReference.anyValue);
        private static final FormulaFunctionArgumentDefinition falsePartArgument =
            new CommonArguments("falsePart", FormulaValueTypeReference.anyValue);
        private static final FormulaFunctionArgumentDefinition[] argumentDefinitions =
        {
            conditionArgument,
            truePartArgument,
            falsePartArgument
        };
        public IIfFunction()
        {
            super("IIf", "iif", argumentDefinitions);
        }

        /**
         * Only arguments[1] and arguments[2] are inspected; the condition's type and the argument
         * count are not checked here, so the three declared arguments must be present.
         */
        @Override
        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment)
            throws FormulaFunctionCallException
        {
            // make sure the types of arguments[1] and arguments[2].getFormulaValueType() coerce
            FormulaValueType returnType = FormulaValueUtil.commonType(
                arguments[1].getFormulaValueType(),
                arguments[2].getFormulaValueType());
            // A null from commonType means the two branch types share no type, so the call is
            // rejected before any value is read.
            if (returnType == null)
            {
                throw new FormulaFunctionCallException( "JRC00002467", "", FormulaResources.getResources(), "IncompatibleThenElseTypes");
            }
            return returnType;
        }

        @Override
        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment)
            throws FormulaFunctionCallException
        {
            FormulaValueType returnType = validate(arguments, environment);
            BooleanValue condition = (BooleanValue) arguments[0].getFormulaValue();
            // A true condition selects arguments[1] and a false one arguments[2]. Only the chosen
            // branch's getFormulaValue is called, so iif(false, x, y) returns y converted to the
            // common type that validate computed.
            int branch = condition.getBoolean() ? 1 : 2;
            // coerce any args to return type
            return FormulaValue.coerce(arguments[branch].getFormulaValue(), returnType);
        }
    }
}
