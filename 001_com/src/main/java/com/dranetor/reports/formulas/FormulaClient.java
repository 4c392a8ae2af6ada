package com.dranetor.reports.formulas;

import java.util.Comparator;
import java.util.Locale;

/**
 * Interface for an object that provides access to the dataengine and to the
 * other services and information the formula group needs
 */

public interface FormulaClient
{
    /**
     * Returns the FormulaService, which provides access to the core of the
     * dataengine
     * 
     * @return The FormulaService.
     */
    public FormulaService getFormulaService();

    /**
     * Return a reference to the global variable manager. The manager provides
     * access to any of the global variables used in the formulas.
     * 
     * @return The FormulaVariableManager. The return value is never null.
     */
    public FormulaVariableManager getGlobalVariableManager();

    /**
     * Returns the field that has the given Crystal Syntax identifier
     * 
     * @param formulaForm Crystal Syntax identifier.
     * @return The Field.
     */
    public OperandField getFieldByFormulaForm(String formulaForm);

    /**
     * Get the custom function definition in the report by name. If no such
     * function is in the current report but a formula with that name exists,
     * return the formula. If no such custom function or formula exists, return
     * null.
     * 
     * @param name The name of the custom function in CS Syntax.
     * @return The definition of the custom function, or null if none exists.
     */
    public CustomFunctionDefinition getCustomFunctionDefinitionByName(String name);

    /**
     * Return the string used to refer to the given LON in the current document.
     * If no such function exists or if the function is defined in the current
     * report, return null.
     * 
     * @param functionName function name to look up (i.e. LON name), in the
     * original document case; if the function name is internally represented in
     * a different case (e.g. due to case normalization), it's up to the
     * implementer of this method to do the necessary conversion.
     * @return A string that can be used to refer to this LON in the formulas.
     */
    public String getExternalFunctionLibraryIdentifier(String functionName);

    /**
     * @return the locale the formulas are evaluated in.
     */
    public Locale getLocale();

    /**
     * @return the comparator that string comparisons in the formulas use.
     */
    public Comparator getStringComparison();

}
