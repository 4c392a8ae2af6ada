package com.dranetor.reports.formulas;

/**
 * <p>
 * Holds criteria for filtering a function list.
 * </p>
 */
public class FormulaLanguageFunctionFilter
{
    /**
     * <p>
     * Function name to filter by, or <code>null</code>.
     * </p>
     */
    public String            name;

    /**
     * <p>
     * Syntax to filter by, or <code>null</code>.
     * </p>
     */
    public FormulaInfo.Syntax          syntax;

    /**
     * <p>
     * Visible syntax to filter by, or <code>null</code>.
     * </p>
     */
    public FormulaInfo.Syntax          visibleSyntax;
}
