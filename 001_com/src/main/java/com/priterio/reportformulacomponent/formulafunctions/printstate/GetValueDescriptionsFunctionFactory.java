/*
 * Implements GetValueDescriptions, a formula function that turns the descriptions supplied for a
 * parameter field's current value into a string result shaped like the parameter. The single
 * argument must name an RFCParameterFieldDefinition, and validate and evaluate both check this
 * through getParameterField. validate picks string, string range, string array or string range
 * array from the parameter's value type. evaluate builds the matching value from a description
 * list that only a ValueDescriptionContext can supply. The factory holds one shared function and
 * accepts only index 0.
 */
package com.priterio.reportformulacomponent.formulafunctions.printstate;

import com.dranetor.reports.common.CrystalIndexOutOfBoundsException;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaValueUtil;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.formulas.FormulaClientException;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunction;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.NullFormulaContext;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.OperandFieldReference;
import com.dranetor.reports.formulas.ValueDescriptionContext;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionFactory;
import com.priterio.reportformulacomponent.RFCParameterFieldDefinition;
import com.priterio.reportformulacomponent.formulafunctions.FormulaFunctionResources;

import java.util.List;

public class GetValueDescriptionsFunctionFactory implements FormulaFunctionFactory
{
    private static FormulaFunctionFactory instance = (FormulaFunctionFactory)new GetValueDescriptionsFunctionFactory();


    private static class ValueDescriptionsFunction extends FormulaFunctionBase
    {
        private static final FormulaFunctionArgumentDefinition[] arguments =
        {
            CommonArguments.anyField,
        };

        ValueDescriptionsFunction()
        {
            super("GetValueDescriptions", "getvaluedescriptions", arguments);
        }

        public boolean allowCompileTimeEvaluation(FormulaValueReference[] fieldValues,
                                              FormulaEnvironment fe)
        {
            // Compile-time evaluation is allowed with every context except NullFormulaContext.
            return !(fe.getFormulaContext() instanceof NullFormulaContext);
        }

        /**
         * Rejects any field that is not a parameter with ParameterFieldRequiredHere against
         * argument 0. The casts assume argument 0 is a field reference.
         */
        private RFCParameterFieldDefinition getParameterField(FormulaValueReference [] fieldValues) throws FormulaFunctionArgumentException
        {
            OperandField operand = ((OperandFieldReference)fieldValues[0]).getOperandField();
            if (operand instanceof RFCParameterFieldDefinition)
            {
                return (RFCParameterFieldDefinition)operand;
            }
            else
            {
                throw new FormulaFunctionArgumentException("JRC00005311",
                                                           "",
                                                           FormulaFunctionResources.getFactory(),
                                                           "ParameterFieldRequiredHere", 0);
            }
        }

        public FormulaValueType validate(FormulaValueReference[] fieldValues,
                                    FormulaEnvironment fe) throws FormulaFunctionCallException
        {
            RFCParameterFieldDefinition paramField = this.getParameterField(fieldValues);
            // Array is tested first, so an array of ranges yields stringRangeArray and a plain
            // array yields stringArray. A non-array range yields stringRange, and everything else
            // yields string.
            if (paramField.getValueType().isArray())
            {
                return (paramField.getValueType().isRange() ?
                        FormulaValueType.stringRangeArray :
                        FormulaValueType.stringArray);
            }
            else if (paramField.getValueType().isRange())
            {
                return FormulaValueType.stringRange;
            }
            else
            {
                return FormulaValueType.string;
            }
        }

        public FormulaValue evaluate(FormulaValueReference[] fieldValues,
                                 FormulaEnvironment fe) throws FormulaFunctionCallException
        {
            RFCParameterFieldDefinition paramField = this.getParameterField(fieldValues);
            try
            {
                // getCurValue is called afresh at each use below rather than read once into a
                // local.
                FormulaContext context = fe.getFormulaContext();

                // This stays as the result, or becomes the empty string array set just below for
                // array parameters, unless a ValueDescriptionContext returns a non-empty list.
                FormulaValue result = StringValue.empty;
                boolean isArray = paramField.getValueType().isArray();
                boolean isRange = paramField.getValueType().isRange();
                if (isArray)
                {
                    result = ArrayValue.emptyStringArray;
                }

                // Other context types supply no descriptions, so the default is returned
                // unchanged.
                if(context instanceof ValueDescriptionContext)
                {
                    // descriptions supplied by the context for this parameter
                    List descriptionList = ((ValueDescriptionContext)context).getValueDescriptions(paramField);

                    // when the parameter field accepts the list, it may hold a newer one for the current value
                    if (paramField.setValueList(context.getCurValue(paramField), descriptionList))
                    {
                        // The list is read back only when setValueList returned true, and a null
                        // result keeps the list that came from the context.
                        List updatedList = paramField.getValueList(context.getCurValue(paramField));
                        if (updatedList != null)
                        {
                            descriptionList = updatedList;
                        }
                    }

                    if (!descriptionList.isEmpty())
                    {
                        // Convert the descriptionList to an array, range, or ranges-array
                        if (isArray)
                        {
                            result = (FormulaValue)FormulaValueUtil.changeToCrystalValue(
                                descriptionList, context.getCurValue(paramField), isRange);

                            // The conversion can yield a single value, and wrapping it keeps the
                            // result an ArrayValue. As a result, an array parameter always returns
                            // an array; one description, for example, becomes a one-element array.
                            if (!(result instanceof ArrayValue))
                            {
                                result = ArrayValue.fromSingleValue(result);
                            }
                        }
                        else if (isRange)
                        {
                            // A non-array range parameter converts the list, together with the
                            // current value, into one range value.
                            result = (FormulaValue)FormulaValueUtil.changeToRangeValue(
                                    descriptionList, context.getCurValue(paramField));
                        }
                        else
                        {
                            // A plain parameter uses only the first description, cast to String,
                            // and ignores any further entries.
                            result = StringValue.fromString((String)descriptionList.get(0));
                        }
                    }
                }
                return result;
            }
            catch(FormulaClientException e)
            {
                // Any FormulaClientException from the context calls above is rethrown as an
                // argument error on argument 0. The new exception keeps the root cause identifier
                // and the caught exception.
                throw new FormulaFunctionArgumentException(e.getRootCauseIdentifier(),
                                                            "",
                                                            e,
                                                            0) ;
            }
        }
    }

    /**
     * Public so callers can reach the single definition without going through the factory.
     */
    public static final FormulaFunction function = new ValueDescriptionsFunction();

    private GetValueDescriptionsFunctionFactory()
    {
    }

    public static FormulaFunctionFactory instance()
    {
        return instance;
    }

    public FormulaFunctionDefinition getFunctionInstance(int index)
    {
        // Only index 0 is valid; any other index throws CrystalIndexOutOfBoundsException.
        if (index != 0)
            throw new CrystalIndexOutOfBoundsException("JRC00005310");

        return function;
    }

    public int getNFunctionInstances()
    {
        return 1;
    }
}
