/*
 * Supplies three formula functions through a singleton factory: two number constants for the page
 * orientation values and a no-argument function returning the orientation set on the report
 * definition's printer. Callers enumerate the functions with getNFunctionInstances and
 * getFunctionInstance, so the array order fixes each function's index. The definitions are static
 * and shared by every caller.
 */
package com.jalrolor.reports.reportdefinition.formulafunctions.formatting;

import com.jalrolor.reports.common.enums.PageOrientationType;
import com.jalrolor.reports.common.value.FormulaValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.formulas.FormulaEnvironment;
import com.jalrolor.reports.formulas.FormulaFunctionBase;
import com.jalrolor.reports.formulas.FormulaFunctionDefinition;
import com.jalrolor.reports.formulas.FormulaValueReference;
import com.jalrolor.reports.formulas.functions.CommonArguments;
import com.jalrolor.reports.formulas.functions.FormulaFunctionFactory;
import com.jalrolor.reports.formulas.functions.NumberConstantFunction;
import com.jalrolor.reports.reportdefinition.ReportFormulaClient;

/**
 * Singleton factory for the page orientation constants crLandscape (0) and crPortrait (1), and
 * DefaultPageOrientation, the orientation of the report's printer page, as the com.dranetor engine
 * gives it (SpecialVarFieldDefinition).
 */
public class PageOrientationFunctionFactory implements FormulaFunctionFactory
{
    private PageOrientationFunctionFactory()
    {
    }

    public static FormulaFunctionFactory getInstance()
    {
        return instance;
    }

    public int getNFunctionInstances()
    {
        return pageOrientationFunctions.length;
    }

    public FormulaFunctionDefinition getFunctionInstance(int i)
    {
        // An index outside 0 to 2 throws ArrayIndexOutOfBoundsException from the array access
        // itself; there is no explicit check.
        return pageOrientationFunctions[i];
    }

    /**
     * Static initialization finishes before getInstance can run, so placing this field after the
     * methods does not matter.
     */
    private static FormulaFunctionFactory instance = new PageOrientationFunctionFactory();

    /**
     * Index 0 is crLandscape, 1 is crPortrait and 2 is DefaultPageOrientation; each has a display
     * name plus a lower-case name.
     */
    private static final FormulaFunctionDefinition pageOrientationFunctions[] = {
        new NumberConstantFunction("crLandscape", "crlandscape", PageOrientationType.landscape),
        new NumberConstantFunction("crPortrait", "crportrait", PageOrientationType.portrait),
        new DefaultPageOrientationFunction()
    };

    private static class DefaultPageOrientationFunction extends FormulaFunctionBase
    {
        private DefaultPageOrientationFunction()
        {
            super("DefaultPageOrientation", "defaultpageorientation", CommonArguments.noArguments);
        }

        /** The printer's orientation is read when the formula is evaluated, not when it is compiled. */
        public boolean allowCompileTimeEvaluation()
        {
            return false;
        }

        public FormulaValueType validate(FormulaValueReference[] arguments, FormulaEnvironment environment)
        {
            // The result type is always number, and there are no arguments to check because the
            // function takes none.
            return FormulaValueType.number;
        }

        public FormulaValue evaluate(FormulaValueReference[] arguments, FormulaEnvironment environment)
        {
            ReportFormulaClient client = (ReportFormulaClient) environment.getFormulaClient();
            // The formula client is cast to ReportFormulaClient, so evaluating under any other
            // client type throws ClassCastException; the orientation's integer code becomes the
            // number result.
            return NumberValue.fromLong(client.getReportDefinition().getPrinter().getOrientation().value());
        }
    }
}
