package com.dranetor.reports.reportdefinition.formulafunctions.sortorder;

import com.dranetor.reports.formulas.FormulaFunctionDefinition;
import com.dranetor.reports.formulas.functions.FormulaFunctionProvider;
import com.dranetor.reports.formulas.functions.ConstantFunction;

/**
 * Provides access to the sort order formula functions.
 */
public class SortOrderFunctions implements FormulaFunctionProvider
{

    /** The static instance of this class. */
    private static FormulaFunctionProvider m_instance = new SortOrderFunctions();

    /** The definitions of the sort order functions. */
    private static final FormulaFunctionDefinition[] m_sortOrders =
        {
            new ConstantFunction("crAscendingOrder",
                "crascendingorder", 0.0),
            new ConstantFunction("crDescendingOrder",
                "crdescendingorder", 1.0),
            new ConstantFunction("crOriginalOrder",
                "croriginalorder", 2.0) };

    /** Not publicly instantiable. */
    private SortOrderFunctions()
    {
    }

    /**
     * Every caller shares this one provider, built once when the class is loaded.
     */
    public static FormulaFunctionProvider getInstance()
    {
        return m_instance;
    }

    public int getFunctionCount()
    {
        // Always three: ascending, descending and original order.
        return m_sortOrders.length;
    }

    public FormulaFunctionDefinition getFunction(int i)
    {
        // The array position matches each constant's value (0.0, 1.0, 2.0), so index 1 returns
        // crDescendingOrder. An index outside 0 to 2 throws.
        return m_sortOrders[i];
    }

}
