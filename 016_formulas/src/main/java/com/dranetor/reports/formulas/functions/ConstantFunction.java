package com.dranetor.reports.formulas.functions;

import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.formulas.FormulaEnvironment;
import com.dranetor.reports.formulas.FormulaFunctionBase;
import com.dranetor.reports.formulas.FormulaFunctionCallException;
import com.dranetor.reports.formulas.FormulaInfo;
import com.dranetor.reports.formulas.FormulaValueReference;

/**
 * A syntaxless function without arguments that always evaluates to a constant number.
 * You use this class to define syntaxless constant functions.
 */
public class ConstantFunction extends FormulaFunctionBase
{

    /**
     *
     * <br><b>Side Effects: </b> None.
     * @param name - the function name
     * @param id - the identifier
     * @param d - the value to generate
     */
    public ConstantFunction(String name, String id, double d)
    {
        // Defaults to not usable via the Report Engine and no syntax.
        this(name, id, d, false, null);
    }

    /**
     *
     * @param name - the function name
     * @param id - the identifier
     * @param d - the value to generate
     * @param useViaReportEngine - indicates whether this function can be
     *                             used in the Report Engine formulas
     */
    public ConstantFunction(String name, String id, double d, boolean useViaReportEngine)
    {
        this(name, id, d, useViaReportEngine, null);
    }

    /**
     *
     * @param name - the function name
     * @param id - the identifier
     * @param d - the value to generate
     * @param useViaReportEngine - indicates whether this function can be
     *                             used in the Report Engine formulas
     * @param syntax - Information on how to represent this function's syntax
     */
    public ConstantFunction(String name, String id, double d, boolean useViaReportEngine,
                            FormulaInfo.Syntax syntax)
    {
        // The final flag is true only when the function is usable via the Report Engine and a
        // syntax is supplied. The two shorter constructors pass a null syntax, so for them it is
        // always false.
        super(name, id, CommonArguments.noArguments, useViaReportEngine, syntax,
              useViaReportEngine && (syntax != null));

        // Converted once here, so every evaluation returns this same NumberValue instance.
        m_value = NumberValue.fromDouble(d);
    }

    /**
     * Returns the type of this function's result, which is always a number.
     *
     * @param formulaValueReferences contains the references of the function's arguments
     * @param formulaEnvironment contains information about the evaluation environment
     * @throws FormulaFunctionCallException
     * @return the number type
     */
    public FormulaValueType validate(FormulaValueReference[] formulaValueReferences, FormulaEnvironment formulaEnvironment) throws FormulaFunctionCallException
    {
        // The function takes no arguments, so there is nothing to check and the result type never
        // varies.
        return FormulaValueType.number;
    }


    /**
     * Returns the constant value of this function.
     *
     * <br><b>Side Effects: </b> None.
     * @param args contains the references of the function's arguments
     * @param env contains information about the evaluation environment
     * @return the result of this function's evaluation
     */
    public FormulaValue evaluate(FormulaValueReference[] args,
                                           FormulaEnvironment env) throws FormulaFunctionCallException
    {
        // Ignores the arguments and environment and returns the shared instance built in the
        // constructor.
        return m_value;
    }

    /**
     * Returns the constant value of this function as a double.
     *
     * <br><b>Side Effects: </b> None.
     * @return the constant value of this function
     */
    public double getDoubleValue()
    {
        return m_value.getDouble();
    }

    private NumberValue m_value;
}
