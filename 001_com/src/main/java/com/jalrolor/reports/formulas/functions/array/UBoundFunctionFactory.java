/*
 * Supplies the single UBound formula function, which returns the length of an array argument as a
 * number. validate rejects any first argument that is neither an array nor a range array, and
 * evaluate reruns that check before reading the length. The factory is a stateless singleton
 * holding one definition.
 */
package com.jalrolor.reports.formulas.functions.array;

import com.jalrolor.reports.common.value.ArrayValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaResources;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;

class UBoundFunctionFactory implements FormulaFunctionFactory
{
    private static UBoundFunctionFactory instance = new UBoundFunctionFactory();
    public static UBoundFunctionFactory getInstance()
    {
        return instance;
    }

    private UBoundFunctionFactory()
    {
    }

    private static final FormulaFunctionArgumentDefinition[][] argumentDefinitions =
    {
        {
            CommonArguments.anyValue
        }
    };

    /**
     * There is one definition, at index 0; any other index passed to getFunctionInstance throws
     * ArrayIndexOutOfBoundsException.
     */
    private static FormulaFunctionDefinition[] functionInstances =
    {
        new UBoundFunction(argumentDefinitions[0])
    };

    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        return functionInstances[i];
    }

    public int getNFunctionInstances()
    {
        return functionInstances.length;
    }

    private static class UBoundFunction extends FormulaFunctionBase
    {
        public UBoundFunction(FormulaFunctionArgumentDefinition[] funcArgs)
        {
            super("UBound", "ubound" , funcArgs );
        }

        public FormulaValueType validate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
        {
            FormulaValueType type1 = args[0].getFormulaValueType();
            // The argument is declared as any value, so this check is what turns a scalar argument
            // into an ArrayRequired call error.
            if (!type1.isArray() && !type1.isRangeArray())
                throw new FormulaFunctionCallException( FormulaResources.getResources(), "ArrayRequired" );
            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference[] args, FormulaEnvironment env) throws FormulaFunctionCallException
        {
            this.validate(args, env);
            // Both accepted kinds are read as an ArrayValue, and the result is its getLength, so a
            // three-element array gives 3.
            ArrayValue value = (ArrayValue) args[0].getFormulaValue();

            return NumberValue.fromLong(value.getLength());
        }
    }
}
