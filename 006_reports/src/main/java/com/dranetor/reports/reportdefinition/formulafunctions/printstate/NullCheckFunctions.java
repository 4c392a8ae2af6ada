package com.dranetor.reports.reportdefinition.formulafunctions.printstate;

import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunction;
import com.dranetor.reports.formulas.FormulaFunctionArgumentDefinition;
import com.dranetor.reports.formulas.FormulaFunctionArgumentException;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.FormulaValueReference;
import com.dranetor.reports.formulas.OperandField;
import com.dranetor.reports.formulas.functions.CommonArguments;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;
import com.dranetor.reports.formulas.AbstractFormulaFunction;
import com.dranetor.reports.formulas.FieldReference;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.reportdefinition.formulafunctions.FormulaFunctionResources;
import com.dranetor.reports.reportdefinition.ReportFormulaContext;
import com.dranetor.reports.reportdefinition.FieldDefinition2;

import org.apache.log4j.Logger;

/**
 * Provides the functions that test whether the previous or next value of a field
 * is null.
 */
public class NullCheckFunctions implements FormulaFunctionProvider
{

    /** Logger for this class. */
    private final static Logger m_log =
        Logger.getLogger("com.dranetor.reports.reportdefinition.formulafunctions.printstate.IsNullFunctionFactory");

    /** The PreviousIsNull() function. */
    public static FormulaFunction previousIsNull = new PreviousIsNullFunction();

    /** The NextIsNull() function. */
    public static FormulaFunction nextIsNull = new NextIsNullFunction();

    /** The static instance of this class. */
    private static FormulaFunctionProvider m_instance = new NullCheckFunctions();

    /** Not publicly instantiable. */
    private NullCheckFunctions()
    {
    }

    /**
     * Every caller shares this one provider, built once when the class is loaded.
     */
    public static FormulaFunctionProvider getInstance()
    {
        return m_instance;
    }

    public FormulaFunctionDefinition getFunction(int i)
    {
        // Index 0 is PreviousIsNull and index 1 is NextIsNull; this order must match
        // getFunctionCount.
        switch (i)
        {
            case 0:
                return previousIsNull;
            case 1:
                return nextIsNull;
            default:
                // Unlike the single-function providers, an out-of-range index is rejected here.
                throw new IndexOutOfBoundsException();
        }
    }

    public int getFunctionCount()
    {
        // Always two, matching the cases in getFunction.
        return 2;
    }

    /**
     * NextIsNull() tests whether the next value of the field is null.
     */
    private static class NextIsNullFunction extends NullCheckFunction
    {

        /**
         * Constructor.
         */
        private NextIsNullFunction()
        {
            // The field argument and its checks come from NullCheckFunction.
            super("NextIsNull", "nextisnull");
        }

        /**
         * Evaluates the NextIsNull() function.
         *
         * @param of the arguments passed to the function.
         * @return the result of evaluation.
         */
        public FormulaValue evaluate(FormulaValueReference[] of, FormulaEnvironment environment) throws FormulaFunctionCallException
        {
            // getReturnType has already required this field to be a FieldDefinition2 of the do or
            // try kind.
            OperandField field = ((FieldReference)of[0]).getField();

            try
            {
                // Only a null result counts as a null next value; a value object standing for a
                // null field is not null here.
                final FormulaValue fv =
                ((ReportFormulaContext)environment.getFormulaContext()).getNextValue(field);

                // The guard avoids building the message string when debug logging is off.
                if (m_log.isDebugEnabled())
                {
                    m_log.debug("The next value of field " + field.getFormulaForm() + " is: " +
                          fv);
                }

                // Returns true only when the context returns no value at all.
                return BooleanValue.fromBoolean((null == fv));
            }
            catch (CrystalException ex)
            {
                // Failures of the context are reported against argument 0, the field.
                throw new FormulaFunctionArgumentException(ex, 0);
            }
        }
    }

    /**
     * PreviousIsNull() tests whether the previous value of the field is null.
     */
    private static class PreviousIsNullFunction extends NullCheckFunction
    {

        /**
         * Constructor.
         */
        private PreviousIsNullFunction()
        {
            // The field argument and its checks come from NullCheckFunction.
            super("PreviousIsNull", "previousisnull");
        }

        /**
         * Evaluates the PreviousIsNull() function.
         *
         * @param of the arguments passed to the function.
         * @return the result of evaluation.
         */
        public FormulaValue evaluate(FormulaValueReference[] of, FormulaEnvironment environment)
        throws FormulaFunctionCallException
        {
            // getReturnType has already required this field to be a FieldDefinition2 of the do or
            // try kind.
            OperandField field = ((FieldReference)of[0]).getField();

            try
            {
                // Only a null result counts as a null previous value.
                final FormulaValue fv =
                ((ReportFormulaContext)environment.getFormulaContext()).getPreviousValue(field);

                // The guard avoids building the message string when debug logging is off.
                if (m_log.isDebugEnabled())
                {
                    m_log.debug("The previous value of field " + field.getFormulaForm() +
                          " is: " + fv);
                }

                // Returns true only when the context returns no value at all.
                return BooleanValue.fromBoolean((null == fv));
            }
            catch (CrystalException ex)
            {
                // Failures of the context are reported against argument 0, the field.
                throw new FormulaFunctionArgumentException(ex, 0);
            }
        }
    }

    /**
     * This class implements common features between the NextIsNull() and PreviousIsNull()
     * functions.
     */
    private abstract static class NullCheckFunction extends AbstractFormulaFunction
    {

        /** The field argument. */
        private final static FormulaFunctionArgumentDefinition[] m_arguments =
        {CommonArguments.fieldArgument};

        /**
         * Constructor takes the name and identifier for the function.
         *
         * @param name the client name of this function.
         * @param identifier the identifier for this function.
         */
        private NullCheckFunction(String name, String identifier)
        {
            // Both subclasses share the one-element field argument array.
            super(name, identifier, m_arguments);
        }

        /**
         * These functions are not volatile.
         *
         * @return false.
         */
        public boolean isVolatile()
        {
            // Not volatile, though the result depends on the position of the previous or next
            // record.
            return false;
        }

        /**
         * Gets the return type for the function.
         *
         * @param of the argument collection to the function.
         * @return the boolean type.
         */
        public FormulaValueType getReturnType(FormulaValueReference[] of, FormulaEnvironment environment)
        throws FormulaFunctionCallException
        {
            // The argument is checked here, at type time, so evaluate can rely on it.
            OperandField field = ((FieldReference)of[0]).getField();

            // Fields of other kinds have no previous or next value and are rejected below.
            if (field instanceof FieldDefinition2)
            {
                FieldDefinition2 df = (FieldDefinition2)field;

                // A field must be of the do kind or the try kind; any other kind is rejected as
                // having no neighbouring values.
                if (!df.isDoKind() && !df.isTryKind())
                {
                    throw new FormulaFunctionArgumentException(FormulaFunctionResources
                        .getFactory(), "FieldHasNoPrevOrNextValue"
                        , 0);
                }

                // Both functions always yield a boolean.
                return FormulaValueType.bool;
            }
            else
            {
                // A non-definition field is reported against argument 0.
                throw new FormulaFunctionArgumentException(FormulaFunctionResources
                    .getFactory(), "FieldRequiredHere", 0);
            }
        }
    }

}
