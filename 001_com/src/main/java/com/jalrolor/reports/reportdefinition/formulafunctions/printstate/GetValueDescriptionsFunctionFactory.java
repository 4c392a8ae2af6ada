package com.jalrolor.reports.reportdefinition.formulafunctions.printstate;

import com.jalrolor.reports.common.value.ArrayValue;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.jalrolor.reports.formulas.FormulaFunctionArgumentException;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionCallException;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.OperandField;
import com.jalrolor.reports.formulas.OperandFieldReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.reportdefinition.ParameterFieldDefinition;
import com.jalrolor.reports.reportdefinition.formulafunctions.FormulaFunctionResources;

/**
 * Supplies GetValueDescriptions, as the com.dranetor engine's function of that name does for a
 * record: the descriptions come from a context that holds them (the com.dranetor constant record),
 * and a record's context holds none, so a formula evaluated with the records gets the empty value
 * of its type, as the new report prints it. The saved data evaluates such a formula with each record.
 */
public class GetValueDescriptionsFunctionFactory implements FormulaFunctionFactory
{
    private static FormulaFunctionFactory instance = new GetValueDescriptionsFunctionFactory();

    private static FormulaFunctionDefinition valueDescriptionsFunction = new ValueDescriptionsFunction();

    private GetValueDescriptionsFunctionFactory()
    {
    }

    public static FormulaFunctionFactory getInstance()
    {
        return instance;
    }

    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        if (i != 0)
        {
            throw new IndexOutOfBoundsException();
        }
        return valueDescriptionsFunction;
    }

    public int getNFunctionInstances()
    {
        return 1;
    }

    private static class ValueDescriptionsFunction extends FormulaFunctionBase
    {
        private static final FormulaFunctionArgumentDefinition[] arguments = {CommonArguments.anyField};

        private ValueDescriptionsFunction()
        {
            super("GetValueDescriptions", "getvaluedescriptions", arguments);
        }

        /** Evaluated with the records, not when it is compiled. */
        public boolean allowCompileTimeEvaluation()
        {
            return false;
        }

        /** Only a parameter field is accepted; any other field is an argument error on argument 0. */
        private ParameterFieldDefinition getParameterField(FormulaValueReference[] arguments)
            throws FormulaFunctionArgumentException
        {
            OperandField field = ((OperandFieldReference) arguments[0]).getOperandField();
            if (field instanceof ParameterFieldDefinition)
            {
                return (ParameterFieldDefinition) field;
            }
            throw new FormulaFunctionArgumentException(FormulaFunctionResources.getFactory(), "ParameterFieldRequiredHere", 0);
        }

        /** The result type mirrors the parameter's shape: an array of ranges gives stringRangeArray, a plain value string. */
        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment)
            throws FormulaFunctionCallException
        {
            ValueType type = getParameterField(arguments).getValueType();
            if (type.isArray())
            {
                return type.isRange() ? FormulaValueType.stringRangeArray : FormulaValueType.stringArray;
            }
            return type.isRange() ? FormulaValueType.stringRange : FormulaValueType.string;
        }

        /** The empty defaults of the twin: an empty string for single values and ranges, an empty string array for arrays. */
        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment)
            throws FormulaFunctionCallException
        {
            return getParameterField(arguments).getValueType().isArray() ? (FormulaValue) ArrayValue.emptyStringArray : StringValue.empty;
        }
    }
}
